/*
 * Adapts a platform ProgramInfo to the Service interface. Ids and names are read from the wrapped
 * info, and events are fetched from the EPG manager on each call. getEvents(type) and
 * getPresentFollowing both rescan the full event list to find the event airing now and the next
 * one to start.
 */
package unnamed;

import com.tvos.common.exception.TvCommonException;
import com.tvos.common.vo.ProgramInfo;
import com.tvos.dtv.common.DtvManager;
import com.tvos.dtv.vo.EpgEventInfo;

import java.util.ArrayList;
import java.util.List;

/** A program of the platform's channel database as a {@link Service}; its events come from the EPG manager. */
public class ProgramInfoWrapper implements Service {

    public final ProgramInfo info;

    public ProgramInfoWrapper(ProgramInfo info) {
        this.info = info;
    }

    public short getOriginalNetworkId() {
        return (short) info.originalNetworkId;
    }

    public short getTransportStreamId() {
        return (short) info.transportStreamId;
    }

    @Override
    public int getTsId() {
        // Masking keeps the low 16 bits as a non-negative int, so a stored -1 reads as 65535.
        return info.transportStreamId & 0xFFFF;
    }

    @Override
    public int getServiceId() {
        return info.serviceId & 0xFFFF;
    }

    @Override
    public String getLocator() {
        // The locator has the form network.ts.service; for example, ids 1, 2 and 3 give 1.2.3.
        return (info.originalNetworkId & 0xFFFF) + "." + getTsId() + "." + getServiceId();
    }

    @Override
    public String getName() {
        return info.serviceName;
    }

    @Override
    public String getProviderName() {
        return info.providerName;
    }

    @Override
    public int getServiceType() {
        return info.serviceType;
    }

    /** The channel database keeps no component list. */
    @Override
    public ServiceComponent[] getComponents() {
        return new ServiceComponent[0];
    }

    @Override
    public Event[] getEvents() {
        EpgEventInfo[] infos;
        try {
            infos = DtvManager.getEpgManager().getEventInfo(info.originalNetworkId & 0xFFFF, getTsId(),
                    getServiceId());
        } catch (TvCommonException e) {
            // A failed EPG query yields no events rather than an exception.
            return new Event[0];
        }
        Event[] events = new Event[infos.length];
        for (int i = 0; i < infos.length; i++) {
            events[i] = new Event(infos[i]);
        }
        return events;
    }

    @Override
    public Event[] getEvents(int type) {
        Event[] pf = presentAndFollowing();
        // Type 1 asks for the present event and any other type for the following one; a missing
        // event gives an empty array.
        Event e = pf[type == 1 ? 0 : 1];
        return e == null ? new Event[0] : new Event[] {e};
    }

    @Override
    public Event[] getPresentFollowing() {
        List<Event> list = new ArrayList<>();
        for (Event e : presentAndFollowing()) {
            if (e != null) {
                list.add(e);
            }
        }
        return list.toArray(new Event[0]);
    }

    /** [the event on air now, the next one]; either may be null. */
    private Event[] presentAndFollowing() {
        // The current time is turned into seconds here, to be compared with each event's startTime
        // and duration.
        long now = System.currentTimeMillis() / 1000;
        Event present = null;
        Event following = null;
        for (Event e : getEvents()) {
            long start = e.info.startTime;
            // Present means start <= now < start + duration; for example, start 100 with duration
            // 60 covers now from 100 to 159. The following event is the earliest start still in
            // the future, whatever the list order.
            if (start <= now && now < start + e.getDuration()) {
                present = e;
            } else if (start > now && (following == null || start < following.info.startTime)) {
                following = e;
            }
        }
        return new Event[] {present, following};
    }
}
