/*
 * Keeps favorite links in the SQLite table NewFavoriteTableName and mirrors them, newest first, in
 * the in-memory favorites list. The constructor loads the list once. After that, addFavorite,
 * removeFavorite and clearFavorites change the table and the list together, and each opens and
 * closes its own database handle. Adds and removals are posted on the default EventBus as a
 * FavoriteEvent with code 1 or 2.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import org.yy.cast.base.bean.Link;

public class FavoriteManager {

    public static FavoriteManager instance;
    public FavoriteDbHelper dbHelper;
    public ArrayList<Link> favorites;

    /**
     * Creates the shared instance only on the first call; getInstance returns null until this has
     * run.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new FavoriteManager(context);
        }
    }

    public static FavoriteManager getInstance() {
        return instance;
    }

    public FavoriteManager(Context context) {
        dbHelper = new FavoriteDbHelper(context);
        loadFavorites();
    }

    public ArrayList<Link> getFavorites() {
        // Returns the live list rather than a copy, so changes made by callers show up here.
        return favorites;
    }

    public final SQLiteDatabase getReadDatabase() {
        return dbHelper.getReadableDatabase();
    }

    public final SQLiteDatabase getWriteDatabase() {
        return dbHelper.getWritableDatabase();
    }

    public final void loadFavorites() {
        favorites = new ArrayList<>();
        SQLiteDatabase readDatabase = getReadDatabase();
        Cursor favoriteCursor = readDatabase.query(
                "NewFavoriteTableName",
                null, null, null, null, null,
                "time desc",
                null);
        // Rows come ordered by time descending, so the list starts with the most recently added
        // link.
        while (favoriteCursor.moveToNext()) {
            Link favorite = new Link();
            favorite.url = favoriteCursor.getString(
                    favoriteCursor.getColumnIndex("url"));
            favorite.title = favoriteCursor.getString(
                    favoriteCursor.getColumnIndex("title"));
            favorite.time = favoriteCursor.getLong(
                    favoriteCursor.getColumnIndex("time"));
            favorites.add(favorite);
        }
        favoriteCursor.close();
        readDatabase.close();
    }

    public boolean isFavorite(String url) {
        SQLiteDatabase readDatabase = getReadDatabase();
        Cursor cursor = readDatabase.query(
                "NewFavoriteTableName",
                null,
                "url=?",
                new String[]{url},
                null, null, null, null);
        // True when at least one row has this url.
        boolean favorite = cursor.moveToNext();
        cursor.close();
        readDatabase.close();
        return favorite;
    }

    public void addFavorite(Link favorite) {
        Logger.d("save favorite:" + favorite);
        if (TextUtils.isEmpty(favorite.url)) {
            Logger.warn("saveFavorite, but url is empty");
            return;
        }
        if (favorite.title == null) {
            favorite.title = "";
        }
        // An existing entry is deleted first, which also posts a removed event, so the re-added
        // link gets a fresh time and moves to the front.
        if (isFavorite(favorite.url)) {
            removeFavorite(favorite.url);
        }
        SQLiteDatabase writeDatabase = getWriteDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("url", favorite.url);
        contentValues.put("title", favorite.title);
        long time = System.currentTimeMillis();
        contentValues.put("time", time);
        favorite.time = time;
        writeDatabase.insert("NewFavoriteTableName", null, contentValues);
        writeDatabase.close();
        // Inserted at index 0 to keep the same newest-first order that loadFavorites builds.
        favorites.add(0, favorite);
        // 1: added
        EventBus.getDefault().post(new FavoriteEvent(1, favorite));
    }

    public void removeFavorite(String url) {
        SQLiteDatabase writeDatabase = getWriteDatabase();
        writeDatabase.delete("NewFavoriteTableName",
                "url=?",
                new String[]{url});
        writeDatabase.close();
        // Only the first matching entry leaves the list, and the removed event is posted only when
        // a match is found. The break is required because continuing a for-each loop after
        // removing from its list would throw ConcurrentModificationException.
        for (Link link : favorites) {
            if (url.equals(link.url)) {
                favorites.remove(link);
                // 2: removed
                EventBus.getDefault().post(new FavoriteEvent(2, url));
                break;
            }
        }
    }

    public void clearFavorites() {
        // No FavoriteEvent is posted for a clear.
        favorites.clear();
        SQLiteDatabase writeDatabase = getWriteDatabase();
        writeDatabase.execSQL("DELETE FROM NewFavoriteTableName");
        writeDatabase.close();
    }
}
