/*
 * Shows exercise results in an expandable list. Each group is one page from a list of
 * ResultResourceByPageNumber, and its children are that page's resources. The list comes in
 * through setData or updateList and is read on each getGroupView and getChildView call. Those
 * methods inflate a layout once and then reuse it through a holder object stored as the view's
 * tag. A page whose resources are still null shows one child, which asks the
 * BookResultExpandParentCallback to handle that group. An empty page shows a single "no data"
 * child. Backgrounds use the day-mode table-of-contents popup colour from the
 * ReaderThemeSettingVo.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.customui.playerTheme.ThemeUserSettingVo;
import com.rentalio.reader.kitaboosdkrenderer.R;
import com.rentalio.reader.kitaboosdkrenderer.interfaces.BookResultExpandParentCallback;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.themePojo.ReaderThemeSettingVo;
import com.rentalio.reader.kitaboosdkrenderer.views.CustomPlayerUIConstants;

import java.util.ArrayList;
import java.util.List;

public class BookResultsAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Icon font loaded from the asset "kitabooread.ttf", used for the arrow glyphs and the
     * resource-type glyph.
     */
    public Typeface _fontTypeFace;
    private int currentGroupPosToExpand = -1;
    private ThemeUserSettingVo themeUserSettingVo;
    /**
     * Null until setData or updateList runs; the group count and child count read it directly, so
     * it must be set before the list asks for them.
     */
    private List<ResultResourceByPageNumber> _bookExerciseResults;
    private BookResultExpandParentCallback _listener;
    private ReaderThemeSettingVo readerThemeSettingVo;

    public BookResultsAdapter(Context context, ReaderThemeSettingVo readerThemeSettingVo) {
        this.context = context;
        this.readerThemeSettingVo = readerThemeSettingVo;
        initTypeface();
    }

    private void initTypeface() {
        _fontTypeFace = Typefaces.get(context, "kitabooread.ttf");
    }

    /**
     * Keeps only the list and the theme settings, and the adapter keeps its own _fontTypeFace. It
     * does not notify the list, so call it before attaching the adapter, or use updateList to
     * refresh.
     */
    public void setData(ThemeUserSettingVo settingVo, Typeface typeface, List<ResultResourceByPageNumber> bookExerciseResults) {
        this._bookExerciseResults = bookExerciseResults;
        this.themeUserSettingVo = settingVo;
    }


    @Override
    public int getGroupCount() {
        return _bookExerciseResults.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Starting at one means a page whose resource list is null still gets a child row, and
        // that row triggers the expand callback.
        int count = 1;
        if (_bookExerciseResults.get(groupPosition).getResource() != null) {
            count = _bookExerciseResults.get(groupPosition).getResource().size();
        }
        // An empty page still shows one "no data" child
        if (count == 0) {
            return 1;
        } else {
            return count;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return _bookExerciseResults.get(groupPosition);
    }

    /**
     * Valid only when the page's resource list exists and has an entry at childPosition; the
     * placeholder child of an empty or null page has none.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return _bookExerciseResults.get(groupPosition).getResource().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat the group id, and hasStableIds returns false, so the list does not rely
        // on them.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ItemViewParent parentHolder;
        if (convertView == null) {
            // The header colour, the arrow colour and the wrapper background are set only here,
            // when the view is first inflated; recycled views keep them.
            convertView = LayoutInflater.from(context).inflate(R.layout.book_result_parent_itemview, null);
            parentHolder = new ItemViewParent();

            parentHolder.tvPageNo = (TextView) convertView.findViewById(R.id.tv_page_no);
            parentHolder.tvExpandableIcon = (TextView) convertView.findViewById(R.id.expandableIcon);
            parentHolder.layoutMainContainer = (RelativeLayout) convertView.findViewById(R.id.ll_main_container);
            parentHolder.layoutParent = (FrameLayout) convertView.findViewById(R.id.wrapParent);
            parentHolder.tvExpandableIcon.setTextColor(Color.parseColor("#000000"));

            parentHolder.layoutParent.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getPopupBackground()));

            convertView.setTag(parentHolder);
        } else {
            parentHolder = (ItemViewParent) convertView.getTag();
        }
        // The label is the reader_page string followed directly by the page number; for page 12,
        // "12" is appended to that string.
        parentHolder.tvPageNo.setText(context.getResources().getString(R.string.reader_page) + _bookExerciseResults.get(groupPosition).getPageNumber());
        parentHolder.tvPageNo.setTextColor(Color.parseColor("#000000"));
        parentHolder.tvExpandableIcon.setTypeface(_fontTypeFace);
        // The arrow is reset to down on each bind, so a recycled header that was expanded before
        // does not keep the up arrow.
        parentHolder.tvExpandableIcon.setText(PlayerUIConstants.DOWN_ARROW_IC_TEXT);
        if (isExpanded) {
            parentHolder.tvExpandableIcon.setText(PlayerUIConstants.UP_ARROW_IC_TEXT);
            // Only expanded headers get the popup colour on the main container.
            parentHolder.layoutMainContainer.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getPopupBackground()));
        }
        parentHolder.tvExpandableIcon.setTypeface(_fontTypeFace);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemViewChild holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.book_results_child_view, parent, false);
            RelativeLayout resourcelistlayout = (RelativeLayout) convertView.findViewById(R.id.resource_list_item);
            if (themeUserSettingVo != null) {
                convertView.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getPopupBackground()));
            } else {
                convertView.setBackgroundColor(Color.parseColor(readerThemeSettingVo.getReader().getDayMode().getTableofcontents().getPopupBackground()));
            }
            holder = new ItemViewChild();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.txttitle);

            holder.textNoData = (TextView) convertView.findViewById(R.id.text_no_data);
            holder.readingPercentageContainer = (RelativeLayout) convertView.findViewById(R.id.reading_percentage_container);
            holder.textPercentage = (TextView) convertView.findViewById(R.id.text_percentage);
            holder.percentageSmallBox = convertView.findViewById(R.id.percentage_small_box);
            holder._resultChildList = (RecyclerView) convertView.findViewById(R.id.exercise_child_list);
            holder.tvResourceType = (TextView) convertView.findViewById(R.id.imgresourcetype);
            holder.textNoEvaluation = (TextView) convertView.findViewById(R.id.text_no_evaluation);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewChild) convertView.getTag();
        }

        if(_bookExerciseResults.get(groupPosition).getResource()==null) {
            // The expand listener must already be set through setParentExpandListener; the row's
            // widgets are left as they were.
            _listener.onParentExpandClick(groupPosition);
        } else if (_bookExerciseResults.get(groupPosition).getResource().size() == 0) {
            holder.tvResourceType.setVisibility(View.GONE);
            holder._resultChildList.setVisibility(View.GONE);
            holder.tvTitle.setVisibility(View.GONE);
            holder.textNoData.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the score box's space, so the row keeps the same
            // layout width.
            holder.readingPercentageContainer.setVisibility(View.INVISIBLE);
            holder.textNoEvaluation.setVisibility(View.GONE);
            holder.textNoData.setText(Html.fromHtml(context.getResources().getString(R.string.result_data_not_available), Html.FROM_HTML_MODE_LEGACY));

        } else {
            holder.tvResourceType.setVisibility(View.VISIBLE);
            holder.textNoData.setVisibility(View.GONE);
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(Html.fromHtml(_bookExerciseResults.get(groupPosition).getResource().get(childPosition).getTitle(), Html.FROM_HTML_MODE_LEGACY));
            holder.tvResourceType.setTypeface(_fontTypeFace);
            holder.tvResourceType.setText(CustomPlayerUIConstants.TOC_RESULT_TAB_EXERCISE_ICON);
            holder.tvResourceType.setVisibility(View.VISIBLE);
            // Stays null unless a score is shown, so setTypeface(null) puts a recycled row back to
            // the default font.
            Typeface typeface = null;
            // With no sub-resources, the resource itself is the graded item: auto-graded items
            // show their score when one exists, and other items show the "no evaluation" text.
            if (_bookExerciseResults.get(groupPosition).getResource().get(childPosition).getResources() == null) {
                if (_bookExerciseResults.get(groupPosition).getResource().get(childPosition).getAutoGrade()) {
                    holder.textNoEvaluation.setVisibility(View.GONE);
                    // The score box is hidden when the score is missing.
                    if (_bookExerciseResults.get(groupPosition).getResource().get(childPosition).getScore() == null) {
                        holder.readingPercentageContainer.setVisibility(View.INVISIBLE);
                    } else {
                        holder.readingPercentageContainer.setVisibility(View.VISIBLE);
                        typeface = ResourcesCompat.getFont(context, R.font.source_sans3_bold);
                        holder.textPercentage.setText(_bookExerciseResults.get(groupPosition).getResource().get(childPosition).getScore().toString() + "%");
                        holder.textPercentage.setTextSize(18);
                        if (_bookExerciseResults.get(groupPosition).getResource().get(childPosition).getScoreColorRGB() != null && !_bookExerciseResults.get(groupPosition).getResource().get(childPosition).getScoreColorRGB().isEmpty()) {
                            // Inserting "41" after "#" turns a six-digit colour into ARGB with
                            // alpha 0x41, about 25% opacity. For example, "#00AA00" becomes
                            // "#4100AA00" for the box, while the small box gets the opaque colour.
                            holder.readingPercentageContainer.setBackgroundColor(Color.parseColor(_bookExerciseResults.get(groupPosition).getResource().get(childPosition).getScoreColorRGB().replace("#", "#41")));
                            holder.percentageSmallBox.setBackgroundColor(Color.parseColor(_bookExerciseResults.get(groupPosition).getResource().get(childPosition).getScoreColorRGB()));
                        }
                    }
                } else {
                    holder.readingPercentageContainer.setVisibility(View.INVISIBLE);
                    holder.textNoEvaluation.setVisibility(View.VISIBLE);
                }
                holder.textPercentage.setTypeface(typeface);
                holder._resultChildList.setVisibility(View.GONE);
            } else if (_bookExerciseResults.get(groupPosition).getResource().get(childPosition).getResources().size() == 1) {
                if(_bookExerciseResults.get(groupPosition).getResource().get(childPosition).getResources().get(0).autoGrade) {
                    holder.textNoEvaluation.setVisibility(View.GONE);
                    if (_bookExerciseResults.get(groupPosition).getResource().get(childPosition).getResources().get(0).getScore() == null) {
                        holder.readingPercentageContainer.setVisibility(View.INVISIBLE);
                    } else {
                        holder.readingPercentageContainer.setVisibility(View.VISIBLE);
                        holder.textPercentage.setText(_bookExerciseResults.get(groupPosition).getResource().get(childPosition).getResources().get(0).getScore().toString() + "%");
                        typeface = ResourcesCompat.getFont(context, R.font.source_sans3_bold);
                        holder.textPercentage.setTextSize(18);
                        if (_bookExerciseResults.get(groupPosition).getResource().get(childPosition).getResources().get(0).getScoreColorRGB() != null && !_bookExerciseResults.get(groupPosition).getResource().get(childPosition).getResources().get(0).getScoreColorRGB().isEmpty()) {
                            holder.readingPercentageContainer.setBackgroundColor(Color.parseColor(_bookExerciseResults.get(groupPosition).getResource().get(childPosition).getResources().get(0).getScoreColorRGB().replace("#", "#41")));
                            holder.percentageSmallBox.setBackgroundColor(Color.parseColor(_bookExerciseResults.get(groupPosition).getResource().get(childPosition).getResources().get(0).getScoreColorRGB()));
                        }
                    }
                } else {
                    holder.readingPercentageContainer.setVisibility(View.INVISIBLE);
                    holder.textNoEvaluation.setVisibility(View.VISIBLE);
                }
                holder.textPercentage.setTypeface(typeface);
                holder._resultChildList.setVisibility(View.GONE);
                holder.tvTitle.setText(Html.fromHtml(_bookExerciseResults.get(groupPosition).getResource().get(childPosition).getResources().get(0).getTitle(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.textNoEvaluation.setVisibility(View.GONE);
                holder.readingPercentageContainer.setVisibility(View.INVISIBLE);
                holder._resultChildList.setVisibility(View.VISIBLE);
                ExerciseChildListAdapter _exerciseChildListAdapter = new ExerciseChildListAdapter(readerThemeSettingVo, _fontTypeFace);
                _exerciseChildListAdapter.setData(_bookExerciseResults.get(groupPosition).getResource().get(childPosition).getResources());
                holder._resultChildList.setLayoutManager(new LinearLayoutManager(context));
                holder._resultChildList.setAdapter(_exerciseChildListAdapter);
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setGroupPosToExpand(int groupPos) {
        this.currentGroupPosToExpand = groupPos;
    }

    /**
     * Must be set before any child row of a page with null resources is bound.
     */
    public void setParentExpandListener(BookResultExpandParentCallback listener) {
        _listener = listener;
    }

    /**
     * Replaces the list and notifies the view, unlike setData.
     */
    public void updateList(List<ResultResourceByPageNumber> results) {
        this._bookExerciseResults = results;
        notifyDataSetChanged();
    }


    /**
     * Header widgets, looked up once and cached as the view's tag.
     */
    class ItemViewParent {
        TextView tvPageNo;
        TextView tvExpandableIcon;
        TextView tvTitle;
        RelativeLayout layoutMainContainer;
        FrameLayout layoutParent;
    }

    /**
     * Child-row widgets, looked up once and cached as the view's tag.
     */
    class ItemViewChild {
        TextView tvTitle;
        TextView textPercentage;
        TextView textNoData;
        TextView textNoEvaluation;
        RelativeLayout readingPercentageContainer;
        RecyclerView _resultChildList;
        TextView tvResourceType;
        View percentageSmallBox;
    }
}
