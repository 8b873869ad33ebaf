/*
 * Immutable drag event holding x and y offsets, exposed as public fields and through getters.
 */
package unnamed;

/**
 * 遥控器拖动网页，x/y 为位移
 */
public class RemoteMotionEvent {
    public final int x;
    public final int y;

    public RemoteMotionEvent(int x, int y) {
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
