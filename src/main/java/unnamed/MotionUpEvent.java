package unnamed;

/**
 * 遥控器抬起，结束拖动网页
 */
public class MotionUpEvent {
}
