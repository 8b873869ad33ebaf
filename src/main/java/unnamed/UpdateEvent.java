package unnamed;

import org.yy.cast.update.api.bean.Version;

/**
 * Update check state: 0 latest, 1 new version, 2/3 checking, 4 failed.
 */
public class UpdateEvent {
    public final int status;
    public final Version updateInfo;
    public ApkInfo apkInfo;

    public UpdateEvent(int status) {
        this(status, null);
    }

    public UpdateEvent(int status, Version updateInfo) {
        this.status = status;
        this.updateInfo = updateInfo;
    }

    public int getStatus() {
        return status;
    }

    /** The server's newest version (status 1). */
    public Version getUpdateInfo() {
        return updateInfo;
    }

    /** The downloaded apk, when one is known. */
    public ApkInfo getApkInfo() {
        return apkInfo;
    }
}
