/*
 * Shows a dialog for writing or viewing a sticky note attached to a text highlight, with five
 * colour tiles, save, delete and cancel. The constructor inflates a mobile or tablet layout and
 * applies theme colours, fonts and the first tile's colour. Callers then hand over the highlight
 * with setHighlightObj, which loads its comments from the database and sets what the current user
 * may edit. Callers may then pass the note text, highlighted text or saved colour. Save and delete
 * go to the AddStickcyNoteActionListeners passed to addStickyListeners, and that listener must be
 * set before any click on delete or save, or any dismiss.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.rentalio.commons.KitabooSDKModel;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.datamodel.CommentsVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.views.KitabooEditTextCopyPasteDiabled;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.reader.kitaboosdkrenderer.R;
import com.rentalio.reader.kitaboosdkrenderer.interfaces.IDialog;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.ReaderThemeController;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.themePojo.ReaderThemeSettingVo;
import com.rentalio.commons.utils.HexValidator;
import com.rentalio.reader.kitaboosdkrenderer.views.CustomPlayerUIConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that is also its own click listener for the colour tiles, the delete, save and cancel
 * buttons and the root layout, so onClick is the single dispatch point for all of them.
 */
public class NewCustomNoteView extends Dialog implements View.OnClickListener {

    private Context mContext;
    private ConstraintLayout noteActionView;
    private KitabooEditTextCopyPasteDiabled mNoteEditText;
    /**
     * mSelectedView is the colour preview; its background is the only place the chosen colour is
     * kept, and getSelectedBGColor reads it back when saving.
     */
    private View mSelectedView,highlightDivider;
    private ListView commentListHolder;
    private TextView tvColor1, tvColor2, tvColor3, tvColor4, tvColor5, tvDelete, tvNoteTime, tvSave, tvCancel, tvNoteHighlightedText;
    /**
     * Tiles in the same order as color0 to color4, so index i pairs with the i-th theme highlight
     * colour.
     */
    private TextView mHighlightCollections[];
    private AddStickcyNoteActionListeners mListeners;
    private TextWatcher textWatcher;
    private long mBookID;
    private HighlightVO mHighlightVo;
    private String mNoteData,mCurrentFolioID, noteData,backgroundColor,highlightedText;
    private String color0, color1, color2, color3, color4;
    private Long mUserId;
    private boolean   mIsMobile, isFromMenuItemClick, mIsUGCSharingEnable;
    /**
     * Vertical offset in pixels given to the window's layout attributes in onStart.
     */
    private int setDialogOffsetHeight;
    private ConstraintLayout highlightTextContainer;
    private ReaderThemeSettingVo readerThemeSettingVo ;
    private Typeface typeface, _fontTypeFace;

    /**
     * The other two constructors leave mIsMobile false, so they always inflate the tablet layout.
     */
    public NewCustomNoteView(Context context, ReaderThemeSettingVo readerThemeSettingVo, boolean isMobile, boolean isFromMenuItemClick, boolean mIsUGCSharingEnable, int setDialogOffsetHeight, Typeface fontTypeFace) {
        super(context, R.style.CustomDialogFragment);
        this.mContext = context;
        this._fontTypeFace = Typefaces.get(context, context.getResources().getString(R.string.kitabooreader_font_file_name));
        this.readerThemeSettingVo = readerThemeSettingVo;
        this.mIsMobile = isMobile;
        this.isFromMenuItemClick = isFromMenuItemClick;
        this.mIsUGCSharingEnable = mIsUGCSharingEnable;
        this.setDialogOffsetHeight = setDialogOffsetHeight;
        initView();
    }

    protected NewCustomNoteView(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        readerThemeSettingVo = ReaderThemeController.getInstance(context).getReaderThemeUserSettingVo();
        initView();
    }

    public NewCustomNoteView(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        readerThemeSettingVo = ReaderThemeController.getInstance(context).getReaderThemeUserSettingVo();
        initView();
    }

