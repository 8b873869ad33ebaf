package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import org.yy.cast.base.bean.Link;
import org.yy.cast.tv.R;

/**
 * Dialog for one item (a search keyword, a visited page or a search engine): shows its name, one
 * button that runs it (search, open, edit) and one that deletes it; both close the dialog and
 * answer through the callback.
 */
public class SearchDialog<T> extends Dialog {
    public InputDialogCallback<T> callback;
    public T item;
    public String message;
    public String confirmText;

    public SearchDialog(Context context, InputDialogCallback<T> callback, T item) {
        this(context, callback, item, null, null);
    }

    /**
     * @param message     text shown above the buttons, null for the item's name
     * @param confirmText word on the first button, null for "search" (keyword) or "open"
     */
    public SearchDialog(Context context, InputDialogCallback<T> callback, T item, String message, String confirmText) {
        super(context);
        this.callback = callback;
        this.item = item;
        this.message = message;
        this.confirmText = confirmText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_search_item);
        ((TextView) findViewById(R.id.tv_title)).setText(message != null ? message : nameOf(item));
        Button confirmButton = findViewById(R.id.btn_confirm);
        if (confirmText != null) {
            confirmButton.setText(confirmText);
        } else {
            confirmButton.setText(item instanceof String ? R.string.search_dialog_search : R.string.search_dialog_open);
        }
        confirmButton.setOnClickListener(v -> {
            dismiss();
            callback.onConfirm(item);
        });
        findViewById(R.id.btn_delete).setOnClickListener(v -> {
            dismiss();
            callback.onDelete(item);
        });
        confirmButton.requestFocus();
    }

    /**
     * The name shown for an item: an engine's name, a page's title (its url when untitled), else
     * the item's text.
     */
    public static String nameOf(Object item) {
        if (item instanceof SearchEngine) {
            return ((SearchEngine) item).getName();
        }
        if (item instanceof Link) {
            Link link = (Link) item;
            return TextUtils.isEmpty(link.title) ? link.url : link.title;
        }
        return String.valueOf(item);
    }

    /**
     * Answer of an item dialog.
     */
    public interface InputDialogCallback<T> {
        /** The first button: search the keyword, open the page or edit the engine. */
        void onConfirm(T item);

        void onDelete(T item);
    }
}
