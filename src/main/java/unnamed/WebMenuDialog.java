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

/**
 * Full-screen menu over a web page; back and forward are clickable only when enabled.
 */
public class WebMenuDialog extends Dialog {

    public View.OnClickListener clickListener;

    public boolean moveMode;
    public boolean backEnabled;
    public boolean forwardEnabled;
    public boolean touchMode;

    public WebMenuDialog(@NonNull Context context, View.OnClickListener clickListener,
                         boolean moveMode, boolean forwardEnabled, boolean backEnabled, boolean touchMode) {
        // Window feature must be requested before setContentView or the request fails.
        super(context);
        this.clickListener = clickListener;
        this.moveMode = moveMode;
        this.backEnabled = backEnabled;
        this.forwardEnabled = forwardEnabled;
        this.touchMode = touchMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_web_menu);
        // A transparent background and full-screen size let the layout draw its own backdrop.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        findViewById(R.id.layout_search).setOnClickListener(clickListener);
        findViewById(R.id.layout_star).setOnClickListener(clickListener);
        findViewById(R.id.layout_qrcode).setOnClickListener(clickListener);

        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        TextView tvBack = (TextView) findViewById(R.id.tv_back);
        // A disabled back item gets no click listener, so tapping it does nothing; 0x66ffffff dims
        // the label to about 40% alpha.
        if (backEnabled) {
            findViewById(R.id.layout_back).setOnClickListener(clickListener);
            ivBack.setImageResource(R.drawable.icon_back);
            tvBack.setTextColor(0xffffffff);
        } else {
            ivBack.setImageResource(R.drawable.icon_back_disable);
            tvBack.setTextColor(0x66ffffff);
        }

        findViewById(R.id.layout_switch).setOnClickListener(clickListener);
        // Focus starts on the mode switch so a remote's D-pad begins there.
        findViewById(R.id.layout_switch).requestFocus();
        ImageView ivSwitch = (ImageView) findViewById(R.id.iv_switch);
        TextView tvSwitch = (TextView) findViewById(R.id.tv_switch);
        // Touch mode outranks move mode when both flags are set.
        if (touchMode) {
            ivSwitch.setImageResource(R.drawable.icon_touch);
            tvSwitch.setText(R.string.motion_mode);
        } else if (moveMode) {
            ivSwitch.setImageResource(R.drawable.icon_move);
            tvSwitch.setText(R.string.move);
        } else {
            ivSwitch.setImageResource(R.drawable.icon_mouse);
            tvSwitch.setText(R.string.mouse);
        }

        ImageView ivForward = (ImageView) findViewById(R.id.iv_forward);
        TextView tvForward = (TextView) findViewById(R.id.tv_forward);
        // Same enabled and dimmed handling as back.
        if (forwardEnabled) {
            findViewById(R.id.layout_forward).setOnClickListener(clickListener);
            ivForward.setImageResource(R.drawable.icon_forward);
            tvForward.setTextColor(0xffffffff);
        } else {
            ivForward.setImageResource(R.drawable.icon_forward_disable);
            tvForward.setTextColor(0x66ffffff);
        }
        findViewById(R.id.layout_refresh).setOnClickListener(clickListener);
        findViewById(R.id.layout_quit).setOnClickListener(clickListener);
        findViewById(R.id.layout_picture).setOnClickListener(clickListener);
        findViewById(R.id.layout_resource).setOnClickListener(clickListener);
    }
}
