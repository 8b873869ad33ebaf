/*
 * RecyclerView adapter that lists saved search keywords, each row being a bare TextView inflated
 * from item_search_history. HistoryViewHolder stores the keyword it shows. It also registers a
 * HistoryKeyListener, built from the holder and this adapter, so a row's key events have access to
 * both the keyword and the adapter's SearchCallback.
 */
package org.yy.cast.search;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.yy.cast.tv.R;

import unnamed.HistoryKeyListener;
import unnamed.SearchCallback;

/**
 * @title 搜索历史适配器
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.HistoryViewHolder> {
    /**
     * Raw SearchCallback type; SearchActivity passes itself here.
     */
    public SearchCallback listener;
    /**
     * The caller's list, kept by reference; null yields zero rows.
     */
    public List<String> histories;

    public SearchHistoryAdapter(List<String> histories, SearchCallback listener) {
        this.histories = histories;
        this.listener = listener;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false so RecyclerView adds the row itself.
        View heroView = inflater.inflate(R.layout.item_search_history, parent, false);

        return new HistoryViewHolder(heroView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached without data.
        return histories != null ? histories.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        holder.bind(histories.get(position));
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        public String keyword;
        public TextView textView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            // The layout root must itself be a TextView, or this cast throws ClassCastException.
            textView = (TextView) itemView;
            itemView.setOnKeyListener(new HistoryKeyListener(this, SearchHistoryAdapter.this));
        }

        public void bind(String keyword) {
            // Refreshed on each bind so it always matches the text shown in this recycled row.
            this.keyword = keyword;
            textView.setText(keyword);
        }
    }
}
