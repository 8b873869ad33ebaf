package unnamed;

/** An entry of the DTV group cache ({@code DTV.cachedGroups}). */
public class DtvItem {
}
