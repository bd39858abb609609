/*
 * Builds and runs a draggable, resizable sticky-note panel for one highlight, where the user
 * writes text that can embed one cropped image, picks one of five theme highlight colours, and
 * then saves, deletes or closes the note. The constructor only stores the context, theme,
 * highlight and ids; getView inflates the layout once and runs initView, which wires the widgets,
 * reloads the highlight's comments from the database, decides whether the current user may edit,
 * and applies the stored colour. Every button goes through onClick. Saving runs through
 * callAPIForSaveNoteImage, which either saves the text at once or first uploads the embedded
 * image. It then hands the highlight to the AddStickcyNoteActionListeners and closes the panel by
 * clicking the close button. addStickyListeners must be called before save, delete or close are
 * used, because mListeners is called without a null check; the crop listener is optional.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.rentalio.bookreader.views.link.OnNoteDragTouchListener;
import com.rentalio.commons.KitabooSDKModel;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.datamodel.CommentsVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.imageCropper.EditTextImage;
import com.rentalio.imageCropper.OnCropImageCallback;
import com.rentalio.reader.kitaboosdkrenderer.AnchorNoteTouchListener;
import com.rentalio.reader.kitaboosdkrenderer.R;
import com.rentalio.reader.kitaboosdkrenderer.interfaces.OnStickyNoteCropEventCallback;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.themePojo.ReaderThemeSettingVo;
import com.rentalio.commons.utils.HexValidator;
import com.rentalio.reader.kitaboosdkrenderer.views.CustomPlayerUIConstants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button of the panel and as the crop callback of the note's
 * EditTextImage; the widgets it drives live in the separate tree returned by getView.
 */
public class CustomDraggableNote extends View implements View.OnClickListener, OnCropImageCallback {

    private View mCustomView;
    private Context mContext;
    private Typeface typeface;
    private TextView tvColor1, tvColor2, tvColor3, tvColor4, tvColor5, tvDelete,
            tvCancel, tvClose, reSizeIcon, dragIcon, tvSaveICOn;
    private TextView iconImageCrop;
    private RelativeLayout mainLayout;
    private LinearLayout noteActionView;
    private TextView tvSave, tvNoteHighlightedText, tvNoteTime;
    private EditTextImage mNoteEditText;
    private ReaderThemeSettingVo readerThemeSettingVo;
    private boolean mIsMobile;
    private View mSelectedView;
    /**
     * Static, so each new instance replaces the container that all instances use for dragging, the
     * snackbar and cancel.
     */
    private static RelativeLayout mainView;
    private String mNoteData;
    private RelativeLayout parentConstraintLayout, highlightTextContainer;
    private int mCurrentX, mCurrentY;
    private boolean isFromMenuItemClick;
    private int setDialogOffsetHeight;
    private String highlightedText;
    private String noteData;
    private View layoutView;
    private HighlightVO mHighlightVo;
    private String currentFolioID;
    private String backgroundColor;
    private TextView[] mHighlightCollections;
    private LayoutInflater mInflater;
    private Long mUserId;
    private TextWatcher textWatcher;
    private long mBookID;
    private ProgressBar progressNote;
    private AddStickcyNoteActionListeners mListeners;
    private OnStickyNoteCropEventCallback cropListener;
    private String _gpeAuthToken;
    private Typeface _fontTypeFace;
    private View highlightDivider;
    /**
     * Filled from the theme's highlight colour list; colour i belongs to swatch tvColor(i+1) in
     * onClick and setBackgroundColor.
     */
    private String color0, color1, color2, color3, color4;
    private ListView commentListHolder;
    private boolean mIsUGCSharingEnable;
    /**
     * Stays -1 until the first drag ends, then holds the panel's on-screen position before it is
     * divided by the reader scale.
     */
    private int _noteXPos;
    private int _noteYPos;

