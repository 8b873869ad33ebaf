/*
 * Settings screen that reads and toggles preferences in ConfigPrefs, opens the history and
 * search-engine screens, picks text size and user agent through OptionDialog, and drives app
 * updates through UpdateChecker. Each switch is a view whose selected state mirrors a boolean
 * preference and is written back on every click. Update progress arrives as UpdateEvent on the
 * main thread and is kept in updateState, apkInfo and updateInfo. The update row's click handler
 * reads these to decide whether to install, download, wait or check again. The static
 * setDecodeMode stores a decoder choice, swaps the video player factory and broadcasts the change.
 */
package org.yy.cast.setting;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dueeeke.videoplayer.exo.ExoMediaPlayerFactory;
import com.dueeeke.videoplayer.ijk.IjkPlayerFactory;
import com.dueeeke.videoplayer.player.AndroidMediaPlayerFactory;
import com.dueeeke.videoplayer.player.PlayerFactory;
import com.dueeeke.videoplayer.player.VideoViewConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;

import java.io.File;
import java.lang.reflect.Field;

import org.greenrobot.eventbus.ThreadMode;
import org.yy.cast.MApplication;
import org.yy.cast.base.BaseFragment;
import org.yy.cast.history.HistoryActivity;
import org.yy.cast.search.SearchSettingActivity;
import org.yy.cast.tv.R;
import org.yy.cast.update.api.bean.Version;

import unnamed.ApkInfo;
import unnamed.ApkInstaller;
import org.greenrobot.eventbus.EventBus;
import unnamed.DecodeChangedEvent;
import unnamed.ToastUtil;
import unnamed.Logger;
import unnamed.OptionDialog;
import unnamed.ConfigPrefs;
import unnamed.ForceUpdateDialog;
import unnamed.SearchEngineEvent;
import unnamed.AnalyticsTracker;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TextSizeSelectListener;
import unnamed.UaSelectListener;
import unnamed.UpdateEvent;
import unnamed.UpdateChecker;

public class SettingsFragment extends BaseFragment {
    public View webParseView;
    public View watchPicView;
    public View adBlockView;
    public View focusModeView;
    public TextView textSizeView;
    public TextView searchEngineView;
    public TextView uaView;
    public TextView versionView;
    public TextView checkStatusView;

    /**
     * Labels shown in OptionDialog; decodeOptions is ordered to match the modes in setDecodeMode:
     * 0 Exo, 1 Ijk, 2 system player.
     */
    public String[] textSizeOptions;
    public String[] uaOptions;
    public String[] decodeOptions;

    /**
     * textSizeIndex is 1-based (1 to textSizeOptions.length) while uaIndex is 0-based; both are
     * read from ConfigPrefs in onCreateView.
     */
    public int textSizeIndex;
    public int uaIndex;
    // 0: 已是最新, 1: 新版本已下载或待下载, 2/3: 检查中, 4: 检查失败
    public int updateState = 0;
    /**
     * apkInfo is set once a downloaded package is known; updateInfo holds the version found on the
     * server, which may not be downloaded yet.
     */
    public ApkInfo apkInfo;
    public Version updateInfo;

