/* Stand-in for the TV middleware (com.tvos), which is not served: a tuner is a device. */
package com.tvos.common;

/** Entry point of the middleware: hands out its one channel manager. */
public final class TvManager {

    private static final ChannelManager channelManager = new ChannelManager();

    private TvManager() {
    }

    public static ChannelManager getChannelManager() {
        return channelManager;
    }
}
