package com.android.bc.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.android.bc.AppDriver;
import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkstub.SimSdk;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Live view and playback, from the device list into the player, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerJobsTest {
    /** The media store as the album's folders see it: a new row's file lies under external storage. */
    public static class MediaStandIn extends ContentProvider {
        private final Map<String, String> mRelativePaths = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri row = Uri.withAppendedPath(uri, String.valueOf(mRelativePaths.size() + 1));
            mRelativePaths.put(row.toString(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            String relative = mRelativePaths.get(uri.toString());
            if (relative != null) {
                cursor.addRow(new Object[]{new File(Environment.getExternalStorageDirectory(), relative + "/row").getPath()});
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return mRelativePaths.remove(uri.toString()) == null ? 0 : 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private final AppDriver mApp = new AppDriver();

    @org.junit.After
    public void tearDown() {
        newProcess();
    }

    /** The app's singletons outlive a test: a new process has a fresh device SDK and device manager. */
    private static void newProcess() {
        GlobalAppManager.getInstance().release();
        com.android.bc.api.JniAPI.nativeRemoveAllDevices();
        org.robolectric.util.ReflectionHelpers.setStaticField(DeviceManager.class, "sInstance", null);
        com.android.bc.global.GlobalApplication.isMainActivityLaunched = false;
        com.android.bc.global.GlobalApplication.isPlayerActivityLaunched = false;
    }

    @Before
    public void setUp() {
        newProcess();
        com.android.bc.global.GlobalApplication.getInstance().initApplication();
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
    }

    private static Device saveDevice(String name, String uid, String password, String type, int channels) {
        Device device = new Device();
        device.setDeviceName(name);
        device.setDeviceUid(uid);
        device.setDeviceIp("");
        device.setDevicePort("9000");
        device.setUserName("admin");
        device.setPassword(password);
        device.setDeviceType(type);
        device.setChannelCount(channels);
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(device));
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));
        return device;
    }

    /** Lets the main looper and the device threads run until the condition holds (at most about 6 s). */
    private boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            mApp.idle(100);
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** From the app's start, taps the device's picture in the list and waits for the player. */
    private PlayerActivity openLive(Device device) throws InterruptedException {
        Activity main = mApp.launchToMain();
        waitFor(() -> device.getDeviceState() == com.android.bc.sdkdata.device.BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED);
        mApp.click(main.getWindow().getDecorView(), R.id.recycle_item_snapshot);
        Activity[] player = new Activity[1];
        waitFor(() -> (player[0] = mApp.follow(main, 100)) != null);
        assertTrue(String.valueOf(player[0]), player[0] instanceof PlayerActivity);
        return (PlayerActivity) player[0];
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static File[] files(String folder) {
        File[] files = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void liveViewOfOneChannel() throws Exception {
        Device device = saveDevice("Front Door", "SIMWIFICAM000001", "front123", "IPC", 1);
        PlayerActivity player = openLive(device);
        Channel channel = device.getChannelListSorted().get(0);
        assertTrue(waitFor(() -> channel.getPreviewStatus() == -3 && channel.getPreviewFrameData() != null));
        System.out.println("player texts: " + AppDriver.texts(root(player)));
        AppDriver.shot(player, "target/p_player.png");

        mApp.click(root(player), R.id.player_toolbar_capture);
        waitFor(() -> false);
        System.out.println("capture: " + java.util.Arrays.toString(files("Pictures/Reolink/capture")));
        System.out.println("texts: " + AppDriver.texts(root(player)));
        mApp.click(root(player), R.id.player_toolbar_record);
        for (int i = 0; i < 20; i++) { mApp.idle(100); Thread.sleep(50); }
        mApp.click(root(player), R.id.player_toolbar_record);
        waitFor(() -> false);
        System.out.println("record: " + java.util.Arrays.toString(files("Movies/Reolink/record")));
    }

    @Test
    public void explore2() throws Exception {
        Device device = saveDevice("Front Door", "SIMWIFICAM000001", "front123", "IPC", 1);
        PlayerActivity player = openLive(device);
        Channel channel = device.getChannelListSorted().get(0);
        assertTrue(waitFor(() -> channel.getPreviewStatus() == -3));
        mApp.click(root(player), R.id.preview_talk_entry_button);
        waitFor(() -> false);
        System.out.println("talk texts: " + AppDriver.texts(root(player)));
        AppDriver.shot(player, "target/p_talk.png");
        mApp.click(root(player), R.id.preview_talk_button);
        waitFor(() -> false);
        System.out.println("talk state " + SimSdk.get().getTalkState(device.getDeviceHandle(), 0) + " texts: " + AppDriver.texts(root(player)));
        AppDriver.shot(player, "target/p_talk2.png");
        mApp.click(root(player), R.id.preview_talk_button);
        waitFor(() -> false);
        System.out.println("talk state " + SimSdk.get().getTalkState(device.getDeviceHandle(), 0) + " texts: " + AppDriver.texts(root(player)));
        mApp.click(root(player), R.id.cancel_button);
        waitFor(() -> false);
        mApp.click(root(player), R.id.preview_ptz_entry_button);
        waitFor(() -> false);
        System.out.println("ptz texts: " + AppDriver.texts(root(player)));
        AppDriver.shot(player, "target/p_ptz.png");
    }

    @Test
    public void explore3() throws Exception {
        com.android.bc.util.Utility.setShareFileData(RuntimeEnvironment.getApplication(), "SHARE_FILE_KEY_IS_PLAYBACK_GUIDE_SHOWN", true);
        Device device = saveDevice("Front Door", "SIMWIFICAM000001", "front123", "IPC", 1);
        PlayerActivity player = openLive(device);
        Channel channel = device.getChannelListSorted().get(0);
        assertTrue(waitFor(() -> channel.getPreviewStatus() == -3));
        mApp.click(root(player), R.id.playback_entry_button);
        waitFor(() -> false);
        System.out.println("pb texts: " + AppDriver.texts(root(player)));
        AppDriver.shot(player, "target/p_pb.png");
        System.out.println("pb status " + channel.getPlaybackStatus() + " frame " + channel.getPlaybackFrameData());
        View v16 = AppDriver.findText(root(player), "16");
        View v17 = AppDriver.findText(root(player), "17");
        View v12 = AppDriver.findText(root(player), "14");
        System.out.println("colors " + ((android.widget.TextView) v16).getCurrentTextColor() + " " + ((android.widget.TextView) v17).getCurrentTextColor() + " " + ((android.widget.TextView) v12).getCurrentTextColor());
        mApp.clickText(root(player), "7:30:00 AM");
        for (int i = 0; i < 30; i++) { mApp.idle(100); Thread.sleep(50); System.out.println("t " + i + " status " + channel.getPlaybackStatus() + " sim " + SimSdk.get().getPlaybackState(device.getDeviceHandle(), 0) + " frame " + channel.getPlaybackFrameData()); }
        System.out.println("pb status " + channel.getPlaybackStatus() + " frame " + channel.getPlaybackFrameData() + " sim " + SimSdk.get().getPlaybackState(device.getDeviceHandle(), 0));
        System.out.println("pb texts: " + AppDriver.texts(root(player)));
        AppDriver.shot(player, "target/p_pb2.png");
    }

    @Test
    public void explore4() throws Exception {
        Device device = saveDevice("Shop Recorder", "SIMNVR4CH0000002", "shop4567", "NVR", 4);
        Activity main = mApp.launchToMain();
        waitFor(() -> device.getDeviceState() == com.android.bc.sdkdata.device.BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED);
        waitFor(() -> false);
        System.out.println("main texts: " + AppDriver.texts(root(main)));
        AppDriver.shot(main, "target/p_main_nvr.png");
        mApp.click(root(main), R.id.device_item_header);
        Activity[] pl = new Activity[1];
        waitFor(() -> (pl[0] = mApp.follow(main, 100)) != null);
        Activity player = pl[0];
        waitFor(() -> false);
        for (Channel c : device.getChannelListSorted()) System.out.println("ch " + c.getChannelId() + " status " + c.getPreviewStatus() + " " + c.getStreamType());
        System.out.println("texts: " + AppDriver.texts(root(player)));
        AppDriver.shot(player, "target/p_nvr.png");
        mApp.click(root(player), R.id.player_toolbar_stream);
        waitFor(() -> false);
        System.out.println("top " + AppDriver.topWindow() + " texts: " + AppDriver.texts(AppDriver.topWindow()));
        mApp.click(AppDriver.topWindow(), R.id.clear_button);
        waitFor(() -> false);
        for (Channel c : device.getChannelListSorted()) System.out.println("ch " + c.getChannelId() + " status " + c.getPreviewStatus() + " " + c.getStreamType());
        mApp.click(root(player), R.id.player_toolbar_screen_mode);
        System.out.println("top " + AppDriver.topWindow() + " texts: " + AppDriver.texts(AppDriver.topWindow()));
        mApp.click(AppDriver.topWindow(), R.id.four_screen_mode);
        waitFor(() -> false);
        for (Channel c : device.getChannelListSorted()) System.out.println("ch " + c.getChannelId() + " status " + c.getPreviewStatus() + " " + c.getStreamType());
        AppDriver.shot(player, "target/p_nvr_four.png");
        AppDriver.shot(player, "target/p_nvr_stream.png");
        mApp.click(root(player), R.id.player_toolbar_fullscreen_button);
        waitFor(() -> false);
        System.out.println("orientation " + player.getRequestedOrientation() + " texts: " + AppDriver.texts(root(player)));
        AppDriver.shot(player, "target/p_nvr_full.png");
    }

    private static void touch(View v, int action, float x, float y) {
        android.view.MotionEvent e = android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void explore5() throws Exception {
        Device device = saveDevice("Front Door", "SIMWIFICAM000001", "front123", "IPC", 1);
        PlayerActivity player = openLive(device);
        Channel channel = device.getChannelListSorted().get(0);
        assertTrue(waitFor(() -> channel.getPreviewStatus() == -3));
        mApp.click(root(player), R.id.preview_ptz_entry_button);
        waitFor(() -> false);
        com.android.bc.sdkstub.SimDevice sim = SimSdk.get().getOpenDevice(device.getDeviceHandle());
        View pad = root(player).findViewById(R.id.ptz_fmg_direction_control);
        System.out.println("pad " + pad.getWidth() + "x" + pad.getHeight());
        touch(pad, android.view.MotionEvent.ACTION_DOWN, pad.getWidth() * 0.15f, pad.getHeight() / 2f);
        mApp.idle(200); Thread.sleep(100); mApp.idle(200);
        System.out.println("ptz " + java.util.Arrays.toString(sim.getSetArguments("PTZ", 0)));
        touch(pad, android.view.MotionEvent.ACTION_UP, pad.getWidth() * 0.15f, pad.getHeight() / 2f);
        mApp.idle(200); Thread.sleep(100); mApp.idle(200);
        System.out.println("ptz " + java.util.Arrays.toString(sim.getSetArguments("PTZ", 0)));
        View zoom = root(player).findViewById(R.id.ptz_fmg_zoom_expand);
        System.out.println("zoom texts " + AppDriver.texts(zoom) + " shown " + zoom.isShown());
        mApp.click(root(player), R.id.ptz_fmg_mark);
        waitFor(() -> false);
        System.out.println("top " + AppDriver.topWindow() + " texts: " + AppDriver.texts(AppDriver.topWindow()));
        AppDriver.shot(player, "target/p_ptz2.png");
    }

    @Test
    public void explore6() throws Exception {
        Device device = saveDevice("Front Door", "SIMWIFICAM000001", "front123", "IPC", 1);
        PlayerActivity player = openLive(device);
        Channel channel = device.getChannelListSorted().get(0);
        assertTrue(waitFor(() -> channel.getPreviewStatus() == -3));
        mApp.clickText(root(player), "More");
        System.out.println("top " + AppDriver.topWindow() + " texts: " + AppDriver.texts(AppDriver.topWindow()));
        mApp.click(AppDriver.topWindow(), R.id.enter_picture_in_picture_button);
        Activity pip = mApp.follow(player, 500);
        System.out.println("pip " + pip + " finishing player " + player.isFinishing() + " inPip " + (pip == null ? null : pip.isInPictureInPictureMode()));
        waitFor(() -> false);
        System.out.println("ch status " + channel.getPreviewStatus());
        pip.onPictureInPictureModeChanged(false, pip.getResources().getConfiguration());
        Activity back = mApp.follow(pip, 500);
        System.out.println("back " + back + " pip finishing " + pip.isFinishing());
        waitFor(() -> false);
        System.out.println("ch status " + channel.getPreviewStatus());
    }
}
