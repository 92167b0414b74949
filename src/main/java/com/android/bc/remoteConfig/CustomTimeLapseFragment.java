package com.android.bc.remoteConfig;

import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.TimeLapse;

/**
 * Custom time-lapse task. Holds the count of photos a task takes in a day, which the channel
 * checks against the device's limit before sending a task.
 */
public class CustomTimeLapseFragment extends BCFragment {
    private static final int SECONDS_A_DAY = 24 * 60 * 60;

    /**
     * Photos taken in one day: one every interval seconds during each valid daily period, or all
     * day long when no period is valid.
     */
    public static int getFrameCountADay(TimeLapse timeLapse) {
        if (timeLapse == null || timeLapse.interval <= 0) {
            return 0;
        }
        int seconds = 0;
        boolean hasValidDuration = false;
        for (TimeLapse.Duration duration : timeLapse.durationList) {
            if (!duration.valid) {
                continue;
            }
            hasValidDuration = true;
            int start = duration.startHour * 3600 + duration.startMinute * 60 + duration.startSecond;
            int end = duration.endHour * 3600 + duration.endMinute * 60 + duration.endSecond;
            // A period ending before it starts runs over midnight.
            seconds += end >= start ? end - start : SECONDS_A_DAY - start + end;
        }
        if (!hasValidDuration) {
            seconds = SECONDS_A_DAY;
        }
        return seconds / timeLapse.interval;
    }
}
