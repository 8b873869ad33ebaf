/*
 * Runs a UPnP MediaRenderer device built from raw resources and answers its control actions.
 * start, stop and sendEvent queue their work on one single-thread executor, so device creation,
 * startup, state events and shutdown run in call order off the caller's thread. onAction serves
 * SetAVTransportURI and two ConnectionManager queries itself, and passes every other action to an
 * AvTransportActionListener built with this service. The last uri, metadata and title set stay in
 * volatile fields for onPlay. setPlayingUrl tells onPlay which uri the player already shows, which
 * decides between resuming and launching.
 */
package unnamed;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.StateVariable;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.xml.parser.JaxpParser;
import org.greenrobot.eventbus.EventBus;
import org.yy.cast.player.PlayerActivity;
import org.yy.cast.tv.R;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DLNA渲染器(MediaRenderer)：描述文件在res/raw，HTTP端口HTTP_PORT；启停都在后台线程。
 * AVTransport的播放控制交给AvTransportActionListener，这里处理它留下的动作。
 */
public class RendererService {

    /**
     * Fixed HTTP port for the device, set in createDevice.
     */
    public static final int HTTP_PORT = 9899;

    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_IMAGE = 2;

    private static final String TAG = "RendererService";
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    /**
     * Returned as the Sink in GetProtocolInfo: http-get of common video, audio and image types,
     * plus a wildcard for each family.
     */
    private static final String SINK_PROTOCOLS = "http-get:*:video/mp4:*,http-get:*:video/x-matroska:*,"
            + "http-get:*:video/mpeg:*,http-get:*:video/x-flv:*,http-get:*:application/x-mpegURL:*,"
            + "http-get:*:video/*:*,http-get:*:audio/mpeg:*,http-get:*:audio/mp4:*,http-get:*:audio/*:*,"
            + "http-get:*:image/jpeg:*,http-get:*:image/png:*,http-get:*:image/*:*";
    /**
     * Indexed by sendEvent's code: 0, 1 and 2 map to these transport state strings.
     */
    private static final String[] STATES = {"PLAYING", "PAUSED_PLAYBACK", "STOPPED"};

    private final Context context;
    private final AudioManager audioManager;
    private final AvTransportActionListener transportListener = new AvTransportActionListener(this);
    /**
     * One thread runs every start, stop and state update in submission order; device and
     * multicastLock are touched only inside those tasks.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Device device;
    private WifiManager.MulticastLock multicastLock;
    /**
     * Written in onAction and read by onPlay, possibly on different threads, hence volatile.
     */
    private volatile String uri;
    private volatile String metaData;
    private volatile String title;
    /**
     * onPlay compares the stored uri with this value to choose between resuming and relaunching
     * the player.
     */
    private volatile String playingUrl;

    public RendererService(Context context) {
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void start() {
        worker.execute(() -> {
            try {
                // The device is created once and reused if start runs again. The multicast lock,
                // which lets Wi-Fi receive multicast discovery traffic, is taken once and is not
                // reference counted, so a single release frees it.
                if (device == null) {
                    device = createDevice();
                }
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifi != null && multicastLock == null) {
                    multicastLock = wifi.createMulticastLock(TAG);
                    multicastLock.setReferenceCounted(false);
                    multicastLock.acquire();
                }
                // device.start() reports whether startup worked, and that result is logged with
                // the port; any exception is logged and swallowed.
                Log.i(TAG, "start " + device.start() + " on port " + device.getHTTPPort());
            } catch (Exception e) {
                Log.e(TAG, "start failed", e);
            }
        });
    }

    public void stop() {
        worker.execute(() -> {
            if (device != null) {
                device.stop();
            }
            if (multicastLock != null) {
                multicastLock.release();
                multicastLock = null;
            }
        });
        // Shutting down after queuing still lets the stop task run but rejects later tasks. For
        // that reason sendEvent catches RejectedExecutionException, while a start after stop
        // throws to its caller.
        worker.shutdown();
    }

