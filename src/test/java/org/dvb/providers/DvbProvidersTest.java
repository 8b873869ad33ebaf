/*
 * Seeds the channel and EPG managers with two channels and three events, then queries the channel,
 * EPG and reservation providers through the content resolver and checks the rows, their order and
 * the broadcasts the providers send. setUp clears and refills both managers before each test, so
 * every test starts from the same two channels and the events of channel 1.3.202. EPG times are in
 * seconds, counted from `now`, while reservation start times are in milliseconds. The broadcast
 * tests collect intents with listen and poll for them with await.
 */
package org.dvb.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.yy.cast.home.HomeFragmentTest.await;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.tvos.common.TvManager;
import com.tvos.common.vo.ProgramInfo;
import com.tvos.dtv.common.DtvManager;
import com.tvos.dtv.vo.EpgEventInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three DVB providers, queried through the content resolver as another app would. */
@RunWith(RobolectricTestRunner.class)
public class DvbProvidersTest {

    private Context context;
    private ContentResolver resolver;
    /**
     * Whole seconds, the unit of the EPG start times below; it is read once per test instance, so
     * every offset in setUp counts from the same instant.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // The managers are reached through static getters and outlive a single test, so clearing
        // them first stops one test's channels or events from showing up in the next.
        TvManager.getChannelManager().clearPrograms();
        DtvManager.getEpgManager().clearEvents();
        // onid 40000 does not fit a short: the key must still find it
        TvManager.getChannelManager().addProgram(new ProgramInfo(40000, 2, 101, 1, "CCTV-1", "CCTV"));
        TvManager.getChannelManager().addProgram(new ProgramInfo(1, 3, 202, 1, "BTV", "Beijing"));
        // The events are added out of start order so that the schedule's sorting is tested; News
        // began 60 s ago and runs 1800 s, ending at now + 1740, when Film starts, which makes them
        // the present and following events.
        DtvManager.getEpgManager().addEvent(new EpgEventInfo(1, 3, 202, 7, "Later", "l", now + 7200, 600, 0));
        DtvManager.getEpgManager().addEvent(new EpgEventInfo(1, 3, 202, 5, "News", "n", now - 60, 1800, 9));
        DtvManager.getEpgManager().addEvent(new EpgEventInfo(1, 3, 202, 6, "Film", "f", now + 1740, 5400, 0));
    }

    /**
     * Rewinds to before the first row so a cursor the caller has already moved is still read from
     * the start, then closes it; the caller must not use the cursor afterwards.
     */
    private static List<String> column(Cursor c, String name) {
        List<String> values = new ArrayList<>();
        for (c.moveToPosition(-1); c.moveToNext(); ) {
            values.add(c.getString(c.getColumnIndexOrThrow(name)));
        }
        c.close();
        return values;
    }

    @Test
    public void channelListAndOneChannelByKey() {
        Cursor all = resolver.query(TVServiceProvider.channelsUri, null, null, null, null);
        assertEquals(2, all.getCount());
        // The first row's _id packs the second locator part above bit 16 and the third below it:
        // (2 << 16) + 101 = 131173, and the onid 40000 does not enter it.
        assertEquals((2 << 16) + 101, all.getInt(all.getColumnIndexOrThrow("_id")));
        assertEquals("[40000.2.101, 1.3.202]", column(all, "servicelocator").toString());

        // A locator appended to the channels uri selects that channel alone; an unknown locator
        // below yields an empty cursor rather than null.
        Cursor one = resolver.query(Uri.parse("content://org.dvb.providers.channels/40000.2.101"), null, null, null, null);
        assertEquals("[CCTV-1]", column(one, "servicename").toString());
        Cursor none = resolver.query(Uri.parse("content://org.dvb.providers.channels/9.9.9"), null, null, null, null);
        assertEquals(0, none.getCount());
    }

    @Test
    public void epgScheduleAndPresentFollowing() {
        Cursor schedule = resolver.query(Uri.withAppendedPath(EpgProvider.epgUri, "1.3.202"), null, null, null, null);
        List<String> names = column(schedule, "eventname");
        // 103 rows: the three seeded events sorted by start time, followed by 100 more whose names
        // begin at "event 0".
        assertEquals(103, names.size());
        assertEquals("[News, Film, Later, event 0]", names.subList(0, 4).toString());

        // With no locator the present/following query answers for 1.3.202, the only channel with
        // events; the event locator is the channel locator followed by the event id, 5 for News.
        Cursor pf = resolver.query(EpgProvider.epgPfUri, null, null, null, null);
        assertTrue(pf.moveToFirst());
        assertEquals("1.3.202.5", pf.getString(pf.getColumnIndexOrThrow("eventlocator")));
        assertEquals("12", pf.getString(pf.getColumnIndexOrThrow("rating")));
        assertEquals("[News, Film]", column(pf, "eventname").toString());

        // A trailing /p keeps only the present event and /f only the following one.
        Cursor present = resolver.query(Uri.withAppendedPath(EpgProvider.epgPfUri, "1.3.202/p"), null, null, null, null);
        assertEquals("[News]", column(present, "eventname").toString());
        Cursor following = resolver.query(Uri.withAppendedPath(EpgProvider.epgPfUri, "1.3.202/f"), null, null, null, null);
        assertEquals("[Film]", column(following, "eventname").toString());
        // A channel that has no events gives an empty cursor.
        Cursor empty = resolver.query(Uri.withAppendedPath(EpgProvider.epgPfUri, "40000.2.101"), null, null, null, null);
        assertEquals(0, empty.getCount());
    }

