package unnamed;

/**
 * Posted when the player decoder changes: 0 Exo, 1 ijk, 2 the system player.
 */
public class DecodeChangedEvent {
    public final int mode;

    public DecodeChangedEvent(int mode) {
        this.mode = mode;
    }
}
