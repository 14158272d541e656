/*
 * Draws a grey full ring, a yellow arc over it for the progress out of MAX, and centred text
 * inside. Setting the progress or the text invalidates the view, so onDraw repaints with the new
 * values. The ring is sized to the view's current width and height on each draw.
 */
package com.lorbetix.sagar.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose filled part follows the progress, with a text inside: VidPlay's reward countdown.
 */
public class DonutProgress extends View {
    /**
     * The progress that fills the ring: the countdown's 15 seconds.
     */
    private static final float MAX = 15;
    private float progress = 0;
    private String text = "";
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // Sizes are given in dp and scaled by density; for example, 4 dp is 8 px at density 2.
        ringPaint.setStrokeWidth(4 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public void setDonut_progress(String progress) {
        // Float.parseFloat throws NumberFormatException on text that is not a number.
        this.progress = Float.parseFloat(progress);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is inset by half the stroke width so its outer edge meets the view's edge
        // instead of being clipped.
        float inset = ringPaint.getStrokeWidth() / 2;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        ringPaint.setColor(Color.DKGRAY);
        canvas.drawOval(ring, ringPaint);
        ringPaint.setColor(Color.YELLOW);
        // The arc starts at -90°, the top, and sweeps clockwise; progress 5 gives 360*5/15 = 120°,
        // and values above 15 are capped at a full circle.
        canvas.drawArc(ring, -90, 360 * Math.min(progress, MAX) / MAX, false, ringPaint);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs are centred vertically.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
    }
}
