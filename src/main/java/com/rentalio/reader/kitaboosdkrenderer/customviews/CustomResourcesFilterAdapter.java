/*
 * Shows six resource-type filter toggles as icon-font glyphs in a RecyclerView and reports which
 * types are switched on. Each row's on/off state is kept only as its text colour in
 * filterDataList: the theme's selected text colour means on, and its icon colour means off.
 * onCreateViewHolder calls init, which loads the typeface, builds the row list once and then
 * colours the rows from the selection passed to setCurrentSelectedCheckBox. That selection must
 * therefore be set before rows are created if it is to show. A tap flips one row's colour,
 * rebuilds the selection from all row colours and hands it to the listener.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.commons.utils.Utils;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.exoplayer3.util.Log;
import com.rentalio.reader.kitaboosdkrenderer.R;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.themePojo.ReaderThemeSettingVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Row positions are indices into filterDataList, so getItemCount and the list built in
 * setUpFilterList must stay the same size.
 */
public class CustomResourcesFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private int currentPosition = -1;
    private Context mContext;
    private Typeface typeFace;
    private String color0, color1, color2, color3, color4, color5;
    private ArrayList<String> mCurrentNote;
    private List<FilterData> filterDataList;
    private ResourceFilterListener listener;
    private ArrayList<String> mSelectedColorList;
    private ArrayList<String> mCurrentContextNote;
    private ReaderThemeSettingVo mReaderThemeSettingVo;
    private int mShareSetting;

    /**
     * Only stores the context and theme. The row list stays empty until the first
     * onCreateViewHolder runs init, and every colour used later is read from this theme object.
     */
    public CustomResourcesFilterAdapter(Context context, ReaderThemeSettingVo mReaderThemeSettingVo) {
        mContext = context;
        this.mReaderThemeSettingVo = mReaderThemeSettingVo;
        filterDataList = new ArrayList<FilterData>();
    }

    /**
     * Runs on every view holder creation, not once. The list is built only while it is empty, but
     * the selection colouring is reapplied each time from mSelectedColorList, which a tap replaces
     * with the current selection, so re-created rows keep their state. With no selection set
     * (null) every row starts on; an empty list turns every row off.
     */
    private void init() {


        Log.d("Hello", "Adapter is running");
        // The typeface must be loaded before setUpFilterList, which copies it into each row.
        setReaderTyface();

        // Colours must be set before setUpFilterList, because rows copy color0 to color4 when they
        // are built.
        setUpColors();
        if (filterDataList.size() == 0)
            setUpFilterList();

        if (mSelectedColorList == null) {
            for (FilterData filterData : filterDataList) {
                filterData.setTextColor(mReaderThemeSettingVo.getReader().getDayMode().getMyData().getSelectedTextColor());
            }
        } else {
            selectCheckbox();
        }
    }

    /**
     * Without a listener, taps still toggle colours and rebuild the selection, but nothing is
     * reported.
     */
    public void setListener(ResourceFilterListener listener) {
        this.listener = listener;
    }

    /**
     * Both lists are kept by reference. Only selectedColorList affects the rows, and only at the
     * next init, so call this before the RecyclerView creates its view holders.
     */
    public void setCurrentSelectedCheckBox(ArrayList<String> selectedColorList, ArrayList<String> mCurrentContextNote) {
        this.mSelectedColorList = selectedColorList;
        this.mCurrentContextNote = mCurrentContextNote;
    }

    /**
     * A null or empty path from Utils.getFontFilePath falls back to the font name kitabooread.ttf.
     */
    private void setReaderTyface() {
        String fontFilePath = Utils.getFontFilePath();
        if (fontFilePath != null && !fontFilePath.isEmpty()) {
            typeFace = Typefaces.get(mContext, fontFilePath);
        } else {
            typeFace = Typefaces.get(mContext, "kitabooread.ttf");
        }
    }

    /**
     * Display settings for one filter row plus its type name. textColor doubles as the row's
     * selection state, which is why taps and selectCheckbox write it.
     */
    static class FilterData {

        private String type;
        private String textColor;
        private String text;
        private boolean allCaps;
        private int textSize;
        private String bacgroundColor;
        private Typeface typeface;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTextColor() {
            return textColor;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public Typeface getTypeface() {
            return typeface;
        }

        public void setTypeface(Typeface typeface) {
            this.typeface = typeface;
        }

        public boolean isAllCaps() {
            return allCaps;
        }

        public void setAllCaps(boolean allCaps) {
            this.allCaps = allCaps;
        }

        public int getTextSize() {
            return textSize;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public String getBacgroundColor() {
            return bacgroundColor;
        }

        public void setBacgroundColor(String bacgroundColor) {
            this.bacgroundColor = bacgroundColor;
        }
    }

    /**
     * The selection holds the type names of the rows that are on (what a click reports); every
     * other row is off.
     */
    private void selectCheckbox() {
        // With selection [audio, video], rows 1 and 2 get the selected text colour and rows 0, 3,
        // 4 and 5 the icon colour; type names that match no row are ignored.
        for (FilterData filterData : filterDataList) {
            filterData.setTextColor(mSelectedColorList.contains(filterData.getType())
                    ? mReaderThemeSettingVo.getReader().getDayMode().getMyData().getSelectedTextColor()
                    : mReaderThemeSettingVo.getReader().getDayMode().getMyData().getIconColor());
        }

    }

    /**
     * Entry order sets the row order: image, audio, video, web links, htmlwrap, documents.
     * getItemCount assumes these six positions.
     */
    private void setUpFilterList() {

        // Each row's text is a single glyph drawn by the loaded typeface. All rows start with the
        // selected text colour, so they show as on until init applies the selection.
        FilterData filterData = new FilterData();
        filterData.setText("k");
        filterData.setAllCaps(false);
        filterData.setTextColor(color0);
        filterData.setTextSize(22);
        filterData.setTypeface(typeFace);
        filterData.setType("image");

        FilterData filterData1 = new FilterData();
        filterData1.setText("i");
        filterData1.setAllCaps(false);
        filterData1.setTextColor(color1);
        filterData1.setTextSize(22);
        filterData1.setTypeface(typeFace);
        filterData1.setType("audio");

        FilterData filterData2 = new FilterData();
        filterData2.setText("j");
        filterData2.setAllCaps(false);
        filterData2.setTextColor(color2);
        filterData2.setTextSize(22);
        filterData2.setTypeface(typeFace);
        filterData2.setType("video");

        FilterData filterData3 = new FilterData();
        filterData3.setText("n");
        filterData3.setAllCaps(false);
        filterData3.setTextColor(color3);
        filterData3.setTextSize(22);
        filterData3.setTypeface(typeFace);
        filterData3.setType("web links");

        FilterData filterData4 = new FilterData();
        // The htmlwrap row takes its glyph from a shared constant rather than a literal.
        filterData4.setText(PlayerUIConstants.OS_LINK_IC_ACTIVITY_TEXT);
        filterData4.setAllCaps(false);
        filterData4.setTextColor(color4);
        filterData4.setTextSize(22);
        filterData4.setTypeface(typeFace);
        filterData4.setType("htmlwrap");

        FilterData filterData5 = new FilterData();
        filterData5.setText("Ò");
        filterData5.setAllCaps(false);
        filterData5.setTextColor(color4);
        filterData5.setTextSize(22);
        filterData5.setTypeface(typeFace);
        filterData5.setType("documents");



        filterDataList.add(filterData);
        filterDataList.add(filterData1);
        filterDataList.add(filterData2);
        filterDataList.add(filterData3);
        filterDataList.add(filterData4);
        filterDataList.add(filterData5);

    }

    private void setUpColors() {
        List<String> highlightColorList = mReaderThemeSettingVo.getReader().getDayMode().getHighlight().getHighlightColor();
        String obj[] = highlightColorList.toArray(new String[0]);
        // All five colour fields get the same selected text colour from the theme, so rows differ
        // in colour only after the selection step.
        this.color0 = mReaderThemeSettingVo.getReader().getDayMode().getMyData().getSelectedTextColor();
        this.color1 = mReaderThemeSettingVo.getReader().getDayMode().getMyData().getSelectedTextColor();
        this.color2 = mReaderThemeSettingVo.getReader().getDayMode().getMyData().getSelectedTextColor();
        this.color3 = mReaderThemeSettingVo.getReader().getDayMode().getMyData().getSelectedTextColor();
        this.color4 = mReaderThemeSettingVo.getReader().getDayMode().getMyData().getSelectedTextColor();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.layout_note_filter_item, parent, false);
        // Color.parseColor throws IllegalArgumentException if the theme's tab background string is
        // not a valid colour.
        v.setBackgroundColor(Color.parseColor(mReaderThemeSettingVo.getReader().getDayMode().getTableofcontents().getTabBg()));
        // init runs here, before any bind, so filterDataList is populated by the time
        // onBindViewHolder indexes it.
        init();
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        // position runs from 0 to 5 per getItemCount and maps directly to the list order from
        // setUpFilterList.
        FilterData fd = filterDataList.get(position);
        viewHolder.tvCheckBox.setText(fd.getText());
        viewHolder.tvCheckBox.setTextSize(fd.getTextSize());
        // The stored colour string is what marks the row as on or off; the click handler reads it
        // back from the view.
        viewHolder.tvCheckBox.setTextColor(Color.parseColor(fd.getTextColor()));
        viewHolder.tvCheckBox.setBackgroundColor(Color.parseColor(mReaderThemeSettingVo.getReader().getDayMode().getMyData().getFilterPopup().getBackground()));
        viewHolder.tvCheckBox.setAllCaps(fd.isAllCaps());
        viewHolder.tvCheckBox.setTypeface(fd.getTypeface());
        // A new listener is set on each bind. It reads holder.getAdapterPosition() at tap time
        // rather than using the bind-time position.
        viewHolder.tvCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textView = (TextView) v;
                // Toggle between the icon colour (unselected) and the selected text colour
                if (textView.getCurrentTextColor() == Color.parseColor(mReaderThemeSettingVo.getReader().getDayMode().getMyData().getIconColor())) {
                    // The model is updated along with the view so that a rebind and the selection
                    // rebuild below both see the new state.
                    filterDataList.get(holder.getAdapterPosition()).setTextColor(mReaderThemeSettingVo.getReader().getDayMode().getMyData().getSelectedTextColor());
                    textView.setTextColor(Color.parseColor(mReaderThemeSettingVo.getReader().getDayMode().getMyData().getSelectedTextColor()));
                    Log.d("Resource_color", "true");
                } else {
                    // Any colour other than the icon colour counts as on, so the row switches to
                    // off.
                    filterDataList.get(holder.getAdapterPosition()).setTextColor(mReaderThemeSettingVo.getReader().getDayMode().getMyData().getIconColor());
                    textView.setTextColor(Color.parseColor(mReaderThemeSettingVo.getReader().getDayMode().getMyData().getIconColor()));
                    Log.d("Resource_color", "False");
                }
                // The selection is rebuilt from every row rather than edited, so its order follows
                // row order: turning image on while audio and video are on yields [image, audio,
                // video]. The new list replaces the one given to setCurrentSelectedCheckBox, so
                // the caller's list object is not changed.
                mSelectedColorList = new ArrayList<String>();
                for (FilterData filterData : filterDataList) {
                    // This comparison is case-insensitive on the stored strings, whereas the
                    // toggle above compares parsed colour ints.
                    if (filterData.getTextColor().equalsIgnoreCase(mReaderThemeSettingVo.getReader().getDayMode().getMyData().getSelectedTextColor())) {
                        mSelectedColorList.add(filterData.getType());
                    }

                }

                if (listener != null) {
                    Log.d("Resource_Filter", "" + mSelectedColorList.toString());
                    listener.filterResources(mSelectedColorList);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Fixed at six, matching the entries added in setUpFilterList.
        return 6;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCheckBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // R.id.filter_check must be a TextView, since both this cast and the click handler's
            // cast of the tapped view depend on it.
            tvCheckBox = (TextView) itemView.findViewById(R.id.filter_check);
        }
    }
}
