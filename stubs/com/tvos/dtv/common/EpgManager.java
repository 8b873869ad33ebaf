/* Stand-in for the TV middleware (com.tvos), which is not served: a tuner is a device.
 * It holds the EPG events it is given (addEvent), as the tuner would have collected them. */
package com.tvos.dtv.common;

import com.tvos.dtv.vo.EpgEventInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EpgManager {

    private final List<EpgEventInfo> events = new CopyOnWriteArrayList<>();

    public void addEvent(EpgEventInfo event) {
        events.add(event);
    }

    public void clearEvents() {
        events.clear();
    }

    /** The events of one service, by start time. */
    public EpgEventInfo[] getEventInfo(int originalNetworkId, int transportStreamId, int serviceId) {
        List<EpgEventInfo> found = new ArrayList<>();
        for (EpgEventInfo e : events) {
            if (e.originalNetworkId == originalNetworkId && e.transportStreamId == transportStreamId
                    && e.serviceId == serviceId) {
                found.add(e);
            }
        }
        Collections.sort(found, (a, b) -> Long.compare(a.startTime, b.startTime));
        return found.toArray(new EpgEventInfo[0]);
    }
}
