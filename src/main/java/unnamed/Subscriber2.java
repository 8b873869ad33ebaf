/*
 * Wraps a builder into a subscribe function at construction. The execution hook is read once from
 * the plugin registry when the class loads.
 */
package unnamed;

public class Subscriber2<T> {
    public static ExecutionHook scheduler = PluginRegistry.getInstance().getExecutionHook();
    public final Observables.OnSubscribe<T> subscriber;

    public Subscriber2(Subscriber2.Builder<T> builder) {
        subscriber = new WrappingOnSubscribe(this, builder);
    }

    public interface Builder<T> extends ValueHandler<ValueSubscriber<? super T>> {}
}
