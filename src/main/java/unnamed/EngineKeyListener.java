package unnamed;

import android.view.KeyEvent;
import android.view.View;

import org.yy.cast.search.SEAdapter;

/**
 * Remote keys on a search engine row: OK makes the engine current (onItemSelect), MENU asks to
 * modify it (onItemClick).
 */
public class EngineKeyListener implements View.OnKeyListener {
    public SEAdapter.EngineViewHolder holder;
    public SEAdapter adapter;

    public EngineKeyListener(SEAdapter.EngineViewHolder holder, SEAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ok = HistoryKeyListener.isOkKey(keyCode);
        if (!ok && keyCode != KeyEvent.KEYCODE_MENU) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (ok) {
                adapter.listener.onItemSelect(holder.engine);
            } else {
                adapter.listener.onItemClick(holder.engine);
            }
        }
        return true;
    }
}
