/*
 * Routes incoming UPnP control actions by their name. Play and the volume actions go to the
 * RendererService, whose results become the reply. Stop, pause, seek and the transport and
 * position queries are posted as PlaybackCommand events on the default EventBus for a playback
 * subscriber to handle. The returned boolean tells the UPnP stack whether the action was accepted.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.control.ActionListener;

public class AvTransportActionListener implements ActionListener {
  public final RendererService renderer;

  public AvTransportActionListener(RendererService renderer) {
    this.renderer = renderer;
  }

  @Override
  public boolean actionControlReceived(Action action) {
    Logger.d("actionControlReceived " + action.getName());
    // Starts true so the branches that only post an event report success without waiting for any
    // subscriber.
    boolean res = true;
    switch (action.getName()) {
      case "Play":
        res = renderer.onPlay(action);
        break;
      case "Stop":
        EventBus.getDefault().post(new PlaybackCommand(2));
        break;
      case "Pause":
        EventBus.getDefault().post(new PlaybackCommand(1));
        break;
      case "Seek":
        // Unit and Target are forwarded as raw strings; no parsing or validation happens here.
        String unit = action.getArgument("Unit").getValue();
        String target = action.getArgument("Target").getValue();
        PlaybackCommand command = new PlaybackCommand(3);
        command.unit = unit;
        command.target = target;
        EventBus.getDefault().post(command);
        break;
      case "GetTransportInfo":
        // With no subscriber registered, the query is answered directly as STOPPED/OK so the
        // controller still gets a reply.
        if (EventBus.getDefault().hasSubscriberForEvent(PlaybackCommand.class)) {
          command = new PlaybackCommand(10);
          command.fill(action);
          EventBus.getDefault().post(command);
        } else {
          action.setArgumentValue("CurrentTransportState", "STOPPED");
          action.setArgumentValue("CurrentTransportStatus", "OK");
        }
        break;
      case "GetPositionInfo":
        command = new PlaybackCommand(11);
        command.fill(action);
        EventBus.getDefault().post(command);
        break;
      case "GetVolume":
        renderer.onGetVolume(action);
        break;
      case "SetVolume":
        res = renderer.onSetVolume(action);
        break;
      case "GetVolumeDBRange":
        renderer.onGetVolumeDbRange(action);
        break;
      // Unrecognised action names are rejected with false.
      default:
        res = false;
    }
    return res;
  }
}
