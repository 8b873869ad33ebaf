package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.dvb.providers.ReservProvider;

/**
 * Waits on the reservation database (the provider notifies it on each change) until the earliest reservation is
 * due, then hands it to the provider to play and removes it.
 */
public class ReservWorker implements Runnable {

    public final ReservProvider provider;

    public ReservWorker(ReservProvider provider) {
        this.provider = provider;
    }

    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                SQLiteDatabase db = provider.dbHelper.getWritableDatabase();
                synchronized (db) {
                    long wait = waitOrPlay(db);
                    if (wait >= 0) {
                        db.wait(wait);
                    }
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    /** Plays the earliest reservation if it is due and returns -1; else how long to wait (0: until notified). */
    private long waitOrPlay(SQLiteDatabase db) {
        Cursor c = db.query("reservtable", null, null, null, null, null, "starttime ASC", "1");
        try {
            if (!c.moveToFirst()) {
                return 0;
            }
            long delay = c.getLong(c.getColumnIndex("starttime")) - System.currentTimeMillis();
            if (delay > 0) {
                return delay;
            }
            long id = c.getLong(c.getColumnIndex("_id"));
            c.moveToPosition(-1);
            provider.playReservation(c);
            db.delete("reservtable", "_id=?", new String[] {String.valueOf(id)});
            return -1;
        } finally {
            c.close();
        }
    }
}
