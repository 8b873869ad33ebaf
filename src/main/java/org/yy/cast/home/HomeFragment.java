/*
 * Shows recommended websites in a five-column leanback grid loaded by HomeWebLoader. onCreateView
 * builds the views, registers with the default EventBus and starts the load. The result arrives as
 * a HomeWebEvent on the main thread, which either fills the grid or swaps the spinner for a retry
 * button. Retry cancels the current load before starting another. onDestroyView unregisters and
 * cancels, so events stop reaching views that are gone.
 */
package org.yy.cast.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import org.greenrobot.eventbus.ThreadMode;
import org.yy.cast.base.BaseFragment;
import org.yy.cast.tv.R;

import org.greenrobot.eventbus.EventBus;
import unnamed.HomeWebEvent;
import unnamed.HomeWebLoader;
import unnamed.Logger;
import unnamed.SearchLayoutClickListener;
import unnamed.ToastUtil;
import org.greenrobot.eventbus.Subscribe;
import unnamed.WebItemPresenter;

/**
 * 推荐页面
 */

public class HomeFragment extends BaseFragment {

    public ArrayObjectAdapter adapter;
    public ProgressBar progressBar;
    public Button retryButton;
    public View searchLayout;
    public VerticalGridView gridView;
    public HomeWebLoader presenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recommend, container, false);

        progressBar = rootView.findViewById(R.id.progress_circular);

        retryButton = rootView.findViewById(R.id.btn_retry);
        // Cancels the current load before starting another, and shows the spinner again until the
        // next HomeWebEvent arrives.
        retryButton.setOnClickListener(v ->{
            presenter.cancel();
            progressBar.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            presenter.load();
        });
        searchLayout = rootView.findViewById(R.id.layout_search);
        searchLayout.setOnClickListener(new SearchLayoutClickListener(this));

        gridView = rootView.findViewById(R.id.vertical_gridview);

        // Spacing is given in dp and converted to pixels, since the grid's setters take pixels.
        gridView.setVerticalSpacing(ToastUtil.dp2px(18));
        gridView.setHorizontalSpacing(ToastUtil.dp2px(10));
        gridView.setNumColumns(5);

        presenter = new HomeWebLoader();
        // Registered before load() so a result posted quickly still finds this subscriber.
        EventBus.getDefault().register(this);
        presenter.load();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the registration in onCreateView, so a recreated view does
        // not register twice.
        EventBus.getDefault().unregister(this);
        presenter.cancel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleHomeWebEvent(HomeWebEvent event) {
        Logger.e("handleHomeWebEvent" + event.webs);
        // A null or empty list is treated as failure: the spinner is hidden and focus moves to the
        // retry button so a remote can press it.
        if (event.webs == null || event.webs.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
            retryButton.requestFocus();
            return;
        }
        // A fresh adapter is built for each event, so a successful retry replaces the grid's
        // contents rather than appending to them.
        adapter = new ArrayObjectAdapter(new WebItemPresenter());
        adapter.addAll(0, event.webs);
        gridView.setAdapter(new ItemBridgeAdapter(adapter));

        gridView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

}
