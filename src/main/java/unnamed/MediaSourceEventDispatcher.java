/*
 * Static hooks that match ExoPlayer's MediaSourceEventListener events: period creation and
 * release; load start, completion, cancel and error; reading start; upstream discard; and
 * downstream format change. Every body is empty, so each call returns at once and the listener
 * passed in is never invoked, whatever the arguments, null included. The class keeps no state, so
 * the calls need no particular order.
 */
package unnamed;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.io.IOException;

/**
 * 媒体源事件通知（空实现）
 */
public final class MediaSourceEventDispatcher {

    /**
     * windowIndex and mediaPeriodId are accepted only to match the listener's signatures, and
     * nothing reads them.
     */
    public static void notifyMediaPeriodCreated(MediaSourceEventListener eventListener, int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
    }

    public static void notifyLoadStarted(MediaSourceEventListener eventListener, int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventData, MediaSourceEventListener.MediaLoadData mediaLoadData) {
    }

    public static void notifyLoadCompleted(MediaSourceEventListener eventListener, int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventData, MediaSourceEventListener.MediaLoadData mediaLoadData) {
    }

    public static void notifyLoadCanceled(MediaSourceEventListener eventListener, int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventData, MediaSourceEventListener.MediaLoadData mediaLoadData) {
    }

    /**
     * A load error and its IOException are dropped as well; the error is not rethrown or logged
     * here.
     */
    public static void notifyLoadError(MediaSourceEventListener eventListener, int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventData, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
    }

    public static void notifyReadingStarted(MediaSourceEventListener eventListener, int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
    }

    public static void notifyUpstreamDiscarded(MediaSourceEventListener eventListener, int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.MediaLoadData mediaLoadData) {
    }

    public static void notifyDownstreamFormatChanged(MediaSourceEventListener eventListener, int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.MediaLoadData mediaLoadData) {
    }

    public static void notifyMediaPeriodReleased(MediaSourceEventListener eventListener, int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
    }

}
