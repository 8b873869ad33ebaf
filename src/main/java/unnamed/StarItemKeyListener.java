/*
 * Handles remote keys on a star row. Centre or enter calls the adapter callback's item click and
 * menu calls its item menu, both for the star currently bound to the holder.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import org.yy.cast.star.StarAdapter;

/**
 * Keys on a star row: OK opens the bound star, MENU asks for its actions.
 */
public class StarItemKeyListener implements View.OnKeyListener {
    public final StarAdapter.StarViewHolder holder;
    public final StarAdapter adapter;

    public StarItemKeyListener(StarAdapter.StarViewHolder holder, StarAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        ItemClickListener callback = adapter.callback;
        // With no callback or no bound star, the key is not consumed, so it passes on to the
        // default handling.
        if (callback == null || holder.star == null) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Acts only on key up but consumes both down and up, so one press fires once and
                // is not also handled elsewhere.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    callback.onItemClick(holder.star);
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    callback.onItemMenu(holder.star);
                }
                return true;
            default:
                return false;
        }
    }
}
