package unnamed;

import java.io.File;

import org.yy.cast.MApplication;

public class NativeLibs {
    /** Path of the named library in the app's native library folder, or null when it is not there. */
    public static String getPath(String name) {
        if (MApplication.appContext == null) {
            return null;
        }
        File file = new File(MApplication.appContext.getApplicationInfo().nativeLibraryDir, name);
        return file.exists() ? file.getAbsolutePath() : null;
    }
}
