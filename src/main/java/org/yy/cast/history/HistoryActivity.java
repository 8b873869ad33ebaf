/*
 * Shows the stored browsing history as a vertical grid, with an empty-state view when there are no
 * links. onCreate loads the links from HistoryStore into both a list and the leanback adapter,
 * then registers on the EventBus. Each HistoryChangeEvent then reloads the whole list on the main
 * thread until onDestroy unregisters. A click opens the link's URL in WebActivity and reports it
 * to the analytics tracker, and a long click opens a SearchDialog for that link.
 */
package org.yy.cast.history;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.yy.cast.base.BaseActivity;
import org.yy.cast.base.bean.Link;
import org.yy.cast.tv.R;
import org.yy.cast.web.WebActivity;

import unnamed.AnalyticsTracker;
import org.greenrobot.eventbus.EventBus;
import unnamed.HistoryChangeEvent;
import unnamed.HistoryDialogListener;
import unnamed.HistoryPresenter;
import unnamed.HistoryStore;
import org.greenrobot.eventbus.Subscribe;
import unnamed.SearchCallback;
import unnamed.SearchDialog;
import unnamed.ToastUtil;

/**
 * 历史播放界面,用来根据记录列表进行显示
 *
 * @see BaseActivity
 */
public class HistoryActivity extends BaseActivity implements SearchCallback<Link> {

  /**
   * 维护了历史播放的Link对象
   */
  public HistoryStore historyStore;
  /**
   * A copy of the store's links, kept in step with the adapter's contents.
   */
  public List<Link> links;
  public ArrayObjectAdapter adapter;
  public Dialog dialog;
  public View emptyView;
  public TextView tipView;
  public VerticalGridView gridView;
  public SearchDialog.InputDialogCallback<Link> dialogListener = new HistoryDialogListener(this);

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleHistoryChange(HistoryChangeEvent event) {
    // The list and adapter are cleared and refilled rather than compared, so any removal, addition
    // or reordering in the store shows up.
    links.clear();
    links.addAll(historyStore.getLinks());
    adapter.clear();
    adapter.addAll(0, links);
    // This is the same visibility rule as in onCreate: an empty store hides the grid and the tip
    // and shows the empty view.
    if (links.isEmpty()) {
      emptyView.setVisibility(View.VISIBLE);
      gridView.setVisibility(View.GONE);
      tipView.setVisibility(View.GONE);
    } else {
      emptyView.setVisibility(View.GONE);
      tipView.setVisibility(View.VISIBLE);
      gridView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_history);
    emptyView = findViewById(R.id.layout_empty);
    tipView = findViewById(R.id.tv_tip);
    gridView = findViewById(R.id.rv_his);
    gridView.setVerticalSpacing(ToastUtil.dp2px(7.33d));
    historyStore = new HistoryStore();
    links = new ArrayList<>();
    links.addAll(historyStore.getLinks());
    // The presenter is given this activity, which implements the click callbacks below.
    adapter = new ArrayObjectAdapter(new HistoryPresenter(this));
    adapter.addAll(0, links);
    gridView.setAdapter(new ItemBridgeAdapter(adapter));
    if (links.isEmpty()) {
      emptyView.setVisibility(View.VISIBLE);
      gridView.setVisibility(View.GONE);
      tipView.setVisibility(View.GONE);
    } else {
      emptyView.setVisibility(View.GONE);
      tipView.setVisibility(View.VISIBLE);
      gridView.setVisibility(View.VISIBLE);
    }
    // Registration comes last, so an event can only arrive after the views, store and adapter it
    // uses exist.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * 弹出针对该记录的操作对话框
   */
  @Override
  public void onItemLongClick(Link link) {
    dialog = new SearchDialog<Link>(this, dialogListener, link);
    dialog.show();
  }

  /**
   * 跳转到web页面
   */
  @Override
  public void onItemClick(Link link) {
    // Opens the stored URL directly; the title is used only for tracking.
    WebActivity.start(this, link.url);
    AnalyticsTracker.getInstance().trackHistoryEnter(link.url, link.title);
  }

}
