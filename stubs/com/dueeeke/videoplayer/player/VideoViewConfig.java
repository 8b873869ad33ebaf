// Stand-in for the dueeeke video player library (not served): global player settings.
package com.dueeeke.videoplayer.player;

public class VideoViewConfig {
    /** Read by name through reflection (MainActivity, SettingsFragment). */
    private PlayerFactory mPlayerFactory;
    private ProgressManager mProgressManager;
    private boolean mIsEnableLog;

    private VideoViewConfig(Builder builder) {
        mPlayerFactory = builder.mPlayerFactory != null ? builder.mPlayerFactory : AndroidMediaPlayerFactory.create();
        mProgressManager = builder.mProgressManager;
        mIsEnableLog = builder.mIsEnableLog;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public PlayerFactory getPlayerFactory() {
        return mPlayerFactory;
    }

    public ProgressManager getProgressManager() {
        return mProgressManager;
    }

    public boolean isLogEnabled() {
        return mIsEnableLog;
    }

    /**
     * The builder offers only a factory, a progress manager and logging, while the library's
     * builder also covers audio focus, mobile-network playback, render views and screen scale.
     */
    public static class Builder {
        private PlayerFactory mPlayerFactory;
        private ProgressManager mProgressManager;
        private boolean mIsEnableLog;

        public Builder setPlayerFactory(PlayerFactory playerFactory) {
            mPlayerFactory = playerFactory;
            return this;
        }

        public Builder setProgressManager(ProgressManager progressManager) {
            mProgressManager = progressManager;
            return this;
        }

        public Builder setLogEnabled(boolean enabled) {
            mIsEnableLog = enabled;
            return this;
        }

        public VideoViewConfig build() {
            return new VideoViewConfig(this);
        }
    }
}
