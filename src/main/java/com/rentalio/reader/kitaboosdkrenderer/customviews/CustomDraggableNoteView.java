/*
 * Shows a draggable, resizable sticky-note dialog for one highlight, where the user can edit the
 * note text, pick one of five theme colors, save, delete or close the note. The caller builds it
 * through newInstance, passes the highlight, user and book through setHighlightObj, and registers
 * an AddStickcyNoteActionListeners through addStickyListeners. It must do both before the view is
 * created, because initView reads mHighlightVo and onClick calls mListeners. Once the view exists,
 * initView wires the views, loads the highlight's comments from DatabaseManager, and sets fonts,
 * theme colors and the selected swatch. Dragging, saving and closing write the note's position or
 * open state back through DatabaseManager.updateNoteState.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.rentalio.commons.KitabooSDKModel;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.datamodel.CommentsVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.views.KitabooEditTextCopyPasteDiabled;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.reader.kitaboosdkrenderer.NoteTouchListener;
import com.rentalio.reader.kitaboosdkrenderer.R;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.themePojo.ReaderThemeSettingVo;
import com.rentalio.commons.utils.HexValidator;
import com.rentalio.reader.kitaboosdkrenderer.views.CustomPlayerUIConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The selected color lives only as the background of mSelectedView. On save, getSelectedBGColor
 * reads it back and turns it into a hex string, so the color pickers and the save path share that
 * view's state.
 */
public class CustomDraggableNoteView extends DialogFragment implements View.OnClickListener {
    private Context mContext;
    private Typeface _fontTypeFace;
    private boolean isFromMenuItemClick;
    private View layoutView;
    /**
     * tvSave and tvCancel are hidden in initializeView. tvSaveICOn (R.id.text_save) and tvClose
     * are the visible save and close controls, and onClick treats tv_save and text_save the same
     * way.
     */
    private TextView tvColor1, tvColor2, tvColor3, tvColor4, tvColor5,
            tvDelete, tvCancel, tvSave, tvClose, reSizeIcon, dragIcon, tvSaveICOn, tvNoteTime;
    private View mSelectedView;
    private Typeface typeface;
    private ConstraintLayout mainLayout, highlightTextContainer, noteActionView, parentConstraintLayout;
    private AddStickcyNoteActionListeners mListeners;
    private String mCurrentFolioID;
    private boolean mIsMobile;
    private View highlightDivider;
    private long mBookID;
    private boolean mIsUGCSharingEnable;
    private String highlightedText;
    private HighlightVO mHighlightVo;
    private String noteData;
    private String mNoteData;
    private ListView commentListHolder;
    private KitabooEditTextCopyPasteDiabled mNoteEditText;
    private TextView tvNoteHighlightedText;

    private RelativeLayout mainView;
    private String backgroundColor;
    private ReaderThemeSettingVo readerThemeSettingVo;
    /**
     * Kept from the constructor but not read elsewhere in this class.
     */
    private int setDialogOffsetHeight;
    private Long mUserId;
    /**
     * The five color swatches in theme order, used by unselectAllHighlightDrawable to reset every
     * swatch's glyph and background at once.
     */
    private TextView[] mHighlightCollections;
    private TextWatcher textWatcher;
    /**
     * The first five theme highlight colors, filled by setHighLightTextsColor. They stay null
     * until then, and setBackgroundColor's comparisons against them simply fail while null.
     */
    private String color0, color1, color2, color3, color4;
    /**
     * The dialog's tracked position. buildView seeds it from the view's measured size, and the
     * drag handle moves it and saves it to the highlight.
     */
    private int mCurrentX, mCurrentY;

    public CustomDraggableNoteView(Context context, ReaderThemeSettingVo readerThemeSettingVo, boolean mIsMobile, boolean isFromMenuItemClick,
                                   boolean mIsUGCSharingEnable, int setDialogOffsetHeight, Typeface typeface, RelativeLayout mainView) {
        this.mContext = context;
        // The reader font is loaded once here for the note text, the quoted highlight and the save
        // and cancel labels. Icon glyphs use the separate typeface chosen in setTypeface.
        this._fontTypeFace = Typefaces.get(context, context.getResources().getString(R.string.kitabooreader_font_file_name));
        this.readerThemeSettingVo = readerThemeSettingVo;
        this.mIsMobile = mIsMobile;
        this.isFromMenuItemClick = isFromMenuItemClick;
        this.mIsUGCSharingEnable = mIsUGCSharingEnable;
        this.setDialogOffsetHeight = setDialogOffsetHeight;
        this.mainView = mainView;

    }

