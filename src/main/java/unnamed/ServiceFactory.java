/*
 * Wraps a Transformer, which is an Observer of Object, in a ServiceFactory whose constructor
 * reports to a hook registry from PluginRegistry. create rejects null and logs any failure other
 * than a null pointer to errorReporter. It then rethrows that failure as a NullPointerException.
 * lift builds a new factory around a LiftWrapper of this factory and a RequestPool.
 */
package unnamed;

public class ServiceFactory {

    public interface Transformer extends Observer<Object> {}

    /**
     * These two fields must stay above primaryFactory and secondaryFactory. Static fields
     * initialize in textual order, and the constructor calls hooks.onCreate, which would otherwise
     * find hooks still null.
     */
    public static final ErrorLogger errorReporter =
            PluginRegistry.getInstance().getErrorLogger();
    public static HookRegistry hooks = PluginRegistry.getInstance().getHookRegistry();

    public final Transformer wrapped;

    ////////////////////////////////////////// Creators ///////////////////////////////////////////

    public static ServiceFactory create(final Transformer onSubscribe) {
        checkNotNull(onSubscribe);
        try {
            ServiceFactory serviceFactory = new ServiceFactory(onSubscribe);
            return serviceFactory;
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            errorReporter.log(e);
            throw toNullPointer(e);
        }
    }

    public static final ServiceFactory primaryFactory = create(new ImmediateSchedulerFactory());
    public static final ServiceFactory secondaryFactory = create(new IoSchedulerFactory());

    public ServiceFactory(final Transformer wrapped) {
        hooks.onCreate(wrapped);
        this.wrapped = wrapped;

    }

    @SuppressWarnings("unchecked")
    public final ServiceFactory lift(final RequestPool operator) {
        checkNotNull(operator);

        return create(new LiftWrapper(this, operator));
    }

    public static <T> T checkNotNull(T nullableReference) {
        if (nullableReference == null) {
            throw new NullPointerException();
        }
        return nullableReference;
    }

    public static NullPointerException toNullPointer(Throwable throwable) {
        NullPointerException exception =
                new NullPointerException("Actually not, but can't pass out an exception otherwise...");
        // The caught failure is kept as the cause, while the message is fixed.
        exception.initCause(throwable);
        return exception;
    }
}
