/*
 * Shows a side panel, hidden at first, that lists either playback lines built from plain URLs or
 * sources with their episode selections. The controller's event 10 opens it, and back, menu or
 * playback completion closes it. Each visibility change tells the control wrapper whether this
 * panel owns key handling, so the controller stops reading arrow keys while the panel is open. The
 * two modes exclude each other: setSources clears the URL list and setVideoUrls clears the
 * sources, and both then rebuild the top row with updateNavigator and the selection row with
 * updateSelections. Item clicks go to the callback presenters built from the three listener
 * fields.
 */
package org.yy.cast.player.component.selection;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.yy.cast.player.bean.Selection;
import org.yy.cast.player.bean.Source;
import org.yy.cast.tv.R;

import unnamed.CallbackPresenter;
import unnamed.Logger;
import unnamed.SelectionCallback;
import unnamed.SelectionClickListener;
import unnamed.SourceCallback;
import unnamed.SourceSelectionListener;

public class SelectionsView extends FrameLayout implements IControlComponent {
    public ControlWrapper mControlWrapper;
    public SelectionClickListener selectionClickListener;
    public TextView selectionsTV;
    public HorizontalGridView selectionsRV;
    public HorizontalGridView sourcesRV;
    public View sourceEmpty;
    public View selectionEmpty;
    public ArrayObjectAdapter sourcesAdapter;
    public ArrayObjectAdapter selectionsAdapter;
    /**
     * In source mode, the index of the source whose selections are listed; in URL mode, the index
     * of the default URL.
     */
    public int sourceIndex;
    public List<Source> sources;
    /**
     * Non-null and non-empty means URL mode, in which the selection row is hidden.
     */
    public List<Selection> videoUrls;
    public Selection selected;

    public SelectionsView(@NonNull Context context) {
        this(context, null);
    }

    public SelectionsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Starts hidden and inflates its layout directly into itself; opening the panel later triggers
     * the focus and key-dispatch handling in onVisibilityChanged.
     */
    public SelectionsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(View.GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_selections_cover, this, true);
        findViewById(R.id.bg_right).setOnClickListener(view -> {
            // consumes clicks on the panel background
        });

        selectionsTV = findViewById(R.id.selections_tv);
        // The count label starts at 0 until sources arrive.
        selectionsTV.setText(String.format(selectionsTV.getContext().getString(R.string.selections_count), 0));
        selectionsRV = findViewById(R.id.selections_rv);
        sourcesRV = findViewById(R.id.sources_rv);
        sourceEmpty = findViewById(R.id.sources_empty);
        selectionEmpty = findViewById(R.id.selections_empty);
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        this.mControlWrapper = controlWrapper;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    /**
     * The panel does not follow the player's visibility, state, progress or lock callbacks; it
     * reacts only to controller event 10 and completion.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayerStateChanged(int playState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView != this) {
            Logger.d("changedView != this");
            return;
        }

        if (visibility == VISIBLE) {
            sourcesRV.requestFocus();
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

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back and menu close the panel, and the resulting visibility change returns key handling
        // to the controller.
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
    public void onControllerEvent(int event, Object any) {
        if (event == 10) {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            setVisibility(GONE);
        }
    }

    private void updateNavigator() {
        // URL mode takes precedence; each call builds a fresh adapter, and with neither list
        // filled the row is cleared and the empty view shown.
        if (videoUrls != null && !videoUrls.isEmpty()) {
            sourceEmpty.setVisibility(GONE);
            sourcesAdapter = new ArrayObjectAdapter(new CallbackPresenter(videoUrlCB));
            sourcesAdapter.addAll(0, videoUrls);
            sourcesRV.setAdapter(new ItemBridgeAdapter(sourcesAdapter));
        } else if (sources != null && !sources.isEmpty()) {
            sourceEmpty.setVisibility(GONE);
            sourcesAdapter = new ArrayObjectAdapter(new CallbackPresenter(sourceCB));
            sourcesAdapter.addAll(0, sources);
            sourcesRV.setAdapter(new ItemBridgeAdapter(sourcesAdapter));
        } else {
            sourcesRV.setAdapter(null);
            sourceEmpty.setVisibility(VISIBLE);
        }
    }

    public final void updateSelections() {
        // In URL mode the selection row, its label and its empty view are all hidden.
        if (videoUrls != null && !videoUrls.isEmpty()) {
            selectionsTV.setVisibility(GONE);
            selectionsRV.setVisibility(GONE);
            selectionEmpty.setVisibility(GONE);
            return;
        }

        selectionsTV.setVisibility(VISIBLE);
        selectionsRV.setVisibility(VISIBLE);
        // Any missing list or out-of-range index shows an empty row with a count of 0; for
        // example, sourceIndex 2 with two sources falls into this case.
        if (sources == null || sources.size() <= sourceIndex || sourceIndex < 0 || sources.get(sourceIndex).selections == null || sources.get(sourceIndex).selections.isEmpty()) {
            selectionsTV.setText(String.format(selectionsTV.getContext().getString(R.string.selections_count), 0));
            selectionsRV.setAdapter(null);
            selectionEmpty.setVisibility(VISIBLE);
            return;
        }

        selectionEmpty.setVisibility(GONE);
        selectionsAdapter = new ArrayObjectAdapter(new CallbackPresenter(selectionCB));
        selectionsAdapter.addAll(0, sources.get(sourceIndex).selections);
        selectionsRV.setAdapter(new ItemBridgeAdapter(selectionsAdapter));
        selectionsTV.setText(String.format(selectionsTV.getContext().getString(R.string.selections_count), sources.get(sourceIndex).selections.size()));
        // Focus moves to the new selections only while the panel is open, so a background update
        // does not pull focus.
        if (getVisibility() == View.VISIBLE) {
            selectionsRV.requestFocus();
        }
    }

    /**
     * The selected episode's rIndex picks which source's selections are listed; with no selection
     * the first source is used.
     */
    public void setSources(List<Source> sources, Selection selected) {
        this.videoUrls = null;
        this.selected = selected;
        this.sources = sources;
        this.sourceIndex = selected != null ? selected.rIndex : 0;
        updateNavigator();
        updateSelections();
    }

    /**
     * Builds one Selection per URL with a title numbered from 1 and index i. For urls [a, b, c]
     * and defUrl b, sourceIndex becomes 1. If defUrl matches none, it stays 0; if it matches
     * several, the last match wins.
     */
    public void setVideoUrls(ArrayList<String> urls, String defUrl) {
        videoUrls = new ArrayList<>();
        sources = null;
        sourceIndex = 0;
        selected = null;

        for (int i = 0; i < urls.size(); i++) {
            Selection selection = new Selection();
            selection.webUrl = urls.get(i);
            selection.title = "线路" + (i + 1);
            selection.index = i;
            videoUrls.add(selection);
            if (urls.get(i).equals(defUrl)) {
                sourceIndex = i;
            }
        }

        updateNavigator();
        updateSelections();
    }

    public CallbackPresenter.SelectionListener sourceCB = new SourceCallback(this);
    public CallbackPresenter.SelectionListener videoUrlCB = new SourceSelectionListener(this);
    public CallbackPresenter.SelectionListener selectionCB = new SelectionCallback(this);

    /**
     * VideoController passes its listener here when the panel is added as a control component.
     */
    public void setSelectionClickListener(SelectionClickListener selectionClickListener) {
        this.selectionClickListener = selectionClickListener;
    }
}
