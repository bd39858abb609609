/*
 * Spinner whose first entry is always an empty choice, followed by the link's keywords. setData
 * rebuilds the adapter and selects the stored answer. After that, the selection listener writes
 * each choice back to the link through setUserAnswer.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.commons.datamodel.LinkVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.hotspot.HotspotLink;
import app.reader.PageView;

/**
 * Drop-down of an activity-injection link: its choices are the link's keywords (the keyword of its
 * activity, separated by "|"), and the chosen one is kept as the link's answer.
 */
public class LinkDropDownViewer extends AppCompatSpinner implements PageView {

    private LinkVO linkData;
    private boolean zoomable = false;

    public LinkDropDownViewer(Context context) {
        super(context);
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (linkData != null) {
                    // Position 0 is the blank entry and sets the answer to an empty string; any
                    // other position stores the text of the chosen keyword.
                    linkData.setUserAnswer(position == 0 ? "" : (String) parent.getItemAtPosition(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void setData(HotspotLink data, boolean isZoomable) {
        LinkVO link = (LinkVO) data;
        List<String> choices = new ArrayList<>();
        // The leading blank lets the drop-down stay unanswered and gives a saved empty answer a
        // row to select.
        choices.add("");
        if (link.getKeyword() != null && !link.getKeyword().isEmpty()) {
            // split takes a regex, so the bar is escaped; "red|green" gives the choices "", "red"
            // and "green".
            choices.addAll(Arrays.asList(link.getKeyword().split("\\|")));
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, choices));
        // An answer that is not in the list gives -1, which falls back to the blank row at 0.
        int selected = choices.indexOf(link.getUserAnswer());
        setSelection(Math.max(selected, 0));
        linkData = link;
    }

    @Override
    public LinkVO getData() {
        return linkData;
    }

    @Override
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    @Override
    public boolean isZoomable() {
        return zoomable;
    }

    @Override
    public void setZoomScale(float zoomScale) {
        // the overlay lays the view out by its box and zoom on every layout pass
    }

    @Override
    public void setBookInfo(KitabooFixedBook bookInfo) {
    }
}
