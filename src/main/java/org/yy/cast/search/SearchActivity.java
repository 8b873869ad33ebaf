/*
 * Search screen where the user types either a keyword or a URL. A URL opens directly; a keyword is
 * URL-encoded into the current engine's search URL. Either way a WebActivity starts and this
 * screen finishes. Saved keywords from SearchHistory fill a three-column grid whose adapter calls
 * back into onSearch, and the editor action listener and the search dialog also route here. Each
 * keyword search is saved to history and sent to analytics. The engine comes from the
 * EngineManager fetched in onCreate, so onCreate must run before search.
 */
package org.yy.cast.search;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.yy.cast.MApplication;
import org.yy.cast.base.BaseActivity;
import org.yy.cast.tv.R;
import org.yy.cast.web.WebActivity;

import unnamed.AnalyticsTracker;
import unnamed.EditorActionListener;
import unnamed.EngineManager;
import unnamed.SearchCallback;
import unnamed.SearchDialog;
import unnamed.SearchDialogListener;
import unnamed.SearchEngine;
import unnamed.SearchHistory;

/**
 * @title 搜索页面
 */
public class SearchActivity extends BaseActivity implements SearchCallback<String> {
    public EditText searchEdit;
    public Button enterButton;
    public TextView tipView;
    public RecyclerView historyView;
    public Dialog dialog;
    /**
     * Created in onCreate; search writes each keyword to it after starting the web page.
     */
    public SearchHistory historyStore;
    public EngineManager engineManager;
    /**
     * Built at field initialisation with this activity, so it exists before onCreate; every
     * SearchDialog that showDialog creates reports back through it.
     */
    public SearchDialog.InputDialogCallback dialogListener = new SearchDialogListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        enterButton = findViewById(R.id.btn_enter);
        searchEdit = findViewById(R.id.edittext);
        tipView = findViewById(R.id.tv_tip);
        historyView = findViewById(R.id.recyclerview);
        historyStore = new SearchHistory();
        // Three history keywords per row.
        GridLayoutManager layoutManager = new GridLayoutManager(SearchActivity.this, 3);
        historyView.setLayoutManager(layoutManager);
        List<String> list = historyStore.getHistory();
        // The adapter gets this activity as its SearchCallback, so a chosen history keyword flows
        // back into onSearch.
        historyView.setAdapter(new SearchHistoryAdapter(list, this));
        // With no history only the tip label is hidden; the grid stays and shows zero rows.
        if (list.isEmpty()) {
            tipView.setVisibility(View.GONE);
        }
        engineManager = ((MApplication)getApplication()).getEngineManager();

        searchEdit.setOnEditorActionListener(new EditorActionListener(this));
        enterButton.setOnClickListener(v -> {
            // Trimmed so that a blank or space-only entry does nothing.
            String key = searchEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(key)) {
                if (key.matches("^https?://[^\\s]*")) {
                    openUrl(key);
                } else {
                    search(key);
                }
            }
        });
        searchEdit.requestFocus();
    }

    /**
     * Starts the web page, then finishes this screen so that back skips it, then logs the URL;
     * URLs are never added to history.
     */
    public final void openUrl(String url) {
        WebActivity.start(this, url);
        finish();
        AnalyticsTracker.getInstance().trackInputUrl(url);
    }

    public final void search(String key) {
        SearchEngine engine = engineManager.getCurrentEngine();
        try {
            // The engine URL is used as a format string for the encoded key. For example, a
            // template 'x?q=%s' with key 'a b' gives 'x?q=a+b', because URLEncoder turns the space
            // into '+'.
            WebActivity.start(this, String.format(engine.getUrl(), URLEncoder.encode(key, "utf-8")));
        } catch (UnsupportedEncodingException e) {
            // If encoding fails no page opens, but the screen still finishes and the keyword is
            // still saved and tracked.
            e.printStackTrace();
        }
        finish();
        historyStore.add(key);
        AnalyticsTracker.getInstance().trackSearch(key, engine.getUrl());
    }

    /**
     * SearchCallback entry point, reached through the callback handed to the history adapter; it
     * takes the same path as a typed keyword.
     */
    @Override
    public void onSearch(String key) {
        search(key);
    }

    /**
     * Stores the new dialog in the field, replacing any earlier reference; the dialog answers
     * through dialogListener.
     */
    @Override
    public void showDialog(String url) {
        dialog = new SearchDialog<>(this, dialogListener, url);
        dialog.show();
    }
}
