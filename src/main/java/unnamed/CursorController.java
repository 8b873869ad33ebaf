/*
 * The cursor position is kept in screen pixels, clamped to the screen, and copied to the
 * FloatView, whose top-left is the arrow's tip; touchMove and touchUp act only while the
 * activity's MouseState says pressed, and destroy stops the simulator and removes the view.
 */
package unnamed;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.yy.cast.web.WebActivity;
import org.yy.cast.web.controller.floatview.FloatView;

/**
 * 网页上的鼠标：用 FloatView 画出光标，点击和拖动交给 TouchSimulator 注入触摸事件
 */
public class CursorController {
    public final WebActivity activity;
    public final TouchSimulator simulator;
    public final FloatView cursorView;
    public int cursorX;
    public int cursorY;

    public CursorController(WebActivity activity, TouchSimulator simulator) {
        this.activity = activity;
        this.simulator = simulator;
        cursorView = new FloatView(activity);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(cursorView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Starts at the screen's centre: 1920×1080 gives (960, 540).
        cursorX = activity.screenWidth / 2;
        cursorY = activity.screenHeight / 2;
        updateCursor();
    }

    /** 光标移动 (dx, dy)，不超出屏幕 */
    public void moveCursor(int dx, int dy) {
        // Clamped to 0..width-1: width 1920, x 1900, dx 50 gives 1919.
        cursorX = Math.max(0, Math.min(cursorX + dx, activity.screenWidth - 1));
        cursorY = Math.max(0, Math.min(cursorY + dy, activity.screenHeight - 1));
        updateCursor();
    }

    public void touchDown() {
        MouseState state = activity.mouseState;
        if (state != null) {
            state.setPressed(true);
        }
        // The press is injected even when no MouseState exists, though later moves and the release
        // are then skipped.
        simulator.press();
    }

    /** 按下后的拖动；未按下时不注入 */
    public void touchMove(float dx, float dy) {
        MouseState state = activity.mouseState;
        if (state == null || !state.isPressed()) {
            return;
        }
        // Fractions are cut off: dx 2.7 moves 2.
        simulator.moveBy((int) dx, (int) dy);
    }

    public void touchUp() {
        MouseState state = activity.mouseState;
        if (state == null || !state.isPressed()) {
            return;
        }
        state.setPressed(false);
        simulator.release();
    }

    /** 在光标处点击 */
    public void click() {
        // A tap at the cursor, independent of any drag.
        simulator.tap(cursorX, cursorY);
    }

    public Point getCursorPosition() {
        return new Point(cursorX, cursorY);
    }

    public void destroy() {
        simulator.quit();
        if (cursorView.getParent() != null) {
            ((ViewGroup) cursorView.getParent()).removeView(cursorView);
        }
    }

    public final void updateCursor() {
        cursorView.setX(cursorX);
        cursorView.setY(cursorY);
        // Raised on each move so views added to the decor later don't cover it.
        cursorView.bringToFront();
    }
}
