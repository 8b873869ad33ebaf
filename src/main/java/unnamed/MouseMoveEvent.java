/*
 * Immutable cursor-move event holding x and y offsets, exposed as public fields and through
 * getters.
 */
package unnamed;

/**
 * 遥控器移动鼠标光标，x/y 为位移
 */
public class MouseMoveEvent {
    public final int x;
    public final int y;

    public MouseMoveEvent(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
