/*
 * Plays media in one of three modes, chosen by the intent's "type" extra: 0 is the full
 * VideoPlayerDelegate with source list and optional web parsing, 1 is LitePlayerDelegate, and 2 or
 * any unknown value is DisplayDelegate. switchType either reuses or replaces the current
 * PlayerDelegate, takes its content view, picks a player factory for the shared VideoView, and
 * starts playback with the intent's title and url. Remote commands arrive in handleVideoEvent and
 * act on that VideoView, but only for non-display modes. The reporter starts null and is filled
 * through setReporter; once present, it receives the playing URL. Leaving needs two back presses
 * within a 2000 ms window.
 */
package org.yy.cast.player;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.dueeeke.videoplayer.exo.ExoMediaPlayerFactory;
import com.dueeeke.videoplayer.ijk.IjkPlayerFactory;
import com.dueeeke.videoplayer.player.AndroidMediaPlayerFactory;
import com.dueeeke.videoplayer.player.PlayerFactory;
import com.dueeeke.videoplayer.player.VideoView;

import java.util.ArrayList;

import org.yy.cast.CastService;
import org.yy.cast.base.BaseActivity;
import org.yy.cast.player.component.VideoController;
import org.yy.cast.tv.R;

import unnamed.BackPressHandler;
import unnamed.CastServiceConnection;
import unnamed.ConfigPrefs;
import unnamed.DisplayDelegate;
import unnamed.FileSizeFormatter;
import unnamed.LitePlayerDelegate;
import unnamed.Logger;
import org.greenrobot.eventbus.EventBus;
import unnamed.PlayStateHandler;
import unnamed.PlayStateListener;
import unnamed.PlaybackCommand;
import unnamed.PlayerDelegate;
import unnamed.RendererService;
import unnamed.ToastUtil;
import unnamed.VideoPlayerDelegate;
import org.greenrobot.eventbus.Subscribe;
import unnamed.WebParseEngine;

/**
 * 播放界面
 */
public class PlayerActivity extends BaseActivity {

