/*
 * Floating text-annotation box laid over a reader page: an editable note with buttons to grow or
 * shrink its text, save, delete, drag and resize it, backed by a CustomAnnotationsVO that is
 * stored through DatabaseManager. initialize inflates the layout and starts the box in view mode
 * when the VO already holds text, or in edit mode with its buttons shown when it does not.
 * Touching the note re-enters edit mode; the buttons route through onClick, and save copies text,
 * colour, size and frame back into the VO before inserting or updating the row. Button visibility
 * is mirrored into SDKManager flags, which the note's touch handler reads, so a note does not
 * switch into editing while any box has its buttons up.
 */
package com.rentalio.customui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.commons.KitabooSDKModel;
import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.utils.Utils;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.database.DatabaseManager;

public class CustomAnnotationsView extends RelativeLayout implements View.OnClickListener,app.reader.PageView, app.hotspot.HotspotLink  {
	private KitabooEditTextCopyPasteDiabled noteEditText;
	private RelativeLayout noteLayout;
	private TextView decreaseButton,increaseButton,saveButton,textSizeLabel,deleteButton,dragButton,resizeIcon;
	private String text="";
	private boolean boxShowing;
	private boolean isMobile;
	private Typeface typeface;
	private annotation.AnnotationOverlay parentListener;
	private CustomAnnotationsVO annotationVO;
	/**
	 * Current note size in sp; 18 until initialize or a size button changes it, and written into
	 * the VO on save and drag.
	 */
	private int textSize=18;
	/**
	 * Read from the SDK model singleton in initialize and passed with both the insert and the
	 * update of the annotation row.
	 */
	private long userID,bookID;
	private Context context;
	private String textColor;
	private View rootView;

	public CustomAnnotationsView(Context context,CustomAnnotationsVO customAnnotationsVO) {
		super(context);
		this.context=context;
		initialize(customAnnotationsVO);
	}

