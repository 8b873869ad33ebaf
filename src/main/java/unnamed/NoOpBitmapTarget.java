/*
 * Bitmap target that ignores every loaded bitmap, for loads whose result is not needed.
 */
package unnamed;

import android.graphics.Bitmap;

public class NoOpBitmapTarget extends BitmapTarget {
    public NoOpBitmapTarget() {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
    }
}
