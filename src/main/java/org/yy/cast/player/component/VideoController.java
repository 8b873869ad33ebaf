/*
 * Turns remote-control keys into seeking, play toggling and panel events for a TV player, and
 * shows or hides the loading and pause indicators as the player state changes. On a playback error
 * or at the end of an episode, it marks itself as waiting for a new URL and asks the
 * WebParseEngine to resolve one. handleWebParseEvent then reloads the player with that URL, or
 * pushes the engine's title and sources to the ControlView and SelectionsView. A seek is built up
 * over repeated left/right key-downs in changePosition and applied once on key-up in seek. Both
 * views must be added through addControlComponent before parse events or completion arrive, and
 * destroy must be called to unregister from the EventBus.
 */
package org.yy.cast.player.component;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.yy.cast.player.bean.Selection;
import org.yy.cast.player.component.selection.SelectionsView;
import org.yy.cast.tv.R;

import unnamed.ConfigPrefs;
import unnamed.ControllerSelectionClickListener;
import org.greenrobot.eventbus.EventBus;
import unnamed.Logger;
import org.greenrobot.eventbus.Subscribe;
import unnamed.PlayStateListener;
import unnamed.SelectionClickListener;
import unnamed.WebParseEngine;
import unnamed.WebParseEvent;

public class VideoController extends BaseVideoController {
    /**
     * Set in the paused state and cleared in idle and playing, so buffering while paused does not
     * show the loading spinner.
     */
    public boolean paused = false;
    /**
     * While true, dispatchKeyEvent hands every key to the default dispatch so a child panel, such
     * as SelectionsView, handles the remote itself.
     */
    public boolean childKeyDispatch = false;
    /**
     * Copy of the last state passed to setPlayState, read by isInPlaybackState to decide whether
     * the center key may toggle play.
     */
    public int mCurPlayState;
    public ProgressBar mLoadingProgress;
    public View pauseView;
    public ControlView controlView;
    public SelectionsView selectionsView;
    public WebParseEngine webParseEngine;
    public PlayStateListener playerStateChangeListener;

    /**
     * Registers with the default EventBus so handleWebParseEvent receives parse results; that
     * registration lasts until destroy is called.
     */
    public VideoController(Context context, PlayStateListener playerStateChangeListener) {
        super(context);
        this.playerStateChangeListener = playerStateChangeListener;
        setEnableOrientation(false);
        setClickable(true);
        setFocusable(true);

        webParseEngine = WebParseEngine.getInstance();
        EventBus.getDefault().register(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_player_controller;
    }

    @Override
    public void addControlComponent(IControlComponent... components) {
        for (IControlComponent component : components) {
            if (component instanceof ControlView) {
                controlView = (ControlView) component;
            } else if (component instanceof SelectionsView) {
                selectionsView = (SelectionsView) component;
                selectionsView.setSelectionClickListener(selectionClickListener);
            }
            addControlComponent(component, false);
        }
    }

    @Override
    public void initView() {
        super.initView();

        mLoadingProgress = findViewById(R.id.loading);
        pauseView = findViewById(R.id.iv_pause);
    }

    /**
     * 处理子View事件
     */
    @Override
    public void childRequestKeyDispatch(boolean required) {
        Logger.d("childRequestKeyDispatch " + required);
        this.childKeyDispatch = required;
    }

    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.d("onAttachedToWindow ");
        requestFocus();
    }

    private boolean isInPlaybackState() {
        // Center key toggles play only in the states not excluded below, and only once a
        // control wrapper is attached.
        return (mControlWrapper != null &&
                mCurPlayState != VideoView.STATE_ERROR &&
                mCurPlayState != VideoView.STATE_IDLE &&
                mCurPlayState != VideoView.STATE_PREPARING &&
                mCurPlayState != VideoView.STATE_PREPARED &&
                mCurPlayState != VideoView.STATE_START_ABORT &&
                mCurPlayState != VideoView.STATE_PLAYBACK_COMPLETED);
    }

