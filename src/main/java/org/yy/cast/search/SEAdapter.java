/*
 * RecyclerView adapter that shows one row per SearchEngine, with the engine's name and a check
 * image that is selected when the engine is current. Rows are inflated from item_search_engine and
 * filled by EngineViewHolder. Each holder keeps the engine it last bound. It also registers an
 * EngineKeyListener, built from the holder and this adapter, for the row's key events.
 */
package org.yy.cast.search;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.yy.cast.tv.R;

import unnamed.EngineKeyListener;
import unnamed.SearchEngine;

/**
 * @title 搜索引擎适配器
 */
public class SEAdapter extends RecyclerView.Adapter<SEAdapter.EngineViewHolder> {
    /**
     * Held by reference, not copied. A null list shows zero rows, and changes to the list only
     * appear after the caller notifies the adapter.
     */
    public List<SearchEngine> engines;
    /**
     * Receiver for engine click and select events, kept on the adapter that each EngineKeyListener
     * is given.
     */
    public EngineListener listener;

    public SEAdapter(List<SearchEngine> engines, EngineListener listener) {
        this.engines = engines;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return engines != null ? engines.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull EngineViewHolder holder, int position) {
        // Assumes engines is non-null here, since getItemCount reports zero rows when it is null.
        holder.bind(engines.get(position));
    }

    @NonNull
    @Override
    public EngineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false so RecyclerView adds the row itself while parent still supplies
        // the layout params.
        View view = inflater.inflate(R.layout.item_search_engine, parent, false);
        return new EngineViewHolder(view);
    }

    /**
     * Implemented by the host screen; onItemClick and onItemSelect each receive the engine of the
     * row involved.
     */
    public interface EngineListener {
        void onItemClick(SearchEngine engine);

        void onItemSelect(SearchEngine engine);
    }

    /**
     * Inner, non-static class so it can hand the enclosing adapter to its key listener.
     */
    public class EngineViewHolder extends RecyclerView.ViewHolder {
        /**
         * Last engine bound to this row; it is updated on every bind, so a recycled row refers to
         * the engine it now shows.
         */
        public SearchEngine engine;
        public TextView titleView;
        public ImageView checkBox;

        public EngineViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            checkBox = itemView.findViewById(R.id.checkbox);
            itemView.setOnKeyListener(new EngineKeyListener(this, SEAdapter.this));
        }

        public void bind(SearchEngine engine) {
            this.engine = engine;
            titleView.setText(engine.getName());
            // The selected state drives the check image's drawable state, which marks the current
            // engine.
            checkBox.setSelected(engine.isCurrent());
        }
    }
}
