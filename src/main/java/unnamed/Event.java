package unnamed;

import com.tvos.dtv.vo.EpgEventInfo;

import java.util.Date;

/** One EPG event of a service. */
public class Event {

    public final EpgEventInfo info;

    public Event(EpgEventInfo info) {
        this.info = info;
    }

    /** A DVB parental rating as the minimum age, or "" when undefined. */
    public static String format(int rating) {
        return rating >= 1 && rating <= 0x0F ? String.valueOf(rating + 3) : "";
    }

    public int getEventId() {
        return info.eventId;
    }

    public String getName() {
        return info.name;
    }

    public Date getStartTime() {
        return new Date(info.startTime * 1000);
    }

    public int getDuration() {
        return info.duration;
    }

    /** The parental rating for a country; the broadcast carries one for all. */
    public int getRating(String country) {
        return info.parentalRating;
    }

    public String getDescription() {
        return info.description;
    }
}
