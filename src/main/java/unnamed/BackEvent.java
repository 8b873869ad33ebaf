package unnamed;

/**
 * 返回上一页
 */
public class BackEvent {
}
