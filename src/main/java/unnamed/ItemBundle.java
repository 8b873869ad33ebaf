/*
 * Holds a label together with a list of strings.
 */
package unnamed;

import java.util.List;

public class ItemBundle {
    public String label;
    public List<String> items;
}
