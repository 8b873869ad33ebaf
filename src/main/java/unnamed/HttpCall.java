/*
 * Contract for a cancelable, cloneable call whose execute returns an rx Observable of T.
 */
package unnamed;

import java.io.IOException;

import rx.Observable;

public interface HttpCall<T> extends Cloneable {

    Observable<T> execute() throws IOException;

    void cancel();

    boolean isCanceled();

    HttpCall<T> clone();
}
