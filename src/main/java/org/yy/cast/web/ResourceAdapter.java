/*
 * Shows each string of a list as one row's title and passes the string of a clicked row to a
 * SelectionClickListener. Each view holder installs its click handler once and reads the string
 * stored by its latest bind, so recycled rows report what they currently show.
 */
package org.yy.cast.web;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.yy.cast.tv.R;

import org.yy.cast.web.SelectionClickListener;

/**
 * Description: 关联适配器
 */

public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.ResourceViewHolder> {

    public List<String> items;
    public SelectionClickListener listener;

    /**
     * A non-static inner class, so the click handler can read the adapter's listener field.
     */
    class ResourceViewHolder extends RecyclerView.ViewHolder {
        public String item;

        public TextView titleView;

        public ResourceViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_title);
            view.setOnClickListener(v -> {
                // A null listener turns row clicks into no-ops.
                if (listener != null) {
                    listener.onSelected(item);
                }
            });
        }

        /** Bind.
         * 
         * @param item the item
         */
        public void bind(String item) {
            // Stored for the click handler, which reads it at click time rather than at creation.
            this.item = item;
            titleView.setText(item);
        }
    }

    public ResourceAdapter(List<String> items, SelectionClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ResourceViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public ResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated against the parent for its layout params but not attached; RecyclerView
        // attaches it itself.
        return new ResourceViewHolder(inflater.inflate(R.layout.item_resource, parent, false));
    }


}
