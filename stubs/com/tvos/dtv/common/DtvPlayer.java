/* Stand-in for the TV middleware (com.tvos), which is not served: a tuner is a device.
 * No tuner here, so the player reports no events; it keeps the listener it is given. */
package com.tvos.dtv.common;

public class DtvPlayer {

    /** Receives the player's events. */
    public interface OnDtvPlayerEventListener {
    }

    private OnDtvPlayerEventListener listener;

    public void setOnDtvPlayerEventListener(OnDtvPlayerEventListener listener) {
        this.listener = listener;
    }
}
