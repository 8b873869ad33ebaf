package unnamed;

/**
 * 前进到下一页
 */
public class ForwardEvent {
}
