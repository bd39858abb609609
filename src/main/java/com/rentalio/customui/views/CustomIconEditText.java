/*
 * A RelativeLayout that inflates the same text-annotation layout as CustomAnnotationsView into
 * itself in each of its three constructors, so it can be built from code or from XML attributes;
 * it adds no behaviour of its own.
 */
package com.rentalio.customui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.rentalio.epubreader.R;

public class CustomIconEditText extends RelativeLayout{

	public CustomIconEditText(Context context) {
		super(context);
		inflateLayout(context);
	}

	private void inflateLayout(Context context) {
		RelativeLayout.inflate(context, R.layout.custom_text_annotations_view, this);
	}

	public CustomIconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

	public CustomIconEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout(context);
	}

}
