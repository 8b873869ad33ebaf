package unnamed;

import org.yy.cast.tv.R;

/**
 * Styleable attribute sets read by custom views.
 */
public final class StyleableAttrs {
    /** SelectedView: index 0 the selected flag, index 1 the title. */
    public static final int[] select = R.styleable.SelectedView;

    private StyleableAttrs() {
    }
}
