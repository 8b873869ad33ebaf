/*
 * Hosts a WebView browser driven by a remote control. start opens a URL, and onCreate loads
 * settings and wires the WebView with a user agent, the JsBridge and its clients. It also
 * registers for EventBus events carrying back, forward, refresh, quit, tap and pointer-motion
 * commands. D-pad keys either move a virtual cursor through a CursorController or scroll the page
 * by simulated drags, and a long press of the center key switches between these modes. Image and
 * video URLs found in the page are gathered into sets: images feed GalleryActivity, and videos
 * lead to playVideo, which launches the player or asks the user, once per activity.
 */
package org.yy.cast.web;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.ThreadMode;
import org.yy.cast.MApplication;
import org.yy.cast.base.BaseActivity;
import org.yy.cast.player.PlayerActivity;
import org.yy.cast.tv.R;
import org.yy.cast.x5.X5WebView;

import unnamed.AnalyticsTracker;
import unnamed.AppData;
import unnamed.BackEvent;
import unnamed.ChromeClient;
import unnamed.ConfigPrefs;
import unnamed.CursorController;
import unnamed.CursorControllerFactory;
import unnamed.DoubleTapEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ForwardEvent;
import unnamed.MenuClickListener;
import unnamed.MotionDownEvent;
import unnamed.MotionUpEvent;
import unnamed.MouseMoveEvent;
import unnamed.OpenUrlTask;
import unnamed.PlayChoiceDialog;
import unnamed.QuitEvent;
import unnamed.RefreshEvent;
import unnamed.RemoteMotionEvent;
import unnamed.MouseState;
import unnamed.SingleTapEvent;
import unnamed.UrlHandler;
import unnamed.UrlInfoDialog;
import unnamed.ViewClient;
import unnamed.WebActivityDismissListener;
import unnamed.WebDownloadListener;
import unnamed.WebMenuDialog;
import unnamed.WebStayReporter;
import unnamed.Logger;

public class WebActivity extends BaseActivity {
    /**
     * Matches a whole URL whose part before the first ? or # ends in a lower-case image extension,
     * optionally followed by a query or fragment; e.g. a/b.png?v=1 matches, while a/b.png/c and
     * a/B.PNG do not.
     */
    public static final Pattern IMAGE_PATTERN = Pattern.compile("[^?#]*\\.(gif|jpeg|png|jpg|bmp)([?#].*)?");
    public X5WebView webView;
    public String host;
    /**
     * Starts in cursor mode; false means the D-pad scrolls the page instead.
     */
    public boolean mouseMode = true;
    public boolean adBlockEnabled;
    public CursorController mouseController;
    public MouseState mouseState;
    public AppData appConfig;
    /**
     * Stays null unless the watch_pic_mode preference is set when loadInjectedScript runs.
     */
    public String injectedScript;
    /**
     * These are sets, so a URL found repeatedly is kept once.
     */
    public Set<String> imageUrls = new HashSet<>();
    public Set<String> videoUrls = new HashSet<>();
    public Dialog menuDialog;
    /**
     * A latch set by the first playVideo call; nothing in this class clears it.
     */
    public boolean videoStarted = false;
    /**
     * The repeat count of the latest center-key down event, read when the key is released.
     */
    public int okRepeatCount = 0;
    public int screenWidth;
    public int screenHeight;
    /**
     * The distance from the top or bottom screen edge within which vertical keys scroll instead of
     * moving the cursor.
     */
    public final int scrollEdgeMargin = 40;
    public boolean focusMode = false;
    public ProgressBar progressBar = null;

    public Runnable pendingTask = new WebStayReporter(this);
    public View.OnClickListener menuListener = new MenuClickListener(this);
    /**
     * True while scrollPage holds a simulated touch down that a key release must lift.
     */
    public boolean mouseScrolled = false;

    /**
     * Created during construction on the main thread, so posted tasks run there.
     */
    public Handler handler = new Handler();

