/*
 * Mutable holder of drawing attributes and tree links for a selector item. It holds colors,
 * stroke, text size, padding, offsets, size, parent, children and the selected child position.
 */
package unnamed;

import android.support.annotation.ColorInt;

import java.util.ArrayList;
import java.util.List;

public class SelectorState {
    public SelectorState() {
    }

    @ColorInt
    public int color;
    @ColorInt
    public int[] colors = null;
    public int strokeWidth;
    public int textSize;
    public int padding;
    public boolean enabled;
    /**
     * Both offsets start at 0 until they are assigned.
     */
    public int startOffset = 0;
    public int endOffset = 0;
    public SelectorItem parent;
    public final List<SelectorItem> children = new ArrayList<>();
    /**
     * Starts at -1, meaning no child position is selected yet.
     */
    public int selectedPosition = -1;
    public int width;
    public int height;

    public int getHeight() {
        return this.height;
    }

    public int getEndOffset() {
        return this.endOffset;
    }

    public int getStartOffset() {
        return this.startOffset;
    }

    public int getWidth() {
        return this.width;
    }
}
