/*
 * Holds one command server, made by init as a CastCommandHandler; getInstance is null before init
 * and after release, and all three lock on the class.
 */
package unnamed;

import android.content.Context;

/**
 * UDP指令服务（单例，由init创建）
 */
public abstract class BaseCommandHandler {

    private static BaseCommandHandler instance;

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new CastCommandHandler();
        }
    }

    public static synchronized BaseCommandHandler getInstance() {
        return instance;
    }

    public abstract void start();

    public abstract void stop();

    public abstract int getStatus();

    public abstract void sendSuccess(UdpMessage cmsg, Object data);

    public abstract void sendNotify(String clientIp, int port, String cmd, String content);

    /**
     * Drops the singleton so the next init creates a fresh server.
     */
    public void release() {
        // Clears only when this object is still the singleton, so releasing an old handler never
        // drops a newer one.
        synchronized (BaseCommandHandler.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
