/*
 * A text view that carries one IPage reference beside its text, so the page can be read back from
 * the view itself.
 */
package com.rentalio.customui.printPage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.rentalio.commons.datamodel.IPage;

/**
 * The print icon on a page. It keeps the page it belongs to, so a tap prints that page.
 */
public class PrintPageIconView extends AppCompatTextView {
    /**
     * Null until setPageDetail runs, and readers of getPageDetail must allow for that.
     */
    private IPage pageDetail;

    public PrintPageIconView(Context context) {
        super(context);
    }

    public PrintPageIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IPage getPageDetail() {
        return pageDetail;
    }

    public void setPageDetail(IPage pageDetail) {
        this.pageDetail = pageDetail;
    }
}
