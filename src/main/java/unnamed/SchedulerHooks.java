/*
 * Default hooks that return each argument unchanged: scheduled actions, errors, subscribe
 * functions and operators. Subclasses override single methods to wrap or replace these objects;
 * any method not overridden leaves behaviour as it is.
 */
package unnamed;

public abstract class SchedulerHooks {
    public <T> OutputData onSchedule(OutputData action) {
        return action;
    }

    public <T> Throwable onError(Throwable error) {
        return error;
    }

    public <T> Observables.OnSubscribe<T> onObservableCreate(Observables.OnSubscribe<T> onSubscribe) {
        return onSubscribe;
    }

    public <T> Observables.OnSubscribe<T> onObservableSubscribe(Observables<? extends T> instance, Observables.OnSubscribe<T> onSubscribe) {
        return onSubscribe;
    }

    public <T, R> Observables.Operator<? extends R, ? super T> onOperatorCreate(Observables.Operator<? extends R, ? super T> operator) {
        return operator;
    }
}