    private Device createDevice() throws Exception {
        UPnP.setXMLParser(new JaxpParser());
        Device d = new Device(context.getResources().openRawResource(R.raw.dlna_renderer));
        // After the device description, each of the three services loads its SCPD from its own raw
        // resource.
        d.getService(AV_TRANSPORT).loadSCPD(context.getResources().openRawResource(R.raw.dlna_avtransport));
        d.getService("urn:schemas-upnp-org:service:RenderingControl:1")
                .loadSCPD(context.getResources().openRawResource(R.raw.dlna_rendering_control));
        d.getService("urn:schemas-upnp-org:service:ConnectionManager:1")
                .loadSCPD(context.getResources().openRawResource(R.raw.dlna_connection_manager));
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The UDN is a name-based UUID of a fixed prefix plus ANDROID_ID, so it stays the same
        // across restarts on one device.
        d.setUDN("uuid:" + UUID.nameUUIDFromBytes(("org.yy.cast.renderer:" + androidId).getBytes(Charset.forName("UTF-8"))));
        // The model name is appended to the friendly name from the description; for example, name
        // X on model Y becomes X(Y).
        d.setFriendlyName(d.getFriendlyName() + "(" + Build.MODEL + ")");
        d.setHTTPPort(HTTP_PORT);
        d.setActionListener(this::onAction);
        return d;
    }

    private boolean onAction(Action action) {
        switch (action.getName()) {
            case "SetAVTransportURI":
                // Nothing is played here; onPlay later reads these three fields.
                uri = action.getArgumentValue("CurrentURI");
                metaData = action.getArgumentValue("CurrentURIMetaData");
                title = findTag(metaData, "dc:title");
                // With no dc:title in the metadata, the uri's last path segment is used; for
                // example, a uri ending in /v/clip.mp4 gives clip.mp4.
                if (title == null && uri != null) {
                    title = Uri.parse(uri).getLastPathSegment();
                }
                Log.i(TAG, "SetAVTransportURI " + uri + " " + title);
                return true;
            case "GetProtocolInfo":
                // The Source list is empty and only Sink formats are advertised.
                action.setArgumentValue("Source", "");
                action.setArgumentValue("Sink", SINK_PROTOCOLS);
                return true;
            case "GetCurrentConnectionIDs":
                // A single connection with id 0 is reported.
                action.setArgumentValue("ConnectionIDs", "0");
                return true;
            default:
                // Every other action name goes to the transport listener, and its boolean becomes
                // the action's result.
                return transportListener.actionControlReceived(action);
        }
    }

    /**
     * The url the player shows now, or null when nothing plays.
     */
    public void setPlayingUrl(String url) {
        playingUrl = url;
    }

    /**
     * 0 playing, 1 paused, 2 stopped: kept as TransportState and evented through LastChange.
     */
    public void sendEvent(final int event) {
        // Codes outside 0..2 are dropped silently.
        if (event < 0 || event >= STATES.length) {
            return;
        }
        final String state = STATES[event];
        try {
            // State variables are set on the worker so they stay ordered with start and stop. If
            // the device was never created or lacks AVTransport, the task does nothing.
            worker.execute(() -> {
                Service service = device == null ? null : device.getService(AV_TRANSPORT);
                if (service == null) {
                    return;
                }
                StateVariable var = service.getStateVariable("TransportState");
                if (var != null) {
                    var.setValue(state);
                }
                var = service.getStateVariable("LastChange");
                if (var != null) {
                    // LastChange carries the AVT event XML for instance 0 with the new
                    // TransportState, for example PAUSED_PLAYBACK for code 1.
                    var.setValue("<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\">"
                            + "<TransportState val=\"" + state + "\"/></InstanceID></Event>");
                }
            });
        } catch (java.util.concurrent.RejectedExecutionException e) {
            // Once stop has shut the worker down, the state is only logged.
            Log.w(TAG, "stopped, state " + state + " not sent");
        }
    }

    /**
     * A new uri opens the player by its media type; the uri playing now just resumes.
     */
    public boolean onPlay(Action action) {
        // Read once so a concurrent SetAVTransportURI cannot change it midway; without a uri, Play
        // fails.
        String url = uri;
        if (url == null || url.isEmpty()) {
            return false;
        }
        float speed = parseSpeed(action.getArgumentValue("Speed"));
        // For the url the player already shows, a play command carrying the speed goes out on the
        // EventBus instead of relaunching the player.
        if (url.equals(playingUrl)) {
            PlaybackCommand command = new PlaybackCommand(0);
            command.speed = speed;
            EventBus.getDefault().post(command);
        } else {
            // Audio opens the lite player and images go to launchWithUrl. Everything else,
            // including unknown types, plays as video at the parsed speed.
            switch (mediaType(url, metaData)) {
                case TYPE_AUDIO:
                    PlayerActivity.launchLite(context, url, title);
                    break;
                case TYPE_IMAGE:
                    PlayerActivity.launchWithUrl(context, url, title);
                    break;
                default:
                    PlayerActivity.launchWithSpeed(context, url, title, speed);
                    break;
            }
        }
        // Playing is reported at once on both paths, before the player confirms it.
        sendEvent(0);
        return true;
    }

