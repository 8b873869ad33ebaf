/*
 * Task posted to the sniffer's handler that passes a found video URL to the sniffer's listener on
 * the handler's thread.
 */
package unnamed;

public class EnableCastRunnable implements Runnable {

    public final WebSniffer.JsBridge bridge;

    public final String source;

    public EnableCastRunnable(WebSniffer.JsBridge bridge, String source) {
        this.bridge = bridge;
        this.source = source;
    }

    @Override
    public void run() {
        // The listener is read when the task runs, so a null listener at that moment drops the
        // URL.
        if (bridge.sniffer.listener != null) {
            bridge.sniffer.listener.onResourceFound(source);
        }
    }
}
