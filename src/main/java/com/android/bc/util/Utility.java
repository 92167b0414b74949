/*
 * Static helpers, many of them built on the application context that GlobalApplication provides.
 * They cover resources, unit conversion, logs that name the calling frame, toasts moved onto the
 * main thread, typed reads and writes of one preferences file, choices among a channel's encode
 * profiles, file and asset copying, network state, locale and time. The shared state is the last
 * click time, a main-thread Handler made on first need and one Gson instance. Gson stores string
 * lists in preferences as JSON text and reads the country asset. Many helpers return an empty,
 * null, false or zero value rather than throwing when their input or context is missing.
 */
package com.android.bc.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.android.bc.component.BCToast;
import com.android.bc.deviceconfig.DeviceSetupConfig.CountryItem;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeSel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * App-wide helpers: resources of the application context, the app's shared-preferences store,
 * unit conversion, files, network, time and a few text helpers.
 */
public class Utility {
    private static final String TAG = "Utility";

    /**
     * Name of the app's preferences file; everything written by setShareFileData lives here.
     */
    public static final String SHARE_FILE_NAME = "BCShareFile";

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * Two clicks closer than this count as one, see isFastClick.
     */
    private static final long FAST_CLICK_INTERVAL_MS = 500;

    /**
     * A picture or video must have at least this many pixels (1280 x 720) to count as high
     * quality.
     */
    private static final long HIGH_QUALITY_MIN_PIXELS = 1280L * 720L;

    /**
     * One value is shared by every caller of isFastClick, so a click in one screen counts against
     * the next click anywhere in the app.
     */
    private static long sLastClickTime = 0;

    /**
     * Created on the first toast requested off the main thread, then reused by runOnMainThread.
     */
    private static Handler sMainHandler;

    /**
     * The one Gson used for the string lists in preferences and for the country list asset.
     */
    private static final Gson sGson = new Gson();

    // ---------------------------------------------------------------------------------------
    // Context and resources
    // ---------------------------------------------------------------------------------------

    public static Context getApplicationContext() {
        // getResString and getIsLandscape test this result for null; the other resource helpers
        // use it directly.
        return GlobalApplication.getInstance();
    }

    public static String getResString(int resId) {
        Context context = getApplicationContext();
        if (context == null) {
            Log.e(TAG, "(getResString) --- no application context yet");
            return "";
        }
        return context.getResources().getString(resId);
    }

    public static int getResColor(int resId) {
        return ContextCompat.getColor(getApplicationContext(), resId);
    }

    public static float getResDimention(int resId) {
        return getApplicationContext().getResources().getDimension(resId);
    }

    /**
     * The app switches its theme through AppCompatDelegate (see GlobalApplication.setNightMode),
     * so the default night mode tells whether the dark theme is on.
     */
    public static boolean getIsNightMode() {
        // MODE_NIGHT_FOLLOW_SYSTEM and the other modes count as false here, even when the system
        // itself is dark.
        return AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
    }