    public CustomDraggableNoteView() {
    }

    /**
     * This is the intended way to create the dialog, since the fields it sets are what onCreate
     * checks for and what the layout and colors depend on.
     */
    public static CustomDraggableNoteView newInstance(Context context, ReaderThemeSettingVo readerThemeSettingVo, boolean mIsMobile, boolean isFromMenuItemClick,
                                               boolean mIsUGCSharingEnable, int setDialogOffsetHeight, Typeface typeface, RelativeLayout mainView) {
        return new CustomDraggableNoteView(context, readerThemeSettingVo, mIsMobile, isFromMenuItemClick,
                mIsUGCSharingEnable, setDialogOffsetHeight, typeface, mainView);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored by the system through the no-argument constructor, with no context, theme or
        // highlight, it closes instead of showing.
        if (mContext == null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The mobile and tablet layouts must both define every view ID that initializeView looks
        // up.
        // getView returns this field, so it must be set before the fragment asks for its view.
        layoutView = mIsMobile ? inflater.inflate(R.layout.dialog_sticky_note_mobile, container, false) : inflater.inflate(R.layout.dialog_sticky_note_tab, container, false);
        return layoutView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        buildView(view, mIsMobile);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Taps outside the dialog do not close it, so the note only closes through its own
        // controls.
        this.getDialog().setCanceledOnTouchOutside(false);
        // Get existing layout params for the window
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A dim amount of 0 with FLAG_DIM_BEHIND set keeps the reader page behind the note at full
        // brightness.
        params.dimAmount = 0f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes((WindowManager.LayoutParams) params);
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // The window is shrunk to wrap the note layout instead of using the dialog's default
        // width.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Window window = getDialog().getWindow();
        window.setAttributes((WindowManager.LayoutParams) params);
    }

    private void buildView(View view, boolean mIsMobile) {

        // The view has not gone through a layout pass at this point, so these starting coordinates
        // are whatever measured size it already reports.
        mCurrentX = view.getMeasuredWidth();
        mCurrentY = view.getMeasuredHeight();
        initView(view);
    }

    private void initView(View view) {
        // The order matters: views must be found first, and the swatch array must exist before any
        // selectHighlightDrawable call. setHighLightTextsColor must also fill color0 to color4
        // before the default swatch is applied and before the saved color is matched again below.
        initializeView(view);
        mHighlightCollections = new TextView[]{
                tvColor1, tvColor2, tvColor3, tvColor4, tvColor5
        };
        // This re-applies the highlight already stored on the fragment, filling the note time,
        // comments and edit permissions now that the views exist.
        setHighlightObj(mHighlightVo, mUserId, mBookID);
        setHighlightedText(mHighlightVo.getHighlightedText());
        setNoteData(mHighlightVo.getNoteData());
        setTypeface();
        setTypefacesInViews();
        setTextInViews();
        setHighLightTextsColor();
        setListeners();
        setBackgroundColorOfHighlightContainer(color0);
        selectHighlightDrawable(tvColor1);
        // This second setBackgroundColor pass overrides the default first swatch with the saved
        // color. It also lets the theme colors, now loaded, match, which they could not do when
        // setHighlightedText ran earlier.
        if (mHighlightVo.getColor() != null) {
            setBackgroundColor(mHighlightVo.getColor());
        }
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mNoteEditText != null && mNoteEditText.getText() != null && !mNoteEditText.getText().toString().isEmpty()) {
                    tvSave.setAlpha(1f);
                    tvSave.setEnabled(true);
                    tvDelete.setEnabled(true);
                    tvDelete.setAlpha(1f);
                } else {
                    tvSave.setAlpha(0.3f);
                    tvSave.setEnabled(false);
                    tvDelete.setEnabled(false);
                    tvDelete.setAlpha(0.3f);
                }
            }
        };
        mNoteEditText.addTextChangedListener(textWatcher);
        showSoftKeyboard(mNoteEditText);
    }


    private void showSoftKeyboard(KitabooEditTextCopyPasteDiabled mNoteEditText) {
        // The keyboard is requested only if the edit text actually took focus. A non-focusable
        // note, as set for read-only notes, gets no keyboard here.
        if (mNoteEditText.requestFocus()) {
            InputMethodManager imm =
                    (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mNoteEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void setListeners() {
        tvColor1.setOnClickListener(this);
        tvColor2.setOnClickListener(this);
        tvColor3.setOnClickListener(this);
        tvColor4.setOnClickListener(this);
        tvColor5.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        tvSaveICOn.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    private void setBackgroundColorOfHighlightContainer(String backgroundColor) {
        // Invalid or null color strings are ignored, so the previous background stays.
        // Color.parseColor would throw on them otherwise.
        HexValidator hexValidator = new HexValidator();
        if (hexValidator.validate(backgroundColor)) {
            mSelectedView.setBackgroundColor(Color.parseColor(backgroundColor));
        }
    }

    private void setHighLightTextsColor() {
        // The theme must provide at least five day-mode highlight colors. Fewer would throw an
        // index error on the lines below, and extra colors are ignored.
        String[] colors = readerThemeSettingVo.getReader().getDayMode().getHighlight().getHighlightColor().toArray(new String[0]);

        color0 = colors[0];
        color1 = colors[1];
        color2 = colors[2];
        color3 = colors[3];
        color4 = colors[4];

        // Each swatch glyph is drawn in its color, so the swatch shows the color it applies.
        tvColor1.setTextColor(Color.parseColor(color0));
        tvColor2.setTextColor(Color.parseColor(color1));
        tvColor3.setTextColor(Color.parseColor(color2));
        tvColor4.setTextColor(Color.parseColor(color3));
        tvColor5.setTextColor(Color.parseColor(color4));
        tvDelete.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getComments().getBottomPanel().getIconColor()));
        tvClose.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getComments().getBottomPanel().getIconColor()));
        reSizeIcon.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getComments().getBottomPanel().getIconColor()));
        dragIcon.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getComments().getBottomPanel().getIconColor()));
        tvSaveICOn.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getComments().getBottomPanel().getIconColor()));


        tvNoteTime.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getTitleColor()));
        // The time, Delete and Save start dimmed. The text watcher and
        // viewVisibilityHandlingDependingOnNoteStatus raise them to full alpha when they become
        // usable.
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
        tvClose.setTypeface(typeface);
        reSizeIcon.setTypeface(typeface);
        dragIcon.setTypeface(typeface);
        tvSaveICOn.setTypeface(typeface);
        // Only the quoted highlight text is italic. The note body and the save and cancel labels
        // use the reader font upright.
        tvNoteHighlightedText.setTypeface(_fontTypeFace, Typeface.ITALIC);
        tvCancel.setTypeface(_fontTypeFace);
        tvSave.setTypeface(_fontTypeFace);
        mNoteEditText.setTypeface(_fontTypeFace);
    }

    private void setTypeface() {
        // A configured font file takes priority, and the bundled "kitabooread.ttf" is the fallback
        // when no path is set or the path is empty.
        String fontFilePath = Utils.getFontFilePath();
        if (fontFilePath != null && !fontFilePath.isEmpty()) {
            typeface = Typefaces.get(mContext, fontFilePath);
        } else {
            typeface = Typefaces.get(mContext, "kitabooread.ttf");
        }
    }

    private void setTextInViews() {

        // Every swatch starts with the same glyph. selectHighlightDrawable and
        // unselectAllHighlightDrawable then swap glyphs to mark the chosen one.
        tvColor1.setText(CustomPlayerUIConstants.NOTE_HIGHLIGHT_TEXT);
        tvColor2.setText(CustomPlayerUIConstants.NOTE_HIGHLIGHT_TEXT);
        tvColor3.setText(CustomPlayerUIConstants.NOTE_HIGHLIGHT_TEXT);
        tvColor4.setText(CustomPlayerUIConstants.NOTE_HIGHLIGHT_TEXT);
        tvColor5.setText(CustomPlayerUIConstants.NOTE_HIGHLIGHT_TEXT);
        tvDelete.setText(CustomPlayerUIConstants.ACTION_DELETE_TEXT);
        reSizeIcon.setText("\u0166");
        tvClose.setText(CustomPlayerUIConstants.ACTION_PEN_DONE_TEXT);
        dragIcon.setText("\u010f");
        tvSaveICOn.setText(CustomPlayerUIConstants.ACTION_POST_TEXT);
        tvNoteTime.setText(mContext.getResources().getString(R.string.sticky_just_now_text));
    }


    private void initializeView(View view) {
        mSelectedView = view.findViewById(R.id.selectedview2);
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

        // Resizing is handed to NoteTouchListener, which works on the main note container.
        reSizeIcon.setOnTouchListener(new NoteTouchListener(mainLayout));
        // Dragging stores the new note position and persists it
        dragIcon.setOnTouchListener(new View.OnTouchListener() {
            private float mDx, mDy;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // On touch down, the offset between the stored position and the finger is
                    // remembered, so the note moves by the finger's movement rather than jumping
                    // to the finger. For example, mCurrentX 100 with rawX 250 gives mDx -150, and
                    // a move to rawX 300 then yields mCurrentX 150.
                    mDx = mCurrentX - event.getRawX();
                    mDy = mCurrentY - event.getRawY();
                } else if (action == MotionEvent.ACTION_MOVE) {
                    mCurrentX = (int) (event.getRawX() + mDx);
                    mCurrentY = (int) (event.getRawY() + mDy);
                    mHighlightVo.setXPosition(mCurrentX);
                    mHighlightVo.setYPosition(mCurrentY);
                    // The position is written to the database on every move event, not only when
                    // the finger lifts.
                    DatabaseManager.getInstance(mContext).updateNoteState(mHighlightVo, KitabooSDKModel.getInstance().getUserID());
                }
                // Returning true consumes the whole gesture, so this handler keeps receiving the
                // MOVE events after DOWN.
                return true;
            }
        });

        tvSaveICOn = view.findViewById(R.id.text_save);

        tvNoteTime = view.findViewById(R.id.tv_text_time);
        tvNoteTime.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getTitleColor()));

        highlightTextContainer = view.findViewById(R.id.highlighted_text_container);
        tvNoteHighlightedText = view.findViewById(R.id.highlighted_text);
        highlightDivider = view.findViewById(R.id.highlighted_devider);
        tvNoteHighlightedText.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getTitleColor()));

        mNoteEditText = view.findViewById(R.id.note_edit_text);
        // The edit area is always drawn on white, whatever the theme. Only its hint and text
        // colors come from the theme.
        mNoteEditText.setBackgroundColor(Color.parseColor("#ffffff"));
        mNoteEditText.setHintTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getHintTextColor()));
        mNoteEditText.setTextColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getDescriptionColor()));

        mNoteEditText.setFocusable(true);
        mNoteEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

                // Both a forced toggle and an implicit show are issued so the keyboard appears on
                // tap even when the field already had focus.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        mNoteEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This covers focus gained by other means than a tap, such as the requestFocus in
                // showSoftKeyboard.
                if (hasFocus) {
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);

                }
            }
        });

        tvSave = view.findViewById(R.id.tv_save);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvSave.setVisibility(View.GONE);
        tvCancel.setVisibility(View.GONE);

        tvSave.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getMetadataColor()));
        tvCancel.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getNote().getMetadataColor()));


    }

    /**
     * Needs tvNoteTime and mNoteEditText to exist, so it only works once the view has been
     * created. The comment load and permission checks in setData also use the views.
     */
    public void setHighlightObj(HighlightVO mHighlightVo, Long mUserId, long mBookID) {
        this.mHighlightVo = mHighlightVo;
        // A creator with user ID 0 is treated as unset and stamped with the current user, so the
        // ownership checks below treat the current user as the creator.
        if (this.mHighlightVo.getCreatedByUserVO() != null
                && this.mHighlightVo.getCreatedByUserVO().getUserID() == 0) {
            this.mHighlightVo.getCreatedByUserVO().setUserID(mUserId);
            Log.i("userIdCreate", String.valueOf(this.mHighlightVo.getCreatedByUserVO()));
            Log.i("userIdCreateVo", String.valueOf(this.mHighlightVo.getCreatedByUserVO().getUserID()));
        }
        this.mBookID = mBookID;
        this.mCurrentFolioID = mHighlightVo.getFolioID();
        this.mUserId = mUserId;


        // A note opened from the menu shows the "just now" text. An existing note shows its stored
        // time in local "HH:mm dd-MM-yyyy" format.
        if (isFromMenuItemClick) {
            tvNoteTime.setText(mContext.getResources().getString(R.string.sticky_just_now_text));
        } else {
            tvNoteTime.setText(com.rentalio.customui.iconify.Utils.getDateInLocalFormat(mHighlightVo.getDateTime(), "HH:mm dd-MM-yyyy"));
        }
        setData(mUserId);
        if (mNoteEditText.isFocusable()) {
            mNoteEditText.setFocusable(true);
            mNoteEditText.setCursorVisible(true);
            Utils.showKeyboard(mContext, mNoteEditText);
        }
    }


    private void setData(Long userId) {
        // Comments are loaded only when the highlight has a folio ID, since the database lookup is
        // per chapter.
        if (mCurrentFolioID != null && !mCurrentFolioID.isEmpty()) {
            getCommentsFromDB();
        }
        viewVisibilityHandlingDependingOnNoteStatus(userId);

        setCommentsDataForFirstNote();
    }

    private void viewVisibilityHandlingDependingOnNoteStatus(Long userId) {
        boolean isEditable;
        // A note is editable only if the current user created it and it is shared with nobody.
        // Ownership alone still allows deleting.
        if (mHighlightVo.getCreatedByUserVO() != null && mHighlightVo.getCreatedByUserVO().getUserID() == userId && mHighlightVo.getUserShareColl().size() == 0) {
            isEditable = true;
        } else {
            isEditable = false;
        }
        boolean isOwner;
        if (mHighlightVo.getCreatedByUserVO() != null && mHighlightVo.getCreatedByUserVO().getUserID() == userId) {
            isOwner = true;
        } else {
            isOwner = false;
        }

        if (!isEditable) {
            mNoteEditText.setEnabled(true);
            // A read-only note stays enabled but cannot take focus or long-press, so its text can
            // be seen but not edited or selected.
            mNoteEditText.setFocusable(false);
            mNoteEditText.setLongClickable(false);
            mNoteEditText.removeTextChangedListener(textWatcher);
            tvSave.setAlpha(1.0f);
            tvSave.setEnabled(true);
            tvSave.setVisibility(View.GONE);
            if (isOwner) {
                tvDelete.setEnabled(true);
                tvDelete.setAlpha(1.0f);
            } else {
                // Someone other than the owner also loses color changes and Delete.
                setEnableChooseColorPanel(false);
                tvDelete.setEnabled(false);
                tvDelete.setAlpha(0.3f);
            }
        }
    }

    private void setEnableChooseColorPanel(boolean isEnabled) {
        tvColor1.setEnabled(isEnabled);
        tvColor2.setEnabled(isEnabled);
        tvColor3.setEnabled(isEnabled);
        tvColor4.setEnabled(isEnabled);
        tvColor5.setEnabled(isEnabled);
    }


    public void setNoteData(String note) {
        noteData = note;
         // The note must be non-null, since its length sets the cursor. Placing the cursor at the
         // end lets typing continue after the existing text.
         mNoteEditText.setText(note);
        mNoteEditText.setSelection(note.length());
    }

    @Override
    public void onClick(View v) {
        // The current text is captured before any branch, so the save branch stores exactly what
        // is in the field at tap time.
        mNoteData = mNoteEditText.getText().toString();

        if (v.getId() == R.id.text_1) {
            unselectAllHighlightDrawable();
            // A swatch tap only recolors mSelectedView and moves the selected glyph. Nothing is
            // stored until Save reads the color back.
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
            mListeners.onDeleteClicked(mHighlightVo, null);
            dismiss();
        } else if (v.getId() == R.id.tv_save || v.getId() == R.id.text_save) {
            // Save stores the color, text and an open state, then notifies the listener and
            // persists. The dialog stays open afterwards.
            mHighlightVo.setColor(getSelectedBGColor());
            mHighlightVo.setNoteData(mNoteData);
            mHighlightVo.setNoteInOpenState(true);
            Gson gson = new Gson();
            String StructMetaHighlightJSON = gson.toJson(mHighlightVo);

            mListeners.onSaveClicked(mHighlightVo, false);
            Utils.hideKeyboard(mContext, tvSaveICOn);
            DatabaseManager.getInstance(mContext).updateNoteState(mHighlightVo, KitabooSDKModel.getInstance().getUserID());

        } else if (v.getId() == R.id.tv_cancel) {
            dismiss();
        } else if (v.getId() == R.id.text_close) {
            // Close marks the note as closed, persists that and closes the dialog; the note text is
            // not saved here.
            mHighlightVo.setNoteInOpenState(false);
            DatabaseManager.getInstance(mContext).updateNoteState(mHighlightVo, KitabooSDKModel.getInstance().getUserID());
            mListeners.onStickyNoteDismissed(mHighlightVo.getFolioID());
            dismiss();

        }
    }

    private void getCommentsFromDB() {
        // The highlight's comment list is cleared and refilled from the database copy of the same
        // highlight, matched by local ID.
        mHighlightVo.getCommentVos().clear();
        List<HighlightVO> list = new ArrayList<>();
        HighlightVO highlightVO = new HighlightVO();
        list.addAll(DatabaseManager.getInstance(mContext).getHighlightByChapter(mBookID, KitabooSDKModel.getInstance().getUserID(), mCurrentFolioID));
        // If no stored highlight has the same local ID, highlightVO stays the new HighlightVO
        // created above, so only whatever comments that object holds are copied.
        for (HighlightVO obj : list) {
            if (mHighlightVo.getLocalID() == obj.getLocalID()) {
                highlightVO = obj;
                break;
            }
        }

        for (CommentsVO commentsVO : highlightVO.getCommentVos()) {
            mHighlightVo.getCommentVos().add(commentsVO);
        }


    }

    private void setCommentsDataForFirstNote() {
        // A local ID of 0 marks a note not yet stored, which anyone opening it may color.
        if (mHighlightVo.getLocalID() == 0) {
            setEnableChooseColorPanel(true);
        } else if (!mHighlightVo.getNoteData().isEmpty()) {
            // For an existing note with text, only a creator who matches the SDK's current user
            // gets Delete shown and the color panel enabled.
            if (mHighlightVo.getCreatedByUserVO() != null && mHighlightVo.getCreatedByUserVO().getUserID() == KitabooSDKModel.getInstance().getUserID()) {
                tvDelete.setVisibility(View.VISIBLE);
                setEnableChooseColorPanel(true);
            }
        } else {
            setEnableChooseColorPanel(true);
        }
    }

    private void selectHighlightDrawable(TextView view) {
        unselectAllHighlightDrawable();
        // The chosen swatch gets the selected glyph after every swatch is reset, so exactly one
        // swatch shows as selected.
        view.setText("\u048e");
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
        // The fallback is "#000000", used when the view or highlight is missing or the background
        // is not a plain color.
        String hexColor = String.format("#%06X", (0xFFFFFF & 0));
        if (mSelectedView != null && mHighlightVo != null) {
            Drawable bg = mSelectedView.getBackground();
            int color = 0;

            if (bg instanceof ColorDrawable)
                color = ((ColorDrawable) bg).getColor();

            // Masking with 0xFFFFFF drops alpha and keeps six hex digits. For example, a
            // background of 0xFF82DB4F becomes "#82DB4F".
            hexColor = String.format("#%06X", (0xFFFFFF & color));
            HexValidator hexValidator = new HexValidator();
            if (hexValidator.validate(hexColor)) {
            }
        }
        return hexColor;
    }

    public void changeNoteViewDimensions(boolean mIsNoteOpen) {
    }

    public void setBackgroundColor(String backgroundColors) {
        backgroundColor = backgroundColors;
        setBackgroundColorOfHighlightContainer(backgroundColor);
        // A saved color selects a swatch if it matches either a fixed hex value or the theme color
        // in that slot, and earlier branches win. A color that matches neither leaves the swatch
        // glyphs as they were, although the background is still applied above.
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

    public void setHighlightedText(String highlightedText) {
        this.highlightedText = highlightedText;

        // An empty highlighted text hides the quote area, as a note without quoted text has. A
        // non-empty text also re-applies the saved highlight color.
        if (!highlightedText.isEmpty()) {
            highlightTextContainer.setVisibility(View.VISIBLE);
            tvNoteHighlightedText.setText(highlightedText);
            setBackgroundColor(mHighlightVo.getColor());
        } else {
            highlightTextContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView() {
        return layoutView;
    }

    public void buildViewForNoteShare(View view) {

    }


}
