/*
 * A selectable item that groups a list of Selection entries.
 */
package org.yy.cast.player.bean;

import java.util.List;

public class Source extends SelectableData {
    public List<Selection> selections;
}