    @Test
    public void epgOfADateHoldsTheEventsOfThatLocalDay() throws Exception {
        // The default zone is saved here and restored in finally, so the Shanghai zone does not
        // leak into other tests in the same JVM.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            // Local midnight, in the zone set above, of the day that the query below asks for.
            long day = 1582992000L; // 2020-03-01 00:00 in Shanghai
            DtvManager.getEpgManager().addEvent(new EpgEventInfo(1, 3, 202, 8, "Early", "e", day + 1800, 600, 0));
            // Early starts 1800 s after local midnight, inside the day; LastYear starts at noon of
            // the day 366 days earlier, outside it, so only Early is returned.
            DtvManager.getEpgManager().addEvent(new EpgEventInfo(1, 3, 202, 9, "LastYear", "y", day - 366 * 86400 + 43200, 600, 0));
            Cursor c = resolver.query(Uri.withAppendedPath(EpgProvider.epgUri, "1.3.202/2020-03-01"), null, null, null, null);
            assertEquals("[Early]", column(c, "eventname").toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void epgUpdaterBroadcastsTheUpdateAction() throws Exception {
        List<Intent> received = listen("org.dvb.providers.EpgProvider.updateEpg");
        // Creating a new EpgProvider is what triggers the update broadcast; await polls until it
        // arrives and the count then checks it came only once.
        Robolectric.buildContentProvider(EpgProvider.class).create();
        await(() -> !received.isEmpty());
        assertEquals(1, received.size());
    }

    /**
     * Builds a reservation row whose start is in milliseconds, as passed by the callers, with a
     * fixed duration of 1800 and the descriptor "News".
     */
    private ContentValues reservation(String locator, long start) {
        ContentValues v = new ContentValues();
        v.put("reservlocator", locator);
        v.put("starttime", start);
        v.put("durationtime", 1800);
        v.put("reservdescriptor", "News");
        return v;
    }

    @Test
    public void reservationsInsertQueryUpdateDelete() {
        Uri table = ReservProvider.ReservContract.contentUri;
        long start = System.currentTimeMillis() + 3600_000;
        // A successful insert returns the new row's uri; a second insert with the same locator
        // returns null.
        Uri row = resolver.insert(table, reservation("1.3.202.5", start));
        assertNotNull(row);
        // the locator is unique
        assertEquals(null, resolver.insert(table, reservation("1.3.202.5", start)));

        ContentValues later = new ContentValues();
        later.put("starttime", start + 60_000);
        // Updating by selection reports one changed row, and the query reads back the new start
        // time.
        assertEquals(1, resolver.update(table, later, "reservlocator=?", new String[] {"1.3.202.5"}));
        Cursor c = resolver.query(table, new String[] {"reservlocator", "starttime"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(start + 60_000, c.getLong(1));
        c.close();

        // a row's own uri reaches that row alone
        Uri other = resolver.insert(table, reservation("1.3.202.6", start));
        assertEquals(1, resolver.update(other, later, null, null));
        assertEquals("[1.3.202.6]", column(resolver.query(other, null, null, null, null), "reservlocator").toString());
        assertEquals(1, resolver.delete(other, null, null));

        assertEquals(1, resolver.delete(table, "reservlocator=?", new String[] {"1.3.202.5"}));
        // After both deletes the table is empty.
        assertEquals(0, resolver.query(table, null, null, null, null).getCount());
    }

    @Test
    public void expiredReservationsAreDroppedAtStart() {
        // The first create makes the database and its table so the raw inserts below have
        // somewhere to go; they bypass the provider entirely.
        Robolectric.buildContentProvider(ReservProvider.class).create();
        SQLiteDatabase db = context.openOrCreateDatabase("reserv_database.db", Context.MODE_PRIVATE, null);
        db.insert("reservtable", null, reservation("old", System.currentTimeMillis() - 1000));
        db.insert("reservtable", null, reservation("new", System.currentTimeMillis() + 3600_000));
        db.close();
        // The second create drops the row whose start already lies 1000 ms in the past and keeps
        // the one an hour ahead.
        Robolectric.buildContentProvider(ReservProvider.class).create();
        Cursor c = resolver.query(ReservProvider.ReservContract.contentUri, null, null, null, null);
        assertEquals("[new]", column(c, "reservlocator").toString());
    }

    @Test
    public void workerBroadcastsTheDueReservationAndRemovesIt() throws Exception {
        // The reservation due in 300 ms is broadcast with its locator and duration and then
        // removed; the one an hour ahead is neither broadcast nor removed.
        List<Intent> played = listen("org.dvb.providers.ReservProvider.playReservation");
        Uri table = ReservProvider.ReservContract.contentUri;
        resolver.insert(table, reservation("1.3.202.6", System.currentTimeMillis() + 3600_000));
        resolver.insert(table, reservation("1.3.202.5", System.currentTimeMillis() + 300));
        await(() -> !played.isEmpty());
        assertEquals(1, played.size());
        assertEquals("1.3.202.5", played.get(0).getStringExtra("reservlocator"));
        assertEquals(1800, played.get(0).getIntExtra("durationtime", 0));
        Cursor c = resolver.query(table, null, null, null, null);
        assertEquals("[1.3.202.6]", column(c, "reservlocator").toString());
    }

    /**
     * The receiver adds every intent carrying the action to the returned list, which the caller
     * polls.
     */
    private List<Intent> listen(String action) {
        List<Intent> received = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }
}
