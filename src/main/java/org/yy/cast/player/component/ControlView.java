/*
 * Seek bar overlay for a video player: it shows the title, current and total time and buffered
 * progress, appears and hides with the controller, and lets the user drag to seek. Periodic
 * setProgress calls from the wrapper fill the bar. The touch callbacks set mIsDragging, which
 * pauses those updates, and also stop polling and auto-hide. They preview the time while dragging,
 * then seek and restart both on release. The wrapper handed over in attach must be set before any
 * of these callbacks run.
 */
package org.yy.cast.player.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.util.PlayerUtils;
import com.dueeeke.videoplayer.player.VideoView;

import org.yy.cast.tv.R;

public class ControlView extends FrameLayout implements IControlComponent, SeekBar.OnSeekBarChangeListener {

    public ControlWrapper mControlWrapper;
    public boolean mIsDragging;
    public String mTitle;
    public TextView mTopTitle;
    public TextView mCurrTime;
    public TextView mTotalTime;
    public SeekBar mSeekBar;


    public ControlView(@NonNull Context context) {
        super(context);
        // Starts hidden; onVisibilityChanged shows it when the controller does.
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_controller_cover, this, true);

        mTopTitle = findViewById(R.id.cover_player_controller_text_view_video_title);
        mCurrTime = findViewById(R.id.cover_player_controller_text_view_curr_time);
        mTotalTime = findViewById(R.id.cover_player_controller_text_view_total_time);
        mSeekBar = findViewById(R.id.cover_player_controller_seek_bar);

        // Registers this view for the touch callbacks below.
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Idle and completion hide the controls and reset both bar progresses to 0; playing starts
        // progress polling.
        switch (playState) {
            case VideoView.STATE_ERROR:
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_START_ABORT:
                setVisibility(GONE);
                break;
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                mControlWrapper.hide();
                mSeekBar.setProgress(0);
                mSeekBar.setSecondaryProgress(0);
                break;
            case VideoView.STATE_PLAYING:
                mControlWrapper.startProgress();
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    /**
     * 更新进度，包括进度条进度，时间
     */
    @Override
    public void setProgress(int duration, int position) {
        // Skipped while the user drags, so polling does not pull the thumb away from the finger.
        if (mIsDragging) {
            return;
        }

        if (mSeekBar != null) {
            if (duration > 0) {
                mSeekBar.setEnabled(true);
                // Example: position 30000 of duration 120000 with a max of 1000 gives 250.
                int pos = (int) (position * 1.0 / duration * mSeekBar.getMax());
                mSeekBar.setProgress(pos);
            } else {
                // With no known duration the bar is disabled, so it cannot be dragged.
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
    public void onLockStateChanged(boolean isLocked) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops polling and the auto-hide timer so neither moves the thumb nor hides the bar
        // mid-drag.
        mIsDragging = true;
        mControlWrapper.stopProgress();
        mControlWrapper.stopFadeOut();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores changes made by setProgress itself; only user drags update the time text.
        if (!fromUser) {
            return;
        }

        long duration = mControlWrapper.getDuration();
        // Multiplying in long before dividing keeps precision; for example, duration 200000,
        // progress 500 and max 1000 give 100000.
        long newPosition = (duration * progress) / mSeekBar.getMax();
        if (mCurrTime != null) mCurrTime.setText(PlayerUtils.stringForTime((int) newPosition));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long duration = mControlWrapper.getDuration();
        long newPosition = (duration * seekBar.getProgress()) / mSeekBar.getMax();
        mControlWrapper.seekTo((int) newPosition);
        // mIsDragging is cleared before polling restarts so the first new tick is shown.
        mIsDragging = false;
        mControlWrapper.startProgress();
        mControlWrapper.startFadeOut();
    }

    public void setTitle(String title) {
        // A null title becomes empty, so the title view never receives null from here.
        mTitle = title != null ? title : "";
        if (mTopTitle != null) mTopTitle.setText(mTitle);
    }

    @Override
    public void onControllerEvent(int eventCode, Object extra) {
        
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplies the stored title when the view is attached.
        mTopTitle.setText(mTitle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
