/*
 * Shows a book's exercise results as an expandable list with one group per page number.
 * Construction inflates the layout, applies the theme background and requests the result page
 * numbers. Each returned page becomes one entry in _exerciseResultList, and update() hands that
 * list to the adapter. The adapter receives this view as its BookResultExpandParentCallback and
 * can call onParentExpandClick, which fetches one page's resources, stores them on the matching
 * group and expands it. setUpdateData filters a Gson-made copy of the loaded data by the selected
 * score colors, leaves _exerciseResultList intact, and shows the empty message whenever a load or
 * a filter yields nothing.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rentalio.customui.playerTheme.ThemeUserSettingVo;
import com.rentalio.customui.views.EmptyMsg;
import com.rentalio.reader.kitaboosdkrenderer.R;
import com.rentalio.reader.kitaboosdkrenderer.ScoreDeserializer;
import com.rentalio.reader.kitaboosdkrenderer.interfaces.BookResultExpandParentCallback;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.ReaderThemeController;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.themePojo.ReaderThemeSettingVo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BookResultsView extends FrameLayout implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, BookResultExpandParentCallback {

    private Context context;
    private ThemeUserSettingVo themeUserSettingVo;
    private Typeface typeface;
    private LayoutInflater layoutInflater;
    private View view;
    private TextView noEvaluationText;
    private View divider;
    private ExpandableListView expandableListView;
    /**
     * Created lazily by the first update() call. _exerciseResultList is only non-empty once
     * update() has run, so code that first checks the list is non-empty can use this adapter.
     */
    private BookResultsAdapter torViewAdapter;
    private long _bookID;
    private String _authToken;
    private ProgressBar _progress;
    private EmptyMsg emptyMsg;
    private TextView emptyMsgIcon;
    /**
     * Holds one entry per page number, in response order. The page-number response replaces it,
     * and onParentExpandClick fills it in place as each page's resources arrive.
     */
    private List<ResultResourceByPageNumber> _exerciseResultList;
    private ReaderThemeSettingVo readerThemeSettingVo;
    private boolean resourcesFiltered;

    /**
     * All fields are assigned before onCreateView(), because that call uses them at once,
     * including _bookID and _authToken for the request it starts.
     */
    public BookResultsView(Context context, ThemeUserSettingVo themeUserSettingVo, Typeface typeface, long bookId, String authToken) {
        super(context);
        this.context = context;
        this.themeUserSettingVo = themeUserSettingVo;
        this.typeface = typeface;
        this._bookID = bookId;
        this._authToken = authToken;
        onCreateView();
    }

    public View onCreateView() {
        // The reader theme must be loaded here because both the background colors below and the
        // adapter built in update() use it.
        readerThemeSettingVo =
                ReaderThemeController.getInstance(
                                context)
                        .getReaderThemeUserSettingVo();
        layoutInflater = LayoutInflater.from(context);
        // Inflating with this view as the root attaches the layout to this FrameLayout. The
        // returned view is therefore this view itself, and every findViewById below searches
        // inside it.
        view = layoutInflater.inflate(R.layout.book_result_view, this);
        noEvaluationText = view.findViewById(R.id.no_evaluation_text);
        divider = view.findViewById(R.id.divider);
        expandableListView = view.findViewById(R.id.expendableListView);
        _progress = view.findViewById(R.id.progressBar_result);
        emptyMsg = view.findViewById(R.id.empty);
        emptyMsgIcon = view.findViewById(R.id.result_empty_icon);

        expandableListView.setOnChildClickListener(this);
        // The check is on the user settings, but the color comes from the reader theme's day-mode
        // table-of-contents popup background. Color.parseColor throws if that string is not a
        // valid color.
        if (themeUserSettingVo != null) {
            view.setBackgroundColor(
                    Color.parseColor(
                            readerThemeSettingVo
                                    .getReader()
                                    .getDayMode()
                                    .getTableofcontents()
                                    .getPopupBackground()));
            expandableListView.setBackgroundColor(
                    Color.parseColor(
                            readerThemeSettingVo
                                    .getReader()
                                    .getDayMode()
                                    .getTableofcontents()
                                    .getPopupBackground()));
        }
        // The spinner stays visible until one of the response handlers hides it.
        _progress.setVisibility(View.VISIBLE);
        callAPIForResultPageNumbers();
        return view;
    }

    /**
     * The first call creates and attaches the adapter; later calls pass it the same list again and
     * refresh it. Setting the listeners again replaces the earlier registration. This method also
     * switches the header text and divider back on and hides the empty-state icon.
     */
    public void update() {
        expandableListView.setVisibility(View.VISIBLE);
        if (torViewAdapter == null) {
            torViewAdapter = new BookResultsAdapter(context, readerThemeSettingVo);
            torViewAdapter.setData(themeUserSettingVo, typeface, _exerciseResultList);
            expandableListView.setAdapter(torViewAdapter);
        } else {
            torViewAdapter.setData(themeUserSettingVo, typeface, _exerciseResultList);
            torViewAdapter.notifyDataSetChanged();
        }
        torViewAdapter.setParentExpandListener(this);
        expandableListView.setOnGroupClickListener(this);
        noEvaluationText.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        emptyMsgIcon.setVisibility(View.GONE);
    }

    /**
     * Holds the position of the group last passed to onGroupClick; it is -1 until a group is
     * clicked.
     */
    int expandGroupPos = -1;

    /**
     * Gives accordion behaviour: every other group is collapsed before the clicked group is
     * considered.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
            int groupPosition, long id) {
        expandGroupPos = groupPosition;
        for (int i = 0; i < torViewAdapter.getGroupCount(); i++) {
            if (i != groupPosition) {
                expandableListView.collapseGroup(i);
            }

        }
        // The clicked group is expanded only when its row shows a visible expandableIcon.
        // Returning true consumes the click; returning false leaves it to the list's own group
        // handling.
        return (v.findViewById(R.id.expandableIcon) != null && v.findViewById(R.id.expandableIcon).getVisibility() == View.VISIBLE) ? expandableListView.expandGroup(groupPosition) : false;
    }

    /**
     * Returning false leaves child clicks to the list's default handling.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    /**
     * Loads the list of page numbers that have results for _bookID, authenticated with _authToken.
     * Each page becomes an empty group whose resources are fetched later by onParentExpandClick.
     */
    private void callAPIForResultPageNumbers() {
        GpeServicesClient.getResultPageNumberList(
                context, _bookID, _authToken, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        int numPage;
                        _exerciseResultList = new ArrayList<ResultResourceByPageNumber>();
                        ResultResourceByPageNumber resultResourceByPageNumber;
                        // Example: a response whose pages are 3 and 7 produces two entries, with
                        // page numbers 3 and 7 and no resources yet.
                        ResultPageList pageNumberListVO = new Gson().fromJson(response, ResultPageList.class);
                        for (int i = 0; i < pageNumberListVO.getPages().size(); i++) {
                            numPage = ((Integer) pageNumberListVO.getPages().get(i)).intValue();
                            resultResourceByPageNumber = new ResultResourceByPageNumber();
                            resultResourceByPageNumber.setPageNumber(numPage);
                            _exerciseResultList.add(resultResourceByPageNumber);
                        }

                        // An empty page list is shown the same way as a failed request.
                        if (_exerciseResultList.size() > 0) {
                            _progress.setVisibility(View.GONE);
                            update();
                        } else {
                            showErrorEmptyView();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        showErrorEmptyView();
                    }
                });
    }

    /**
     * Hides the list, header, divider and spinner, then shows the "no result" message with the
     * exercise icon. The text color comes from the user's reader font color when settings exist,
     * otherwise from the reader_font_color resource.
     */
    private void showErrorEmptyView() {
        noEvaluationText.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        _progress.setVisibility(View.GONE);
        expandableListView.setVisibility(View.GONE);
        if (themeUserSettingVo != null) {
            emptyMsg.setData(context.getResources().getString(R.string.no_book_result_found), Color.parseColor(themeUserSettingVo.getReaderFont()));
        } else {
            emptyMsg.setData(context.getResources().getString(R.string.no_book_result_found), context.getResources().getColor(R.color.reader_font_color));
        }
        emptyMsgIcon.setText(com.rentalio.reader.kitaboosdkrenderer.views.CustomPlayerUIConstants.TOC_RESULT_TAB_EXERCISE_ICON);
        emptyMsgIcon.setTypeface(typeface);
        emptyMsgIcon.setVisibility(View.VISIBLE);
        expandableListView.setEmptyView(emptyMsg);
    }

    /**
     * groupPos is an index into _exerciseResultList and selects the page number to request. The
     * spinner is shown for the length of the request.
     */
    @Override
    public void onParentExpandClick(final int groupPos) {
        _progress.setVisibility(View.VISIBLE);
        GpeServicesClient.getResourceByPageNumber(
                context, _bookID, _exerciseResultList.get(groupPos).getPageNumber(),
                _authToken, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // ScoreDeserializer is registered for Double so that score fields are
                        // parsed through it.
                        ArrayList<ResultResourcePerPage> list = new GsonBuilder().
                                registerTypeAdapter(Double.class, new ScoreDeserializer()).
                                create()
                                .fromJson(response, new TypeToken<ArrayList<ResultResourcePerPage>>() {

                                }.getType());
                        // The target group is found by the page of the first returned item rather
                        // than by groupPos. Example: groups for pages 3 and 7 and a response whose
                        // items are on page 7 store the list on index 1, and then groupPos is
                        // expanded.
                        if (list.size() > 0) {
                            for (int i = 0; i < _exerciseResultList.size(); i++) {
                                if (_exerciseResultList.get(i).getPageNumber() == list.get(0).getPage().intValue()) {
                                    _exerciseResultList.get(i).setResource(list);
                                    torViewAdapter.notifyDataSetChanged();
                                    _progress.setVisibility(View.GONE);
                                    expandableListView.expandGroup(groupPos);
                                    return;
                                }
                            }
                        } else {
                            // An empty response stores an empty list on the group, so it records
                            // that it has no resources. The group is not expanded in this case.
                            _exerciseResultList.get(groupPos).setResource(list);
                            torViewAdapter.notifyDataSetChanged();
                            _progress.setVisibility(View.GONE);
                            emptyMsgIcon.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // On failure only the spinner is hidden; the group keeps whatever
                        // resources it had.
                        _progress.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Does nothing until page data has loaded. filterColorList must hold at least two entries,
     * because the first two are read directly.
     */
    public void setUpdateData(ArrayList<BookResultColorName> filterColorList) {
        if (_exerciseResultList!=null && _exerciseResultList.size() > 0) {
            // When both of the first two filters are selected, the full unfiltered list is shown
            // again.
            if(filterColorList.get(0).isSelected() && filterColorList.get(1).isSelected()) {
                torViewAdapter.updateList(_exerciseResultList);
                if (_exerciseResultList.size() == 0) {
                    showErrorEmptyView();
                }else
                {
                    noEvaluationText.setVisibility(View.VISIBLE);
                    emptyMsgIcon.setVisibility(View.GONE);
                    divider.setVisibility(View.VISIBLE);
                    expandableListView.setVisibility(View.VISIBLE);
                }
            }else { //clone original data instead of using it
                // A JSON round trip gives a deep copy, so the setResources and setResource calls
                // below change the copy and not _exerciseResultList.
                Gson gson = new Gson();
                Type listType   = new TypeToken<ArrayList<ResultResourceByPageNumber>>() { }.getType();
                ArrayList<ResultResourceByPageNumber> masterStore=gson.fromJson(gson.toJson(_exerciseResultList), listType);
                ArrayList<ResultResourcePerPage> averageFilterListResultResoucePerPage;
                ArrayList<ResultResourcePerPage> tempList;
                ArrayList<ResultResource> tempListResultResource;
                ArrayList<ResultResource> averageFilterListResultResouce;
                ArrayList<ResultResourceByPageNumber> tempKeepingList= new ArrayList<>();
                for (int resourcePagePerNumberCount = 0; resourcePagePerNumberCount < masterStore.size(); resourcePagePerNumberCount++) {
                    ResultResourceByPageNumber item=masterStore.get(resourcePagePerNumberCount);
                    ArrayList<ResultResourcePerPage> rps=masterStore.get(resourcePagePerNumberCount).getResource();
                    /*is only page available or subitem available*/
                    if(rps!=null) {
                        averageFilterListResultResoucePerPage= new ArrayList<>();
                        for (int subItemPerPageCouont = 0; subItemPerPageCouont < rps.size(); subItemPerPageCouont++) {
                            /*if page have subitem distinguish on basis of resource*/
                            ResultResourcePerPage rPage= rps.get(subItemPerPageCouont);
                            tempListResultResource=rps.get(subItemPerPageCouont).getResources();
                            averageFilterListResultResouce= new ArrayList<>();
                            // An item counts when its autoGrade flag is set and its score color
                            // equals a selected filter's color code, ignoring case. Example: with
                            // "#ff0000" selected, a resource with "#FF0000" and autoGrade true is
                            // kept, and one with "#00FF00" is not.
                            if(tempListResultResource!=null && tempListResultResource.size()>0) {//page with subItem
                                for (int p = 0; p < tempListResultResource.size(); p++) {
                                    ResultResource rResource = tempListResultResource.get(p);
                                    for (int filterColorSelectionCount = 0; filterColorSelectionCount < filterColorList.size(); filterColorSelectionCount++) {
                                        if (filterColorList.get(filterColorSelectionCount).isSelected() && rResource.getScoreColorRGB() != null) {
                                            if (rResource.getScoreColorRGB().equalsIgnoreCase(filterColorList.get(filterColorSelectionCount).getColorCode())&&rResource.isAutoGrade()) {
                                                averageFilterListResultResouce.add(rResource);
                                                continue;
                                            }
                                        }
                                    }
                                }
                                // A page item survives only if at least one of its sub-resources
                                // matched, and it is trimmed to those matches.
                                if (averageFilterListResultResouce.size() > 0) {
                                    rPage.setResources(averageFilterListResultResouce);
                                    averageFilterListResultResoucePerPage.add(rPage);
                                }
                            }
                            else{ // page without subitem
                                // An item without sub-resources is judged by its own score color
                                // and autoGrade flag.
                                for (int filterColorSelectionCount = 0; filterColorSelectionCount < filterColorList.size(); filterColorSelectionCount++) {
                                    if (filterColorList.get(filterColorSelectionCount).isSelected() && rPage.getScoreColorRGB() != null) {
                                        if (rPage.getScoreColorRGB().equalsIgnoreCase(filterColorList.get(filterColorSelectionCount).getColorCode())&&rPage.getAutoGrade()) {
                                            averageFilterListResultResoucePerPage.add(rPage);
                                            continue;
                                        }
                                    }
                                }
                            }

                        }
                        // A page group is kept only if at least one of its items survived.
                        if(averageFilterListResultResoucePerPage.size()>0) {
                            item.setResource(averageFilterListResultResoucePerPage);
                            tempKeepingList.add(item);
                        }
                    }
                }
                // The adapter gets the filtered copy while _exerciseResultList stays complete, so
                // the next call filters from the full data again.
                torViewAdapter.updateList(tempKeepingList);
                if (tempKeepingList.size() == 0) {
                    showErrorEmptyView();
                }else {
                    emptyMsgIcon.setVisibility(View.GONE);
                    noEvaluationText.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    expandableListView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
