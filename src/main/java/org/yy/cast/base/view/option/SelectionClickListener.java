package org.yy.cast.base.view.option;

/**
 * 选项被选中的回调
 */
public interface SelectionClickListener {
    /** @param position the chosen option, 0-based */
    void onOptionSelected(int position);
}
