/*
 * Main screen of the TV app. onCreate starts CastService and wires click handlers for search,
 * history, the phone QR code, user agent, text size and search engine. It also wires four toggle
 * switches whose states persist in ConfigPrefs, and fills a vertical grid with favorite links.
 * After registering on the EventBus, the activity keeps the grid in step with FavoriteEvent adds
 * and removes, and handles update-check results by forcing an update or offering one. Exiting
 * takes a second back press while a delayed Handler message is pending. setDecodeMode and
 * applyPlayerFactory switch the video decoder for the whole app at run time.
 */
package org.yy.cast;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dueeeke.videoplayer.exo.ExoMediaPlayerFactory;
import com.dueeeke.videoplayer.ijk.IjkPlayerFactory;
import com.dueeeke.videoplayer.player.AndroidMediaPlayerFactory;
import com.dueeeke.videoplayer.player.PlayerFactory;
import com.dueeeke.videoplayer.player.VideoViewConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.yy.cast.base.BaseActivity;
import org.yy.cast.base.bean.Link;
import org.yy.cast.base.view.option.SelectionClickListener;
import org.yy.cast.search.SearchSettingActivity;
import org.yy.cast.tv.R;
import org.yy.cast.web.WebActivity;

import unnamed.AnalyticsTracker;
import unnamed.ConfigPrefs;
import unnamed.ConfirmDialog;
import unnamed.Counter;
import org.greenrobot.eventbus.EventBus;
import unnamed.ExitHandler;
import unnamed.FavoriteEvent;
import unnamed.FavoriteManager;
import unnamed.ForceUpdateDialog;
import unnamed.HistoryClickListener;
import unnamed.LinkPresenter;
import unnamed.Logger;
import unnamed.OptionDialog;
import unnamed.SearchClickListener;
import unnamed.StarItemListener;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TextSizeSelectListener;
import unnamed.ToastUtil;
import unnamed.UaSelectListener;
import unnamed.DecodeSelectListener;
import unnamed.UpdateChecker;
import unnamed.UpdateDialogListener;
import unnamed.UpdateEvent;

public class MainActivity extends BaseActivity {

    public Dialog updateDialog;

    public View searchView;
    public View webParseSwitch;
    public View adBlockSwitch;
    public View watchPicSwitch;
    public View focusModeSwitch;
    public VerticalGridView starGrid;
    /**
     * Mirrors starAdapter item for item. handleStarEvent inserts and removes by the same index in
     * both, so they must stay in the same order.
     */
    public List<Link> starLinks;
    public ArrayObjectAdapter starAdapter;
    public View emptyView;
    public String[] uaNames;
    /**
     * Zero-based position in uaNames, passed to OptionDialog as is.
     */
    public int uaIndex;
    public String[] textSizeNames;
    /**
     * Stored one higher than its position in textSizeNames. The default 2 preselects index 1, the
     * "big" entry, because the dialog receives textSizeIndex - 1.
     */
    public int textSizeIndex;

    public SelectionClickListener decodeListener = new DecodeSelectListener(this);

    /**
     * Message code for the delayed exit message; both sending and removing use it.
     */
    public final int exitMessageWhat = 1;
    public int backPressCount = 0;
    public Handler exitHandler = new ExitHandler(this);

    /** Returns true on the second back press within the exit delay. */
    public final boolean shouldExit() {
        // First press: the count becomes 1, a message is queued for 2000 ms and false is returned.
        // A further press: the count exceeds 1, so the pending message is removed and true is
        // returned.
        backPressCount++;
        if (backPressCount > 1) {
            exitHandler.removeMessages(exitMessageWhat);
            return true;
        }
        exitHandler.sendEmptyMessageDelayed(exitMessageWhat, 2000);
        return false;
    }