    public void onGetVolume(Action action) {
        AudioManager am = audioManager;
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The volume is scaled to 0..100; for example, 7 of max 15 gives round(46.67) = 47. A max
        // of zero reports 0.
        action.setArgumentValue("CurrentVolume", max > 0 ? Math.round(current * 100f / max) : 0);
    }

    public boolean onSetVolume(Action action) {
        int volume;
        try {
            // A null or non-numeric value throws inside the try (trim on null, or parseInt), and
            // the action fails.
            volume = Integer.parseInt(action.getArgumentValue("DesiredVolume").trim());
        } catch (RuntimeException e) {
            return false;
        }
        if (volume < 0 || volume > 100) {
            return false;
        }
        AudioManager am = audioManager;
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The percentage is mapped back to stream steps; for example, 47 with max 15 gives
        // round(7.05) = 7. FLAG_SHOW_UI shows the system volume bar.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume * max / 100f), AudioManager.FLAG_SHOW_UI);
        return true;
    }

    /**
     * In 1/256 dB as UPnP wants; before API 28 the stream's range is not known, -60..0 dB is given.
     */
    public void onGetVolumeDbRange(Action action) {
        float min = -60f;
        float max = 0f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            AudioManager am = audioManager;
            int stream = AudioManager.STREAM_MUSIC;
            // Decibels are read for the built-in speaker at the stream's lowest and highest index.
            min = am.getStreamVolumeDb(stream, am.getStreamMinVolume(stream), AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
            max = am.getStreamVolumeDb(stream, am.getStreamMaxVolume(stream), AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
        }
        action.setArgumentValue("MinValue", toVolumeDb(min));
        action.setArgumentValue("MaxValue", toVolumeDb(max));
    }

    static int toVolumeDb(float db) {
        // NaN becomes 0 and other values are clamped to the 16-bit range; for example, -60 dB
        // gives -15360, and -200 dB clamps to -32767.
        return Float.isNaN(db) ? 0 : (int) Math.max(-32767f, Math.min(32767f, db * 256f));
    }

    /** "1", "2", "1/2"; anything else plays at normal speed. */
    static float parseSpeed(String speed) {
        try {
            // For example, "1/2" gives 0.5. "1/0" gives Infinity, and "0/0" gives NaN, which fails
            // the > 0 test; both fall back to 1. Null or unparsable text throws and also gives 1.
            int slash = speed.indexOf('/');
            float value = slash < 0 ? Float.parseFloat(speed)
                    : Float.parseFloat(speed.substring(0, slash)) / Float.parseFloat(speed.substring(slash + 1));
            return value > 0 && !Float.isInfinite(value) ? value : 1f;
        } catch (RuntimeException e) {
            return 1f;
        }
    }

    /** By the metadata's upnp:class, else by the file extension; video when neither tells. */
    static int mediaType(String url, String meta) {
        String cls = findTag(meta, "upnp:class");
        if (cls != null) {
            // A substring test is used, so a class such as object.item.audioItem.musicTrack
            // matches. A class naming none of the three falls through to the extension check.
            if (cls.contains("audioItem")) {
                return TYPE_AUDIO;
            }
            if (cls.contains("imageItem")) {
                return TYPE_IMAGE;
            }
            if (cls.contains("videoItem")) {
                return TYPE_VIDEO;
            }
        }
        String path = url.toLowerCase(Locale.US);
        // The query string is cut off before the extension test, so a lower-cased path ending in
        // /song.mp3?token=1 counts as audio.
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        // matches must cover the whole string, so the extension has to end the path.
        if (path.matches(".*\\.(mp3|m4a|aac|flac|wav|ogg|wma|ape)")) {
            return TYPE_AUDIO;
        }
        if (path.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)")) {
            return TYPE_IMAGE;
        }
        return TYPE_VIDEO;
    }

    /** Text of the first element of that name in DIDL-Lite metadata, unescaped, or null. */
    static String findTag(String xml, String name) {
        if (xml == null) {
            return null;
        }
        // Non-greedy and DOTALL, this takes the first element's text up to the nearest closing
        // tag, even across lines. Attributes are allowed after a space in the opening tag.
        Matcher m = Pattern.compile("<" + Pattern.quote(name) + "(\\s[^>]*)?>(.*?)</" + Pattern.quote(name) + ">",
                Pattern.DOTALL).matcher(xml);
        if (!m.find()) {
            return null;
        }
        // &amp; is replaced last, so &amp;lt; becomes the literal text &lt; rather than <.
        String text = m.group(2).trim().replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
        // Blank text counts as missing.
        return text.isEmpty() ? null : text;
    }
}
