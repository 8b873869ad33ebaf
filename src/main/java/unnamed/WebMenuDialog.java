/*
 * Full-screen menu dialog with no title for the web screen. One shared click listener gets the
 * clicks from every active entry. The back and forward entries are wired and drawn in full white
 * only when enabled. The switch entry takes the first focus, and its icon and label depend on the
 * focusMode and mouseMode flags. onCreate reads the flags and builds the views from them, so
 * changing the public fields after that does not update what is shown.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import org.yy.cast.tv.R;

public class WebMenuDialog extends Dialog {

    public View.OnClickListener clickListener;

    public boolean mouseMode;
    public boolean backEnabled;
    public boolean forwardEnabled;
    public boolean focusMode;

    /**
     * The parameter order is mouseMode, forwardEnabled, backEnabled, focusMode. Forward comes
     * before back here, unlike the field order, so call sites must pass them in this order or the
     * two buttons get each other's state.
     */
    public WebMenuDialog(@NonNull Context context, View.OnClickListener clickListener,
                         boolean mouseMode, boolean forwardEnabled, boolean backEnabled, boolean focusMode) {
        super(context);
        this.clickListener = clickListener;
        this.mouseMode = mouseMode;
        this.backEnabled = backEnabled;
        this.forwardEnabled = forwardEnabled;
        this.focusMode = focusMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after content has
        // been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_web_menu);
        // Removes the default dialog frame background and stretches the window to full screen, so
        // only the layout's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Every clickable entry shares clickListener, which has to tell entries apart by their
        // view id.
        findViewById(R.id.layout_search).setOnClickListener(clickListener);
        findViewById(R.id.layout_star).setOnClickListener(clickListener);
        findViewById(R.id.layout_qrcode).setOnClickListener(clickListener);

        ImageView ivBack = findViewById(R.id.iv_back);
        TextView tvBack = findViewById(R.id.tv_back);
        // A disabled back entry gets no listener, so taps on it do nothing. It shows the disabled
        // icon and white text at alpha 0x66 (102 of 255, about 40%).
        if (backEnabled) {
            findViewById(R.id.layout_back).setOnClickListener(clickListener);
            ivBack.setImageResource(R.drawable.icon_back);
            tvBack.setTextColor(Color.WHITE);
        } else {
            ivBack.setImageResource(R.drawable.icon_back_disable);
            tvBack.setTextColor(0x66ffffff);
        }

        findViewById(R.id.layout_switch).setOnClickListener(clickListener);
        // The switch entry gets the first focus, so key navigation starts from it.
        findViewById(R.id.layout_switch).requestFocus();
        ImageView ivSwitch = findViewById(R.id.iv_switch);
        TextView tvSwitch = findViewById(R.id.tv_switch);
        // Focus mode outranks mouse mode when both flags are set.
        if (focusMode) {
            ivSwitch.setImageResource(R.drawable.icon_touch);
            tvSwitch.setText(R.string.motion_mode);
        } else if (mouseMode) {
            ivSwitch.setImageResource(R.drawable.icon_move);
            tvSwitch.setText(R.string.move);
        } else {
            ivSwitch.setImageResource(R.drawable.icon_mouse);
            tvSwitch.setText(R.string.mouse);
        }

        ImageView ivForward = findViewById(R.id.iv_forward);
        TextView tvForward = findViewById(R.id.tv_forward);
        // Uses the same enabled and disabled handling as the back entry.
        if (forwardEnabled) {
            findViewById(R.id.layout_forward).setOnClickListener(clickListener);
            ivForward.setImageResource(R.drawable.icon_forward);
            tvForward.setTextColor(Color.WHITE);
        } else {
            ivForward.setImageResource(R.drawable.icon_forward_disable);
            tvForward.setTextColor(0x66ffffff);
        }
        // The refresh, quit, picture and resource entries are always active.
        findViewById(R.id.layout_refresh).setOnClickListener(clickListener);
        findViewById(R.id.layout_quit).setOnClickListener(clickListener);
        findViewById(R.id.layout_picture).setOnClickListener(clickListener);
        findViewById(R.id.layout_resource).setOnClickListener(clickListener);
    }
}
