package com.android.bc.remoteConfig.ftp;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the upload interval (pictures only) or the postpone time (video) from the values the
 * device offers. The picture interval can also be custom, reported as -1 so the setting page shows
 * its input field.
 */
public class ChooseIntervalFragment extends ChooseOptionFragment {
    private static final String TAG = "ChooseIntervalFragment";
    // Stream type 3 uploads pictures only.
    private static final int STREAM_TYPE_PICTURE = 3;
    private static final int CUSTOM_INTERVAL = -1;

    private int mStreamType;
    private int mInterval;
    private int[] mIntervals;
    private IIntervalChangeListener mIntervalChangeListener;

    public interface IIntervalChangeListener {
        void onIntervalChange(int interval);
    }

    /**
     * An interval is custom when it is not one of the offered values (-1 stands for a custom value
     * not typed in yet).
     */
    public static boolean isCustom(int interval, int[] intervals) {
        if (intervals == null) {
            return interval == CUSTOM_INTERVAL;
        }
        for (int value : intervals) {
            if (value == interval) {
                return false;
            }
        }
        return true;
    }

    public void setIntervalChangeListener(IIntervalChangeListener listener) {
        mIntervalChangeListener = listener;
    }

    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    public void setIntervals(int[] intervals) {
        mIntervals = intervals;
    }

    @Override
    int getTitleRes() {
        return mStreamType == STREAM_TYPE_PICTURE ? R.string.common_Interval
                : R.string.ftp_upload_settings_page_upload_postpone;
    }

    @Override
    List<Option> getOptions() {
        List<Option> options = new ArrayList<>();
        if (mIntervals != null) {
            for (int value : mIntervals) {
                options.add(new Option(value, FTPSettingFragment.getIntervalText(value)));
            }
        }
        if (mStreamType == STREAM_TYPE_PICTURE) {
            options.add(new Option(CUSTOM_INTERVAL, Utility.getResString(R.string.common_view_custom)));
        }
        return options;
    }

    @Override
    int getCurrentValue() {
        if (mStreamType == STREAM_TYPE_PICTURE && isCustom(mInterval, mIntervals)) {
            return CUSTOM_INTERVAL;
        }
        return mInterval;
    }

    @Override
    void onOptionChosen(int value) {
        // Choosing custom again keeps the custom value already typed in.
        if (value == CUSTOM_INTERVAL && isCustom(mInterval, mIntervals)) {
            return;
        }
        mInterval = value;
        if (mIntervalChangeListener != null) {
            mIntervalChangeListener.onIntervalChange(value);
        }
    }
}