    private void initView() {

        View mRootView;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mIsMobile) {
            mRootView = inflater.inflate(R.layout.dialog_sticky_note_mobile, null);
        } else {
            mRootView = inflater.inflate(R.layout.dialog_sticky_note_tab, null);
        }
        // Views must be looked up before any setter below touches them, and setTypeface must run
        // before setTypefacesInViews so the tile font is already loaded.
        initializeView(mRootView);
        setContentView(mRootView);
        setTypeface();
        setTypefacesInViews();
        setTextInViews();
        // Sets color0 to color4 from the theme; this must come before the call that paints the
        // preview with color0.
        setHighLightTextsColor();
        setListeners();
        // The array is built before selectHighlightDrawable, which loops over it through
        // unselectAllHighlightDrawable.
        mHighlightCollections = new TextView[]{tvColor1, tvColor2, tvColor3, tvColor4, tvColor5};
        setBackgroundColorOfHighlightContainer(color0);
        selectHighlightDrawable(tvColor1);

        // Save and delete are usable only while the editor holds text: typing "a" raises both to
        // full opacity, and clearing back to an empty string greys them to 0.3 and disables them.
        textWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (mNoteEditText != null && mNoteEditText.getText() !=null && !mNoteEditText.getText().toString().isEmpty()) {
                    tvSave.setAlpha(1.0f);
                    tvSave.setEnabled(true);
                    tvDelete.setEnabled(true);
                    tvDelete.setAlpha(1.0f);
                } else {
                    tvSave.setAlpha(0.3f);
                    tvSave.setEnabled(false);
                    tvDelete.setEnabled(false);
                    tvDelete.setAlpha(0.3f);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };
        mNoteEditText.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onStart() {
        super.onStart();


        // The width and height read here are not used by either branch below.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;


        if (mIsMobile) {
            // The window fills the screen, is centred, and is moved vertically by
            // setDialogOffsetHeight pixels through the attributes object.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            params.y = setDialogOffsetHeight;
        }else {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            params.y = setDialogOffsetHeight;
        }
    }