    /**
     * Start.
     *
     * @param context applicaiton context
     * @param url     page url
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /** Handle resource url.
     *
     * @param url resource url
     */
    public void handleResourceUrl(String url) {
        // endsWith only skips scripts and styles without a query, e.g. app.js is skipped but
        // app.js?v=2 goes on to the checks below.
        if (url.endsWith(".js") || url.endsWith(".css")) {
            return;
        }
        Matcher matcher = IMAGE_PATTERN.matcher(url);
        // An image match returns before the video check, so such a URL is only recorded as an
        // image.
        if (matcher.matches()) {
            imageUrls.add(url);
            return;
        }
        if (url.contains(".m3u8") || url.contains(".mp4")) {
            Logger.d("findSubVideoUrl------- " + url);
            // A non-empty result from UrlHandler replaces the detected URL; otherwise the original
            // is kept.
            String subUrl = UrlHandler.findSubVideoUrl(url);
            if (!TextUtils.isEmpty(subUrl)) {
                url = subUrl;
            }
            Logger.d("after findSubVideoUrl-------- " + url);
            videoUrls.add(url);
            // runOnUiThread runs the task at once when called on the main thread and posts it
            // otherwise.
            runOnUiThread(new OpenUrlTask(this, url));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this instance for a new URL; host is refreshed because shouldBlock compares
        // requests against it.
        String url = intent.getDataString();
        webView.loadUrl(url);
        host = Uri.parse(url).getHost();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        // handleDirectionKey needs the screen height for edge scrolling, so it is read first.
        readScreenSize();
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar1);

        // Ad blocking defaults to on when the preference was never set.
        adBlockEnabled = ConfigPrefs.getBoolean("ad_block", true);

        // The script choice and WebView setup come before loadUrl, so the first page already gets
        // the bridge, user agent and clients.
        loadInjectedScript();

        configureWebView();

        String url = this.getIntent().getDataString();
        webView.loadUrl(url);
        host = Uri.parse(url).getHost();

        // From here on, remote events reach the @Subscribe methods; onDestroy unregisters.
        EventBus.getDefault().register(this);

        Toast.makeText(this, R.string.tip_menu_switch_mode, Toast.LENGTH_LONG).show();

        mouseController = CursorControllerFactory.create(this);
        mouseState = new MouseState();
        appConfig = ((MApplication) getApplication()).getAppData();
    }

    /**
     * Should block boolean.
     *
     * @param url the url
     * @return the boolean
     */
    public final boolean shouldBlock(String url) {
        // With ad blocking off nothing is blocked; otherwise the shared rules decide, using the
        // request URL and the current page host.
        if (!adBlockEnabled) {
            return false;
        }
        return MApplication.blockRules.isBlocked(url, host);
    }

    /** Play video.
     *
     * @param url the url
     */
    public final void playVideo(String url) {
        // Only the first call acts, so repeated calls such as several enableCastBtn reports open
        // at most one player or dialog.
        if (videoStarted) {
            return;
        }
        videoStarted = true;
        // This is the preference written by the switch in ResourceActivity: true goes straight to
        // the player, false shows a choice dialog.
        boolean autoPlay = ConfigPrefs.getBoolean("web_auto_play_video");
        if (autoPlay) {
            PlayerActivity.launchWithWebUrl(this, url, webView.getTitle(), webView.getUrl(), 1f);
        } else {
            new PlayChoiceDialog(this, url, webView.getTitle(), webView.getUrl()).show();
        }
    }

    public final void loadInjectedScript() {
        if (ConfigPrefs.getBoolean("watch_pic_mode", false)) {
            // The script gives each img element an onclick that calls openImage on the object
            // registered as local_obj in configureWebView, which leads to GalleryActivity.
            injectedScript = "" +
                    "!function () {\n" +
                    "    var objs = document.getElementsByTagName(\"img\");\n" +
                    "    for (var i = 0; i < objs.length; i++) {\n" +
                    "        objs[i].onclick=function(){\n" +
                    "            window.local_obj.openImage(this.src); \n" +
                    "        }\n" +
                    "    };\n" +
                    "}();";
        }
    }

    @SuppressLint("AddJavascriptInterface, SetJavaScriptEnabled")
    public final void configureWebView() {
        int position = ConfigPrefs.getInt("ua", 0);
        String[] UA = new String[]{"",
                "Mozilla/5.0 (Windows NT 6.1; rv,2.0.1) Gecko/20100101 Firefox/4.0.1",
                "Mozilla/5.0 (iPhone; CPU iPhone OS 11_2_2 like Mac OS X) AppleWebKit/604.4.7 (KHTML, like Gecko) Mobile/15C202 MicroMessenger/6.6.1 NetType/4G Language/zh_CN",
                "Mozilla/5.0 (iPad; CPU OS 6_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10A403 Safari/8536.25"};
        // The preference index wraps modulo the four entries, e.g. a stored 5 selects entry 1.
        webView.getSettings().setUserAgentString(UA[position % UA.length]);

        // local_obj is the name injected scripts call, so it must match the one used in
        // injectedScript.
        webView.addJavascriptInterface(new JsBridge(), "local_obj");

        webView.setWebChromeClient(new ChromeClient(this));
        webView.setWebViewClient(new ViewClient(this));
        webView.setDownloadListener(new WebDownloadListener(this));
    }

