/*
 * Runs the app from its launcher activity inside Robolectric for a set number of wall-clock
 * seconds and plays the system's part around it. It first creates the package's content providers
 * and fakes media playback, a video decoder and storage sizes. It then loops: it moves the main
 * looper on by the real time that passed and acts on the service and activity starts and stops the
 * app requested. start, finishActivities and surfaces share the activity stack, the resumed
 * controller and the set of live SurfaceViews. After each change in which activity is in front
 * they call surfaces, so SurfaceHolder callbacks follow the front activity. Two shadows give
 * SurfaceView holders a real Surface and make WebView loads with headers report their page start
 * and finish.
 */
package org.yy.cast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;
import org.yy.cast.tv.R;

/**
 * Starts the app as Android would, with Robolectric as its host, for {@code -Dapp.seconds} seconds (default 60),
 * printing each screen it opens: {@code mvn test -Dtest=StartApp -Dapp.seconds=120}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.Compositor.class, StartApp.Renderer.class})
public class StartApp {

    // The application Robolectric built from the manifest; it is the context for package queries,
    // and shadowOf(app) reads the starts and stops the app requests.
    private final Application app = RuntimeEnvironment.getApplication();
    /** Activities that were started, the top last; all but the resumed one are stopped. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    // Controller of the activity in front, or null when none is; an activity that finishes in
    // onCreate never becomes it.
    private ActivityController<? extends Activity> resumed;
    // Running services keyed by class name, so a second start of the same class sends another
    // command to the live instance instead of building a new one.
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** SurfaceViews of the resumed activity whose surface is created. */
    private final Set<SurfaceView> surfaces = new HashSet<>();

    // Each pass lets the looper run for the time elapsed since the last pass, then drains in turn
    // the pending service starts, service stops and activity starts, and finally tears down
    // activities that finished during the pass.
    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        // Deadline in epoch milliseconds; with the default of 60 it is now plus 60 000.
        long end = System.currentTimeMillis() + Long.getLong("app.seconds", 60) * 1000;
        print("application " + app.getClass().getName());
        // what Android has ready before the app runs: its providers, media renderers, free storage
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            // Each provider declared in the package is created and attached by class name; a name
            // that cannot be loaded throws ClassNotFoundException and ends the run.
            Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(p.name));
        }
        // Every media source reports a duration of 600 000 ms and a preparation delay of 500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 500));
        // The H.264 decoder has 1 048 576-byte input and 1 024-byte output buffers; its codec
        // function consumes each input buffer whole by moving its position to the limit.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 10,
                (in, out) -> in.position(in.limit())));
        for (File dir : new File[]{app.getDataDir(), app.getExternalCacheDir(), app.getExternalFilesDir(null)}) {
            // Each directory reports 1 048 576 blocks, with 524 288 of them free and available, so
            // half its space is free.
            ShadowStatFs.registerStats(dir, 1 << 20, 1 << 19, 1 << 19);
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, SplashActivity.class));
        // start returns the activity even when it finished in onCreate, hence the isFinishing
        // check before the button lookup.
        Activity splash = start(launch);
        // The agree button is clicked only when the splash is still open and the button is shown.
        if (!splash.isFinishing() && splash.findViewById(R.id.btn_ok).isShown()) {
            print("privacy page shown; pressing agree");
            splash.findViewById(R.id.btn_ok).performClick();
        }
        long last = System.nanoTime();
        while (System.currentTimeMillis() < end) {
            long now = System.nanoTime(); // the clock moves with real time
            // The main looper is paused, so idleFor with the measured nanoseconds moves its clock
            // by real time and runs every task that came due, so posted delays fire about when
            // they would on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            Intent next;
            // A repeat start of a class that is already running goes to the live instance through
            // startService.
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                startService(next);
            }
            while ((next = shadowOf(app).getNextStoppedService()) != null) {
                // Only services this loop created are destroyed; a stop for any other class is
                // dropped without output.
                ServiceController<? extends Service> stopped = services.remove(next.getComponent().getClassName());
                if (stopped != null) {
                    print("service stopped " + describe(next));
                    stopped.destroy();
                }
            }
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next);
            }
            // Activities marked finishing during this pass are removed here, and the one below the
            // front comes back.
            finishActivities();
            // The sleep length does not change how far the clock moves, since the next pass
            // measures the real elapsed time.
            Thread.sleep(50);
        }
        print("stopping after " + Long.getLong("app.seconds", 60) + " s");
        // Every stacked activity is marked finishing, and finishActivities then pauses, stops and
        // destroys them; services are destroyed last.
        for (ActivityController<? extends Activity> c : stack) {
            c.get().finish();
        }
        finishActivities();
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
    }

    // An intent without a component is only printed, and null is returned. Otherwise a singleTask
    // class with a live instance reuses that instance; any other case builds a new instance on top
    // of the stack.
    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        print("activity " + describe(intent));
        if (intent.getComponent() == null) {
            print("  (handed to another app)");
            return null;
        }
        String name = intent.getComponent().getClassName();
        ActivityController<? extends Activity> running = null;
        // The loop keeps the last match, so with several live instances of one class the topmost
        // one is reused.
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass().getName().equals(name) && !c.get().isFinishing()) {
                running = c;
            }
        }
        // getActivityInfo throws NameNotFoundException for a component not in the manifest, which
        // ends the run.
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        if (running != null && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            // brought to the front with the new intent; the activities above it are cleared
            for (ActivityController<? extends Activity> c : stack.subList(stack.indexOf(running) + 1, stack.size())) {
                c.get().finish();
            }
            resumed.pause();
            // An instance that was already in front was only paused, never stopped, so only one
            // that was covered gets restarted.
            if (running != resumed) {
                running.restart();
            }
            resumed = running.newIntent(intent).resume();
            // The activities above were only marked finishing; they are removed and destroyed now
            // that the target is resumed.
            finishActivities();
            return running.get();
        }
        // The old front is paused before the new activity is created, and stopped only after the
        // new one is resumed and visible.
        ActivityController<? extends Activity> behind = resumed;
        if (behind != null) {
            behind.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(name), intent).create();
        if (c.get().isFinishing()) {
            // as on Android, an activity that finishes in onCreate is destroyed without being shown
            c.destroy();
            if (behind != null) {
                // The old front was only paused, so it resumes without a restart.
                behind.resume();
            }
            return c.get();
        }
        stack.add(c);
        // visible() attaches the window, so the decor view exists for the surfaces() walk that
        // follows.
        resumed = c.start().postCreate(null).resume().visible();
        // Surfaces move to the new front before the old front is stopped.
        surfaces();
        if (behind != null) {
            behind.stop();
        }
        return c.get();
    }

    /** Pauses, stops and destroys the activities that finished; the one below the resumed one comes back. */
    private void finishActivities() {
        // Finished activities are set aside so that they are stopped and destroyed only after the
        // new front is resumed.
        List<ActivityController<? extends Activity>> gone = new ArrayList<>();
        // The loop walks a copy because it removes entries from the stack.
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (c.get().isFinishing()) {
                stack.remove(c);
                gone.add(c);
                // Only the front still needs a pause; the others were paused and stopped when they
                // were covered.
                if (c == resumed) {
                    c.pause();
                    resumed = null;
                }
            }
        }
        if (resumed == null && !stack.isEmpty()) {
            // Example: with stack [A, B, C] and C finishing, B is restarted and resumed; only then
            // is C stopped and destroyed.
            resumed = stack.get(stack.size() - 1).restart().resume();
        }
        surfaces();
        for (ActivityController<? extends Activity> c : gone) {
            c.stop().destroy();
        }
    }

    /** As the compositor: the resumed activity's shown SurfaceViews get their surface, the others lose it. */
    private void surfaces() {
        // Compares the SurfaceViews live before with those now shown in the front activity. Views
        // that left get surfaceDestroyed, new ones get surfaceCreated and then surfaceChanged, and
        // views in both sets get no call.
        Set<SurfaceView> shown = new HashSet<>();
        if (resumed != null) {
            findSurfaces(resumed.get().getWindow().getDecorView(), shown);
        }
        for (SurfaceView v : surfaces) {
            if (!shown.contains(v)) {
                for (SurfaceHolder.Callback cb : callbacks(v)) {
                    cb.surfaceDestroyed(v.getHolder());
                }
            }
        }
        for (SurfaceView v : shown) {
            if (!surfaces.contains(v)) {
                for (SurfaceHolder.Callback cb : callbacks(v)) {
                    cb.surfaceCreated(v.getHolder());
                    // The size is the view's current one, so a view not yet laid out reports 0 ×
                    // 0.
                    cb.surfaceChanged(v.getHolder(), shadowOf(v).getFakeSurfaceHolder().getRequestedFormat(),
                            v.getWidth(), v.getHeight());
                }
            }
        }
        surfaces.clear();
        // The live set becomes exactly the views shown now, which is what the next call compares
        // against.
        surfaces.addAll(shown);
    }

    // Depth-first walk of the view tree; a SurfaceView is taken only if it and all its ancestors
    // are visible.
    private static void findSurfaces(View view, Set<SurfaceView> found) {
        if (view instanceof SurfaceView && view.isShown()) {
            found.add((SurfaceView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findSurfaces(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    // A copy, so that a callback adding or removing holder callbacks does not disturb the loop
    // that calls them.
    private static List<SurfaceHolder.Callback> callbacks(SurfaceView view) {
        return new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks());
    }

    // A new service is created, sent one start command with startId 1, and its onBind result is
    // registered so that later bindService calls for that component receive it.
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> running = services.get(name);
        if (running != null) {
            // The startId is the number of running services plus one, not a per-service count:
            // with two services running, a repeat start gets startId 3.
            running.withIntent(intent).startCommand(0, services.size() + 1);
            return;
        }
        print("service " + describe(intent));
        ServiceController<? extends Service> c = Robolectric.buildService(
                (Class<? extends Service>) Class.forName(name), intent).create().startCommand(0, 1);
        services.put(name, c);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), c.get().onBind(intent));
    }

    // Gives the class name, or the action (the text null when that is unset too), then data= and
    // each extra as key=value in the Bundle's key order.
    private static String describe(Intent intent) {
        StringBuilder s = new StringBuilder(intent.getComponent() != null
                ? intent.getComponent().getClassName() : String.valueOf(intent.getAction()));
        if (intent.getDataString() != null) {
            s.append(" data=").append(intent.getDataString());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                s.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return s.toString();
    }

    private static void print(String line) {
        System.out.println("[app] " + line);
        // Flushed at once, so each line appears while the run goes on.
        System.out.flush();
    }

    /** The compositor's side of a SurfaceView: its holder has a real Surface. */
    @Implements(SurfaceView.class)
    public static class Compositor extends ShadowSurfaceView {
        /**
         * One holder per shadow, so getHolder and getFakeSurfaceHolder return the same object and
         * surfaces() calls the callbacks the app added. Its Surface is built over a SurfaceTexture
         * on first request and then reused.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private Surface surface;

            @Override
            public Surface getSurface() {
                if (surface == null) {
                    surface = new Surface(new SurfaceTexture(0));
                }
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    /** The page renderer: each URL loaded into a WebView is started and finished for its client. */
    @Implements(WebView.class)
    public static class Renderer extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            print("page " + url);
            // The client callbacks fire before the base shadow records the load.
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url, headers);
        }
    }
}
