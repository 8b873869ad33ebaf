// Stand-in for the dueeeke video player library (not served): hands the player and the controller to components.
package com.dueeeke.videoplayer.controller;

import com.dueeeke.videoplayer.player.PlayerFactory;
import com.dueeeke.videoplayer.player.VideoView;

/**
 * This holds the VideoView itself rather than the library's player-control interface. It offers
 * only the calls below, without the library's full-screen, mute or lock toggles.
 */
public class ControlWrapper {
    private final VideoView mPlayer;
    private final BaseVideoController mController;

    public ControlWrapper(VideoView player, BaseVideoController controller) {
        mPlayer = player;
        mController = controller;
    }

    public void start() {
        mPlayer.start();
    }

    public void release() {
        mPlayer.release();
    }

    public void replay(boolean resetPosition) {
        mPlayer.replay(resetPosition);
    }

    public void setUrl(String url) {
        mPlayer.setUrl(url);
    }

    public String getUrl() {
        return mPlayer.getUrl();
    }

    public void setPlayerFactory(PlayerFactory playerFactory) {
        mPlayer.setPlayerFactory(playerFactory);
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public void seekTo(long position) {
        mPlayer.seekTo(position);
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public void togglePlay() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
    }

    public int getBufferedPercentage() {
        return mPlayer.getBufferedPercentage();
    }

    public float getSpeed() {
        return mPlayer.getSpeed();
    }

    public void setSpeed(float speed) {
        mPlayer.setSpeed(speed);
    }

    public void setScreenScaleType(int screenScaleType) {
        mPlayer.setScreenScaleType(screenScaleType);
    }

    public int getScreenScale() {
        return mPlayer.getScreenScaleType();
    }

    public void show() {
        mController.show();
    }

    public void hide() {
        mController.hide();
    }

    public void startProgress() {
        mController.startProgress();
    }

    public void stopProgress() {
        mController.stopProgress();
    }

    public void startFadeOut() {
        mController.startFadeOut();
    }

    public void stopFadeOut() {
        mController.stopFadeOut();
    }

    public void childRequestKeyDispatch(boolean required) {
        mController.childRequestKeyDispatch(required);
    }

    public void notifyControllerEvent(int eventCode, Object extra) {
        mController.notifyControllerEvent(eventCode, extra);
    }
}
