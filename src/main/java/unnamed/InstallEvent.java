/*
 * Immutable value for an install progress notification: a type code and a progress number, which
 * the one-argument constructor sets to zero.
 */
package unnamed;

/**
 * 应用安装进度：type 0 下载中(progress)，1 开始安装，2 下载失败
 */
public class InstallEvent {

    private final int type;
    private final int progress;

    public InstallEvent(int type) {
        this(type, 0);
    }

    public InstallEvent(int type, int progress) {
        this.type = type;
        this.progress = progress;
    }

    public int getType() {
        return type;
    }

    public int getProgress() {
        return progress;
    }
}
