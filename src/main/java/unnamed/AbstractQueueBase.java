/*
 * Abstract queue base that joins AbstractQueue's default methods with the ConcurrentQueue
 * contract.
 */
package unnamed;

import java.util.AbstractQueue;

public abstract class AbstractQueueBase<E> extends AbstractQueue<E> implements ConcurrentQueue<E> {}
