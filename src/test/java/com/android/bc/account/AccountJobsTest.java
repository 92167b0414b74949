/*
 * Runs the account and cloud features end to end in Robolectric: registering, logging in by email
 * or phone code, editing the profile and password, picking an avatar, cloud videos and plans,
 * binding cameras, the sharing page and the web pages. Each test starts from AppDriver.restart()
 * and its own CloudServer, which it seeds with accounts, devices, plans and videos. It then drives
 * the screens through AppDriver and checks both what is shown and what the server recorded. Most
 * checks go through waitFor because answers arrive later, and settle gives answers still on their
 * way a fixed number of polls.
 */
package com.android.bc.account;

import static com.android.bc.AppDriver.top;
import static com.android.bc.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;


import com.android.bc.AppDriver;
import com.android.bc.PickAvatarActivity;
import com.android.bc.R;
import com.android.bc.ShareVideoActivity;
import com.android.bc.SupportCentreActivity;
import com.android.bc.WebViewActivity;
import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.account.view.AccountCenterActivity;
import com.android.bc.account.view.LoginAccountActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.standin.CloudServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, from the side menu of the main screen, against the cloud server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
    /**
     * Started in setUp and stopped in tearDown, so each test works against the server it started
     * itself.
     */
    private CloudServer mServer;
    /**
     * JUnit makes a new instance for every test method, so each test gets its own driver.
     */
    private final AppDriver mApp = new AppDriver();

    /** Each test runs as a new process would, whatever ran before: no account logged in, no devices. */
    @Before
    public void setUp() throws Exception {
        AppDriver.restart();
        mServer = CloudServer.start();
    }

    @After
    public void tearDown() {
        // Runs after a failed test too, so the server never outlives the test that started it.
        mServer.stop();
    }

    @Test
    public void registerWithEmailLogsInAndLogOutEndsIt() {
        Activity main = mApp.launchToMain();
        // Before any login, opening the account from the side menu leads to LoginAccountActivity;
        // once logged in, the same call leads to AccountCenterActivity.
        Activity login = mApp.openAccount(main);
        assertTrue(String.valueOf(login), login instanceof LoginAccountActivity);
        // Switches the login page to its email form and then to registering, so the same username
        // and password fields and btn_login submit a new account.
        mApp.click(top(login), R.id.tv_login_with_email);
        mApp.click(top(login), R.id.tv_register);
        type(top(login), R.id.login_edit_username, "new@example.com");
        type(top(login), R.id.login_edit_password, "secret123");
        mApp.click(top(login), R.id.im_check_agree);
        mApp.click(top(login), R.id.btn_login);
        // The login page finishing is the sign that registering worked; only then are the server
        // record and the local login state checked.
        waitFor(() -> login.isFinishing());
        assertNotNull(mServer.getAccount("new@example.com"));
        assertTrue(AccountManager.getInstance().isLogin());

        Activity center = mApp.openAccount(main);
        assertTrue(String.valueOf(center), center instanceof AccountCenterActivity);
        mApp.click(root(center), R.id.btn_logout);
        // Logging out asks for confirmation, and the dialog's exit button is found by its label.
        mApp.clickText(mApp.dialog().getWindow().getDecorView(), center.getString(R.string.common_dialog_exit));
        assertFalse(AccountManager.getInstance().isLogin());
    }

    @Test
    public void logInByPhoneCode() {
        Activity main = mApp.launchToMain();
        Activity login = mApp.openAccount(main);
        // The phone field may not be there yet when the page starts, so the test waits for it
        // before setting its text.
        waitFor(() -> top(login).findViewById(R.id.edt_phone) != null);
        ((EditText) top(login).findViewById(R.id.edt_phone)).setText("13800000000");
        mApp.click(top(login), R.id.tv_sms_code);
        // The code is read from the server only after the app reports it sent, so the server has
        // handled the request by then.
        waitForCodeSent(login);
        type(top(login), R.id.edt_verify, mServer.getLastVerifyCode());
        mApp.click(top(login), R.id.im_check_agree);
        mApp.click(top(login), R.id.btn_login);
        waitFor(login::isFinishing);
        assertTrue(AccountManager.getInstance().isLogin());
        // The server keeps the phone account under the number with "86-" in front of it.
        assertNotNull(mServer.getAccount("86-13800000000"));
    }

    @Test
    public void changeNameAndPassword() {
        mServer.addAccount("ann@example.com", "password1", "Ann");
        Activity main = mApp.launchToMain();
        mApp.logIn(main, "ann@example.com", "password1");
        Activity center = mApp.openAccount(main);
        // The current nickname showing means the profile has loaded, and only then is it edited.
        waitFor(() -> AppDriver.texts(top(center)).contains("Ann"));

        mApp.click(top(center), R.id.im_right_name);
        type(top(center), R.id.edt_password, "Annie");
        mApp.clickText(top(center), center.getString(R.string.common_dialog_save_button));
        // The server's change and the page's refresh are separate steps, so each is waited for on
        // its own.
        waitFor(() -> "Annie".equals(mServer.getAccount("ann@example.com").nickName));
        waitFor(() -> AppDriver.texts(top(center)).contains("Annie"));

        // The password row is clicked only once it is found among the shown views again after the
        // name dialog.
        waitFor(() -> AppDriver.findShown(top(center), R.id.sil_account_modify_password) != null);
        mApp.click(top(center), R.id.sil_account_modify_password);
        type(top(center), R.id.edt_old_pwd, "password1");
        type(top(center), R.id.edt_new_pwd, "password2");
        type(top(center), R.id.edt_new_pwd_confirm, "password2");
        mApp.clickText(top(center), center.getString(R.string.common_dialog_save_button));
        // First the server must hold the new password, then the app must show its success toast.
        waitFor(() -> "password2".equals(mServer.getAccount("ann@example.com").password));
        waitFor(() -> center.getString(R.string.common_password_change_password_succeed)
                .equals(lastToast()));
        // Changing the password leaves the session logged in.
        assertTrue(AccountManager.getInstance().isLogin());
    }

    @Test
    public void pickAndUploadAvatar() throws Exception {
        Activity pick = openPickAvatar();
        mApp.click(root(pick), R.id.btn_pick);
        // The pick button opens a PopupWindow. Its second child (index 1) is the gallery choice,
        // as the ACTION_PICK check below shows, while index 0 leads to the camera.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        mApp.tap(((ViewGroup) popup.getContentView()).getChildAt(1));

        // Robolectric only records the started activity, so the test answers the gallery request
        // itself.
        Intent gallery = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A 40 by 30 PNG written to the cache directory serves as the chosen photo.
        File photo = new File(pick.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Handing the photo's file URI back as the gallery result makes the page start its crop
        // step for a result.
        shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cropIntent = shadowOf(pick).getNextStartedActivityForResult().intent;
        // The crop activity is really started, and its result code and intent are fed back to the
        // avatar page by hand, which completes the round trip.
        Activity crop = mApp.start(cropIntent);
        shadowOf(pick).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor(pick::isFinishing);
        // The page finishing and the account having an avatar URL together show that the cropped
        // image was uploaded.
        assertNotNull(mServer.getAccount("ann@example.com").avatarUrl);
    }

    @Test
    public void cameraPhotoIsCroppedAfterThePageIsMadeAnew() throws Exception {
        Activity pick = openPickAvatar();
        mApp.click(root(pick), R.id.btn_pick);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Index 0 of the popup is the camera choice; its intent carries the Uri in EXTRA_OUTPUT
        // that the photo must be written to.
        mApp.tap(((ViewGroup) popup.getContentView()).getChildAt(0));
        Intent camera = shadowOf(pick).getNextStartedActivityForResult().intent;
        try (OutputStream out = pick.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The phone is turned while the camera has the photo: the page is made anew before it returns.
        Activity again = mApp.recreate(pick);
        // The result goes to the new instance, which must still know the output Uri to find the
        // photo.
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        // The crop request comes from the new page; crop returning RESULT_OK shows that the photo
        // was found.
        Activity crop = mApp.start(shadowOf(again).getNextStartedActivityForResult().intent);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
    }

    /** Logs Ann in and opens the avatar page from her account page, with the camera and storage allowed. */
    private Activity openPickAvatar() {
        mServer.addAccount("ann@example.com", "password1", "Ann");
        // Permissions are granted for the whole application before launch, so the camera and
        // gallery paths run without asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = mApp.launchToMain();
        mApp.logIn(main, "ann@example.com", "password1");
        Activity center = mApp.openAccount(main);
        mApp.click(top(center), R.id.im_right_icon);
        // The icon on the account page opens the avatar page, and the test checks that it landed
        // there.
        Activity pick = mApp.follow(center, 100);
        assertTrue(String.valueOf(pick), pick instanceof PickAvatarActivity);
        return pick;
    }

    @Test
    public void cloudPlanAndVideos() throws Exception {
        mServer.addAccount("ann@example.com", "password1", "Ann");
        // The third argument is the title that the cloud page shows for the camera.
        mServer.bindDevice("ann@example.com", "95270000ABCDEFGH", "Front door", "E1");
        CloudServer.Plan plan = mServer.activatePlan("ann@example.com", 2, 10L << 30, 30);
        // The camera is added to the plan's device list so that its video belongs to a camera the
        // plan covers.
        plan.devices.add("95270000ABCDEFGH");
        // The server's times are in seconds since the epoch; this video starts 3600 seconds before
        // now.
        long now = System.currentTimeMillis() / 1000;
        mServer.addVideo("ann@example.com", "95270000ABCDEFGH", "Motion at the door", now - 3600, 20);
        Activity main = mApp.launchToMain();
        mApp.logIn(main, "ann@example.com", "password1");
        mApp.openCloud(main);
        // The cloud list fills in only after the server answers, so the test waits for the video's
        // title; the camera's title must show as well.
        waitFor(() -> AppDriver.texts(top(main)).contains("Motion at the door"));
        assertTrue(AppDriver.texts(top(main)).contains("Front door"));

        mApp.clickText(top(main), "Motion at the door");
        VideoView player = top(main).findViewById(R.id.cloud_video_view);
        waitFor(() -> shadowOf(player).getVideoURIString() != null);
        // Tapping a video plays it from the server's "/files/video/" path, so playback goes to the
        // server this test started.
        assertTrue(shadowOf(player).getVideoURIString(), shadowOf(player).getVideoURIString().startsWith(mServer.getUrl() + "/files/video/"));
        mApp.click(top(main), R.id.cloud_video_play_close);

        View item = AppDriver.findText(top(main), "Motion at the door");
        // Walks up from the title's text view to the list row that holds the download button.
        while (item.findViewById(R.id.download_btn) == null) {
            item = (View) item.getParent();
        }
        mApp.tap(item.findViewById(R.id.download_btn));
        // The download ends in a dialog, and the test waits until its share button is shown.
        waitFor(() -> mApp.dialog() != null && mApp.dialog().findViewById(R.id.share).isShown());
        // The saved file is named title, "_", the server's video id and ".mp4", inside the
        // "CloudVideo" external files directory.
        File saved = new File(main.getExternalFilesDir("CloudVideo"), "Motion at the door_" + mServer.getVideos().get(0).id + ".mp4");
        // The file may still be being written when the dialog appears, so the test waits until it
        // is not empty.
        waitFor(() -> saved.length() > 0);
        assertTrue(saved.getName(), saved.length() > 0);
        mApp.tap(mApp.dialog().findViewById(R.id.share));
        Activity share = mApp.follow(main, 300);
        assertTrue(String.valueOf(share), share instanceof ShareVideoActivity);
        // The share page gets the saved file's absolute path in its "SHARE_PATH" extra.
        assertEquals(saved.getAbsolutePath(), share.getIntent().getStringExtra("SHARE_PATH"));
        // The test closes the download dialog itself before it long-presses the list.
        mApp.dialog().dismiss();

        // A long press on the row brings up its rename and delete buttons.
        longPress(top(main), "Motion at the door");
        mApp.click(top(main), R.id.cloud_video_rename_btn);
        ((EditText) top(main).findViewById(R.id.edit_name_text)).setText("Parcel");
        mApp.clickText(top(main), main.getString(R.string.common_dialog_save_button));
        waitFor(() -> "Parcel".equals(mServer.getVideos().get(0).title));
        waitFor(() -> AppDriver.texts(top(main)).contains("Parcel"));
        // Lets late answers from the rename land before the row is long-pressed again under its
        // new title.
        settle();

        longPress(top(main), "Parcel");
        mApp.click(top(main), R.id.cloud_video_delete_btn);
        // Deleting asks for confirmation, and the OK label is clicked in that dialog.
        mApp.clickText(mApp.dialog().getWindow().getDecorView(), main.getString(R.string.common_dialog_ok_button));
        waitFor(() -> mServer.getVideos().isEmpty());
    }

    @Test
    public void videoWithoutExpiryShowsNoExpiry() {
        mServer.addAccount("ann@example.com", "password1", "Ann");
        mServer.bindDevice("ann@example.com", "95270000ABCDEFGH", "Front door", "E1");
        mServer.activatePlan("ann@example.com", 2, 10L << 30, 30).devices.add("95270000ABCDEFGH");
        long now = System.currentTimeMillis() / 1000;
        // An expireAt of 0 is expected to show no expiry, while "Soon gone" gets one 3600 seconds
        // ahead and must show its expire_time view.
        mServer.addVideo("ann@example.com", "95270000ABCDEFGH", "Kept", now - 7200, 20).expireAt = 0;
        mServer.addVideo("ann@example.com", "95270000ABCDEFGH", "Soon gone", now - 3600, 20).expireAt = now + 3600;
        Activity main = mApp.launchToMain();
        mApp.logIn(main, "ann@example.com", "password1");
        mApp.openCloud(main);
        waitFor(() -> AppDriver.texts(top(main)).containsAll(List.of("Kept", "Soon gone")));
        assertTrue(inRow(top(main), "Soon gone", R.id.expire_time).isShown());
        assertFalse(inRow(top(main), "Kept", R.id.expire_time).isShown());

        longPress(top(main), "Soon gone");
        mApp.click(top(main), R.id.cloud_video_delete_btn);
        mApp.clickText(mApp.dialog().getWindow().getDecorView(), main.getString(R.string.common_dialog_ok_button));
        waitFor(() -> mServer.getVideos().size() == 1);
        // After the deletion the list is drawn again, and the "Kept" row must still hide its
        // expiry.
        waitFor(() -> !AppDriver.texts(top(main)).contains("Soon gone"));
        settle();
        assertFalse(inRow(top(main), "Kept", R.id.expire_time).isShown());
    }

    /**
     * Climbs from the text's view to the nearest ancestor that takes long clicks, stopping where
     * the parent is no longer a View. It long-presses that view and idles briefly so the row's
     * buttons can appear.
     */
    private void longPress(View screen, String text) {
        View v = AppDriver.findText(screen, text);
        while (!v.isLongClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        mApp.longPress(v);
        mApp.idle(100);
    }

    @Test
    public void planListsBoundCamerasAndUnbindsOne() {
        mServer.addAccount("ann@example.com", "password1", "Ann");
        mServer.bindDevice("ann@example.com", "95270000ABCDEFGH", "Front door", "E1");
        // Setting the status to "dissociated" makes this binding a past camera, and it is left out
        // of the plan.
        mServer.bindDevice("ann@example.com", "95270000OLDCAM00", "Old garage", "E1").status = "dissociated";
        mServer.activatePlan("ann@example.com", 2, 10L << 30, 30).devices.add("95270000ABCDEFGH");
        Activity main = mApp.launchToMain();
        mApp.logIn(main, "ann@example.com", "password1");
        mApp.openCloud(main);
        mApp.clickText(top(main), main.getString(R.string.cloud_plan_page_title));
        // The plan page lists the plan's camera and the past one alike.
        waitFor(() -> AppDriver.texts(top(main)).containsAll(List.of("Front door", "Old garage")));

        View row = AppDriver.findText(top(main), "Old garage");
        // Walks up from the title to the row that holds its Right_ImageView button.
        while (row.findViewById(R.id.Right_ImageView) == null) {
            row = (View) row.getParent();
        }
        mApp.tap(row.findViewById(R.id.Right_ImageView));
        // Tapping that button removes the past camera from the server account and from the page,
        // while the plan's camera stays bound.
        waitFor(() -> !mServer.getAccount("ann@example.com").devices.containsKey("95270000OLDCAM00"));
        waitFor(() -> !AppDriver.texts(top(main)).contains("Old garage"));
        assertTrue(mServer.getAccount("ann@example.com").devices.containsKey("95270000ABCDEFGH"));
    }

    @Test
    @Config(qualifiers = "w360dp-h1000dp") // tall enough for both rows of the history list
    public void twoHistoryCamerasDeletedAtOnceBothGo() {
        mServer.addAccount("ann@example.com", "password1", "Ann");
        mServer.bindDevice("ann@example.com", "95270000OLDCAM00", "Old garage", "E1").status = "dissociated";
        mServer.bindDevice("ann@example.com", "95270000OLDCAM01", "Old shed", "E1").status = "dissociated";
        mServer.activatePlan("ann@example.com", 2, 10L << 30, 30);
        Activity main = mApp.launchToMain();
        mApp.logIn(main, "ann@example.com", "password1");
        mApp.openCloud(main);
        mApp.clickText(top(main), main.getString(R.string.cloud_plan_page_title));
        waitFor(() -> AppDriver.texts(top(main)).containsAll(List.of("Old garage", "Old shed")));

        // The second is tapped before the first one's answer has reached the screen.
        View shed = inRow(top(main), "Old shed", R.id.Right_ImageView);
        mApp.tap(inRow(top(main), "Old garage", R.id.Right_ImageView));
        // Waits only for the server to record the first delete, without waiting for the screen to
        // catch up.
        mApp.waitOffMain("the first delete", () -> !mServer.getAccount("ann@example.com").devices.containsKey("95270000OLDCAM00"));
        mApp.tap(shed);
        // Both bindings must leave the server, and then both titles must leave the page.
        waitFor(() -> mServer.getAccount("ann@example.com").devices.isEmpty());
        waitFor(() -> !AppDriver.texts(top(main)).contains("Old garage")
                && !AppDriver.texts(top(main)).contains("Old shed"));
    }

    @Test
    public void twoCamerasTakeTheTwoFreeSeatsAndBothStayAdded() {
        mServer.addAccount("ann@example.com", "password1", "Ann");
        mServer.activatePlan("ann@example.com", 2, 10L << 30, 30);
        saveCamera("SIMWIFICAM000001", "Front Door", "front123");
        saveCamera("SIMBATTERY000003", "Garden", "garden789");
        // Opened once before, the battery camera is known to have cloud.
        Device garden = GlobalAppManager.getInstance().getDeviceByUID("SIMBATTERY000003");
        garden.getDBDeviceInfo().setIsSupportCloud(true);
        GlobalAppManager.getInstance().updateDeviceInDB(garden);
        Activity main = mApp.launchToMain();
        View dialog = openAddCameraDialog(main);
        waitFor(() -> AppDriver.findText(dialog, "Front Door") != null && AppDriver.findText(dialog, "Garden") != null);
        String added = main.getString(R.string.common_added);
        mApp.tap(inRow(dialog, "Front Door", R.id.tv_add));
        // Each add is waited for until its own row's tv_add shows the "added" text, and only then
        // is the next camera tapped.
        waitFor(() -> AppDriver.findText(inRow(dialog, "Front Door", R.id.tv_add), added) != null);
        mApp.tap(inRow(dialog, "Garden", R.id.tv_add));
        waitFor(() -> AppDriver.findText(inRow(dialog, "Garden", R.id.tv_add), added) != null);
        assertEquals(2, mServer.getAccount("ann@example.com").plan.devices.size());
        // The first row must still read "added" after the second add, as well as both cameras
        // being in the server's plan.
        assertNotNull(AppDriver.findText(inRow(dialog, "Front Door", R.id.tv_add), added));
    }

    /** Logs Ann in, opens her plan and its add-camera dialog; returns the dialog's view. */
    private View openAddCameraDialog(Activity main) {
        mApp.logIn(main, "ann@example.com", "password1");
        mApp.openCloud(main);
        mApp.clickText(top(main), main.getString(R.string.cloud_plan_page_title));
        // The add button is pressed only once it is shown, and after settle, so that late plan
        // answers do not redraw the page under the click.
        waitFor(() -> AppDriver.findShown(top(main), R.id.plan_add_camera_btn) != null);
        settle();
        mApp.click(top(main), R.id.plan_add_camera_btn);
        // Returns the decor view of the dialog that AppDriver reports, which the caller searches
        // for rows.
        return mApp.dialog().getWindow().getDecorView();
    }

    /** The view with the id in the list row that shows the text. */
    private static View inRow(View screen, String text, int id) {
        View row = AppDriver.findText(screen, text);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    @Test
    public void cameraBoundAgainAfterUnbindStaysBound() {
        Device camera = new Device();
        camera.setDeviceUid("SIMWIFICAM000001");
        // Bind, unbind and bind again are written in that order; the state read back must match
        // the last write.
        BindDeviceListManager.updateStateOfBindOnSp(camera, true);
        BindDeviceListManager.updateStateOfBindOnSp(camera, false);
        BindDeviceListManager.updateStateOfBindOnSp(camera, true);
        assertTrue(BindDeviceListManager.getBindStateOnCloud("SIMWIFICAM000001"));
    }

    @Test
    public void bindSavedCameraFromThePlan() {
        mServer.addAccount("ann@example.com", "password1", "Ann");
        mServer.activatePlan("ann@example.com", 2, 10L << 30, 30);
        saveCamera("SIMWIFICAM000001", "Front Door", "front123");
        // A camera that is off: whether it has cloud is not known, so the dialog asks for its firmware.
        saveCamera("SIMOFFLINECAM009", "Garage", "garage123");
        mServer.addRom("SIMOFFLINECAM009", "v3.1.0.200_25010100");
        Activity main = mApp.launchToMain();
        View dialog = openAddCameraDialog(main);
        waitFor(() -> AppDriver.findText(dialog, "Front Door") != null);
        // The dialog shows the upgrade label, which comes from the firmware answer for the camera
        // that is off.
        assertNotNull(AppDriver.findText(dialog, main.getString(R.string.common_view_upgrade_button)));
        // The add button is found by its label, and the test expects it to act on "Front Door".
        mApp.clickText(dialog, main.getString(R.string.common_add));
        waitFor(() -> AppDriver.findText(dialog, main.getString(R.string.common_added)) != null);
        // The local device record is marked bound only after the server answers, so the test waits
        // for it.
        waitFor(() -> GlobalAppManager.getInstance().getDeviceList().get(0).getIsBindToAccountDb());
        assertTrue(GlobalAppManager.getInstance().getDeviceList().get(0).getIsBindToAccountDb());
        CloudServer.Account ann = mServer.getAccount("ann@example.com");
        assertEquals("Front Door", ann.devices.get("SIMWIFICAM000001").title);
        // Only the camera added from the dialog joins the plan; the camera that is off is left
        // out.
        assertEquals(List.of("SIMWIFICAM000001"), ann.plan.devices);
    }

    @Test
    public void shareRowShowsWhoTheCameraIsSharedWith() throws Exception {
        mServer.addAccount("ann@example.com", "password1", "Ann");
        mServer.addAccount("bob@example.com", "password2", "Bob");
        mServer.bindDevice("ann@example.com", "SIMWIFICAM000001", "Front Door", "SIM-W500");
        // The account shares the camera with the second account, granting "preview" and
        // "playback".
        mServer.shareDevice("ann@example.com", "bob@example.com", "SIMWIFICAM000001", "preview", "playback");
        saveCamera("SIMWIFICAM000001", "Front Door", "front123");
        Activity main = mApp.launchToMain();
        mApp.logIn(main, "ann@example.com", "password1");
        waitFor(() -> AppDriver.findText(root(main), "Front Door") != null);
        View row = AppDriver.findText(root(main), "Front Door");
        // Walks up from the camera's title on the main screen to the row that holds its settings
        // button.
        while (row.findViewById(R.id.recycle_item_config) == null) {
            row = (View) row.getParent();
        }
        mApp.tap(row.findViewById(R.id.recycle_item_config));
        Activity remote = mApp.follow(main, 200);
        String share = main.getString(R.string.remote_settings_home_share);
        waitFor(() -> AppDriver.findText(root(remote), share) != null);
        mApp.clickText(root(remote), share);
        // The share page is a web view inside the remote settings page; the test waits until it
        // has loaded a URL.
        WebView page = webView(top(remote));
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);

        // The page as the web view fetches it: the address and the token the app loads it with.
        Request.Builder request = new Request.Builder().url(shadowOf(page).getLastLoadedUrl());
        // Copies the extra headers the app loaded the page with, so the request below carries the
        // same token.
        shadowOf(page).getLastAdditionalHttpHeaders().forEach(request::header);
        try (Response response = HttpClientFactory.create().newCall(request.build()).execute()) {
            assertEquals(200, response.code());
            assertTrue(response.body().string().contains("bob@example.com: preview, playback"));
        }
    }

    private static void saveCamera(String uid, String name, String password) {
        Device camera = new Device();
        camera.setDeviceUid(uid);
        camera.setDeviceName(name);
        camera.setUserName("admin");
        camera.setPassword(password);
        camera.setChannelCount(1);
        // The && means the database add runs only if the SDK add succeeds, and the check needs
        // both to succeed.
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(camera)
                && GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(camera));
    }

    @Test
    public void webPagesOpenTheirUrl() {
        Activity main = mApp.launchToMain();
        mApp.click(root(main), R.id.base_left_button);
        // The side menu is opened and given time to show before its rows are searched.
        mApp.settle(main, 600);
        ViewGroup menu = main.findViewById(R.id.nav_recycler_view);
        String help = main.getString(R.string.settings_help_support_centre_item_label);
        // Clicks every menu row whose texts include the help label; the loop does not stop at the
        // first match.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (AppDriver.texts(menu.getChildAt(i)).contains(help)) {
                mApp.clickText(menu.getChildAt(i), help);
            }
        }
        Activity support = mApp.follow(main, 300);
        assertTrue(String.valueOf(support), support instanceof SupportCentreActivity);
        // The support page must load exactly the help URL.
        assertEquals(ProductRelatedInfo.GetHelpURL(), shadowOf(webView(root(support))).getLastLoadedUrl());

        Activity login = mApp.openAccount(main);
        TextView privacy = top(login).findViewById(R.id.agree_privacy);
        String label = main.getString(R.string.help_config_page_privacy_policy_item_label);
        Spanned text = (Spanned) privacy.getText();
        // The privacy label is one part of a longer text; the clickable span is looked up at the
        // label's first character.
        int at = text.toString().indexOf(label);
        // The span is called directly, as a tap on that word would call it.
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(AppDriver.shown(privacy));
        Activity page = mApp.follow(login, 300);
        assertTrue(String.valueOf(page), page instanceof WebViewActivity);
        // The policy page's URL must begin with the policy URL, and may have more after it.
        assertTrue(shadowOf(webView(root(page))).getLastLoadedUrl(),
                shadowOf(webView(root(page))).getLastLoadedUrl().startsWith(ProductRelatedInfo.GetPolicyURL()));
    }

    /**
     * A depth-first search in child order that returns the first WebView it meets, or null if the
     * tree has none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void passwordRulesAndRefusals() {
        mServer.addAccount("ann@example.com", "password1", "Ann");
        Activity main = mApp.launchToMain();
        Activity login = mApp.openAccount(main);
        mApp.click(top(login), R.id.tv_login_with_email);
        type(top(login), R.id.login_edit_username, "ann@example.com");
        type(top(login), R.id.login_edit_password, "wrong-one");
        // The toast count is taken before the click, so the wait below looks for a new toast and
        // not an older one.
        int toasts = ShadowToast.shownToastCount();
        mApp.click(top(login), R.id.btn_login);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(login.getString(R.string.account_center_account_login_failed), lastToast());
        assertFalse(AccountManager.getInstance().isLogin());
        // After a failed login the page stays open and nothing is logged in.
        assertFalse(login.isFinishing());

        mApp.click(top(login), R.id.tv_register);
        mApp.click(top(login), R.id.im_check_agree);
        type(top(login), R.id.login_edit_username, "bob@example.com");
        type(top(login), R.id.login_edit_password, "short");
        mApp.click(top(login), R.id.btn_login);
        // The short password is refused on the page itself, right after the click and with no wait
        // for the server.
        assertTrue(AppDriver.texts(top(login)).contains(login.getString(R.string.common_password_not_less_than_8_letters)));
        type(top(login), R.id.login_edit_username, "ann@example.com");
        type(top(login), R.id.login_edit_password, "password9");
        mApp.click(top(login), R.id.btn_login);
        // An email that already exists is refused by the server, and the page shows that message.
        String taken = login.getString(R.string.common_mailbox_already_registered);
        waitFor(() -> AppDriver.texts(top(login)).contains(taken));
        // Neither refusal created the other account.
        assertEquals(null, mServer.getAccount("bob@example.com"));

        // Back from registering to the login form, where the username field still holds the
        // registered email and only the password is typed again.
        mApp.click(top(login), R.id.im_back);
        type(top(login), R.id.login_edit_password, "password1");
        mApp.click(top(login), R.id.btn_login);
        waitFor(login::isFinishing);
        // Back on the main screen once the account's profile, which the password row rests on, has come.
        mApp.resume(main);
        // The password row on the account page is shown only once the account data has come.
        waitFor(() -> AccountManager.getInstance().getIsHasAccountData());
        Activity center = mApp.openAccount(main);
        waitFor(() -> AppDriver.findShown(top(center), R.id.sil_account_modify_password) != null);
        mApp.click(top(center), R.id.sil_account_modify_password);
        type(top(center), R.id.edt_old_pwd, "not-mine-1");
        type(top(center), R.id.edt_new_pwd, "password2");
        type(top(center), R.id.edt_new_pwd_confirm, "password3");
        mApp.clickText(top(center), center.getString(R.string.common_dialog_save_button));
        // A confirmation that differs from the new password is caught on the page before any
        // request.
        assertTrue(AppDriver.texts(top(center)).contains(center.getString(R.string.common_password_not_match)));
        type(top(center), R.id.edt_new_pwd_confirm, "password2");
        mApp.clickText(top(center), center.getString(R.string.common_dialog_save_button));
        String wrongOld = center.getString(R.string.sidebar_account_modify_password_page_old_password_error);
        // A wrong old password gets past the page check but is refused by the server, which keeps
        // the old password.
        waitFor(() -> AppDriver.texts(top(center)).contains(wrongOld));
        assertEquals("password1", mServer.getAccount("ann@example.com").password);
    }

    @Test
    public void wrongPhoneCodeRefused() {
        Activity main = mApp.launchToMain();
        Activity login = mApp.openAccount(main);
        mApp.click(top(login), R.id.btn_login);
        // Pressing login with no code requested yet shows the tip about getting a code first.
        assertTrue(AppDriver.texts(top(login)).contains(login.getString(R.string.cloud_account_never_get_sms_error_tip)));
        ((EditText) top(login).findViewById(R.id.edt_phone)).setText("13800000000");
        mApp.click(top(login), R.id.tv_sms_code);
        waitForCodeSent(login);
        type(top(login), R.id.edt_verify, "000000");
        mApp.click(top(login), R.id.im_check_agree);
        mApp.click(top(login), R.id.btn_login);
        String invalid = login.getString(R.string.cloud_acocunt_center_sms_code_invalid);
        // A code the server did not send is refused with the invalid-code text, and no login
        // follows.
        waitFor(() -> AppDriver.texts(top(login)).contains(invalid));
        assertFalse(AccountManager.getInstance().isLogin());
    }

    /** The app's own sign that the SMS code was sent: its toast, shown as the answer arrives. */
    private void waitForCodeSent(Activity login) {
        // The app's message is formatted with 15 and compared whole with the toast's text.
        String sent = String.format(login.getString(R.string.cloud_account_center_send_sms_successfully), 15);
        waitFor(() -> sent.equals(lastToast()));
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The text of the last toast shown; the app's toasts carry their own view. */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown yet.
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            // For a toast with no view of its own, String.valueOf turns a missing text into
            // "null".
            return String.valueOf(ShadowToast.getTextOfLatestToast());
        }
        List<String> texts = AppDriver.texts(toast.getView());
        // A toast with its own view gives its first text, or "" if the view holds no text.
        return texts.isEmpty() ? "" : texts.get(0);
    }

    /** Lets answers that are on their way arrive. */
    private void settle() {
        // The counter sits in an array so the lambda can change it. The condition is false for its
        // first eight checks and true on the ninth, so settle lasts that many polls of
        // AppDriver.waitFor.
        int[] rounds = {0};
        waitFor(() -> ++rounds[0] > 8);
    }

    private void waitFor(BooleanSupplier condition) {
        // All waits in this class share this one label in AppDriver's wait.
        mApp.waitFor("the condition", condition);
    }
}