    @Override
    public void setOnCancelListener(@Nullable OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    /**
     * Paints the preview, then setBackgroundColor paints it again and marks the matching tile.
     */
    public void setBackgroundColorFroSaved(String color) {
        backgroundColor = color;
        setBackgroundColorOfHighlightContainer(backgroundColor);
        setBackgroundColor(backgroundColor);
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
     * Applies the color to the selected view only if it is a valid hex color.
     */
    private void setBackgroundColorOfHighlightContainer(String color) {
        // An invalid string leaves the preview's earlier colour in place, so a later save reports
        // the previous choice.
        HexValidator validateHexColor = new HexValidator();
        boolean isValidHexColor = validateHexColor.validate(color);

        if (isValidHexColor) {
            mSelectedView.setBackgroundColor(Color.parseColor(color));
        }

    }

    private void setHighLightTextsColor() {
        // Reads the day-mode highlight colour list, which needs at least five entries or the
        // indexing below throws.
        String[] colors = readerThemeSettingVo.getReader().getDayMode().getHighlight().getHighlightColor().toArray(new String[0]);
        color0 = colors[0];
        color1 = colors[1];
        color2 = colors[2];
        color3 = colors[3];
        color4 = colors[4];

        tvColor1.setTextColor(Color.parseColor(color0));
        tvColor2.setTextColor(Color.parseColor(color1));
        tvColor3.setTextColor(Color.parseColor(color2));
        tvColor4.setTextColor(Color.parseColor(color3));
        tvColor5.setTextColor(Color.parseColor(color4));

        tvDelete.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getComments().getBottomPanel().getIconColor()));
        tvNoteTime.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getTitleColor()));

        // Save and delete start dimmed because the editor is empty until setNoteData or typing
        // fills it.
        tvNoteTime.setAlpha(0.3f);
        tvDelete.setAlpha(0.3f);
        tvSave.setAlpha(0.3f);
    }

    private void setTypefacesInViews() {
        tvColor1.setTypeface(typeface);
        tvColor2.setTypeface(typeface);
        tvColor3.setTypeface(typeface);
        tvColor4.setTypeface(typeface);
        tvColor5.setTypeface(typeface);
        tvDelete.setTypeface(typeface);
        // The highlighted passage is shown in italics of the reader font, while tiles and delete
        // use the icon typeface chosen in setTypeface.
        tvNoteHighlightedText.setTypeface(_fontTypeFace,Typeface.ITALIC);

        tvCancel.setTypeface(_fontTypeFace);
        tvSave.setTypeface(_fontTypeFace);
        mNoteEditText.setTypeface(_fontTypeFace);
    }

    private void setTypeface() {
        // A non-empty custom font path wins; otherwise the bundled font file named below is
        // loaded.
        String customFontFilePath = Utils.getFontFilePath();
        if (customFontFilePath != null && !customFontFilePath.isEmpty()) {
            typeface = Typefaces.get(mContext, customFontFilePath);
        }else {
            typeface = Typefaces.get(mContext, "kitabooread.ttf");
        }
    }

    private void setTextInViews() {
        tvColor1.setText(CustomPlayerUIConstants.NOTE_HIGHLIGHT_TEXT);
        tvColor2.setText(CustomPlayerUIConstants.NOTE_HIGHLIGHT_TEXT);
        tvColor3.setText(CustomPlayerUIConstants.NOTE_HIGHLIGHT_TEXT);
        tvColor4.setText(CustomPlayerUIConstants.NOTE_HIGHLIGHT_TEXT);
        tvColor5.setText(CustomPlayerUIConstants.NOTE_HIGHLIGHT_TEXT);
        tvDelete.setText(CustomPlayerUIConstants.ACTION_DELETE_TEXT);

        // Placeholder time text; setHighlightObj replaces it with the highlight's formatted date
        // unless the dialog was opened from the menu.
        tvNoteTime.setText(mContext.getResources().getString(R.string.sticky_just_now_text));
    }


    private void initializeView(View view) {

        // The root is made clickable with this listener so a tap on it, outside the child
        // controls, reaches onClick and dismisses the dialog.
        ConstraintLayout rootView = view.findViewById(R.id.parent_note_view);
        rootView.setClickable(true);
        rootView.setOnClickListener(this);

        mSelectedView = view.findViewById(R.id.selectedview2);
        noteActionView = view.findViewById(R.id.note_action_view);
        noteActionView.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getMetadataColor()));
        tvColor1 = view.findViewById(R.id.text_1);
        tvColor2 = view.findViewById(R.id.text_2);
        tvColor3 = view.findViewById(R.id.text_3);
        tvColor4 = view.findViewById(R.id.text_4);
        tvColor5 = view.findViewById(R.id.text_5);
        tvDelete = view.findViewById(R.id.text_delete);
        tvNoteTime = view.findViewById(R.id.tv_text_time);
        tvNoteTime.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getTitleColor()));
        highlightTextContainer =  view.findViewById(R.id.highlighted_text_container);
        tvNoteHighlightedText = view.findViewById(R.id.highlighted_text);
        highlightDivider = view.findViewById(R.id.highlighted_devider);
        tvNoteHighlightedText.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getTitleColor()));
        mNoteEditText = view.findViewById(R.id.note_edit_text);
        // The editor background is fixed white while all other colours come from the theme's
        // day-mode note settings.
        mNoteEditText.setBackgroundColor(Color.parseColor("#ffffff"));
        mNoteEditText.setHintTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getHintTextColor()));
        mNoteEditText.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getDescriptionColor()));
        tvSave = view.findViewById(R.id.tv_save);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvSave.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getMetadataColor()));
        tvCancel.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getMetadataColor()));
    }

    /**
     * Must be called with a non-null highlight before setHighlightedText or any click, since those
     * read mHighlightVo. The folioID argument is not used; the folio comes from the highlight
     * itself.
     */
    public void setHighlightObj(HighlightVO highlightObj, Long userID, long bookID, String folioID) {
        mHighlightVo = highlightObj;
        // A creator with user ID 0 is stamped with the given userID, so the ownership check in
        // setData then treats this user as the owner.
        if (mHighlightVo.getCreatedByUserVO() != null && mHighlightVo.getCreatedByUserVO().getUserID()==0){
           mHighlightVo.getCreatedByUserVO().setUserID(userID);
           Log.i("userIdCreate", String.valueOf(mHighlightVo.getCreatedByUserVO()));
            Log.i("userIdCreateVo", String.valueOf(mHighlightVo.getCreatedByUserVO().getUserID()));
        }
        mBookID = bookID;
        mCurrentFolioID = mHighlightVo.getFolioID();
        mUserId = userID;

        if (isFromMenuItemClick) {
            tvNoteTime.setText(mContext.getResources().getString(R.string.sticky_just_now_text));
        } else {
            // An existing highlight shows its own timestamp, e.g. formatted as 14:05 03-02-2021 by
            // the pattern below.
            String time = com.rentalio.customui.iconify.Utils.getDateInLocalFormat(mHighlightVo.getDateTime(), "HH:mm dd-MM-yyyy");
            tvNoteTime.setText(time);
        }
        setData(userID);
    }

    private void setData(Long userId) {
        // Comments are reloaded only when the highlight has a folio ID; without one its comment
        // list is left as passed in.
        if (mCurrentFolioID != null && !mCurrentFolioID.isEmpty()) {
            getCommentsFromDB();
        }

        // This runs before setCommentsDataForFirstNote, and that later step can re-enable colour
        // tiles this one disabled, e.g. for a non-owner on a highlight whose local ID is 0.
        viewVisibilityHandlingDependingOnNoteStatus(userId);

        setCommentsDataForFirstNote();
    }

    private void viewVisibilityHandlingDependingOnNoteStatus(Long userId) {

        // Ownership means the highlight's creator ID equals userId; editing further needs an empty
        // share collection.
        boolean isNoteOwner = (mHighlightVo.getCreatedByUserVO() != null && mHighlightVo.getCreatedByUserVO().getUserID() == userId) ? true : false;
        boolean isNoteEditable = isNoteOwner && mHighlightVo.getUserShareColl().size() == 0;

        // A shared or foreign note becomes read-only: the editor cannot take focus or long-clicks,
        // the watcher is removed so text no longer drives save and delete, and save is hidden.
        if (isNoteEditable == false) { //make disable for readonly mode
            mNoteEditText.setEnabled(true);
            mNoteEditText.setFocusable(false);
            mNoteEditText.setLongClickable(false);
            mNoteEditText.removeTextChangedListener(textWatcher);
            tvSave.setAlpha(1.0f);
            tvSave.setEnabled(true);
            tvSave.setVisibility(View.GONE);
            // A non-owner also loses the colour tiles and delete; an owner whose note is shared,
            // e.g. with two share entries, keeps delete enabled at full opacity.
            if (isNoteOwner == false) {  // make disable for non owner of note
                setEnableChooseColorPanel(false);


                tvDelete.setEnabled(false);
                tvDelete.setAlpha(0.3f);
            } else {
                tvDelete.setEnabled(true);
                tvDelete.setAlpha(1.0f);
            }
        }
    }

    private void setEnableChooseColorPanel(boolean isEnable) {
        tvColor1.setEnabled(isEnable);
        tvColor2.setEnabled(isEnable);
        tvColor3.setEnabled(isEnable);
        tvColor4.setEnabled(isEnable);
        tvColor5.setEnabled(isEnable);
    }

    /**
     * Puts the cursor at the end of the text; a null argument throws. Setting text fires the
     * watcher while it is attached, so save and delete follow the new content.
     */
    public void setNoteData(String noteData) {
        this.noteData = noteData;
        mNoteEditText.setText(noteData);
        mNoteEditText.setSelection(noteData.length());
    }

    @Override
    public void onClick(View v) {
        // The text is read on every click, but only the save branch uses it.
        mNoteData = mNoteEditText.getText().toString();
        // Each tile click repaints the preview with its theme colour and marks that tile.
        if (v.getId() == R.id.text_1) {
            unselectAllHighlightDrawable();
            setBackgroundColorOfHighlightContainer(color0);
            selectHighlightDrawable(tvColor1);
        } else if (v.getId() == R.id.text_2) {
            unselectAllHighlightDrawable();
            setBackgroundColorOfHighlightContainer(color1);
            selectHighlightDrawable(tvColor2);
        } else if (v.getId() == R.id.text_3) {
            unselectAllHighlightDrawable();
            setBackgroundColorOfHighlightContainer(color2);
            selectHighlightDrawable(tvColor3);
        } else if (v.getId() == R.id.text_4) {
            unselectAllHighlightDrawable();
            setBackgroundColorOfHighlightContainer(color3);
            selectHighlightDrawable(tvColor4);
        } else if (v.getId() == R.id.text_5) {
            unselectAllHighlightDrawable();
            setBackgroundColorOfHighlightContainer(color4);
            selectHighlightDrawable(tvColor5);
        } else if (v.getId() == R.id.text_delete) {
            // The note has no view in the reader's layout, so none is handed over.
            Utils.hideKeyboard(mContext, tvDelete);
            // The dialog closes after the listener has been told.
            mListeners.onDeleteClicked(mHighlightVo, null);
            this.dismiss();
        } else if (v.getId() == R.id.tv_save) {
            // The colour comes from the preview's background, not from the tile, so an invalid
            // theme colour that never reached the preview is not saved. The dialog stays open
            // after save.
            mHighlightVo.setColor(getSelectedBGColor());
            mHighlightVo.setNoteData(mNoteData);
            Gson gson = new Gson();
            String data = gson.toJson(mHighlightVo);
            mListeners.onSaveClicked(mHighlightVo, true);
        } else if (v.getId() == R.id.tv_cancel || v.getId() == R.id.parent_note_view) {
            this.dismiss();
        }
    }

    private void getCommentsFromDB() {
        // The highlight's current comments are dropped first so repeated calls do not duplicate
        // entries.
        mHighlightVo.getCommentVos().clear();
        List<HighlightVO> commentsArrayList = new ArrayList<>();
        // The database is queried with the SDK model's user ID, not the userID passed to
        // setHighlightObj.
        commentsArrayList = DatabaseManager.getInstance(mContext).getHighlightByChapter(mBookID, KitabooSDKModel.getInstance().getUserID(), mCurrentFolioID);
        HighlightVO obj = new HighlightVO();
        // Matches by local ID, first match wins; if none matches, the comments come from a fresh
        // HighlightVO instead.
        for (HighlightVO highlightVO : commentsArrayList) {
            if (mHighlightVo.getLocalID() == highlightVO.getLocalID()) {
                obj = highlightVO;
                break;
            }
        }
        for (CommentsVO comment : obj.getCommentVos()) {
            mHighlightVo.getCommentVos().add(comment);
        }
    }

    private void setCommentsDataForFirstNote() {
        // Local ID 0 is treated as a highlight not yet stored, and its colour tiles are always
        // enabled.
        if (mHighlightVo.getLocalID() == 0) {
            setEnableChooseColorPanel(true);
        } else {
            if (!(mHighlightVo.getNoteData()).isEmpty()) {
                Utils.hideKeyboard(mContext, mNoteEditText);
                // For a stored note with text, only the creator whose ID equals the SDK model's
                // user ID gets delete shown and the tiles enabled; a stored note with empty text
                // gets the tiles in all cases.
                if (mHighlightVo.getCreatedByUserVO() != null && mHighlightVo.getCreatedByUserVO().getUserID() == KitabooSDKModel.getInstance().getUserID()) {
                    tvDelete.setVisibility(View.VISIBLE);
                    setEnableChooseColorPanel(true);
                }
            } else {
                setEnableChooseColorPanel(true);
            }
        }
    }


    /**
     * Clears every tile first, so only the passed tile holds the string set here and all others
     * hold the one set by unselectAllHighlightDrawable.
     */
    private void selectHighlightDrawable(TextView textView) {
        unselectAllHighlightDrawable();
        textView.setText("\u048e");
    }

    private void unselectAllHighlightDrawable() {
        for (int i = 0; i < mHighlightCollections.length; i++) {
            mHighlightCollections[i].setBackground(null);
            mHighlightCollections[i].setText("\u048d");
        }
    }

    public void addStickyListeners(AddStickcyNoteActionListeners listeners) {
        mListeners = listeners;
    }

    private String getSelectedBGColor() {
        int bgColor = 0;
        // Starts as "#000000", which is returned when there is no preview view or no highlight.
        String hexBackKey = String.format("#%06X", (0xFFFFFF & bgColor));
        if (mSelectedView != null && mHighlightVo != null) {
            Drawable colorDrawable = mSelectedView.getBackground();
            // Only a plain colour drawable yields a colour; the mask drops alpha, so 0xFF123456
            // formats as "#123456".
            bgColor = colorDrawable instanceof ColorDrawable ? ((ColorDrawable) colorDrawable).getColor() : 0;
            hexBackKey = String.format("#%06X", (0xFFFFFF & bgColor));
            HexValidator validateHexColor = new HexValidator();
            boolean isValidHexColor = validateHexColor.validate(hexBackKey);

            if (isValidHexColor) {
                return hexBackKey;
            } else {
                return hexBackKey;
            }
        }
        return hexBackKey;
    }

    /**
     * Requires a non-null colour. Tiles are tried in order, each matching either a fixed hex
     * literal or its theme colour, ignoring case, and the first match wins; an unmatched colour
     * repaints the preview but leaves the tile marks as they were.
     */
    public void setBackgroundColor(String color) {
        backgroundColor = color;
        setBackgroundColorOfHighlightContainer(backgroundColor);
        if (color.equalsIgnoreCase("#82DB4F") || color.equalsIgnoreCase(color0)) {
            selectHighlightDrawable(tvColor1);
        } else if (color.equalsIgnoreCase("#20CACA") || color.equalsIgnoreCase(color1)) {
            selectHighlightDrawable(tvColor2);
        } else if (color.equalsIgnoreCase("#9B64FF") || color.equalsIgnoreCase(color2)) {
            selectHighlightDrawable(tvColor3);
        } else if (color.equalsIgnoreCase("#E94E87") || color.equalsIgnoreCase(color3)) {
            selectHighlightDrawable(tvColor4);
        } else if (color.equalsIgnoreCase("#E97C3D") || color.equalsIgnoreCase(color4)) {
            selectHighlightDrawable(tvColor5);
        }
    }

    /**
     * Needs setHighlightObj first, since a non-empty text also restores the highlight's saved
     * colour; an empty string hides the passage container, and null throws.
     */
    public void setHighlightedText(String highlightedText) {
      this.highlightedText = highlightedText;
        if (!highlightedText.isEmpty()) {
            highlightTextContainer.setVisibility(View.VISIBLE);
            tvNoteHighlightedText.setText(highlightedText);
            setBackgroundColor(mHighlightVo.getColor());
        }else {
            highlightTextContainer.setVisibility(View.GONE);
        }
    }




    @Override
    public void dismiss() {
        // The listener gets the folio ID after the window is gone, and it must also implement
        // IDialog, because the cast below throws otherwise.
        super.dismiss();
        mListeners.onStickyNoteDismissed(mHighlightVo.getFolioID());
        ((IDialog) mListeners).onDialogDismiss();
    }
}