    /**
     * Null until the first switchType; its getType() (0, 1 or 2) decides which factory is set and
     * which commands are obeyed.
     */
    public PlayerDelegate player;
    /**
     * Created lazily by getVideoView and shared by every type 0 and type 1 delegate created here.
     */
    public VideoView videoView;
    public VideoController videoController;
    public RendererService reporter;
    public ServiceConnection serviceConnection = new CastServiceConnection(this);
    public PlayStateListener controlListener = new PlayStateHandler(this);
    /**
     * Incremented by checkDoubleBack; only BackPressHandler lowers it.
     */
    public int backPressCount = 0;
    /**
     * Message code posted 2000 ms after a first back press and removed on the second.
     */
    public final int exitMessage = 1;
    public Handler handler = new BackPressHandler(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoController = new VideoController(this, controlListener);
        // A missing "type" extra means 0, the full player.
        int type = getIntent().getIntExtra("type", 0);
        // Bound for the activity's lifetime and unbound in onDestroy.
        bindService(new Intent(this, CastService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        switchType(type, getIntent());
        EventBus.getDefault().register(this);
    }

    /**
     * Type 0 picks its engine from the "decode" preference: 1 gives IJK, 2 gives Android
     * MediaPlayer, and 0 or any other value gives ExoPlayer. Type 1 always uses Android
     * MediaPlayer. Type 2 sets no factory.
     */
    public final void initPlayerFactory() {
        int type = player.getType();
        switch (type) {
            case 0:
                int decodeMode = ConfigPrefs.getInt("decode", 0);
                PlayerFactory playerFactory;
                switch (decodeMode) {
                    case 1:
                        playerFactory = IjkPlayerFactory.create();
                        break;
                    case 2:
                        playerFactory = AndroidMediaPlayerFactory.create();
                        break;
                    case 0:
                    default:
                        playerFactory = ExoMediaPlayerFactory.create();
                        break;
                }
                videoView.setPlayerFactory(playerFactory);
                break;
            case 1:
                videoView.setPlayerFactory(AndroidMediaPlayerFactory.create());
                break;
        }
    }

    /**
     * Reports the delegate's URL, or null when there is no player or it is the display type, so
     * display mode is never reported as playing. The reporter must be non-null; every caller here
     * checks for that.
     */
    public final void reportPlayingUrl() {
        if (player == null || player.getType() == 2) {
            reporter.setPlayingUrl(null);
        } else {
            reporter.setPlayingUrl(player.getPlayingUrl());
        }
    }

    /**
     * Command codes: 0 plays at command.speed, 1 pauses, 3 seeks, 10 replies with state, 11
     * replies with duration and position, 2 finishes. Cases 1, 3 and 2 move to the UI thread,
     * while 0, 10 and 11 run on the calling thread. For a display-type player, commands 1, 3, 10
     * and 11 are ignored, and 10 and 11 then send no reply.
     */
    @Subscribe
    public void handleVideoEvent(PlaybackCommand command) {
        Logger.i("handleVideoEvent videoEvent=" + command.event);
        switch (command.event) {
            case 0:
                Logger.i("EVENT_PLAY speed=" + command.speed);
                if (videoView != null) {
                    videoView.setSpeed(command.speed);
                    videoView.start();
                }
                break;
            case 1:
                runOnUiThread(() -> {
                    if (player == null || player.getType() == 2) {
                        return;
                    }
                    if (videoView != null && videoView.isPlaying()) {
                        videoView.pause();
                    }
                });
                break;
            case 3:
                runOnUiThread(() -> {
                    if (player == null || player.getType() == 2) {
                        return;
                    }
                    long position = FileSizeFormatter.parseTime(command.target);
                    Logger.i("handleVideoEvent seek target=" + command.target + ",position=" + position);
                    videoView.seekTo(position);
                });
                break;
            case 10:
                if (player == null || player.getType() == 2) {
                    return;
                }
                // Reply 0 means playing and 1 means active but not playing; an inactive state
                // gives 2. For example, a completed video fails isActiveState and replies 2.
                if (videoView != null && isActiveState(videoView.getCurrentPlayState())) {
                    if (videoView.isPlaying()) {
                        command.replyState(0, videoView.getSpeed());
                    } else {
                        command.replyState(1, videoView.getSpeed());
                    }
                } else {
                    command.replyState(2, videoView.getSpeed());
                }
                break;
            case 11:
                if (player == null || player.getType() == 2) {
                    return;
                }
                if (videoView != null) {
                    // Duration and position, which are longs, are cast to int before formatting.
                    command.replyProgress(FileSizeFormatter.formatTime((int) videoView.getDuration()),
                            FileSizeFormatter.formatTime((int) videoView.getCurrentPosition()));
                }
                break;
            case 2:
                runOnUiThread(this::finish);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // On the first press only the toast is shown; on a confirmed second press the activity
        // closes, event 2 is sent, and the playing URL is cleared.
        if (checkDoubleBack()) {
            super.onBackPressed();
            if (reporter != null) {
                reporter.sendEvent(2);
            }
            if (reporter != null) {
                reporter.setPlayingUrl(null);
            }
        } else {
            ToastUtil.show(R.string.more_back_press_to_quit);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Cleanup: clears the reported URL, unbinds, unregisters from EventBus to match the register in
        // onCreate, then destroys the delegate, the view and the controller; player is non-null
        // because onCreate always runs switchType.
        super.onDestroy();
        if (reporter != null) {
            reporter.setPlayingUrl(null);
        }
        unbindService(serviceConnection);
        EventBus.getDefault().unregister(this);
        player.destroy();
        if (videoView != null) {
            videoView.release();
        }
        videoController.destroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.i("onNewIntent ");
        switchType(intent.getIntExtra("type", 0), intent);
    }

    /**
     * Returns the same VideoView across delegate changes, so a new delegate takes over the
     * existing view.
     */
    public final VideoView getVideoView() {
        if (videoView == null) {
            videoView = new VideoView(this);
        }
        return videoView;
    }

    public final void switchType(int type, Intent intent) {
        Logger.i("switchType ");
        if (player == null) {
            player = createPlayer(type);
            setContentView(player.getContentView());
            initPlayerFactory();
        } else {
            // The same type keeps the delegate object, destroys it, and calls play on it again
            // below; only a type change builds a new delegate, content view and factory.
            if (player.getType() == type) {
                player.destroy();
            } else {
                player.destroy();
                player = createPlayer(type);
                setContentView(player.getContentView());
                initPlayerFactory();
            }
        }
        if (type == 0) {
            String webUrl = intent.getStringExtra("web_url");
            Logger.i("buildPlayer webUrl=" + webUrl);
            // 解析Web视频源
            if (!TextUtils.isEmpty(webUrl) && ConfigPrefs.getBoolean("web_parse", true)) {
                WebParseEngine.getInstance().parse(webUrl);
            } else {
                WebParseEngine.getInstance().stop();
            }
            // 视频源列表
            ArrayList<String> sources = intent.getStringArrayListExtra("sources");
            // The "url" extra is given as the current entry of the source list; an absent or empty
            // list leaves the controller's sources as they are.
            if (sources != null && !sources.isEmpty()) {
                videoController.setSources(sources, intent.getStringExtra("url"));
            }
        }
        player.play(intent.getStringExtra("title"), intent.getStringExtra("url"));
        // While the reporter is still null, no URL is sent.
        if (reporter != null) {
            reportPlayingUrl();
        }
    }

    /**
     * Unknown types fall back to DisplayDelegate, the same as type 2.
     */
    public final PlayerDelegate createPlayer(int type) {
        PlayerDelegate player;
        switch (type) {
            case 0:
                player = new VideoPlayerDelegate(getVideoView(), videoController, this);
                break;
            case 1:
                player = new LitePlayerDelegate(getVideoView(), this, controlListener);
                break;
            case 2:
                player = new DisplayDelegate(this);
                break;
            default:
                player = new DisplayDelegate(this);
                break;
        }
        return player;
    }

    /**
     * Type 2 opens the display delegate; no speed or web data is added.
     */
    public static void launchWithUrl(Context context, String url, String title) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchWithSpeed(Context context, String url, String title, float speed) {
        launchFull(context, url, title, null, null, speed);
    }

    public static void launchWithWebUrl(Context context, String url, String title,
                                        String webUrl, float speed) {
        launchFull(context, url, title, webUrl, null, speed);
    }

    /**
     * "web_url" and "sources" are added only when non-empty, so switchType finds them absent
     * otherwise; type is always 0.
     */
    public static void launchFull(Context context, String url, String title,
                                  String webUrl, ArrayList<String> sources, float speed) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("url", url);
        if (!TextUtils.isEmpty(webUrl)) {
            intent.putExtra("web_url", webUrl);
        }
        if (sources != null && !sources.isEmpty()) {
            intent.putStringArrayListExtra("sources", sources);
        }
        intent.putExtra("title", title);
        intent.putExtra("type", 0);
        intent.putExtra("speed", speed);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Type 1, the lite player, gets only url and title.
     */
    public static void launchLite(Context context, String url, String name) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", name);
        intent.putExtra("type", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * First press: count 0 becomes 1, exitMessage is posted for 2000 ms later, and the method
     * returns false. Second press: count 2 is greater than 1, so the pending message is removed
     * and the method returns true.
     */
    public final boolean checkDoubleBack() {
        backPressCount++;
        if (backPressCount > 1) {
            handler.removeMessages(exitMessage);
            return true;
        } else {
            handler.sendEmptyMessageDelayed(exitMessage, 2000);
        }
        return false;
    }

    /**
     * Error, idle, start abort and completion count as inactive; every other state is active.
     */
    public boolean isActiveState(int state) {
        return state != VideoView.STATE_ERROR && state != VideoView.STATE_IDLE
                && state != VideoView.STATE_START_ABORT && state != VideoView.STATE_PLAYBACK_COMPLETED;
    }

}
