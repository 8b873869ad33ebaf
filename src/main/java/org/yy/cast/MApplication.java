/*
 * Application subclass that sets up shared singletons once per process, in a fixed order. The
 * toast and preference helpers come first because later steps read ConfigPrefs. Block rules, app
 * data, analytics, favorites, the video player configuration and the parse engine follow.
 * Analytics runs a full or a pre-init depending on the stored privacy consent. EngineManager is
 * built only on the first getEngineManager call.
 */
package org.yy.cast;

import android.app.Application;
import android.content.Context;

import com.dueeeke.videoplayer.exo.ExoMediaPlayerFactory;
import com.dueeeke.videoplayer.ijk.IjkPlayerFactory;
import com.dueeeke.videoplayer.player.AndroidMediaPlayerFactory;
import com.dueeeke.videoplayer.player.PlayerFactory;
import com.dueeeke.videoplayer.player.VideoViewConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;

import org.yy.cast.web.controller.floatview.FloatView;

import unnamed.AnalyticsInitializer;
import unnamed.AnalyticsTracker;
import unnamed.AppData;
import unnamed.AppInitializer;
import unnamed.ConfigPrefs;
import unnamed.EngineManager;
import unnamed.FavoriteManager;
import unnamed.ProgressCache;
import unnamed.BlockRules;
import unnamed.ToastUtil;
import unnamed.WebParseEngine;

public class MApplication extends Application {

    /**
     * Static handle to the application, set at the start of onCreate and null before then.
     */
    public static Context appContext;
    public static BlockRules blockRules;
    public AppData appData;
    public EngineManager engineManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        ToastUtil.init(this);
        ConfigPrefs.init(this);
        AppInitializer.init();
        FloatView.init(this);
        initBlockRules();
        initAppData();
        // SplashActivity writes agree_privacy when the user accepts. Until then only the pre-init
        // runs, and SplashActivity performs the full init on acceptance.
        if (ConfigPrefs.getBoolean("agree_privacy")) {
            AnalyticsTracker.init(getApplicationContext());
        } else {
            AnalyticsTracker.preInit(getApplicationContext());
        }
        FavoriteManager.init(this);
        initPlayer();
        AnalyticsInitializer.init(this);
        WebParseEngine.init(this);
    }

    public final void initBlockRules() {
        blockRules = new BlockRules(this);
    }

    public void initAppData() {
        appData = new AppData(getApplicationContext());
    }

    public AppData getAppData() {
        return appData;
    }

    public EngineManager getEngineManager() {
        // Built on the first call and then reused.
        if (engineManager == null) {
            initEngineManager();
        }
        return engineManager;
    }

    public final void initPlayer() {
        // Stored decode mode: 2 selects the system MediaPlayer, 1 selects Ijk, and 0 or any other
        // value selects Exo. MainActivity.setDecodeMode uses the same mapping.
        int decode = ConfigPrefs.getInt("decode", 0);
        switch (decode) {
            case 2:
                setPlayerFactory(AndroidMediaPlayerFactory.create());
                break;
            case 1:
                setPlayerFactory(IjkPlayerFactory.create());
                break;
            default:
                setPlayerFactory(ExoMediaPlayerFactory.create());
                break;
        }
    }

    public final void setPlayerFactory(PlayerFactory factory) {
        // Replaces the whole global video view config, with logging off and a new ProgressCache as
        // the progress manager.
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
            .setLogEnabled(false)
            .setPlayerFactory(factory)
            .setProgressManager(new ProgressCache())
            .build());
    }

    public final void initEngineManager() {
        engineManager = new EngineManager(this);
    }
}
