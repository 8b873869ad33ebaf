package unnamed;

/**
 * 遥控器双击
 */
public class DoubleTapEvent {
}
