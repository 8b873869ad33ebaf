/*
 * Immutable pair of an EventBus and an arbitrary payload object, both fixed at construction.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * 总线事件
 */
public final class BusEvent {

    public final EventBus type;

    public final Object params;

    public BusEvent(EventBus type, Object params) {
        this.type = type;
        this.params = params;
    }

}
