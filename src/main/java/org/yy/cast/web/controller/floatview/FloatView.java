package org.yy.cast.web.controller.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * The browser's cursor: an arrow whose tip is the view's top-left corner, so moving the view
 * (setX/setY) moves the point it clicks. init sizes it for the screen once at start.
 */
public class FloatView extends View {
    public static int size;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path arrow = new Path();

    public static void init(Context context) {
        size = Math.round(24 * context.getResources().getDisplayMetrics().density);
    }

    public FloatView(Context context) {
        super(context);
        if (size == 0) {
            init(context);
        }
        arrow.moveTo(1, 1);
        arrow.lineTo(1, size * 0.9f);
        arrow.lineTo(size * 0.3f, size * 0.65f);
        arrow.lineTo(size * 0.65f, size * 0.65f);
        arrow.close();
        setFocusable(false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPath(arrow, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(0xFF202020);
        canvas.drawPath(arrow, paint);
    }
}
