/*
 * Shows a menu overlay with speed, scale, loop and decode buttons when controller event 1 arrives.
 * Choosing a button hides the menu and sends a controller event number through the control
 * wrapper, so another component can open its own panel; LoopView, for example, opens on 3. Back or
 * menu closes the menu, and so does playback completing. Showing it focuses the speed button and
 * passes true to the wrapper's childRequestKeyDispatch; hiding it clears focus and passes false.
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

import unnamed.Logger;

public class MenuView extends FrameLayout implements IControlComponent, View.OnClickListener {
    /**
     * Plain views, needed only for wiring clicks and for the initial focus.
     */
    public View speedBtn, scaleBtn, loopBtn, decodeBtn;
    /**
     * Set by attach. onClick uses it without a null check, so attach must run before any button
     * can be clicked.
     */
    public ControlWrapper mControlWrapper;

    /**
     * Starts hidden, inflates the menu cover and routes all four buttons to onClick.
     */
    public MenuView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_menu_cover, this, true);
        speedBtn = findViewById(R.id.btn_speed);
        decodeBtn = findViewById(R.id.btn_decode);
        scaleBtn = findViewById(R.id.btn_scale);
        loopBtn = findViewById(R.id.btn_loop);
        speedBtn.setOnClickListener(this);
        scaleBtn.setOnClickListener(this);
        loopBtn.setOnClickListener(this);
        decodeBtn.setOnClickListener(this);
    }

    /**
     * Same setup as the one-argument constructor, for XML inflation.
     */
    public MenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_menu_cover, this, true);
        speedBtn = findViewById(R.id.btn_speed);
        decodeBtn = findViewById(R.id.btn_decode);
        scaleBtn = findViewById(R.id.btn_scale);
        loopBtn = findViewById(R.id.btn_loop);
        speedBtn.setOnClickListener(this);
        scaleBtn.setOnClickListener(this);
        loopBtn.setOnClickListener(this);
        decodeBtn.setOnClickListener(this);
    }

    /**
     * Same setup again, with a default style attribute.
     */
    public MenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_menu_cover, this, true);
        speedBtn = findViewById(R.id.btn_speed);
        decodeBtn = findViewById(R.id.btn_decode);
        scaleBtn = findViewById(R.id.btn_scale);
        loopBtn = findViewById(R.id.btn_loop);
        speedBtn.setOnClickListener(this);
        scaleBtn.setOnClickListener(this);
        loopBtn.setOnClickListener(this);
        decodeBtn.setOnClickListener(this);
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
        // Back or menu key-down closes the menu and is consumed; every other key, including the
        // matching key-up, goes to the default dispatch.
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
        // Ancestor visibility changes also arrive here and are ignored.
        if (changedView != this) {
            return;
        }
        if (visibility == VISIBLE) {
            // Speed is the first button focused on each show.
            speedBtn.requestFocus();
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

    // Controller events: 0 speed, 2 scale, 3 loop, 4 decode
    @Override
    public void onClick(View v) {
        // Hiding runs first, so the false this menu passes to childRequestKeyDispatch on hide
        // comes before any true passed by a panel that the event below opens.
        setVisibility(GONE);
        switch (v.getId()) {
            case R.id.btn_speed:
                mControlWrapper.notifyControllerEvent(0, null);
                break;
            case R.id.btn_decode:
                mControlWrapper.notifyControllerEvent(4, null);
                break;
            case R.id.btn_scale:
                mControlWrapper.notifyControllerEvent(2, null);
                break;
            case R.id.btn_loop:
                mControlWrapper.notifyControllerEvent(3, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onControllerEvent(int event, Object o) {
        // 1: show menu
        if (event == 1) {
            setVisibility(VISIBLE);
        }
    }
}