    /**
     * 处理按键交互事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-downs start actions and key-ups of left/right commit a seek; keys not handled below
        // fall through to the default dispatch.
        Logger.d("dispatchKeyEvent keyCode=" + event.getKeyCode() + ",action=" + event.getAction() + ",childKeyDispatch=" + childKeyDispatch);
        if (childKeyDispatch) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                    // Event 1 goes to every control component, and then the controller's own
                    // overlay is hidden.
                    notifyControllerEvent(1, null);
                    hide();
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Shows the controls so the scrubbed position drawn by changePosition is
                    // visible; holding the key repeats key-downs, each moving the target further.
                    mControlWrapper.show();
                    changePosition(false);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    mControlWrapper.show();
                    changePosition(true);
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // 10 shows the selections panel
                    notifyControllerEvent(10, null);
                    hide();
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (isInPlaybackState()) {
                        mControlWrapper.show();
                        togglePlay();
                        return true;
                    }
                    break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                // Releasing either arrow applies the position gathered during the key-downs.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    seek();
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        Logger.i("onPlayStateChanged = " + playState);
        switch (playState) {
            case VideoView.STATE_ERROR:
                // Set before calling parse so that the URL event the engine posts afterwards is
                // accepted by handleWebParseEvent and restarts playback.
                waitingVideoUrl = true;
                // Here parse gets false, while the prepared state calls it with true.
                webParseEngine.parse(mControlWrapper.getUrl(), false);
                mLoadingProgress.setVisibility(GONE);
                pauseView.setVisibility(GONE);
                break;
            case VideoView.STATE_IDLE:
                paused = false;
                mLoadingProgress.setVisibility(GONE);
                break;
            case VideoView.STATE_PLAYING:
                pauseView.setVisibility(GONE);
                paused = false;
                break;
            case VideoView.STATE_PAUSED:
                paused = true;
                mLoadingProgress.setVisibility(GONE);
                pauseView.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_BUFFERING:
                // A paused player can still report buffering; the spinner is skipped then so it
                // does not cover the pause icon.
                if (!paused) {
                    mLoadingProgress.setVisibility(VISIBLE);
                }
                break;
            case VideoView.STATE_BUFFERED:
                mLoadingProgress.setVisibility(GONE);
                break;
            case VideoView.STATE_PREPARED:
                webParseEngine.parse(mControlWrapper.getUrl(), true);
                mLoadingProgress.setVisibility(GONE);
                break;
            case VideoView.STATE_PREPARING:
                mLoadingProgress.setVisibility(VISIBLE);
                pauseView.setVisibility(GONE);
                break;
            case VideoView.STATE_PLAYBACK_COMPLETED:
                handleCompleteEvent();
                // Returns early: handleCompleteEvent decides whether listeners see completion, which
                // depends on the loop mode.
                return;
        }
        if (playerStateChangeListener != null) {
            playerStateChangeListener.onPlayStateChanged(playState);
        }
    }

    /**
     * 选集点击事件
     */
    public SelectionClickListener selectionClickListener = new ControllerSelectionClickListener(this);

    /**
     * Gate for type-1 parse events: true only after an error or after completion has requested
     * another selection, and cleared when a URL is taken, so URL events arriving otherwise are
     * ignored.
     */
    public boolean waitingVideoUrl = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWebParseEvent(WebParseEvent event) {
        Logger.i("handleWebParseEvent = " + event.type);
        switch (event.type) {
            case 1:
                Logger.i("handleWebParseEvent = waitingVideoUrl=" + waitingVideoUrl);
                if (waitingVideoUrl) {
                    waitingVideoUrl = false;
                    // The old player is released before the new URL is set and started, so
                    // playback restarts from scratch on the new address.
                    mControlWrapper.release();
                    mControlWrapper.setUrl(event.url);
                    mControlWrapper.start();
                }
                break;
            case 2:
                controlView.setTitle(webParseEngine.getTitle());
                selectionsView.setSources(webParseEngine.getSources(), webParseEngine.getDefaultSelection());
                break;
        }
    }

    /**
     * Puts the selections panel into URL-list mode, which clears any sources it was showing.
     */
    public void setSources(ArrayList<String> urls, String defUrl) {
        selectionsView.setVideoUrls(urls, defUrl);
    }