    @Override
    public void onBackPressed() {
        if (shouldExit()) {
            // The default back handling finishes the activity.
            super.onBackPressed();
        } else {
            ToastUtil.show(R.string.more_back_press_to_quit);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs on every create, so CastService's onStartCommand runs again and reposts its
        // foreground notification.
        startService(new Intent(this, CastService.class));

        searchView = findViewById(R.id.layout_search);
        searchView.setOnClickListener(new SearchClickListener(this));

        findViewById(R.id.layout_history).setOnClickListener(new HistoryClickListener(this));

        findViewById(R.id.layout_phone).setOnClickListener(view -> {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_ddcast_qrcode);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            AnalyticsTracker.getInstance().trackPhoneQrClick();
        });

        findViewById(R.id.layout_ua)
                .setOnClickListener(view -> new OptionDialog(this, uaNames, uaIndex, new UaSelectListener(this)).show());
        uaIndex = ConfigPrefs.getInt("ua", 0);
        uaNames = new String[]{getString(R.string.ua_default), getString(R.string.ua_pc),
                getString(R.string.ua_iphone), getString(R.string.ua_ipad)};

        findViewById(R.id.layout_text_size)
                .setOnClickListener(view -> new OptionDialog(this, textSizeNames, textSizeIndex - 1,
                        new TextSizeSelectListener(this)).show());
        textSizeIndex = ConfigPrefs.getInt("text_size", 2);
        textSizeNames = new String[]{getString(R.string.text_size_bigest), getString(R.string.text_size_big),
                getString(R.string.text_size_middle), getString(R.string.text_size_small),
                getString(R.string.text_size_smallest)};

        findViewById(R.id.layout_search_engine).setOnClickListener(view ->
                startActivity(new Intent(this, SearchSettingActivity.class)));

        findViewById(R.id.layout_web_parse).setOnClickListener(view -> {
            // Each toggle flips the view's selected state, then persists and reports the new
            // value. The selected state is the only on-screen record of the setting.
            webParseSwitch.setSelected(!webParseSwitch.isSelected());
            ConfigPrefs.putBoolean("web_parse", webParseSwitch.isSelected());
            AnalyticsTracker.getInstance().trackWebParseChange(webParseSwitch.isSelected());
        });
        findViewById(R.id.layout_watch_pic).setOnClickListener(view -> {
            watchPicSwitch.setSelected(!watchPicSwitch.isSelected());
            ConfigPrefs.putBoolean("watch_pic_mode", watchPicSwitch.isSelected());
            AnalyticsTracker.getInstance().trackPicModeChange(watchPicSwitch.isSelected());
        });
        findViewById(R.id.layout_ad_block).setOnClickListener(view -> {
            adBlockSwitch.setSelected(!adBlockSwitch.isSelected());
            ConfigPrefs.putBoolean("ad_block", adBlockSwitch.isSelected());
            AnalyticsTracker.getInstance().trackAdSwitch(adBlockSwitch.isSelected());
        });
        findViewById(R.id.layout_focus_mode).setOnClickListener(view -> {
            focusModeSwitch.setSelected(!focusModeSwitch.isSelected());
            ConfigPrefs.putBoolean("focus_mode", focusModeSwitch.isSelected());
            AnalyticsTracker.getInstance().trackFocusModeSwitch(focusModeSwitch.isSelected());
        });
        ((TextView) findViewById(R.id.tv_version)).setText(String.format(getString(R.string.soft_version), "3.6"));

        // The switch views are looked up after their listeners are set, which works because the
        // listeners read these fields only when clicked. web_parse and ad_block default to true;
        // focus_mode is loaded in onResume.
        webParseSwitch = findViewById(R.id.switch_web_parse);
        webParseSwitch.setSelected(ConfigPrefs.getBoolean("web_parse", true));
        watchPicSwitch = findViewById(R.id.switch_watch_pic);
        watchPicSwitch.setSelected(ConfigPrefs.getBoolean("watch_pic_mode"));
        adBlockSwitch = findViewById(R.id.switch_ad_block);
        adBlockSwitch.setSelected(ConfigPrefs.getBoolean("ad_block", true));
        focusModeSwitch = findViewById(R.id.switch_focus_mode);
        // Gives initial focus to the search entry.
        searchView.requestFocus();
        starGrid = findViewById(R.id.rv_star);
        starGrid.setVerticalSpacing(ToastUtil.dp2px(7.33));
        starLinks = new ArrayList<>();
        // Copies the favorites into a list owned by this activity, which the events below then
        // edit.
        starLinks.addAll(FavoriteManager.getInstance().getFavorites());
        starAdapter = new ArrayObjectAdapter(new LinkPresenter(new StarItemListener(this)));
        // The adapter starts empty, so inserting at 0 keeps the same order as starLinks.
        starAdapter.addAll(0, starLinks);
        starGrid.setAdapter(new ItemBridgeAdapter(starAdapter));
        emptyView = findViewById(R.id.layout_empty);
        // Shows the empty placeholder instead of the grid when there are no favorites.
        if (starLinks.isEmpty()) {
            starGrid.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            starGrid.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        // Registered last, after every field the handlers touch is set; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        UpdateChecker.getInstance().check(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, not only at create, so the switch shows the stored value
        // whenever the screen returns.
        focusModeSwitch.setSelected(ConfigPrefs.getBoolean("focus_mode", false));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleStarEvent(FavoriteEvent event) {
        Logger.d("handleStarEvent " + event.action + "," + event.data);
        // Action 1 adds a Link and action 2 removes by URL; any other action is ignored.
        switch (event.action) {
            case 1:
                // The new favorite goes to the front of both the list and the adapter. A size of 1
                // afterwards means the list was empty, so the grid replaces the placeholder.
                starLinks.add(0, (Link) event.data);
                starAdapter.add(0, event.data);
                if (starLinks.size() == 1) {
                    emptyView.setVisibility(View.GONE);
                    starGrid.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                // For removal, data is the URL. Its position in starLinks is used to remove from
                // both collections.
                int index = indexOfStar((String) event.data);
                starLinks.remove(index);
                starAdapter.removeItems(index, 1);
                if (starLinks.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    starGrid.setVisibility(View.GONE);
                    // The grid is now hidden, so focus moves back to search.
                    searchView.requestFocus();
                }
                break;
        }
    }

    public final int indexOfStar(String url) {
        // Linear scan that returns the first Link whose url equals the argument, or -1 if none
        // does.
        for (int i = 0; i < starLinks.size(); i++) {
            if (url.equals(starLinks.get(i).url)) return i;
        }
        return -1;
    }

    /**
     * With no thread mode given, EventBus calls this on the thread that posted the event.
     */
    @Subscribe
    public void handleUpdate(UpdateEvent event) {
        Logger.d("handleUpdate = " + event.getStatus());
        // Only status 1 is acted on. force 1 with no webUrl stops CastService and shows a
        // ForceUpdateDialog for the apk URL. force 1 with a webUrl opens that page, stops the
        // service and closes this screen. Any other force value offers an optional update.
        if (event.getStatus() == 1) {
            if (event.getUpdateInfo().force == 1) {
                if (TextUtils.isEmpty(event.getUpdateInfo().webUrl)) {
                    stopService(new Intent(this, CastService.class));
                    new ForceUpdateDialog(this, event.getUpdateInfo().apkUrl, true)
                            .show();
                } else {
                    WebActivity.start(this, event.getUpdateInfo().webUrl);
                    stopService(new Intent(this, CastService.class));
                    finish();
                }
            } else {
                new ConfirmDialog(this, getString(R.string.new_version),
                        new UpdateDialogListener(this, event)).show();
            }
        }
    }

    public static void setDecodeMode(int mode) {
        // Persisted first, so MApplication.initPlayer picks the same decoder on the next start.
        // The mapping matches initPlayer: 2 system, 1 Ijk, otherwise Exo.
        ConfigPrefs.putInt("decode", mode);
        PlayerFactory factory;
        switch (mode) {
            case 2:
                factory = AndroidMediaPlayerFactory.create();
                break;
            case 1:
                factory = IjkPlayerFactory.create();
                break;
            default:
                factory = ExoMediaPlayerFactory.create();
                break;
        }
        applyPlayerFactory(factory);
        // Posts a Counter carrying the mode for any EventBus subscribers.
        EventBus.getDefault().post(new Counter(mode));
    }

    /** Swaps the player factory of the existing video view config via reflection. */
    public static void applyPlayerFactory(PlayerFactory factory) {
        // Writes the private mPlayerFactory field of the existing config instead of building a new
        // one, so its other settings, such as the progress manager, stay as they are. If
        // reflection throws, the error is only printed and the old factory remains.
        VideoViewConfig config = VideoViewManager.getConfig();
        try {
            Field field = config.getClass().getDeclaredField("mPlayerFactory");
            field.setAccessible(true);
            field.set(config, factory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
