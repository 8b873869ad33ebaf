/*
 * Command that, when executed, asks the owner Player's controller to seek to a position and
 * timestamp fixed at construction.
 */
package unnamed;

import java.io.IOException;

/**
 * 定位命令
 */
public class SeekCommand extends BaseCommand {

    public final Player owner;
    public final int position;
    public final long timestamp;

    public SeekCommand(Player owner, String front, Object[] extras, int position, long timestamp) {
        super(front, extras);
        this.owner = owner;
        this.position = position;
        this.timestamp = timestamp;
    }

    @Override
    public void execute() {
        try {
            // An IOException from seekTo is caught and dropped, so execute returns normally and
            // the caller never sees the failure.
            owner.controller.seekTo(position, timestamp);
        } catch (IOException e) {

        }
    }

}
