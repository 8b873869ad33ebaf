/*
 * Serves electronic programme guide data read-only: query() chooses a branch by URI pattern, looks
 * services up through DTV, and turns each Event into a row of a fixed nine-column MatrixCursor via
 * toRow. The epg patterns return a service's schedule, either whole or filtered to one calendar
 * day. The epgpf patterns return the events from getPresentFollowing for every service or for one
 * service, or the events from getEvents(type) for one service. onCreate fetches the EpgManager and
 * starts an EpgUpdater thread bound to this provider. delete, insert and update change nothing.
 */
package org.dvb.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.tvos.common.exception.TvCommonException;
import com.tvos.dtv.common.DtvManager;
import com.tvos.dtv.common.EpgManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.dvb.utils.DTV;

import unnamed.Event;
import unnamed.EpgUpdater;
import unnamed.Service;

public class EpgProvider extends ContentProvider {

    /**
     * Base URIs for the two families of patterns registered below: schedules under epg and
     * present/following under epgpf.
     */
    public static final Uri epgUri = Uri.parse("content://org.dvb.providers.epg/epg");
    public static final Uri epgPfUri = Uri.parse("content://org.dvb.providers.epg/epgpf");
    
    public final String updateAction = "org.dvb.providers.EpgProvider.updateEpg";

    public EpgManager epgManager = null;
    public Thread worker = null;

