package unnamed;

import org.yy.cast.MainActivity;
import org.yy.cast.base.view.option.SelectionClickListener;

/**
 * The main screen's decode mode choice (0 Exo, 1 ijk, 2 system player, as the option order).
 */
public class DecodeSelectListener implements SelectionClickListener {
    public final MainActivity activity;

    public DecodeSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(int position) {
        Logger.d("decode mode selected: " + position);
        MainActivity.setDecodeMode(position);
    }
}
