/*
 * Audio playback controller driven by D-pad keys: it shows the title, times, a seek bar and a wave
 * animation. Each play state is mirrored into the wave and pause icon, then forwarded to the
 * listener given at construction. Left and right key presses move a pending position without
 * seeking, and releasing the key commits it through seek, so changePosition and seek share
 * position, repeatCount and mIsDragging. While mIsDragging is set, the periodic setProgress calls
 * are ignored so the preview is not overwritten. A child component can take over key handling
 * through childRequestKeyDispatch.
 */
package org.yy.cast.player.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.util.PlayerUtils;
import com.dueeeke.videoplayer.player.VideoView;

import org.yy.cast.tv.R;
import org.yy.cast.view.Wave;

import unnamed.PlayStateListener;
import unnamed.Logger;

public class AudioController extends BaseVideoController {
    public Wave wave;
    public SeekBar mSeekBar;
    public boolean mIsDragging;
    public TextView mCurrTime;
    public TextView mTotalTime;
    public TextView titleTV;
    public PlayStateListener playerStateChangeListener;

    public int mCurPlayState;
    public String mTitle;
    public View pauseView;
    public boolean paused;

    public long position;

    public AudioController(Context context, PlayStateListener listener) {
        super(context);
        paused = false;
        // -1 means no seek in progress
        position = -1;
        setEnableOrientation(false);
        playerStateChangeListener = listener;
        // Clickable and focusable so the request in onAttachedToWindow can give this view focus,
        // and it then receives D-pad key events.
        setClickable(true);
        setFocusable(true);
    }

    /**
     * Counts the steps in one key hold; changePosition uses it to switch from 5 s to 40 s steps,
     * and both a fresh hold and seek reset it.
     */
    public int repeatCount;

    @Override
    public int getLayoutId() {
        return R.layout.layout_controller_audio;
    }

    @Override
    public void initView() {
        super.initView();

        pauseView = findViewById(R.id.iv_pause);
        titleTV = findViewById(R.id.tv_title);
        // setTitle may have stored mTitle before the views existed; it is applied here once
        // titleTV is found.
        if (!TextUtils.isEmpty(mTitle)) {
            titleTV.setText(mTitle);
        }

        mCurrTime = findViewById(R.id.cover_player_controller_text_view_curr_time);
        mTotalTime = findViewById(R.id.cover_player_controller_text_view_total_time);
        mSeekBar = findViewById(R.id.cover_player_controller_seek_bar);
        wave = findViewById(R.id.wave);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        Logger.d("onPlayStateChanged playState=" + playState);
        // Keeps the wave animation and pause icon in step with the state; only the paused state
        // shows the icon and sets paused, and prepared and playing also start progress polling.
        switch (playState) {
            case VideoView.STATE_ERROR:
                pauseView.setVisibility(GONE);
                wave.stop();
                break;
            case VideoView.STATE_IDLE:
                paused = false;
                wave.stop();
                break;
            case VideoView.STATE_PREPARING:
                pauseView.setVisibility(GONE);
                wave.stop();
                break;
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_PLAYING:
                mControlWrapper.startProgress();
                paused = false;
                pauseView.setVisibility(GONE);
                wave.start();
                break;
            case VideoView.STATE_PAUSED:
                wave.stop();
                pauseView.setVisibility(VISIBLE);
                paused = true;
                break;
            case VideoView.STATE_PLAYBACK_COMPLETED:
                pauseView.setVisibility(GONE);
                wave.stop();
                break;
            case VideoView.STATE_BUFFERING:
                wave.stop();
                break;
            case VideoView.STATE_BUFFERED:
                wave.start();
                break;
        }

        // Forwarded for every state, including ones the switch ignores, after the local views are
        // updated.
        if (playerStateChangeListener != null) {
            playerStateChangeListener.onPlayStateChanged(playState);
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        super.setProgress(duration, position);
        // While a key seek is pending, the polled progress is dropped so the bar keeps showing the
        // previewed position.
        if (mIsDragging) {
            return;
        }

        updateProgressUI(duration, position);
    }

    private void updateProgressUI(int duration, int position) {
        Logger.d("updateProgressUI duration=" + duration + ",position=" + position);
        if (mSeekBar != null) {
            if (duration > 0) {
                mSeekBar.setEnabled(true);
                // Maps time onto the bar's range; for example, position 30000 of duration 120000
                // with a max of 1000 gives 250, and the double math keeps this from truncating to
                // 0.
                int pos = (int) (position * 1.0 / duration * mSeekBar.getMax());
                mSeekBar.setProgress(pos);
            } else {
                mSeekBar.setEnabled(false);
            }

            int percent = mControlWrapper.getBufferedPercentage();
            if (percent >= 95) { //解决缓冲进度不能100%问题
                mSeekBar.setSecondaryProgress(mSeekBar.getMax());
            } else {
                mSeekBar.setSecondaryProgress(percent);
            }
        }

        if (mTotalTime != null) {
            mTotalTime.setText(PlayerUtils.stringForTime(duration));
        }

        if (mCurrTime != null) {
            mCurrTime.setText(PlayerUtils.stringForTime(position));
        }
    }

	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Takes focus on attach so D-pad keys reach dispatchKeyEvent without the user moving focus
		// first.
		requestFocus();
	}
	
