/*
 * Leanback presenter for visited pages: each view holder shows a Link's title, or its url when the
 * title is empty, with the visit time as local date and minute, and hands click and long-press
 * actions to LinkPresenter, which are removed again on unbind.
 */
package unnamed;

import android.support.v17.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.yy.cast.base.bean.Link;
import org.yy.cast.history.HistoryActivity;
import org.yy.cast.tv.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One visited page in the history grid: its title (url when untitled) and visit time. Click opens
 * it; long press or MENU opens its dialog.
 */
public class HistoryPresenter extends Presenter {
    public HistoryActivity activity;
    /**
     * Pattern in the device's default locale; link.time is taken as milliseconds.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public HistoryPresenter(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_link, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Link link = (Link) item;
        View view = viewHolder.view;
        ((TextView) view.findViewById(R.id.tv_title)).setText(TextUtils.isEmpty(link.title) ? link.url : link.title);
        ((TextView) view.findViewById(R.id.tv_date)).setText(dateFormat.format(new Date(link.time)));
        // The lambdas capture this link, so the actions follow the item bound now;
        // onUnbindViewHolder removes them before the view is reused.
        LinkPresenter.bindActions(view, () -> activity.onItemClick(link), () -> activity.onItemLongClick(link));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        LinkPresenter.unbindActions(viewHolder.view);
    }
}
