/*
 * Handles the open and remove actions of a star's dialog held by StarFragment. Each action first
 * closes and clears the fragment's dialog, then opens the star's page or removes the favourite by
 * its url.
 */
package unnamed;

import android.app.Dialog;

import org.yy.cast.star.StarFragment;
import org.yy.cast.star.bean.Star;
import org.yy.cast.web.WebActivity;

/**
 * Actions of a star's dialog; removal goes through FavoriteManager, whose FavoriteEvent updates
 * the list.
 */
public class StarDialogListener implements ItemActionDialog.OnActionListener<Star> {
    public final StarFragment fragment;

    public StarDialogListener(StarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOpen(Star star) {
        dismiss();
        WebActivity.start(fragment.getContext(), star.url);
    }

    @Override
    public void onRemove(Star star) {
        dismiss();
        FavoriteManager.getInstance().removeFavorite(star.url);
    }

    /**
     * Does nothing when no dialog is showing; clearing the field drops the fragment's reference to
     * the closed dialog.
     */
    public final void dismiss() {
        Dialog dialog = fragment.dialog;
        if (dialog != null) {
            dialog.dismiss();
            fragment.dialog = null;
        }
    }
}