    @Override
    public void onBackPressed() {
        // Walks back through page history first and only closes the activity when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume, so a focus-mode change made while away applies on return; in
        // focus mode, dispatchKeyEvent leaves D-pad keys to normal focus navigation.
        focusMode = ConfigPrefs.getBoolean("focus_mode", false);
        if (focusMode) {
            webView.requestFocus();
        }
    }

    /**
     * Main-thread delivery is needed because these handlers touch the WebView and other views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBackEvent(BackEvent event) {
        onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleForwardEvent(ForwardEvent event) {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshEvent(RefreshEvent event) {
        webView.reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleQuitEvent(QuitEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDoubleTapEvent(DoubleTapEvent event) {
        // A double tap on the remote acts like the back key.
        onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMouseMoveEvent(MouseMoveEvent event) {
        mouseController.moveCursor(event.getX(), event.getY());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMotionUpEvent(MotionUpEvent event) {
        mouseController.touchUp();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMotionDownEvent(MotionDownEvent event) {
        mouseController.touchDown();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMotionEvent(RemoteMotionEvent event) {
        mouseController.touchMove(event.getX(), event.getY());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSingleTapEvent(SingleTapEvent event) {
        mouseController.click();
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        // Pointer motion moves the virtual cursor and still reaches the default handling.
        mouseController.touchMove(ev.getX(), ev.getY());
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Arrow and center key-downs are consumed in cursor and scroll modes; in focus mode each
        // case breaks out to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (focusMode) {
                        break;
                    }
                    // Direction is passed as a unit step, -1 or 1 on one axis, and is scaled by
                    // the repeat count later.
                    handleDirectionKey(event.getRepeatCount(), -1, 0);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (focusMode) {
                        break;
                    }
                    handleDirectionKey(event.getRepeatCount(), 1, 0);
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (focusMode) {
                        break;
                    }
                    handleDirectionKey(event.getRepeatCount(), 0, -1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (focusMode) {
                        break;
                    }
                    handleDirectionKey(event.getRepeatCount(), 0, 1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (focusMode) {
                        break;
                    }
                    // Only recorded here; the action is decided on release from how long the key
                    // was held.
                    okRepeatCount = event.getRepeatCount();
                    return true;
                default:
                    break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (focusMode) {
                        break;
                    }
                    // Lifts any simulated drag that scrollPage started when the arrow is released.
                    releaseMouseScroll();
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (focusMode) {
                        break;
                    }
                    Logger.d("KEYCODE_DPAD_CENTER action up okRepeatCount=" + okRepeatCount);
                    // More than one repeat means a long press: repeats 0, 1, 2 leave 2 and toggle
                    // the mode, while a quick tap leaves 0 and clicks.
                    if (okRepeatCount > 1) {
                        toggleMouseMode();
                        AnalyticsTracker.getInstance().trackModeChange(true);
                    } else {
                        handleCenterClick();
                    }
                    // Breaks rather than returns, so the center key-up still goes to the default
                    // dispatch after being handled.
                    break;
                case KeyEvent.KEYCODE_MENU:
                    // The menu key acts on release and is also passed on.
                    toggleMenu();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public final void releaseMouseScroll() {
        if (mouseScrolled) {
            mouseController.touchUp();
            mouseScrolled = false;
        }
    }

    public final void scrollPage(int repeatCount, int x, int y) {
        // A new touch goes down only at the start of a drag; later key repeats continue the same
        // drag until releaseMouseScroll.
        boolean firstTouchDown = !mouseScrolled;
        if (firstTouchDown) {
            mouseController.touchDown();
        }

        // The drag runs opposite to the key direction, with a step that grows with repeats: e.g.
        // the down key at repeat 3 gives touchMove(0, -50), and the same key held to repeat 5
        // gives touchMove(0, -100).
        if (repeatCount <= 0) {
            mouseController.touchMove(-30 * x, -30 * y);
        } else if (repeatCount < 5) {
            mouseController.touchMove(-50 * x, -50 * y);
        } else {
            mouseController.touchMove(-100 * x, -100 * y);
        }
        mouseScrolled = true;
    }

    public final void handleCenterClick() {
        // In scroll mode there is no cursor to click, so the user is told to switch modes instead.
        if (mouseMode) {
            mouseController.click();
        } else {
            Toast.makeText(this, R.string.tip_switch_to_mouse_mode, Toast.LENGTH_LONG).show();
        }
    }

    public final void handleDirectionKey(int repeat, int x, int y) {
        // In scroll mode every arrow scrolls the page.
        if (!mouseMode) {
            scrollPage(repeat, x, y);
            return;
        }

        if (x != 0) {
            moveMouse(repeat, x, 0);
        } else {
            // vertical: scroll the page when the cursor is at the top or bottom edge
            Point point = mouseController.getCursorPosition();

            // With height 1080 and margin 40, pressing down with the cursor at y 1050 scrolls,
            // while at y 500 it moves the cursor.
            if ((y < 0 && point.y < scrollEdgeMargin) || (y > 0 && point.y > screenHeight - scrollEdgeMargin)) {
                Logger.d("mouseScroll " + y);
                scrollPage(repeat, 0, y);
            } else {
                moveMouse(repeat, 0, y);
            }
        }
    }

    public final void moveMouse(int repeatCount, int x, int y) {
        // The step grows with how long the key is held: 8 for a single press, 50 for repeats 1 to
        // 4, 100 from repeat 5; e.g. right at repeat 6 moves by (100, 0).
        if (repeatCount <= 0) {
            mouseController.moveCursor(8 * x, 8 * y);
        } else if (repeatCount < 5) {
            mouseController.moveCursor(50 * x, 50 * y);
        } else {
            mouseController.moveCursor(100 * x, 100 * y);
        }
    }

    public final void showUrlDialog() {
        // Shows the current page address and reports it, with the title, to analytics.
        new UrlInfoDialog(this, webView.getUrl()).show();
        AnalyticsTracker.getInstance().trackWebQr(webView.getUrl(), webView.getTitle());
    }

    /** Collect image urls.
     *
     * @return image url list
     */
    public final ArrayList<String> collectImageUrls() {
        // Copies the set into a new list; the order follows the HashSet's iteration, not the order
        // of discovery.
        ArrayList<String> list = new ArrayList<>();
        Object[] array = imageUrls.toArray();
        if (array != null && array.length > 0) {
            for (int i = 0; i < array.length; i++) {
                list.add((String) array[i]);
            }
        }
        return list;
    }

