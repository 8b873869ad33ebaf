package unnamed;

import org.cybergarage.upnp.Action;

/**
 * A DLNA AVTransport command for the player, posted on the event bus. Events: 0 play, 1 pause,
 * 2 stop, 3 seek, 10 transport info query, 11 position info query. The queries carry the UPnP
 * action, whose output arguments the player fills through replyState / replyProgress.
 */
public class PlaybackCommand {
    public final int event;
    public float speed = 1f;
    public String unit;
    public String target;
    public Action action;

    public PlaybackCommand(int event) {
        this.event = event;
    }

    public void fill(Action action) {
        this.action = action;
    }

    /** state: 0 playing, 1 paused, anything else stopped. */
    public void replyState(int state, float speed) {
        if (action == null) return;
        action.setArgumentValue("CurrentTransportState",
                state == 0 ? "PLAYING" : state == 1 ? "PAUSED_PLAYBACK" : "STOPPED");
        action.setArgumentValue("CurrentTransportStatus", "OK");
        action.setArgumentValue("CurrentSpeed",
                speed == (int) speed ? String.valueOf((int) speed) : String.valueOf(speed));
    }

    /** Both times in the "H:MM:SS" form. */
    public void replyProgress(String duration, String position) {
        if (action == null) return;
        action.setArgumentValue("TrackDuration", duration);
        action.setArgumentValue("RelTime", position);
        action.setArgumentValue("AbsTime", position);
    }
}
