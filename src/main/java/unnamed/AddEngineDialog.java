/*
 * Built with the engine to edit (or null) and the callback; onCreate fills the fields, and the
 * confirm button checks them before dismissing and handing the trimmed name and url to the
 * callback.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import org.yy.cast.tv.R;

/**
 * Asks for a search engine's name and URL pattern (%s stands for the keyword); filled in with the
 * engine being edited, empty for a new one. Empty fields are refused with a toast.
 */
public class AddEngineDialog extends Dialog {
    public SearchEngine engine;
    public AddEngineCallback callback;
    public EditText nameEdit;
    public EditText urlEdit;

    public AddEngineDialog(Context context, SearchEngine engine, AddEngineCallback callback) {
        super(context);
        this.engine = engine;
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_engine);
        nameEdit = findViewById(R.id.et_name);
        urlEdit = findViewById(R.id.et_url);
        // Only when editing do the title change and the fields start with the engine's current
        // name and url.
        if (engine != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(R.string.engine_edit_title);
            nameEdit.setText(engine.getName());
            urlEdit.setText(engine.getUrl());
        }
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // Both values are trimmed first, so input of only spaces counts as empty; the name is
            // checked before the url, so with both empty only the name toast shows.
            String name = nameEdit.getText().toString().trim();
            String url = urlEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.show(R.string.engine_name_empty);
            } else if (TextUtils.isEmpty(url)) {
                ToastUtil.show(R.string.engine_url_empty);
            } else {
                // Dismissed before the callback runs, which then saves the engine and reloads the
                // activity's grids.
                dismiss();
                callback.onInput(name, url);
            }
        });
        nameEdit.requestFocus();
    }
}
