/*
 * Lists digital TV services from DTV as rows of a nine-column MatrixCursor, one row per service,
 * and keeps no state of its own. A URI that matches no registered pattern returns every program, a
 * single segment selects one service by key, and favorites/<id> looks up a service group. Inserts,
 * updates and deletes do nothing.
 */
package org.dvb.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import org.dvb.utils.DTV;

import unnamed.ServiceComponent;
import unnamed.ServiceGroup;
import unnamed.Service;

public class TVServiceProvider extends ContentProvider {

    public static final Uri channelsUri = Uri.parse("content://org.dvb.providers.channels");

    public TVServiceProvider() {
        super();
    }

    /**
     * _id packs the transport stream id into the high bits above the service id: tsId 3 and
     * serviceId 101 give (3 << 16) + 101 = 196709. The lcn and the three track columns are empty
     * strings.
     */
    public final void addService(MatrixCursor ret, Service service) {
        Object row[] = new Object[] {
                (service.getTsId() << 16) + service.getServiceId(),
                service.getLocator(), "",
                service.getName(), service.getProviderName(),
                service.getServiceType(),
                "", "", ""
        };
        ServiceComponent[] comps = service.getComponents();
        if (comps != null && comps.length > 0) {
            comps[0].describe();
            // Services with components end here in a NullPointerException
            throw null;
        }
        ret.addRow(row);
        Log.d("TVServiceProvider", "add a services into list,position:" + ret.getCount());
    }

    /**
     * Code 0 takes one segment holding a service key, and code 1 takes a numeric group id under
     * favorites.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("org.dvb.providers.channels", "/*", 0);
        uriMatcher.addURI("org.dvb.providers.channels", "/favorites/*", 1);
        // Runs once, when the class is loaded.
        Log.d("TVServiceProvider", "onLoad");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        Log.d("TVServiceProvider", "Query uri=" + uri.toString());

        MatrixCursor ret = new MatrixCursor(new String[] {
                "_id", "servicelocator",
                "lcn", "servicename",
                "providername", "servicetype",
                "videotracks", "audiotracks",
                "texttracks"
        });
        // Unmatched URIs, such as the bare authority, fall into the NO_MATCH branch and list every
        // program in the order DTV returns them.
        switch (uriMatcher.match(uri)) {
        case UriMatcher.NO_MATCH:
            Service[] svcs = DTV.getPrograms();
            Log.d("TVServiceProvider", "Query result,total services:"+svcs.length);
            for (int i = 0; i < svcs.length; i++) {
                addService(ret, svcs[i]);
            }
            break;
        case 0:

            // An unknown key leaves the cursor empty rather than raising an error.
            Service svc = DTV.findProgramByKey(uri.getLastPathSegment());
            if (svc != null)
                addService(ret, svc);
            break;
        case 1:
            // A non-numeric group id throws NumberFormatException, and a missing group leaves the
            // cursor empty.
            ServiceGroup grp = DTV.getGroupByID(Integer.parseInt(uri.getLastPathSegment()));
            if (grp != null) {
                grp.describe();
                // An existing group ends here in a NullPointerException
                throw null;
            }
            break;
        default:
            String msg = "Unknown URI" + uri;
            throw new IllegalArgumentException(msg);
        }
        // A non-empty result is positioned on its first row before it is returned, so callers can
        // read it without moving the cursor first.
        if (ret.getCount() > 0) {
            ret.moveToFirst();
            Log.d("TVServiceProvider", "Move the cursor queried to the first.");
        }else{
            Log.d("TVServiceProvider", "There is no service available.");
        }
        return ret;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "org.dvb/service";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }


}
