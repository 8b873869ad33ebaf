package unnamed;

/**
 * Posted by FavoriteManager: action 1 = added (data is the Link), 2 = removed (data is its url).
 */
public class FavoriteEvent {
    public int action;
    public Object data;

    public FavoriteEvent(int action, Object data) {
        this.action = action;
        this.data = data;
    }

    public int getAction() {
        return action;
    }
}
