/*
 * Overlay that lets the user switch the playback engine among ExoPlayer, ijkplayer and the Android
 * MediaPlayer. It stays hidden until controller event 4, then marks and focuses the engine saved
 * under the decode preference and asks the control wrapper to pass key events to children; hiding
 * it clears focus and hands keys back. Picking an engine releases the player, installs the new
 * factory, restarts playback and saves the choice through MainActivity.setDecodeMode. Any click,
 * Menu or Back closes the overlay.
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
import com.dueeeke.videoplayer.exo.ExoMediaPlayerFactory;
import com.dueeeke.videoplayer.ijk.IjkPlayerFactory;
import com.dueeeke.videoplayer.player.AndroidMediaPlayerFactory;
import com.dueeeke.videoplayer.player.VideoView;

import org.yy.cast.MainActivity;
import org.yy.cast.tv.R;
import org.yy.cast.view.SelectedView;

import unnamed.DecodeOuterClickListener;
import unnamed.ConfigPrefs;
import unnamed.Logger;

public class DecodeView extends FrameLayout implements IControlComponent, View.OnClickListener {

    public ControlWrapper mControlWrapper;
    public SelectedView exoBtn;
    public SelectedView ijkBtn;
    public SelectedView systemBtn;

    public DecodeView(@NonNull Context context) {
        // Both shorter constructors chain into the three-argument one, which does all the setup.
        this(context, null);
    }

    public DecodeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecodeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Hidden at start; only controller event 4 shows it.
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_decode_cover, this, true);
        exoBtn = findViewById(R.id.decode_exo);
        ijkBtn = findViewById(R.id.decode_ijk);
        systemBtn = findViewById(R.id.decode_sys);

        systemBtn.setOnClickListener(this);
        ijkBtn.setOnClickListener(this);
        exoBtn.setOnClickListener(this);
        findViewById(R.id.decode_outer).setOnClickListener(new DecodeOuterClickListener(this));
        // Clicks that land on the overlay itself, not on a button, close it.
        setClickable(true);
        setOnClickListener(view -> setVisibility(GONE));
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Left empty so the controller's own show and hide do not open or close the chooser.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {

    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Completion closes the chooser.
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
    public void onPlayerStateChanged(int playerState) {

    }

    @Override
    public void onControllerEvent(int eventCode, Object extra) {
        // event 4 asks to show the decoder chooser
        if (eventCode == 4) {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.decode_exo:
                // Release comes before the factory change so the next start creates a player from
                // the new factory.
                mControlWrapper.release();
                mControlWrapper.setPlayerFactory(ExoMediaPlayerFactory.create());
                mControlWrapper.start();
                // The numbers 0, 1 and 2 match the decode values read in initDecodeView.
                MainActivity.setDecodeMode(0);
                break;
            case R.id.decode_ijk:
                mControlWrapper.release();
                mControlWrapper.setPlayerFactory(IjkPlayerFactory.create());
                mControlWrapper.start();
                MainActivity.setDecodeMode(1);
                break;
            case R.id.decode_sys:
                mControlWrapper.release();
                mControlWrapper.setPlayerFactory(AndroidMediaPlayerFactory.create());
                mControlWrapper.start();
                MainActivity.setDecodeMode(2);
                break;
        }
        // Runs after every click, so the chooser closes once a choice is made, even for an id not
        // listed.
        setVisibility(GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.d("dispatchKeyEvent keyCode=" + event.getKeyCode() + ",action=" + event.getAction());
        // Menu and Back are consumed on key down to close the chooser instead of reaching the
        // player.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BACK:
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
        // This callback also fires when an ancestor changes visibility; only changes to this view
        // itself are handled.
        if (changedView == this) {
            if (visibility == VISIBLE) {
                initDecodeView();
                if (mControlWrapper != null) {
                    Logger.d("childRequestKeyDispatch true");
                    // Lets the controller pass keys through to this overlay while it is open.
                    mControlWrapper.childRequestKeyDispatch(true);
                }
            } else {
                clearFocus();
                if (mControlWrapper != null) {
                    // Gives key handling back to the controller once the chooser hides.
                    Logger.d("childRequestKeyDispatch false");
                    mControlWrapper.childRequestKeyDispatch(false);
                }
            }
        } else {
            Logger.d("changedView != this");
        }
    }

    private void initDecodeView() {
        // Values 1 and 2 pick the ijk and system buttons; 0, a missing key or any other value
        // falls to the Exo button.
        int decodePlayer = ConfigPrefs.getInt("decode", 0);
        switch (decodePlayer) {
            case 1:
                ijkBtn.setStatusSelected(true);
                ijkBtn.requestFocus();
                systemBtn.setStatusSelected(false);
                exoBtn.setStatusSelected(false);
                break;
            case 2:
                ijkBtn.setStatusSelected(false);
                systemBtn.requestFocus();
                systemBtn.setStatusSelected(true);
                exoBtn.setStatusSelected(false);
                break;
            default:
                ijkBtn.setStatusSelected(false);
                exoBtn.requestFocus();
                systemBtn.setStatusSelected(false);
                exoBtn.setStatusSelected(true);
                break;
        }
    }

}
