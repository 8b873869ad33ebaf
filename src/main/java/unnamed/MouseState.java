/*
 * Mutable holder of one pressed flag, used directly or through its accessors.
 */
package unnamed;

/**
 * 网页里模拟触摸的状态：手指是否按下（按下后的移动才是拖动）
 */
public class MouseState {
    public boolean pressed;

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
}
