/*
 * Keeps visited pages in a SQLite table keyed by url, reached through one static helper that the
 * first constructed store creates. getLinks reads them newest first; add, delete and clear write
 * and then post a HistoryChangeEvent on the default EventBus so screens can reload.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.yy.cast.MApplication;
import org.yy.cast.base.bean.Link;

import java.util.ArrayList;
import java.util.List;

/**
 * Visited pages kept in SQLite, one row per url; each change posts a HistoryChangeEvent.
 */
public class HistoryStore {
    public static final String TABLE = "history";
    /**
     * Shared by every store; only the first context passed in is used, reduced to its application
     * context.
     */
    public static HistoryDbHelper dbHelper;
    public static HistoryStore instance;

    public HistoryStore() {
        this(MApplication.appContext);
    }

    public HistoryStore(Context context) {
        // Locks the class, the same lock as the static synchronized getInstance, so two stores
        // built at once cannot create two helpers.
        synchronized (HistoryStore.class) {
            if (dbHelper == null) {
                dbHelper = new HistoryDbHelper(context.getApplicationContext());
            }
        }
    }

    /**
     * A shared store; all stores use one database connection.
     */
    public static synchronized HistoryStore getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryStore(context);
        }
        return instance;
    }

    /**
     * Newest first.
     */
    public List<Link> getLinks() {
        List<Link> links = new ArrayList<>();
        // Columns are read by position, in the order of this projection: url, title, time.
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, new String[]{"url", "title", "time"},
                null, null, null, null, "time desc");
        while (cursor.moveToNext()) {
            Link link = new Link();
            link.url = cursor.getString(0);
            link.title = cursor.getString(1);
            link.time = cursor.getLong(2);
            links.add(link);
        }
        cursor.close();
        return links;
    }

    /**
     * Records a visited page now; a url visited before moves to the front with the new title.
     */
    public void add(String title, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("url", url);
        // A missing title is stored as an empty string; HistoryPresenter then shows the url
        // instead.
        values.put("title", title != null ? title : "");
        values.put("time", System.currentTimeMillis());
        // url is the primary key, so a second visit replaces the row: the new title and time win,
        // and time desc puts it first.
        dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        EventBus.getDefault().post(new HistoryChangeEvent());
    }

    public void delete(String url) {
        // Posts only when a row was removed; clear posts even when the table was already empty.
        if (dbHelper.getWritableDatabase().delete(TABLE, "url=?", new String[]{url}) > 0) {
            EventBus.getDefault().post(new HistoryChangeEvent());
        }
    }

    public void clear() {
        dbHelper.getWritableDatabase().delete(TABLE, null, null);
        EventBus.getDefault().post(new HistoryChangeEvent());
    }

    public static class HistoryDbHelper extends SQLiteOpenHelper {
        public HistoryDbHelper(Context context) {
            super(context, "history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, title TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
