// Stand-in for the dueeeke video player library (not served): player engine factory.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;

/** Names an engine; this stand-in plays every engine through android.media.MediaPlayer. */
public abstract class PlayerFactory {
    public MediaPlayer createPlayer(Context context) {
        return new MediaPlayer();
    }
}
