/*
 * Leanback presenter that inflates a favourite-link tile, fills its title and url text views from
 * a Link, and wires the tile's input to a StarItemListener. The static bindActions and
 * unbindActions pair is public so other tiles can use it. Binding sets click, long-click and key
 * listeners. Unbinding clears all three, so a recycled view keeps no callbacks for its old item.
 */
package unnamed;

import android.support.v17.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.yy.cast.base.bean.Link;
import org.yy.cast.tv.R;

/**
 * A favourite link tile: title and url; click, long press and the menu key go to the listener.
 */
public class LinkPresenter extends Presenter {
    public final StarItemListener listener;

    public LinkPresenter(StarItemListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_star_link, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Link link = (Link) item;
        View view = viewHolder.view;
        ((TextView) view.findViewById(R.id.tv_title)).setText(TextUtils.isEmpty(link.title) ? link.url : link.title);
        ((TextView) view.findViewById(R.id.tv_url)).setText(link.url);
        // The lambdas capture this link, so each rebind replaces the previous item's callbacks.
        bindActions(view, () -> listener.onItemClick(link), () -> listener.onItemMenu(link));
    }

    /** Click opens the row; long press and the MENU key (on release) ask for its actions. */
    public static void bindActions(View view, Runnable open, Runnable menu) {
        view.setOnClickListener(v -> open.run());
        view.setOnLongClickListener(v -> {
            menu.run();
            return true;
        });
        // MENU is consumed on both down and up so nothing else acts on it, but the menu runs only
        // once, on release. Other keys return false and pass on.
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_MENU) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                menu.run();
            }
            return true;
        });
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        unbindActions(viewHolder.view);
    }

    public static void unbindActions(View view) {
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
        view.setOnKeyListener(null);
    }
}
