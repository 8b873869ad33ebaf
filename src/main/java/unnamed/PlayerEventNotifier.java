/*
 * Static helpers that deliver ExoPlayer events to a Player.EventListener. Only
 * notifyTimelineChanged calls the listener. Every other method has an empty body, so calling it
 * leaves the listener untouched.
 */
package unnamed;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public final class PlayerEventNotifier {

    /**
     * Like the other empty helpers below, this forwards nothing for is-playing changes.
     */
    public static void notifyIsPlayingChanged(Player.EventListener listener, boolean isPlaying) {
    }

    public static void notifyPlaybackSuppressionChanged(Player.EventListener listener, int reason) {
    }

    public static void notifyTimelineChanged(final Player.EventListener listener, final Timeline timeline,
                                             final int reason) {
        Object manifest = null;
        // With zero windows or more than one, manifest stays null and the listener receives null.
        if (timeline.getWindowCount() == 1) {
            // A single-window timeline passes on the manifest of its only window.
            Timeline.Window window = new Timeline.Window();
            // getWindow fills the freshly created Window and returns it, so its manifest field can
            // be read at once.
            manifest = timeline.getWindow(0, window).manifest;
        }
        // Uses the three-argument onTimelineChanged and passes the reason through unchanged.
        listener.onTimelineChanged(timeline, manifest, reason);
    }

    /**
     * Ignores all its arguments, including manifest; only notifyTimelineChanged reaches the
     * listener with a manifest.
     */
    @Deprecated
    public static void notifyTimelineChangedWithManifest(final Player.EventListener listener, final Timeline timeline,
                                                         final Object manifest, final int reason) {
    }

    public static void notifyTracksChanged(final Player.EventListener listener, final TrackGroupArray trackGroups,
                                           final TrackSelectionArray trackSelections) {
    }

    public static void notifyLoadingChanged(final Player.EventListener listener, final boolean isLoading) {
    }

    public static void notifyPlayerStateChanged(final Player.EventListener listener, final boolean playWhenReady,
                                                final int playbackState) {
    }

    public static void notifyRepeatModeChanged(final Player.EventListener listener,
                                               @Player.RepeatMode final int repeatMode) {
    }

    public static void notifyShuffleModeChanged(final Player.EventListener listener, final boolean shuffleModeEnabled) {
    }

    /**
     * Playback errors are not forwarded to the listener either.
     */
    public static void notifyPlayerError(final Player.EventListener listener, final ExoPlaybackException error) {
    }

    public static void notifyPositionDiscontinuity(final Player.EventListener listener,
                                                   @Player.DiscontinuityReason final int reason) {
    }

    public static void notifyPlaybackParametersChanged(final Player.EventListener listener,
                                                       final PlaybackParameters playbackParameters) {
    }

    public static void notifySeekProcessed(final Player.EventListener listener) {
    }
}
