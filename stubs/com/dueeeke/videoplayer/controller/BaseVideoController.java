// Stand-in for the dueeeke video player library (not served): controller view over a VideoView.
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.player.VideoView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows and hides its components (hidden again 4 s after showing), polls progress once a second
 * while playing and passes the player's states on to every component.
 */
public abstract class BaseVideoController extends FrameLayout {
    public static final int DEFAULT_TIMEOUT = 4000;

    public ControlWrapper mControlWrapper;
    /** Components and whether each is private (its view not added here). */
    protected LinkedHashMap<IControlComponent, Boolean> mControlComponents = new LinkedHashMap<>();
    protected boolean mShowing;
    protected boolean mEnableOrientation;
    private boolean mIsStartProgress;

    private final Runnable mFadeOut = this::hide;

    /**
     * This polls every 1000 ms whatever the speed, whereas the library times the next tick to the
     * next whole second of playback, scaled by the speed.
     */
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            if (mControlWrapper == null) {
                mIsStartProgress = false;
                return;
            }
            setProgress((int) mControlWrapper.getDuration(), (int) mControlWrapper.getCurrentPosition());
            if (mControlWrapper.isPlaying()) {
                postDelayed(this, 1000);
            } else {
                mIsStartProgress = false;
            }
        }
    };

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected abstract int getLayoutId();

    protected void initView() {
        if (getLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        }
    }

    /** Called by VideoView.setVideoController. */
    public void setMediaPlayer(VideoView player) {
        mControlWrapper = new ControlWrapper(player, this);
        for (IControlComponent component : mControlComponents.keySet()) {
            component.attach(mControlWrapper);
        }
    }

    public void addControlComponent(IControlComponent... components) {
        for (IControlComponent component : components) {
            addControlComponent(component, false);
        }
    }

    public void addControlComponent(IControlComponent component, boolean isPrivate) {
        mControlComponents.put(component, isPrivate);
        if (mControlWrapper != null) {
            component.attach(mControlWrapper);
        }
        if (!isPrivate && component.getView() != null) {
            addView(component.getView(), 0);
        }
    }

    /**
     * The flag is only stored in this stub, and nothing turns the screen with the device. In the
     * library, its orientation listener reads this flag.
     */
    public void setEnableOrientation(boolean enableOrientation) {
        mEnableOrientation = enableOrientation;
    }

    /** Lets a shown component take the keys (true) or give them back (false). */
    public abstract void childRequestKeyDispatch(boolean required);

    public void notifyControllerEvent(int eventCode, Object extra) {
        for (IControlComponent component : mControlComponents.keySet()) {
            component.onControllerEvent(eventCode, extra);
        }
    }

    /**
     * Only the showing state is kept. With no lock state, no component ever gets
     * onLockStateChanged, unlike in the library, which has setLocked.
     */
    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        if (!mShowing) {
            mShowing = true;
            Animation anim = new AlphaAnimation(0f, 1f);
            anim.setDuration(300);
            for (IControlComponent component : mControlComponents.keySet()) {
                component.onVisibilityChanged(true, anim);
            }
        }
        startFadeOut();
    }

    public void hide() {
        stopFadeOut();
        if (mShowing) {
            mShowing = false;
            Animation anim = new AlphaAnimation(1f, 0f);
            anim.setDuration(300);
            for (IControlComponent component : mControlComponents.keySet()) {
                component.onVisibilityChanged(false, anim);
            }
        }
    }

    public void startFadeOut() {
        removeCallbacks(mFadeOut);
        postDelayed(mFadeOut, DEFAULT_TIMEOUT);
    }

    public void stopFadeOut() {
        removeCallbacks(mFadeOut);
    }

    public void startProgress() {
        if (mIsStartProgress) {
            return;
        }
        mIsStartProgress = true;
        post(mShowProgress);
    }

    public void stopProgress() {
        removeCallbacks(mShowProgress);
        mIsStartProgress = false;
    }

    protected void togglePlay() {
        mControlWrapper.togglePlay();
    }

    /** Progress tick: hands duration and position to every component. */
    protected void setProgress(int duration, int position) {
        for (IControlComponent component : mControlComponents.keySet()) {
            component.setProgress(duration, position);
        }
    }

    /** Called by the VideoView: components first, then onPlayStateChanged. */
    public void setPlayState(int playState) {
        for (IControlComponent component : mControlComponents.keySet()) {
            component.onPlayStateChanged(playState);
        }
        onPlayStateChanged(playState);
    }

    public void setPlayerState(int playerState) {
        for (Map.Entry<IControlComponent, Boolean> entry : mControlComponents.entrySet()) {
            entry.getKey().onPlayerStateChanged(playerState);
        }
    }

    /** Idle, error and completion stop polling and hide the components. */
    protected void onPlayStateChanged(int playState) {
        if (playState == VideoView.STATE_IDLE || playState == VideoView.STATE_ERROR
                || playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            stopProgress();
            hide();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopProgress();
        stopFadeOut();
    }
}
