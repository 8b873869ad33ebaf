/*
 * Shows an overlay of six aspect-ratio options, hidden at first, and keeps three things in step:
 * the player's scale type, a stored preference and the highlighted option. The controller hands in
 * a ControlWrapper through attach, which applies the stored scale at once. A controller event then
 * makes the overlay visible. Showing it highlights and focuses the option that matches the
 * player's current scale, and asks the wrapper to route keys here. Any hide (by click, Back/Menu
 * or playback completing) clears focus and hands key routing back, and a click on an option also
 * sets the player and stores the value first.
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

/**
 * Overlay for choosing the video scale type; the choice is saved under "video_scale".
 */
public class ScaleView extends FrameLayout implements IControlComponent, View.OnClickListener {

    /**
     * Null until attach runs. The visibility handler checks it, but onClick uses it without a
     * check, so attach must run before any option can be clicked.
     */
    public ControlWrapper mControlWrapper;
    /**
     * The six option views. init looks each one up in the inflated layout, so every id must exist
     * there; otherwise the view stays null and setting its listener throws.
     */
    public SelectedView scaleDefault;
    public SelectedView scaleFull;
    public SelectedView scaleOrigin;
    public SelectedView scale169;
    public SelectedView scale43;
    public SelectedView scaleCrop;

    public ScaleView(@NonNull Context context) {
        super(context);
        init();
    }

