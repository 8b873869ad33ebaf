/*
 * Links a screen receive thread to a MirrorPlayActivity. Start and stop set the activity's running
 * flag, and start also replies to the phone.
 */
package unnamed;

import org.yy.cast.mirror.MirrorPlayActivity;

/**
 * 镜像接收线程的回调：标记界面运行状态，并回复手机的mirror_start
 */
public class MirrorScreenCallback implements ScreenReceiveThread.Callback {

    public final MirrorPlayActivity activity;

    public MirrorScreenCallback(MirrorPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.setRunning(true);
        UdpMessage packet = activity.packet;
        ScreenReceiveThread thread = activity.screenThread;
        BaseCommandHandler server = BaseCommandHandler.getInstance();
        // The reply needs the stored request packet, the thread's status and a handler instance;
        // if any is missing, no reply is sent.
        if (packet != null && thread != null && server != null) {
            server.sendSuccess(packet, thread.getStatus());
        }
    }

    @Override
    public void onStop() {
        activity.setRunning(false);
    }
}
