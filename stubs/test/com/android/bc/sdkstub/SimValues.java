// Stand-in for the device SDK (test scope): the values a simulated device starts with for each
// "get" command (what follows cmd and response code in the command's callback), made from the
// device's settings, plus the conversions that fit stored values to a callback's parameter types
// and the test picture that preview and playback frames show.
package com.android.bc.sdkstub;

import com.android.bc.api.BC_CMD_E;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;

public final class SimValues {
    private static final String TAG = "SimValues";

    /** Hours of a week: schedules are 7 x 24 flags. */
    public static final int WEEK_HOURS = 7 * 24;
    /** Cells of the motion and AI detection grids. */
    public static final int DETECT_GRID_WIDTH = 80;
    public static final int DETECT_GRID_HEIGHT = 60;
    /** Motion sensitivity periods. */
    private static final int SENSITIVITY_PERIODS = 4;

    /** Encode table: ids and names of the main, sub and extension (snapshot) streams. */
    public static final int MAIN_STREAM_ID = 0;
    public static final int SUB_STREAM_ID = 1;
    public static final int EXT_STREAM_ID = 2;

    private SimValues() {
    }

    /**
     * First values of cmd on a device (channel -1 for device-wide commands), or null to start
     * with the empty value of each parameter.
     */
    public static Object[] initial(SimDevice device, BC_CMD_E cmd, int channel) {
        switch (cmd) {
            // ---------------------------------- device ----------------------------------
            case E_BC_CMD_GET_SYS: {
                Calendar now = device.now();
                // date format 0 (YYYY-MM-DD), 24-hour time 0, PAL 0, English 0
                return new Object[]{now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                        now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                        now.get(Calendar.SECOND), device.timezoneSeconds, 0, 0, 0, 0, device.name};
            }
            case E_BC_CMD_GET_DST:
                // off; 60 minutes from the 2nd Sunday of March 02:00 to the 1st Sunday of November
                return new Object[]{false, 60, 3, 2, 0, 2, 0, 0, 11, 1, 0, 2, 0, 0};
            case E_BC_CMD_GET_VERSION:
                return new Object[]{device.model, device.hardware, device.firmware,
                        "build " + device.firmware.replaceAll("^.*_", "")};
            case E_BC_CMD_GET_LOCAL:
                return new Object[]{device.ip, "255.255.255.0", gatewayOf(device.ip), device.mac, gatewayOf(device.ip),
                        "8.8.8.8"};
            case E_BC_CMD_GET_SIM_MODULE_INFO:
                return new Object[]{"", "", ""};
            case E_BC_CMD_GET_3G_4G_INFO:
                return new Object[]{0, 0};
            case E_BC_CMD_GET_AUTO_UPDATE:
                return new Object[]{true};
            case E_BC_CMD_GET_ONLINE_NEW_FIRMWARE:
                return new Object[]{false};
            case E_BC_CMD_GET_ONLINE_UPDATE_STATUS:
                return new Object[]{0, 0, 0};
            case E_BC_CMD_GET_EMAIL:
                return new Object[]{true, "smtp.example.com", 465, "", "", "", "", "", 1, 30, 0, device.name, true};
            case E_BC_CMD_GET_FTPCFG:
                return new Object[]{"", 21, "", "", false, "/" + device.name.replace(' ', '_'), 0, 60, 0, 0,
                        new int[]{30, 60, 300, 600}, 1, 1, 1, true, 31};
            case E_BC_CMD_GET_RECORD_ENABLE:
            case E_BC_CMD_GET_PUSH_ENABLE:
                return new Object[]{true};
            case E_BC_CMD_GET_EMAIL_ENABLE:
            case E_BC_CMD_GET_FTP_ENABLE:
            case E_BC_CMD_GET_BUZZER_ENABLE:
                return new Object[]{false};
            case E_BC_CMD_GET_RF_CFG:
                // PIR sensor: on, push and record, whole week, sensitivity by value 50
                return new Object[]{false, 0, true, 0, false, true, false, true, week(1), true, 0, 50, false};
            case E_BC_CMD_GET_RFSENSOR:
                return new Object[]{device.armType};
            case E_BC_CMD_GET_NAS_CFG:
                return new Object[]{false, 1, true, true, false};
            case E_BC_CMD_GET_SMB_CFG:
            case E_BC_CMD_GET_CLOUD_INFO:
            case E_BC_CMD_GET_SIGNATURE_LOGIN_CFG:
                return new Object[]{false};
            case E_BC_CMD_GET_CLOUD_CFG:
                return new Object[]{false, new int[]{0, 1}, new int[]{1}};

            // ---------------------------------- channel ----------------------------------
            case E_BC_CMD_GET_OSD:
                return new Object[]{channelName(device, channel).getBytes(StandardCharsets.UTF_8), true, 0, true, 1,
                        false, false, 0};
            case E_BC_CMD_GET_CAMERA_CFG:
                return new Object[]{0};
            case E_BC_CMD_GET_COMPRESS:
                return new Object[]{MAIN_STREAM_ID, 25, 6144, true, SUB_STREAM_ID, 15, 512, true, EXT_STREAM_ID, 10,
                        1024, false, false};
            case E_BC_CMD_GET_MOTION: {
                byte[] enables = filled(SENSITIVITY_PERIODS, 1);
                byte[] priorities = {0, 1, 2, 3};
                byte[] startHours = {0, 6, 12, 18};
                byte[] startMins = filled(SENSITIVITY_PERIODS, 0);
                byte[] endHours = {5, 11, 17, 23};
                byte[] endMins = filled(SENSITIVITY_PERIODS, 59);
                byte[] sensitivities = filled(SENSITIVITY_PERIODS, 41);
                byte[] recordChannels = new byte[device.channelCount];
                if (channel >= 0 && channel < recordChannels.length) {
                    recordChannels[channel] = 1;
                }
                boolean[] scope = new boolean[DETECT_GRID_WIDTH * DETECT_GRID_HEIGHT];
                Arrays.fill(scope, true);
                return new Object[]{true, true, 41, enables, priorities, startHours, startMins, endHours, endMins,
                        sensitivities, week(1), recordChannels, false, false, true, 0, 0, scope,
                        DETECT_GRID_WIDTH, DETECT_GRID_HEIGHT};
            }
            case E_BC_CMD_GET_AI_CFG:
                return new Object[]{"people,vehicle,dog_cat", 0, 1, 0, 0, 0};
            case E_BC_CMD_GET_AI_DETECT_CFG: {
                boolean[] area = new boolean[DETECT_GRID_WIDTH * DETECT_GRID_HEIGHT];
                Arrays.fill(area, true);
                return new Object[]{channel, 1, 50, 0, 0f, 0f, 1f, 1f, DETECT_GRID_WIDTH, DETECT_GRID_HEIGHT, area};
            }
            case E_BC_CMD_GET_LED_STATE:
                // version 1, infrared auto (0), status light on (1)
                return new Object[]{1, 0, 1};
            case E_BC_CMD_GET_CAMERA:
            case E_BC_CMD_GET_DEFAULT_CAMERA:
                return isp();
            case E_BC_CMD_GET_CROP_CFG:
                return new Object[]{0, 0, 1280, 720, 2560, 1440, 640, 360, 1};
            case E_BC_CMD_GET_PUSH_TASK:
            case E_BC_CMD_GET_EMAIL_TASK:
            case E_BC_CMD_GET_FTPTASK:
            case E_BC_CMD_GET_AUDIO_TASK:
            case E_BC_CMD_GET_RECORDSCHED:
                // enabled, schedule version 1, every hour, motion (1)
                return new Object[]{cmd != BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK && cmd != BC_CMD_E.E_BC_CMD_GET_FTPTASK,
                        1, week(1), 1};
            case E_BC_CMD_GET_BUZZER_TASK:
                return new Object[]{false, week(1), 1};
            case E_BC_CMD_GET_FLOODLIGHT_TASK:
                return new Object[]{1, 1, 60, 1, 0, 100, 70, 18, 0, 6, 0};
            case E_BC_CMD_GET_DAY_NIGHT_THRESHOLD:
                return new Object[]{0, 0, 0, 100, 50};
            case E_BC_CMD_GET_ZOOM_FOCUS_INFO:
                return new Object[]{1, 1, 33, 100, 0, 249};
            case E_BC_CMD_GET_CRUISE:
                // The SDK hands over its fixed cruise slots; an empty slot holds preset -1.
                return new Object[]{"Cruise 1", slots(CRUISE_SLOTS, -1), slots(CRUISE_SLOTS, 10),
                        slots(CRUISE_SLOTS, 1), 0, 0, 0};
            case E_BC_CMD_GET_GUARD:
                return new Object[]{0, 0, 60, 0};
            case E_BC_CMD_GET_PT_SELF_TEST_CFG:
                return new Object[]{0};
            case E_BC_CMD_GET_RINGTONE_CFG:
                return new Object[]{channel, 10, 0, 80, 0};
            case E_BC_CMD_GET_RINGTONE_FILE_INFO:
                return new Object[]{channel, 0, "", ""};
            case E_BC_CMD_GET_RINGTONE_ABILITY:
                // 1 MB, AAC (0), 16 kHz, 16 bits, 1024 per frame, mono (1)
                return new Object[]{channel, 1024, 0, 16000, 16, 1024, 1};
            case E_BC_CMD_GET_CHN_VERSION:
                return new Object[]{device.isBatteryCamera() ? "BATTERY_IPC" : "IPC"};
            case E_BC_CMD_GET_BATTERY_INFO:
                // mV, mA, degrees C, percent, low flag, charge status, adapter, battery type, error
                return new Object[]{4020, 0, 25, 85, 0, 0, 0, 0, 0};
            case E_BC_CMD_BASE_GET_RF_CFG:
                // a base station camera's PIR: on, push and record, whole week, sensitivity 50
                return new Object[]{false, 0, true, 0, false, true, false, true, week(1), 1, 50};
            case E_BC_CMD_GET_BATTERY_ANALYSIS:
                return new Object[]{7, 7, new int[]{96, 95, 94, 92, 90, 88, 85}};
            case E_BC_CMD_GET_TIMELAPSE_CFG: {
                Calendar now = device.now();
                return new Object[]{0, 0, 0, 0, "", "", 0, 25, 60, 1,
                        now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), 0, 0, 0,
                        now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), 23, 59, 59,
                        new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], false, 0};
            }
            default:
                return null;
        }
    }

    /**
     * Values that follow the device's clock or settings are brought up to date before each
     * answer.
     */
    public static void refresh(SimDevice device, BC_CMD_E cmd, Object[] values) {
        if (BC_CMD_E.E_BC_CMD_GET_SYS == cmd && values.length >= 12) {
            Calendar now = device.now();
            values[0] = now.get(Calendar.YEAR);
            values[1] = now.get(Calendar.MONTH) + 1;
            values[2] = now.get(Calendar.DAY_OF_MONTH);
            values[3] = now.get(Calendar.HOUR_OF_DAY);
            values[4] = now.get(Calendar.MINUTE);
            values[5] = now.get(Calendar.SECOND);
            values[6] = device.timezoneSeconds;
            values[11] = device.name;
        } else if (BC_CMD_E.E_BC_CMD_GET_RFSENSOR == cmd && values.length >= 1) {
            values[0] = device.armType;
        }
    }

    public static String channelName(SimDevice device, int channel) {
        if (device.channelCount <= 1 || channel < 0) {
            return device.name;
        }
        return "Camera " + (channel + 1);
    }

    private static Object[] isp() {
        return new Object[]{
                128L, true, false, false, 0, 0,          // brightness, advanced, mirror, flip, flicker, exposure
                100L, 1L, 100L, 1L,                               // gain default and current range
                125L, 0L, 125L, 0L,                               // shutter default and current range
                0, 128L, 0L, 128L, 255L, 0L, 128L,                // backlight off, BLC and DRC targets
                0,                                                // day/night auto
                1, 1, 0L, 100L, 50L, 0L, 100L, 50L,               // colour mode: available, auto, light and dark values
                1, 1, 0L, 100L, 50L, 0L, 100L, 50L,               // black and white mode
                0, 0, 0L, 100L, 50L, 0L, 100L, 50L,               // white-light mode
                0, 0, 1};                                         // first frame strategy, HDR, bright sync
    }

    public static int[] week(int value) {
        int[] table = new int[WEEK_HOURS];
        Arrays.fill(table, value);
        return table;
    }

    private static byte[] filled(int length, int value) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    private static String gatewayOf(String ip) {
        int dot = ip == null ? -1 : ip.lastIndexOf('.');
        return dot < 0 ? "" : ip.substring(0, dot) + ".1";
    }

    /*********************************** conversions ***********************************/

    /** The empty value of a parameter type. */
    public static Object empty(Class<?> type) {
        if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == boolean.class) {
            return false;
        } else if (type == float.class) {
            return 0f;
        } else if (type == double.class) {
            return 0d;
        } else if (type == short.class) {
            return (short) 0;
        } else if (type == byte.class) {
            return (byte) 0;
        } else if (type == char.class) {
            return (char) 0;
        } else if (type == String.class) {
            return "";
        } else if (type.isArray()) {
            return Array.newInstance(type.getComponentType(), 0);
        }
        return null;
    }

    /**
     * The value as the parameter type wants it: numbers and booleans are converted into each
     * other, text into bytes, null into the empty value (but null stays null for a String or
     * array, where the app tells "none" by null).
     */
    public static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return type.isPrimitive() ? empty(type) : null;
        }
        if (!type.isPrimitive()) {
            if (type.isInstance(value)) {
                return value;
            }
            if (type == String.class) {
                return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8).trim()
                        : String.valueOf(value);
            }
            if (type == byte[].class && value instanceof String) {
                return ((String) value).getBytes(StandardCharsets.UTF_8);
            }
            return empty(type);
        }
        if (type == boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            return value instanceof Number && ((Number) value).doubleValue() != 0;
        }
        Number number;
        if (value instanceof Number) {
            number = (Number) value;
        } else if (value instanceof Boolean) {
            number = (Boolean) value ? 1 : 0;
        } else if (value instanceof Character) {
            number = (int) (Character) value;
        } else {
            return empty(type);
        }
        if (type == int.class) {
            return number.intValue();
        } else if (type == long.class) {
            return number.longValue();
        } else if (type == float.class) {
            return number.floatValue();
        } else if (type == double.class) {
            return number.doubleValue();
        } else if (type == short.class) {
            return number.shortValue();
        } else if (type == byte.class) {
            return number.byteValue();
        }
        return empty(type);
    }

    /** An array is copied; anything else is returned as it is. */
    public static Object copy(Object value) {
        if (value == null || !value.getClass().isArray()) {
            return value;
        }
        int length = Array.getLength(value);
        Object copy = Array.newInstance(value.getClass().getComponentType(), length);
        System.arraycopy(value, 0, copy, 0, length);
        return copy;
    }

    /** Whether the arguments of a set fit the values of a get one by one (same kinds in order). */
    public static boolean isSameShape(Object[] values, Object[] arguments) {
        if (values == null || arguments == null || values.length != arguments.length || values.length == 0) {
            return false;
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null || arguments[i] == null) {
                if (values[i] != arguments[i]) {
                    return false;
                }
                continue;
            }
            if (kind(values[i]) != kind(arguments[i])) {
                return false;
            }
        }
        return true;
    }

    private static int kind(Object value) {
        if (value instanceof Boolean) {
            return 1;
        } else if (value instanceof Float || value instanceof Double) {
            return 2;
        } else if (value instanceof Number) {
            return 3;
        } else if (value instanceof String) {
            return 4;
        }
        return value.getClass().isArray() ? 5 + value.getClass().getComponentType().getName().hashCode() : 0;
    }

    /*********************************** pictures ***********************************/

    /**
     * Colour bars with a bright band that moves down with each frame; the channel shifts the
     * colours, so channels tell apart.
     */
    public static void fillTestPattern(byte[] y, byte[] uv, int width, int height, int channel, int frameIndex) {
        int bandTop = (frameIndex * height / 8) % height;
        for (int row = 0; row < height; row++) {
            boolean isBand = row >= bandTop && row < bandTop + height / 10;
            for (int col = 0; col < width; col++) {
                int bar = col * 8 / width;
                y[row * width + col] = (byte) (isBand ? 235 : 40 + bar * 24);
            }
        }
        int chromaWidth = width / 2;
        int chromaHeight = height / 2;
        int planeSize = chromaWidth * chromaHeight;
        for (int row = 0; row < chromaHeight; row++) {
            for (int col = 0; col < chromaWidth; col++) {
                int bar = (col * 8 / chromaWidth + channel) % 8;
                uv[row * chromaWidth + col] = (byte) (64 + bar * 16);
                uv[planeSize + row * chromaWidth + col] = (byte) (192 - bar * 16);
            }
        }
    }

    /** BT.601 limited range to an opaque ARGB pixel. */
    public static int yuvToArgb(int y, int u, int v) {
        int c = y - 16;
        int d = u - 128;
        int e = v - 128;
        int r = clamp((298 * c + 409 * e + 128) >> 8);
        int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
        int b = clamp((298 * c + 516 * d + 128) >> 8);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }

    private static final int CRUISE_SLOTS = 16;

    private static int[] slots(int count, int value) {
        int[] array = new int[count];
        Arrays.fill(array, value);
        return array;
    }
}
