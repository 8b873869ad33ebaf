/*
 * Each controller gets its own new TouchSimulator for the same activity.
 */
package unnamed;

import org.yy.cast.web.WebActivity;

/**
 * 为网页创建鼠标光标控制器
 */
public class CursorControllerFactory {
    public static CursorController create(WebActivity activity) {
        return new CursorController(activity, new TouchSimulator(activity));
    }
}
