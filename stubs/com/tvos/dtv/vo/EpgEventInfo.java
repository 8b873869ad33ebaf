/* Stand-in for the TV middleware (com.tvos), which is not served: a tuner is a device. */
package com.tvos.dtv.vo;

/** One EPG event of a service, as the tuner's EIT tables would give it. */
public class EpgEventInfo {

    public int originalNetworkId;
    public int transportStreamId;
    public int serviceId;
    public int eventId;
    public String name;
    public String description;
    /** Start, in seconds since the epoch (UTC). */
    public long startTime;
    /** Length in seconds. */
    public int duration;
    /** DVB parental rating (0 undefined, 1..15 minimum age minus 3). */
    public int parentalRating;

    public EpgEventInfo(int originalNetworkId, int transportStreamId, int serviceId, int eventId, String name,
            String description, long startTime, int duration, int parentalRating) {
        this.originalNetworkId = originalNetworkId;
        this.transportStreamId = transportStreamId;
        this.serviceId = serviceId;
        this.eventId = eventId;
        this.name = name;
        this.description = description;
        this.startTime = startTime;
        this.duration = duration;
        this.parentalRating = parentalRating;
    }
}
