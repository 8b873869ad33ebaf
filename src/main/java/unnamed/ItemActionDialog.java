/*
 * Dialog with open and remove buttons for one item; a click passes that item to the matching
 * OnActionListener method. The dialog does not dismiss itself on a click.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import org.yy.cast.tv.R;

/**
 * Asks what to do with one list item: open it or remove it.
 */
public class ItemActionDialog<T> extends Dialog {

    public interface OnActionListener<T> {
        void onOpen(T item);

        void onRemove(T item);
    }

    public final OnActionListener<T> listener;
    public final T item;

    public ItemActionDialog(Context context, OnActionListener<T> listener, T item) {
        super(context);
        this.listener = listener;
        this.item = item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_item_action);
        findViewById(R.id.btn_open).setOnClickListener(v -> listener.onOpen(item));
        findViewById(R.id.btn_remove).setOnClickListener(v -> listener.onRemove(item));
        // Focus starts on open, so the remote's OK key opens the item rather than removing it.
        findViewById(R.id.btn_open).requestFocus();
    }
}
