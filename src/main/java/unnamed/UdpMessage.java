/*
 * Holds one received UDP command. parse reads type, cmd, identify and content from the JSON text
 * and always returns a message that keeps the sender's address and port for the reply, with valid
 * telling whether it can be acted on.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 收到的UDP指令：{type, cmd, identify, content}，附带发送方的ip和端口
 */
public class UdpMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String cmd;
    private String identify;
    private String content;
    private final String clientIp;
    private final int port;
    private boolean valid;

    public UdpMessage(String clientIp, int port) {
        this.clientIp = clientIp;
        this.port = port;
    }

    /**
     * Unparsable text gives an invalid message that still knows where to answer.
     */
    public static UdpMessage parse(String text, String clientIp, int port) {
        UdpMessage msg = new UdpMessage(clientIp, port);
        try {
            JSONObject json = new JSONObject(text);
            // Missing keys become null rather than throwing, so only text that is not a JSON
            // object fails outright.
            msg.type = json.optString("type", null);
            msg.cmd = json.optString("cmd", null);
            msg.identify = json.optString("identify", null);
            Object content = json.opt("content");
            // content may be any JSON value, and an object or number is kept as its JSON text, so
            // {"url":"a"} arrives as a string that the handler must parse again.
            msg.content = content == null || content == JSONObject.NULL ? null : content.toString();
            // A message is valid only with a non-empty cmd, so an empty or missing cmd marks it
            // invalid even when the JSON parsed.
            msg.valid = msg.cmd != null && !msg.cmd.isEmpty();
        } catch (JSONException e) {
            msg.valid = false;
        }
        return msg;
    }

    public boolean isValid() {
        return valid;
    }

    public String getType() {
        return type;
    }

    public String getCmd() {
        return cmd;
    }

    public String getIdentify() {
        return identify;
    }

    public String getContent() {
        return content;
    }

    public String getClientIp() {
        return clientIp;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return "UdpMessage{" + type + ", " + cmd + ", " + identify + ", " + content + " from " + clientIp + ":" + port + "}";
    }
}
