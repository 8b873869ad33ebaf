package unnamed;

/**
 * Captures the common functionality of lifting Operators.
 * 
 * 
 * @param <T>
 *          the input value type
 * @param <R>
 *          the output value type
 */
public final class LiftedObservable<T, R> implements Observables.OnSubscribe<R> {

	/**
	 * Hook read once when the class loads; later plugin changes are not seen.
	 */
	public static final ExecutionHook SCHEDULER = RxPlugins.getInstance().getExecutionHook();
	public final Observables.OnSubscribe<T> source;
	public final Observables.Operator<? extends R, ? super T> operator;

	public LiftedObservable(Observables.OnSubscribe<T> source,
			Observables.Operator<? extends R, ? super T> operator) {
		this.source = source;
		this.operator = operator;
	}

	@Override
	public void call(Subscriber<? super R> o) {
		try {
			ExecutionHook plugin = SCHEDULER;
			Observables.Operator old = operator;
			plugin.onLift(old);
			// If call() throws, no subscriber exists, so the outer catch reports to o.
			Subscriber st = old.call(o);
			try {
				// onStart runs before any values can arrive from the source.
				st.onStart();
				source.call(st);
			} catch (Throwable e) {
				// Fatal errors are rethrown instead of being sent to onError.
				ExceptionUtils.throwIfFatal(e);
				// Errors after wrapping go to the wrapped subscriber so the operator can handle
				// them.
				st.onError(e);
			}
		} catch (Throwable e) {
			// if the lift function failed all we can do is pass the error to the final Subscriber
			// as we don't have the operator available to us
			ExceptionUtils.throwIfFatal(e);
			o.onError(e);
		}
	}
}
