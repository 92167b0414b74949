package com.android.bc.global;

import android.util.Log;

import com.android.bc.devicemanager.DeviceOnlineInfo;
import com.android.bc.devicemanager.OnlineMonitored;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches how long battery devices (or their channels) stay online while the user looks at them.
 * When a monitored object has been online for ONLINE_TIMEOUT_MILLIS, the registered listeners are
 * asked in turn until one takes care of it (shows the "still watching?" tip or closes the device).
 * Going to the background closes the battery devices, so every monitoring period ends there.
 */
public class TimeoutMonitor implements IBackgroundListener {
    private static final String TAG = "TimeoutMonitor";

    public static final long ONLINE_TIMEOUT_MILLIS = DeviceOnlineInfo.ONLINE_TOO_LONG_MILLIS;

    public interface TimeoutListener {
        /**
         * @return true when this listener has handled the timeout, so no other listener is asked
         */
        boolean onTimeout(OnlineMonitored onlineMonitored);
    }

    private static volatile TimeoutMonitor sInstance;

    private final List<TimeoutListener> mListeners = new ArrayList<>();
    private final Map<OnlineMonitored, Runnable> mMonitoring = new HashMap<>();

    private TimeoutMonitor() {
        GlobalApplication.getInstance().addBackgroundListener(this);
    }

    public static TimeoutMonitor getInstance() {
        if (sInstance == null) {
            synchronized (TimeoutMonitor.class) {
                if (sInstance == null) {
                    sInstance = new TimeoutMonitor();
                }
            }
        }
        return sInstance;
    }

    public void registerListener(TimeoutListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void unRegisterListener(TimeoutListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Starts a new monitoring period for the object; a period already running for it is
     * replaced.
     */
    public void startMonitor(OnlineMonitored monitored) {
        if (monitored == null) {
            Log.e(TAG, "(startMonitor) --- monitored is null");
            return;
        }
        Runnable timeoutRunnable = () -> onTimeout(monitored);
        synchronized (mMonitoring) {
            Runnable old = mMonitoring.put(monitored, timeoutRunnable);
            UIHandler.removeCallbacks(old);
        }
        UIHandler.postDelayed(timeoutRunnable, ONLINE_TIMEOUT_MILLIS);
    }

    /**
     * Ends the monitoring of the object, e.g. when it goes offline.
     */
    public void stopMonitor(OnlineMonitored monitored) {
        synchronized (mMonitoring) {
            UIHandler.removeCallbacks(mMonitoring.remove(monitored));
        }
    }

    @Override
    public void onApplicationGotoForegroud() {
    }

    @Override
    public void onApplicationGotoBackgroud() {
        synchronized (mMonitoring) {
            for (Runnable runnable : mMonitoring.values()) {
                UIHandler.removeCallbacks(runnable);
            }
            mMonitoring.clear();
        }
    }

    private void onTimeout(OnlineMonitored monitored) {
        synchronized (mMonitoring) {
            mMonitoring.remove(monitored);
        }
        List<TimeoutListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<>(mListeners);
        }
        for (TimeoutListener listener : listeners) {
            if (listener.onTimeout(monitored)) {
                return;
            }
        }
        Log.d(TAG, "(onTimeout) --- not handled: " + monitored.getName());
    }
}