    final class JsBridge {
        public JsBridge() {
        }

        @JavascriptInterface
        public void handleUrl(String url) {
            UrlHandler.handleUrl(url, WebActivity.this);
        }

        @JavascriptInterface
        public void openImage(String img) {

            Logger.d("openImage " + img);
            // An empty source is ignored.
            if (TextUtils.isEmpty(img)) {
                return;
            }

            // Adding first puts the clicked URL in the set, so the loop below finds its position.
            imageUrls.add(img);

            int clickPostion = 0;

            ArrayList<String> imgUrls = new ArrayList<>();
            Object[] array = imageUrls.toArray();
            if (array != null && array.length > 0) {
                for (int i = 0; i < array.length; i++) {
                    imgUrls.add((String) array[i]);
                    // The position is the clicked URL's index in set iteration order; e.g. with
                    // iteration a, b, c, clicking b opens the gallery at 1, and the gallery
                    // receives the list in the same order.
                    if (img.equals(array[i])) {
                        clickPostion = i;
                    }
                }
            }
            GalleryActivity.start(WebActivity.this, clickPostion, imgUrls);
        }

        @JavascriptInterface
        public void enableCastBtn(String url) {
            Logger.i("enableCastBtn:" + url);
            // Empty URLs are ignored.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            videoUrls.add(url);

            // Posted to the main-thread handler because playVideo shows UI; it acts only on the
            // first video.
            handler.post(() -> playVideo(url));
        }

        @JavascriptInterface
        public void imgsReceived(String url) {
        }

        @JavascriptInterface
        public void log(String msg) {
            Logger.d(msg);
        }
    }

    public final void toggleMouseMode() {
        mouseMode = !mouseMode;
        if (mouseMode) {
            Toast.makeText(this, R.string.switch_to_mouse_mode, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.switch_to_move_mode, Toast.LENGTH_LONG).show();
        }
    }

    public final void toggleMenu() {
        // A showing menu is dismissed; otherwise a new dialog is built, so it reflects the current
        // mode, history and focus flags.
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        } else {
            menuDialog = new WebMenuDialog(this, menuListener, mouseMode, webView.canGoForward(), webView.canGoBack(), focusMode);
            menuDialog.setOnDismissListener(new WebActivityDismissListener(this));
            menuDialog.show();
        }
    }

    public final void readScreenSize() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        Point point = new Point();
        // The display size in pixels, used for the bottom-edge test in handleDirectionKey.
        wm.getDefaultDisplay().getSize(point);

        screenWidth = point.x;
        screenHeight = point.y;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView, stops event delivery, drops any queued run of pendingTask and
        // releases the cursor controller.
        webView.destroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(pendingTask);
        mouseController.destroy();
    }

    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }
}
