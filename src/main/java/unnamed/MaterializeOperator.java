package unnamed;

/**
 * Shared stateless operator that adapts a child subscriber of T into a subscriber of Observable&lt;T&gt;.
 */
public final class MaterializeOperator<T> implements Observables.Operator<T, Observable<T>> {

    /**
     * The operator holds no state, so one shared instance serves every element type through an
     * unchecked cast.
     */
    public static final MaterializeOperator<Object> INSTANCE = new MaterializeOperator<>();

    @SuppressWarnings({"unchecked"})
    public static <R> MaterializeOperator<R> getInstance() {
        return (MaterializeOperator<R>) INSTANCE;
    }

    @Override
    public Subscriber<? super Observable<T>> call(Subscriber<? super T> child) {
        // The child is passed twice to MaterializeSubscriber; each call returns a new subscriber
        // while the operator stays shared.
        MaterializeSubscriber parent = new MaterializeSubscriber(this, child, child);

        return parent;
    }

}
