package unnamed;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LruMap<K extends ReusableKey, V> {
  public final Entry<K, V> head = new Entry<>();
  public final Map<K, Entry<K, V>> keyToEntry = new HashMap<>();

  /**
   * Adds the value to the list kept for the given key, creating and linking a new entry if the key
   * has none yet.
   */
  public void put(K key, V value) {
    Entry<K, V> entry = keyToEntry.get(key);
    if (entry == null) {
      entry = new Entry<>(key);
      insertHead(entry);
      keyToEntry.put(key, entry);
    } else {
      key.release();
    }

    entry.add(value);
  }

  public final void insertHead(Entry<K, V> entry) {
    unlink(entry);
    entry.next = head.next;
    entry.prev = head;
    link(entry);
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append("GroupedLinkedMap( ");
    boolean hadAtLeastOneItem = false;
    for (Entry current = head.prev; !current.equals(head); current = current.prev) {
      hadAtLeastOneItem = true;
      result.append('{').append(current.key).append(':').append(current.size()).append("}, ");
    }
    if (hadAtLeastOneItem) {
      result.delete(result.length() - 2, result.length());
    }
    return result.append(" )").toString();
  }

  /**
   * Moves the entry for the given key to the front and removes its last value, or returns
   * {@code null} if the entry has no values.
   */
  @Nullable
  public V get(K key) {
    Entry<K, V> entry = keyToEntry.get(key);
    if (entry == null) {
      entry = new Entry<>(key);
      keyToEntry.put(key, entry);
    } else {
      key.release();
    }
    makeHead(entry);
    return entry.removeLastValue();
  }

  @Nullable
  public V removeLast() {
    for (Entry last = head.next; !last.equals(head); last = last.next) {
      //noinspection unchecked
      V removed = (V) last.removeLastValue();

      if (removed != null) {
        return removed;
      } else {
        // Drop the empty entry and keep looking.
        unlink(last);
        keyToEntry.remove(last.key);
        ((ReusableKey) last.key).release();
      }
    }

    return null;
  }

  public final void makeHead(Entry<K, V> entry) {
    unlink(entry);
    entry.next = head;
    entry.prev = head.prev;
    link(entry);
  }

  public static <K, V> void unlink(Entry<K, V> entry) {
    Entry<K, V> prev = entry.prev;
    Entry<K, V> next = entry.next;
    prev.next = next;
    next.prev = prev;
  }

  public static <K, V> void link(Entry<K, V> entry) {
    Entry<K, V> head = entry.prev;
    Entry<K, V> tail = entry.next;
    head.next = entry;
    tail.prev = entry;
  }

  private static class Entry<K, V> {
    public final K key;
    public List<V> values;
    public Entry<K, V> next;
    public Entry<K, V> prev;

    // Used for the head sentinel entry.
    @SuppressWarnings("unused")
    public Entry() {
      this(null);
    }

    public Entry(K key) {
      next = prev = this;
      this.key = key;
    }

    public void add(V value) {
      if (this.values == null) {
        this.values = new ArrayList<>();
      }

      this.values.add(value);
    }

    @Nullable
    public V removeLastValue() {
      int valueSize = size();
      return valueSize > 0 ? values.remove(valueSize - 1) : null;
    }

    public int size() {
      return values != null ? values.size() : 0;
    }
  }
}