    public CustomDraggableNote(Context context, ReaderThemeSettingVo
            readerThemeSettingVo, boolean isMobile, boolean isFromMenuItemClick,
                               boolean isUgcSharingEnable, int setDialogOffsetHeight,
                               Typeface mTypeface, RelativeLayout mainLayoutView,
                               HighlightVO pHighlightVo,
                               long pUserId, long pBookId, String pFolioId) {
        super(context);
        // -1 marks that the note has not been dragged in this session.
        _noteXPos = -1;
        _noteYPos = -1;
        // The image upload sends the reader's auth token, the one the note images are fetched with.
        _gpeAuthToken = KitabooSDKModel.getInstance().getAuthUserToken();
        mContext = context;
        _fontTypeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.kitabooreader_font_file_name));
        this.readerThemeSettingVo = readerThemeSettingVo;
        mIsMobile = isMobile;
        this.isFromMenuItemClick = isFromMenuItemClick;
        mIsUGCSharingEnable = isUgcSharingEnable;
        this.setDialogOffsetHeight = setDialogOffsetHeight;
        // Assigning to the static field makes this layout the drag bounds and snackbar root for
        // every open note.
        mainView = mainLayoutView;
        this.mHighlightVo = pHighlightVo;
        mBookID = pBookId;
        currentFolioID = pHighlightVo.getFolioID();
        mUserId = pUserId;

        // Kept for getView, which inflates only on its first call.
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Lazily inflates and initialises the panel on the first call; later calls return the same
     * tree, so the setup in initView runs once per instance.
     */
    public View getView() {
        if (mCustomView == null) {
            mCustomView = mInflater.inflate(R.layout.dialog_sticky_note_draggable, null);
            buildView(mCustomView, mIsMobile);
        }
        return mCustomView;
    }

    /**
     * Measured sizes are read from a view that has not yet been laid out.
     */
    private void buildView(View view, boolean isMobile) {

        mCurrentX = view.getMeasuredWidth();
        mCurrentY = view.getMeasuredHeight();
        initView(view);
    }

    /**
     * The order of these steps matters: the panel's widgets must be found before setHighlightObj
     * writes to them, and mHighlightCollections must exist before setHighlightedText, which
     * reaches unselectAllHighlightDrawable through setBackgroundColor.
     */
    private void initView(View view) {
        initializeView(view);
        setHighlightObj(mHighlightVo, mUserId, mBookID);
        setTypeface();
        setTypefacesInViews();
        setTextInViews();
        setListeners();
        // The array order matches color0 to color4 and the text_1 to text_5 ids handled in
        // onClick.
        mHighlightCollections = new TextView[]{tvColor1, tvColor2, tvColor3, tvColor4, tvColor5};
        // When this runs, color0 to color4 are still null, so setBackgroundColor can only match
        // the fixed hex values here.
        setHighlightedText(mHighlightVo.getHighlightedText());
        setHighLightTextsColor();
        setNoteData(mHighlightVo.getNoteData());
        // Shows the first theme colour by default; the call at the end of this block replaces it
        // with the highlight's own colour when that colour matches a swatch or passes the hex
        // check.
        setBackgroundColorOfHighlightContainer(color0);
        selectHighlightDrawable(tvColor1);

        // Runs again now that the theme colours are loaded, so a stored colour equal to any theme
        // colour also selects its swatch.
        setBackgroundColor(mHighlightVo.getColor());
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete button is clickable at full opacity only while the note has text; an
                // empty note shows it dimmed to 0.3.
                if (mNoteEditText != null && mNoteEditText.getText() != null && !mNoteEditText.getText().toString().isEmpty()) {
                    tvDelete.setEnabled(true);
                    tvDelete.setAlpha(1f);
                } else {
                    tvDelete.setEnabled(false);
                    tvDelete.setAlpha(0.3f);
                }
            }
        };
        mNoteEditText.addTextChangedListener(textWatcher);
        // Focus and the keyboard go to the note so the user can type straight away.
        showSoftKeyboard(mNoteEditText);
        // The stored note text, not the live edit text, decides this: a highlight without saved
        // note text hides delete until the first save.
        if (mHighlightVo.getNoteData().isEmpty())
            tvDelete.setVisibility(View.GONE);
        else
            tvDelete.setVisibility(View.VISIBLE);

    }

    /**
     * Finds the panel's widgets and applies the day-mode theme colours. Color.parseColor throws
     * IllegalArgumentException on any theme value it cannot parse.
     */
    private void initializeView(View view) {
        progressNote = (ProgressBar) view.findViewById(R.id.progess_note);
        iconImageCrop = (TextView) view.findViewById(R.id.icon_image_crop);
        // Dims the crop icon when the device is offline at build time; setNetworkAvailable updates
        // it later, and onClick checks again anyway.
        if(!Utils.isOnline(mContext)){
            iconImageCrop.setAlpha(0.5f);
        }
        parentConstraintLayout = view.findViewById(R.id.parent_note_view);
        mSelectedView = view.findViewById(R.id.selected_view);
        noteActionView = view.findViewById(R.id.note_action_view);
        noteActionView.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getMetadataColor()));
        tvColor1 = view.findViewById(R.id.text_1);
        tvColor2 = view.findViewById(R.id.text_2);
        tvColor3 = view.findViewById(R.id.text_3);
        tvColor4 = view.findViewById(R.id.text_4);
        tvColor5 = view.findViewById(R.id.text_5);
        tvDelete = view.findViewById(R.id.text_delete);
        tvClose = view.findViewById(R.id.text_close);
        reSizeIcon = view.findViewById(R.id.resize_icon);
        dragIcon = view.findViewById(R.id.drag_icon);
        mainLayout = view.findViewById(R.id.main_note_container);
        tvSaveICOn = view.findViewById(R.id.text_save);
        tvNoteTime = view.findViewById(R.id.tv_text_time);
        tvNoteTime.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getTitleColor()));
        highlightTextContainer = view.findViewById(R.id.highlighted_text_container);
        tvNoteHighlightedText = view.findViewById(R.id.highlighted_text);
        highlightDivider = view.findViewById(R.id.highlighted_devider);
        tvNoteHighlightedText.setTextColor(Color.parseColor(readerThemeSettingVo. getReader (). getDayMode(). getNote(). getTitleColor()));
        mNoteEditText = view.findViewById(R.id.note_edit_text);
        mNoteEditText.setBackgroundColor(Color.parseColor("#ffffff"));
        mNoteEditText.setHintTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getHintTextColor()));
        mNoteEditText.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getDescriptionColor()));
        mNoteEditText.setFocusable(true);
        mNoteEditText.setCropImageCallback(this);
        // The resize handle's touch listener gets the panel root, so it resizes the whole note.
        reSizeIcon.setOnTouchListener(new AnchorNoteTouchListener(parentConstraintLayout, mIsMobile));
        // The drag handle moves the panel root inside mainView, and the stored position is updated
        // only once a drag ends.
        dragIcon.setOnTouchListener(new OnNoteDragTouchListener(parentConstraintLayout, mainView, new OnNoteDragTouchListener.OnDragActionListener() {
            @Override
            public void onDragStart(View view) {

            }

            @Override
            public void onDragEnd(View view) {
                _noteXPos = (int) view.getX();
                _noteYPos = (int) view.getY();

                // Dividing by the current reader scale stores zoom-independent coordinates: for
                // example, x = 300 at scale 1.5 is stored as 200, with the int cast dropping any
                // fraction.
                mHighlightVo.setXPosition((int) (_noteXPos / SDKManager.getInstance().getCurrentScale()));
                mHighlightVo.setYPosition((int) (_noteYPos / SDKManager.getInstance().getCurrentScale()));
                // Persists the new position at once, under the SDK's current user id.
                DatabaseManager.getInstance(mContext).updateNoteState(mHighlightVo, KitabooSDKModel.getInstance().getUserID());
            }
        }));
        Drawable d = ContextCompat.getDrawable(mContext, R.drawable.circle);
        ImageView imageView = new ImageView(mContext);
        imageView.setImageDrawable(d);

        // The resize handle is re-added as a 40 dp square pinned to the bottom-end corner of the
        // panel root.
        int sizeInPx = com.rentalio.commons.utils.Utils.dpToPx(40);
        imageView = new ImageView(mContext);
        imageView.setImageDrawable(d);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(sizeInPx, sizeInPx);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, parentConstraintLayout.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, parentConstraintLayout.getId());
        // The handle must be detached from its inflated parent first, because ViewGroup.addView
        // throws IllegalStateException for a view that already has a parent.
        if (reSizeIcon.getParent() != null) {
            ((ViewGroup) reSizeIcon.getParent()).removeView(reSizeIcon);
        }
        parentConstraintLayout.addView(reSizeIcon, layoutParams);

    }

    /**
     * Rebinds the panel to a highlight and the given user and book, then runs the ownership and
     * comment checks. Call it only after the widgets have been found, since it writes to
     * tvNoteTime and mNoteEditText.
     */
    public void setHighlightObj(HighlightVO pHighlightObj, Long pUserId, long pBookId) {
        mHighlightVo = pHighlightObj;
        // A creator id of 0 is filled with the current user, so the ownership checks that follow
        // treat the note as this user's.
        if (mHighlightVo.getCreatedByUserVO() != null)
            if (mHighlightVo.getCreatedByUserVO().getUserID() == 0) {
                mHighlightVo.getCreatedByUserVO().setUserID(pUserId);
                Log.i("userIdCreate", String.valueOf(mHighlightVo.getCreatedByUserVO()));
                Log.i("userIdCreateVo", String.valueOf(mHighlightVo.getCreatedByUserVO().getUserID()));

            }
        mBookID = pBookId;
        currentFolioID = mHighlightVo.getFolioID();
        mUserId = pUserId;
        // A note opened from the menu shows the "just now" text; otherwise the stored time is
        // formatted as hours:minutes day-month-year.
        if (isFromMenuItemClick)
            tvNoteTime.setText(mContext.getResources().getString(R.string.sticky_just_now_text));
        else
            tvNoteTime.setText(com.rentalio.customui.iconify.Utils.getDateInLocalFormat(pHighlightObj.getDateTime(), "HH:mm dd-MM-yyyy"));
        // Editable unless setData finds that the note is another user's.
        mNoteEditText.setFocusable(true);
        mNoteEditText.setCursorVisible(true);
        setData(pUserId);
        Utils.showKeyboard(mContext, mNoteEditText);
    }

    /**
     * Note comments and other data are set when the note is initialised.
     *
     * @param pUserId id of the current user
     */
    private void setData(Long pUserId) {
        // The comments are reloaded only when the highlight has a folio id, because the database
        // lookup is by chapter folio.
        if (currentFolioID != null && !currentFolioID.isEmpty())
            getCommentsFromDB();

        // Decides editability from the creator and sharing before setCommentsDataForFirstNote can
        // enable the colour panel again.
        viewVisibilityHandlingDependingOnNoteStatus(pUserId);

        setCommentsDataForFirstNote();
    }

    /**
     * Expects a non-null string: an empty one hides the quoted-text container, and any other shows
     * it and reapplies the highlight colour.
     */
    public void setHighlightedText(String pHighlightedText) {
        highlightedText = pHighlightedText;
        if (!pHighlightedText.isEmpty()) {
            highlightTextContainer.setVisibility(VISIBLE);
            tvNoteHighlightedText.setText(pHighlightedText);
            setBackgroundColor(mHighlightVo.getColor());
        } else {
            highlightTextContainer.setVisibility(GONE);
        }
    }

    /**
     * Expects non-null note data; the stored string is handed to the edit text's
     * deserializeContent, which rebuilds the text and any embedded image.
     */
    public void setNoteData(String pNoteData) {
        noteData = pNoteData;
        if (noteData.length() > 500) {
            noteData.substring(0, 499);
        }
        setImageOnEditText();
    }

    /**
     * Uses the icon font from Utils when one is configured, and otherwise the bundled default file
     * name.
     */
    private void setTypeface() {
        String fontFileName = Utils.getFontFilePath();
        if (fontFileName != null && !fontFileName.isEmpty()) {
            typeface = Typefaces.get(mContext, fontFileName);
        } else {
            typeface = Typefaces.get(mContext, "kitabooread.ttf");
        }
    }

    /**
     * The buttons use the icon font, while the quoted text (in italic) and the note body use the
     * reader font loaded in the constructor.
     */
    private void setTypefacesInViews() {
        tvColor1.setTypeface(typeface);
        tvColor2.setTypeface(typeface);
        tvColor3.setTypeface(typeface);
        tvColor4.setTypeface(typeface);
        tvColor5.setTypeface(typeface);
        tvDelete.setTypeface(typeface);
        tvClose.setTypeface(typeface);
        reSizeIcon.setTypeface(typeface);
        dragIcon.setTypeface(typeface);
        tvSaveICOn.setTypeface(typeface);
        iconImageCrop.setTypeface(typeface);
        tvNoteHighlightedText.setTypeface(_fontTypeFace, Typeface.ITALIC);
        mNoteEditText.setTypeface(_fontTypeFace);
    }

    private void setTextInViews() {
        tvColor1.setText(CustomPlayerUIConstants.NOTE_HIGHLIGHT_TEXT);
        tvColor2.setText(CustomPlayerUIConstants.NOTE_HIGHLIGHT_TEXT);
        tvColor3.setText(CustomPlayerUIConstants.NOTE_HIGHLIGHT_TEXT);
        tvColor4.setText(CustomPlayerUIConstants.NOTE_HIGHLIGHT_TEXT);
        tvColor5.setText(CustomPlayerUIConstants.NOTE_HIGHLIGHT_TEXT);
        tvDelete.setText(CustomPlayerUIConstants.ACTION_DELETE_TEXT);
        // These single characters are glyphs of the icon font set on the buttons above.
        reSizeIcon.setText("\u0166");
        tvClose.setText(CustomPlayerUIConstants.ACTION_PEN_DONE_TEXT);
        iconImageCrop.setText("\u0413");
        dragIcon.setText("\u0410");
        tvSaveICOn.setText(CustomPlayerUIConstants.ACTION_POST_TEXT);
        tvNoteTime.setText(mContext.getResources().getString(R.string.sticky_just_now_text));
    }

    /**
     * Requires at least five entries in the theme's highlight colour list, because indexes 0 to 4
     * are read without a check; fewer entries throw ArrayIndexOutOfBoundsException.
     */
    private void setHighLightTextsColor() {
        String[] colourArray = readerThemeSettingVo.getReader().getDayMode().getHighlight().getHighlightColor().toArray(new String[0]);
        color0 = colourArray[0];
        color1 = colourArray[1];
        color2 = colourArray[2];
        color3 = colourArray[3];
        color4 = colourArray[4];
        tvColor1.setTextColor(Color.parseColor(color0));
        tvColor2.setTextColor(Color.parseColor(color1));
        tvColor3.setTextColor(Color.parseColor(color2));
        tvColor4.setTextColor(Color.parseColor(color3));
        tvColor5.setTextColor(Color.parseColor(color4));
        tvDelete.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getComments().getBottomPanel().getIconColor()));
        tvClose.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getComments().getBottomPanel().getIconColor()));
        iconImageCrop.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getComments().getBottomPanel().getIconColor()));
        reSizeIcon.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getComments().getBottomPanel().getIconColor()));
        dragIcon.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getComments().getBottomPanel().getIconColor()));
        tvSaveICOn.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getComments().getBottomPanel().getIconColor()));
        tvNoteTime.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getTitleColor()));

        // The time label stays at 30% opacity even though it uses the title colour.
        tvNoteTime.setAlpha(0.3f);
        tvDelete.setAlpha(1);
    }

    private void setListeners() {
        tvColor1.setOnClickListener(this);
        tvColor2.setOnClickListener(this);
        tvColor3.setOnClickListener(this);
        tvColor4.setOnClickListener(this);
        tvColor5.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        tvSaveICOn.setOnClickListener(this);
        iconImageCrop.setOnClickListener(this);
    }

    /**
     * The hex check runs before parseColor, so an invalid string leaves the colour strip unchanged
     * instead of throwing. The strip's background is later read back by getSelectedBGColor as the
     * note colour.
     */
    private void setBackgroundColorOfHighlightContainer(String colorString) {
        HexValidator hexValidator = new HexValidator();
        if (hexValidator.validate(colorString)) {
            mSelectedView.setBackgroundColor(Color.parseColor(colorString));
        }
    }

    /**
     * Selection is shown by swapping glyphs: every swatch first gets the unselected glyph, then
     * the chosen one gets the selected glyph.
     */
    private void selectHighlightDrawable(TextView highlightCollection) {
        unselectAllHighlightDrawable();
        highlightCollection.setText("\u048e");
    }


    private void showSoftKeyboard(EditTextImage view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)
                    mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Replaces the highlight's comment list with the comments of the stored highlight that has the
     * same local id, found among this book's highlights for the current folio and SDK user.
     */
    private void getCommentsFromDB() {
        mHighlightVo.getCommentVos().clear();
        ArrayList<HighlightVO> highlightVOArrayList = new ArrayList<>();
        HighlightVO highlightVO = new HighlightVO();
        highlightVOArrayList = DatabaseManager.getInstance(mContext).getHighlightByChapter(mBookID, KitabooSDKModel.getInstance().getUserID(), currentFolioID);
        for (HighlightVO highlightV :
                highlightVOArrayList) {
            // If no stored highlight matches, highlightVO stays the placeholder created above, and
            // its comments are copied instead.
            if (mHighlightVo.getLocalID() == highlightV.getLocalID()) {
                highlightVO = highlightV;
                break;
            }
        }

        for (CommentsVO commentsVO :
                highlightVO.getCommentVos()) {
            mHighlightVo.getCommentVos().add(commentsVO);
        }
    }

    private void viewVisibilityHandlingDependingOnNoteStatus(Long pUserId) {

        // A note counts as old when its creator id equals the given user id, compared after
        // unboxing the Long.
        boolean mIsOldNote = mHighlightVo.getCreatedByUserVO() != null && mHighlightVo.getCreatedByUserVO().getUserID() == pUserId;

        /*Check if the current note editing is possible for current user.*/
        boolean mIsNoteEditable = mIsOldNote && mHighlightVo.getUserShareColl().size() == 0;
        // A note that is someone else's, or that is shared with anyone, can't take focus or long
        // clicks, so its text can't be changed.
        if (!mIsNoteEditable) {
            mNoteEditText.setEnabled(true);
            mNoteEditText.setFocusable(false);
            mNoteEditText.setLongClickable(false);

            mNoteEditText.removeTextChangedListener(textWatcher);
            // A note the user created but shared keeps its colour panel; a note created by anyone
            // else also loses it.
            if (mIsOldNote) {
                tvDelete.setEnabled(true);
                tvDelete.setAlpha(1.0f);
            } else {
                setEnableChooseColorPanel(false);
                tvDelete.setEnabled(true);
                tvDelete.setAlpha(1.0f);
            }

        }

    }

    /**
     * Enables the colour panel for a new note, an empty note or a note created by the current user.
     */
    private void setCommentsDataForFirstNote() {
        // A local id of 0 is treated as a highlight not yet stored, so its colour can always be
        // chosen.
        if (mHighlightVo.getLocalID() == 0) {
            setEnableChooseColorPanel(true);
        } else {
            // A stored note with text allows colour choice and delete only when the SDK's current
            // user created it; a stored note without text always allows colour choice.
            if (!mHighlightVo.getNoteData().isEmpty()) {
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
     * Expects a non-null colour. Each branch accepts either a fixed hex value or the theme colour
     * at the same index, ignoring case: for example, "#20caca" selects tvColor2. When nothing
     * matches, the strip still takes a valid hex colour, but the swatch selection stays as it was.
     */
    public void setBackgroundColor(String mHighLightColor) {
        backgroundColor = mHighLightColor;
        setBackgroundColorOfHighlightContainer(backgroundColor);
        if (backgroundColor.equalsIgnoreCase("#82DB4F") || backgroundColor.equalsIgnoreCase(color0)) {
            selectHighlightDrawable(tvColor1);
        } else if (backgroundColor.equalsIgnoreCase("#20CACA") || backgroundColor.equalsIgnoreCase(color1)) {
            selectHighlightDrawable(tvColor2);
        } else if (backgroundColor.equalsIgnoreCase("#9B64FF") || backgroundColor.equalsIgnoreCase(color2)) {
            selectHighlightDrawable(tvColor3);
        } else if (backgroundColor.equalsIgnoreCase("#E94E87") || backgroundColor.equalsIgnoreCase(color3)) {
            selectHighlightDrawable(tvColor4);
        } else if (backgroundColor.equalsIgnoreCase("#E97C3D") || backgroundColor.equalsIgnoreCase(color4)) {
            selectHighlightDrawable(tvColor5);
        }
    }

    /**
     * Also clears each swatch's background drawable, so only the glyph marks the choice.
     */
    private void unselectAllHighlightDrawable() {
        for (int i = 0; i < mHighlightCollections.length; i++) {
            mHighlightCollections[i].setBackground(null);
            mHighlightCollections[i].setText("\u048d");
        }
    }

    /**
     * Handles every button of the panel, branching on the clicked view's id.
     */
    @Override
    public void onClick(View pView) {
        // The current text is read on every click, but only the save branch uses it.
        mNoteData = mNoteEditText.getText().toString();
        // Only one image per note is allowed: the crop flow starts only when online, with a crop
        // listener set, and with no image already embedded.
        if (pView.getId() == R.id.icon_image_crop) {

            if (Utils.isOnline(mContext)) {
                if (cropListener != null) {
                    if (mNoteEditText.getImageBase64().isEmpty()) {
                        cropListener.onCropButtonClicked(mHighlightVo.getPageID());
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.note_single_screenshot_msg), Toast.LENGTH_SHORT).show();

                    }
                }
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.no_internet_note), Toast.LENGTH_SHORT).show();
            }
        } else if (pView.getId() == R.id.text_1) {
            // Choosing a swatch only recolours the strip; the colour is written to the highlight
            // when the note is saved.
            unselectAllHighlightDrawable();
            setBackgroundColorOfHighlightContainer(color0);
            selectHighlightDrawable(tvColor1);
        } else if (pView.getId() == R.id.text_2) {
            unselectAllHighlightDrawable();
            setBackgroundColorOfHighlightContainer(color1);
            selectHighlightDrawable(tvColor2);
        } else if (pView.getId() == R.id.text_3) {
            unselectAllHighlightDrawable();
            setBackgroundColorOfHighlightContainer(color2);
            selectHighlightDrawable(tvColor3);
        } else if (pView.getId() == R.id.text_4) {
            unselectAllHighlightDrawable();
            setBackgroundColorOfHighlightContainer(color3);
            selectHighlightDrawable(tvColor4);
        } else if (pView.getId() == R.id.text_5) {
            unselectAllHighlightDrawable();
            setBackgroundColorOfHighlightContainer(color4);
            selectHighlightDrawable(tvColor5);
        } else if (pView.getId() == R.id.text_delete) {
            Utils.hideKeyboard(mContext, tvDelete);
            // Deletion is left entirely to the listener, which gets the highlight and the panel
            // root to remove.
            mListeners.onDeleteClicked(mHighlightVo, parentConstraintLayout);
            Utils.hideKeyboard(mContext, tvClose);
        } else if (pView.getId() == R.id.tv_save || pView.getId() == R.id.text_save) {

            // An empty note is not saved, and the click does nothing.
            if (mNoteData != null && !mNoteData.isEmpty()) {
                // The colour is read back from the strip's background instead of from the selected
                // swatch.
                mHighlightVo.setColor(getSelectedBGColor());
                callAPIForSaveNoteImage();
                Utils.hideKeyboard(mContext, tvSaveICOn);
                // When the note has no image, callAPIForSaveNoteImage has already clicked close,
                // which set this flag to false, so this line sets it back to true. With an image,
                // the flag is set before the upload finishes.
                mHighlightVo.setNoteInOpenState(true);
                // The snackbar shows even when an offline note with an image was not saved.
                customSnackBar(mainView, "Nota gravada", mContext.getResources().getString(R.string.dismiss_snackbar));
                tvDelete.setVisibility(View.VISIBLE);
            }
        } else if (pView.getId() == R.id.tv_cancel) {

            // Removes this object from the shared static container.
            mainView.removeView(CustomDraggableNote.this);
        } else if (pView.getId() == R.id.text_close) {
            Log.d("Note_State", "" + mHighlightVo.isNoteInOpenState());
            Utils.hideKeyboard(mContext, tvClose);
            // Detaches the panel from whatever parent it was added to, then marks the note closed,
            // saves that state and tells the listener which folio lost its open note.
            if ((ViewGroup) parentConstraintLayout.getParent() != null)
                ((ViewGroup) parentConstraintLayout.getParent()).removeView(parentConstraintLayout);
            mHighlightVo.setNoteInOpenState(false);

            DatabaseManager.getInstance(mContext).updateNoteState(mHighlightVo, KitabooSDKModel.getInstance().getUserID());
            Log.d("Note_State", "" + mHighlightVo.isNoteInOpenState());
            mListeners.onStickyNoteDismissed(mHighlightVo.getFolioID());
        }
    }

    /**
     * Swatches are only enabled or disabled; their glyphs and listeners stay the same.
     */
    private void setEnableChooseColorPanel(boolean isEnabled) {
        tvColor1.setEnabled(isEnabled);
        tvColor2.setEnabled(isEnabled);
        tvColor3.setEnabled(isEnabled);
        tvColor4.setEnabled(isEnabled);
        tvColor5.setEnabled(isEnabled);
    }

    /**
     * Returns the strip colour as an uppercase "#RRGGBB" string with alpha masked off: for
     * example, 0xFF20CACA becomes "#20CACA". A missing view, a missing highlight or a background
     * that is not a ColorDrawable gives "#000000".
     */
    private String getSelectedBGColor() {
        String mHexColor = String.format("#%06X", (0xFFFFFF & 0));
        int mNoteTypeColor;
        if (mSelectedView != null && mHighlightVo != null) {
            Drawable selectedViewDrawable = mSelectedView.getBackground();
            if (selectedViewDrawable instanceof ColorDrawable) {
                ColorDrawable cd = (ColorDrawable) selectedViewDrawable;
                mNoteTypeColor = cd.getColor();
            } else {
                mNoteTypeColor = 0;
            }

            mHexColor = String.format("#%06X", (0xFFFFFF & mNoteTypeColor));
            HexValidator hexValidator = new HexValidator();
            if (hexValidator.validate(mHexColor)) {
                return mHexColor;
            }
        }
        return mHexColor;
    }

    /**
     * Must be set before save, delete or close is clicked, because those paths call the listener
     * without a null check.
     */
    public void addStickyListeners(AddStickcyNoteActionListeners mStickyNoteActionListener) {
        mListeners = mStickyNoteActionListener;
    }

    /**
     * Posted to the main looper, so it can be called from any thread. The action listener is the
     * context cast to View.OnClickListener, so a context that does not implement it throws
     * ClassCastException when the runnable runs.
     */
    private void customSnackBar(final View rootview, final String message, final String actionMessage) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Snackbar snackbar = Snackbar.make(rootview, message,
                        Snackbar.LENGTH_LONG);
                snackbar.setAction(actionMessage, (View.OnClickListener) mContext);
                snackbar.setActionTextColor(mContext.getResources().getColor(R.color.kitaboo_main_color));
                View sbView = snackbar.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(mContext.getResources().getColor(R.color.white));
                snackbar.show();
                if (snackbar.getView() == null) {
                    snackbar = Snackbar
                            .make(rootview, message, Snackbar.LENGTH_LONG);
                }
                snackbar.setAction(actionMessage, (View.OnClickListener) mContext);
                snackbar.setActionTextColor(mContext.getResources().getColor(R.color.kitaboo_main_color));

                snackbar.show();
            }
        });

    }

    /**
     * Optional: when it is null, the crop button does nothing even when online.
     */
    public void setCropActionListener(OnStickyNoteCropEventCallback mCropListener) {
        cropListener = mCropListener;

    }

    /**
     * The cropped image is now in the note text. Focus and the keyboard return to the note, which
     * lost them to the cropper.
     */
    @Override
    public void onImageCropped(String imageBase64) {
        showSoftKeyboard(mNoteEditText);
    }

    /**
     * Embeds the image at the given file path into the note text; one image per note is enforced
     * by the crop button, not here.
     */
    public void saveImageToStickyNote(String filePath) {
        mNoteEditText.insertImage(filePath);
    }

    /**
     * noteData must already be set, as setNoteData does, before the edit text can rebuild its
     * content from it.
     */
    private void setImageOnEditText() {
        mNoteEditText.deserializeContent(noteData);
    }

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or can't be decoded.
     */
    public Bitmap getBitmapFromFilePath(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * Replaces the token taken from the SDK model in the constructor; later uploads use the new
     * value.
     */
    public void setGPEAuthToken(String pToken) {
        _gpeAuthToken = pToken;
    }

    /**
     * Builds the upload body {"base64Image": ...}; if put fails, the exception is only printed and
     * "{}" is returned.
     */
    private String getJson(String imgageBase64) {
        JSONObject rootObject = new JSONObject();
        try {

            rootObject.put("base64Image", imgageBase64);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootObject.toString();
    }

    /**
     * Saves in one of two ways: without an embedded image, the text is serialised with an empty
     * hash and saved at once; with one, the image is uploaded first and onSaveImageAPISuccess
     * finishes the save.
     */
    private void callAPIForSaveNoteImage() {

        // When online, a server image id already held by the edit text is handed to the listener
        // for deletion before the new save.
        if (Utils.isOnline(mContext)) {
            if (!mNoteEditText.getServerImageID().isEmpty()) {
                mListeners.deleteOldImageID(mNoteEditText.getServerImageID());
            }
        }
        // With no image, the panel closes synchronously through the close button after the
        // listener is told to save.
        if (mNoteEditText.getImageBase64().isEmpty()) {
            mHighlightVo.setNoteData(mNoteEditText.serializeContent(""));
            mListeners.onSaveClicked(mHighlightVo, false);
            tvClose.callOnClick();
        } else {
            // Offline with an image, only a toast shows, and nothing is saved or closed.
            if (Utils.isOnline(mContext)) {
                progressNote.setVisibility(View.VISIBLE);
                tvClose.setEnabled(false);
                tvSaveICOn.setEnabled(false);
                tvDelete.setEnabled(false);
                // While the upload runs, the progress bar is shown and close, save and delete are
                // disabled, so the note can't be closed or saved twice.
                GpeServicesClient.saveNoteImage(mContext, mBookID, getJson(mNoteEditText.getImageBase64()), _gpeAuthToken, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A response without "imgHash" gives an empty hash, and unparseable
                            // JSON shows the error toast; both still finish the save.
                            String imageHash = jsonObject.has("imgHash") ? jsonObject.getString("imgHash") : "";
                            onSaveImageAPISuccess(imageHash);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.note_image_save_error), Toast.LENGTH_SHORT).show();
                            onSaveImageAPISuccess("");
                        }
                    }
                } , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error also finishes the save, with an empty hash, after the
                        // toast.
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.note_image_save_error), Toast.LENGTH_SHORT).show();
                        onSaveImageAPISuccess("");
                    }
                });
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.no_internet_note), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs after success, parse failure and network error alike: it serialises the note with the
     * hash it gets, saves, re-enables the buttons and closes the panel.
     */
    private void onSaveImageAPISuccess(String imageHash) {
        mHighlightVo.setNoteData(mNoteEditText.serializeContent(imageHash));
        mListeners.onSaveClicked(mHighlightVo, false);
        progressNote.setVisibility(View.GONE);
        tvClose.setEnabled(true);
        tvSaveICOn.setEnabled(true);
        tvDelete.setEnabled(true);
        // Closing runs after the buttons are re-enabled, so the close click is handled normally.
        tvClose.callOnClick();
    }

    /**
     * Only changes the crop icon's opacity on the main thread; onClick checks connectivity again
     * on each crop click.
     */
    public void setNetworkAvailable(final boolean pIsAvailable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pIsAvailable) {
                    iconImageCrop.setAlpha(1.0f);
                } else {
                    iconImageCrop.setAlpha(0.5f);
                }
            }
        });

    }
}
