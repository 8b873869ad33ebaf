/*
 * Stores reservations in a single SQLite table and exposes it through the content provider calls,
 * with one URI for the whole table and one for a single row by _id. Each database access holds the
 * monitor of the shared SQLiteDatabase object, and delete, update and a successful insert call
 * notifyAll on it, which wakes any thread waiting on that object. onCreate builds the helper,
 * removes reservations whose start time has passed, and then starts a ReservWorker thread bound to
 * this provider. playReservation turns one cursor row into a broadcast Intent.
 */
package org.dvb.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;

import unnamed.ReservWorker;

public class ReservProvider extends ContentProvider {

    public final String logTag = ReservProvider.class.getName();
    public final String playAction = "org.dvb.providers.ReservProvider.playReservation";

    /**
     * Maps each of the seven columns to itself; with the strict query builder, a projection that
     * names any other column is rejected.
     */
    public static HashMap<String, String> projectionMap;
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("org.dvb.providers.reservation", "reservtable", 1);
        uriMatcher.addURI("org.dvb.providers.reservation", "reservtable/*", 2);

        projectionMap = new HashMap<String, String>();

        projectionMap.put("_id", "_id");
        projectionMap.put("reservlocator", "reservlocator");
        projectionMap.put("starttime", "starttime");
        projectionMap.put("durationtime", "durationtime");
        projectionMap.put("runmode", "runmode");
        projectionMap.put("reservtype", "reservtype");
        projectionMap.put("reservdescriptor", "reservdescriptor");
    }

    /**
     * Reassigned from dbHelper at the start of each access; the helper hands back its cached open
     * database, so all methods lock the same object.
     */
    public SQLiteDatabase database = null;
    public SQLiteOpenHelper dbHelper = null;
    public Thread worker = null;

    public static final class ReservContract {
        public static final Uri contentUri = Uri.parse("content://org.dvb.providers.reservation/reservtable");
    }

    /**
     * Creates the table on first open at version 1. reservlocator is NOT NULL and UNIQUE, so two
     * reservations can never share a locator.
     */
    class ReservDatabaseHelper extends SQLiteOpenHelper {

        public final String logTag = ReservDatabaseHelper.class.getName();

        public ReservDatabaseHelper(Context context) {
            super(context, "reserv_database.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            final String createReservTableStatement = "CREATE TABLE reservtable("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "reservlocator TEXT NOT NULL UNIQUE,"
                    + "starttime INTEGER,"
                    + "durationtime INTEGER,"
                    + "runmode INTEGER,"
                    + "reservtype INTEGER,"
                    + "reservdescriptor TEXT);";
            db.execSQL(createReservTableStatement);
            Log.d(logTag, "Database and table created.");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * For reservtable/<id>, "_id=?" is ANDed onto the caller's filter: selection "runmode=?" with
     * args ["1"] on reservtable/7 becomes "(runmode=?) AND (_id=?)" with ["1", "7"]. For any other
     * URI the caller's selection is used as given.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) == 2) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
        }
        database = dbHelper.getWritableDatabase();
        synchronized (database) {
            int num = database.delete("reservtable", selection, selectionArgs);
            Log.d(logTag, "Delete rows:" + num);
            // notifyAll requires holding the monitor, which is why it sits inside the synchronized
            // block; without it the call would throw IllegalMonitorStateException.
            database.notifyAll();
            return num;
        }
    }

    /**
     * Known URIs return a directory or item type. For an unknown one, a toast is posted to the
     * main looper, because provider calls can arrive on threads without a looper, and null is
     * returned.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
        case 1:
            return "vnd.android.cursor.dir/vnd.reservprovider.event";
        case 2:
            return "vnd.android.cursor.item/vnd.reservprovider.event";
        default:
            new Handler(Looper.getMainLooper()).post(
                    () -> Toast.makeText(getContext(), "Unknown URI:" + uri, Toast.LENGTH_SHORT).show());
        }
        return null;
    }

    /**
     * The uri argument is not matched; values always go into reservtable.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        database = dbHelper.getWritableDatabase();
        synchronized (database) {
            // insert returns -1 on failure, including a duplicate or missing reservlocator, so
            // waiters are woken only when a row was actually added. The returned URI is the table
            // URI with the new row id appended.
            long rowId = database.insert("reservtable", null, values);
            Uri insertRowUri = null;
            if (rowId > 0) {
                {
                    insertRowUri = ContentUris.withAppendedId(ReservContract.contentUri, rowId);

                    Log.d(logTag, "InsertURI:" + insertRowUri);
                }
                database.notifyAll(); 
                Log.d(logTag, "Thread resume.");
            } else {
                Log.d(logTag, "InsertURI failed:" + uri);
            }
            return insertRowUri;
        }
    }

    /**
     * dbHelper must be set before deleteExpired, which uses it, and the worker starts only after
     * expired rows are gone.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new ReservDatabaseHelper(getContext());
        deleteExpired();
        worker = new Thread(new ReservWorker(this));
        worker.start();
        return true;
    }

    /**
     * Without a sortOrder, rows come back by ascending _id. Item URIs narrow the filter to one
     * _id, as in delete.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("reservtable");
        queryBuilder.setProjectionMap(projectionMap);
        queryBuilder.setStrict(true);

        String orderBy;
        if (TextUtils.isEmpty(sortOrder))
            orderBy = "_id ASC"; // 默认ID升序排列
        else
            orderBy = sortOrder;

        if (uriMatcher.match(uri) == 2) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
        }
        database = dbHelper.getReadableDatabase();
        // The lock covers only the call that builds the cursor; the cursor is used after the
        // monitor is released.
        synchronized (database) {
            Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null,
                    null, orderBy);
            return cursor;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) == 2) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
        }
        database = dbHelper.getWritableDatabase();
        synchronized (database) {
            int ret = database.update("reservtable", values, selection, selectionArgs);
            database.notifyAll();
            return ret;
        }
    }

    /**
     * Reads only the next row of the cursor, which is the first row for a fresh cursor, so one
     * call broadcasts at most one reservation. runmode and reservtype are not copied into the
     * extras.
     */
    public final void playReservation(Cursor c) {
        if (c != null && c.moveToNext()) {
            String reservLocator = c.getString(c.getColumnIndex("reservlocator"));
            long startTime = c.getLong(c.getColumnIndex("starttime"));
            int durationTime = c.getInt(c.getColumnIndex("durationtime"));
            String reservDescriptor = c.getString(c.getColumnIndex("reservdescriptor"));
            Bundle bundle = new Bundle();
            bundle.putString("reservlocator", reservLocator);
            bundle.putLong("starttime", startTime);
            bundle.putInt("durationtime", durationTime);
            bundle.putString("reservdescriptor", reservDescriptor);
            Intent intent = new Intent(playAction);
            intent.putExtras(bundle);
            getContext().sendBroadcast(intent);
            Log.d(logTag, "Play the reservation:" + reservLocator);
        }
    }

    /**
     * A row counts as expired when its starttime is earlier than the current time in epoch
     * milliseconds. The bound string is compared numerically against the INTEGER column, and no
     * waiter is notified.
     */
    public final int deleteExpired() {
        database = dbHelper.getWritableDatabase();
        synchronized (database) {
            Calendar c = Calendar.getInstance();
            long millionSeconds = c.getTimeInMillis();// 当前的毫秒数
            int num = database.delete("reservtable", "starttime<?",
                    new String[] {
                        "" + millionSeconds
                    });
            Log.d(logTag, "Delete rows:" + num);
            return num;
        }
    }

}
