package unnamed;

/**
 * A downloaded update apk, known by its file path.
 */
public class ApkInfo {
    public final String apkPath;

    public ApkInfo(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getApkPath() {
        return apkPath;
    }
}
