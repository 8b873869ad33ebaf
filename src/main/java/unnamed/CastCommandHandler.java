/*
 * Receives remote-control commands over UDP, turns each into an event posted on the default
 * EventBus, and answers the sender with a JSON result. handleMessage answers invalid messages with
 * "error" and passes the rest to handleCommand. handleCommand switches on the command name, parses
 * JSON content where the command needs it, and answers "success", "fail" when parsing fails, or
 * "unsupport". Every reply goes through sendResponse and sendUdpMessage, which wrap the content in
 * an envelope with type, cmd and identify fields and send it through the shared communicator.
 * start, stop and getStatus forward to that same communicator.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CastCommandHandler extends BaseCommandHandler {

    /**
     * Protocol version sent back in reply to the "signalling" command.
     */
    public final String version = "1.0";
    public UdpCommunicator communicator;
    /**
     * Created at field initialisation, before the constructor body runs, so it exists when the
     * constructor registers it with the communicator.
     */
    public UdpCommunicator.Callback callback = new CommandCallback(this);

    public CastCommandHandler() {
        communicator = new UdpCommunicator();
        communicator.setCallback(callback);
    }

    @Override
    public void sendSuccess(UdpMessage cmsg,final Object data) {
        // The data value is stored as-is under "data". A failed put is only printed, so the reply
        // can go out without it.
        JSONObject json = new JSONObject();
        try {
            json.put("result","success");
            json.put("data",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON string is parsed again in sendUdpMessage and nested as an object in the
        // envelope.
        sendResponse(cmsg,json.toString());
    }

    @Override
    public int getStatus() {
        return communicator.getStatus();
    }

    @Override
    public void start() {
        communicator.start();
    }

    @Override
    public void stop() {
        communicator.stop();
    }

    public final void handleCommand(final UdpMessage command) {

        // Each case either acknowledges, reports a parse failure, or (for mirroring) leaves the
        // reply out; unknown names fall to the default.
        switch (command.getCmd()) {
            case "video_cast":

                try {
                    // getString throws JSONException when "url" or "title" is missing, which lands
                    // in the catch and answers "fail". An empty url still parses, so it is
                    // answered "unsupport" instead; the web_cast case below follows the same
                    // rules.
                    JSONObject json = new JSONObject(command.getContent());
                    String path      = json.getString("url");
                    String mediaName = json.getString("title");

                    if (TextUtils.isEmpty(path)) {
                        sendResult(command,"unsupport");
                    } else {
                        EventBus.getDefault().post(new VideoCastEvent(path,mediaName));
                        sendResult(command,"success");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendResult(command,"fail");
                }

                break;

            case "web_cast":
                try {
                    JSONObject json = new JSONObject(command.getContent());
                    String url       = json.getString("url");
                    String mediaName = json.getString("title");

                    if (TextUtils.isEmpty(url)) {
                        sendResult(command,"unsupport");
                    } else {
                        EventBus.getDefault().post(new WebCastEvent(url,mediaName));
                        sendResult(command,"success");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendResult(command,"fail");
                }

                break;

            case "motion":
                try {
                    JSONObject json = new JSONObject(command.getContent());
                    // A missing or non-numeric x or y throws JSONException and ends in a "fail"
                    // reply; no event is posted in that case.
                    int x = json.getInt("x");
                    int y = json.getInt("y");

                    EventBus.getDefault().post(new RemoteMotionEvent(x,y));
                    sendResult(command,"success");
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendResult(command,"fail");
                }

                break;

            case "motion_down":
                // These cases read no content; they post a bare event and then reply "success".
                EventBus.getDefault().post(new MotionDownEvent());
                sendResult(command,"success");
                break;

            case "motion_up":
                EventBus.getDefault().post(new MotionUpEvent());
                sendResult(command,"success");
                break;

            case "mouse_move":
                try {
                    JSONObject json = new JSONObject(command.getContent());
                    int dx = json.getInt("x");
                    // The same x and y keys carry relative deltas here rather than positions.
                    int dy = json.getInt("y");

                    EventBus.getDefault().post(new MouseMoveEvent(dx,dy));
                    sendResult(command,"success");
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendResult(command,"fail");
                }
                break;

            case "single_tap":
                EventBus.getDefault().post(new SingleTapEvent());
                sendResult(command,"success");
                break;

            case "double_tap":
                EventBus.getDefault().post(new DoubleTapEvent());
                sendResult(command,"success");
                break;

            case "back":
                EventBus.getDefault().post(new BackEvent());
                sendResult(command,"success");
                break;

            case "forward":
                EventBus.getDefault().post(new ForwardEvent());
                sendResult(command,"success");
                break;

            case "refresh":
                EventBus.getDefault().post(new RefreshEvent());
                sendResult(command,"success");
                break;

            case "quit":
                EventBus.getDefault().post(new QuitEvent());
                sendResult(command, "success");
                break;

            case "mirror_start":
                // No reply is sent for mirroring; the event carries the command itself, with code
                // 1 for start and 2 for stop.
                EventBus.getDefault().post(new MirrorEvent(1, command));
                break;

            case "mirror_stop":
                EventBus.getDefault().post(new MirrorEvent(2, command));
                break;

            case "app_install":
                try {
                    JSONObject json = new JSONObject(command.getContent());
                    String name   = json.getString("name");
                    String url  = json.getString("url");
                    // The event keeps the command too; the "success" reply only confirms that the
                    // request parsed and the event was posted.
                    EventBus.getDefault().post(new AppInstallEvent(name, url, command));
                    sendResult(command, "success");
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendResult(command, "fail");
                }
                break;

            case "signalling":
                // Replies with result and version together instead of using sendResult, so the
                // content is {"result":"success","version":"1.0"}.
                JSONObject json = new JSONObject();
                try {
                    json.put("result","success");
                    json.put("version",version);
                    sendResponse(command,json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendResult(command,"fail");
                }

                break;
            default:
                // Any command name not listed above, including an empty one, gets "unsupport".
                sendResult(command,"unsupport");
                break;
        }
    }

    public final void handleMessage(final UdpMessage command) {
        // Invalid messages still get an "error" reply, addressed with whatever identify, cmd,
        // address and port they carry.
        if (!command.isValid()) {
            sendResult(command, "error");
        } else {
            handleCommand(command);
        }
    }

    @Override
    public void sendNotify(String clientIp, int port, String cmd, String content) {
        // A notify answers no request, so the current time in milliseconds serves as its identify.
        sendUdpMessage(System.currentTimeMillis() + "", "notify", cmd, content, clientIp, port);
    }

    public void sendResult(UdpMessage command, final String result) {
        // Builds a content object with a single result field; for example, sendResult(cmd, "fail")
        // sends {"result":"fail"} as the envelope's content.
        JSONObject json = new JSONObject();
        try {
            json.put("result",result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendResponse(command, json.toString());
    }

    public void sendResponse(UdpMessage command, String content) {
        // Echoes the request's identify and cmd and replies to its address and port, so the
        // response can be matched to its request.
        sendUdpMessage(command.getIdentify(),"response",
                command.getCmd(),content,command.getClientIp(),command.getPort());
    }

    public final void sendUdpMessage(String identify, String type, String cmd, String content, String clientIp, int port) {
        JSONObject json = new JSONObject();
        String msg = null;
        try {
            json.put("type",type);
            json.put("cmd",cmd);
            json.put("identify",identify);
            // Content must be a JSON object string, because it is parsed and nested rather than
            // embedded as text. If it is not, the constructor throws, msg stays null, and nothing
            // is sent. Empty or null content leaves the content field out.
            if (!TextUtils.isEmpty(content)) {
                json.put("content",new JSONObject(content));
            }

            msg = json.toString();
            Log.i("UdpCommunicator","sendUdpMsg " + msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // msg is null only when building the envelope failed; the message is then logged and
        // dropped.
        if (TextUtils.isEmpty(msg)) {
            Log.w("UdpCommunicator","Message should not null");
            return;
        }

        communicator.send(clientIp, port, msg);
    }
}
