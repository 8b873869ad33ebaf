/*
 * Built with the message and listener; only OK calls the listener, while cancel closes the dialog
 * without it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import org.yy.cast.tv.R;

/**
 * A message with OK and cancel; OK closes the dialog and tells the listener.
 */
public class ConfirmDialog extends Dialog {
    public final String message;
    public final Listener listener;

    public ConfirmDialog(Context context, String message, Listener listener) {
        super(context);
        this.message = message;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as a window feature cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            // Dismissed first, so the dialog is gone by the time onConfirm runs.
            dismiss();
            listener.onConfirm();
        });
        findViewById(R.id.btn_cancel).setOnClickListener(v -> cancel());
        // OK holds focus at start, so a remote's center key confirms at once.
        findViewById(R.id.btn_ok).requestFocus();
    }

    public interface Listener {
        void onConfirm();
    }
}
