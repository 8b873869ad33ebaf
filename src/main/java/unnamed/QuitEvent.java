package unnamed;

/**
 * 退出浏览器
 */
public class QuitEvent {
}
