/*
 * Shows a sticky-note editor over a highlight. The caller builds it with a context and reader
 * theme, passes the highlight, user, book, folio, highlighted passage, note text and listener
 * through setters, then shows it. onCreateView inflates the phone or tablet layout, colours it
 * from the theme's day-mode note and highlight settings and routes taps to onClick. onViewCreated
 * then loads the highlight's comments, decides from the creator and sharing list whether the note
 * can be edited, and fills in the passage, colour and note text. The chosen colour lives only as
 * the background of mSelectedView and is read back as hex on Save.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.rentalio.commons.KitabooSDKModel;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.customui.datamodel.CommentsVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.iconify.Utils;
import com.rentalio.customui.views.KitabooEditTextCopyPasteDiabled;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.reader.kitaboosdkrenderer.R;
import com.rentalio.reader.kitaboosdkrenderer.interfaces.IDialog;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.themePojo.ReaderThemeSettingVo;
import com.rentalio.commons.utils.HexValidator;
import com.rentalio.reader.kitaboosdkrenderer.views.CustomPlayerUIConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the five colour swatches, Delete, Save, Cancel and the parent
 * layout, and dispatches on view id in onClick.
 */
public class CustomStickyNoteDialog extends DialogFragment implements View.OnClickListener {
    private TextView tvColor1;
    private TextView tvColor2;
    private TextView tvColor3;
    private TextView tvColor4;
    private TextView tvColor5;
    private TextView tvNoteTime;
    private TextView tvDelete;
    private TextView tvSave;
    private TextView tvCancel;
    private TextView tvNoteHighlightedText;
    private ConstraintLayout noteActionView;
    private ConstraintLayout highlightTextContainer;
    private View highlightDivider;
    private ListView commentListHolder;
    private Context mContext;
    private ReaderThemeSettingVo readerThemeSettingVo;
    private String noteData;
    private HighlightVO mHighlightVo;
    private Long mUserId;
    private long mBookID;
    private String mCurrentFolioID;
    private Typeface typeface,_fontTypeFace;
    private boolean mIsMobile,isFromMenuItemClick;
    private boolean mIsUGCSharingEnable;
    private String highlightedText;
    private String backgroundColor;

    /**
     * Built in onCreateView in swatch order, so index i matches theme colour i;
     * selectHighlightDrawable iterates it and needs it built first.
     */
    private TextView[] mHighlightCollections;
    private int setDialogOffsetHeight;
    private KitabooEditTextCopyPasteDiabled mNoteEditText;
    /**
     * Snapshot of the edit text taken at the start of every click, so Save stores whatever was
     * typed at the moment of the tap.
     */
    private String mNoteData;
    private TextWatcher textWatcher;
    private AddStickcyNoteActionListeners mListeners;
    /**
     * Its background colour is the single record of the chosen highlight colour;
     * getSelectedBGColor reads it back when saving.
     */
    private View mSelectedView;
    //to hold color;
    private String color0, color1, color2, color3,color4;

    /**
     * Keeps only view settings; the highlight, user id, folio, passage text and listener must be
     * set through the setters before the dialog is shown, because onViewCreated and dismiss read
     * them without null checks.
     */
    public CustomStickyNoteDialog(Context iContext, ReaderThemeSettingVo iReaderThemeSettingVo,
                                  boolean iIsMobile, boolean isFromMenuItemClick,
                                  boolean iISUGCSharingEnable,int setDialogOffsetHeight,
                                  Typeface _fontTypeFace) {
        this._fontTypeFace=_fontTypeFace;
        mContext = iContext;
        readerThemeSettingVo = iReaderThemeSettingVo;
        mIsMobile = iIsMobile;
        this.isFromMenuItemClick=isFromMenuItemClick;
        mIsUGCSharingEnable=iISUGCSharingEnable;
        this.setDialogOffsetHeight=setDialogOffsetHeight;
    }

