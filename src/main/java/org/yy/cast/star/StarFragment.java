/*
 * Shows the favourite links as a list, keeps it in step with favourite changes posted on the
 * EventBus, and opens or offers actions on an entry. onCreateView loads the favourites into a new
 * list shared with a StarAdapter, then registers for events. onDestroyView unregisters, so events
 * arrive only while a view exists. Action 1 puts the posted Link at the top; action 2 removes the
 * first entry with the posted url. After any event, the empty text or the list is shown depending
 * on whether entries remain.
 */
package org.yy.cast.star;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.yy.cast.base.BaseFragment;
import org.yy.cast.base.bean.Link;
import org.yy.cast.star.bean.Star;
import org.yy.cast.tv.R;
import org.yy.cast.web.WebActivity;

import org.greenrobot.eventbus.EventBus;
import unnamed.ItemActionDialog;
import unnamed.ItemClickListener;
import unnamed.StarDialogListener;
import unnamed.FavoriteEvent;
import unnamed.FavoriteManager;
import org.greenrobot.eventbus.Subscribe;

public class StarFragment extends BaseFragment implements ItemClickListener<Star> {
    public RecyclerView.Adapter adapter;
    public TextView emptyView;
    public List<Star> stars;
    public RecyclerView recyclerView;
    public Dialog dialog;
    public ItemActionDialog.OnActionListener dialogListener = new StarDialogListener(this);

    /**
     * Delivered on the main thread because it changes the adapter's list and the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleStarEvent(FavoriteEvent event) {
        switch (event.action) {
            case 1:
                // Index 0 matches notifyItemInserted(0), so the newest favourite comes first;
                // nothing checks for an url already listed, which would then appear twice.
                stars.add(0, new Star((Link) event.data));
                adapter.notifyItemInserted(0);
                break;
            case 2:
                // With urls [a, b, c], removing b gives index 1, leaves [a, c] and removes row 1;
                // an unknown url gives -1 and nothing changes.
                int index = indexOfUrl((String) event.data);
                if (index >= 0) {
                    stars.remove(index);
                    adapter.notifyItemRemoved(index);
                }
                break;
        }

        // Also runs for any other action value, which leaves the list as it was.
        if (stars.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_star, container, false);
        emptyView = view.findViewById(R.id.tv_empty);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new list for each view, handed to the adapter so that it and the event handler share
        // one instance.
        stars = new ArrayList<>();
        stars.addAll(Star.fromLinks(FavoriteManager.getInstance().getFavorites()));
        adapter = new StarAdapter(stars, this);
        recyclerView.setAdapter(adapter);
        if (stars.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // Registered after the list and adapter are built, so no event finds them null.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(Star star) {
        WebActivity.start(getContext(), star.url);
    }

    @Override
    public void onItemMenu(Star star) {
        // Kept in a field so the dialog listener can dismiss it.
        dialog = new ItemActionDialog<>(getContext(), dialogListener, star);
        dialog.show();
    }

    /**
     * Scans in order and returns the first match, or -1; url must be non-null because equals is
     * called on it, while an entry with a null url never matches.
     */
    public final int indexOfUrl(String url) {
        for (int i = 0; i < stars.size(); i++) {
            if (url.equals(stars.get(i).url)) {
                return i;
            }
        }
        return -1;
    }
}
