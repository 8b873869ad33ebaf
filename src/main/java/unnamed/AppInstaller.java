/*
 * Downloads the apk into an "apk" cache folder, named after the app, and hands progress and
 * completion to AppInstallListener, which gets this installer.
 */
package unnamed;

import android.content.Context;

import com.liulishuo.okdownload.DownloadTask;

import java.io.File;

/**
 * 下载手机发来的apk并安装，进度通过AppInstallListener通知手机
 */
public class AppInstaller {

    public final AppInstallEvent event;
    public final Context context;

    public AppInstaller(AppInstallEvent event, Context context) {
        this.event = event;
        this.context = context.getApplicationContext();
    }

    public void install() {
        // The external cache is null when shared storage is not available; the internal cache is
        // used then.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir = new File(dir, "apk");
        dir.mkdirs();
        // Characters illegal in file names and whitespace become "_": "My App:2" gives "My_App_2";
        // a null name gives "app".
        String name = event.getName() == null ? "app" : event.getName().replaceAll("[\\\\/:*?\"<>|\\s]", "_");
        // A finished file of the same name is downloaded again, not reused; progress is reported
        // at most every 500 ms.
        DownloadTask task = new DownloadTask.Builder(event.getUrl(), dir)
                .setFilename(name + ".apk")
                .setPassIfAlreadyCompleted(false)
                .setMinIntervalMillisCallbackProcess(500)
                .build();
        task.enqueue(new AppInstallListener(this));
    }

}
