/*
 * Android service that hosts the cast receiver. onCreate starts the command handler and a
 * RendererService and subscribes to the EventBus. The subscriber methods turn incoming web, video,
 * mirror and app-install events into activity launches or an install on the main thread.
 * onStartCommand promotes the service to the foreground with a low-profile notification, and
 * onDestroy stops the notification, unsubscribes and shuts down both handlers. Bound clients get a
 * CastBinder through which they reach the running RendererService.
 */
package org.yy.cast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import org.greenrobot.eventbus.ThreadMode;
import org.yy.cast.mirror.MirrorPlayActivity;
import org.yy.cast.player.PlayerActivity;
import org.yy.cast.tv.R;
import org.yy.cast.web.WebActivity;

import unnamed.AppInstallEvent;
import unnamed.AppInstaller;
import unnamed.BaseCommandHandler;
import org.greenrobot.eventbus.EventBus;
import unnamed.Logger;
import unnamed.MirrorEvent;
import unnamed.RendererService;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ToastUtil;
import unnamed.VideoCastEvent;
import unnamed.WebCastEvent;

public class CastService extends Service {

    /**
     * Created on the first bind and returned for every later bind.
     */
    public CastBinder binder;

    /**
     * Assigned in onCreate, so it is non-null for getCastServer and onDestroy once the service
     * exists.
     */
    public RendererService castServer;

    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null) {
            binder = new CastBinder();
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("CastService oncreate");
        // init must run before getInstance, which start, stop and release all go through.
        BaseCommandHandler.init(getApplicationContext());
        // Paired with the unregister in onDestroy; without it the handle methods below receive no
        // events.
        EventBus.getDefault().register(this);
        BaseCommandHandler.getInstance().start();
        castServer = new RendererService(this);
        castServer.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        Intent nfIntent = new Intent(this, MainActivity.class);

        // Tapping the notification opens MainActivity; request code 0 and flags 0 are passed to
        // getActivity.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0))
            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notify_large))
            .setContentTitle("天天投屏服务").setSmallIcon(R.drawable.ic_notify_small)
            .setContentText("网页投屏服务已开启")
            .setWhen(System.currentTimeMillis());

        // From Android O a notification needs a channel. The channel is created and its id set on
        // the builder before build() is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "org.yy.cast.tv.CastService";
            String CHANNEL_ONE_NAME = "org.yy.cast";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_MIN);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            builder.setChannelId(CHANNEL_ONE_ID);
        }
        // Each start command posts notification id 110 again; the same id is replaced, not
        // duplicated, and stopForeground(true) in onDestroy removes it.
        startForeground(110, builder.build());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The true argument also removes the notification posted in onStartCommand.
        stopForeground(true);
        super.onDestroy();
        Logger.d("CastService onDestroy");
        EventBus.getDefault().unregister(this);
        BaseCommandHandler commandHandler = BaseCommandHandler.getInstance();
        commandHandler.stop();
        commandHandler.release();
        castServer.stop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWebCastEvent(WebCastEvent event) {
        WebActivity.start(this, event.getUrl());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVideoCastEvent(VideoCastEvent event) {
        // Starts playback at normal speed, 1.0.
        PlayerActivity.launchWithSpeed(this, event.getUrl(),
            event.getTitle(), 1.0F);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMirrorEvent(MirrorEvent event) {
        // Only mirror events of type 1 open the mirror player; every other type is ignored.
        if (event.getType() == 1) {
            MirrorPlayActivity.launch(getApplicationContext(), event.getData());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAppInstallEvent(AppInstallEvent event) {
        AppInstaller installer = new AppInstaller(event, this);
        installer.install();
        // The toast is shown after install() returns, whatever the outcome of the install.
        ToastUtil.show(R.string.receive_apk_cmd);
    }

    /**
     * Non-static inner class, so getCastServer reads the enclosing service's castServer at call
     * time.
     */
    public class CastBinder extends Binder {

        public RendererService getCastServer() {
            return castServer;
        }

    }

}
