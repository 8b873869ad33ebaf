/*
 * Shows a live screen mirror on a full-screen SurfaceView. onCreate reads the MirrorPacket from
 * the intent and registers the activity as the holder's callback. Once the surface exists,
 * surfaceCreated configures an H.264 decoder that renders into it and starts a ScreenReceiveThread
 * that owns that decoder and reports through MirrorScreenCallback; surfaceDestroyed stops both. The
 * running flag is shared across threads through synchronized accessors, and static accessors let
 * other classes reach the activity's fields. onDestroy detaches and quits the thread before it
 * stops and releases the decoder and then the surface, then reports "mirror_stop" for the current
 * packet.
 */
package org.yy.cast.mirror;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

import org.greenrobot.eventbus.ThreadMode;
import org.yy.cast.tv.R;

import unnamed.BaseCommandHandler;
import unnamed.Logger;
import unnamed.MirrorEvent;
import unnamed.UdpMessage;
import unnamed.MirrorScreenCallback;
import org.greenrobot.eventbus.EventBus;
import unnamed.ScreenReceiveThread;
import org.greenrobot.eventbus.Subscribe;

/**
 *
 * 屏幕镜像播放
 *
 */
public class MirrorPlayActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    /**
     * Surface画布，显示屏幕
     */
    public SurfaceView surfaceView;
    /**
     * Set in onCreate and cleared in onDestroy after its Surface is released.
     */
    public SurfaceHolder surfaceHolder;
    /**
     * 图像解码
     */
    public MediaCodec decoder;
    /**
     * 解码线程
     */
    public ScreenReceiveThread screenThread;
    /**
     * Replaced on every onNewIntent; onDestroy and onNewIntent read device data from it, so the
     * launching intent must carry the "packet" extra.
     */
    public UdpMessage packet;

    /**
     * Built once around this activity, passed to each new receive thread, and detached again in
     * onDestroy.
     */
    public ScreenReceiveThread.Callback screenCallback = new MirrorScreenCallback(this);
    /**
     * Decoder input size; surfaceChanged does nothing, so the codec stays at 1280x720 whatever the
     * view size.
     */
    public int width = 1280;
    public int height = 720;
    /**
     * Written into the MediaFormat as KEY_FRAME_RATE.
     */
    public int frameRate = 20;

    /**
     * Meant to be accessed through the synchronized setRunning/isRunning pair; onNewIntent sends a
     * status report only while it is true.
     */
    public boolean running = false;

    public MirrorPlayActivity() {
    }

    /**
     * 镜像事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMirrorEvent(MirrorEvent event) {
        Logger.d("handleMirrorEvent " + event.getType());
        // Type 2 closes the mirror; any other event type is only logged.
        if (event.getType() == 2) {
            finish();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("onCreate");
        // 全屏 && 总是唤醒
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_mirror_play);
        surfaceView = findViewById(R.id.screen_share_re_surface_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.RGBX_8888);
        // Decoder and thread creation wait for surfaceCreated, because the codec is configured
        // with this holder's Surface.
        surfaceHolder.addCallback(this);
        EventBus.getDefault().register(this);
        packet = (UdpMessage) getIntent().getSerializableExtra("packet");
    }

    @Override
    public void onDestroy() {
        Logger.d("onDestroy");
        super.onDestroy();
        // The callback is cleared before the thread quits, and the thread is stopped before the
        // decoder it uses, which renders into the surface released after them.
        if (screenThread != null) {
            screenThread.setCallback(null);
            screenThread.quit();
            screenThread = null;
        }
        if (decoder != null) {
            decoder.stop();
            decoder.release();
            decoder = null;
        }
        surfaceHolder.getSurface().release();
        surfaceHolder = null;
        surfaceView = null;
        EventBus.getDefault().unregister(this);
        BaseCommandHandler.getInstance().sendNotify(packet.getClientIp(), packet.getPort(), "mirror_stop", null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("onNewIntent");
        packet = (UdpMessage) intent.getSerializableExtra("packet");
        // A new packet during mirroring only triggers a status report; the existing thread and
        // decoder keep running.
        if (isRunning() && screenThread != null) {
            BaseCommandHandler.getInstance().sendSuccess(packet, screenThread.getStatus());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d("surfaceCreated");
        initDecoder(holder);
        // The thread gets the decoder, which has already been started, so initDecoder must run
        // first.
        screenThread = new ScreenReceiveThread(decoder);
        screenThread.setCallback(screenCallback);
        screenThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d("surfaceDestroyed");
        // The decoder renders into this surface: it and its thread stop here, and surfaceCreated
        // starts new ones when the screen is shown again.
        if (screenThread != null) {
            screenThread.quit();
            screenThread = null;
        }
        if (decoder != null) {
            decoder.stop();
            decoder.release();
            decoder = null;
        }
    }

    /**
     * 用于多线程中安全地设置布尔值
     */
    public final synchronized void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * 获取运行状态
     */
    public final synchronized boolean isRunning() {
        return running;
    }

    /**
     * Creates an AVC decoder, configures it at width by height and frameRate to render into the
     * holder's Surface, starts it, and stores it in the decoder field.
     */
    public void initDecoder(SurfaceHolder surfaceHolder) {
        try {
            // 通过多媒体格式名创建一个可用的解码器
            decoder = MediaCodec.createDecoderByType("video/avc");
        } catch (IOException e) {
            Log.e("ScreenReceiveActivity", "通过多媒体格式名创建一个可用的解码器" + e.toString());
            e.printStackTrace();
        }
        // 初始化MediaFormat
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(
                "video/avc", width, height);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // 配置MediaFormat
        decoder.configure(mediaFormat, surfaceHolder.getSurface(), null, 0);
        decoder.start();
        Log.e("ScreenReceiveActivity", "创建解码器");
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
     */
    public static void launch(Context context, UdpMessage packet) {
        Intent intent = new Intent(context, MirrorPlayActivity.class);
        intent.putExtra("packet", packet);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
