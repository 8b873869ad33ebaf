package unnamed;

/**
 * 遥控器单击，在光标处点击
 */
public class SingleTapEvent {
}
