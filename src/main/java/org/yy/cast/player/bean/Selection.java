/*
 * A selectable item that adds a second index, rIndex, and a web address.
 */
package org.yy.cast.player.bean;

public class Selection extends SelectableData {
    public int rIndex;
    public String webUrl;

    /**
     * Matches on index and rIndex only, so title and webUrl are ignored; a null argument gives
     * false.
     */
    public boolean sameWith(Selection other) {
        return other != null
                && this.index == other.index
                && this.rIndex == other.rIndex;
    }
}
