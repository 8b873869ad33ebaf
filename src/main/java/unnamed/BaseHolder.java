/*
 * Abstract base that carries a HolderBinding for a value of type T.
 */
package unnamed;

public abstract class BaseHolder<T> {
    public HolderBinding holder;
}
