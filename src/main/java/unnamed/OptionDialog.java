/*
 * Builds a title-less dialog around a vertical RecyclerView, which OptionAdapter fills with the
 * items and the selected index. The adapter's callback closes the dialog before the listener
 * receives the position. The row that first gets scrolled to and focused follows the selection.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import org.yy.cast.base.view.option.OptionAdapter;
import org.yy.cast.base.view.option.SelectionClickListener;
import org.yy.cast.tv.R;

/**
 * A list of options with the current one marked; choosing one closes the dialog and answers the
 * listener with its 0-based position.
 */
public class OptionDialog extends Dialog {
    public final String[] items;
    public final int selected;
    public final SelectionClickListener listener;

    public OptionDialog(Context context, String[] items, int selected, SelectionClickListener listener) {
        super(context);
        this.items = items;
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_option);
        RecyclerView recyclerView = findViewById(R.id.rv_option);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new OptionAdapter(items, selected, position -> {
            dismiss();
            listener.onOptionSelected(position);
        }));
        // An out-of-range selection, such as -1 for none or 5 with three items, falls back to row
        // 0 for both scrolling and focus.
        int focus = selected >= 0 && selected < items.length ? selected : 0;
        recyclerView.scrollToPosition(focus);
        // The row view exists only after the scroll has been laid out, so focus is requested in a
        // posted task. A row still missing at that point is skipped.
        recyclerView.post(() -> {
            View row = layoutManager.findViewByPosition(focus);
            if (row != null) {
                row.requestFocus();
            }
        });
    }
}
