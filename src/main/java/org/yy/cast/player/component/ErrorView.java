/*
 * Shows an error overlay over the player when playback enters the error state, and hides it again
 * once the player returns to idle. Its buttons offer a retry, a choice among three decoders and an
 * external player, and each is handled by a listener that is given this view. Whenever the overlay
 * itself becomes visible, it focuses the retry button, marks the decoder saved in ConfigPrefs
 * under "decode" as selected, and passes true to the control wrapper's childRequestKeyDispatch.
 * Hiding it clears focus and passes false.
 */
package org.yy.cast.player.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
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
import unnamed.ExoDecodeClickListener;
import unnamed.ExternalPlayerClickListener;
import unnamed.IjkDecodeClickListener;
import unnamed.Logger;
import unnamed.RetryClickListener;
import unnamed.SystemDecodeClickListener;

public class ErrorView extends FrameLayout implements IControlComponent {
    /**
     * Set by attach and null until then, so the visibility handler checks it before use.
     */
    public ControlWrapper mControlWrapper;
    /**
     * Looked up from layout_error_cover in each constructor; updateDecode assumes all three
     * decoder buttons are present.
     */
    public SelectedView retryView, exoBtn, ijkBtn, systemBtn;

    /**
     * Starts hidden, inflates the cover into this frame and wires each button to its listener.
     * Being clickable lets the overlay consume clicks on its own area.
     */
    public ErrorView(@NonNull Context context) {
        super(context);
        Logger.d("--------- ");
        setVisibility(GONE);
        // Inflation must come before the findViewById calls, because they search the children it
        // adds.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_error_cover, this, true);
        retryView = findViewById(R.id.tv_retry);
        retryView.setOnClickListener(new RetryClickListener(this));
        exoBtn = findViewById(R.id.decode_exo);
        exoBtn.setOnClickListener(new ExoDecodeClickListener(this));
        ijkBtn = findViewById(R.id.decode_ijk);
        ijkBtn.setOnClickListener(new IjkDecodeClickListener(this));
        systemBtn = findViewById(R.id.decode_sys);
        systemBtn.setOnClickListener(new SystemDecodeClickListener(this));
        findViewById(R.id.decode_outer).setOnClickListener(new ExternalPlayerClickListener(this));
        setClickable(true);
    }

    /**
     * Same setup as the one-argument constructor, used when inflating from XML.
     */
    public ErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Logger.d("--------- ");
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_error_cover, this, true);
        retryView = findViewById(R.id.tv_retry);
        retryView.setOnClickListener(new RetryClickListener(this));
        exoBtn = findViewById(R.id.decode_exo);
        exoBtn.setOnClickListener(new ExoDecodeClickListener(this));
        ijkBtn = findViewById(R.id.decode_ijk);
        ijkBtn.setOnClickListener(new IjkDecodeClickListener(this));
        systemBtn = findViewById(R.id.decode_sys);
        systemBtn.setOnClickListener(new SystemDecodeClickListener(this));
        findViewById(R.id.decode_outer).setOnClickListener(new ExternalPlayerClickListener(this));
        setClickable(true);
    }

    /**
     * Same setup again, with a default style attribute.
     */
    public ErrorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Logger.d("--------- ");
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_error_cover, this, true);
        retryView = findViewById(R.id.tv_retry);
        retryView.setOnClickListener(new RetryClickListener(this));
        exoBtn = findViewById(R.id.decode_exo);
        exoBtn.setOnClickListener(new ExoDecodeClickListener(this));
        ijkBtn = findViewById(R.id.decode_ijk);
        ijkBtn.setOnClickListener(new IjkDecodeClickListener(this));
        systemBtn = findViewById(R.id.decode_sys);
        systemBtn.setOnClickListener(new SystemDecodeClickListener(this));
        findViewById(R.id.decode_outer).setOnClickListener(new ExternalPlayerClickListener(this));
        setClickable(true);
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
        Logger.d("onPlayStateChanged " + playState);
        // On error, bringToFront moves this view to the end of its parent's children so it draws
        // above sibling components, and only then is it shown.
        if (playState == VideoView.STATE_ERROR) {
            bringToFront();
            setVisibility(VISIBLE);
        } else if (playState == VideoView.STATE_IDLE) {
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
    public void onControllerEvent(int event, Object o) {

    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The framework also calls this when an ancestor's visibility changes, so only changes to
        // this view itself are handled.
        if (changedView != this) {
            Logger.d("changedView != this");
            return;
        }
        if (visibility == VISIBLE) {
            // Focus goes to retry first, so key navigation starts from that button.
            if (retryView != null) {
                retryView.requestFocus();
            }
            // Refreshed on every show, so a decoder chosen since the last show is marked.
            updateDecode();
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

    // Stored decoder: 1 = ijk, 2 = system, anything else = exo
    private void updateDecode() {
        // With no stored value, the default 0 falls to the default branch, so exo is marked; a
        // stored 2 marks only the system button and clears the other two.
        int type = ConfigPrefs.getInt("decode", 0);
        switch (type) {
            case 1:
                ijkBtn.setStatusSelected(true);
                systemBtn.setStatusSelected(false);
                exoBtn.setStatusSelected(false);
                break;
            case 2:
                ijkBtn.setStatusSelected(false);
                systemBtn.setStatusSelected(true);
                exoBtn.setStatusSelected(false);
                break;
            default:
                ijkBtn.setStatusSelected(false);
                systemBtn.setStatusSelected(false);
                exoBtn.setStatusSelected(true);
                break;
        }
    }
}
