/*
 * Screen for managing search engines. Preset and custom engines from the EngineManager each fill a
 * three-column grid through their own SEAdapter, and this activity is the EngineListener for both.
 * Clicking a row opens an edit dialog only for a custom engine that is not current; presets and
 * the current engine get a toast instead. onItemSelect makes the given engine current, refreshes
 * both grids and broadcasts the change. removeEngine and the add dialog, opened from
 * layout_self_build, work on selfEngines, the same list the custom adapter shows, so row indexes
 * stay in step.
 */
package org.yy.cast.search;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.yy.cast.MApplication;
import org.yy.cast.base.BaseActivity;
import org.yy.cast.tv.R;

import unnamed.AddEngineCallback;
import unnamed.AddEngineDialog;
import unnamed.EngineManager;
import unnamed.SearchDialog;
import unnamed.SearchEngine;
import unnamed.SearchEngineEvent;
import unnamed.SettingDialogListener;
import unnamed.ToastUtil;

/**
 * @title 搜索设置页面
 */
public class SearchSettingActivity extends BaseActivity implements SEAdapter.EngineListener {
    public RecyclerView selfView;
    public RecyclerView preView;
    public SEAdapter selfAdapter;
    public SEAdapter preAdapter;
    public Dialog dialog;
    /**
     * The same list instance handed to selfAdapter; removeEngine looks up indexes in it and checks
     * its size afterwards.
     */
    public List<SearchEngine> selfEngines;
    public EngineManager engineManager;
    /**
     * Created at field initialisation with this activity and passed to every edit dialog.
     */
    public SearchDialog.InputDialogCallback dialogListener = new SettingDialogListener(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_setting);
        // Opens the add dialog with no engine; showAddDialog passes that null on to both the
        // dialog and its callback.
        findViewById(R.id.layout_self_build).setOnClickListener(v -> showAddDialog(null));
        preView = findViewById(R.id.recyclerview_pre);
        preView.setLayoutManager(new GridLayoutManager(this, 3));
        selfView = findViewById(R.id.recyclerview_self);
        selfView.setLayoutManager(new GridLayoutManager(this, 3));
        // loadEngines needs the EngineManager, so this assignment must come before that call.
        engineManager = ((MApplication) getApplication()).getEngineManager();
        loadEngines();
    }

    /**
     * Builds fresh adapters on every call, so calling it again reloads both grids from the
     * manager.
     */
    public final void loadEngines() {
        List<SearchEngine> preEngines = engineManager.getPresetEngines();
        preAdapter = new SEAdapter(preEngines, this);
        preView.setAdapter(preAdapter);
        selfEngines = engineManager.getCustomEngines();
        selfAdapter = new SEAdapter(selfEngines, this);
        selfView.setAdapter(selfAdapter);
        // This method only hides the custom grid when the list is null or empty; it never makes it
        // visible again.
        if (selfEngines == null || selfEngines.size() <= 0) {
            selfView.setVisibility(View.GONE);
        }
    }

    /**
     * The index is taken before removal so that notifyItemRemoved animates the right row, and an
     * engine not found in selfEngines is ignored. For example, removing the second of three custom
     * engines gives index 1.
     */
    public final void removeEngine(SearchEngine engine) {
        int index = selfEngines.indexOf(engine);
        if (index >= 0) {
            engineManager.removeEngine(engine, index);
            selfAdapter.notifyItemRemoved(index);
        }
        // Checked even when nothing was removed; it hides the grid once the list is empty.
        if (selfEngines.size() <= 0) {
            selfView.setVisibility(View.GONE);
        }
    }

    public final void showAddDialog(SearchEngine engine) {
        // The callback receives the same engine as the dialog, null when the entry is new.
        new AddEngineDialog(this, engine, new AddEngineCallback(this, engine)).show();
    }

    public final void showEditDialog(SearchEngine engine) {
        // The dialog gets the engine, a null fourth argument and the localised edit title; its
        // result comes back through dialogListener.
        dialog = new SearchDialog<>(this, dialogListener, engine, null, getString(R.string.edit));
        dialog.show();
    }

    @Override
    public void onItemClick(SearchEngine engine) {
        // The order of checks matters: a preset engine gets the preset toast even when it is also
        // current.
        if (engine.isPreset()) {// 预置搜索引擎
            ToastUtil.show(R.string.pre_engine_cannot_modify);
        } else if (engine.isCurrent()) { // 当前引擎不可编辑
            ToastUtil.show(R.string.current_engine_cannot_modify);
        } else { // 自定义引擎可编辑
            showEditDialog(engine);
        }
    }

    @Override
    public void onItemSelect(SearchEngine engine) {
        // Changing the current engine changes which rows show the check image, so both whole lists
        // are rebound rather than single items.
        engineManager.setCurrentEngine(engine);
        preAdapter.notifyDataSetChanged();
        if (selfAdapter != null) {
            selfAdapter.notifyDataSetChanged();
        }
        // Broadcast after both grids have refreshed, passing the engine that was just made
        // current.
        EventBus.getDefault().post(new SearchEngineEvent(engine));
    }
}
