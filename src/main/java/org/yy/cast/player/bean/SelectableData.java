/*
 * Plain holder for the index and title that every selectable item shares.
 */
package org.yy.cast.player.bean;

public class SelectableData {
    public int index;
    public String title;
}
