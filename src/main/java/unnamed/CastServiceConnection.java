/*
 * Stores the service's renderer in PlayerActivity.reporter while bound and clears it when the
 * connection is lost.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.yy.cast.CastService;
import org.yy.cast.player.PlayerActivity;

/**
 * Takes the renderer from the bound CastService and reports the playing url to it.
 */
public class CastServiceConnection implements ServiceConnection {
    public final PlayerActivity activity;

    public CastServiceConnection(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to CastService's own; getCastServer may give null, and then nothing
        // is reported.
        RendererService reporter = ((CastService.CastBinder) service).getCastServer();
        activity.reporter = reporter;
        if (reporter != null) {
            activity.reportPlayingUrl();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so the activity stops reporting to a service that is gone.
        activity.reporter = null;
    }
}
