/*
 * Binds a shared list of Star entries to RecyclerView rows, one item_star layout per row, whose
 * holder shows the entry's title and url. The adapter keeps the caller's list by reference, so the
 * owner changes it and then sends the matching notify call. Each holder also keeps the Star it
 * last bound, and hands itself and the adapter to a key listener.
 */
package org.yy.cast.star;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.yy.cast.star.bean.Star;
import org.yy.cast.tv.R;

import unnamed.ItemClickListener;
import unnamed.StarItemKeyListener;

public class StarAdapter extends RecyclerView.Adapter<StarAdapter.StarViewHolder> {
    /**
     * Assigned, not copied, so changes the owner makes to its list show here once the adapter is
     * notified.
     */
    public List<Star> stars;
    public ItemClickListener callback;

    public StarAdapter(List<Star> stars, ItemClickListener callback) {
        this.stars = stars;
        this.callback = callback;
    }

    @NonNull
    @Override
    public StarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_star, parent, false);
        return new StarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StarViewHolder holder, int position) {
        holder.bind(stars.get(position));
    }

    @Override
    public int getItemCount() {
        return stars.size();
    }

    public class StarViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, urlView;
        /**
         * Replaced on every bind, so it names the entry this recycled row shows now, not the first
         * one it held.
         */
        public Star star;

        public StarViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            urlView = itemView.findViewById(R.id.tv_des);

            // Set once per holder, at creation rather than per bind, so the listener gets the
            // holder and adapter, not a fixed Star.
            itemView.setOnKeyListener(new StarItemKeyListener(this, StarAdapter.this));
        }

        public void bind(Star star) {
            this.star = star;
            titleView.setText(star.title);
            urlView.setText(star.url);
        }
    }
}
