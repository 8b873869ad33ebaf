package unnamed;

import com.tvos.dtv.common.DtvPlayer;

/** Listener that DTV registers on the platform's DTV player. */
public class DtvPlayerListener implements DtvPlayer.OnDtvPlayerEventListener {
}
