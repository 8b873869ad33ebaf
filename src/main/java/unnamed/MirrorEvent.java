/*
 * Immutable event that pairs a mirroring type code with the UdpMessage it came from.
 */
package unnamed;

/**
 * 屏幕镜像事件：type 1 开始，2 停止
 */
public class MirrorEvent {

    private final int type;
    private final UdpMessage data;

    public MirrorEvent(int type, UdpMessage data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public UdpMessage getData() {
        return data;
    }
}
