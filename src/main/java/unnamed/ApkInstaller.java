/*
 * Builds a VIEW intent with the apk MIME type; from Android 7.0 the file goes through a
 * FileProvider content uri with a read grant, before that as a plain file uri.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands an apk file to the system installer.
 */
public class ApkInstaller {
    public static final String APK_TYPE = "application/vnd.android.package-archive";

    /** The FileProvider authority: the app's package name + ".fileprovider". */
    public static String authority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    public static void install(Context context, File file) {
        Logger.d("install apk " + file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From Android 7.0 a file uri handed to another app throws, so a content uri is used and
        // the installer is allowed to read it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, authority(context), file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, APK_TYPE);
        // Needed when the context is not an activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
