/*
 * Connects UdpCommunicator to the command handler: each received message goes straight to
 * handleMessage on the calling thread.
 */
package unnamed;

/**
 * 把收到的每条UDP指令交给CastCommandHandler处理
 */
public class CommandCallback implements UdpCommunicator.Callback {

    public final CastCommandHandler handler;

    public CommandCallback(CastCommandHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onMessage(UdpMessage message) {
        handler.handleMessage(message);
    }
}
