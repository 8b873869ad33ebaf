/*
 * Chooses a drag/scale detector implementation by the running SDK level and attaches the given
 * callback before returning it.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {

    public static DragScaleDetector create(Context context, MotionCallback gestureListener) {
        DragScaleDetector gestureDetector;
        int sdkVersion = Build.VERSION.SDK_INT;
        // API levels below 5 (Eclair) get the Cupcake detector, levels 5 to 7 the Eclair one, and
        // level 8 (Froyo) or higher the Froyo one; for example, API 7 takes the Eclair branch.
        if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
            gestureDetector = new CupcakeDetector(context);
        } else if (sdkVersion < Build.VERSION_CODES.FROYO) {
            gestureDetector = new EclairDetector(context);
        } else {
            gestureDetector = new FroyoDetector(context);
        }
        gestureDetector.setOnGestureListener(gestureListener);
        return gestureDetector;
    }
}