    /**
     * Replaces the whole label with the event's name, unlike onCreateView, which wraps the name in
     * the curreng_content format.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSearchEngine(SearchEngineEvent event) {
        searchEngineView.setText(event.getName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before onCreateView, which reads these arrays when it sets the
        // initial labels.
        textSizeOptions = new String[]{
                getString(R.string.text_size_bigest),
                getString(R.string.text_size_big),
                getString(R.string.text_size_middle),
                getString(R.string.text_size_small),
                getString(R.string.text_size_smallest)
        };
        uaOptions = new String[]{
                getString(R.string.ua_default),
                getString(R.string.ua_pc),
                getString(R.string.ua_iphone),
                getString(R.string.ua_ipad)
        };
        decodeOptions = new String[]{
                getString(R.string.decode_exo),
                getString(R.string.decode_ijk),
                getString(R.string.decode_system)
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        textSizeView = rootView.findViewById(R.id.tv_text_size);
        uaView = rootView.findViewById(R.id.tv_ua);
        searchEngineView = rootView.findViewById(R.id.tv_search_engine);
        versionView = rootView.findViewById(R.id.tv_current_version);
        checkStatusView = rootView.findViewById(R.id.tv_check_status);

        // Shows the phone QR code in a dialog whose window background is made transparent, then
        // records the click.
        rootView.findViewById(R.id.layout_phone).setOnClickListener(v -> {
            Dialog dialog = new Dialog(getContext());
            dialog.setContentView(R.layout.dialog_ddcast_qrcode);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            AnalyticsTracker.getInstance().trackPhoneQrClick();
        });
        rootView.findViewById(R.id.layout_history).setOnClickListener(v -> {
            startActivity(new Intent(getContext(), HistoryActivity.class));
        });

        rootView.findViewById(R.id.layout_text_size).setOnClickListener(v -> {
            // The stored text size is 1-based, so 1 is subtracted to get the array position; the
            // default 2 becomes position 1, the second label.
            new OptionDialog(getContext(), textSizeOptions, textSizeIndex - 1, new TextSizeSelectListener(this)).show();
        });
        rootView.findViewById(R.id.layout_ua).setOnClickListener(v -> {
            // uaIndex is already 0-based, so it is passed unchanged.
            new OptionDialog(getContext(), uaOptions, uaIndex, new UaSelectListener(this)).show();
        });
        rootView.findViewById(R.id.layout_web_parse).setOnClickListener(v -> {
            // Each switch flips its selected state first and then stores that new state, so the
            // view and the preference stay in step.
            webParseView.setSelected(!webParseView.isSelected());
            ConfigPrefs.putBoolean("web_parse", webParseView.isSelected());

            AnalyticsTracker.getInstance().trackWebParseChange(webParseView.isSelected());
        });
        rootView.findViewById(R.id.layout_update).setOnClickListener(v -> {
            // Any value other than 0 to 4 falls through without action; the click is tracked below
            // either way.
            switch (updateState) {
                case 1:
                    // A known downloaded package is installed directly.
                    if (apkInfo != null) {
                        ApkInstaller.install(getContext(), new File(apkInfo.getApkPath()));
                    } else if (updateInfo != null && !UpdateChecker.getInstance().isNewVersionDownloaded()) {
                        // found on the server, not downloaded yet: download and install as the main screen does
                        new ForceUpdateDialog(getContext(), updateInfo.apkUrl, false).show();
                    } else {
                        // Used when neither apkInfo nor an undownloaded updateInfo applies:
                        // installs from UpdateChecker's stored apk path and logs that apkInfo was
                        // missing.
                        String apkPath = UpdateChecker.getInstance().getApkPath();
                        ApkInstaller.install(getContext(), new File(apkPath));
                        Logger.e("status has new version,but mApkInfo null,apkPath=" + apkPath);
                    }
                    break;
                case 2:
                case 3:
                    ToastUtil.show(R.string.new_version_checking);
                    break;
                case 4:
                case 0:
                    // A click after an up-to-date or failed result starts a new check; updateState
                    // itself changes only when the next UpdateEvent arrives.
                    UpdateChecker.getInstance().check(true);
                    ToastUtil.show(R.string.new_version_checking);
                    break;
            }

            AnalyticsTracker.getInstance().trackUpdateClick();
        });
        rootView.findViewById(R.id.layout_watch_pic).setOnClickListener(v -> {
            watchPicView.setSelected(!watchPicView.isSelected());
            ConfigPrefs.putBoolean("watch_pic_mode", watchPicView.isSelected());

            AnalyticsTracker.getInstance().trackPicModeChange(watchPicView.isSelected());
        });
        rootView.findViewById(R.id.layout_search_engine).setOnClickListener(v -> {
            startActivity(new Intent(getContext(), SearchSettingActivity.class));
        });
        rootView.findViewById(R.id.layout_ad_block).setOnClickListener(v -> {
            adBlockView.setSelected(!adBlockView.isSelected());
            ConfigPrefs.putBoolean("ad_block", adBlockView.isSelected());

            AnalyticsTracker.getInstance().trackAdSwitch(adBlockView.isSelected());
        });
        rootView.findViewById(R.id.layout_focus_mode).setOnClickListener(v -> {
            focusModeView.setSelected(!focusModeView.isSelected());
            ConfigPrefs.putBoolean("focus_mode", focusModeView.isSelected());

            AnalyticsTracker.getInstance().trackFocusModeSwitch(focusModeView.isSelected());
        });

        // Web parse and ad block default to on and focus mode to off; watch-pic uses ConfigPrefs'
        // own default when nothing is stored.
        webParseView = rootView.findViewById(R.id.switch_web_parse);
        webParseView.setSelected(ConfigPrefs.getBoolean("web_parse", true));
        watchPicView = rootView.findViewById(R.id.switch_watch_pic);
        watchPicView.setSelected(ConfigPrefs.getBoolean("watch_pic_mode"));
        adBlockView = rootView.findViewById(R.id.switch_ad);
        adBlockView.setSelected(ConfigPrefs.getBoolean("ad_block", true));
        focusModeView = rootView.findViewById(R.id.switch_focus_mode);
        focusModeView.setSelected(ConfigPrefs.getBoolean("focus_mode", false));

        // Registered here and unregistered in onDestroyView, so events are handled only while the
        // view exists.
        EventBus.getDefault().register(this);
        MApplication application = (MApplication) getActivity().getApplication();
        // The initial label takes the current engine from the application's engine manager; later
        // changes come through handleSearchEngine.
        searchEngineView.setText(String.format(getString(R.string.curreng_content), application.getEngineManager().getCurrentEngine().getName()));

        // Default text size 2 selects the second label; updateTextSizeText corrects a stored value
        // that is out of range.
        textSizeIndex = ConfigPrefs.getInt("text_size", 2);
        updateTextSizeText();
        // Default 0 selects the first user-agent label.
        uaIndex = ConfigPrefs.getInt("ua", 0);
        updateUaText();

        // Runs after the views are found, since it writes versionView and checkStatusView.
        initVersionStatus();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the focus-mode preference is re-read when the fragment is shown again; the other
        // switches keep the state they already had.
        if (!hidden) {
            focusModeView.setSelected(ConfigPrefs.getBoolean("focus_mode", false));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateEventHandle(UpdateEvent event) {
        // Status 1 without ApkInfo keeps the found version. The click handler then downloads it, or
        // installs from UpdateChecker's apk path once that is downloaded.
        updateState = event.getStatus();
        // Status 1 always stores updateInfo but replaces apkInfo and the label only when the event
        // carries a package; a status outside 0 to 4 is stored in updateState with no label
        // change.
        switch (event.getStatus()){
            case 2:
            case 3:
                checkStatusView.setText(R.string.new_version_checking);
                break;
            case 1:
                updateInfo = event.getUpdateInfo();
                ApkInfo info = event.getApkInfo();
                if (info != null) {
                    checkStatusView.setText(R.string.new_version_downloaded);
                    apkInfo = info;
                }
                break;
            case 0:
                checkStatusView.setText(R.string.current_is_latest);
                break;
            case 4:
                checkStatusView.setText(R.string.check_error);
                break;
        }
    }

    /**
     * Wraps the chosen user-agent label in the curreng_content format; uaIndex must be a valid
     * 0-based index into uaOptions.
     */
    public final void updateUaText() {
        uaView.setText(String.format(getString(R.string.curreng_content), uaOptions[uaIndex]));
    }

