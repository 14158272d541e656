package com.lorbetix.sagar.background;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lorbetix.sagar.R;

/**
 * Paints a filled rounded rectangle in the base color behind its children. The view's own
 * background is kept transparent.
 */
public class BackgroundLayout extends FrameLayout {

	public float cornerRadius;
	public Paint basePaint;
	/**
	 * Empty until onSizeChanged has run, which a layout left at zero size never calls.
	 */
	public RectF rect = new RectF();

	public BackgroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public BackgroundLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BackgroundLayout(Context context) {
		super(context);
		init();
	}

	public void init() {
		setBaseColor(getContext().getResources().getColor(R.color.colorPrimary));
		// Giving the layout a background, even a transparent one, stops ViewGroup from skipping
		// onDraw.
		setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// rect is empty, and draws nothing, until onSizeChanged has run. cornerRadius stays 0,
		// giving square corners, until setCornerRadius is called.
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, basePaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		//update rect to new size
		rect = new RectF(0, 0, w, h);
	}

	/**
	 * Set base color. this is the color with which UI is drawn
	 * and not the background color of this layout.
	 *
	 * @param color base color
	 */
	public void setBaseColor(int color){
		// A new Paint is made on each call and nothing invalidates the view, so the color shows on
		// the next redraw.
		basePaint = new Paint();
		basePaint.setColor(color);
		basePaint.setStyle(Paint.Style.FILL); // Android default;
	}

	/**
	 * Corner radius of layout's corners in dp.
	 *
	 * @param dp corner radius
	 */
	public void setCornerRadius(final float dp){
		// Stored in pixels and truncated, e.g. 5dp at density 1.5 gives 7px.
		cornerRadius = DensityUtil.dpToPx(dp, getContext());
	}
}
