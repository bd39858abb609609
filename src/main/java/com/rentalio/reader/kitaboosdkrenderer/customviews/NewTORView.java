/*
 * Shows a book's table of resources as an expandable list of chapters, each holding its resources,
 * inside a FrameLayout. Every constructor stores its arguments and then calls onCreateView, which
 * inflates the layout, applies a background and passes a list to update. update builds the adapter
 * on the first non-empty list and reuses it afterwards, or shows an empty message. Child clicks
 * pass the chosen TableOfResourceVo to OnTORItemClick. Group clicks are handled only when
 * isJumpBookToNative is set, and either expand the group or report its resource object.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentalio.commons.datamodel.IBook;
import com.rentalio.commons.datamodel.TableOfResourceVo;
import com.rentalio.commons.datamodel.UserChapterVO;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.customui.playerTheme.ThemeUserSettingVo;
import com.rentalio.customui.toc.tor.OnTORItemClick;
import com.rentalio.customui.views.EmptyMsg;
import com.rentalio.reader.kitaboosdkrenderer.R;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.ReaderThemeController;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.themePojo.ReaderThemeSettingVo;

import java.util.ArrayList;

public class NewTORView extends FrameLayout implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
	private ExpandableListView expandableListView;
	private LayoutInflater layoutInflater;
	private View view;
	private Context context;
	private NewTORViewAdapter torViewAdapter;
	/**
	 * The list currently shown, replaced by each update call; both click handlers index into it by
	 * position.
	 */
	private ArrayList<UserChapterVO> userChapterVOArrayList;
	/**
	 * The list given to the constructor; onGroupClick reads chapter names from it by group
	 * position.
	 */
	private ArrayList<UserChapterVO> chapterVOArrayList;
	private ThemeUserSettingVo themeUserSettingVo;
	/**
	 * Set only by the second constructor; while false, onCreateView shows SDKManager's internal
	 * resources instead of chapterVOArrayList.
	 */
	private boolean resourcesFiltered;
	private OnTORItemClick torItemClick;
	private boolean isJumpBookToNative = false;
	private IBook iBook;
	private EmptyMsg emptyMsg;
	private ReaderThemeSettingVo readerThemeSettingVo;

	private Typeface typeface;

	/**
	 * Passes attrs to FrameLayout but sets no OnTORItemClick, so child clicks here report nothing.
	 */
	public NewTORView(Context context, ArrayList<UserChapterVO> chapterVOArrayList, AttributeSet attrs,
			ThemeUserSettingVo themeUserSettingVo, Typeface typeface) {
		super(context, attrs);
		this.context = context;
		this.chapterVOArrayList = chapterVOArrayList;
		this.themeUserSettingVo = themeUserSettingVo;
		this.typeface = typeface;
		onCreateView();
	}
	public NewTORView(Context context, ArrayList<UserChapterVO> chapterVOArrayList, OnTORItemClick torItemClick,
			ThemeUserSettingVo themeUserSettingVo, Typeface typeface, boolean resourcesFiltered) {
		super(context);

		this.context = context;
		this.chapterVOArrayList = chapterVOArrayList;
		this.torItemClick = torItemClick;
		this.themeUserSettingVo = themeUserSettingVo;
		this.typeface = typeface;
		this.resourcesFiltered = resourcesFiltered;
		onCreateView();
	}
	
	/**
	 * iBook and isJumpBookToNative must be assigned before onCreateView runs, because it reads
	 * them to show the title and register the group listener.
	 */
	public NewTORView(Context context, ArrayList<UserChapterVO> chapterVOArrayList, OnTORItemClick torItemClick,
			ThemeUserSettingVo themeUserSettingVo, IBook iBook,boolean isJumpBookToNative, Typeface typeface) {
		super(context);
		this.context = context;
		this.chapterVOArrayList = chapterVOArrayList;
		this.iBook = iBook;
		this.torItemClick = torItemClick;
		this.themeUserSettingVo = themeUserSettingVo;
		this.isJumpBookToNative = isJumpBookToNative;
		this.typeface = typeface;
		onCreateView();
	}

	 private void setThemeColor(ThemeUserSettingVo themeVo) {
		 onCreateView();
	}
	
	/**
	 * Inflates the layout into this FrameLayout, so the returned view is this object itself. The
	 * list shown is chapterVOArrayList when it holds filtered resources, otherwise SDKManager's
	 * internal resources; a null chapterVOArrayList loads nothing.
	 */
	public View onCreateView() {
		userChapterVOArrayList = new ArrayList<>();
		readerThemeSettingVo=ReaderThemeController.getInstance(context).getReaderThemeUserSettingVo();
		layoutInflater =  LayoutInflater.from(context);
		view = (View) layoutInflater.inflate(R.layout.enterprise_resource_fragment, this);
		expandableListView = (ExpandableListView) view.findViewById(R.id.expendableListView);
		if (isJumpBookToNative) {
			TextView tv_resource_title = (TextView) view.findViewById(R.id.tv_resource_title);
			tv_resource_title.setVisibility(View.VISIBLE);
			if(iBook != null){
				if (iBook.getBookTitle()!=null && !iBook.getBookTitle().isEmpty()){
					// A title of "Biology" shows "Biology-TOC"; a null or empty title leaves the
					// layout's own text.
					tv_resource_title.setText(iBook.getBookTitle() + "-TOC");
				}
			}
			// Without this listener, group taps fall back to the list's default expand and
			// collapse.
			expandableListView.setOnGroupClickListener(this);
		}
		
		emptyMsg = (EmptyMsg) view.findViewById(R.id.empty);
		expandableListView.setOnChildClickListener(this);
		// The check is on themeUserSettingVo, but the colour comes from the day-mode
		// table-of-contents popup background in readerThemeSettingVo; Color.parseColor throws
		// IllegalArgumentException on a string it cannot parse.
		if (themeUserSettingVo != null) {
			view.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getPopupBackground()));
			expandableListView.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getPopupBackground()));
		} else {
			view.setBackgroundColor(Color.WHITE);

			emptyMsg.setBackgroundColor(Color.WHITE);
			emptyMsg.setBackgroundColor(Color.TRANSPARENT);

		}
		if (chapterVOArrayList != null) {
			update(resourcesFiltered ? chapterVOArrayList : SDKManager.getInstance().getInternalResources());
		}
		return view;
	}
	
	/**
	 * Stores the list first so click handlers see it; a null argument throws NullPointerException
	 * at isEmpty. The adapter is created only once, so setBookVo is applied only on that first
	 * non-empty list.
	 */
	public void update(ArrayList<UserChapterVO> userChapterVOArrayList) {
		this.userChapterVOArrayList = userChapterVOArrayList;
		if(!userChapterVOArrayList.isEmpty()) {
			if (null==torViewAdapter) {
				torViewAdapter = new NewTORViewAdapter(context,readerThemeSettingVo);
				torViewAdapter.setData(this.userChapterVOArrayList, themeUserSettingVo, this.typeface);
				if (iBook != null) {
					torViewAdapter.setBookVo(iBook, isJumpBookToNative);
				}
				expandableListView.setAdapter(torViewAdapter);
			} else {
				torViewAdapter.setData(this.userChapterVOArrayList, themeUserSettingVo, this.typeface);
				torViewAdapter.notifyDataSetChanged();
			}
		} else {
			// An existing adapter is emptied too, so rows from a previous list do not remain.
			if (torViewAdapter != null) {
				torViewAdapter.setData(this.userChapterVOArrayList, themeUserSettingVo, this.typeface);
				torViewAdapter.notifyDataSetChanged();
			}
			if (themeUserSettingVo != null){
				emptyMsg.setData(context.getResources().getString(R.string.alert_tor_no_resources_found),Color.parseColor(themeUserSettingVo.getReaderFont()));
			}else {
				emptyMsg.setData(context.getResources().getString(R.string.alert_tor_no_resources_found), context.getResources().getColor(R.color.reader_font_color));
			}
			// The list then shows emptyMsg whenever the adapter reports no items.
			expandableListView.setEmptyView(emptyMsg);
		}
	}
	/**
	 * Looks up the child in userChapterVOArrayList's resource list and casts it to
	 * TableOfResourceVo; returning false leaves the list's default child handling in place.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
								int childPosition, long id) {

		if (torItemClick != null) {
			torItemClick.onTorItemClick((TableOfResourceVo) userChapterVOArrayList.get(groupPosition).getResourcelist().get(childPosition));
		}
		return false;

	}
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

		// A row with a visible expandableIcon is expanded and the result of expandGroup returned,
		// so no item click is reported for it.
		if(v.findViewById(R.id.expandableIcon) != null){
			if(v.findViewById(R.id.expandableIcon).getVisibility() == View.VISIBLE){
				return expandableListView.expandGroup(groupPosition);
			}
		}
		// A chapter whose name matches the book title, ignoring case ("BIOLOGY" against
		// "Biology"), is not reported; returning false still lets the list toggle the group.
		if (!chapterVOArrayList.get(groupPosition).getChapterName().equalsIgnoreCase(iBook.getBookTitle())) {
			torItemClick.onTorItemClick(userChapterVOArrayList.get(groupPosition).getResourceObj());
		}
		return false;
	}


}
