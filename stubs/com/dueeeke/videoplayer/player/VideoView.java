// Stand-in for the dueeeke video player library (not served): a video view playing through android.media.MediaPlayer.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;

/**
 * Plays its url with a MediaPlayer whichever PlayerFactory is set, and reports play states to its
 * controller: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed,
 * 6 buffering, 7 buffered, 8 start abort (no url). Scale types: 0 default, 1 16:9, 2 4:3,
 * 3 match parent, 4 original, 5 center crop.
 */
public class VideoView extends FrameLayout {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;
    public static final int STATE_START_ABORT = 8;
    public static final int PLAYER_NORMAL = 10;

    protected MediaPlayer mMediaPlayer;
    protected PlayerFactory mPlayerFactory;
    protected BaseVideoController mVideoController;
    protected RenderView mRenderView;
    protected String mUrl;
    protected long mCurrentPosition;
    protected int mCurrentPlayState = STATE_IDLE;
    protected int mBufferedPercentage;
    protected int mScreenScaleType;
    protected float mSpeed = 1f;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setPlayerFactory(PlayerFactory playerFactory) {
        mPlayerFactory = playerFactory;
    }

    /** The factory set here, else the one of VideoViewManager's config. */
    public PlayerFactory getPlayerFactory() {
        return mPlayerFactory != null ? mPlayerFactory : VideoViewManager.getConfig().getPlayerFactory();
    }

