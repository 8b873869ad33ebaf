/*
 * Runnable that opens the web URL of the listener's host item through a new WebUrlOpener, using
 * the host's Context.
 */
package unnamed;

public class OpenWebUrlTask implements Runnable {

    public final WebUrlListener owner;

    public OpenWebUrlTask(WebUrlListener listener) {
        this.owner = listener;
    }

    @Override
    public void run() {
        new WebUrlOpener().open(this.owner.host.getContext(), WebHost.getItem(this.owner.host).webUrl);
    }
}