	/**
	 * Shows or hides all seven editing controls together and records the state in SDKManager,
	 * setting the empty-box flag to the opposite of the buttons flag. This boolean overload is
	 * separate from View.setVisibility(int), which hides the whole view.
	 */
	private void setVisibility(boolean visible){
		if(visible){
			SDKManager.getInstance().setEmptyBoxShowing(false);
			SDKManager.getInstance().setTextBoxButtonsShowing(true);
			boxShowing=true; 
			decreaseButton.setVisibility(View.VISIBLE);textSizeLabel.setVisibility(View.VISIBLE);
			increaseButton.setVisibility(View.VISIBLE);deleteButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE); dragButton.setVisibility(View.VISIBLE);
			resizeIcon.setVisibility(View.VISIBLE);

		}else{
			SDKManager.getInstance().setEmptyBoxShowing(true);
			SDKManager.getInstance().setTextBoxButtonsShowing(false);
			
			boxShowing=false;   
			decreaseButton.setVisibility(View.GONE);textSizeLabel.setVisibility(View.GONE);
			increaseButton.setVisibility(View.GONE);deleteButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);dragButton.setVisibility(View.GONE);
			resizeIcon.setVisibility(View.GONE);
		}
	}
	/**
	 * Deletes the stored row by local ID only when the VO text is an empty string; null text, as
	 * on a box that was never saved, leaves the database untouched.
	 */
	public void deleteEmptyData() {
		if(annotationVO.getData()!=null&&annotationVO.getData().isEmpty()){
			DatabaseManager.getInstance(context).deleteTextAnnotation(annotationVO.getLocalID());
		}
	}
	@Override
	public app.hotspot.HotspotLink getData() {
		return annotationVO;
	}

	@Override
	public LinkVO.LinkType getType() {
		return LinkVO.LinkType.TEXT_ANNOTATIONS;
	}

	/**
	 * This is the root returned by inflate, which is this view itself because the layout was
	 * inflated into it.
	 */
	public View getView() {
		return rootView;
	}

	@Override
	public boolean isZoomable() {
		return false;
	}

	/**
	 * Handles the size, delete and save buttons. The current size is read back from the widget in
	 * sp by dividing its pixel size by the scaled density and rounding; for example 36 px at a
	 * scaled density of 2.0 gives 18. After a size press the widget is read again into the
	 * textSize field, so the field matches what is drawn.
	 */
	@Override
	public void onClick(View v) {
		// Current text size in sp
		  		int textSize= Math.round(noteEditText.getTextSize()/getResources().getDisplayMetrics().scaledDensity);
		         Log.d("customEditText", ""+textSize);
		         // Step up: 8 to 11 by one, even sizes 12 to 26 by two, then 28 to 36, 36 to 48
		         // and 48 to 72; for example 18 becomes 20. Any other reading, such as 72 or an
		         // odd 13, leaves the size unchanged.
		         if(v.getId()==R.id.text_increase){
		               if(textSize==8||textSize==9||textSize==10||textSize==11){
		                     noteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
		                                 textSize+1);
		                     textSizeLabel.setText(""+(textSize+1));
		                     
		               }else if(textSize==12||textSize==14||textSize==16||
		                           textSize==18||textSize==20||textSize==22||textSize==24
		                           ||textSize==26){
		                     noteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
		                                 textSize+2);
		                     textSizeLabel.setText(""+(textSize+2));
		               }else if(textSize==28){
		                     noteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
		                                 36);
		                     textSizeLabel.setText("36");

		               }else if(textSize==36){
		                     noteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
		                                 48);
		                     textSizeLabel.setText("48");
		               }
		               else if(textSize==48){
		                     noteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
		                                 72);
		                     textSizeLabel.setText("72");
		               }
		               this.textSize=Math.round(noteEditText.getTextSize()/getResources().getDisplayMetrics().scaledDensity);
		               
		         }
		         else if(v.getId()==R.id.text_decrease){
		               
		               // Step down mirrors the ladder: 9 to 12 by one, even sizes 14 to 28 by two,
		               // 36 to 28, 48 to 36 and 72 to 48, so 8 is the floor and a press at 8 does
		               // nothing.
		               if(textSize==9||textSize==10||textSize==11||textSize==12){
		                     noteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize-1);
		                     textSizeLabel.setText(""+(textSize-1));
		                     
		               }else if(textSize==14||textSize==16||
		                           textSize==18||textSize==20||textSize==22||textSize==24||
		                           textSize==26||textSize==28){
		                     noteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize-2);
		                     textSizeLabel.setText(""+(textSize-2));
		                     
		               }else if(textSize==36){
		                     noteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		                     textSizeLabel.setText("28");
		                     
		               }else if(textSize==48){
		                     noteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
		                     textSizeLabel.setText("36");
		                     
		               }else if(textSize==72){
		                     noteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
		                     textSizeLabel.setText("48");
		                     
		               }
		               this.textSize=Math.round(noteEditText.getTextSize()/getResources().getDisplayMetrics().scaledDensity);
		         }
		         // Delete clears both SDKManager box flags, closes the keyboard, detaches the note
		         // layout from its parent and removes the row by the VO's local ID.
		         if(v.getId()==R.id.delete){
		               boxShowing=false;
						SDKManager.getInstance().setIsTextBoxShowing(false);
						SDKManager.getInstance().setTextBoxButtonsShowing(false);

		               Utils.hideKeyboard(context, deleteButton);
		               if((ViewGroup)noteLayout.getParent()!=null){
		                     ((ViewGroup)noteLayout.getParent()).removeView(noteLayout);
		               }
		               DatabaseManager.getInstance(context).deleteTextAnnotation(annotationVO.getLocalID());
		               
		               
		         }
		         else if(v.getId()==R.id.save){
		               // Save leaves edit mode first, then copies the text, colour and size into
		               // the VO before deciding whether to store it.
		               boxShowing=false;
		               setVisibility(false);
						SDKManager.getInstance().setIsTextBoxShowing(false);
						SDKManager.getInstance().setTextBoxButtonsShowing(false);

		               noteEditText.setBackground(null);
		               noteEditText.setFocusable(false);
		               noteEditText.setCursorVisible(false);
		               Utils.hideKeyboard(context, saveButton);
		               annotationVO.setData(noteEditText.getText()+"");
						// Masking with 0xFFFFFF drops alpha and "#%06X" keeps six upper-case hex
						// digits after '#', the form Color.parseColor reads back. For example,
						// opaque red 0xFFFF0000 becomes "#FF0000".
						String color=String.format( "#%06X", 0xFFFFFF &noteEditText.getCurrentTextColor() );
		                annotationVO.setTextColor(color);
		               annotationVO.setTextSize(this.textSize);
		               // A box that was never resized has a zero frame, so it takes the 250 x 120
		               // dp default before storing; if only one side is zero, both are left as
		               // they are.
		               if(annotationVO.getFrameWidth()==0 &&annotationVO.getFrameHeight()==0){
		                     annotationVO.setFrameWidth(Utils.dpToPx(250));
		                     annotationVO.setFrameHeight(Utils.dpToPx(120));
		               }
		               if(annotationVO.getData()!=null&&!annotationVO.getData().isEmpty()){
			               // -1 marks a VO with no row yet: the first save inserts and keeps the
			               // returned row ID, so each later save updates that same row.
			               if(annotationVO.getLocalID()==-1){
			            	   long annotationID=DatabaseManager.getInstance(context).
			                         insertTextAnnotation(annotationVO,bookID,userID);
			            	   annotationVO.setLocalID(annotationID);
			                     Log.d("annotationID", ""+annotationID);
			               }else{
			                     DatabaseManager.getInstance(context).updateTextAnnotationData(annotationVO,bookID,userID);
			               }
		                     
		               }else{
		                     // Empty text is not stored; the box is only removed from its parent.
		                     if((ViewGroup)noteLayout.getParent()!=null){
		                           ((ViewGroup)noteLayout.getParent()).removeView(noteLayout);
		                     }
		               }
		         }
		        
		         
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Runs the save branch of onClick through the save button's listener, so a dragged note is
	 * stored exactly as if the user had pressed save.
	 */
	public void saveAnnotationAfterDrag() {
		saveButton.callOnClick();
	}

	@Override
	public void setBookInfo(KitabooFixedBook bookSettings) {

	}

	@Override
	public void setData(app.hotspot.HotspotLink data, boolean highLight) {
		setData(annotationVO);
	}

	public void setData(CustomAnnotationsVO customAnnotationsVO) {

	}

	/**
	 * Takes any string Color.parseColor understands, such as "#FF0000"; an unrecognised string
	 * makes parseColor throw IllegalArgumentException.
	 */
	public void setEditTextColor(String textColor){
		noteEditText.setTextColor(Color.parseColor(textColor));
	}


	public void setParentView(annotation.AnnotationOverlay customAnnotationView) {
		parentListener=customAnnotationView;

	}

	@Override
	public void setZoomScale(float scale) {

	}

	@Override
	public void setZoomable(boolean zoomable) {

	}
	/**
	 * Inflates the layout into this view, looks up the child widgets, and then picks the starting
	 * mode from whether the VO holds text.
	 */
	private void initialize(CustomAnnotationsVO customAnnotationsVO){
		rootView=LayoutInflater.from(getContext()).inflate(R.layout.custom_text_annotations_view, this);
		noteEditText=(KitabooEditTextCopyPasteDiabled) rootView.findViewById(R.id.note_edit_text);
		decreaseButton=(TextView) rootView.findViewById(R.id.text_decrease);
		resizeIcon=(TextView) rootView.findViewById(R.id.resize_icon);
		textSizeLabel=(TextView) rootView.findViewById(R.id.text_size);
		increaseButton=(TextView) rootView.findViewById(R.id.text_increase);
		saveButton=(TextView) rootView.findViewById(R.id.save);
		deleteButton=(TextView) rootView.findViewById(R.id.delete);
		noteLayout=(RelativeLayout) rootView.findViewById(R.id.parent_note_view);
		dragButton=(TextView) rootView.findViewById(R.id.drag);
		annotationVO=customAnnotationsVO;
		textColor=customAnnotationsVO.getTextColor();
		// The device type decides which minimum size the resize handle enforces.
		isMobile=Utils.IsDeviceTypeMobile(context);
		userID=KitabooSDKModel.getInstance().getUserID();
		bookID=KitabooSDKModel.getInstance().getBookID();
		// Saved text starts in view mode: no background, not focusable, no cursor, buttons hidden.
		// Its colour comes from the VO or, when that is blank, from the SDK default, and a stored
		// size of 0 falls back to 18 sp, the unit TextView.setTextSize(float) uses.
		if(customAnnotationsVO.getData()!=null&&
		!customAnnotationsVO.getData().isEmpty()){  
			noteEditText.setText(customAnnotationsVO.getData());
			if (customAnnotationsVO.getTextColor()!=null&&!customAnnotationsVO.getTextColor().isEmpty()) {
				noteEditText.setTextColor(Color.parseColor(customAnnotationsVO.getTextColor()));
			}else{
				noteEditText.setTextColor(Color.parseColor(
						SDKManager.getInstance().getAnnotationTextColor()));
			}
			noteEditText.setSelection(noteEditText.getText().length());
			noteEditText.setBackground(null);
			noteEditText.setFocusable(false);
			noteEditText.setCursorVisible(false);
			setVisibility(false);
			if(customAnnotationsVO.getTextSize()!=0){
				noteEditText.setTextSize
				(customAnnotationsVO.getTextSize());
				textSize=customAnnotationsVO.getTextSize();
				textSizeLabel.setText(""+customAnnotationsVO.getTextSize());
			}else{
				noteEditText.setTextSize(18);
				textSize=18;
				textSizeLabel.setText("18");
			}
		}else{
			// A new, empty box starts editable, with the framed background, black 18 sp text and
			// its buttons shown.
			textSize=18;
			noteEditText.setTextSize(18);
			noteEditText.setBackground(context.getResources().getDrawable(R.drawable.annotations_background));
			textSizeLabel.setText("18");
			setVisibility(true); 
			noteEditText.setTextColor(Color.parseColor("#000000"));
		}
		// Drag start hides the whole view through the inherited int overload of setVisibility,
		// copies text, size (18 if zero) and colour into the VO, and hands this view to the global
		// drag listener. Returning false lets the view's own touch handling still run.
		dragButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setVisibility(View.GONE);
				annotationVO.setData(noteEditText.getText()+"");
				if(textSize!=0){
					annotationVO.setTextSize(textSize);
				}else{
					annotationVO.setTextSize(18);
				}
				String color=String.format( "#%06X", 0xFFFFFF &noteEditText.getCurrentTextColor() );
				annotationVO.setTextColor(color);
				GlobalDataManager.getInstance().dragAnnotationListener(CustomAnnotationsView.this);
				return false;
			}
		});
		// Resize handle. It uses raw screen coordinates, so the delta is not thrown off when the
		// box grows under the finger during the gesture.
		resizeIcon.setOnTouchListener(new OnTouchListener() {

			int deltaX,deltaY;
			int touchStartX, touchStartY;
			public int startWidth;
			public int startHeight;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int X = (int)  event.getRawX();
				int Y = (int)  event.getRawY();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// Records the starting size and touch point; each MOVE measures from here, not
				// from the previous event.
				case MotionEvent.ACTION_DOWN:
					startHeight  =noteLayout.getHeight();
					startWidth  =noteLayout. getWidth();
					touchStartX = X;
					touchStartY = Y; 
					break;
				case MotionEvent.ACTION_MOVE:
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) noteLayout.getLayoutParams();
					deltaX = X - touchStartX;
					deltaY = Y - touchStartY;
					if(isMobile){
						// On mobile the minimum is a fixed 200 x 300 px, elsewhere 250 x 120 dp,
						// and both sides must exceed it or the move is ignored. For example, from
						// 500 x 400 px a drag of +50, -20 gives 550 x 380, which passes the mobile
						// check.
						if(startWidth+deltaX>200&&startHeight+deltaY>300){
							params.width=startWidth+deltaX;
							params.height=startHeight+deltaY;
							noteLayout.setLayoutParams(params);
						}
					}else{
						if(startWidth+deltaX>Utils.dpToPx(250)&&startHeight+deltaY>Utils.dpToPx(120)){
							params.width=startWidth+deltaX;
							params.height=startHeight+deltaY;
							noteLayout.setLayoutParams(params);
						}
					}
					// The VO takes the layout's current size even when this move was rejected, so
					// it holds the last accepted size.
					annotationVO.setFrameWidth(Math.round(params.width));
					annotationVO.setFrameHeight(Math.round(params.height));
					invalidate();
				// MOVE has no break and falls into this case, which only breaks.
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_POINTER_UP:
					break;
				}
				// Consuming every event, DOWN included, keeps the rest of the gesture coming to
				// this handle.
				return true;
			}
		});
		noteEditText.requestFocus();
		noteEditText.setEnabled(true);
		// Puts the cursor after any loaded text.
		noteEditText.setSelection(noteEditText.getText().length());
		noteEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Tapping the note re-enters editing only in text-annotation mode and only while no box
		// has its buttons up, as read from the shared SDKManager flag. It then passes this view to
		// the global manager's saveCurrentAnnotation, restores the edit background, size and
		// stored frame, reports the text colour through changeAnnotationColor and shows the
		// buttons. Returning false lets the edit text handle the touch too.
		noteEditText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if((GlobalDataManager.getInstance().getCurrMode()==GlobalDataManager.PlayerState.TEXT_ANNOTATIONS)
						&&!SDKManager.getInstance().isTextBoxButtonsShowing()){
					GlobalDataManager.getInstance().saveCurrentAnnotation
					(CustomAnnotationsView.this);
					noteEditText.setBackground(context.getResources().getDrawable(R.drawable.annotations_background));
					// Uses the VO's stored size when it is set, and otherwise the field, which is
					// 18 sp for a new box.
					noteEditText.setTextSize(annotationVO.getTextSize()!=0?annotationVO.getTextSize():textSize);
					noteEditText.setText(noteEditText.getText());
					noteEditText.setSelection(noteEditText.getText().length());
					noteEditText.setFocusable(true);
					noteEditText.setCursorVisible(true);
					noteEditText.setSelection(noteEditText.getText().length());
					GlobalDataManager.getInstance().changeAnnotationColor
					(noteEditText.getCurrentTextColor());
					noteEditText.setFocusableInTouchMode(true);
					if(annotationVO.getFrameWidth()!=0 &&annotationVO.getFrameHeight()!=0){
						RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)noteLayout.getLayoutParams();
						params.width=annotationVO.getFrameWidth();
						params.height=annotationVO.getFrameHeight();
						noteLayout.setLayoutParams(params);
					}
					Log.d("TextColor",  "" +noteEditText.getCurrentTextColor());
					Log.d("TextColor",  "" +annotationVO.getTextColor());
					setVisibility(true);
				}
				return false;
			}
		});
		decreaseButton.setOnClickListener(this);
		increaseButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		// Button icons are glyphs from a font: the configured font file when Utils returns a
		// non-empty path, otherwise the bundled font file.
		String path=Utils.getFontFilePath();
		if(path!=null && !path.isEmpty()){	
			typeface = Typefaces.get(context,path);
		}else{
			typeface = Typefaces.get(context,"kitabooread.ttf");
		}

		saveButton.setTypeface(typeface);
		saveButton.setTextColor(getResources().getColor(R.color.white));
		saveButton.setAllCaps(false);
		saveButton.setText("ẟ");

		deleteButton.setTypeface(typeface);
		deleteButton.setTextColor(getResources().getColor(R.color.white));
		deleteButton.setAllCaps(false);
		deleteButton.setText("C");

		increaseButton.setTypeface(typeface);
		increaseButton.setTextColor(getResources().getColor(R.color.white));
		increaseButton.setAllCaps(false);
		increaseButton.setText("ז");

		decreaseButton.setTypeface(typeface);
		decreaseButton.setTextColor(getResources().getColor(R.color.white));
		decreaseButton.setAllCaps(false);
		decreaseButton.setText("Ѧ");

		dragButton.setTypeface(typeface);
		dragButton.setTextColor(getResources().getColor(R.color.white));
		dragButton.setAllCaps(false);
		dragButton.setText("ď");

		resizeIcon.setTypeface(typeface);
		resizeIcon.setTextColor(getResources().getColor(R.color.black));
		resizeIcon.setAllCaps(false);
		resizeIcon.setText("Ŧ");

		// A saved frame is applied only when both sides are non-zero; otherwise the layout keeps
		// its own size.
		if(customAnnotationsVO.getFrameWidth()!=0 &&customAnnotationsVO.getFrameHeight()!=0){
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)noteLayout.getLayoutParams();
			params.width=customAnnotationsVO.getFrameWidth();
			params.height=customAnnotationsVO.getFrameHeight();
			noteLayout.setLayoutParams(params);
		}
	}

	public String getColor() {
		return null;
	}
	/**
	 * Returns an empty string, where the VO's getIconUrl returns null.
	 */
	public String getIconUrl() {
		return "";
	}
	@Override
	public long getLinkID() {
		return 0;
	}
	public LinkVO.LinkMarkupType getLinkMarkupType() {
		return null;
	}

	@Override
	public boolean isFlexible() {
		return false;
	}

	@Override
	public boolean isInline() {
		return false;
	}

	public boolean isSlideShow() {
		return false;
	}

	public void setColor(String color) {

	}

	public void setHeight(int height) {

	}

	public void setIconUrl(String iconUrl) {

	}

	public void setWidth(int width) {

	}
}
