/*
 * Callback that receives movement values with two, three or four float components.
 */
package unnamed;

public interface MotionCallback {

    void onMoveXY(float x, float y);

    void onMoveXYZ(float x, float y, float z);

    void onMoveXYZW(float x, float y, float z, float w);
}
