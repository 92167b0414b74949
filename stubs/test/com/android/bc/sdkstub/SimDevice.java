// Stand-in for the device SDK (test scope): one simulated camera, recorder, battery camera or base
// station as the settings file names it, with the settings it holds (users, time, Wi-Fi, disks,
// presets, recordings and every value a "get" command answers with), changed by "set" commands.
package com.android.bc.sdkstub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SimDevice {
    private static final String TAG = "SimDevice";

    /** BC_DEVICE_TYPE_E values. */
    public static final int TYPE_IPC = 2;
    public static final int TYPE_NVR = 3;
    public static final int TYPE_WIFI_IPC = 4;
    public static final int TYPE_WIFI_NVR = 5;
    public static final int TYPE_BATTERY = 7;
    public static final int TYPE_BASE = 8;

    /** BCUser priorities. */
    public static final int PRIORITY_ADMINISTRATOR = 1;
    public static final int PRIORITY_COMMON_USER = 0;

    public static final int MAX_PRESET_COUNT = 64;

    /** ALARM_DEF record types: a timed recording and one that motion started. */
    public static final int RECORD_TIMING = 0x00010000;
    public static final int RECORD_MOTION = 0x00000001;

    /** One user account of the device. */
    public static class User {
        public String name;
        public String password;
        public int priority;

        public User(String name, String password, int priority) {
            this.name = name == null ? "" : name;
            this.password = password == null ? "" : password;
            this.priority = priority;
        }
    }

    /** One disk or SD card. Sizes in MB. */
    public static class Disk {
        public int storageType;
        public int capacity;
        public int freeSpace;
        public boolean isFormat;
        public boolean isMount;
        public String label;

        Disk(int storageType, int capacity, int freeSpace, String label) {
            this.storageType = storageType;
            this.capacity = capacity;
            this.freeSpace = freeSpace;
            this.isFormat = true;
            this.isMount = true;
            this.label = label;
        }
    }

    /** One recording on a channel; times are wall-clock fields of the device. */
    public static class RecordFile {
        public final String name;
        public final Calendar start;
        public final Calendar end;
        public final int streamType;
        public final int size;
        /** ALARM_DEF type: RECORD_TIMING, or what triggered the recording. */
        public final int alarmType;

        RecordFile(String name, Calendar start, Calendar end, int streamType, int size, int alarmType) {
            this.name = name;
            this.start = start;
            this.end = end;
            this.streamType = streamType;
            this.size = size;
            this.alarmType = alarmType;
        }
    }

    /** One Wi-Fi network the device sees, with the password that joins it (none when open). */
    public static class WifiNetwork {
        public final String ssid;
        public final int signal;
        public final boolean isEncrypted;
        public final String password;

        WifiNetwork(String ssid, int signal, boolean isEncrypted, String password) {
            this.ssid = ssid;
            this.signal = signal;
            this.isEncrypted = isEncrypted;
            this.password = password;
        }

        /** Whether the password joins this network. */
        public boolean accepts(String password) {
            return !isEncrypted || this.password.equals(password);
        }
    }

    // As named in the settings file.
    public final int index;
    public String name;
    public final String uid;
    public final String ip;
    public final int port;
    public String model;
    public final int type;
    public final int channelCount;
    public String firmware;
    public String hardware;
    public String mac;
    /** The UID is of the kind whose camera sets up its Wi-Fi from a QR code (P2P type SONG). */
    public boolean isQrSetupUid;
    private final Set<String> mAbilities = new HashSet<>();

    // State that commands change.
    public final List<User> users = new ArrayList<>();
    public final List<Disk> disks = new ArrayList<>();
    public final List<WifiNetwork> wifiNetworks = new ArrayList<>();
    /** A base station's cameras, by channel: uid and name. */
    public final List<String[]> boundCameras = new ArrayList<>();
    public String wifiSsid;
    public String wifiPassword;
    /** Difference between the device's clock and the host's, in ms; set by SET_SYS. */
    public long clockOffsetMillis = 0;
    public int timezoneSeconds = 0;
    public int armType = 0;
    public String pushUid = "";
    public int pushHandle = 0;
    /** Time-lapse files deleted from the device, as the searches name them (task id/file name). */
    public final Set<String> deletedTimeLapseFiles = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final Map<Integer, String[]> mPresets = new HashMap<>();
    private final Map<Integer, List<RecordFile>> mRecordFiles = new HashMap<>();
    /** Tails (what follows cmd and response code) of the callbacks, by command and channel. */
    private final Map<String, Object[]> mValues = new HashMap<>();
    /** Arguments of set commands that no get command reads back, by command and channel. */
    private final Map<String, Object[]> mSetArguments = new HashMap<>();

    public SimDevice(int index, String name, String uid, String ip, int port, String model, int type,
                     int channelCount) {
        this.index = index;
        this.name = name;
        this.uid = uid == null ? "" : uid.trim();
        this.ip = ip == null ? "" : ip.trim();
        this.port = port;
        this.model = model;
        this.type = type;
        this.channelCount = Math.max(1, channelCount);
        this.firmware = "v3.0.0.100_" + (20 + index) + "0101";
        this.hardware = "IPC_51" + index + "16M";
        this.mac = String.format(Locale.US, "ec:71:db:00:00:%02x", index);
    }

    /*********************************** abilities ***********************************/

    public void addAbilities(String list) {
        if (list == null) {
            return;
        }
        for (String ability : list.split(",")) {
            if (!ability.trim().isEmpty()) {
                mAbilities.add(ability.trim().toLowerCase(Locale.US));
            }
        }
    }

    /**
     * Abilities are named as the SDK's support query without its prefix and suffix:
     * nativeGetSupportPtzPreset is "PtzPreset", nativeGetIsSupportDevicePushEnable is
     * "DevicePushEnable", nativeGetSupportAiPeopleFromSDK is "AiPeople". Case does not matter.
     */
    public boolean hasAbility(String ability) {
        return ability != null && mAbilities.contains(ability.toLowerCase(Locale.US));
    }

    public boolean isBatteryCamera() {
        return TYPE_BATTERY == type;
    }

    public boolean isBaseStation() {
        return TYPE_BASE == type;
    }

    public boolean isNvr() {
        return TYPE_NVR == type || TYPE_WIFI_NVR == type;
    }

    public boolean isIpc() {
        return TYPE_IPC == type || TYPE_WIFI_IPC == type || TYPE_BATTERY == type;
    }

    public boolean isWifiIpc() {
        return TYPE_WIFI_IPC == type || TYPE_BATTERY == type;
    }

    /*********************************** users ***********************************/

    public User findUser(String userName) {
        synchronized (users) {
            for (User user : users) {
                if (user.name.equals(userName)) {
                    return user;
                }
            }
        }
        return null;
    }

    public boolean checkLogin(String userName, String password) {
        User user = findUser(userName);
        return user != null && user.password.equals(password == null ? "" : password);
    }

    /*********************************** time ***********************************/

    public Calendar now() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis() + clockOffsetMillis);
        return calendar;
    }

    public void setClock(int year, int month, int day, int hour, int minute, int second) {
        if (year <= 0 || month <= 0 || day <= 0) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, hour, minute, second);
        clockOffsetMillis = calendar.getTimeInMillis() - System.currentTimeMillis();
    }

    /*********************************** presets ***********************************/

    public String[] getPresets(int channel) {
        synchronized (mPresets) {
            String[] presets = mPresets.get(channel);
            if (presets == null) {
                presets = new String[MAX_PRESET_COUNT];
                mPresets.put(channel, presets);
            }
            return presets;
        }
    }

    /*********************************** recordings ***********************************/

    /**
     * Fills every channel with recordings: on each of the last days, one file per slot of the
     * day's schedule ("HH:mm-HH:mm", every second one triggered by motion) that has begun.
     */
    public void makeRecordings(int days, String schedule) {
        if (days <= 0 || schedule == null || schedule.trim().isEmpty()) {
            return;
        }
        String[] slots = schedule.split(",");
        Calendar today = Calendar.getInstance();
        for (int channel = 0; channel < channelCount; channel++) {
            List<RecordFile> files = new ArrayList<>();
            for (int dayBack = days - 1; dayBack >= 0; dayBack--) {
                Calendar day = (Calendar) today.clone();
                day.add(Calendar.DAY_OF_MONTH, -dayBack);
                for (int i = 0; i < slots.length; i++) {
                    String[] range = slots[i].trim().split("-");
                    if (range.length != 2) {
                        continue;
                    }
                    Calendar start = atTime(day, range[0]);
                    Calendar end = atTime(day, range[1]);
                    if (start == null || end == null || !end.after(start) || start.after(today)) {
                        continue;
                    }
                    int seconds = (int) ((end.getTimeInMillis() - start.getTimeInMillis()) / 1000);
                    String fileName = String.format(Locale.US,
                            "/mnt/sda/record/%1$tY%1$tm%1$td/Rec_%2$02d_%1$tY%1$tm%1$td%1$tH%1$tM%1$tS_%3$tH%3$tM%3$tS.mp4",
                            start, channel, end);
                    // About 256 kbit/s. A battery camera records on motion only; others every
                    // second slot.
                    boolean isMotion = isBatteryCamera() || i % 2 == 1;
                    files.add(new RecordFile(fileName, start, end, 0, seconds * 32 * 1024,
                            isMotion ? RECORD_MOTION : RECORD_TIMING));
                }
            }
            synchronized (mRecordFiles) {
                mRecordFiles.put(channel, files);
            }
        }
    }

    private static Calendar atTime(Calendar day, String hhmm) {
        String[] parts = hhmm.trim().split(":");
        try {
            Calendar calendar = (Calendar) day.clone();
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
            calendar.set(Calendar.MINUTE, parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Recordings of the channel that overlap the range, oldest first. */
    public List<RecordFile> findRecordFiles(int channel, Calendar from, Calendar to, boolean onlyAlarms) {
        List<RecordFile> found = new ArrayList<>();
        synchronized (mRecordFiles) {
            List<RecordFile> files = mRecordFiles.get(channel);
            if (files == null) {
                return found;
            }
            for (RecordFile file : files) {
                if (file.end.before(from) || file.start.after(to)) {
                    continue;
                }
                if (onlyAlarms && file.alarmType == RECORD_TIMING) {
                    continue;
                }
                found.add(file);
            }
        }
        return found;
    }

    /*********************************** values ***********************************/

    private static String key(String cmd, int channel) {
        return cmd + "@" + channel;
    }

    public Object[] getValues(String cmd, int channel) {
        synchronized (mValues) {
            Object[] values = mValues.get(key(cmd, channel));
            return values == null ? null : values.clone();
        }
    }

    public void putValues(String cmd, int channel, Object[] values) {
        synchronized (mValues) {
            mValues.put(key(cmd, channel), values.clone());
        }
    }

    public void putSetArguments(String cmd, int channel, Object[] arguments) {
        synchronized (mSetArguments) {
            mSetArguments.put(key(cmd, channel), arguments.clone());
        }
    }

    public Object[] getSetArguments(String cmd, int channel) {
        synchronized (mSetArguments) {
            return mSetArguments.get(key(cmd, channel));
        }
    }

    /** Forgets what set commands changed, as a factory reset does; users keep only the admin. */
    public void restoreDefaults() {
        synchronized (mValues) {
            mValues.clear();
        }
        synchronized (mSetArguments) {
            mSetArguments.clear();
        }
        synchronized (mPresets) {
            mPresets.clear();
        }
        synchronized (users) {
            if (!users.isEmpty()) {
                User admin = users.get(0);
                users.clear();
                users.add(admin);
            }
        }
        clockOffsetMillis = 0;
    }

    @Override
    public String toString() {
        return "SimDevice{" + index + " " + name + " uid=" + uid + " ip=" + ip + " type=" + type + " channels="
                + channelCount + " abilities=" + mAbilities.size() + '}';
    }
}
