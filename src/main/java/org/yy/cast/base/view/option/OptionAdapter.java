/*
 * Shows a list of string options with one of them selected. Tapping a row moves the selection,
 * redraws the list and reports the new index to the listener.
 */
package org.yy.cast.base.view.option;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.yy.cast.tv.R;

import org.yy.cast.base.view.option.SelectionClickListener;

/**
 * 选项列表的Adapter
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {

  public String[] items;
  /**
   * Index of the checked row; a value outside 0 to items.length - 1, such as -1, leaves no row
   * checked.
   */
  public int selectedPosition;
  public SelectionClickListener listener;

  public OptionAdapter(String[] items, int selectedPosition, SelectionClickListener listener) {
    this.items = items;
    this.selectedPosition = selectedPosition;
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    return items != null ? items.length : 0;
  }

  @NonNull
  @Override
  public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new OptionViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_option, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
    holder.titleView.setText(items[position]);
    // The holder records its bound row because its click handler, set once in the constructor, is
    // reused as rows are recycled.
    holder.position = position;
    holder.checkBox.setSelected(position == selectedPosition);
  }

  /**
   * Non-static, so the click handler can change the adapter's selectedPosition and notify the
   * adapter.
   */
  class OptionViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public ImageView checkBox;
    public int position;

    public OptionViewHolder(@NonNull View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.tv_title);
      checkBox = itemView.findViewById(R.id.checkbox);
      itemView.setOnClickListener(v -> {
        selectedPosition = position;
        // Rebinding every row clears the old check mark and sets the new one.
        OptionAdapter.this.notifyDataSetChanged();
        if (listener != null) {
          listener.onOptionSelected(position);
        }
      });
    }

  }
}
