/*
 * Shows an overlay of six playback-speed options, hidden at first, and keeps the highlighted
 * option in step with the player's speed through a ControlWrapper. Speed is neither stored nor
 * applied on attach, which only keeps the wrapper. A controller event opens the overlay. Opening
 * reads the player's current speed to highlight and focus the matching option, and routes keys
 * here. Choosing an option sets that speed on the player and hides the overlay, and every hide
 * clears focus and hands key routing back.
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

import unnamed.Logger;

/**
 * Overlay for choosing the playback speed.
 */
public class SpeedView extends FrameLayout implements IControlComponent, View.OnClickListener {

    /**
     * Null until attach. initSpeedView and setSpeed use it without a check; the visibility handler
     * checks it before calling initSpeedView, but a click relies on attach having run.
     */
    public ControlWrapper mControlWrapper;
    /**
     * Option views for 2x down to 0.5x. All six must exist in the inflated layout, because init
     * sets listeners on them without null checks.
     */
    public SelectedView speedView2;
    public SelectedView speedView1_5;
    public SelectedView speedView1_2_5;
    public SelectedView speedView1;
    public SelectedView speedView0_75;
    public SelectedView speedView0_5;

    public SpeedView(@NonNull Context context) {
        super(context);
        init();
    }

    public SpeedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Hidden from the start. While mControlWrapper is still null, the visibility handler skips
        // its wrapper calls.
        setVisibility(GONE);
        // attachToRoot is true, which makes the options children of this view so the lookups below
        // find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_speed_cover, this, true);
        speedView2 = findViewById(R.id.speed_2x);
        speedView1_5 = findViewById(R.id.speed_1_5x);
        speedView1_2_5 = findViewById(R.id.speed_1_2_5x);
        speedView1 = findViewById(R.id.speed_1x);
        speedView0_75 = findViewById(R.id.speed_0_7_5x);
        speedView0_5 = findViewById(R.id.speed_0_5x);
        speedView2.setOnClickListener(this);
        speedView1_5.setOnClickListener(this);
        speedView1_2_5.setOnClickListener(this);
        speedView1.setOnClickListener(this);
        speedView0_75.setOnClickListener(this);
        speedView0_5.setOnClickListener(this);
        // A tap on the overlay background closes it, and being clickable lets the overlay consume
        // touches aimed at views behind it.
        setClickable(true);
        setOnClickListener(view ->
                setVisibility(GONE)
        );
    }

    private void initSpeedView() {
        // Scales the float speed by 100 and truncates it to int to match the case labels: 1.25f
        // gives 125 and 0.75f gives 75. A speed not on the list, such as 1.1f giving 110, matches
        // no case, so no option changes state and focus stays where it was. Because of truncation,
        // 1.999f gives 199 and also misses 200.
        int multipleCurrent = (int) (mControlWrapper.getSpeed() * 100);
        switch (multipleCurrent) {
            case 200:
                speedView2.setStatusSelected(true);
                // Focus moves to the current speed so key navigation inside the overlay starts
                // there.
                speedView2.requestFocus();
                speedView1_5.setStatusSelected(false);
                speedView1_2_5.setStatusSelected(false);
                speedView1.setStatusSelected(false);
                speedView0_75.setStatusSelected(false);
                speedView0_5.setStatusSelected(false);
                break;
            case 150:
                speedView2.setStatusSelected(false);
                speedView1_5.setStatusSelected(true);
                speedView1_5.requestFocus();
                speedView1_2_5.setStatusSelected(false);
                speedView1.setStatusSelected(false);
                speedView0_75.setStatusSelected(false);
                speedView0_5.setStatusSelected(false);
                break;
            case 125:
                speedView2.setStatusSelected(false);
                speedView1_5.setStatusSelected(false);
                speedView1_2_5.setStatusSelected(true);
                speedView1_2_5.requestFocus();
                speedView1.setStatusSelected(false);
                speedView0_75.setStatusSelected(false);
                speedView0_5.setStatusSelected(false);
                break;
            case 100:
                speedView2.setStatusSelected(false);
                speedView1_5.setStatusSelected(false);
                speedView1_2_5.setStatusSelected(false);
                speedView1.setStatusSelected(true);
                speedView1.requestFocus();
                speedView0_75.setStatusSelected(false);
                speedView0_5.setStatusSelected(false);
                break;
            case 75:
                speedView2.setStatusSelected(false);
                speedView1_5.setStatusSelected(false);
                speedView1_2_5.setStatusSelected(false);
                speedView1.setStatusSelected(false);
                speedView0_75.setStatusSelected(true);
                speedView0_75.requestFocus();
                speedView0_5.setStatusSelected(false);
                break;
            case 50:
                speedView2.setStatusSelected(false);
                speedView1_5.setStatusSelected(false);
                speedView1_2_5.setStatusSelected(false);
                speedView1.setStatusSelected(false);
                speedView0_75.setStatusSelected(false);
                speedView0_5.setStatusSelected(true);
                speedView0_5.requestFocus();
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
     * Only keeps the wrapper. The player's speed is left unchanged and nothing is persisted, so
     * each opening reflects whatever speed the player reports.
     */
    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public void onPlayerStateChanged(int playState) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // When playback completes the overlay closes, and the hide returns key routing through
        // onVisibilityChanged.
        if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }

    /**
     * Back and Menu on ACTION_DOWN close the overlay and are consumed. Their ACTION_UP and every
     * other key take the normal dispatch path to the focused option.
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
        // Each case marks one option, clears the other five and sends its speed through setSpeed.
        // For example, speed_0_7_5x applies 0.75f, which initSpeedView later reads back as 75 and
        // highlights again.
        switch (v.getId()) {
            case R.id.speed_2x:
                speedView2.setStatusSelected(true);
                speedView1_5.setStatusSelected(false);
                speedView1_2_5.setStatusSelected(false);
                speedView1.setStatusSelected(false);
                speedView0_75.setStatusSelected(false);
                speedView0_5.setStatusSelected(false);
                setSpeed(2.0f);
                break;
            case R.id.speed_1_5x:
                speedView2.setStatusSelected(false);
                speedView1_5.setStatusSelected(true);
                speedView1_2_5.setStatusSelected(false);
                speedView1.setStatusSelected(false);
                speedView0_75.setStatusSelected(false);
                speedView0_5.setStatusSelected(false);
                setSpeed(1.5f);
                break;
            case R.id.speed_1_2_5x:
                speedView2.setStatusSelected(false);
                speedView1_5.setStatusSelected(false);
                speedView1_2_5.setStatusSelected(true);
                speedView1.setStatusSelected(false);
                speedView0_75.setStatusSelected(false);
                speedView0_5.setStatusSelected(false);
                setSpeed(1.25f);
                break;
            case R.id.speed_1x:
                speedView2.setStatusSelected(false);
                speedView1_5.setStatusSelected(false);
                speedView1_2_5.setStatusSelected(false);
                speedView1.setStatusSelected(true);
                speedView0_75.setStatusSelected(false);
                speedView0_5.setStatusSelected(false);
                setSpeed(1.0f);
                break;
            case R.id.speed_0_7_5x:
                speedView2.setStatusSelected(false);
                speedView1_5.setStatusSelected(false);
                speedView1_2_5.setStatusSelected(false);
                speedView1.setStatusSelected(false);
                speedView0_75.setStatusSelected(true);
                speedView0_5.setStatusSelected(false);
                setSpeed(0.75f);
                break;
            case R.id.speed_0_5x:
                speedView2.setStatusSelected(false);
                speedView1_5.setStatusSelected(false);
                speedView1_2_5.setStatusSelected(false);
                speedView1.setStatusSelected(false);
                speedView0_75.setStatusSelected(false);
                speedView0_5.setStatusSelected(true);
                setSpeed(0.5f);
                break;
        }
        // Every click hides the overlay, which clears focus and returns key routing to the
        // controller.
        setVisibility(GONE);
    }

    /**
     * The one place where a chosen speed reaches the player. It needs attach to have set
     * mControlWrapper.
     */
    private void setSpeed(float speed) {
        mControlWrapper.setSpeed(speed);
    }

    /**
     * Any other event code leaves the overlay as it is.
     */
    @Override
    public void onControllerEvent(int event, Object extra) {
        // event 0 asks for the speed overlay
        if (event == 0) {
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
            // Reached when an ancestor's visibility changed, so key routing is left untouched.
            Logger.d("changedView != this");
            return;
        }
        // initSpeedView runs only when a wrapper exists, since it reads the speed from it, and
        // then keys are routed to this overlay.
        if (visibility == VISIBLE) {
            if (mControlWrapper != null) {
                initSpeedView();
                Logger.d("childRequestKeyDispatch true");
                mControlWrapper.childRequestKeyDispatch(true);
            }
        } else {
            // Focus is dropped on hide so no hidden option keeps it once key routing goes back to
            // the controller.
            clearFocus();

            if (mControlWrapper != null) {
                Logger.d("childRequestKeyDispatch false");
                mControlWrapper.childRequestKeyDispatch(false);
            }
        }
    }
}