    public ScaleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScaleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Hidden from the start. mControlWrapper is still null here, so if the visibility handler
        // runs for this change it skips its wrapper calls.
        setVisibility(GONE);
        // attachToRoot is true so the layout's views become children of this FrameLayout and the
        // findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_scale_cover, this, true);
        scaleDefault = findViewById(R.id.scale_default);
        scaleFull = findViewById(R.id.scale_full);
        scaleOrigin = findViewById(R.id.scale_origin);
        scale169 = findViewById(R.id.scale_16_9);
        scale43 = findViewById(R.id.scale_4_3);
        scaleCrop = findViewById(R.id.scale_crop);
        // Every option routes to the same onClick, which tells them apart by view id.
        scaleDefault.setOnClickListener(this);
        scaleFull.setOnClickListener(this);
        scaleOrigin.setOnClickListener(this);
        scale169.setOnClickListener(this);
        scale43.setOnClickListener(this);
        scaleCrop.setOnClickListener(this);
        // A click on the overlay itself, outside the options, hides it. Being clickable also lets
        // the overlay consume touches so they do not reach views beneath it.
        setClickable(true);
        setOnClickListener(view ->
                setVisibility(GONE)
        );
    }

    // Scale types: 0 default, 1 16:9, 2 4:3, 3 full, 4 original, 5 crop
    private void initScaleView(int scale) {
        // Exactly one option is marked selected and takes focus, and the other five are cleared. A
        // value outside 0 to 5 matches no case, so every option keeps its previous state and focus
        // does not move. For example, scale 2 marks and focuses scale43.
        switch (scale) {
            case 0:
                scaleDefault.setStatusSelected(true);
                // Focus goes to the chosen option so key navigation inside the overlay starts from
                // it.
                scaleDefault.requestFocus();
                scaleFull.setStatusSelected(false);
                scaleOrigin.setStatusSelected(false);
                scale169.setStatusSelected(false);
                scale43.setStatusSelected(false);
                scaleCrop.setStatusSelected(false);
                break;
            case 1:
                scale169.setStatusSelected(true);
                scale169.requestFocus();
                scaleDefault.setStatusSelected(false);
                scaleFull.setStatusSelected(false);
                scaleOrigin.setStatusSelected(false);
                scale43.setStatusSelected(false);
                scaleCrop.setStatusSelected(false);
                break;

            case 2:
                scale43.setStatusSelected(true);
                scale43.requestFocus();
                scaleDefault.setStatusSelected(false);
                scaleFull.setStatusSelected(false);
                scaleOrigin.setStatusSelected(false);
                scale169.setStatusSelected(false);
                scaleCrop.setStatusSelected(false);
                break;
            case 3:
                scaleFull.setStatusSelected(true);
                scaleFull.requestFocus();
                scaleDefault.setStatusSelected(false);
                scaleOrigin.setStatusSelected(false);
                scale169.setStatusSelected(false);
                scale43.setStatusSelected(false);
                scaleCrop.setStatusSelected(false);
                break;
            case 4:
                scaleOrigin.setStatusSelected(true);
                scaleOrigin.requestFocus();
                scaleDefault.setStatusSelected(false);
                scaleFull.setStatusSelected(false);
                scale169.setStatusSelected(false);
                scale43.setStatusSelected(false);
                scaleCrop.setStatusSelected(false);
                break;
            case 5:
                scaleCrop.setStatusSelected(true);
                scaleCrop.requestFocus();
                scaleDefault.setStatusSelected(false);
                scaleFull.setStatusSelected(false);
                scaleOrigin.setStatusSelected(false);
                scale43.setStatusSelected(false);
                scale169.setStatusSelected(false);
                break;
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    /**
     * Stores the wrapper, then applies the saved scale to the player before the overlay is ever
     * shown, so a stored choice takes effect as soon as the component is attached. With nothing
     * stored, the player is set to 0.
     */
    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
        int savedScale = getSavedScale();
        mControlWrapper.setScreenScaleType(savedScale);
        // Marks the saved option in advance. The visibility handler marks it again from the
        // player's value each time the overlay opens.
        initScaleView(savedScale);
    }

    @Override
    public void onPlayerStateChanged(int playState) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // When playback finishes the overlay closes, and the hide goes through
        // onVisibilityChanged, which returns key routing to the controller.
        if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }

    /**
     * On ACTION_DOWN, Back and Menu close the overlay and are consumed, so they do not also reach
     * the player. Their ACTION_UP and every other key take the normal dispatch path to the focused
     * option.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.d("dispatchKeyEvent keyCode=" + event.getKeyCode() + ",action=" + event.getAction());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_MENU:
                    setVisibility(GONE);
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onClick(View v) {
        // Each case clears the other five options, applies the matching scale type to the player,
        // and stores it under the same key getSavedScale reads, so the choice is reapplied at the
        // next attach. For example, clicking scale_full sends and stores 3.
        switch (v.getId()) {
            case R.id.scale_default:
                scaleDefault.setStatusSelected(true);
                scaleFull.setStatusSelected(false);
                scaleOrigin.setStatusSelected(false);
                scale169.setStatusSelected(false);
                scale43.setStatusSelected(false);
                scaleCrop.setStatusSelected(false);
                mControlWrapper.setScreenScaleType(0);
                ConfigPrefs.putInt("video_scale", 0);
                break;
            case R.id.scale_16_9:
                scaleDefault.setStatusSelected(false);
                scaleFull.setStatusSelected(false);
                scaleOrigin.setStatusSelected(false);
                scale169.setStatusSelected(true);
                scale43.setStatusSelected(false);
                scaleCrop.setStatusSelected(false);
                mControlWrapper.setScreenScaleType(1);
                ConfigPrefs.putInt("video_scale", 1);
                break;
            case R.id.scale_4_3:
                scaleDefault.setStatusSelected(false);
                scaleFull.setStatusSelected(false);
                scaleOrigin.setStatusSelected(false);
                scale169.setStatusSelected(false);
                scale43.setStatusSelected(true);
                scaleCrop.setStatusSelected(false);
                mControlWrapper.setScreenScaleType(2);
                ConfigPrefs.putInt("video_scale", 2);
                break;
            case R.id.scale_full:
                scaleDefault.setStatusSelected(false);
                scaleFull.setStatusSelected(true);
                scaleOrigin.setStatusSelected(false);
                scale169.setStatusSelected(false);
                scale43.setStatusSelected(false);
                scaleCrop.setStatusSelected(false);
                mControlWrapper.setScreenScaleType(3);
                ConfigPrefs.putInt("video_scale", 3);
                break;
            case R.id.scale_origin:
                scaleDefault.setStatusSelected(false);
                scaleFull.setStatusSelected(false);
                scaleOrigin.setStatusSelected(true);
                scale169.setStatusSelected(false);
                scale43.setStatusSelected(false);
                scaleCrop.setStatusSelected(false);
                mControlWrapper.setScreenScaleType(4);
                ConfigPrefs.putInt("video_scale", 4);
                break;
            case R.id.scale_crop:
                scaleDefault.setStatusSelected(false);
                scaleFull.setStatusSelected(false);
                scaleOrigin.setStatusSelected(false);
                scale169.setStatusSelected(false);
                scale43.setStatusSelected(false);
                scaleCrop.setStatusSelected(true);
                mControlWrapper.setScreenScaleType(5);
                ConfigPrefs.putInt("video_scale", 5);
                break;
        }
        // Hiding after any click goes through onVisibilityChanged, which drops focus and returns
        // key routing.
        setVisibility(GONE);
    }



    /**
     * Any event code other than 2 is ignored and leaves the overlay as it is.
     */
    @Override
    public void onControllerEvent(int event, Object extra) {
        // event 2 asks for the scale overlay
        if (event == 2) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * 该方法在setVisibility方法被调用时调用
     */
    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.d("onVisibilityChanged visibility=" + visibility + ",changedView=" + changedView);
        //通过ControlWrapper切换按键分发：可见时由本控件处理，隐藏时交回父控件
        if (changedView != this) {
            // Reached when an ancestor's visibility changed. Only a show or hide of this view
            // itself switches key routing.
            Logger.d("changedView != this");
            return;
        }
        // On show, the highlight comes from the player's current scale rather than the stored
        // preference, and then keys are routed to this overlay. Without a wrapper, neither
        // happens.
        if (visibility == VISIBLE) {
            if (mControlWrapper != null) {
                initScaleView(mControlWrapper.getScreenScale());
                Logger.d("childRequestKeyDispatch true");
                mControlWrapper.childRequestKeyDispatch(true);
            }
        } else {
            // Focus is dropped on hide so a hidden option does not keep it once key routing
            // returns to the controller.
            clearFocus();

            if (mControlWrapper != null) {
                Logger.d("childRequestKeyDispatch false");
                mControlWrapper.childRequestKeyDispatch(false);
            }
        }
    }

    /**
     * Returns the stored scale type, or 0 when none has been saved. A stored value outside 0 to 5
     * is still passed to the player in attach but highlights nothing.
     */
    private int getSavedScale() {
        return ConfigPrefs.getInt("video_scale", 0);
    }
}
