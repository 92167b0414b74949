package com.android.bc.devicemanager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One time-lapse task of a channel as the device reports it (Channel.timeLapseCallback) and as
 * Channel.setTimeLapse sends it back. The task's display name is kept in property as
 * "v1_&lt;start seconds&gt;_&lt;name&gt;", with "_" and "%" of the name escaped by convertName.
 */
public class TimeLapse {
    /** Used when the device reports no file limit: one photo every 10 seconds for a day. */
    private static final int DEFAULT_MAX_PHOTO_COUNT = 8640;

    public int framRate;
    public int number;
    public Calendar from;
    public Calendar to;
    public List<Duration> durationList = new ArrayList<>();
    public boolean isEnable;
    public int type;
    public String id;
    public String property;
    public int streamType;
    public int interval;
    public boolean isNeverEnd;
    public boolean overwrite;
    public int maxFileNum;

    /**
     * One daily shooting period; up to four are sent to the device.
     */
    public static class Duration {
        public int startHour;
        public int startMinute;
        public int startSecond;
        public int endHour;
        public int endMinute;
        public int endSecond;
        public boolean valid;

        public Duration(int startHour, int startMinute, int startSecond, int endHour, int endMinute,
                        int endSecond, boolean valid) {
            this.startHour = startHour;
            this.startMinute = startMinute;
            this.startSecond = startSecond;
            this.endHour = endHour;
            this.endMinute = endMinute;
            this.endSecond = endSecond;
            this.valid = valid;
        }
    }

    /**
     * The task name shown to the user: the part of property after its last "_".
     */
    public String getName() {
        if (property == null) {
            return "";
        }
        int i = property.lastIndexOf("_");
        return reverseConvertName(property.substring(i == -1 ? 0 : i + 1));
    }

    /**
     * Photos the task may keep on the device.
     */
    public int getMaxPhotoCount(Device device) {
        if (maxFileNum > 0) {
            return maxFileNum;
        }
        return DEFAULT_MAX_PHOTO_COUNT;
    }

    /**
     * Escapes "%" and "_" so the name can sit after the last "_" of property.
     */
    public static String convertName(String name) {
        if (name == null) {
            return "";
        }
        return name.replace("%", "%25").replace("_", "%5F");
    }

    public static String reverseConvertName(String name) {
        if (name == null) {
            return "";
        }
        return name.replace("%5F", "_").replace("%25", "%");
    }
}
