/*
 * Robolectric tests that drive the app through AppDriver from launch, through the device list,
 * into live view, playback, PTZ, talk and picture-in-picture, against devices that SimSdk answers
 * for. Most tests save a device into both the SDK and the database, then open its live view by
 * tapping it in the list. They check two kinds of result: SimSdk's recorded state (live streams,
 * talk, PTZ arguments, guard and cruise values, presets) and what the app shows or writes (titles,
 * toasts, drawn pixels, files in the album folders). setUp restarts the app with Wi-Fi,
 * permissions, a media provider and free storage in place, and tearDown calls
 * AppDriver.newProcess. The waits return false rather than throw, so each test asserts the
 * conditions it needs.
 */
package com.android.bc.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bc.AppDriver;
import com.android.bc.PlayerActivity;
import com.android.bc.PlayerPictureInPictureActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcsurface.BCGLPlayer;
import com.android.bc.component.DownLoadPicker;
import com.android.bc.component.FileListSeekBar;
import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.ALARM_DEF;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.PlaybackSearchInfo;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.playback.PlaybackSearchHelper;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkstub.SimSdk;
import com.android.bc.util.Utility;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Live view and playback, from the device list into the player, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerJobsTest {
    /** The media store as the album's folders see it: a new row's file lies under external storage. */
    public static class MediaStandIn extends ContentProvider {
        /**
         * Maps each inserted row's uri string to the RELATIVE_PATH it was inserted with; query and
         * delete look rows up by that same string.
         */
        private final Map<String, String> mRelativePaths = new HashMap<>();

        @Override
        public boolean onCreate() {
            // Returning true tells the framework the provider started, so setupContentProvider can
            // register it.
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Row ids follow the map's size: on a fresh provider the first insert into a
            // collection uri gets "/1" appended and the second gets "/2".
            Uri row = Uri.withAppendedPath(uri, String.valueOf(mRelativePaths.size() + 1));
            // A missing RELATIVE_PATH stores null, and query then treats that row as absent and
            // returns an empty cursor.
            mRelativePaths.put(row.toString(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column is offered; the projection, selection and order are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            String relative = mRelativePaths.get(uri.toString());
            if (relative != null) {
                // Each known row resolves to a file named "row" under external storage plus its
                // relative path, so a caller sees the folder it asked for as the file's parent.
                cursor.addRow(new Object[]{new File(Environment.getExternalStorageDirectory(), relative + "/row").getPath()});
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Reports one row deleted when the uri was known and zero otherwise, removing the row
            // from later queries.
            return mRelativePaths.remove(uri.toString()) == null ? 0 : 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any uri.
            return null;
        }
    }

    /**
     * JUnit makes a new test instance per test method, so each test gets its own AppDriver.
     */
    private final AppDriver mApp = new AppDriver();

    @After
    public void tearDown() {
        // Runs after every test, passing or failing, so the next test never inherits this one's
        // process state.
        AppDriver.newProcess();
    }

    @Before
    public void setUp() {
        // The app is restarted before any shadow state is set, so the settings below apply to the
        // fresh app.
        AppDriver.restart();
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is the default network; the cell-refresh and mobile-data tests replace it with a
        // mobile connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Storage and microphone are granted here; the talk-refusal test denies RECORD_AUDIO again
        // before opening the player.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // MediaStore calls for the media authority now reach MediaStandIn, which resolves new rows
        // to paths under external storage.
        Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
        // A phone with free space for downloads.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000);
    }

    /**
     * Same as the full overload, with the user name fixed to "admin".
     */
    private static Device saveDevice(String name, String uid, String password, String type, int channels) {
        return saveDevice(name, uid, "admin", password, type, channels);
    }

    /**
     * Builds the device record with an empty IP and port 9000, then adds it to the SDK and to the
     * database and device list. Each add is asserted, so a failed add stops the test here rather
     * than later in openLive.
     */
    private static Device saveDevice(String name, String uid, String user, String password, String type, int channels) {
        Device device = new Device();
        device.setDeviceName(name);
        device.setDeviceUid(uid);
        device.setDeviceIp("");
        device.setDevicePort("9000");
        device.setUserName(user);
        device.setPassword(password);
        device.setDeviceType(type);
        device.setChannelCount(channels);
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(device));
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));
        return device;
    }

    /**
     * The device thread sends a preset command and only then listens for its answer, which the simulated device
     * posts to the main looper at once: the main looper runs again only after that thread has done both.
     */
    private void clickAndLetTheDeviceSend(View root, int id, Device device) throws InterruptedException {
        // The tap runs on the main looper first, queueing the device's work.
        mApp.tap(root.findViewById(id));
        // The latch opens only when the runnable posted to the device runs, which is behind the
        // work the tap queued.
        CountDownLatch sent = new CountDownLatch(1);
        device.post(sent::countDown);
        // The wait is capped at five seconds, and the assertion fails the test if the device has
        // not reached the runnable by then.
        assertTrue(sent.await(5, TimeUnit.SECONDS));
    }

    /** Lets the main looper and the device threads run until the condition holds (see AppDriver.waitFor). */
    private boolean waitFor(BooleanSupplier condition) {
        // AppDriver.waitFor signals a timeout by throwing AssertionError; that is turned into
        // false here, so callers that ignore the result go on and let a later assertion fail.
        try {
            mApp.waitFor("the condition", condition);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** From the app's start, taps the device in the list (its picture or its header) and waits for the player. */
    private PlayerActivity openLive(Device device, int viewId) throws InterruptedException {
        // Starts the app and stops at its main screen.
        Activity main = mApp.launchToMain();
        // The result is ignored: a device that never opens shows up as the player assertion below
        // failing.
        waitFor(() -> device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED);
        mApp.click(main.getWindow().getDecorView(), viewId);
        // The lambda cannot assign a local variable, so the followed activity is kept in a
        // one-element array.
        Activity[] player = new Activity[1];
        // The wait succeeds once mApp.follow returns a non-null activity from the main screen.
        waitFor(() -> (player[0] = mApp.follow(main, 100)) != null);
        // The failure message is the followed activity itself (or "null"), showing what opened
        // instead of the player.
        assertTrue(String.valueOf(player[0]), player[0] instanceof PlayerActivity);
        return (PlayerActivity) player[0];
    }

    private PlayerActivity openLive(Device device) throws InterruptedException {
        // Opens the player by tapping the device's snapshot picture rather than its header.
        return openLive(device, R.id.recycle_item_snapshot);
    }

    private static boolean isLive(Device device, Channel channel) {
        // All three must hold: the channel's preview status is -3, a frame has reached the app,
        // and SimSdk has the stream open for this device handle and channel id.
        return channel.getPreviewStatus() == -3 && channel.getPreviewFrameData() != null
                && SimSdk.get().isLiveOpen(device.getDeviceHandle(), channel.getChannelId());
    }

    private static String title(Activity player) {
        // The title is the first text in the navigator bar, such as "Channel 01".
        return AppDriver.texts(player.findViewById(R.id.player_navigator_bar)).get(0);
    }

    /**
     * Shared by every touch call, so each MOVE and UP carries the down time of the latest DOWN;
     * only one gesture can be in progress at a time.
     */
    private static long sDownTime;

    private static void touch(View v, int action, float x, float y) {
        // A DOWN starts a new gesture and records its time; later events reuse it.
        if (action == MotionEvent.ACTION_DOWN) {
            sDownTime = SystemClock.uptimeMillis();
        }
        // The event has meta state 0 and goes straight to the view's dispatchTouchEvent, not
        // through the window.
        MotionEvent e = MotionEvent.obtain(sDownTime, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event is recycled once dispatched, since obtain takes it from a shared pool.
        e.recycle();
    }

    private void press(View v, float x, float y) throws InterruptedException {
        // A tap: DOWN, a 50 ms idle, then UP.
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        mApp.idle(50);
        touch(v, MotionEvent.ACTION_UP, x, y);
        mApp.idle(100);
        // The real sleep between the two idles gives threads outside the main looper time to act
        // on the tap.
        Thread.sleep(50);
        mApp.idle(100);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Searches depth first, checking the view itself before its children, and returns the
        // first match or null.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The calendar's shown cell of the day (its month pages' cells are the library's DayViews), or null. */
    private static View dayCell(View v, CalendarDay day) {
        // Hidden views and everything under them are skipped, so a cell on a month page that is
        // not shown never matches.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The cell class is matched by simple name and called through reflection, because DayView
        // is not referenced directly here.
        if (v.getClass().getSimpleName().equals("DayView")) {
            try {
                Method getDate = v.getClass().getMethod("getDate");
                // setAccessible lets the call through even if DayView itself is not accessible
                // from this package.
                getDate.setAccessible(true);
                return day.equals(getDate.invoke(v)) ? v : null;
            } catch (ReflectiveOperationException e) {
                // Any reflection failure fails the test instead of being read as "no such cell".
                throw new AssertionError(e);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = dayCell(((ViewGroup) v).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the player, drawn as the screen shows it, has the selection border's blue on the left edge at x. */
    private static boolean bordered(View player, float x, float y) {
        // The whole view is drawn into an ARGB bitmap the size of the view.
        Bitmap b = Bitmap.createBitmap(player.getWidth(), player.getHeight(), Bitmap.Config.ARGB_8888);
        player.draw(new Canvas(b));
        // Checks the three pixels from x rightward on row y; for x = 0 that is columns 0, 1 and 2.
        // x + 2 must lie inside the bitmap.
        for (int i = (int) x; i < (int) x + 3; i++) {
            int c = b.getPixel(i, (int) y);
            // A pixel counts as border blue when its blue channel is above 200 and its red below
            // 100.
            if (Color.blue(c) > 200 && Color.red(c) < 100) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the player, drawn as the screen shows it, shows one whole picture of the test pattern: its bars
     * grow lighter from left to right over the whole width, with no seam where a second picture begins.
     */
    private static boolean showsOneWholePicture(View player) {
        Bitmap b = Bitmap.createBitmap(player.getWidth(), player.getHeight(), Bitmap.Config.ARGB_8888);
        player.draw(new Canvas(b));
        // Starts at -1 so the first column can never fail the comparison.
        double last = -1;
        for (int i = 0; i < 16; i++) {
            // Samples the centre of each of 16 equal strips; on a 1080-pixel-wide view, strip 0 is
            // at x = 33 and strip 15 is at x = 1046.
            int x = (int) ((i + 0.5f) * player.getWidth() / 16);
            double sum = 0;
            for (int y = 0; y < player.getHeight(); y++) {
                int c = b.getPixel(x, y);
                // Adds up each pixel's brightness with the 0.299/0.587/0.114 luma weights, then
                // averages it over the full height.
                sum += 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
            }
            double luma = sum / player.getHeight();
            // A column more than 40 (on a 0 to 255 scale) darker than the one before counts as a
            // seam, like a second picture's dark first bar starting mid-view. Smaller dips pass.
            if (luma < last - 40) {
                return false;
            }
            last = luma;
        }
        return true;
    }

    /** The text of the toast shown last. */
    private static String toast() {
        // Returns null when no toast has been shown.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast with a custom view yields all its texts joined by spaces; a plain toast yields
        // its text.
        return toast.getView() != null ? String.join(" ", AppDriver.texts(toast.getView()))
                : ShadowToast.getTextOfLatestToast();
    }

    /** The guard point values the device keeps: enabled, point set, timeout, last action. */
    private static Object[] guard(Device device) {
        // Reads SimSdk's guard values for channel 0; the PTZ test reads index 1 (point set) and
        // index 3 (last action).
        return SimSdk.get().peekValues(device.getDeviceHandle(), 0, BC_CMD_E.E_BC_CMD_GET_GUARD);
    }

    private static Object[] lastPtz(Device device) {
        // The arguments of the last "PTZ" set on channel 0, where index 0 is the action, for
        // example "left", "stop", "zoom-in" or "preset 0". It can be null before any command,
        // which is why callers check it first.
        return SimSdk.get().getOpenDevice(device.getDeviceHandle()).getSetArguments("PTZ", 0);
    }

    private static View root(Activity activity) {
        // The decor view holds the whole window, so lookups from it also reach views outside the
        // content area.
        return activity.getWindow().getDecorView();
    }

    /** The files in one of the folders the album lists (the app's capture, record and download folders). */
    private static File[] files(String folder) {
        File[] files = new File(folder).listFiles();
        // listFiles returns null for a missing folder, which becomes an empty array so length
        // checks read 0 before the first file is written.
        return files == null ? new File[0] : files;
    }

    @Test
    public void liveViewOfOneAndSeveralChannelsSwitchesChannelQualityAndFullScreen() throws Exception {
        // A four-channel recorder, opened from its header in the list.
        Device nvr = saveDevice("Shop Recorder", "SIMNVR4CH0000002", "shop4567", "NVR", 4);
        PlayerActivity player = openLive(nvr, R.id.device_item_header);
        List<Channel> channels = nvr.getChannelListSorted();
        // The first channel plays and titles the player.
        assertTrue(waitFor(() -> isLive(nvr, channels.get(0))));
        assertEquals("Channel 01", title(player));

        // Four cells: every channel of the recorder plays.
        mApp.click(root(player), R.id.player_toolbar_screen_mode);
        // The layout menu opens as a separate window, so the four-cell choice is found in the top
        // window.
        mApp.click(AppDriver.topWindow(), R.id.four_screen_mode);
        assertTrue(waitFor(() -> channels.stream().allMatch(c -> isLive(nvr, c))));

        // A tap on the top right cell selects the second channel.
        BCGLPlayer cells = find(root(player), BCGLPlayer.class);
        // 0.75 of the width and 0.25 of the height is the centre of the top-right quarter, the
        // second channel's cell.
        press(cells, cells.getWidth() * 0.75f, cells.getHeight() * 0.25f);
        // Gives the tap time to settle before the title is read.
        mApp.idle(500);
        assertEquals("Channel 02", title(player));

        // Clear quality reopens the selected channel's live view on the main stream.
        mApp.click(root(player), R.id.player_toolbar_stream);
        mApp.click(AppDriver.topWindow(), R.id.clear_button);
        // The wait holds only once channel two is on stream type 2 and playing again after the
        // reopen.
        assertTrue(waitFor(() -> channels.get(1).getStreamType() == 2 && isLive(nvr, channels.get(1))));

        mApp.click(root(player), R.id.player_toolbar_fullscreen_button);
        // The orientation request is checked straight after the click, with no wait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void theSelectedOfFourCellsKeepsItsBorderWhenTheCellsAreRefreshed() throws Exception {
        Device nvr = saveDevice("Shop Recorder", "SIMNVR4CH0000002", "shop4567", "NVR", 4);
        PlayerActivity player = openLive(nvr, R.id.device_item_header);
        List<Channel> channels = nvr.getChannelListSorted();
        mApp.click(root(player), R.id.player_toolbar_screen_mode);
        mApp.click(AppDriver.topWindow(), R.id.four_screen_mode);
        assertTrue(waitFor(() -> channels.stream().allMatch(c -> isLive(nvr, c))));

        // The phone moves from Wi-Fi to mobile data, which refreshes every cell; the user plays on.
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes mobile data, and the connectivity broadcast lets the app
        // notice the change.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String tip = "You are on mobile data. Live view uses data traffic.";
        assertTrue(waitFor(() -> AppDriver.findText(root(player), tip) != null));
        // The tip's sibling at index 1 is the control that lets the live view go on, as in the
        // mobile-data test below.
        mApp.tap(((ViewGroup) AppDriver.findText(root(player), tip).getParent()).getChildAt(1));
        assertTrue(waitFor(() -> channels.stream().allMatch(c -> isLive(nvr, c))));

        // The first cell, the selected one, alone has the selection border.
        BCGLPlayer cells = find(root(player), BCGLPlayer.class);
        float y = cells.getHeight() * 0.25f;
        // x = 0 is the first cell's left edge and half the width is the second cell's left edge,
        // both on the top row at y.
        assertTrue(bordered(cells, 0, y));
        assertTrue(!bordered(cells, cells.getWidth() / 2f, y));
    }

    @Test
    public void aTapWhileThePageSlidesLeavesTheNextChannelWhole() throws Exception {
        Device nvr = saveDevice("Shop Recorder", "SIMNVR4CH0000002", "shop4567", "NVR", 4);
        PlayerActivity player = openLive(nvr, R.id.device_item_header);
        List<Channel> channels = nvr.getChannelListSorted();
        assertTrue(waitFor(() -> isLive(nvr, channels.get(0))));
        BCGLPlayer cells = find(root(player), BCGLPlayer.class);
        // Before any swipe, the single cell shows one picture with no seam.
        assertTrue(showsOneWholePicture(cells));

        // A swipe to the next channel, and a tap while its page still slides in.
        float w = cells.getWidth();
        float y = cells.getHeight() / 2f;
        // The drag starts at 90% of the width and moves left in five 10% steps, 30 ms of idle
        // apart, ending at 40%: a leftward drag over half the width.
        touch(cells, MotionEvent.ACTION_DOWN, w * 0.9f, y);
        for (int i = 1; i <= 5; i++) {
            mApp.idle(30);
            touch(cells, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y);
        }
        // The finger lifts where it last moved, starting the slide to the next page.
        touch(cells, MotionEvent.ACTION_UP, w * 0.4f, y);
        // The tap follows with no idle, so it lands while the page is still sliding.
        touch(cells, MotionEvent.ACTION_DOWN, w / 2, y);
        touch(cells, MotionEvent.ACTION_UP, w / 2, y);

        // The page settles on the next channel, which plays, whole.
        assertTrue(waitFor(() -> isLive(nvr, channels.get(1)) && showsOneWholePicture(cells)));
        assertEquals("Channel 02", title(player));
    }

    @Test
    public void snapshotAndClipAreSavedWhereTheAlbumReads() throws Exception {
        Device device = saveDevice("Front Door", "SIMWIFICAM000001", "front123", "IPC", 1);
        PlayerActivity player = openLive(device);
        Channel channel = device.getChannelListSorted().get(0);
        assertTrue(waitFor(() -> isLive(device, channel)));

        mApp.click(root(player), R.id.player_toolbar_capture);
        // The snapshot is written on the channel's executor.
        assertTrue(waitFor(() -> files(GlobalApplication.getInstance().getAppUserCaptureFolder()).length > 0
                && files(GlobalApplication.getInstance().getAppUserCaptureFolder())[0].length() > 0));
        // Read after the wait, which also ensured the file was not empty when it first appeared.
        File[] pictures = files(GlobalApplication.getInstance().getAppUserCaptureFolder());
        assertEquals(1, pictures.length);
        // The name starts with the device name followed by "_live_".
        assertTrue(pictures[0].getName(), pictures[0].getName().startsWith("Front Door_live_") && pictures[0].length() > 0);

        mApp.click(root(player), R.id.player_toolbar_record);
        // The record button shows as selected once recording has started.
        assertTrue(waitFor(() -> root(player).findViewById(R.id.player_toolbar_record).isSelected()));
        mApp.click(root(player), R.id.player_toolbar_record);
        // Stopping leaves exactly one clip in the record folder.
        assertTrue(waitFor(() -> files(GlobalApplication.getInstance().getAppRecordFolder()).length == 1));
        // The button clears once the stop has been handled.
        assertTrue(waitFor(() -> !root(player).findViewById(R.id.player_toolbar_record).isSelected()));
        // The device reports the saved clip: the app keeps its row and has it scanned.
        String clip = files(GlobalApplication.getInstance().getAppRecordFolder())[0].getPath();
        // The database row for the clip is keyed by its path.
        assertTrue(waitFor(() -> DBManager.getInstance().getVideoFileInfoByFileId(clip) != null));
        // The clip's path is among those handed to the media scanner.
        assertTrue(waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(clip)));
    }

    @Test
    public void talkOpensAndCloses() throws Exception {
        Device device = saveDevice("Front Door", "SIMWIFICAM000001", "front123", "IPC", 1);
        PlayerActivity player = openLive(device);
        Channel channel = device.getChannelListSorted().get(0);
        assertTrue(waitFor(() -> isLive(device, channel)));

        // Opens the talk panel; talk does not start yet.
        mApp.click(root(player), R.id.preview_talk_entry_button);
        TextView state = player.findViewById(R.id.talk_state_text);
        // The panel's state text before talk starts.
        assertEquals("Tap to talk", state.getText().toString());
        mApp.click(root(player), R.id.preview_talk_button);
        // SimSdk reports talk open on channel 0 of this device.
        assertTrue(waitFor(() -> SimSdk.get().isTalking(device.getDeviceHandle(), 0)));
        assertTrue(waitFor(() -> "You can talk now".contentEquals(state.getText())));

        // The same button stops talk again.
        mApp.click(root(player), R.id.preview_talk_button);
        assertTrue(waitFor(() -> !SimSdk.get().isTalking(device.getDeviceHandle(), 0)));
        assertTrue(waitFor(() -> "Tap to talk".contentEquals(state.getText())));
    }

    @Test
    public void ptzMovesZoomsFocusesKeepsPresetsCruiseAndGuardPoint() throws Exception {
        Device device = saveDevice("Front Door", "SIMWIFICAM000001", "front123", "IPC", 1);
        PlayerActivity player = openLive(device);
        Channel channel = device.getChannelListSorted().get(0);
        assertTrue(waitFor(() -> isLive(device, channel)));
        // Opens the PTZ page for the playing channel.
        mApp.click(root(player), R.id.preview_ptz_entry_button);

        View pad = player.findViewById(R.id.ptz_fmg_direction_control);
        // The pad takes presses once the PTZ page has read the camera.
        assertTrue(waitFor(() -> !player.findViewById(R.id.get_data_layout).isShown()));
        // Presses at 15% of the pad's width, halfway down: the pad's left side, which should send
        // "left".
        touch(pad, MotionEvent.ACTION_DOWN, pad.getWidth() * 0.15f, pad.getHeight() / 2f);
        assertTrue(waitFor(() -> lastPtz(device) != null && "left".equals(lastPtz(device)[0])));
        // Lifting the finger should send "stop".
        touch(pad, MotionEvent.ACTION_UP, pad.getWidth() * 0.15f, pad.getHeight() / 2f);
        assertTrue(waitFor(() -> lastPtz(device) != null && "stop".equals(lastPtz(device)[0])));

        ViewGroup zoom = player.findViewById(R.id.ptz_fmg_zoom_expand);
        // The first ImageView in the zoom group expands its controls.
        mApp.tap(find(zoom, ImageView.class));
        View zoomIn = AppDriver.findText(zoom, "+");
        // The press lands at (1, 1), just inside the "+" view.
        touch(zoomIn, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(waitFor(() -> lastPtz(device) != null && "zoom-in".equals(lastPtz(device)[0])));
        touch(zoomIn, MotionEvent.ACTION_UP, 1, 1);
        // The release's stop goes out on the device thread: it must be sent before the next press.
        assertTrue(waitFor(() -> lastPtz(device) != null && "stop".equals(lastPtz(device)[0])));
        // The focus controls expand the same way as zoom.
        ViewGroup focus = player.findViewById(R.id.ptz_fmg_focus_expand);
        mApp.tap(find(focus, ImageView.class));
        touch(AppDriver.findText(focus, "+"), MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(waitFor(() -> lastPtz(device) != null && "focus-near".equals(lastPtz(device)[0])));

        // The guard point: the camera has none yet; its first is marked here with the guard tab's OK, then the
        // camera is sent back to it.
        mApp.click(root(player), R.id.ptz_fmg_mark);
        // The dialog window is kept now, to check later that it closes.
        View guardDialog = AppDriver.topWindow();
        // Switches the dialog to its guard tab.
        mApp.click(guardDialog, R.id.guard_point_title);
        // Its confirm needs the guard info the dialog reads from the camera first.
        assertTrue(waitFor(() -> channel.getChannelRemoteManager().getGuardPointInfo() != null));
        // Value 0 at index 1 means the camera has no guard point yet.
        assertTrue(waitFor(() -> guard(device) != null && Integer.valueOf(0).equals(guard(device)[1])));
        // Confirming marks the guard point, after which index 1 reads 1.
        mApp.click(guardDialog, R.id.guard_point_confirm);
        assertTrue(waitFor(() -> Integer.valueOf(1).equals(guard(device)[1])));
        // The dialog closes on the camera's answer, and the page then knows its guard point.
        assertTrue(waitFor(() -> !guardDialog.isAttachedToWindow()));
        // Tapping the guard image should go to the guard point, recorded as action 2.
        mApp.click(root(player), R.id.ptz_guard_point_img);
        // Action 2 sends the camera to its guard point.
        assertTrue(waitFor(() -> Integer.valueOf(2).equals(guard(device)[3])));

        // Mark a position, go to it from the list, then delete it.
        mApp.click(root(player), R.id.ptz_fmg_mark);
        // The preset dialog is the top window once the mark button is tapped.
        View dialog = AppDriver.topWindow();
        ((TextView) dialog.findViewById(R.id.preset_point_name_edit)).setText("Gate");
        // Confirms, then lets the device thread send the preset before the looper runs its answer.
        clickAndLetTheDeviceSend(dialog, R.id.preset_point_confirm, device);
        // The device keeps the name in preset slot 0.
        assertTrue(waitFor(() -> "Gate".equals(SimSdk.get().getOpenDevice(device.getDeviceHandle()).getPresets(0)[0])));
        assertTrue(waitFor(() -> AppDriver.findText(root(player), "Gate") != null));
        mApp.clickText(root(player), "Gate");
        // Tapping the listed position sends "preset 0" for slot 0.
        assertTrue(waitFor(() -> "preset 0".equals(lastPtz(device)[0])));

        // A cruise through the position, started on the device.
        mApp.click(root(player), R.id.edit_position_btn);
        // The edit menu opens as its own window and holds the cruise choice.
        mApp.click(AppDriver.topWindow(), R.id.ptz_pop_cruise);
        // The page lists the positions once it has read the camera's cruise and its loading layer is gone.
        assertTrue(waitFor(() -> {
            // The cruise view may not exist yet, so a missing view just means "not ready".
            View route = player.findViewById(R.id.cruise_view);
            // The page is the cruise view's grandparent, and it holds the loading layer.
            View page = route == null ? null : (View) route.getParent().getParent();
            return page != null && !page.findViewById(R.id.get_data_layout).isShown() && AppDriver.findText(route, "Gate") != null;
        }));
        // Picks the position for the route, then starts the cruise.
        mApp.clickText(player.findViewById(R.id.cruise_view), "Gate");
        mApp.clickText(root(player), "Start");
        // The route as the device keeps it: presets first (preset 0, then empty slots), then each one's delay (5 s).
        // The start and the route's write reach the device from two threads, so the test waits for both.
        assertTrue(waitFor(() -> {
            // SimSdk's cruise values for channel 0: index 1 holds preset slots, index 2 their
            // delays, and index 4 the running flag.
            Object[] cruise = SimSdk.get().peekValues(device.getDeviceHandle(), 0, BC_CMD_E.E_BC_CMD_GET_CRUISE);
            // Passes once the cruise runs and the first two slots and first delay read "[0, -1]
            // [5]": preset 0, an empty slot, five seconds.
            return cruise != null && Integer.valueOf(1).equals(cruise[4])
                    && "[0, -1] [5]".equals(Arrays.toString(Arrays.copyOf((int[]) cruise[1], 2)) + " "
                    + Arrays.toString(Arrays.copyOf((int[]) cruise[2], 1)));
        }));
        // Leaves the cruise page.
        mApp.click(root(player), R.id.cancel_button);

        // Delete the position.
        mApp.click(root(player), R.id.edit_position_btn);
        // The delete choice opens a dialog, reached through mApp.dialog rather than the top
        // window.
        mApp.click(AppDriver.topWindow(), R.id.ptz_pop_delete);
        View deleteDialog = mApp.dialog().getWindow().getDecorView();
        mApp.clickText(deleteDialog, "Gate");
        // As with adding, the device thread must send the delete before the looper goes on.
        clickAndLetTheDeviceSend(deleteDialog, R.id.confirm_button, device);
        // Slot 0 is empty on the device, and the position leaves the page.
        assertTrue(waitFor(() -> SimSdk.get().getOpenDevice(device.getDeviceHandle()).getPresets(0)[0] == null));
        assertTrue(waitFor(() -> AppDriver.findText(root(player), "Gate") == null));
    }

    @Test
    public void ptzSliderBubbleIsPainted() throws Exception {
        // A pan-tilt camera whose zoom and focus are set on sliders: the PTZ page's Zoom button opens a bubble.
        SimSdk.get().findDeviceByUid("SIMWIFICAM000001").addAbilities("ZoomAndFocusSlider");
        // The ability is added to SimSdk's device before the app saves and opens it, so the camera
        // reports it from the start.
        Device device = saveDevice("Front Door", "SIMWIFICAM000001", "front123", "IPC", 1);
        PlayerActivity player = openLive(device);
        assertTrue(waitFor(() -> isLive(device, device.getChannelListSorted().get(0))));
        mApp.click(root(player), R.id.preview_ptz_entry_button);
        // The button shows once the page has read the camera's zoom and focus.
        assertTrue(waitFor(() -> AppDriver.findShown(root(player), R.id.ptz_zoom_with_slider_button) != null));
        mApp.click(root(player), R.id.ptz_zoom_with_slider_button);
        // A new top window means the bubble has opened.
        assertTrue(waitFor(() -> AppDriver.topWindow() != root(player)));

        // Its window, drawn as the screen shows it: the bubble's dark leg points down from its body to the button.
        View bubble = AppDriver.topWindow();
        // Drawing waits until the window has been laid out with a height.
        assertTrue(waitFor(() -> bubble.getHeight() > 0));
        Bitmap b = Bitmap.createBitmap(bubble.getWidth(), bubble.getHeight(), Bitmap.Config.ARGB_8888);
        bubble.draw(new Canvas(b));
        // Counts pixels of colour rgb(51, 51, 51) on the row 10 pixels above the bubble window's
        // bottom, where the leg is drawn.
        int legPixels = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            legPixels += b.getPixel(x, b.getHeight() - 10) == Color.rgb(51, 51, 51) ? 1 : 0;
        }
        assertTrue(legPixels > 0);
    }

    @Test
    public void playbackMarksDaysListsFilesPlaysSeeksAndDownloads() throws Exception {
        // Stores true under the guide-shown key before the player opens.
        Utility.setShareFileData(RuntimeEnvironment.getApplication(), "SHARE_FILE_KEY_IS_PLAYBACK_GUIDE_SHOWN", true);
        Device device = saveDevice("Front Door", "SIMWIFICAM000001", "front123", "IPC", 1);
        PlayerActivity player = openLive(device);
        Channel channel = device.getChannelListSorted().get(0);
        assertTrue(waitFor(() -> isLive(device, channel)));
        mApp.click(root(player), R.id.playback_entry_button);
        // The first listed recording's start time shows that the day's files have loaded.
        assertTrue(waitFor(() -> AppDriver.findText(root(player), "7:30:00 AM") != null));
        // Saves a picture of the playback screen under target/.
        AppDriver.shot(player, "target/player_playback.png");

        // Today and the days before it have recordings (records.days=10); tomorrow is greyed.
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DATE, 1);
        // Skipped at a month's end: tomorrow is then the 1st and its number could match another
        // cell.
        if (tomorrow.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
            // Compares the text colours of today's and tomorrow's numbers on the date strip.
            int marked = ((TextView) AppDriver.findText(root(player), "" + today.get(Calendar.DATE))).getCurrentTextColor();
            int unmarked = ((TextView) AppDriver.findText(root(player), "" + tomorrow.get(Calendar.DATE))).getCurrentTextColor();
            assertTrue(marked != unmarked);
        }

        // The month calendar opens from the date header; yesterday picked there is searched and played.
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);
        // The year, month and day as plain digits, the form the recording file names use.
        String day = String.format(Locale.US, "%tY%<tm%<td", yesterday);
        mApp.click(root(player), R.id.head_tv_date);
        // The calendar opens as a dialog and is searched from its window.
        View calendar = mApp.dialog().getWindow().getDecorView();
        MaterialCalendarView month = calendar.findViewById(R.id.calendarView);
        // It selects the picked day a moment after it opens.
        assertTrue(waitFor(() -> CalendarDay.from(today).equals(month.getSelectedDate())));
        // Yesterday lies in the previous month when today is the 1st, so the calendar first steps
        // back a page.
        if (yesterday.get(Calendar.MONTH) != today.get(Calendar.MONTH)) {
            mApp.click(calendar, R.id.last_button);
        }
        // Days with recordings can be picked once the month's days are known.
        assertTrue(waitFor(() -> dayCell(calendar, CalendarDay.from(yesterday)) != null
                && dayCell(calendar, CalendarDay.from(yesterday)).isEnabled()));
        // Only an enabled cell is tapped, and only after the month's recording days are known.
        mApp.tap(dayCell(calendar, CalendarDay.from(yesterday)));
        mApp.click(calendar, R.id.done_btn);
        // Done closes the dialog at once, with no wait.
        assertTrue(!mApp.dialog().isShowing());
        FileListSeekBar fileBar = player.findViewById(R.id.playback_tools_time_seek_bar);
        // Passes once the file bar lists files and its first file starts on yesterday's day of the
        // year.
        assertTrue(waitFor(() -> !fileBar.getFlies().isEmpty() && fileBar.getFlies().get(0).getFileStartTime()
                .get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)));

        mApp.clickText(root(player), "7:30:00 AM");
        // Playback status 6 together with a frame and SimSdk's started state means the file is
        // playing.
        assertTrue(waitFor(() -> channel.getPlaybackStatus() == 6 && channel.getPlaybackFrameData() != null
                && SimSdk.get().getPlaybackState(device.getDeviceHandle(), 0) == SimSdk.PLAYBACK_STARTED));

        // Tapping a later file seeks the device to it.
        mApp.clickText(root(player), "8:05:00 AM");
        // The open file's name holds the day's digits followed by 080500, the later file's start.
        assertTrue(waitFor(() -> channel.getPlaybackOpenFile() != null
                && channel.getPlaybackOpenFile().getFileName().contains(day + "080500") && channel.getPlaybackStatus() == 6));
        // The device's open time has moved to the later file's minute.
        assertEquals(5, device.getCurPlaybackOpenTime().get(Calendar.MINUTE));

        // Alarm only: the motion recording stays, the timer recording goes; the AI types can be picked.
        mApp.clickText(root(player), "Alarm only");
        // The timer recording leaves the list once the filter applies.
        assertTrue(waitFor(() -> AppDriver.findText(root(player), "7:30:00 AM") == null));
        // The result is ignored; the assertion below fails with the screen's texts as its message.
        waitFor(() -> AppDriver.texts(root(player)).contains("8:05:00 AM"));
        List<String> texts = AppDriver.texts(root(player));
        assertTrue(texts.toString(), texts.containsAll(List.of("Motion", "Person", "Vehicle", "8:05:00 AM")));

        mApp.click(root(player), R.id.im_playback_download);
        mApp.click(root(player), R.id.start_download_button);
        // Passes once exactly one non-empty file is in the download folder.
        assertTrue(waitFor(() -> files(GlobalApplication.getInstance().getDownloadFolder()).length == 1
                && files(GlobalApplication.getInstance().getDownloadFolder())[0].length() > 0));
        assertTrue(files(GlobalApplication.getInstance().getDownloadFolder())[0].length() > 0);
    }

    @Test
    public void pictureInPictureOpensAndReturnsToLive() throws Exception {
        Device device = saveDevice("Front Door", "SIMWIFICAM000001", "front123", "IPC", 1);
        PlayerActivity player = openLive(device);
        Channel channel = device.getChannelListSorted().get(0);
        assertTrue(waitFor(() -> isLive(device, channel)));

        // "More" opens a menu window holding the picture-in-picture button.
        mApp.clickText(root(player), "More");
        mApp.click(AppDriver.topWindow(), R.id.enter_picture_in_picture_button);
        // Follows the activity the player starts, allowing 500 for it.
        Activity pip = mApp.follow(player, 500);
        assertTrue(String.valueOf(pip), pip instanceof PlayerPictureInPictureActivity);
        assertTrue(pip.isInPictureInPictureMode());
        // The full player closes once picture-in-picture takes over.
        assertTrue(player.isFinishing());
        assertTrue(waitFor(() -> isLive(device, channel)));

        // The user expands the small window: the system leaves picture-in-picture.
        pip.onPictureInPictureModeChanged(false, pip.getResources().getConfiguration());
        // Leaving picture-in-picture starts the full player again.
        Activity back = mApp.follow(pip, 500);
        assertTrue(String.valueOf(back), back instanceof PlayerActivity);
        assertTrue(pip.isFinishing());
        assertTrue(waitFor(() -> isLive(device, channel)));
    }

    @Test
    public void viewerGetsNoTalkOrPtzButPlayback() throws Exception {
        // Saved with the user "viewer" rather than "admin".
        Device device = saveDevice("Front Door", "SIMWIFICAM000001", "viewer", "viewer123", "IPC", 1);
        PlayerActivity player = openLive(device);
        Channel channel = device.getChannelListSorted().get(0);
        assertTrue(waitFor(() -> isLive(device, channel)));
        List<String> texts = AppDriver.texts(root(player));
        // Playback is offered to this user, and talk and PTZ are not.
        assertTrue(texts.toString(), texts.contains("Playback") && !texts.contains("Talk") && !texts.contains("PTZ"));
    }

    @Test
    public void talkIsRefusedWithoutMicrophoneOrLivePicture() throws Exception {
        Device device = saveDevice("Front Door", "SIMWIFICAM000001", "front123", "IPC", 1);
        // Takes back the microphone that setUp granted, before the player opens.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        PlayerActivity player = openLive(device);
        Channel channel = device.getChannelListSorted().get(0);
        assertTrue(waitFor(() -> isLive(device, channel)));
        mApp.click(root(player), R.id.preview_talk_entry_button);
        mApp.click(root(player), R.id.preview_talk_button);
        // Gives the refusal toast time to show.
        mApp.idle(500);
        assertEquals("Allow the app to use the microphone to talk", toast());
        assertTrue(!SimSdk.get().isTalking(device.getDeviceHandle(), 0));

        // With the microphone allowed but the live view stopped, talk waits for the picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The play button stops the live view.
        mApp.click(root(player), R.id.player_toolbar_play);
        assertTrue(waitFor(() -> !SimSdk.get().isLiveOpen(device.getDeviceHandle(), 0)));
        mApp.click(root(player), R.id.preview_talk_button);
        mApp.idle(500);
        // With the microphone allowed, talk is now refused because no live picture is playing.
        assertEquals("Start the live view first", toast());
        assertTrue(!SimSdk.get().isTalking(device.getDeviceHandle(), 0));
    }

    @Test
    public void playbackListsNothingForATypeWithoutRecordings() throws Exception {
        Utility.setShareFileData(RuntimeEnvironment.getApplication(), "SHARE_FILE_KEY_IS_PLAYBACK_GUIDE_SHOWN", true);
        Device device = saveDevice("Front Door", "SIMWIFICAM000001", "front123", "IPC", 1);
        PlayerActivity player = openLive(device);
        Channel channel = device.getChannelListSorted().get(0);
        assertTrue(waitFor(() -> isLive(device, channel)));
        mApp.click(root(player), R.id.playback_entry_button);
        assertTrue(waitFor(() -> AppDriver.findText(root(player), "7:30:00 AM") != null));

        // Only person and vehicle alarms picked: the day has none, so no file is listed.
        mApp.clickText(root(player), "Alarm only");
        // Deselecting Motion leaves only person and vehicle picked.
        mApp.clickText(root(player), "Motion");
        assertTrue(waitFor(() -> AppDriver.findText(root(player), "8:05:00 AM") == null));
        // The timer recording stays hidden, since the filter is still set to alarms.
        assertEquals(null, AppDriver.findText(root(player), "7:30:00 AM"));
        // Motion picked again brings its recording back.
        mApp.clickText(root(player), "Motion");
        // Picking Motion again brings its file back.
        assertTrue(waitFor(() -> AppDriver.findText(root(player), "8:05:00 AM") != null));
    }

    /** A recording of the channel on today's date from h1:m1 to h2:m2, of the type. */
    private static RemoteFileInfo recording(int h1, int m1, int h2, int m2, int type) {
        RemoteFileInfo file = new RemoteFileInfo();
        // Starts today at h1:m1 with zero seconds and milliseconds.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, h1);
        start.set(Calendar.MINUTE, m1);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // The end is a clone, so it shares the date and the zeroed seconds; recording(10, 0, 10,
        // 10, t) spans 10:00 to 10:10. Nothing checks that the end falls after the start.
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, h2);
        end.set(Calendar.MINUTE, m2);
        file.setFileStartTime(start);
        file.setFileEndTime(end);
        file.setFileType(type);
        return file;
    }

    @Test
    public void binocularPlaybackPairsTheLensesOverlappingFilesPastAnEarlierOne() throws Exception {
        // A binocular camera's two lenses are two channels; the second also recorded a short clip earlier.
        Device device = new Device();
        // Two channels of a device that is never added to the SDK or database; only the search
        // logic is exercised.
        Channel first = new Channel(device, 0);
        Channel second = new Channel(device, 1);
        PlaybackSearchInfo firstFiles = new PlaybackSearchInfo();
        // The first lens has one timer recording from 10:00 to 10:10.
        firstFiles.addRemoteFile(recording(10, 0, 10, 10, ALARM_DEF.BC_ALARM_IN_TIMING));
        first.setPlaybackFiles(firstFiles);
        PlaybackSearchInfo secondFiles = new PlaybackSearchInfo();
        // The second lens adds an earlier motion clip from 8:00 to 8:05, which has no partner on
        // the first lens.
        secondFiles.addRemoteFile(recording(8, 0, 8, 5, ALARM_DEF.BC_ALARM_IN_MD));
        secondFiles.addRemoteFile(recording(10, 0, 10, 10, ALARM_DEF.BC_ALARM_IN_MD));
        second.setPlaybackFiles(secondFiles);

        // The search as the binocular player's playback makes it (PlaybackController, binocular mode).
        Constructor<PlaybackSearchHelper> make = PlaybackSearchHelper.class.getDeclaredConstructor(List.class, boolean.class);
        make.setAccessible(true);
        // Built with a null list and true, the binocular setting, before the channels are given.
        PlaybackSearchHelper search = make.newInstance(null, true);
        search.resetChannels(Arrays.asList(first, second));
        List<RemoteFileInfo> shown = search.getShowingFiles();
        // Two entries: the lone 8:00 clip and one pairing of the two 10:00 files.
        assertEquals(2, shown.size());
        // A paired entry's type is the bitwise OR of both lenses' types.
        int both = ALARM_DEF.BC_ALARM_IN_TIMING | ALARM_DEF.BC_ALARM_IN_MD;
        // Exactly one entry starts at 10 and carries both types.
        assertEquals(1, shown.stream().filter(file -> file.getFileType() == both
                && file.getFileStartTime().get(Calendar.HOUR_OF_DAY) == 10).count());
    }

    @Test
    public void theDownloadPickerMeasuredBeforeItsFileCentresOnNow() throws Exception {
        // A plain activity is enough to inflate the download page.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflated with no parent, so only the measure below lays it out.
        View page = LayoutInflater.from(activity).inflate(R.layout.playback_download_layout, null);
        DownLoadPicker picker = page.findViewById(R.id.download_picker);
        // The listener writes the chosen range here; other callbacks are ignored.
        Calendar[] range = new Calendar[2];
        picker.setOnStatusChangeListener(new DownLoadPicker.OnStatusChangeListener() {
            @Override
            public void onSelectingTimeRange(Calendar startTime, Calendar endTime) {
            }

            @Override
            public void onTimeRangeSelected(Calendar startTime, Calendar endTime) {
                range[0] = startTime;
                range[1] = endTime;
            }

            @Override
            public void onResetPlayTime(Calendar playTime) {
            }

            @Override
            public void onBeginSelectTimeRange() {
            }
        });
        // Laid out before the page has given it the file to cut from.
        long now = System.currentTimeMillis();
        // Measures the page at exactly 1080 by 1920 before any file is set.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // The start lies within 2 seconds of one minute before now, so the range is centred on the
        // current time.
        assertTrue(Math.abs(range[0].getTimeInMillis() + 60_000 - now) < 2_000);
        // The range spans 120 seconds: one minute either side of now.
        assertEquals(120_000, range[1].getTimeInMillis() - range[0].getTimeInMillis());
    }

    @Test
    public void onMobileDataTheLiveViewWaitsForPlay() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data is active before the player opens, unlike the Wi-Fi default.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Device device = saveDevice("Front Door", "SIMWIFICAM000001", "front123", "IPC", 1);
        PlayerActivity player = openLive(device);
        Channel channel = device.getChannelListSorted().get(0);
        // The tip shows as soon as the player opens.
        View message = AppDriver.findText(root(player), "You are on mobile data. Live view uses data traffic.");
        // On failure, the message lists every text on the screen.
        assertTrue(AppDriver.texts(root(player)).toString(), message != null);
        // After a second of idle, the stream has still not been opened.
        mApp.idle(1000);
        assertTrue(!SimSdk.get().isLiveOpen(device.getDeviceHandle(), 0));

        // The tip's sibling at index 1 starts the live view.
        mApp.tap(((ViewGroup) message.getParent()).getChildAt(1));
        assertTrue(waitFor(() -> isLive(device, channel)));
        // The tip is gone once the live view plays.
        assertEquals(null, AppDriver.findText(root(player), "You are on mobile data. Live view uses data traffic."));
    }
}
