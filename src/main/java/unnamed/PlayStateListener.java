package unnamed;

/**
 * Receives the player's play states (-1 error, 0 idle, 1 preparing, 2 prepared, 3 playing,
 * 4 paused, 5 completed, 6 buffering, 7 buffered, 8 start abort).
 */
public interface PlayStateListener {
    void onPlayStateChanged(int playState);
}
