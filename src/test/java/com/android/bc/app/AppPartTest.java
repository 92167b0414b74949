/*
 * Drives the app under Robolectric with native graphics through whole user flows: the local app
 * password, the push sound and storage settings, device reordering, the About page, push alerts
 * and the album. Each test starts from AppDriver.restart, and most reach their screen through
 * openFromMenu, which launches to the main activity, opens the side menu and follows the activity
 * the chosen title starts. Private helpers find visible views by id (shown, firstEdit, topWindow),
 * type text, and build touch gestures (drag, swipe, doubleTap) that are dispatched to the
 * activity's decor view, idling between events so handlers and animations can run. Tests that
 * start a CloudServer or set system properties undo both in finally blocks, so a failed assert
 * does not leak them into later tests.
 */
package com.android.bc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.android.bc.AboutActivity;
import com.android.bc.AppDriver;
import com.android.bc.BuildConfig;
import com.android.bc.ForegroundLockActivity;
import com.android.bc.MainActivity;
import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.SettingsActivity;
import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.album.photoview.PhotoView;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.player.PushLiveActivity;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.pushmanager.ThirdReceiveService;
import com.android.bc.standin.CloudServer;
import com.android.bc.util.Utility;
import com.mcu.tenpush.TencentPushImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The app part's jobs, from the app's start through the side menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppPartTest {
    /**
     * JUnit builds a new test instance for each test method, so this driver and mMain never carry
     * over from one test to the next.
     */
    private final AppDriver mApp = new AppDriver();

    /** The app's singletons outlive a test: each starts as a new process, without devices or account. */
    @Before
    public void newProcess() {
        AppDriver.restart();
    }

    @Test
    public void localPasswordSetChangeLockAndDelete() throws Exception {
        // String.valueOf in the message shows which activity opened instead when the type check
        // fails; the same pattern recurs below.
        Activity settings = openFromMenu(R.string.common_view_settings);
        assertTrue(String.valueOf(settings), settings instanceof SettingsActivity);
        // The test keeps using this root after the password pages open, so those pages appear
        // inside this same activity's window.
        View root = settings.getWindow().getDecorView();

        openAppPassword(settings);
        type(root, R.id.edt_password, "1234");
        type(root, R.id.edt_password_confirm, "1234");
        // Saving two matching four-digit entries sets the password, which is then read back from
        // the application-wide password manager.
        save(settings);
        assertTrue(GlobalApplication.getInstance().getLocalPasswordManager().getIsSetPassword());

        // The change-password entry appears only once a password is set; the last assert of this
        // test relies on it disappearing after the delete.
        mApp.clickText(root, settings.getString(R.string.common_changePassword));
        type(root, R.id.edt_password, "1234");
        type(root, R.id.edt_new_password, "5678");
        type(root, R.id.edt_new_password_confirm, "5678");
        save(settings);
        // The change entry is still found after saving, so a change leaves the password set.
        assertNotNull(AppDriver.findText(root, settings.getString(R.string.common_changePassword)));

        // The next start asks for the changed password before the main screen.
        Activity lock = mApp.follow(mApp.launch(), 1500);
        assertTrue(String.valueOf(lock), lock instanceof ForegroundLockActivity);
        View lockRoot = lock.getWindow().getDecorView();
        // unlock_item need not be the EditText itself; type falls back to the first EditText
        // inside it.
        type(lockRoot, R.id.unlock_item, "5678");
        mApp.click(lockRoot, R.id.unlock_button);
        // Unlocking with the new password, not the old one, leads on to the main screen.
        Activity main = mApp.follow(lock, 500);
        assertTrue(String.valueOf(main), main instanceof MainActivity);

        // With a password set, the same row now asks only for the current password, and saving it
        // removes the password.
        openAppPassword(settings);
        type(root, R.id.edt_password, "5678");
        save(settings);
        assertFalse(GlobalApplication.getInstance().getLocalPasswordManager().getIsSetPassword());
        assertNull(AppDriver.findText(root, settings.getString(R.string.common_changePassword)));
    }

    @Test
    public void localPasswordRefusesWrongEntries() throws Exception {
        Activity settings = openFromMenu(R.string.common_view_settings);
        View root = settings.getWindow().getDecorView();
        // Tip texts come from resources, so the asserts hold in any locale.
        String notMatch = settings.getString(R.string.common_password_not_match);
        String tooShort = settings.getString(R.string.help_config_page_new_password_dialog_password_length_err);
        String wrong = settings.getString(R.string.sidebar_settings_password_error_tip);

        openAppPassword(settings);
        type(root, R.id.edt_password, "1234");
        // The confirmation swaps two digits to trigger the mismatch tip rather than the length
        // tip.
        type(root, R.id.edt_password_confirm, "1243");
        save(settings);
        // Saves a picture of the screen to target for inspection; no assert depends on it.
        AppDriver.shot(settings, "target/app_password.png");
        assertEquals(notMatch, ((TextView) shown(root, R.id.tv_tip)).getText().toString());
        // Three matching digits fail the length rule instead, and after both failures the password
        // must still be unset.
        type(root, R.id.edt_password, "123");
        type(root, R.id.edt_password_confirm, "123");
        save(settings);
        assertEquals(tooShort, ((TextView) shown(root, R.id.tv_tip)).getText().toString());
        assertFalse(GlobalApplication.getInstance().getLocalPasswordManager().getIsSetPassword());
        // A valid password of 1234 gives the later change and delete attempts something to check
        // against.
        type(root, R.id.edt_password, "1234");
        type(root, R.id.edt_password_confirm, "1234");
        save(settings);

        mApp.clickText(root, settings.getString(R.string.common_changePassword));
        // The current password is wrong, so the change is refused with the error tip even though
        // both new entries match.
        type(root, R.id.edt_password, "9999");
        type(root, R.id.edt_new_password, "5678");
        type(root, R.id.edt_new_password_confirm, "5678");
        save(settings);
        assertEquals(wrong, ((TextView) shown(root, R.id.tv_tip)).getText().toString());
        back(root);

        openAppPassword(settings);
        type(root, R.id.edt_password, "9999");
        save(settings);
        // Deleting with a wrong current password is refused with the same tip.
        assertEquals(wrong, ((TextView) shown(root, R.id.tv_tip)).getText().toString());
        back(root);
        // The manager keeps the MD5 of the plain password, so this equals Utility.getMD5 of 1234
        // only if neither refused attempt changed it.
        assertEquals(Utility.getMD5("1234"), GlobalApplication.getInstance().getLocalPasswordManager().getLocalPassword());

        // Coming back from the background asks again, and a wrong password doesn't open the app.
        mApp.home();
        // Pressing home and returning to settings is what brings the lock activity up; follow then
        // picks it up from settings.
        mApp.returnTo(settings);
        Activity lock = mApp.follow(settings, 300);
        assertTrue(String.valueOf(lock), lock instanceof ForegroundLockActivity);
        View lockRoot = lock.getWindow().getDecorView();
        type(lockRoot, R.id.unlock_item, "4321");
        mApp.click(lockRoot, R.id.unlock_button);
        assertEquals(wrong, ((TextView) shown(lockRoot, R.id.tv_tip)).getText().toString());
        // After the wrong entry the lock activity is still running, and the right one makes it
        // finish.
        assertFalse(lock.isFinishing());
        type(lockRoot, R.id.unlock_item, "1234");
        mApp.click(lockRoot, R.id.unlock_button);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void pushSoundAndStorage() throws Exception {
        // The server is stopped in finally, so a failing assert does not leave it running into the
        // next test.
        CloudServer server = CloudServer.start();
        try {
            Activity settings = openFromMenu(R.string.common_view_settings);
            View root = settings.getWindow().getDecorView();

            // The chosen sound is sent to the push server and kept once the server takes it.
            mApp.clickText(root, settings.getString(R.string.sidebar_settings_page_notification_sound));
            String loud = settings.getString(R.string.sidebar_settings_page_loud_notification_sound);
            // The sound list loads from the server asynchronously, so the test waits for the loud
            // option's text before clicking it.
            mApp.waitFor(loud, () -> AppDriver.findText(root, loud) != null);
            mApp.clickText(root, loud);
            // The preference is written only after the server accepts the choice, hence the
            // polling; 2 is the value the test expects for the loud sound, and 0 is the default
            // used when nothing is stored.
            mApp.waitFor("the sound kept", () -> Integer.valueOf(2).equals(Utility.getShareFileData(settings, "SHARE_FILE_KEY_PUSH_SOUND", 0)));
            back(root);

            // The storage page shows the capture and download folder paths as text, matched
            // exactly against what the application reports.
            mApp.clickText(root, settings.getString(R.string.help_config_storage_page_title));
            List<String> texts = AppDriver.texts(root);
            assertTrue(texts.toString(), texts.contains(GlobalApplication.getInstance().getAppUserCaptureFolder()));
            assertTrue(texts.toString(), texts.contains(GlobalApplication.getInstance().getDownloadFolder()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void pushSoundWaitsForThePushServer() throws Exception {
        // The push server is down: the page says so; once it is up, retry loads the sounds.
        int port;
        // Binding port 0 lets the system pick a free port; closing the socket at once leaves
        // nothing listening there until the server starts on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Points the app's HTTP client at the closed port through
        // HttpClientFactory.SERVER_PROPERTY; it is cleared in finally so other tests use the
        // default.
        System.setProperty(HttpClientFactory.SERVER_PROPERTY, "http://127.0.0.1:" + port);
        // Stays null until the server starts, so finally stops only a server that exists.
        CloudServer server = null;
        try {
            Activity settings = openFromMenu(R.string.common_view_settings);
            View root = settings.getWindow().getDecorView();
            mApp.clickText(root, settings.getString(R.string.sidebar_settings_page_notification_sound));
            String failed = settings.getString(R.string.common_load_failed);
            String loud = settings.getString(R.string.sidebar_settings_page_loud_notification_sound);
            mApp.waitFor(failed, () -> AppDriver.findText(root, failed) != null);
            // While loading has failed, no sound option is listed.
            assertNull(AppDriver.findText(root, loud));

            // Starting on the same port the client was pointed at lets the retry reach it without
            // touching the property again.
            server = CloudServer.start(port);
            // Tapping the failure image is the retry.
            mApp.click(root, R.id.load_failed_img);
            mApp.waitFor(loud, () -> AppDriver.findText(root, loud) != null);
            // A successful load replaces the failure text.
            assertNull(AppDriver.findText(root, failed));
        } finally {
            if (server != null) {
                server.stop();
            }
            System.clearProperty(HttpClientFactory.SERVER_PROPERTY);
        }
    }

    @Test
    public void reorderDevicesIsSavedAndShownInTheList() throws Exception {
        // Both devices are saved before the app starts, so the order page lists them.
        addDevice("Front Door", "SIMWIFICAM000001", "front123", 1);
        addDevice("Shop Recorder", "SIMNVR4CH0000002", "shop4567", 4);
        Activity settings = openFromMenu(R.string.common_view_settings);
        View root = settings.getWindow().getDecorView();
        mApp.clickText(root, settings.getString(R.string.sidebar_settings_page_device_order));
        // Settling lets the page lay its rows out, because drag reads their positions from the
        // window.
        mApp.settle(settings, 300);
        // Front Door is pressed long and moved until the finger rests half a row below Shop
        // Recorder's row.
        drag(settings, AppDriver.findText(root, "Front Door"), AppDriver.findText(root, "Shop Recorder"));
        AppDriver.shot(settings, "target/app_order.png");
        back(root);
        // The order is saved as a dash-joined string when the page is left, and the test pins the
        // exact value this drag produces.
        assertEquals("2-1-0", Utility.getShareFileData(settings, "SHARE_FILE_KEY_DEVICE_ORDER", ""));
        // A second back closes settings itself.
        back(root);
        assertTrue(settings.isFinishing());

        // openFromMenu left the main activity in mMain; after returning, the idle gives the device
        // list time to refresh in the new order.
        mApp.returnTo(mMain);
        mApp.idle(1000);
        List<String> list = AppDriver.texts(mMain.getWindow().getDecorView());
        int shop = list.indexOf("Shop Recorder");
        int front = list.indexOf("Front Door");
        // Shop Recorder must be among the texts; Front Door may be missing from them, so the only
        // requirement on it is that it does not come first.
        assertTrue(list.toString(), shop >= 0 && (front < 0 || shop < front));
    }

    @Test
    public void reorderDevicesIgnoresTheBlankRowDraggedUp() throws Exception {
        addDevice("Front Door", "SIMWIFICAM000001", "front123", 1);
        addDevice("Shop Recorder", "SIMNVR4CH0000002", "shop4567", 4);
        addDevice("Garden", "SIMBATTERY000003", "garden789", 1);
        Activity settings = openFromMenu(R.string.common_view_settings);
        View root = settings.getWindow().getDecorView();
        mApp.clickText(root, settings.getString(R.string.sidebar_settings_page_device_order));
        mApp.settle(settings, 300);
        // The blank row under the last device is pressed long and dragged up over that device.
        RecyclerView rows = (RecyclerView) AppDriver.findShown(root, R.id.rcy);
        // Here the target lies above the pressed row, so the finger moves up and stops half a row
        // below Front Door's row.
        drag(settings, AppDriver.shown(rows.findViewHolderForAdapterPosition(3).itemView), AppDriver.findText(root, "Front Door"));
        back(root);
        // The test pins the exact order string that is saved after this drag.
        assertEquals("3-0-1-2", Utility.getShareFileData(settings, "SHARE_FILE_KEY_DEVICE_ORDER", ""));
    }

    @Test
    public void aboutUpgradeCheckAndDiagnose() throws Exception {
        // The store can't be reached: every connection goes to a closed local port.
        int closedPort;
        // As in the push-sound test, the system-chosen port is closed again before use, so nothing
        // listens on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The JDK's standard HTTPS proxy properties send HTTPS connections that use the default
        // proxy selection to the closed port, so the store check fails quickly.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(closedPort));
        try {
            Activity about = openFromMenu(R.string.about_page_title);
            assertTrue(String.valueOf(about), about instanceof AboutActivity);
            View root = about.getWindow().getDecorView();
            // The About page shows the build's version name.
            assertNotNull(AppDriver.findText(root, BuildConfig.VERSION_NAME));

            mApp.clickText(root, about.getString(R.string.sidebar_about_app_version_page_title));
            // The check can't reach the store: it says so and offers to try again.
            String failed = about.getString(R.string.sidebar_about_app_version_page_getting_version_info_failed);
            mApp.waitFor(failed, () -> AppDriver.findText(root, failed) != null);
            assertNotNull(AppDriver.findText(root, about.getString(R.string.common_dialog_retry_button)));
            // The installed version stays on screen after the failure.
            assertNotNull(AppDriver.findText(root, BuildConfig.VERSION_NAME));
            back(root);

            mApp.clickText(root, about.getString(R.string.settings_help_system_status_item_label));
            // The diagnose text must hold the connection section and the same token the push
            // adapter returns for this context.
            TextView info = (TextView) shown(root, R.id.diagnose_info);
            assertTrue(info.getText().toString(), info.getText().toString().contains("Connection Details:")
                    && info.getText().toString().contains("token:" + PushManager.getPushAdapter().getToken(about)));
            back(root);

            mApp.clickText(root, about.getString(R.string.sidebar_about_page_app_about_us_item));
            // Once About Us is open, the system status entry is no longer found, so that page has
            // replaced the list.
            assertNull(AppDriver.findText(root, about.getString(R.string.settings_help_system_status_item_label)));
        } finally {
            // Both proxy properties are cleared even on failure; left set, they would break HTTPS
            // in every later test.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void pushAlertShowsANotificationThatOpensLiveView() throws Exception {
        // With two devices, the alert has to be matched to Front Door by its UID rather than being
        // the only device.
        addDevice("Shop Recorder", "SIMNVR4CH0000002", "shop4567", 4);
        Device device = addDevice("Front Door", "SIMWIFICAM000001", "front123", 1);
        // Going home puts the app in the background, where an alert becomes a system notification.
        Activity main = mApp.launchToMain();
        mApp.home();

        // The message goes straight into the push receiver's entry point, as an arriving push
        // would.
        TencentPushImpl.onMessageReceived(main, alert("SIMWIFICAM000001", "Motion detected on Front Door"));
        // Notifications are checked only after the services started by the message have run.
        mApp.runStartedServices();

        // Robolectric's shadow lists every posted notification; exactly one shows that the second
        // device got none.
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        Notification note = shown.get(0);
        // The alert field of the message becomes the notification's body text.
        assertEquals("Motion detected on Front Door", String.valueOf(note.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Tapping it brings the app back, which opens the device's live view.
        Activity opened = mApp.start(shadowOf(note.contentIntent).getSavedIntent());
        Activity live = mApp.follow(opened, 1000);
        assertTrue(String.valueOf(live), live instanceof PlayerActivity);
        // The live view gets Front Door's id, so the -1 default would fail, and it is told not to
        // open playback straight away.
        assertEquals(device.getDeviceId(), live.getIntent().getIntExtra("DEVICE_ID", -1));
        assertFalse(live.getIntent().getBooleanExtra("OPEN_PLAYBACK_RIGHT_NOW", false));
    }

    @Test
    public void albumShowsViewsPlaysDeletesAndShares() throws Exception {
        // Permissions are granted up front so the album lists files instead of asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Snapshots and a clip where live view saves them, two today and one yesterday.
        GlobalApplication global = GlobalApplication.getInstance();
        long now = System.currentTimeMillis();
        // file stamps each file's last-modified time, which is what the album groups and sorts by:
        // 30 s, 60 s and 120 s ago, and 86,400,000 ms (24 hours) ago.
        File clip = file(global.getAppRecordFolder(), "Front Door_live_1.mp4", now - 30_000);
        File today1 = file(global.getAppUserCaptureFolder(), "Front Door_live_2.jpg", now - 60_000);
        File today2 = file(global.getAppUserCaptureFolder(), "Front Door_live_3.jpg", now - 120_000);
        File yesterday = file(global.getAppUserCaptureFolder(), "Front Door_live_4.jpg", now - 86_400_000L);
        // Registers a 5000 ms duration for the clip's path with Robolectric's media player shadow,
        // so the video view can play the bytes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));

        Activity album = openFromMenu(R.string.my_album_item);
        View root = album.getWindow().getDecorView();
        // Grouped by day, newest first: a date, the clip and two pictures, a date, one picture.
        RecyclerView grid = album.findViewById(R.id.album_recyclerView);
        waitForCells(grid);
        // Six cells: 0 date, 1 clip (newest), 2 today1, 3 today2, 4 date, 5 yesterday.
        assertEquals(6, grid.getAdapter().getItemCount());
        assertNotNull(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.album_date_tv));
        assertNotNull(grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.album_date_tv));
        // Glide decodes the pictures on its own threads: each cell shows black until its picture is posted back.
        for (int position : new int[]{2, 3, 5}) {
            ImageView cell = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.album_normal_image_view);
            mApp.waitFor("the thumbnail", () -> cell.getDrawable() instanceof BitmapDrawable);
        }
        AppDriver.shot(album, "target/app_album.png");

        // Full screen from the second cell of today, swipe to the next, double tap zooms.
        mApp.tap(grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.album_normal_image_view));
        mApp.settle(album, 600);
        ViewPager pager = (ViewPager) shown(root, R.id.picture_viewer_view_pager);
        assertEquals(1, pager.getCurrentItem());
        // A leftward swipe moves to the next item, today2.
        swipe(album, pager, -1);
        assertEquals(2, pager.getCurrentItem());
        PhotoView photo = currentPage(pager).findViewById(R.id.picture_viewer_photo_view);
        doubleTap(album, photo);
        // A scale above 1.5 shows that the double tap zoomed in.
        assertTrue(String.valueOf(photo.getScale()), photo.getScale() > 1.5f);
        mApp.waitFor("the picture", () -> photo.getDrawable() instanceof BitmapDrawable);
        AppDriver.shot(album, "target/app_viewer.png");

        mApp.click(root, R.id.album_viewer_navigation_bar_share_button);
        // Sharing starts a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete from the more menu: the file goes, the viewer and the album hold one less.
        mApp.click(root, R.id.album_viewer_navigation_bar_more_button);
        // The delete button sits in a popup opened by the more button, so it is searched for in
        // the newest window rather than in root.
        mApp.click(topWindow(), R.id.picture_viewer_bubble_delete_button);
        mApp.clickText(mApp.dialog().getWindow().getDecorView(), album.getString(R.string.common_dialog_yes_button));
        // The page shown is today2, so that is the file that must go.
        mApp.waitFor("the file deleted", () -> !today2.exists());
        mApp.idle(300);
        // The pager held four items, the clip and three pictures, and now holds three.
        assertEquals(3, pager.getAdapter().getCount());
        mApp.tap(shown(root, R.id.album_viewer_navigation_bar_left_button));
        mApp.idle(300);
        // The grid drops from six cells to five; today's date stays because the clip and today1
        // are still there.
        assertEquals(5, grid.getAdapter().getItemCount());

        // The clip plays once opened from its play button.
        mApp.tap(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.album_normal_image_view));
        mApp.settle(album, 600);
        // currentPage is needed because the pager also keeps neighbouring pages as children, and
        // each of them has its own play button.
        mApp.tap(shown(currentPage((ViewPager) shown(root, R.id.picture_viewer_view_pager)), R.id.video_viewer_play_button));
        mApp.settle(album, 600);
        VideoView video = (VideoView) shown(root, R.id.video_viewer_video_view);
        assertNotNull(video);
        mApp.idle(500);
        // The idle gives the player time to start before isPlaying is checked.
        assertTrue(video.isPlaying());
        AppDriver.shot(album, "target/app_video.png");
    }

    @Test
    public void albumWithoutStoragePermissionSaysSoWhenTheGuideIsCancelled() throws Exception {
        // The first visit asks Android for the permission, which isn't given; the next shows the app's guide.
        Activity album = openFromMenu(R.string.my_album_item);
        // Backing out of the first visit lets the second visit take the other path, the app's own
        // guide.
        back(album.getWindow().getDecorView());
        assertTrue(album.isFinishing());
        album = openFromMenu(R.string.my_album_item);
        View guide = mApp.dialog().getWindow().getDecorView();
        assertNotNull(AppDriver.findText(guide, album.getString(R.string.common_no_album_permission_dialog_message)));
        mApp.clickText(guide, album.getString(R.string.common_dialog_cancel_button));
        View noFiles = album.findViewById(R.id.no_file_layout);
        // Cancelling the guide leaves the album to show its empty page, which may happen after a
        // delay.
        mApp.waitFor("the no-file page", () -> noFiles.getVisibility() == View.VISIBLE);
    }

    @Test
    public void albumEditModeDeletesTheSelectedFiles() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        String folder = GlobalApplication.getInstance().getAppUserCaptureFolder();
        long now = System.currentTimeMillis();
        // Grid cells: 0 date, 1 today1, 2 today2, 3 date, 4 yesterday.
        File today1 = file(folder, "Front Door_live_1.jpg", now - 60_000);
        File today2 = file(folder, "Front Door_live_2.jpg", now - 120_000);
        File yesterday = file(folder, "Front Door_live_3.jpg", now - 86_400_000L);
        Activity album = openFromMenu(R.string.my_album_item);
        View root = album.getWindow().getDecorView();
        RecyclerView grid = album.findViewById(R.id.album_recyclerView);
        waitForCells(grid);
        View delete = album.findViewById(R.id.album_delete_button);

        // Nothing selected: delete can't be tapped.
        mApp.clickText(root, album.getString(R.string.common_view_edit_button));
        // Edit mode starts with nothing selected, so delete cannot be tapped.
        assertFalse(delete.isClickable());
        // Position 2 is today2, the only file selected.
        mApp.tap(grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.album_normal_image_view));
        mApp.idle(300);
        assertTrue(delete.isClickable());
        mApp.tap(delete);
        mApp.clickText(mApp.dialog().getWindow().getDecorView(), album.getString(R.string.common_dialog_yes_button));
        mApp.settle(album, 600);
        assertFalse(today2.exists());
        assertTrue(today1.exists() && yesterday.exists());
        // Five cells minus the deleted one leaves four: both dates, today1 and yesterday.
        assertEquals(4, grid.getAdapter().getItemCount());

        // Select all and delete: the album is empty.
        mApp.clickText(root, album.getString(R.string.common_view_edit_button));
        // Select all picks the two remaining files.
        mApp.clickText(root, album.getString(R.string.player_views_channel_selection_page_select_all));
        mApp.tap(delete);
        mApp.clickText(mApp.dialog().getWindow().getDecorView(), album.getString(R.string.common_dialog_yes_button));
        mApp.settle(album, 600);
        assertFalse(today1.exists() || yesterday.exists());
        // With no files left, the album shows its no-file layout.
        assertEquals(View.VISIBLE, album.findViewById(R.id.no_file_layout).getVisibility());
        AppDriver.shot(album, "target/app_album_empty.png");
    }

    @Test
    public void albumSharesTheClipShown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        String folder = GlobalApplication.getInstance().getAppRecordFolder();
        long now = System.currentTimeMillis();
        // The first clip is newer, so it sits at grid position 1 and the second at position 2.
        File first = file(folder, "Front Door_live_1.mp4", now - 30_000);
        File second = file(folder, "Front Door_live_2.mp4", now - 60_000);
        // Robolectric sets its native graphics up on first use; two album threads doing that at once for the
        // clips can lock up or abort, so a first decode here on the main thread sets it up.
        BitmapFactory.decodeFile(first.getAbsolutePath());
        Activity album = openFromMenu(R.string.my_album_item);
        View root = album.getWindow().getDecorView();
        RecyclerView grid = album.findViewById(R.id.album_recyclerView);
        waitForCells(grid);

        // Share the first clip, swipe to the second and share again: each time the clip on the screen goes.
        mApp.tap(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.album_normal_image_view));
        mApp.settle(album, 600);
        ViewPager pager = (ViewPager) shown(root, R.id.picture_viewer_view_pager);
        assertEquals(first.getName(), sharedName(root));
        swipe(album, pager, -1);
        // The pager holds only the two clips, so one swipe reaches item 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(second.getName(), sharedName(root));
    }

    @Test
    public void albumVideoKeepsItsClipWhenFullScreenTurnsTheScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File clip = file(GlobalApplication.getInstance().getAppRecordFolder(), "Front Door_live_1.mp4",
                System.currentTimeMillis() - 30_000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity album = openFromMenu(R.string.my_album_item);
        View root = album.getWindow().getDecorView();
        RecyclerView grid = album.findViewById(R.id.album_recyclerView);
        waitForCells(grid);
        mApp.tap(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.album_normal_image_view));
        mApp.settle(album, 600);
        mApp.tap(shown(currentPage((ViewPager) shown(root, R.id.picture_viewer_view_pager)), R.id.video_viewer_play_button));
        mApp.settle(album, 600);

        // Full screen asks for landscape; the screen turns and Android makes the album anew from its saved state.
        mApp.tap(shown(root, R.id.video_viewer_full_screen_button));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, album.getRequestedOrientation());
        // recreate has Android destroy the album and build it again from its saved state, as a
        // real turn of the screen does.
        mApp.recreate(album);
        // The recreated activity adds a new window, so a top root different from the old one shows
        // the new album is up.
        mApp.waitFor("the album made anew", () -> topWindow() != root);
        VideoView video = (VideoView) topWindow().findViewById(R.id.video_viewer_video_view);
        // The new video view must still hold the clip's path, restored from the saved state.
        assertEquals(clip.getAbsolutePath(), shadowOf(video).getVideoPath());
    }

    /** Taps share, then the share-to-app choice in its bubble; returns the name of the file handed over. */
    private String sharedName(View root) {
        // The share button opens a bubble whose share_app3 choice is then clicked in the newest
        // window.
        mApp.click(root, R.id.album_viewer_navigation_bar_share_button);
        mApp.click(topWindow(), R.id.picture_viewer_bubble_share_app3_button);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The last path segment of the streamed Uri is taken as the file name, compared with
        // File.getName by callers.
        return ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
    }

    /** The album lists the folders on another thread: waits until the grid has laid its cells out. */
    private void waitForCells(RecyclerView grid) {
        // Cell 0 exists only after the listing is done and the grid has laid its cells out.
        mApp.waitFor("the album's cells", () -> grid.findViewHolderForAdapterPosition(0) != null);
    }

    /**
     * Finds the page currently shown: the pager keeps neighbouring pages as children too, and the
     * shown one is the child whose left edge equals the pager's scroll offset. With pages 1000 px
     * wide, a scrollX of 2000 picks the page laid out at left 2000. Throws when none matches, for
     * example while the pager is still scrolling.
     */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    /**
     * Taps the centre of the view twice in window coordinates, each press held 50 ms and followed
     * by 60 ms, so the two taps fall close enough together to read as one double tap, then settles
     * so the zoom animation ends.
     */
    private void doubleTap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        for (int i = 0; i < 2; i++) {
            // Each tap gets its own down time; the up event reuses it and carries the current time
            // as its event time.
            long down = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            mApp.idle(50);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            mApp.idle(60);
        }
        mApp.settle(activity, 300);
    }

    /** The root view of the window added last (a popup window or a dialog), as it lies on top. */
    private static View topWindow() {
        try {
            // WindowManagerGlobal is hidden, so it is reached by reflection; the last of its root
            // names is taken as the newest popup or dialog.
            Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            Object global = globalClass.getMethod("getInstance").invoke(null);
            String[] names = (String[]) globalClass.getMethod("getViewRootNames").invoke(global);
            return (View) globalClass.getMethod("getRootView", String.class).invoke(global, names[names.length - 1]);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the test instead of returning a wrong view.
            throw new AssertionError(e);
        }
    }

    /** A finger drags across the view to the left (-1) or right (1). */
    private void swipe(Activity activity, View view, int direction) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        float y = at[1] + view.getHeight() / 2f;
        // For -1 the finger moves from 80% to 10% of the width, which is leftward; for 1 it moves
        // from 20% to 90%. On a 1000 px view at x 0, -1 moves from 800 to 100 in eight steps of
        // 87.5 px.
        float from = at[0] + view.getWidth() * (direction < 0 ? 0.8f : 0.2f);
        float to = at[0] + view.getWidth() * (direction < 0 ? 0.1f : 0.9f);
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        // Eight moves 10 ms apart give the pager a drag with real speed, and the settle afterwards
        // lets it snap to a page.
        for (int i = 1; i <= 8; i++) {
            mApp.idle(10);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, from + (to - from) * i / 8, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to, y, 0));
        mApp.settle(activity, 600);
    }

    /** A picture (a small JPEG) or a clip (bytes only) saved at the given time. */
    private static File file(String folder, String name, long time) throws Exception {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".jpg")) {
                Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                // The red channel follows time % 200, so pictures saved at different times differ
                // in colour.
                bitmap.eraseColor(Color.rgb((int) (time % 200), 120, 200));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                // A clip is 2048 zero bytes; playing it depends on the media info the tests
                // register for its path.
                out.write(new byte[2048]);
            }
        }
        file.setLastModified(time);
        return file;
    }

    @Test
    public void pushAlertInTheForegroundOrForNoDeviceShowsNoNotification() throws Exception {
        // The app asks the push server to stop alerts for a device it doesn't have.
        CloudServer server = CloudServer.start();
        try {
            addDevice("Front Door", "SIMWIFICAM000001", "front123", 1);
            Activity main = mApp.launchToMain();

            // A check message and an alert for a device the app doesn't have are dropped.
            Map<String, String> check = alert("SIMWIFICAM000001", "check");
            // Marked with the check type, the message must be dropped without showing anything,
            // even in the foreground.
            check.put(ThirdReceiveService.PUSH_DATA_KEY_TYPE, ThirdReceiveService.PUSH_DATA_TYPE_CHECK);
            TencentPushImpl.onMessageReceived(main, check);
            // The app goes home before the unknown-device alert, so a notification would be
            // allowed for it.
            mApp.home();
            TencentPushImpl.onMessageReceived(main, alert("SIMUNKNOWN000009", "Motion detected on Shed"));
            mApp.runStartedServices();
            // Neither the check message nor the alert for an unknown UID posts a notification.
            assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

            // In the foreground an alert shows on the screen instead, and View opens the alarm's live view.
            mApp.returnTo(main);
            TencentPushImpl.onMessageReceived(main, alert("SIMWIFICAM000001", "Motion detected on Front Door"));
            mApp.runStartedServices();
            mApp.idle(300);
            assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
            // The on-screen alert bar is the newest window.
            View bar = topWindow();
            assertNotNull(AppDriver.texts(bar).toString(), AppDriver.findText(bar, "Motion detected on Front Door"));
            mApp.clickText(bar, main.getString(R.string.common_view_button));
            // View leads to the push live screen rather than to the player used by the
            // notification.
            Activity live = mApp.follow(main, 300);
            assertTrue(String.valueOf(live), live instanceof PushLiveActivity);
        } finally {
            server.stop();
        }
    }

    /** A motion alert as the push server sends it for the device's first channel. */
    private static Map<String, String> alert(String uid, String text) {
        // Only UID and the text vary between calls; DEVNAME and title are always Front Door, and
        // the channel is 1.
        Map<String, String> alert = new HashMap<>();
        alert.put("UID", uid);
        alert.put("ALMTYPE", "MD");
        alert.put("ALMCHN", "1");
        alert.put("ALMNAME", "Motion");
        alert.put("DEVNAME", "Front Door");
        alert.put("title", "Front Door");
        alert.put("alert", text);
        return alert;
    }

    /**
     * The application's notification manager, whose shadow records every posted notification.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Saves a device of the SDK stand-in as the add-device screens do. */
    private static Device addDevice(String name, String uid, String password, int channels) {
        // Saves the device both to the SDK layer and to the database and device list, always with
        // user name admin; both calls are asserted so a failed setup stops the test at once.
        Device device = new Device();
        device.setDeviceName(name);
        device.setDeviceUid(uid);
        device.setUserName("admin");
        device.setPassword(password);
        device.setChannelCount(channels);
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(device));
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));
        return device;
    }

    /** Long-presses the first view's row and drags it down below the second, as a finger does. */
    private void drag(Activity activity, View from, View to) {
        // Presses 10 px inside the first view's left edge at half its height, holds 800 ms, longer
        // than the platform's long-press timeout, then moves in ten steps to half a row below the
        // second view and lifts there. The 48 ms settle after each move lets the list follow the
        // finger.
        int[] a = new int[2];
        int[] b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        View window = activity.getWindow().getDecorView();
        long down = android.os.SystemClock.uptimeMillis();
        float x = a[0] + 10;
        float y = a[1] + from.getHeight() / 2f;
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        mApp.idle(800);
        // Half a row below the target's bottom edge: a target at y 300 that is 100 px tall gives
        // an endY of 450.
        float endY = b[1] + to.getHeight() * 1.5f;
        for (int i = 1; i <= 10; i++) {
            long now = android.os.SystemClock.uptimeMillis();
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, now, android.view.MotionEvent.ACTION_MOVE, x, y + (endY - y) * i / 10, 0));
            mApp.settle(activity, 48);
        }
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, now, android.view.MotionEvent.ACTION_UP, x, endY, 0));
        mApp.settle(activity, 500);
    }

    /**
     * Taps the App Password row. The row ignores a tap that comes within half a second (real time) of the
     * one before, which a person's taps never do.
     */
    private void openAppPassword(Activity settings) throws InterruptedException {
        // This sleeps for real instead of idling, because the row's guard counts real time: 600 ms
        // clears the half-second window.
        Thread.sleep(600);
        mApp.clickText(settings.getWindow().getDecorView(), settings.getString(R.string.sidebar_settings_page_app_password));
    }

    /**
     * Holds the main activity from the latest openFromMenu call, so a test can return to it after
     * closing the screen it opened; null until then.
     */
    private Activity mMain;

    private Activity openFromMenu(int title) {
        // Goes through launchToMain, so any lock screen is handled before the menu is used.
        Activity main = mApp.launchToMain();
        mMain = main;
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        View root = main.getWindow().getDecorView();
        mApp.click(root, R.id.base_left_button);
        // The 600 ms settle lets the side menu finish opening before its item is clicked.
        mApp.settle(main, 600);
        mApp.clickText(root, main.getString(title));
        // title is a string resource id; the text is resolved through the main activity, and the
        // returned activity is the one that follows it.
        return mApp.follow(main, 500);
    }

    /** Taps the shown page's back arrow, or its Cancel where it has one instead. */
    private void back(View root) {
        // Pages show either a back arrow or a Cancel text button.
        View v = shown(root, R.id.base_left_button);
        if (v == null) {
            v = shown(root, R.id.left_text_btn);
        }
        // The id may sit on an icon inside a clickable container, so the tap goes to the nearest
        // clickable ancestor; if none is clickable, it stops at the top of the tree.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        mApp.tap(v);
        mApp.idle(300);
    }

    private void save(Activity activity) {
        // Clicks the localized Save text, then idles 300 ms so any tip or page change is in place
        // before the next assert.
        mApp.clickText(activity.getWindow().getDecorView(), activity.getString(R.string.common_dialog_save_button));
        mApp.idle(300);
    }

    /** Types into the shown edit text with the id, or the edit text inside the shown view with the id. */
    private static void type(View root, int id, String text) {
        View v = shown(root, id);
        // The failure message names the id's resource entry, which makes it clear which field was
        // missing.
        assertNotNull("no shown view " + root.getResources().getResourceEntryName(id), v);
        EditText edit = v instanceof EditText ? (EditText) v : firstEdit(v);
        edit.setText(text);
    }

    /**
     * Depth-first search in child order that skips hidden subtrees: a view that is not VISIBLE,
     * and everything inside it, is never returned even when its id matches. Returns null when no
     * visible view has the id.
     */
    private static View shown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search in child order for the first EditText, the view itself included; null
     * when there is none.
     */
    private static EditText firstEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
