package com.android.bc.devicemanager;

/**
 * How long a battery device or channel has been kept online by the player, for the reminder that
 * offers to close it (DeviceOnlineStatMonitor, TimeoutMonitor).
 */
public class DeviceOnlineInfo {
    /** Online longer than this is too long for a battery device. */
    public static final long ONLINE_TOO_LONG_MILLIS = 10 * 60 * 1000;

    /** When the device or channel was opened. */
    public long mLastOpenMillis;

    /** When the user was last reminded, 0 before the first reminder. */
    public long mLastRemindMillis;

    /** How many times the user chose to keep it online. */
    public int delayCloseTimes;

    public DeviceOnlineInfo(long openMillis) {
        mLastOpenMillis = openMillis;
    }

    public long getOnlineMillis() {
        return System.currentTimeMillis() - mLastOpenMillis;
    }

    /**
     * Too long counts from the later of the open time and the last reminder.
     */
    public boolean getIsOnlineTooLongTime() {
        long from = Math.max(mLastOpenMillis, mLastRemindMillis);
        return System.currentTimeMillis() - from >= ONLINE_TOO_LONG_MILLIS;
    }
}
