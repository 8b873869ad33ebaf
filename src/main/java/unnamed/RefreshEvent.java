package unnamed;

/**
 * 刷新网页
 */
public class RefreshEvent {
}
