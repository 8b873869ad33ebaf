/*
 * Custom view that draws a row of vertical bars whose heights move between random values. onLayout
 * builds one looping ValueAnimator per bar, along with the paint and bar widths taken from the
 * measured size. onDraw reads each animator's current value as that bar's height. Each animator
 * also carries a WaveUpdateListener given this view. start and stop run, pause or resume every
 * animator, with running and started guarding against repeated calls. onLayout must run before
 * start, stop or onDraw, because the animator list is created there.
 */
package org.yy.cast.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;
import unnamed.WaveUpdateListener;

/**
 * @title 柱状波形动画
 */
public class Wave extends View {
    /**
     * One animator per bar, replaced with fresh ones on every layout pass.
     */
    public List<ValueAnimator> animators;
    public Paint paint;
    /**
     * ARGB colour of the bars, applied to the paint in onLayout.
     */
    public int barColor = 0xFF1FD06A;
    public int viewWidth;
    public int viewHeight;
    /**
     * Milliseconds for one pass through an animator's random points; with REVERSE, the next pass
     * runs the points backwards.
     */
    public int duration = 1000;
    /**
     * Number of bars, which is also the number of animators and of rectangles drawn per frame.
     */
    public int num = 30;
    /**
     * Slot width per bar, computed as viewWidth / num with integer division before widening; for
     * example 610 / 30 = 20.
     */
    public double wholeWidth;
    public double width;
    /**
     * Share of each slot that the bar fills, the rest being the gap; for example a 20 px slot
     * gives a 16 px bar and a 4 px gap.
     */
    public float widthPercent = 0.8f;

    /**
     * Set once the current animators have first been started; later calls to start resume them
     * instead of starting them.
     */
    public boolean started = false;
    /**
     * True between start and stop, which makes repeated start or stop calls no-ops.
     */
    public boolean running = false;

    public Wave(Context context) {
        super(context);
    }

    public Wave(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes directly, whatever the mode; they later set the slot width and the
        // maximum bar height.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Built here rather than in a constructor, because buildRandomPostionArray needs
        // viewHeight, which is known only after measuring. A later pass cancels the old ones, and
        // the new ones run at once while the wave runs, else from the next start.
        if (animators != null) {
            for (ValueAnimator anim : animators) {
                anim.cancel();
            }
        }
        started = running;
        animators = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            animators.add(buildAnimator());
            if (running) {
                animators.get(i).start();
            }
        }
        paint = new Paint();
        paint.setColor(barColor);
        wholeWidth = viewWidth / num;
        width = wholeWidth * widthPercent;
    }

    private ValueAnimator buildAnimator() {
        // ofFloat moves through the random heights in order, so each bar follows its own path.
        ValueAnimator anim = ValueAnimator.ofFloat(buildRandomPostionArray());
        anim.setDuration(duration);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setInterpolator(new LinearInterpolator());
        // Infinite repeats combined with REVERSE send the bar back along the same points instead
        // of jumping to the first one.
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.addUpdateListener(new WaveUpdateListener(this));
        return anim;
    }

    private float[] buildRandomPostionArray() {
        // Between 3 and 7 points: the random value in [0,5) truncates to 0..4, and 3 is added.
        int pointCount = (int) (Math.random() * 5) + 3;
        float[] points = new float[pointCount];
        for (int i = 0; i < pointCount; i++) {
            // Each point lies in [0, viewHeight), which is the range of a bar's height in pixels.
            points[i] = (float) (Math.random() * viewHeight);
        }
        return points;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < num; i++) {
            float animatedValue = (float) (animators.get(i).getAnimatedValue());
            // Bars grow upward from the bottom: the top is viewHeight minus the value and the
            // bottom is the canvas height. For example, with height 100 and value 30, bar i spans
            // y 70 to 100, starting at x = i * wholeWidth.
            canvas.drawRect((float) (i * wholeWidth), (float) (viewHeight - animatedValue),
                    (float) (i * wholeWidth + width), canvas.getHeight(), paint);
        }
    }

    public void start() {
        Logger.d("start running=" + running + ",started=" + started);
        if (running) {
            return;
        }
        running = true;
        // After the first start, API 19 and above resume the animators from where they were
        // paused; older versions start them again from the beginning.
        if (started) {
            for (ValueAnimator anim : animators) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    anim.resume();
                } else {
                    anim.start();
                }
            }
        } else {
            // The first start launches every animator together.
            started = true;
            for (ValueAnimator anim : animators) {
                anim.start();
            }
        }
    }

    public void stop() {
        Logger.d("stop running=" + running);
        if (!running) {
            return;
        }
        running = false;
        for (ValueAnimator anim : animators) {
            // On API 19 and above, pause keeps each animator's progress for resume; older versions
            // cancel instead, which stops each bar where it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                anim.pause();
            } else {
                anim.cancel();
            }
        }
    }
}