    /** The system's, when it restores the dialog; what the constructor and setters gave is gone. */
    public CustomStickyNoteDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored by the system, it closes instead of showing; dismiss() would tell listeners it
        // no longer has.
        if (mContext == null) {
            dismissAllowingStateLoss();
        }
    }

    public void setmHighlightVo(HighlightVO iHighlightVo) {
        mHighlightVo = iHighlightVo;
    }

    public void setmBookID(long iBookID) {
        mBookID = iBookID;
    }

    public void setmUserId(Long iUserId) {
        mUserId = iUserId;
    }

    public void setmCurrentFolioID(String iCurrentFolioID) {
        mCurrentFolioID = iCurrentFolioID;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // mIsMobile picks the layout; both layouts must contain every id looked up below.
        if (mIsMobile) {
            rootView = inflater.inflate(R.layout.dialog_sticky_note_mobile, container, false);
        } else {
            rootView = inflater.inflate(R.layout.dialog_sticky_note_tab, container, false);
        }
        ConstraintLayout  noteParentLayout = rootView.findViewById(R.id.parent_note_view);
        noteParentLayout.setClickable(true);
        noteParentLayout.setOnClickListener(this);
        mSelectedView=rootView.findViewById(R.id.selectedview2);
        noteActionView = rootView.findViewById(R.id.note_action_view);
        noteActionView.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getMetadataColor()));
        tvColor1 = rootView.findViewById(R.id.text_1);
        tvColor2 = rootView.findViewById(R.id.text_2);
        tvColor3 = rootView.findViewById(R.id.text_3);
        tvColor4 = rootView.findViewById(R.id.text_4);
        tvColor5 = rootView.findViewById(R.id.text_5);
        tvDelete = rootView.findViewById(R.id.text_delete);
        tvNoteTime = rootView.findViewById(R.id.tv_text_time);
        tvNoteTime.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getTitleColor()));
        highlightTextContainer = rootView.findViewById(R.id.highlighted_text_container);
        tvNoteHighlightedText = rootView.findViewById(R.id.highlighted_text);
        highlightDivider = rootView.findViewById(R.id.highlighted_devider);
        tvNoteHighlightedText.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getTitleColor()));
        mNoteEditText = rootView.findViewById(R.id.note_edit_text);
        // The edit text always gets a white background whatever the theme, while its hint and
        // typed text share the theme's hint colour.
        mNoteEditText.setBackgroundColor(Color.parseColor("#ffffff"));
        mNoteEditText.setHintTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getHintTextColor()));
        mNoteEditText.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getHintTextColor()));
        tvSave = rootView.findViewById(R.id.tv_save);
        tvCancel = rootView.findViewById(R.id.tv_cancel);
        tvSave.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getMetadataColor()));
        tvCancel.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getMetadataColor()));
        setTypeface();
        setTypefacesInViews();
        setTextInViews();
        setHighLightTextsColor();
        setListeners();
        // Built before the first selectHighlightDrawable call, which walks this array to reset the
        // other swatches.
        mHighlightCollections = new TextView[]{tvColor1, tvColor2, tvColor3, tvColor4, tvColor5};
        // Until onViewCreated applies a saved or highlight colour, the first theme colour is the
        // default choice.
        setBackgroundColorOfHighlightContainer(color0);
        selectHighlightDrawable(tvColor1);
        // Dims and disables Save and Delete while the note is empty and restores them once it
        // holds any text.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: clearing the last character leaves an empty string, so both buttons
                // drop to alpha 0.3 and stop taking taps.
                if (mNoteEditText != null && mNoteEditText.getText() != null && !mNoteEditText.getText().toString().isEmpty()) {
                    tvSave.setAlpha(1);
                    tvSave.setEnabled(true);
                    tvDelete.setEnabled(true);
                    tvDelete.setAlpha(1);
                } else {
                    tvSave.setAlpha(0.3f);
                    tvSave.setEnabled(false);
                    tvDelete.setEnabled(false);
                    tvDelete.setAlpha(0.3f);
                }

            }
        };
        // Attached before onViewCreated sets the existing note text, so loading a non-empty note
        // enables Save and Delete through this watcher, unless the visibility step has removed it
        // first.
        mNoteEditText.addTextChangedListener(textWatcher);
        return rootView;
    }

    /**
     * Views exist by now, so setHighlightObj can fill the time, comments and editing state before
     * the colour and text are applied.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes the fields set by the setters, so setmHighlightVo and setmUserId must have been
        // called with non-null values.
        setHighlightObj(mHighlightVo,mUserId,mBookID,mCurrentFolioID);
        // A colour given through setBackgroundColorFroSaved is applied first; a non-empty passage
        // below overrides it with the highlight's own colour.
        if(backgroundColor!=null)
            setBackgroundColor(backgroundColor);
        // setHighlightedText must have been called with a non-null string, since isEmpty is called
        // on it here.
        if (!highlightedText.isEmpty()) {
            highlightTextContainer.setVisibility(View.VISIBLE);
            tvNoteHighlightedText.setText(highlightedText);
            setBackgroundColor(mHighlightVo.getColor());
        } else{
            highlightTextContainer.setVisibility(View.GONE);
        }
        if (noteData != null) {
            mNoteEditText.setText(noteData);
            // Puts the cursor after the last character of the loaded note.
            mNoteEditText.setSelection(noteData.length());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Only stores the passage; it takes effect in onViewCreated.
     */
    public void setHighlightedText(String hightlightText) {
        this.highlightedText = hightlightText;
    }

    /**
     * Stores the colour without touching views, so it can be called before the view exists;
     * onViewCreated applies it.
     */
    public void setBackgroundColorFroSaved(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Colours mSelectedView and marks the matching swatch; needs the views and color0 to color4
     * from onCreateView.
     */
    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
        setBackgroundColorOfHighlightContainer(backgroundColor);
        // Each branch matches either a fixed hex value or the theme colour at the same index,
        // ignoring case, and the first match wins. Example: "#38D1DB" fails the first test and
        // selects the second swatch. A colour that matches none still colours the container if it
        // is valid hex, but leaves the swatch marks as they were.
        if (backgroundColor.equalsIgnoreCase("#a5d94c") ||
                backgroundColor.equalsIgnoreCase(color0))
            selectHighlightDrawable(tvColor1);
        else if (backgroundColor.equalsIgnoreCase("#38d1db") ||
                backgroundColor.equalsIgnoreCase(color1))
            selectHighlightDrawable(tvColor2);
        else if (backgroundColor.equalsIgnoreCase("#C061FF") ||
                backgroundColor.equalsIgnoreCase(color2))
            selectHighlightDrawable(tvColor3);
        else if (backgroundColor.equalsIgnoreCase("#FC5454") ||
                backgroundColor.equalsIgnoreCase(color3))
            selectHighlightDrawable(tvColor4);
        else if (backgroundColor.equalsIgnoreCase("#D17D00") ||
                backgroundColor.equalsIgnoreCase(color4))
            selectHighlightDrawable(tvColor5);
    }

    /**
     * Runs from onViewCreated and touches views, so it must not be called before the view is
     * created.
     */
    public void setHighlightObj(HighlightVO iHightVo, Long iUserID, long iBookId, String iFolioId) {
        mHighlightVo = iHightVo;
        // A creator id of 0 is replaced with the given user id, so a new highlight counts as the
        // current user's in the ownership checks below.
        if (mHighlightVo.getCreatedByUserVO() != null && mHighlightVo.getCreatedByUserVO().getUserID() == 0) {
            mHighlightVo.getCreatedByUserVO().setUserID(iUserID);
        }
        Log.i("userIdCreate",String.valueOf(mHighlightVo.getCreatedByUserVO()));
        Log.i("userIdCreateVo",mHighlightVo.getCreatedByUserVO() != null ? String.valueOf(mHighlightVo.getCreatedByUserVO().getUserID()) : "null");
        // The folio id is taken from the highlight and overrides any value given through
        // setmCurrentFolioID.
        mCurrentFolioID = mHighlightVo.getFolioID();
        // A note opened from the menu shows the fixed just-now text; otherwise the highlight's
        // time is formatted as hours:minutes day-month-year.
        if (isFromMenuItemClick) {
            tvNoteTime.setText(mContext.getResources().getString(R.string.sticky_just_now_text));
        }else {
            tvNoteTime.setText(Utils.getDateInLocalFormat(mHighlightVo.getDateTime(), "HH:mm dd-MM-yyyy"));
        }
        // Passes the mUserId field rather than the parameter; it is unboxed later, so it must not
        // be null.
        setData(mUserId);
    }

    public void setNoteData(String mStickyNoteData) {
        this.noteData = mStickyNoteData;
    }

    /**
     * Order matters: comments are loaded first, then editing rights are applied, then the
     * first-note step, which can turn the colour panel back on.
     */
    private void setData(Long iUserId) {
        // Without a folio id there is nothing to query, so the comment list is left as it is.
        if (mCurrentFolioID != null && !mCurrentFolioID.isEmpty()) {
            getCommentsFromDB();
        }
        viewVisibilityHandlingDependingOnNoteStatus(iUserId);
        // Runs after the visibility step, so its enable calls win over a disable made there.
        setCommentsDataForFirstNote();
    }

    /**
     * A local id of 0 means the highlight has no stored row yet, so the colour panel is simply
     * enabled.
     */
    private void setCommentsDataForFirstNote() {
        if (mHighlightVo.getLocalID() != 0) {
            // getNoteData must not be null here. A stored note with text hides the keyboard, and
            // shows Delete and enables colours only when the creator matches the SDK's current
            // user.
            if (!mHighlightVo.getNoteData().isEmpty()) {
                com.rentalio.commons.utils.Utils.hideKeyboard(mContext, mNoteEditText);
                if (mHighlightVo.getCreatedByUserVO() != null && mHighlightVo.getCreatedByUserVO().getUserID() == KitabooSDKModel.getInstance().getUserID()) {
                    tvDelete.setVisibility(View.VISIBLE);
                    setEnableChooseColorPanel(true);
                }
            } else {
                setEnableChooseColorPanel(true);
            }
        } else {
            setEnableChooseColorPanel(true);
        }
    }

    @Override
    public int getTheme() {
        return R.style.CustomDialogFragment;
    }

    /**
     * Decides if the note can be edited: the creator must equal the given user and the sharing
     * list must be empty. Example: a note of your own shared with two users is read-only, but
     * Delete stays active.
     */
    private void viewVisibilityHandlingDependingOnNoteStatus(long iUserId) {
        boolean isCreatedByUser = mHighlightVo.getCreatedByUserVO() != null && mHighlightVo.getCreatedByUserVO().getUserID() == iUserId;
        boolean isEditable = isCreatedByUser && mHighlightVo.getUserShareColl().size() == 0;
        // Read-only notes keep the field enabled but unfocusable with long-press off, drop the
        // watcher so text changes cannot re-enable buttons, and hide Save.
        if (!isEditable) {
            mNoteEditText.setEnabled(true);
            mNoteEditText.setFocusable(false);
            mNoteEditText.setLongClickable(false);
            mNoteEditText.removeTextChangedListener(textWatcher);
            tvSave.setAlpha(1);
            tvSave.setEnabled(true);
            tvSave.setVisibility(View.GONE);
            // Only a note from another user also locks the swatches and dims Delete.
            if (isCreatedByUser) {
                tvDelete.setEnabled(true);
                tvDelete.setAlpha(1);
            }else {
                setEnableChooseColorPanel(false);
                tvDelete.setEnabled(false);
                tvDelete.setAlpha(0.3f);
            }
        }
    }
    /**
     * Locks or unlocks all five swatches together; Delete, Save and Cancel are not affected.
     */
    private void setEnableChooseColorPanel(boolean isEnable) {
        tvColor1.setEnabled(isEnable);
        tvColor2.setEnabled(isEnable);
        tvColor3.setEnabled(isEnable);
        tvColor4.setEnabled(isEnable);
        tvColor5.setEnabled(isEnable);
    }

    /**
     * The comment list is cleared first, so the highlight ends up holding only what the database
     * has for it.
     */
    private void getCommentsFromDB() {
        mHighlightVo.getCommentVos().clear();
        List<HighlightVO> highlightArr = new ArrayList<HighlightVO>();
        // Queries by the SDK model's user id, not mUserId, and by the current book and folio.
        highlightArr = DatabaseManager.getInstance(mContext).
                getHighlightByChapter(mBookID, KitabooSDKModel.getInstance().getUserID(), mCurrentFolioID);
        // If no stored highlight has the same local id, the comments are copied from this newly
        // built object instead.
        HighlightVO matchedHighlight = new HighlightVO();
        for (HighlightVO highlight : highlightArr) {
            if (mHighlightVo.getLocalID() == highlight.getLocalID()) {
                matchedHighlight = highlight;
                break;
            }
        }
        for (CommentsVO commentObject : matchedHighlight.getCommentVos()) {
            mHighlightVo.getCommentVos().add(commentObject);
        }
    }
        /**
         * Swatches and Delete use the loaded font for their glyphs; the passage only switches to
         * italic in the default family.
         */
        private void setTypefacesInViews() {
        tvColor1.setTypeface(typeface);
        tvColor2.setTypeface(typeface);
        tvColor3.setTypeface(typeface);
        tvColor4.setTypeface(typeface);
        tvColor5.setTypeface(typeface);
        tvDelete.setTypeface(typeface);
        tvNoteHighlightedText.setTypeface(null, Typeface.ITALIC);
    }

    private void setTextInViews() {
        tvColor1.setText(CustomPlayerUIConstants.NOTE_HIGHLIGHT_TEXT);
        tvColor2.setText(CustomPlayerUIConstants.NOTE_HIGHLIGHT_TEXT);
        tvColor3.setText(CustomPlayerUIConstants.NOTE_HIGHLIGHT_TEXT);
        tvColor4.setText(CustomPlayerUIConstants.NOTE_HIGHLIGHT_TEXT);
        tvColor5.setText(CustomPlayerUIConstants.NOTE_HIGHLIGHT_TEXT);
        tvDelete.setText(CustomPlayerUIConstants.ACTION_DELETE_TEXT);
        tvNoteTime.setText(mContext.getResources().getString(R.string.sticky_just_now_text));

    }

    /**
     * Needs at least five theme highlight colours, read by index 0 to 4; each must parse with
     * Color.parseColor or it throws.
     */
    private void setHighLightTextsColor() {
        String[] highlightColorArray = readerThemeSettingVo.getReader().getDayMode().getHighlight().getHighlightColor().toArray(new String[0]);
        color0 = highlightColorArray[0];
        color1 = highlightColorArray[1];
        color2 = highlightColorArray[2];
        color3 = highlightColorArray[3];
        color4 = highlightColorArray[4];
        tvColor1.setTextColor(Color.parseColor(color0));
        tvColor2.setTextColor(Color.parseColor(color1));
        tvColor3.setTextColor(Color.parseColor(color2));
        tvColor4.setTextColor(Color.parseColor(color3));
        tvColor5.setTextColor(Color.parseColor(color4));
        tvDelete.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getComments().getBottomPanel().getIconColor()));
        tvNoteTime.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getTitleColor()));
        // The time, Delete and Save start dimmed to 0.3; the watcher and visibility step raise
        // them later.
        tvNoteTime.setAlpha(0.3f);
        tvDelete.setAlpha(0.3f);
        tvSave.setAlpha(0.3f);
    }

    private void setListeners() {
        tvColor1.setOnClickListener(this);
        tvColor2.setOnClickListener(this);
        tvColor3.setOnClickListener(this);
        tvColor4.setOnClickListener(this);
        tvColor5.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }
    /**
     * Uses the configured font file when a path is set and non-empty, otherwise a bundled default
     * font file.
     */
    private void setTypeface() {

        String fontFilePath = com.rentalio.commons.utils.Utils.getFontFilePath();

        if (fontFilePath != null && !fontFilePath.isEmpty())
            typeface = Typefaces.get(mContext, fontFilePath);
        else
            typeface = Typefaces.get(mContext, "kitabooread.ttf");
    }

    /**
     * Resets every swatch first, so at most one shows the selected glyph at a time.
     */
    private void selectHighlightDrawable(TextView tappedHighlight) {
        unselectAllHighlightDrawable();
        tappedHighlight.setText("\u048e");
    }

    /**
     * Also clears each swatch's background, leaving only the glyph to show state.
     */
    private void unselectAllHighlightDrawable() {
        for (int i = 0; i < mHighlightCollections.length; i++) {
            mHighlightCollections[i].setBackground(null);
            mHighlightCollections[i].setText("\u048d");
        }
    }

    /**
     * Must be set before any dismiss, save or delete, and the object must also implement IDialog
     * for the cast in dismiss.
     */
    public void addStickyListeners(AddStickcyNoteActionListeners iStickyListeners) {
        mListeners = iStickyListeners;
    }
    /**
     * Colours that fail HexValidator are ignored, so the container keeps its previous colour.
     */
    private void setBackgroundColorOfHighlightContainer(String colorCode){
        if (new HexValidator().validate(colorCode)) {
            mSelectedView.setBackgroundColor(Color.parseColor(colorCode));
        }

    }

    /**
     * A tap on the parent layout matches no branch and only refreshes mNoteData.
     */
    @Override
    public void onClick(View view) {
        mNoteData = mNoteEditText.getText().toString();
        if (view.getId() == R.id.text_1) {
            setBackgroundColorOfHighlightContainer(color0);
            selectHighlightDrawable(tvColor1);
        } else if (view.getId() == R.id.text_2) {
            setBackgroundColorOfHighlightContainer(color1);
            selectHighlightDrawable(tvColor2);
        } else if (view.getId() == R.id.text_3) {
            setBackgroundColorOfHighlightContainer(color2);
            selectHighlightDrawable(tvColor3);
        } else if (view.getId() == R.id.text_4) {
            setBackgroundColorOfHighlightContainer(color3);
            selectHighlightDrawable(tvColor4);
        } else if (view.getId() == R.id.text_5) {
            setBackgroundColorOfHighlightContainer(color4);
            selectHighlightDrawable(tvColor5);
        } else if (view.getId() == R.id.text_delete) {
            // The note has no view in the reader's layout, so none is handed over.
            com.rentalio.commons.utils.Utils.hideKeyboard(mContext, tvDelete);
            // The listener must be set; the dialog closes right after handing over the highlight.
            mListeners.onDeleteClicked(mHighlightVo, null);
            dismiss();
        } else if (view.getId() == R.id.tv_save) {
            // The colour comes from mSelectedView, not from the highlight, so only the swatch
            // chosen last is saved.
            mHighlightVo.setColor(getSelectedBGColor());
            mHighlightVo.setNoteData(mNoteData);
            // Passes false as the flag, then closes through dismiss, which notifies the listener
            // again.
            mListeners.onSaveClicked(mHighlightVo, false);
            dismiss();
        } else if (view.getId() == R.id.tv_cancel) {
            dismiss();
        }
    }
    /**
     * Drops the alpha byte and formats the remaining 24 bits as six upper-case hex digits.
     * Example: a background of 0xFFA5D94C becomes "#A5D94C"; transparent, a missing view or a
     * non-colour background gives "#000000".
     */
    private String getSelectedBGColor() {

        String hex = String.format("#%06X", 0xFFFFFF & Color.TRANSPARENT);
        if (mSelectedView != null && mHighlightVo !=null) {
            Drawable background = mSelectedView.getBackground();
            int color = Color.TRANSPARENT;
            // Only a plain ColorDrawable exposes its colour; any other background keeps the
            // transparent default.
            if (background instanceof ColorDrawable)
                color = ((ColorDrawable) background).getColor();
            hex = String.format("#%06X", 0xFFFFFF & color);
            if (new HexValidator().validate(hex)) {
            }
        }
        return hex;
    }
    /**
     * Cancel, Save and Delete all close through here, so the listener hears about every such
     * close.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // Reports the highlight's folio id, so mHighlightVo and the listener must be non-null.
        mListeners.onStickyNoteDismissed(mHighlightVo.getFolioID());
        // Throws ClassCastException if the listener does not also implement IDialog.
        IDialog iDialog=(IDialog) mListeners;
        iDialog.onDialogDismiss();
    }
}
