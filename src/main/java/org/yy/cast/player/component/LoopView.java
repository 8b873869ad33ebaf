/*
 * Lets the user pick a playback repeat mode from four buttons and stores the choice in ConfigPrefs
 * under "loop" as one of the TYPE_ constants. The overlay opens when controller event 3 arrives,
 * which is the number MenuView sends for its loop button. It closes after a choice, on back or
 * menu, on a click on its own background, or when playback completes. On each show it marks and
 * focuses the button for the stored mode and passes true to the control wrapper's
 * childRequestKeyDispatch; on hide it clears focus and passes false.
 */
package org.yy.cast.player.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

import org.yy.cast.tv.R;
import org.yy.cast.view.SelectedView;

import unnamed.ConfigPrefs;
import unnamed.Logger;

public class LoopView extends FrameLayout implements IControlComponent, View.OnClickListener {
    /**
     * Found in the constructors; a click on any of them is routed to onClick below.
     */
    public SelectedView listLoop, singleLoop, listPlay, singlePlay;
    /**
     * Null until attach is called, and checked before use when visibility changes.
     */
    public ControlWrapper mControlWrapper;

    /**
     * onClick writes these four values under the "loop" key and initLoopView reads them back, so
     * changing one changes what a saved preference means.
     */
    public static final int TYPE_LIST_LOOP = 0;//列表循环
    public static final int TYPE_SINGLE_LOOP = 1;//单集循环
    public static final int TYPE_LIST_PLAY = 2;//列表播放
    public static final int TYPE_SINGLE_PLAY = 3;//单集播放

    /**
     * Starts hidden and inflates the loop cover before looking up its buttons.
     */
    public LoopView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_loop_cover, this, true);
        listLoop = findViewById(R.id.list_loop);
        singleLoop = findViewById(R.id.single_loop);
        listPlay = findViewById(R.id.list_play);
        singlePlay = findViewById(R.id.single_play);
        singlePlay.setOnClickListener(this);
        listPlay.setOnClickListener(this);
        listLoop.setOnClickListener(this);
        singleLoop.setOnClickListener(this);
        // The buttons consume their own clicks, so only a click on the frame itself reaches this
        // listener, which closes the overlay without saving anything.
        setClickable(true);
        setOnClickListener(v -> setVisibility(GONE));
    }

    /**
     * Same setup as the one-argument constructor, for XML inflation.
     */
    public LoopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_loop_cover, this, true);
        listLoop = findViewById(R.id.list_loop);
        singleLoop = findViewById(R.id.single_loop);
        listPlay = findViewById(R.id.list_play);
        singlePlay = findViewById(R.id.single_play);
        singlePlay.setOnClickListener(this);
        listPlay.setOnClickListener(this);
        listLoop.setOnClickListener(this);
        singleLoop.setOnClickListener(this);
        setClickable(true);
        setOnClickListener(v -> setVisibility(GONE));
    }

    /**
     * Same setup again, with a default style attribute.
     */
    public LoopView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_loop_cover, this, true);
        listLoop = findViewById(R.id.list_loop);
        singleLoop = findViewById(R.id.single_loop);
        listPlay = findViewById(R.id.list_play);
        singlePlay = findViewById(R.id.single_play);
        singlePlay.setOnClickListener(this);
        listPlay.setOnClickListener(this);
        listLoop.setOnClickListener(this);
        singleLoop.setOnClickListener(this);
        setClickable(true);
        setOnClickListener(v -> setVisibility(GONE));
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

    }

    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    @Override
    public void onPlayStateChanged(int playState) {
        // 5: playback completed
        if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            setVisibility(GONE);
        }
    }

    @Override
    public void setProgress(int duration, int position) {

    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.d("dispatchKeyEvent keyCode=" + event.getKeyCode() + ",action=" + event.getAction());
        // Only the key-down of back or menu is consumed; it hides the overlay. Every other key
        // goes to the default dispatch, so focus can still move between the buttons.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
                setVisibility(GONE);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.d("onVisibilityChanged visibility=" + visibility + ",changedView=" + changedView);
        // Skips calls made because an ancestor's visibility changed.
        if (changedView != this) {
            Logger.d("changedView != this");
            return;
        }
        if (visibility == VISIBLE) {
            // Re-read on each show, so the marked button always reflects the last saved choice.
            initLoopView();
            if (mControlWrapper != null) {
                Logger.d("childRequestKeyDispatch true");
                mControlWrapper.childRequestKeyDispatch(true);
            }
        } else {
            clearFocus();
            if (mControlWrapper != null) {
                Logger.d("childRequestKeyDispatch false");
                mControlWrapper.childRequestKeyDispatch(false);
            }
        }
    }

    private void initLoopView() {
        // Defaults to list loop when nothing is stored. A stored 1 selects and focuses singleLoop
        // and clears the other three; a value outside 0 to 3 matches no case, so all four buttons
        // stay unchanged and none is focused.
        int loop = ConfigPrefs.getInt("loop", TYPE_LIST_LOOP);
        switch (loop) {
            case TYPE_LIST_LOOP:
                listLoop.setStatusSelected(true);
                listLoop.requestFocus();
                listPlay.setStatusSelected(false);
                singleLoop.setStatusSelected(false);
                singlePlay.setStatusSelected(false);
                break;
            case TYPE_SINGLE_LOOP:
                singleLoop.setStatusSelected(true);
                singleLoop.requestFocus();
                listPlay.setStatusSelected(false);
                listLoop.setStatusSelected(false);
                singlePlay.setStatusSelected(false);
                break;
            case TYPE_LIST_PLAY:
                listPlay.setStatusSelected(true);
                listPlay.requestFocus();
                listLoop.setStatusSelected(false);
                singleLoop.setStatusSelected(false);
                singlePlay.setStatusSelected(false);
                break;
            case TYPE_SINGLE_PLAY:
                singlePlay.setStatusSelected(true);
                singlePlay.requestFocus();
                listPlay.setStatusSelected(false);
                singleLoop.setStatusSelected(false);
                listLoop.setStatusSelected(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The chosen mode is written before hiding, so the next show reads it back. A click from
        // any other id saves nothing but still closes the overlay.
        switch (v.getId()) {
            case R.id.single_play:
                ConfigPrefs.putInt("loop", TYPE_SINGLE_PLAY);
                break;
            case R.id.list_play:
                ConfigPrefs.putInt("loop", TYPE_LIST_PLAY);
                break;
            case R.id.single_loop:
                ConfigPrefs.putInt("loop", TYPE_SINGLE_LOOP);
                break;
            case R.id.list_loop:
                ConfigPrefs.putInt("loop", TYPE_LIST_LOOP);
                break;
            default:
                break;
        }
        // Hiding also triggers onVisibilityChanged, which clears focus and passes false to the
        // wrapper.
        setVisibility(GONE);
    }

    @Override
    public void onControllerEvent(int event, Object o) {
        // 3: show loop selection
        if (event == 3) {
            setVisibility(VISIBLE);
        }
    }
}