    /**
     * Match codes: 1 to 3 are epg with zero, one or two extra segments, 4 to 6 are epgpf with
     * zero, one or two; a star matches exactly one segment, so epg/a/b gives 3, not 2.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("org.dvb.providers.epg", "epg", 1);
        uriMatcher.addURI("org.dvb.providers.epg", "epg/*", 2);
        uriMatcher.addURI("org.dvb.providers.epg", "epg/*/*", 3);
        uriMatcher.addURI("org.dvb.providers.epg", "epgpf", 4);
        uriMatcher.addURI("org.dvb.providers.epg", "epgpf/*", 5);
        uriMatcher.addURI("org.dvb.providers.epg", "epgpf/*/*", 6);
    }

    public EpgProvider() {
        super();
    }

    /**
     * If DtvManager fails, epgManager stays null and the provider is still reported as created, so
     * the updater thread starts either way.
     */
    @Override
    public boolean onCreate() {
        try {
            epgManager = DtvManager.getEpgManager();
        } catch (TvCommonException e) {
            e.printStackTrace();
        } catch (ExceptionInInitializerError error) {
            error.printStackTrace();
        }
        worker = new EpgUpdater(this);
        worker.start();
        return true;
    }

    /**
     * Every branch fills the same cursor, so a URI that matches no code, or code 1, which only
     * logs, returns an empty cursor that still has all nine columns.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        MatrixCursor ret = new MatrixCursor(new String[] {"eventlocator", "servicelocator", "eventid",
                "eventname", "starttime", "duration", "rating", "shortdescription", "longdescription"
        });

        // For epg/<key> the last segment is the service key, while the two-segment patterns read
        // their values from the segment list instead.
        String lastSegment = uri.getLastPathSegment();
        List<String> segments = uri.getPathSegments();// 将uri里的所有路径元素放入List
        switch (uriMatcher.match(uri)) {
        case 1:
            Log.d("EpgProvider", "EPG_ALLSCHEDULE");
            break;
        // Adds the service's own events, then 100 generated rows for the same key; row i starts at
        // now plus i times 600000 ms, that is ten minutes apart, with a duration of 600.
        case 2:

            Service currentService = DTV.findProgramByKey(lastSegment);
            addEvents(ret, currentService);
            long queryStartTime = System.currentTimeMillis();
            int fakeEventNum = 100;
            for (int i = 0; i < fakeEventNum; i++) {
                ret.addRow(makeSampleRow(lastSegment, i, "event " + i, System.currentTimeMillis() + 600000
                        * i, 10 * 60));
            }
            Log.d("EpgProvider", "EPG_CHANNELSCHEDULE svc=" + lastSegment + " " + fakeEventNum
                    + " event used " + (System.currentTimeMillis() - queryStartTime));
            break;
        // The second-to-last segment is the service locator, and the last is either a calendar
        // date or a day offset from now.
        case 3:
            String serviceLocator = segments.get(segments.size() - 2);
            String queryDate = segments.get(segments.size() - 1);
            
            Date dateOfQuery = null;

            // A value containing a dash takes the date branch; a negative offset such as -1 also
            // contains one, so it goes there, fails to parse and yields no rows.
            String[] dateComponents = queryDate.split("-");
            /* Here follows URI 'content://org.dvb.providers.epg/epg/<serviceLocator>/YYYY-MM-DD */
            if (dateComponents.length > 1) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // On a ParseException dateOfQuery stays null, and addEventsOnDate then adds
                    // nothing.
                    dateOfQuery = format.parse(queryDate);
                    Log.d("EpgProvider", "The queried date is:" + format.format(dateOfQuery));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            /* Here follows URI 'content://org.dvb.providers.epg/epg/<serviceLocator>/N */
            else {
                // The offset is counted in whole days from the current moment: N = 1 gives now +
                // 86400000 ms. A non-numeric value throws NumberFormatException out of query.
                long curTime = System.currentTimeMillis() + Integer.parseInt(queryDate) * 3600
                        * 1000 * 24;
                dateOfQuery = new Date(curTime);
            }
            Service svc = DTV.findProgramByKey(serviceLocator);
            addEventsOnDate(ret, svc, dateOfQuery);
            Log.d("EpgProvider", "EPG_CHANNELSCHEDULE svc=" + serviceLocator + ",total events:"
                    + ret.getCount());
            break;
        // One pass over every program, adding its present/following events; a service whose array
        // is null contributes nothing.
        case 4:
            Service[] svcs = DTV.getPrograms();
            for (Service s : svcs) {
                addEventArray(ret, s, s.getPresentFollowing());
            }
            Log.d("EpgProvider", "EPG_PF");
            break;
        case 5:
            Service svc5 = DTV.findProgramByKey(segments.get(segments.size() - 1));
            if (svc5 != null) {
                addEventArray(ret, svc5, svc5.getPresentFollowing());
            }
            Log.d("EpgProvider", "EPG_CHANNELPF");
            break;
        case 6:
            Service svc6 = DTV.findProgramByKey(segments.get(segments.size() - 2));
            String defaultPfNum = segments.get(segments.size() - 1);
            // Only "p", in any letter case, selects type 1; any other value, such as "f", selects
            // type 2.
            int type = defaultPfNum.equalsIgnoreCase("p") ? 1 : 2;
            if (svc6 != null) {
                addEventArray(ret, svc6, svc6.getEvents(type));
            }
            Log.d("EpgProvider", "EPG_CHANNELP_F");
            break;
        }
        return ret;
    }

    /**
     * The event locator appends the low 16 bits of the event id to the service locator: an id of
     * 0x12345 gives "<locator>.9029". starttime is converted from milliseconds to seconds, and
     * both description columns receive the same text.
     */
    public final Object[] toRow(Service service, Event event) {
        return new Object[] {
                service.getLocator() + String.format(".%d", event.getEventId() & 0xFFFF),
                service.getLocator(), event.getEventId(), event.getName(),
                event.getStartTime().getTime() / 1000, event.getDuration(), Event.format(event.getRating("")),
                event.getDescription(), event.getDescription(),
        };
    }

    /**
     * Builds a row in the same nine-column order as toRow, masking the id to 16 bits for both the
     * locator suffix and the eventid column; startTime and duration are stored as given.
     */
    public final Object[] makeSampleRow(String svcLocator, int eventId, String eventName,
            long startTime, int duration) {
        return new Object[] { svcLocator + "." + (eventId & 0xFFFF), svcLocator,
                eventId & 0xFFFF, eventName, startTime, duration, "",
                String.format("description %s", eventId), "description " + eventId, };
    }

    /**
     * Adds every event of the service in array order; a null service adds nothing.
     */
    public void addEvents(MatrixCursor ret, Service service) {
        if (service == null)
            return;
        Event[] events = service.getEvents();
        for (Event event : events)
            ret.addRow(toRow(service, event));
    }

    /**
     * Unlike addEvents, it takes the array from the caller and skips a null array as well as a
     * null service.
     */
    public void addEventArray(MatrixCursor ret, Service service, Event[] events) {
        if (service == null || events == null)
            return;
        for (Event event : events) {
            ret.addRow(toRow(service, event));
        }
    }

    /**
     * Keeps only events whose start falls on the same year, month and day of month as dateOfQuery,
     * compared in the device's default time zone; the time of day in dateOfQuery is ignored.
     */
    public void addEventsOnDate(MatrixCursor ret, Service service, Date dateOfQuery) {
        if (service == null || dateOfQuery == null)
            return;
        Event[] events = service.getEvents();
        if (events == null)
            return;
        Log.d("EpgProvider", "The basic time:" + dateOfQuery.toString());

        for (Event event : events) {
            Object[] row = toRow(service, event);
            Calendar c = Calendar.getInstance();
            c.setTime(event.getStartTime());
            c.setTimeZone(TimeZone.getDefault());
            // Date.getYear counts from 1900 and getMonth from 0, which matches Calendar.MONTH, so
            // only the year needs the 1900 offset.
            if (c.get(Calendar.YEAR) == dateOfQuery.getYear() + 1900
                    && c.get(Calendar.MONTH) == dateOfQuery.getMonth()
                    && c.get(Calendar.DATE) == dateOfQuery.getDate()) {
                Log.d("EpgProvider",
                        "The event time:" + c.getTime().toString() + "|Date:" + c.get(Calendar.DATE));
                ret.addRow(row);
            }
        }
    }

    /**
     * The guide is read-only here: delete and update report zero rows and insert returns null.
     */
    @Override
    public int delete(Uri arg0, String arg1, String[] arg2) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "org.dvb/event";
    }

    @Override
    public Uri insert(Uri arg0, ContentValues arg1) {
        return null;
    }

    @Override
    public int update(Uri arg0, ContentValues arg1, String arg2, String[] arg3) {
        return 0;
    }

}
