/*
 * Callback that passes on the link picked in a resource list.
 */
package org.yy.cast.web;

/**
 * 资源列表的点击回调，传回所选的链接
 */
public interface SelectionClickListener {
    void onSelected(String item);
}
