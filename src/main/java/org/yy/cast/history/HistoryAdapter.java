/*
 * Binds a list of HistoryRecord items to RecyclerView rows inflated from item_history, showing a
 * title and a yyyy-MM-dd date for each row. Each holder keeps the record it last bound. It also
 * installs a HistoryKeyListener that is handed both the holder and this adapter.
 */
package org.yy.cast.history;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import org.yy.cast.tv.R;

import unnamed.HistoryKeyListener;
import unnamed.HistoryRecord;
import unnamed.ItemClickListener;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    public List<HistoryRecord> items;
    public ItemClickListener itemClickListener;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public HistoryAdapter(List<HistoryRecord> items, ItemClickListener listener) {
        this.items = items;
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any records are
        // available.
        return items != null ? items.size() :0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        viewHolder.bind(items.get(i));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View root = inflater.inflate(R.layout.item_history, viewGroup, false);
        return new ViewHolder(root);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView titleView;
        public TextView dateView;
        public HistoryRecord item;

        public ViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            dateView = itemView.findViewById(R.id.tv_date);

            // The listener is created once per holder, not per bind, so it must read the holder's
            // current item rather than a captured record.
            itemView.setOnKeyListener(new HistoryKeyListener(this, HistoryAdapter.this));
        }

        public void bind(HistoryRecord item) {
            this.item = item;
            // Falls back to the URL when the title is null or empty.
            if (!TextUtils.isEmpty(item.title)) {
                titleView.setText(item.title);
            } else {
                titleView.setText(item.url);
            }

            // The pattern drops the time of day, so records from the same day show the same date.
            dateView.setText(dateFormat.format(item.time));
        }

    }

}
