package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalio.commons.utils.Utils;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.exoplayer3.util.Log;
import com.rentalio.reader.kitaboosdkrenderer.R;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.themePojo.ReaderThemeSettingVo;

import java.util.ArrayList;
import java.util.List;

public class MobileHighlightFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;

    /**
     * One entry per position 0 to 4. Each entry's marker text is the only record of whether that
     * colour is selected.
     */
    private List<FilterData> filterDataList;
    /**
     * Hold the first five day-mode highlight colours, in list order. They line up with positions 0
     * to 4 in filterDataList.
     */
    private String color0;
    private String color1;
    private String color2;
    private String color3;
    private String color4;
    private ReaderThemeSettingVo mReaderThemeSettingVo;
    private Typeface typeFace;
    private int mShareSetting;
    /**
     * Either supplied by the caller or replaced with a new list on each tap. Entries are matched
     * against the five colours ignoring case.
     */
    private ArrayList<String> mSelectedColorList;
    private AddMyDataFilterListener listener;  // Listener instance

    public MobileHighlightFilterAdapter(Context context, ReaderThemeSettingVo readerThemeSettingVo, int mShareSetting) {
        this.mContext = context;
        this.mReaderThemeSettingVo = readerThemeSettingVo;
        this.mShareSetting = mShareSetting;  // Initialize the share setting
        // Starts empty and is filled with the five entries on the first call to init.
        filterDataList = new ArrayList<FilterData>();

    }

    /**
     * Runs once for every created view holder, so it may run several times. The typeface and
     * colours are reloaded each time, but the entries are built only once. A later call re-marks
     * matching colours as selected without clearing the others.
     */
    private void init() {
            Log.d("Hello","Adapter is running");
            setReaderTyface();
            setUpColors();
            // Without this guard, a second view holder would append five more entries, and
            // positions would no longer match the five colours.
            if (filterDataList.size() == 0) {
                setUpFilterList();
            }
            // With no preselection, every colour starts out selected.
            if (mSelectedColorList == null) {
                for (FilterData filterData : filterDataList) {
                    filterData.setText("\u048e");
                }
            } else {
                selectCheckbox();
            }

    }
    public void setListener(AddMyDataFilterListener listener) {
        this.listener = listener;
    }

    /**
     * The list is stored as given and read in init and selectCheckbox. It only affects the first
     * marking if it is set before any view holder is created.
     */
    public void setmCurrentSelectedCheckBox(ArrayList<String> mSelectedColorList) {
        this.mSelectedColorList = mSelectedColorList;
    }

    /**
     * Falls back to kitabooread.ttf when the configured font path is null or empty.
     */
    private void setReaderTyface() {
        String fontPath = Utils.getFontFilePath();
        if (fontPath != null && !fontPath.isEmpty()) {
            typeFace = Typefaces.get(this.mContext, fontPath);
        } else {
            typeFace = Typefaces.get(this.mContext, "kitabooread.ttf");
        }
    }

    /**
     * Only sets entries to selected and never clears one. Each selected colour is compared with
     * all five colours, so if the theme repeats a colour, every matching position is marked. For
     * example, a selected "#FFFF00" with color2 "#ffff00" marks position 2.
     */
    private void selectCheckbox() {
        int size = mSelectedColorList.size();
        for (int i = 0; size > i; i++) {
            if (mSelectedColorList.get(i).equalsIgnoreCase(color0)) {
                filterDataList.get(0).setText("\u048e");
            }
            if (mSelectedColorList.get(i).equalsIgnoreCase(color1)) {
                filterDataList.get(1).setText("\u048e");
            }
            if (mSelectedColorList.get(i).equalsIgnoreCase(color2)) {
                filterDataList.get(2).setText("\u048e");
            }
            if (mSelectedColorList.get(i).equalsIgnoreCase(color3)) {
                filterDataList.get(3).setText("\u048e");
            }
            if (mSelectedColorList.get(i).equalsIgnoreCase(color4)) {
                filterDataList.get(4).setText("\u048e");
            }
        }
    }

    private void setUpFilterList() {
        FilterData Data0 = new FilterData();
        String s_text0 = "\u048d";
        Data0.setText(s_text0);
        Data0.setAllCaps(false);
        Data0.setBacgroundColor(color0);
        Data0.setTextSize(22);
        // The typeface is copied into each entry when the entry is built. Typefaces loaded by
        // later init calls do not reach existing entries.
        Data0.setTypeface(typeFace);

        FilterData Data1 = new FilterData();
        Data1.setText(s_text0);
        Data1.setAllCaps(false);
        Data1.setBacgroundColor(color1);
        Data1.setTextSize(22);
        Data1.setTypeface(typeFace);

        FilterData Data2 = new FilterData();
        Data2.setText(s_text0);
        Data2.setAllCaps(false);
        Data2.setBacgroundColor(color2);
        Data2.setTextSize(22);
        Data2.setTypeface(typeFace);

        FilterData Data3 = new FilterData();
        Data3.setText(s_text0);
        Data3.setAllCaps(false);
        Data3.setBacgroundColor(color3);
        Data3.setTextSize(22);
        Data3.setTypeface(typeFace);

        FilterData Data4 = new FilterData();
        Data4.setText(s_text0);
        Data4.setAllCaps(false);
        Data4.setBacgroundColor(color4);
        Data4.setTextSize(22);
        Data4.setTypeface(typeFace);

        filterDataList.add(Data0);
        filterDataList.add(Data1);
        filterDataList.add(Data2);
        filterDataList.add(Data3);
        filterDataList.add(Data4);
    }


    private void setUpColors() {
        // Needs at least five highlight colours. Fewer throw ArrayIndexOutOfBoundsException, and
        // any beyond the fifth are ignored.
        String[] convert_highlight = this.mReaderThemeSettingVo.getReader().getDayMode().getHighlight().getHighlightColor().toArray(new String[0]);
        this.color0 = convert_highlight[0];
        this.color1 = convert_highlight[1];
        this.color2 = convert_highlight[2];
        this.color3 = convert_highlight[3];
        this.color4 = convert_highlight[4];
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_note_filter_item, parent, false);
        // Color.parseColor throws IllegalArgumentException if the theme's tab background is not a
        // valid colour string.
        itemView.setBackgroundColor(Color.parseColor(mReaderThemeSettingVo.getReader().getDayMode().getTableofcontents().getTabBg()));
        init();
        return new MobileHighlightFilterAdapter.ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MobileHighlightFilterAdapter.ItemViewHolder itemHolder = (MobileHighlightFilterAdapter.ItemViewHolder) holder;
        FilterData filterData = filterDataList.get(position);
        itemHolder.tvCheckBox.setText(filterData.getText());
        itemHolder.tvCheckBox.setTextSize(filterData.getTextSize());
        // The cell background comes from the filter popup theme. The entry's highlight colour,
        // stored as bacgroundColor, is used as the text colour of the marker.
        itemHolder.tvCheckBox.setBackgroundColor(Color.parseColor(mReaderThemeSettingVo.getReader().getDayMode().getMyData().getFilterPopup().getBackground()));
        itemHolder.tvCheckBox.setTextColor(Color.parseColor(filterData.getBacgroundColor()));
        itemHolder.tvCheckBox.setAllCaps(filterData.isAllCaps());
        itemHolder.tvCheckBox.setTypeface(filterData.getTypeface());
        // The final position is captured in the listener. This stays valid because the list is
        // always five entries and never changes order.
        itemHolder.tvCheckBox.setOnClickListener(new android.view.View.OnClickListener (){
            @Override
            public void onClick(View view) {
                TextView textCheck = (TextView) view;
                // contentEquals compares the characters of the TextView's CharSequence, so spans
                // or other CharSequence types still match the marker.
                if ("\u048d".contentEquals(textCheck.getText())) {
                    textCheck.setText("\u048e");
                    filterDataList.get(position).setText("\u048e");
                } else {
                    textCheck.setText("\u048d");
                    filterDataList.get(position).setText("\u048d");
                }
                // A new list is built on each tap rather than the caller's list being modified. It
                // collects every selected entry in position order, so with positions 0 and 3
                // selected it holds [color0, color3].
                mSelectedColorList = new ArrayList<>();

                for (FilterData filter : filterDataList) {
                    if (filter.getText().equals("\u048e")) {
                        mSelectedColorList.add(filter.getBacgroundColor());
                    }
                }

                if (listener != null) {
                    // Called on every toggle, not just when the user applies a choice. A null
                    // listener means the selection is only kept here.
                    listener.onApplyButtonClicked(mSelectedColorList); // Passing selected filters to the listener
                }



            }

        });
    }

    @Override
    public int getItemCount() {
        // Fixed at five to match the five entries that init builds in onCreateViewHolder before
        // any bind reads them.
        return 5;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCheckBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvCheckBox = itemView.findViewById(R.id.filter_check);
        }
    }

    /**
     * A plain holder for one toggle: the marker text, the highlight colour and how to render it.
     * Its text field is changed in place as selections change.
     */
    static class FilterData {
        private boolean allCaps;
        private String bacgroundColor;
        private String text;
        private int textSize;
        private Typeface typeface;

        public String getText() {
            return this.text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public Typeface getTypeface() {
            return this.typeface;
        }

        public void setTypeface(Typeface typeface) {
            this.typeface = typeface;
        }

        public boolean isAllCaps() {
            return this.allCaps;
        }

        public void setAllCaps(boolean allCaps) {
            this.allCaps = allCaps;
        }

        public int getTextSize() {
            return this.textSize;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public String getBacgroundColor() {
            return this.bacgroundColor;
        }

        public void setBacgroundColor(String bacgroundColor) {
            this.bacgroundColor = bacgroundColor;
        }
    }
}
