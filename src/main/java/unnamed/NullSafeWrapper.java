/*
 * Maps null to a private sentinel object and back, so a stored null can be told apart from other
 * markers; one shared instance serves all types.
 */
package unnamed;

public final class NullSafeWrapper<T> {

	public static final NullSafeWrapper INSTANCE = new NullSafeWrapper<>();
	public static final Object ABSENT = new AbsentSentinel();
	public static final Object NULL_SENTINEL = new NullSentinel();

	public static <T> NullSafeWrapper<T> getInstance() {
		return INSTANCE;
	}

	public Object wrap(T value) {
		return (value == null ? NULL_SENTINEL : value);
	}

	public T unwrap(Object raw) {
		// Any object other than NULL_SENTINEL, ABSENT included, is returned as is through an
		// unchecked cast.
		return (raw == NULL_SENTINEL ? null : (T) raw);
	}
}
