package unnamed;

import android.content.Intent;

import org.dvb.providers.EpgProvider;

/** Tells the EPG provider's clients, at start and then periodically, that the EPG may have changed. */
public class EpgUpdater extends Thread {

    public static final long INTERVAL_MS = 60 * 1000;

    public final EpgProvider provider;

    public EpgUpdater(EpgProvider provider) {
        super("EpgUpdater");
        this.provider = provider;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                provider.getContext().sendBroadcast(new Intent(provider.updateAction));
                Thread.sleep(INTERVAL_MS);
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