    public static boolean getIsLandscape() {
        Context context = getApplicationContext();
        if (context == null) {
            return false;
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int dip2px(float dpValue) {
        float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. At
        // density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(int dpValue) {
        return dip2px((float) dpValue);
    }

    public static int px2dip(int pxValue) {
        float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        // The inverse of dip2px with the same rounding: 100 px at density 3 gives 33.33 + 0.5,
        // cast to 33.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int sp2px(int spValue) {
        // scaledDensity includes the user's font-size setting, so the same sp value gives more
        // pixels when larger text is chosen.
        float fontScale = getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * A dp length in pixels, scaled like text (so it follows the user's font size).
     */
    public static int dip2sp(int dpValue) {
        float fontScale = getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (dpValue * fontScale + 0.5f);
    }

    public static Animation getRotateProgressAnimation() {
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn about the view's centre per second, repeated until cleared. The linear
        // interpolator keeps the speed even, with no pause between turns.
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    // ---------------------------------------------------------------------------------------
    // Logs and toasts
    // ---------------------------------------------------------------------------------------

    /**
     * The frame of the method that called into Utility.
     */
    private static StackTraceElement getCallerFrame() {
        // The trace starts with frames of the runtime and Thread.getStackTrace itself, followed by
        // this class's own frames. The filter skips all of them, so the first frame left belongs
        // to whoever called the Utility method.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stack) {
            String className = element.getClassName();
            if (!className.equals(Utility.class.getName()) && !className.equals(Thread.class.getName())
                    && !className.startsWith("dalvik.") && !className.startsWith("java.lang.")) {
                return element;
            }
        }
        // Reached only when every frame was filtered out. describe and logProcess print "unknown"
        // for it.
        return null;
    }

    private static String describe(StackTraceElement frame) {
        if (frame == null) {
            return "unknown";
        }
        // For example "com.example.Foo.bar(Foo.java:42)".
        return frame.getClassName() + "." + frame.getMethodName() + "(" + frame.getFileName() + ":" + frame.getLineNumber() + ")";
    }

    /**
     * Logs the place that reached an unexpected state.
     */
    public static void showErrorTag() {
        Log.e(TAG, "error at " + describe(getCallerFrame()));
    }

    public static void showErrorTag(String message) {
        Log.e(TAG, "error at " + describe(getCallerFrame()) + " --- " + message);
    }

    public static void showErrorTag(String tag, String message) {
        Log.e(tag, "error at " + describe(getCallerFrame()) + " --- " + message);
    }

    /**
     * Logs the calling method with the current process and thread.
     */
    public static void logProcess(String tag) {
        StackTraceElement frame = getCallerFrame();
        // Only the method name is printed here, without the class or line that showErrorTag adds.
        Log.d(tag, "(" + (frame == null ? "unknown" : frame.getMethodName()) + ") --- pid = "
                + android.os.Process.myPid() + ", thread = " + Thread.currentThread().getName());
    }

    private static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, inside the caller. From any other thread
        // it is queued, so the toast comes later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // Synchronized so that two background threads showing toasts at the same moment do not
            // each create a handler.
            synchronized (Utility.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
            sMainHandler.post(runnable);
        }
    }

    public static void showToast(String msg) {
        runOnMainThread(() -> BCToast.showToast(getApplicationContext(), msg));
    }

    public static void showToast(int resId) {
        runOnMainThread(() -> BCToast.showToast(getApplicationContext(), resId));
    }

    public static void showToast(int resId, int duration) {
        runOnMainThread(() -> BCToast.showToast(getApplicationContext(), resId, duration));
    }

    // ---------------------------------------------------------------------------------------
    // The app's shared-preferences store
    // ---------------------------------------------------------------------------------------

    public static SharedPreferences getBCSharedPreferences(Context context) {
        // context must not be null. Every overload below goes through here, so they all read and
        // write the single private file named by SHARE_FILE_NAME.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return appContext.getSharedPreferences(SHARE_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value of the key as any type, or null.
     */
    private static Object getStoredValue(Context context, String key) {
        // Reads the whole map. It is used only after a typed getter has thrown because the key
        // holds another type.
        return getBCSharedPreferences(context).getAll().get(key);
    }

    public static boolean getShareFileData(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = getBCSharedPreferences(context);
        try {
            // getBoolean throws ClassCastException when the key holds a non-boolean. A stored
            // String "true" then gives true, while any other type gives the default.
            return sp.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            Object value = getStoredValue(context, key);
            if (value instanceof String) {
                return Boolean.parseBoolean((String) value);
            }
            return defaultValue;
        }
    }

    public static int getShareFileData(Context context, String key, int defaultValue) {
        SharedPreferences sp = getBCSharedPreferences(context);
        try {
            return sp.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            Object value = getStoredValue(context, key);
            // Any stored number is narrowed. A long 5000000000 comes back as its low 32 bits, and
            // a float 2.9 as 2.
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            return defaultValue;
        }
    }

    public static long getShareFileData(Context context, String key, long defaultValue) {
        SharedPreferences sp = getBCSharedPreferences(context);
        try {
            return sp.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            Object value = getStoredValue(context, key);
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
            return defaultValue;
        }
    }

    public static String getShareFileData(Context context, String key, String defaultValue) {
        SharedPreferences sp = getBCSharedPreferences(context);
        try {
            return sp.getString(key, defaultValue);
        } catch (ClassCastException e) {
            Object value = getStoredValue(context, key);
            // Any other stored type is turned into text, so an int 5 gives "5" and a boolean gives
            // "true" or "false".
            return value == null ? defaultValue : String.valueOf(value);
        }
    }

    /**
     * A string list saved with setShareFileData(Context, String, List). Never null: a key that was
     * never written gives an empty list.
     */
    public static List<String> getShareFileData(Context context, String key) {
        String json;
        try {
            // A key holding a non-string throws here and is treated like a key that was never
            // written.
            json = getBCSharedPreferences(context).getString(key, null);
        } catch (ClassCastException e) {
            json = null;
        }
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            // The TypeToken is needed because the list's element type is erased at run time.
            // fromJson can return null, which becomes an empty list below.
            List<String> list = sGson.fromJson(json, new TypeToken<ArrayList<String>>() {
            }.getType());
            return list != null ? list : new ArrayList<>();
        } catch (RuntimeException e) {
            Log.e(TAG, "(getShareFileData) --- bad list under " + key);
            return new ArrayList<>();
        }
    }

    public static void setShareFileData(Context context, String key, boolean value) {
        // apply writes to disk in the background. The new value is in the shared in-memory map at
        // once, so a getShareFileData right after sees it.
        getBCSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setShareFileData(Context context, String key, int value) {
        getBCSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void setShareFileData(Context context, String key, long value) {
        getBCSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static void setShareFileData(Context context, String key, String value) {
        getBCSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void setShareFileData(Context context, String key, List<String> value) {
        // A null list is saved as "[]", so reading it back gives an empty list rather than null.
        String json = sGson.toJson(value != null ? value : new ArrayList<String>());
        getBCSharedPreferences(context).edit().putString(key, json).apply();
    }

    // ---------------------------------------------------------------------------------------
    // Collections and numbers
    // ---------------------------------------------------------------------------------------

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Whether position is a valid index of a list of the given size.
     */
    public static boolean isInList(int position, int size) {
        // With size 3, positions 0 to 2 pass and -1 and 3 fail. With size 0, nothing passes.
        return position >= 0 && position < size;
    }

    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // The time is stored even on a fast click. Clicks at 1000, 1400 and 1800 ms are therefore
        // all fast after the first, because each gap is 400 ms. The very first call compares
        // against 0 and is never fast.
        boolean isFast = now - sLastClickTime < FAST_CLICK_INTERVAL_MS;
        sLastClickTime = now;
        return isFast;
    }

    public static void threadSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again after sleep cleared it, so code further up can still
            // see the interruption. The method returns early in that case.
            Thread.currentThread().interrupt();
        }
    }

    public static void threadSleep(int millis) {
        threadSleep((long) millis);
    }

    /**
     * The digits of input, or defaultValue when input has none. "80a80" gives "8080".
     */
    public static String numberIntercept(String defaultValue, String input) {
        if (input == null) {
            return defaultValue;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Only ASCII digits are kept, so digits of other scripts are dropped along with
            // letters.
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.length() == 0 ? defaultValue : sb.toString();
    }

    /**
     * Compares dotted version names part by part: 1 if version1 is newer, -1 if older, 0 if the
     * same. Missing parts count as 0, so "5.31" equals "5.31.0.0".
     */
    public static int compareVersionName(String version1, String version2) {
        if (version1 == null || version2 == null) {
            throw new IllegalArgumentException("version name is null");
        }
        // split drops trailing empty strings, so "5.31." counts as "5.31". A leading dot gives an
        // empty first part, which parses as 0.
        String[] parts1 = version1.trim().split("\\.");
        String[] parts2 = version2.trim().split("\\.");
        int count = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < count; i++) {
            // The parts are compared as numbers, not as text. "5.31.2" against "5.4" compares 5
            // with 5, then 31 with 4, and returns 1.
            long v1 = i < parts1.length ? parseVersionPart(parts1[i]) : 0;
            long v2 = i < parts2.length ? parseVersionPart(parts2[i]) : 0;
            if (v1 != v2) {
                return v1 > v2 ? 1 : -1;
            }
        }
        return 0;
    }

    private static long parseVersionPart(String part) {
        // Non-digits are stripped first, so "3b" counts as 3 and a part without digits counts as
        // 0.
        String digits = numberIntercept("0", part);
        try {
            // Only digit strings too long for a long fail here, and they count as 0.
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A size in KB as text, e.g. 1536 gives "1.50MB" and 3145728 gives "3.00GB". Callers pass
     * the SDK's disk sizes (MB) times 1024.
     */
    public static String convertCapacity(long kbytes) {
        final long mb = 1024;
        final long gb = mb * 1024;
        final long tb = gb * 1024;
        // Each unit starts at exactly 1024 of the one below. 1024 gives "1.00MB", while 1023 stays
        // "1023KB" with no decimals.
        if (kbytes >= tb) {
            // Locale.US keeps the decimal point a "." whatever the phone's language.
            return String.format(Locale.US, "%.2fTB", (double) kbytes / tb);
        } else if (kbytes >= gb) {
            return String.format(Locale.US, "%.2fGB", (double) kbytes / gb);
        } else if (kbytes >= mb) {
            return String.format(Locale.US, "%.2fMB", (double) kbytes / mb);
        }
        return kbytes + "KB";
    }

    /**
     * Little-endian 16-bit PCM samples from bytes; a trailing odd byte is dropped.
     */
    public static short[] toShortArray(byte[] bytes) {
        if (bytes == null) {
            return new short[0];
        }
        // Integer division drops an odd final byte: 5 bytes give 2 samples.
        short[] shorts = new short[bytes.length / 2];
        // Wrapping only shorts.length * 2 bytes keeps get from reading the odd byte. Little-endian
        // means bytes 0x01, 0x02 become 0x0201, which is 513.
        ByteBuffer.wrap(bytes, 0, shorts.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
        return shorts;
    }

    public static byte[] toByteArray(short[] shorts) {
        if (shorts == null) {
            return new byte[0];
        }
        // The reverse of toShortArray: each sample becomes two bytes, low byte first, so 513 gives
        // 0x01, 0x02.
        ByteBuffer buffer = ByteBuffer.allocate(shorts.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asShortBuffer().put(shorts);
        return buffer.array();
    }

    public static String getMD5(String text) {
        if (text == null) {
            // A null input is hashed as the empty string, never rejected.
            text = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // The & 0xff makes negative bytes print as 80 to ff instead of with a sign. The 16
                // digest bytes give 32 lower-case hex characters.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked, so callers need no try block.
            throw new IllegalStateException("MD5 not available", e);
        }
    }

    public static boolean isEmailAddress(String text) {
        return text != null && EMAIL_PATTERN.matcher(text.trim()).matches();
    }

    /**
     * The UID at the start of a raw buffer from the SDK (letters and digits up to the first other
     * character, such as the terminating zero), or null if there is none.
     */
    public static String flitUID(String uid) {
        if (uid == null) {
            return null;
        }
        String trimmed = uid.trim();
        int end = 0;
        // The < 128 test keeps ASCII letters and digits only, because isLetterOrDigit also accepts
        // letters from other scripts. "ab12" followed by a zero character gives "ab12".
        while (end < trimmed.length() && Character.isLetterOrDigit(trimmed.charAt(end))
                && trimmed.charAt(end) < 128) {
            end++;
        }
        // Text that starts with any other character, such as "-ab", has no UID and gives null.
        return end == 0 ? null : trimmed.substring(0, end);
    }

    // ---------------------------------------------------------------------------------------
    // Encode profiles of a channel
    // ---------------------------------------------------------------------------------------

    /**
     * The resolution id selected for one stream of sel, or -1 if that stream has no settings.
     */
    private static int getSelResolutionId(EncodeCurrentSel sel, int stream) {
        EncodeSel encodeSel;
        // Any stream value other than main or sub reads the extends selection.
        switch (stream) {
            case EncodeCurrentSel.STREAM_MAIN:
                encodeSel = sel.getMainEncodeSel();
                break;
            case EncodeCurrentSel.STREAM_SUB:
                encodeSel = sel.getSubEncodeSel();
                break;
            default:
                encodeSel = sel.getExtendsEncodeSel();
                break;
        }
        // The -1 then takes part in getCurAbility's id comparisons like any other id.
        if (encodeSel == null || encodeSel.getEncodeCFG() == null) {
            return -1;
        }
        return encodeSel.getEncodeCFG().getResolutionID();
    }

    /**
     * The profile (main, sub and extends resolution combination) that the three ids select. When
     * no combination has all three, the one matching main and sub is taken; null if none.
     */
    public static EncodeProfile getCurAbility(List<EncodeProfile> profiles, int mainResolutionId,
                                              int subResolutionId, int extendsResolutionId) {
        if (profiles == null) {
            return null;
        }
        EncodeProfile mainAndSub = null;
        for (EncodeProfile profile : profiles) {
            // Profiles missing main or sub are skipped. The extends part is optional and is only
            // checked for the exact match below.
            if (profile == null || profile.getMainProfile() == null || profile.getSubProfile() == null) {
                continue;
            }
            if (profile.getMainProfile().getResolutionID() != mainResolutionId
                    || profile.getSubProfile().getResolutionID() != subResolutionId) {
                continue;
            }
            // An exact match returns at once; otherwise the first main-and-sub match is kept. With
            // A (1, 2, 3) and B (1, 2, 4), ids 1, 2, 4 give B and ids 1, 2, 9 give A.
            if (profile.getExtendsProfile() != null
                    && profile.getExtendsProfile().getResolutionID() == extendsResolutionId) {
                return profile;
            }
            if (mainAndSub == null) {
                mainAndSub = profile;
            }
        }
        return mainAndSub;
    }

    public static EncodeProfile getCurAbility(List<EncodeProfile> profiles, EncodeCurrentSel sel) {
        if (sel == null) {
            return null;
        }
        // The three resolution ids of the current selection are looked up separately, then matched
        // together.
        return getCurAbility(profiles, getSelResolutionId(sel, EncodeCurrentSel.STREAM_MAIN),
                getSelResolutionId(sel, EncodeCurrentSel.STREAM_SUB), getSelResolutionId(sel, EncodeCurrentSel.STREAM_EXTENDS));
    }

    /**
     * The resolutions offered for the stream that sel.getStreamSel() names (2 main, 0 sub,
     * 1 extends), each once, in profile order. Main lists every main resolution; sub and extends
     * list those paired with the currently selected main resolution.
     */
    public static ArrayList<EncodeProfile.ResolutionProfile> getResolutionsByStream(List<EncodeProfile> profiles,
                                                                               EncodeCurrentSel sel) {
        ArrayList<EncodeProfile.ResolutionProfile> result = new ArrayList<>();
        if (profiles == null || sel == null) {
            return result;
        }
        int stream = sel.getStreamSel();
        int mainId = getSelResolutionId(sel, EncodeCurrentSel.STREAM_MAIN);
        // Ids already added, so a resolution shared by several combinations is listed only once,
        // as the first profile's ResolutionProfile.
        List<Integer> seenIds = new ArrayList<>();
        for (EncodeProfile profile : profiles) {
            if (profile == null || profile.getMainProfile() == null) {
                continue;
            }
            EncodeProfile.ResolutionProfile resolution;
            if (stream == EncodeCurrentSel.STREAM_MAIN) {
                resolution = profile.getMainProfile();
            } else {
                // For sub and extends, only combinations whose main resolution is the one now
                // selected contribute.
                if (profile.getMainProfile().getResolutionID() != mainId) {
                    continue;
                }
                // Any stream value other than main or sub is treated as extends.
                resolution = stream == EncodeCurrentSel.STREAM_SUB ? profile.getSubProfile() : profile.getExtendsProfile();
            }
            // A combination without the wanted stream is skipped rather than adding null.
            if (resolution == null || seenIds.contains(resolution.getResolutionID())) {
                continue;
            }
            seenIds.add(resolution.getResolutionID());
            result.add(resolution);
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------
    // Text views
    // ---------------------------------------------------------------------------------------

    /**
     * Makes the first occurrence of part inside text bold in builder (which holds text).
     */
    public static void boldPartOfTextView(SpannableStringBuilder builder, String text, String part) {
        if (builder == null || text == null || TextUtils.isEmpty(part)) {
            return;
        }
        int start = text.indexOf(part);
        // The offset is found in text but applied to builder. The length check keeps setSpan from
        // throwing when builder is shorter than text.
        if (start < 0 || start + part.length() > builder.length()) {
            return;
        }
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Shows text in textView with the first occurrence of link drawn in the colour linkColorRes
     * and clickable.
     */
    public static void buildLinkTextView(TextView textView, String text, String link, int linkColorRes,
                                         View.OnClickListener listener) {
        if (textView == null) {
            return;
        }
        if (text == null) {
            text = "";
        }
        SpannableString spannable = new SpannableString(text);
        // With an empty link, or a link absent from text, the plain text is still shown without a
        // span.
        int start = TextUtils.isEmpty(link) ? -1 : text.indexOf(link);
        if (start >= 0) {
            // The colour is resolved once, when the span is made, rather than on each draw.
            final int linkColor = getResColor(linkColorRes);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(linkColor);
                    // The link is drawn in its colour without the usual underline.
                    ds.setUnderlineText(false);
                }
            }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        // The movement method is what delivers taps to the ClickableSpan. The transparent
        // highlight hides the pressed background on the link.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    public static void controlKeyboardLayout(View root, View scrollToView, int keyboardMinHeight) {
        controlKeyboardLayout(root, scrollToView, keyboardMinHeight, 0);
    }

    /**
     * While the soft keyboard is up (the visible part of root is at least keyboardMinHeight
     * shorter than root), root is scrolled so that scrollToView sits above it with extraMargin to
     * spare; when the keyboard goes, the scroll is undone.
     */
    public static void controlKeyboardLayout(View root, View scrollToView, int keyboardMinHeight, int extraMargin) {
        if (root == null || scrollToView == null) {
            return;
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // This is the height of the window below the visible area. For example, with a
                // root view 2000 high and a visible bottom at 1200, 800 is hidden; with
                // keyboardMinHeight 300, that counts as a keyboard.
                int hiddenHeight = root.getRootView().getHeight() - visible.bottom;
                if (hiddenHeight > keyboardMinHeight) {
                    int[] location = new int[2];
                    scrollToView.getLocationInWindow(location);
                    // Adding the current scroll gives the view's bottom as if root were not
                    // scrolled. With top 1000, height 100, extraMargin 20 and visible bottom 1000,
                    // the scroll becomes 120. With visible bottom 1200 it is -80, and nothing
                    // moves.
                    int viewBottom = location[1] + scrollToView.getHeight() + root.getScrollY();
                    int scrollHeight = viewBottom + extraMargin - visible.bottom;
                    // Skips scrolling when the view already fits, or when root is already at the
                    // target offset.
                    if (scrollHeight > 0 && root.getScrollY() != scrollHeight) {
                        root.scrollTo(0, scrollHeight);
                    }
                } else if (root.getScrollY() != 0) {
                    root.scrollTo(0, 0);
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Files
    // ---------------------------------------------------------------------------------------

    public static boolean ensureDirectoryExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        if (dir.isDirectory()) {
            return true;
        }
        // mkdirs also returns false when another thread made the folder in the meantime. The
        // second isDirectory check counts that as success.
        return dir.mkdirs() || dir.isDirectory();
    }

    public static boolean removeFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // A path that does not exist counts as removed and returns true.
        return !file.exists() || file.delete();
    }

    /**
     * Deletes everything inside dir, keeping dir itself.
     */
    public static boolean removeDirContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        boolean isSuccess = true;
        File[] children = dir.listFiles();
        // listFiles gives null when the folder can't be read, which is reported as a failure.
        if (children == null) {
            return false;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Subfolders are emptied first, because File.delete can't remove a folder that
                // still has entries.
                isSuccess &= removeDirContents(child);
            }
            // &= keeps going after a failure, so as much as possible is deleted while false is
            // still returned.
            isSuccess &= child.delete();
        }
        return isSuccess;
    }

    public static boolean copyFile(String fromPath, String toPath) {
        if (TextUtils.isEmpty(fromPath) || TextUtils.isEmpty(toPath)) {
            return false;
        }
        File from = new File(fromPath);
        if (!from.isFile()) {
            Log.e(TAG, "(copyFile) --- no file " + fromPath);
            return false;
        }
        File to = new File(toPath);
        File parent = to.getParentFile();
        // Missing parent folders of the target are created; if that fails, nothing is copied.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // FileOutputStream truncates an existing target, and both streams close even when the copy
        // throws.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "(copyFile) --- " + e.getMessage());
            return false;
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Free bytes on the external storage where the app keeps its pictures and videos.
     */
    public static long getFreeSdCardCapacity() {
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null || !dir.exists()) {
            Context context = getApplicationContext();
            // When there is no external storage folder, the app's internal files folder is
            // measured instead.
            dir = context != null ? context.getFilesDir() : null;
        }
        if (dir == null) {
            return 0;
        }
        try {
            StatFs statFs = new StatFs(dir.getPath());
            return statFs.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            // StatFs throws IllegalArgumentException for a path it can't read, and
            // File.getUsableSpace is then used.
            return dir.getUsableSpace();
        }
    }

    /**
     * Lets the media store (gallery) know about a new or changed file.
     */
    public static void notifyFileSysUpdate(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        // A null MIME type lets the scanner go by the file itself. No callback is given, so the
        // scan finishes on its own.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    /**
     * The file path behind a file:// or content:// (media store) uri, or null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (context == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        // Asks the content provider for the DATA column. A provider without it leaves index at -1,
        // which gives null.
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "(getPathFromUri) --- " + e.getMessage());
        }
        return null;
    }

    /**
     * Copies an asset into the cache folder (once) and returns the copy's path, or null.
     */
    public static String getAssetsCacheFile(Context context, String fileName) {
        File cacheFile = new File(context.getCacheDir(), fileName);
        // A non-empty copy from an earlier call is reused without touching the asset. A
        // zero-length file is copied over again.
        if (cacheFile.isFile() && cacheFile.length() > 0) {
            return cacheFile.getAbsolutePath();
        }
        try (InputStream in = context.getAssets().open(fileName);
             OutputStream out = new FileOutputStream(cacheFile)) {
            copyStream(in, out);
            return cacheFile.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "(getAssetsCacheFile) --- " + fileName + ": " + e.getMessage());
            // A partly written copy is deleted so the next call tries again rather than reusing
            // it.
            cacheFile.delete();
            return null;
        }
    }

    /**
     * The list of countries kept as a JSON array in the assets; an empty list if it can't be read.
     */
    public static List<CountryItem> getAssetsJson(Context context, String fileName) {
        List<CountryItem> items = null;
        try {
            AssetManager assets = context.getAssets();
            try (InputStream in = assets.open(fileName); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                copyStream(in, out);
                // The whole asset is read into memory and decoded as UTF-8 before Gson parses it
                // as a list of CountryItem.
                items = sGson.fromJson(out.toString("UTF-8"), new TypeToken<ArrayList<CountryItem>>() {
                }.getType());
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "(getAssetsJson) --- " + fileName + ": " + e.getMessage());
        }
        return items != null ? items : new ArrayList<>();
    }

    /**
     * Whether a saved picture or video has at least HD resolution, which sharing to the web needs.
     */
    public static boolean isHighQuality(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        long pixels = 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile read only the size, without loading pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that is not an image leaves outWidth at -1, so it is measured as a video instead.
        if (options.outWidth > 0 && options.outHeight > 0) {
            pixels = (long) options.outWidth * options.outHeight;
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (width != null && height != null) {
                    // For example 1920 × 1080 = 2073600 passes, 1280 × 720 = 921600 passes
                    // exactly, and 640 × 480 fails.
                    pixels = Long.parseLong(width) * Long.parseLong(height);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "(isHighQuality) --- " + e.getMessage());
            } finally {
                try {
                    // release runs on every path. Catching Exception covers whatever it may throw.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return pixels >= HIGH_QUALITY_MIN_PIXELS;
    }

    // ---------------------------------------------------------------------------------------
    // Network
    // ---------------------------------------------------------------------------------------

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    public static BC_NET_TYPE getNetworkType(Context context) {
        return BC_NET_TYPE.getNetWorkTypeByNetWork(getActiveNetworkInfo(context));
    }

    /**
     * The active network as text for diagnostics, e.g. "WIFI connected" or "none".
     */
    public static String getNetworkState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return "none";
        }
        // A network that is not connected shows its state instead, as in "MOBILE CONNECTING".
        return info.getTypeName() + (info.isConnected() ? " connected" : " " + info.getState());
    }

    // ---------------------------------------------------------------------------------------
    // Locale
    // ---------------------------------------------------------------------------------------

    /**
     * Country code of the phone's locale, e.g. "US".
     */
    public static String getUserCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Country code of the SIM card (lower case, e.g. "us"), or "" without one.
     */
    public static String getUserSimCountry() {
        Context context = getApplicationContext();
        if (context == null) {
            return "";
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return "";
        }
        String country = manager.getSimCountryIso();
        return country == null ? "" : country;
    }

    /**
     * Language and country of the phone's locale, e.g. "en-US".
     */
    public static String getCurrentLanguage() {
        Locale locale = Locale.getDefault();
        if (TextUtils.isEmpty(locale.getCountry())) {
            // A locale without a country gives only the language, such as "de" instead of "de-DE".
            return locale.getLanguage();
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getCurrentLanguageNoCountry() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The language code of the phone's locale, e.g. "de".
     */
    public static String getLanguageOfCountry() {
        return Locale.getDefault().getLanguage();
    }

    // ---------------------------------------------------------------------------------------
    // Time
    // ---------------------------------------------------------------------------------------

    /**
     * Seconds since 1970 (UTC) of the calendar's moment.
     */
    public static long getUTC(Calendar calendar) {
        // Integer division drops the milliseconds.
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * A moment given in seconds since 1970 as a calendar in the phone's time zone.
     */
    public static Calendar getLocalTime(Long utcSeconds) {
        Calendar calendar = Calendar.getInstance();
        // A null value gives the start of 1970 UTC, shown in the phone's time zone.
        calendar.setTimeInMillis(utcSeconds == null ? 0 : utcSeconds * 1000);
        return calendar;
    }

    public static String getUTCTimeStr() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date()) + " UTC";
    }

    /**
     * A duration in seconds as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String getFileTimeStrFromSecond(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // 3725 seconds gives 1 hour, 2 minutes and 5 seconds, so "01:02:05". 125 gives "02:05".
        // Hours are not capped, so 360000 gives "100:00:00".
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * A local time from the device's search results. Its 14 digits are read as year, month, day,
     * hour, minute and second, so "2024-03-05 07:08:09" and "20240305070809" both work. Null if
     * the text does not hold such a time.
     */
    public static Calendar getCalendarByString(String text) {
        if (text == null) {
            return null;
        }
        // Every non-digit is removed, and only the first 14 digits are used, so trailing
        // milliseconds are ignored.
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.length() < 14) {
            Log.e(TAG, "(getCalendarByString) --- bad time " + text);
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // Strict parsing rejects month 13 or day 32 instead of rolling them into the next month.
        format.setLenient(false);
        try {
            // The digits are read as time in the phone's default zone, the zone the formatter
            // uses.
            Date date = format.parse(digits.substring(0, 14));
            if (date == null) {
                return null;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        } catch (java.text.ParseException e) {
            Log.e(TAG, "(getCalendarByString) --- bad time " + text);
            return null;
        }
    }

    /**
     * Whether the phone's time zone observes daylight saving this year. If it does, startDate and
     * endDate are set to the moments (to the hour) it begins and ends; otherwise they are left
     * alone.
     */
    public static boolean getPhoneDst(Date startDate, Date endDate) {
        TimeZone timeZone = TimeZone.getDefault();
        if (!timeZone.useDaylightTime()) {
            return false;
        }
        Calendar calendar = Calendar.getInstance(timeZone);
        int year = calendar.get(Calendar.YEAR);
        calendar.clear();
        // clear() first zeroes the milliseconds, so the year bounds fall exactly on midnight of 1
        // January.
        calendar.set(year, Calendar.JANUARY, 1, 0, 0, 0);
        long time = calendar.getTimeInMillis();
        calendar.set(year + 1, Calendar.JANUARY, 1, 0, 0, 0);
        long yearEnd = calendar.getTimeInMillis();
        final long hour = 3600 * 1000L;

        Long start = null;
        Long end = null;
        boolean wasInDst = timeZone.inDaylightTime(new Date(time));
        // Steps an hour at a time through the local year and records the first hourly moment on
        // the new side of each change. In the southern hemisphere the year starts in daylight
        // time, so the end is found before the start.
        for (time += hour; time < yearEnd; time += hour) {
            boolean inDst = timeZone.inDaylightTime(new Date(time));
            if (inDst != wasInDst) {
                if (inDst) {
                    start = time;
                } else {
                    end = time;
                }
                wasInDst = inDst;
            }
        }
        // A zone with daylight rules but no change within this year gives false and leaves the
        // dates unchanged.
        if (start == null || end == null) {
            return false;
        }
        if (startDate != null) {
            startDate.setTime(start);
        }
        if (endDate != null) {
            endDate.setTime(end);
        }
        return true;
    }
}
