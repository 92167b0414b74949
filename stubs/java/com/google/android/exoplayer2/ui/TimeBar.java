// Stand-in for the exoplayer-ui library's TimeBar interface (not served here): only the members this app implements.
package com.google.android.exoplayer2.ui;

/**
 * A seek bar that shows a playback position, a buffered position and a duration, and reports the
 * user's scrubbing.
 */
public interface TimeBar {

    void addListener(OnScrubListener listener);

    void removeListener(OnScrubListener listener);

    void setEnabled(boolean enabled);

    void setKeyTimeIncrement(long time);

    void setKeyCountIncrement(int count);

    void setPosition(long position);

    void setBufferedPosition(long bufferedPosition);

    void setDuration(long duration);

    long getPreferredUpdateDelay();

    void setAdGroupTimesMs(long[] adGroupTimesMs, boolean[] playedAdGroups, int adGroupCount);

    interface OnScrubListener {
        void onScrubStart(TimeBar timeBar, long position);

        void onScrubMove(TimeBar timeBar, long position);

        void onScrubStop(TimeBar timeBar, long position, boolean canceled);
    }
}
