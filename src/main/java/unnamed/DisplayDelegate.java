/*
 * The view is inflated from the player layout on first use and kept; play loads the url into its
 * picture view with Glide, and destroy stops that load.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.yy.cast.tv.R;

/**
 * Type 2: shows the url's picture; nothing is played.
 */
public class DisplayDelegate implements PlayerDelegate {
    public final Context context;
    public View contentView;
    public ImageView imageView;
    public String url;

    public DisplayDelegate(Context context) {
        this.context = context;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public View getContentView() {
        if (contentView == null) {
            // Inflated once; only the picture view is made visible here.
            contentView = LayoutInflater.from(context).inflate(R.layout.activity_player, null);
            imageView = contentView.findViewById(R.id.iv_display);
            imageView.setVisibility(View.VISIBLE);
        }
        return contentView;
    }

    @Override
    public void play(String title, String url) {
        this.url = url;
        // Makes sure the views exist when play comes before getContentView.
        getContentView();
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public String getPlayingUrl() {
        return url;
    }

    @Override
    public void destroy() {
        // Null when no view was ever made, so there is no load to clear.
        if (imageView != null) {
            Glide.clear(imageView);
        }
    }
}