	@Override
	public void addControlComponent(IControlComponent... components) {
		for (IControlComponent component : components) {
			addControlComponent(component, false);
		}
	}
	
	/**
	 * When true, dispatchKeyEvent hands every key to the normal view dispatch so a child overlay
	 * handles it; DecodeView sets it through its control wrapper when it opens and closes.
	 */
	public boolean childKeyDispatch = false;
	
    @Override
	public void childRequestKeyDispatch(boolean needResponse) {
		childKeyDispatch = needResponse;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.d("dispatchKeyEvent keyCode=" + event.getKeyCode() + ",action=" + event.getAction() + ",childKeyDispatch=" + childKeyDispatch);
		if (childKeyDispatch) return super.dispatchKeyEvent(event);
		
		// A held left or right key repeats down events, and each one moves the pending position;
		// the matching up event commits it. Center toggles play only in a playback state, and
		// otherwise falls to the default dispatch.
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    changePosition(true);
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    changePosition(false);
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (isInPlaybackState()) {
                        mControlWrapper.show();
                        togglePlay();
                        return true;
                    }
                    break;
            }
        }
		else if(event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    seek();
                    return true;
            }
        }
		return super.dispatchKeyEvent(event);
	}

    private void seek() {
        // Dragging is cleared first so polling shows progress again. The seek runs only when a
        // position is pending and lies inside the media, so -1 or a value at or past the duration
        // is dropped.
        mIsDragging = false;
        long duration = mControlWrapper.getDuration();
        if (position >= 0 && position < duration) mControlWrapper.seekTo(position);
        position = -1;
        // Resetting the count makes the next hold start again with 5 s steps.
        repeatCount = 0;
    }

    private void changePosition(boolean isRight) {
        // This is set before the duration check, so with an unknown duration the bar freezes until
        // the key-up seek clears it, and that seek finds no pending position.
        mIsDragging = true;
        long duration = mControlWrapper.getDuration();
        if (duration <= 0) return;
        // The first step of a hold starts from the live playback position; later steps build on
        // the pending one.
        if (position < 0) {
            position = mControlWrapper.getCurrentPosition();
            repeatCount = 0;
        }
        // Presses 1 to 5 of a hold move 5000 ms each and later ones move 40000 ms, so eight right
        // presses from 0 reach 5×5000 + 3×40000 = 145000 before clamping.
        int step;
        if (repeatCount < 5) { // 5秒
            step = 5000;
        } else { // 40秒
            step = 40000;
        }
        repeatCount++;
        if (isRight) {
            // Example: with duration 60000 and position 58000, a right step gives 63000, which is
            // clamped to 57000.
            position += step;
            // Forward never goes past the end; it stops 3 s before it, or at 0 on shorter media.
            if (position >= duration) { // 快进到尾部时停在结束前3秒
                position = Math.max(duration - 3000, 0);
            }
        } else {
            position -= step;
            // Backward moves stop at 0; for example, 3000 minus 5000 becomes 0.
            if (position < 0) position = 0;
        }
        // Shows the preview directly, because setProgress is blocked while dragging.
        updateProgressUI((int)duration, (int)position);
    }


    /**
     * 是否处于播放状态
     */
    private boolean isInPlaybackState() {
        // mCurPlayState is kept by setPlayState.
        return mControlWrapper != null &&
                mCurPlayState != VideoView.STATE_ERROR &&
                mCurPlayState != VideoView.STATE_IDLE &&
                mCurPlayState != VideoView.STATE_PREPARING &&
                mCurPlayState != VideoView.STATE_PREPARED &&
                mCurPlayState != VideoView.STATE_START_ABORT &&
                mCurPlayState != VideoView.STATE_PLAYBACK_COMPLETED;
    }

	public void setTitle(String title) {
		mTitle = title;
		// Before initView runs, titleTV is null, so only mTitle is kept and initView applies it
		// later.
		if(titleTV != null) titleTV.setText(mTitle);
	}
	
	@Override
	public void setPlayState(int playState) {
        super.setPlayState(playState);
		// Stored for isInPlaybackState, which the center key checks before toggling play.
		mCurPlayState = playState;
	}

}
