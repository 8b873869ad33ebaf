/*
 * Shows each Link in a Leanback row as a text tile, titled by its title or by its URL when the
 * title is empty, and opens the URL in WebActivity on click.
 */
package unnamed;

import android.support.v17.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import org.yy.cast.base.bean.Link;
import org.yy.cast.tv.R;
import org.yy.cast.web.WebActivity;

/**
 * A recommended site tile; clicking it opens the site in WebActivity.
 */
public class WebItemPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_web, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Link link = (Link) item;
        // The code treats the item layout's root view as the TextView itself.
        TextView titleView = (TextView) viewHolder.view;
        titleView.setText(TextUtils.isEmpty(link.title) ? link.url : link.title);
        titleView.setOnClickListener(v -> WebActivity.start(v.getContext(), link.url));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Removes the listener so a recycled view does not keep the old link.
        viewHolder.view.setOnClickListener(null);
    }
}