    public void setVideoController(BaseVideoController controller) {
        if (mVideoController != null) {
            removeView(mVideoController);
        }
        mVideoController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            if (controller.getParent() instanceof ViewGroup) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller.setPlayerState(PLAYER_NORMAL);
        }
    }

    /** Starts from idle, resumes from pause; a completed or failed play starts over. */
    public void start() {
        // In the completed and error states this stub replays, whereas the library's start does
        // nothing in those states and leaves that to replay.
        if (mCurrentPlayState == STATE_IDLE || mCurrentPlayState == STATE_START_ABORT) {
            startPlay();
        } else if (mCurrentPlayState == STATE_PLAYBACK_COMPLETED || mCurrentPlayState == STATE_ERROR) {
            replay(mCurrentPlayState == STATE_PLAYBACK_COMPLETED);
        } else if (isInPlaybackState() && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            applySpeed();
            setPlayState(STATE_PLAYING);
        }
    }

    /**
     * Unlike the library's startPlay, this requests no audio focus, shows no mobile-network
     * warning and never keeps the screen on.
     */
    protected void startPlay() {
        if (TextUtils.isEmpty(mUrl)) {
            setPlayState(STATE_START_ABORT);
            return;
        }
        ProgressManager progressManager = VideoViewManager.getConfig().getProgressManager();
        if (mCurrentPosition <= 0 && progressManager != null) {
            mCurrentPosition = progressManager.getSavedProgress(mUrl);
        }
        mMediaPlayer = getPlayerFactory().createPlayer(getContext());
        mMediaPlayer.setOnPreparedListener(mp -> {
            setPlayState(STATE_PREPARED);
            if (mCurrentPosition > 0) {
                mp.seekTo((int) mCurrentPosition);
            }
            mp.start();
            applySpeed();
            setPlayState(STATE_PLAYING);
        });
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            ProgressManager pm = VideoViewManager.getConfig().getProgressManager();
            if (mCurrentPosition > 0 && pm != null) {
                pm.saveProgress(mUrl, mCurrentPosition);
            }
            setPlayState(STATE_ERROR);
            return true;
        });
        mMediaPlayer.setOnCompletionListener(mp -> {
            mCurrentPosition = 0;
            ProgressManager pm = VideoViewManager.getConfig().getProgressManager();
            if (pm != null) {
                pm.saveProgress(mUrl, 0);
            }
            setPlayState(STATE_PLAYBACK_COMPLETED);
        });
        mMediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setPlayState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setPlayState(STATE_BUFFERED);
            }
            return false;
        });
        mMediaPlayer.setOnBufferingUpdateListener((mp, percent) -> mBufferedPercentage = percent);
        mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (mRenderView != null) {
                mRenderView.setVideoSize(width, height);
            }
        });
        mRenderView = new RenderView(getContext());
        addView(mRenderView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        try {
            mMediaPlayer.setDataSource(getContext(), Uri.parse(mUrl));
            mMediaPlayer.prepareAsync();
            setPlayState(STATE_PREPARING);
        } catch (Exception e) {
            setPlayState(STATE_ERROR);
        }
    }

    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            saveProgress();
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (isInPlaybackState() && !mMediaPlayer.isPlaying() && mCurrentPlayState == STATE_PAUSED) {
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    /** Plays the url again; false keeps the last position. */
    public void replay(boolean resetPosition) {
        // Here the player is released and a new one is built, whereas the library resets and
        // prepares its existing player again.
        getCurrentPosition();
        long position = resetPosition ? 0 : mCurrentPosition;
        releasePlayer();
        mCurrentPosition = position;
        if (resetPosition) {
            ProgressManager pm = VideoViewManager.getConfig().getProgressManager();
            if (pm != null) {
                pm.saveProgress(mUrl, 0);
            }
        }
        startPlay();
    }

    /** Stops and frees the player, back to idle. */
    public void release() {
        if (mCurrentPlayState == STATE_IDLE) {
            return;
        }
        saveProgress();
        releasePlayer();
        mCurrentPosition = 0;
        setPlayState(STATE_IDLE);
    }

    protected void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mRenderView != null) {
            removeView(mRenderView);
            mRenderView = null;
        }
        mBufferedPercentage = 0;
    }

    protected void saveProgress() {
        ProgressManager pm = VideoViewManager.getConfig().getProgressManager();
        getCurrentPosition();
        if (mCurrentPosition > 0 && pm != null) {
            pm.saveProgress(mUrl, mCurrentPosition);
        }
    }

    /** Before the player is prepared, the position is kept and sought once it is. */
    public void seekTo(long position) {
        mCurrentPosition = position;
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo((int) position);
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public long getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    /** Also remembers the position, so a failed play can start again from it. */
    public long getCurrentPosition() {
        if (!isInPlaybackState()) {
            return 0;
        }
        mCurrentPosition = mMediaPlayer.getCurrentPosition();
        return mCurrentPosition;
    }

    public int getBufferedPercentage() {
        return mMediaPlayer != null ? mBufferedPercentage : 0;
    }

    public int getCurrentPlayState() {
        return mCurrentPlayState;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        if (isPlaying()) {
            applySpeed();
        }
    }

    /**
     * This gives the stored speed even with no player or a source that ignored it, whereas the
     * library asks the player and gives 1 outside playback.
     */
    public float getSpeed() {
        return mSpeed;
    }

    protected void applySpeed() {
        if (Build.VERSION.SDK_INT >= 23 && mMediaPlayer != null) {
            try {
                PlaybackParams params = mMediaPlayer.getPlaybackParams();
                mMediaPlayer.setPlaybackParams(params.setSpeed(mSpeed));
            } catch (Exception ignored) {
                // the source does not support speed changes
            }
        }
    }

    public void setScreenScaleType(int screenScaleType) {
        mScreenScaleType = screenScaleType;
        if (mRenderView != null) {
            mRenderView.requestLayout();
        }
    }

    public int getScreenScaleType() {
        return mScreenScaleType;
    }

    protected boolean isInPlaybackState() {
        return mMediaPlayer != null
                && mCurrentPlayState != STATE_ERROR
                && mCurrentPlayState != STATE_IDLE
                && mCurrentPlayState != STATE_PREPARING
                && mCurrentPlayState != STATE_START_ABORT
                && mCurrentPlayState != STATE_PLAYBACK_COMPLETED;
    }

    protected void setPlayState(int playState) {
        mCurrentPlayState = playState;
        if (mVideoController != null) {
            mVideoController.setPlayState(playState);
        }
    }

    /** Surface sized by the video size and the scale type. */
    protected class RenderView extends SurfaceView implements SurfaceHolder.Callback {
        /**
         * This draws on a SurfaceView, whereas the library renders on a TextureView by default.
         */
        private int mVideoWidth;
        private int mVideoHeight;

        public RenderView(Context context) {
            super(context);
            getHolder().addCallback(this);
        }

        void setVideoSize(int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (mVideoWidth > 0 && mVideoHeight > 0 && width > 0 && height > 0 && mScreenScaleType != 3) {
                if (mScreenScaleType == 4) {
                    width = mVideoWidth;
                    height = mVideoHeight;
                } else {
                    float ratio = mScreenScaleType == 1 ? 16f / 9 : mScreenScaleType == 2 ? 4f / 3
                            : (float) mVideoWidth / mVideoHeight;
                    boolean wider = (float) width / height > ratio;
                    // fit inside the view, or for center crop (5) cover it
                    if (wider != (mScreenScaleType == 5)) {
                        width = (int) (height * ratio);
                    } else {
                        height = (int) (width / ratio);
                    }
                }
            }
            setMeasuredDimension(width, height);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // the size follows onMeasure
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(null);
            }
        }
    }
}
