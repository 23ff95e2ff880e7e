/*
 * Holds one progress value that setProgressWithAnimation drives through a ValueAnimator, while
 * onDraw turns it into a sweep angle inside a square fitted to the view's smaller side. Both
 * paints share one stroke width of six density-independent pixels. The track gets the arc's colour
 * at low alpha, so setColor recolours both at once.
 */
package dev.prilavo.openvpn3.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a progress value from 0 to 100 as an arc over a faint full circle, starting at the top
 * and running clockwise.
 */
public class CircleProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every onDraw so that drawing allocates no rectangle.
     */
    private final RectF bounds = new RectF();
    private float progress;
    private ValueAnimator animator;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp converted to pixels, e.g. 18 px at density 3.
        float stroke = 6 * context.getResources().getDisplayMetrics().density;
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeWidth(stroke);
        this.arcPaint.setStyle(Paint.Style.STROKE);
        this.arcPaint.setStrokeWidth(stroke);
        // Only the arc gets round ends; the track is a closed circle and needs none.
        this.arcPaint.setStrokeCap(Paint.Cap.ROUND);
        this.setColor(Color.GRAY);
    }

    public float getProgress() {
        return this.progress;
    }

    /**
     * Moves the progress from its current value to the given one (0 to 100) over 500 ms. A new
     * call cancels an animation still running.
     */
    public void setProgressWithAnimation(float value) {
        if (this.animator != null) {
            this.animator.cancel();
        }
        // Starts from the current value, even in the middle of an animation, so a replaced
        // animation carries on without a jump.
        this.animator = ValueAnimator.ofFloat(this.progress, value);
        this.animator.setDuration(500);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the animated value and asks for a redraw; onDraw reads the
                // value from there.
                CircleProgressBar.this.progress = (Float) animation.getAnimatedValue();
                CircleProgressBar.this.invalidate();
            }
        });
        this.animator.start();
    }

    /** Colours the arc, and the track in the same colour at low alpha. */
    public void setColor(int color) {
        this.arcPaint.setColor(color);
        // Alpha 48 of 255 keeps the same RGB at roughly a fifth of full opacity.
        this.trackPaint.setColor(Color.argb(48, Color.red(color), Color.green(color), Color.blue(color)));
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so insetting by half the stroke keeps it from
        // being clipped at the view's border.
        float inset = this.arcPaint.getStrokeWidth() / 2;
        // The smaller side makes a true circle; in a wider view it sits at the left, in a taller
        // one at the top.
        float size = Math.min(this.getWidth(), this.getHeight());
        this.bounds.set(inset, inset, size - inset, size - inset);
        canvas.drawOval(this.bounds, this.trackPaint);
        // -90 degrees is the top; for example progress 25 sweeps 90 degrees clockwise to the
        // right-hand side.
        canvas.drawArc(this.bounds, -90, 360 * this.progress / 100, false, this.arcPaint);
    }
}
