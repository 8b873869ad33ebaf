package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.yy.cast.player.bean.Selection;
import org.yy.cast.player.bean.Source;
import org.yy.cast.player.bean.Video;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Parses the web page of a video in a hidden WebSniffer: playable urls found on the page are
 * posted as WebParseEvent type 1, the page's title and sources (episodes) as type 2. Runs on the
 * main thread.
 */
public class WebParseEngine implements WebSniffer.SniffListener {
    /** Times a page is loaded again when every url found on it failed. */
    public static final int MAX_RELOADS = 2;
    public static WebParseEngine instance;

    public final Context context;
    public WebSniffer sniffer;
    public String pageUrl;
    public Video video;
    public Selection defaultSelection;
    public Selection currentSelection;
    public final List<String> foundUrls = new ArrayList<>();
    public final Set<String> failedUrls = new HashSet<>();
    public boolean played;
    public boolean reported;
    public int reloads;

    public WebParseEngine(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new WebParseEngine(context.getApplicationContext());
    }

    public static WebParseEngine getInstance() {
        return instance;
    }

    /** The sniffer (a WebView) is made on first use. */
    public WebSniffer getSniffer() {
        if (sniffer == null) {
            sniffer = new WebSniffer(context, this);
        }
        return sniffer;
    }

    /** Starts on a new video page, forgetting the last one. */
    public void parse(String webUrl) {
        Logger.i("parse " + webUrl);
        video = null;
        defaultSelection = null;
        currentSelection = null;
        failedUrls.clear();
        load(webUrl);
    }

    /**
     * The player's report on a url: played (true) lets the hidden page stop once it has reported;
     * a failure (false) marks the url bad and posts another url found on the page, else loads the
     * page again to find one.
     */
    public void parse(String url, boolean played) {
        Logger.i("parse " + url + " played=" + played);
        if (pageUrl == null) {
            return;
        }
        if (played) {
            this.played = true;
            stopWhenDone();
            return;
        }
        if (url != null) {
            failedUrls.add(url);
        }
        for (String found : foundUrls) {
            if (!failedUrls.contains(found)) {
                EventBus.getDefault().post(new WebParseEvent(1, found));
                return;
            }
        }
        if (reloads < MAX_RELOADS) {
            reloads++;
            foundUrls.clear();
            reported = false;
            this.played = false;
            getSniffer().loadUrl(pageUrl);
        }
    }

    public void stop() {
        if (sniffer != null) {
            sniffer.stop();
        }
        pageUrl = null;
        video = null;
        defaultSelection = null;
        currentSelection = null;
        foundUrls.clear();
        failedUrls.clear();
    }

    /** The video's title, with the current episode's title after it. */
    public String getTitle() {
        if (video == null) {
            return null;
        }
        if (currentSelection != null && !TextUtils.isEmpty(currentSelection.title)) {
            return TextUtils.isEmpty(video.title) ? currentSelection.title : video.title + " " + currentSelection.title;
        }
        return video.title;
    }

    public List<Source> getSources() {
        return video != null ? video.sources : null;
    }

    /** The episode of the page that was loaded, or null. */
    public Selection getDefaultSelection() {
        return defaultSelection;
    }

    /** The episode being played: the one chosen last, else the page's own. */
    public Selection getCurrentSelection() {
        return currentSelection;
    }

    public boolean hasNext() {
        return nextSelection() != null;
    }

    /** Plays the episode after the current one in its source. */
    public void next() {
        Selection next = nextSelection();
        if (next != null) {
            select(next);
        }
    }

    /** Loads the episode's page; its playable url comes as type 1. */
    public void select(Selection selection) {
        currentSelection = selection;
        load(selection.webUrl);
    }

    public Selection nextSelection() {
        Selection current = currentSelection;
        List<Source> sources = getSources();
        if (current == null || sources == null || current.rIndex < 0 || current.rIndex >= sources.size()) {
            return null;
        }
        List<Selection> selections = sources.get(current.rIndex).selections;
        if (selections == null || current.index + 1 >= selections.size()) {
            return null;
        }
        return selections.get(current.index + 1);
    }

    public void load(String url) {
        pageUrl = url;
        foundUrls.clear();
        played = false;
        reported = false;
        reloads = 0;
        getSniffer().loadUrl(url);
    }

    /** The hidden page may keep playing; it is stopped once a url played and the page reported. */
    public void stopWhenDone() {
        if (played && reported && sniffer != null) {
            sniffer.stop();
        }
    }

    @Override
    public void onVideoFound(Video found) {
        reported = true;
        if (found == null || found.sources == null || found.sources.isEmpty()) {
            Logger.i("onVideoFound no sources");
            stopWhenDone();
            return;
        }
        Selection pageSelection = null;
        for (int i = 0; i < found.sources.size(); i++) {
            Source source = found.sources.get(i);
            source.index = i;
            if (source.selections == null) {
                source.selections = new ArrayList<>();
            }
            for (int j = 0; j < source.selections.size(); j++) {
                Selection selection = source.selections.get(j);
                selection.index = j;
                selection.rIndex = i;
                if (pageSelection == null && TextUtils.equals(selection.webUrl, pageUrl)) {
                    pageSelection = selection;
                }
            }
        }
        video = found;
        defaultSelection = pageSelection;
        if (pageSelection != null) {
            currentSelection = pageSelection;
        }
        EventBus.getDefault().post(new WebParseEvent(2, null));
        stopWhenDone();
    }

    @Override
    public void onNoVideo() {
        Logger.i("onNoVideo " + pageUrl);
        reported = true;
        stopWhenDone();
    }

    @Override
    public void onResourceFound(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl) || failedUrls.contains(videoUrl) || foundUrls.contains(videoUrl)) {
            return;
        }
        foundUrls.add(videoUrl);
        EventBus.getDefault().post(new WebParseEvent(1, videoUrl));
    }
}