    /**
     * 处理音视频播放结束事件
     */
    private void handleCompleteEvent() {
        // Runs in place of the normal listener forwarding when playback ends, so the listener only
        // hears of completion in the branches below that call it.
        Logger.i("handleCompleteEvent");
        // The loop preference defaults to list loop: next episode or else repeat. Other values do
        // nothing.
        int loopMode = ConfigPrefs.getInt("loop", LoopView.TYPE_LIST_LOOP);
        WebParseEngine engine = WebParseEngine.getInstance();
        switch (loopMode) {
            case LoopView.TYPE_LIST_LOOP: // 播放完自动播放下一集，如果没有下一集重复当前
                if (engine.hasNext()) {
                    // Releases the player and sets waitingVideoUrl before asking the engine for
                    // the next selection, so a type-1 event posted as a result is not dropped; the
                    // spinner covers the gap.
                    mControlWrapper.release();
                    mLoadingProgress.setVisibility(VISIBLE);
                    waitingVideoUrl = true;
                    engine.next();
                    controlView.setTitle(engine.getTitle());
                } else {
                    // With no next episode, reselecting the current selection reloads it through
                    // the engine; only when there is none does the player replay its current URL.
                    Selection selection = engine.getCurrentSelection();
                    if (selection != null) {
                        mControlWrapper.release();
                        mLoadingProgress.setVisibility(VISIBLE);
                        waitingVideoUrl = true;
                        engine.select(selection);
                        controlView.setTitle(engine.getTitle());
                    } else {
                        mControlWrapper.replay(true);
                    }
                }
                break;
            case LoopView.TYPE_SINGLE_LOOP: // 循环播放当前选集
                // Release followed by start restarts the URL the wrapper already holds, without
                // asking the engine.
                mControlWrapper.release();
                mControlWrapper.start();
                break;
            case LoopView.TYPE_LIST_PLAY: // 播放完自动播放下一集，没有下一集不循环播放
                if (engine.hasNext()) {
                    mControlWrapper.release();
                    mLoadingProgress.setVisibility(VISIBLE);
                    waitingVideoUrl = true;
                    engine.next();
                    controlView.setTitle(engine.getTitle());
                } else {
                    if (playerStateChangeListener != null) {
                        // Listeners get completion only in modes where playback really stops.
                        playerStateChangeListener.onPlayStateChanged(VideoView.STATE_PLAYBACK_COMPLETED);
                    }
                }
                break;
            case LoopView.TYPE_SINGLE_PLAY: // 只播放一集
                if (playerStateChangeListener != null) {
                    playerStateChangeListener.onPlayStateChanged(VideoView.STATE_PLAYBACK_COMPLETED);
                }
                break;
        }
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        mCurPlayState = playState;
    }

    /**
     * Number of steps taken in the current scrub; it sets the step size in changePosition and is
     * reset by seek.
     */
    public int repeatCount;
    /**
     * Target of the scrub in progress, in milliseconds; -1 means no scrub is under way.
     */
    public long position = -1;

    /**
     * 变更播放进度
     *
     * @param isAdd true进度增加，false进度减少
     */
    private void changePosition(boolean isAdd) {
        stopProgress();
        long duration = mControlWrapper.getDuration();
        // Without a known duration (zero or negative), nothing moves and position stays -1, so the
        // following seek does nothing.
        if (duration <= 0) return;
        if (position < 0) {
            // The first step of a scrub starts from the player's real position.
            position = mControlWrapper.getCurrentPosition();
            repeatCount = 0;
        }

        int delta = repeatCount >= 5 ? 40000 : 5000;
        repeatCount++;

        if (isAdd) {
            position += delta;
            if (position >= duration) {
                // Overshooting clamps to 3 s before the end rather than the end itself, so seeking
                // forward does not land exactly on the end; on shorter media to 0.
                position = Math.max(duration - 3000, 0);
            }
        } else {
            position -= delta;
            if (position < 0) {
                position = 0;
            }
        }

        // Each component gets the scrubbed position, so progress bars follow the key presses
        // before any actual seek.
        for (Map.Entry<IControlComponent, Boolean> next : mControlComponents.entrySet()) {
            next.getKey().setProgress((int) duration, (int) position);
        }
    }

    /**
     * 实际更新播放位置
     */
    private void seek() {
        // Only a position inside [0, duration) is applied; resetting to -1 afterwards makes the
        // next key press start a new scrub from the real position.
        long duration = mControlWrapper.getDuration();
        if (position >= 0 && position < duration)
            mControlWrapper.seekTo(position);
        position = -1;
        repeatCount = 0;
        startProgress();
    }

}
