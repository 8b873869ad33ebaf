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
import unnamed.SettingsStore;
import unnamed.ToastUtil;
import unnamed.WebParseEngine;

public class MApplication extends Application {

    public static Context appContext;
    public static SettingsStore playerManager;
    public AppData castManager;
    public EngineManager proxyServer;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        ToastUtil.init(this);
        ConfigPrefs.init(this);
        AppInitializer.init();
        FloatView.init(this);
        initPlayerManager();
        initCastManager();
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

    public final void initPlayerManager() {
        playerManager = new SettingsStore(this);
    }

    public void initCastManager() {
        castManager = new AppData(getApplicationContext());
    }

    public AppData getCastManager() {
        return castManager;
    }

    public EngineManager getProxyServer() {
        if (proxyServer == null) {
            initProxyServer();
        }
        return proxyServer;
    }

    public final void initPlayer() {
        int decode = ConfigPrefs.getInt("decode", 0);
        switch (decode) {
            case 2:
                setPlayerFactory2(AndroidMediaPlayerFactory.create());
                break;
            case 1:
                setPlayerFactory2(IjkPlayerFactory.create());
                break;
            default:
                setPlayerFactory2(ExoMediaPlayerFactory.create());
                break;
        }
    }

    public final void setPlayerFactory2(PlayerFactory factory) {
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
            .setLogEnabled(false)
            .setPlayerFactory(factory)
            .setProgressManager(new ProgressCache())
            .build());
    }

    public final void initProxyServer() {
        proxyServer = new EngineManager(this);
    }
}
