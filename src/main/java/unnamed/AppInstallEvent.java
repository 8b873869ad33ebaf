/*
 * Posted for an install request from the phone: the app name, its download url and the UDP message
 * that carried it.
 */
package unnamed;

/**
 * 远程安装应用事件
 */
public class AppInstallEvent {

    private final String name;
    private final String url;
    private final UdpMessage data;

    public AppInstallEvent(String name, String url, UdpMessage data) {
        this.name = name;
        this.url = url;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public UdpMessage getData() {
        return data;
    }
}
