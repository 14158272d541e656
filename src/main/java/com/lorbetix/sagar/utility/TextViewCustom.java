/*
 * A TextView that draws its text in the Oswald-Regular.ttf font from the app's assets. Each
 * constructor sets this font on its own instance. It skips the font in the layout editor, where
 * isInEditMode is true.
 */
package com.lorbetix.sagar.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewCustom extends AppCompatTextView {

	public TextViewCustom(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont();

	}

	public TextViewCustom(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setCustomFont();
	}

	public TextViewCustom(final Context context) {
		super(context);
		setCustomFont();
	}

	private void setCustomFont() {
		if (!isInEditMode()) {
			// A new Typeface is created from assets for each view, with no caching between
			// instances.
			final Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Oswald-Regular.ttf");
			setTypeface(tf);
		}
	}
}
