package unnamed;

/**
 * 遥控器按下，开始拖动网页
 */
public class MotionDownEvent {
}
