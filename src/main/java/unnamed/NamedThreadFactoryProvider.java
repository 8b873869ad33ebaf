/*
 * Supplies workers built from the thread factory given at construction; each createWorker call
 * makes a new worker.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactoryProvider extends RequestPool {
    public final ThreadFactory threadFactory;

    public NamedThreadFactoryProvider(final ThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }

    @Override
    public RequestPool.RequestBuilder createWorker() {
        return new ThreadWorker(this.threadFactory);
    }
}
