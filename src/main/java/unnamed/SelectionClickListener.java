package unnamed;

import org.yy.cast.player.bean.Selection;

/**
 * The player's episode click: the selections panel hands the clicked episode on.
 */
public interface SelectionClickListener {
    void onSelectionClick(Selection selection);
}