    /**
     * Resets any value outside 1..length to 1 before use; for example, 0 or 6 with five labels
     * both become 1, the first label. The correction is kept only in the field, not written to
     * ConfigPrefs.
     */
    public final void updateTextSizeText() {
        if (textSizeIndex < 1 || textSizeIndex > textSizeOptions.length) {
            textSizeIndex = 1;
        }
        textSizeView.setText(String.format(getString(R.string.curreng_content), textSizeOptions[textSizeIndex - 1]));
    }

    /**
     * Seeds the update state when the view is created. A downloaded package gives state 1 with
     * apkInfo built from UpdateChecker's path, and a running check gives state 2. Otherwise a new
     * check starts and the label waits for an UpdateEvent.
     */
    public final void initVersionStatus() {
        // The version text is a fixed string passed into the soft_version format.
        versionView.setText(String.format(getString(R.string.soft_version), "3.3"));
        if (UpdateChecker.getInstance().isNewVersionDownloaded()) {
            updateState = 1;
            apkInfo = new ApkInfo(UpdateChecker.getInstance().getApkPath());
            checkStatusView.setText(R.string.new_version_downloaded);
        } else if (UpdateChecker.getInstance().isChecking()) {
            updateState = 2;
            checkStatusView.setText(R.string.new_version_checking);
        } else {
            UpdateChecker.getInstance().check(true);
        }
    }

    /**
     * Stores the mode, then maps 1 to the Ijk factory, 2 to the Android MediaPlayer factory and
     * any other value to the Exo factory. It installs that factory into the shared VideoViewConfig
     * and posts DecodeChangedEvent so subscribers can react.
     */
    public static void setDecodeMode(int mode) {
        ConfigPrefs.putInt("decode", mode);
        PlayerFactory playerFactory;
        switch (mode) {
            case 1:
                playerFactory = IjkPlayerFactory.create();
                break;
            case 2:
                playerFactory = AndroidMediaPlayerFactory.create();
                break;
            default:
                playerFactory = ExoMediaPlayerFactory.create();
                break;
        }
        setPlayerFactory(playerFactory);
        EventBus.getDefault().post(new DecodeChangedEvent(mode));
    }

    /**
     * Writes the factory into VideoViewManager's shared config by reflection on the declared field
     * mPlayerFactory. If the field is missing or cannot be set, the exception is printed and the
     * previous factory stays in place.
     */
    public static void setPlayerFactory(PlayerFactory playerFactory) {
        VideoViewConfig config = VideoViewManager.getConfig();
        try {
            Field field;
            Class clazz = config.getClass();
            field = clazz.getDeclaredField("mPlayerFactory");
            // setAccessible lets the reflective write reach a field that is not public.
            field.setAccessible(true);
            field.set(config, playerFactory);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
