/*
 * Drives the app under Robolectric from its launch to each screen that uses a shared widget, then
 * checks that widget's behaviour and what reaches the simulated device or cloud server. Each test
 * seeds state first, either by saving devices through the app's own managers or by starting a
 * local cloud server. It then drives the UI through AppDriver and waits on conditions rather than
 * fixed delays where the app works on other threads. The static helpers below deliver touches the
 * way a screen would, find the visible view by id or type, and sample drawn pixels. The device
 * list is static, so the @Before method clears it before every test.
 */
package com.android.bc.ui;

import static com.android.bc.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.bc.AppDriver;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.LoadingDialog;
import com.android.bc.component.PhoneEditText;
import com.android.bc.component.RemoteEditLayout;
import com.android.bc.component.ThreeWayToggle;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkstub.SimSdk;
import com.android.bc.standin.CloudServer;
import com.android.bc.util.Utility;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The shared views on the screens that use them, reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class SharedViewsTest {

    /** The app's device list is static and outlives the test that filled it. */
    @Before
    public void forgetDevicesOfEarlierTests() {
        // Removes each device by id so that each test starts with an empty list, whatever an
        // earlier test in the same process saved.
        for (Device device : DeviceManager.getInstance().getDeviceList()) {
            DeviceManager.getInstance().removeDevice(device.getDeviceId());
        }
    }

    /** Saves a device as the app saves an added one, before the app starts. */
    static Device save(String uid, String name, String password) {
        Device device = new Device();
        device.setDeviceUid(uid);
        device.setDeviceName(name);
        device.setUserName("admin");
        device.setPassword(password);
        // The device goes both to the SDK and to the database and list, so that on launch the app
        // sees it as already added and tries to log in with this password.
        DeviceManager.getInstance().addDeviceToSdk(device);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);
        return device;
    }

    /**
     * Sends a drag as one down, twenty evenly spaced moves and one up, all to the view's own
     * coordinates. For example, a drag from x 0 to 100 puts move i=5 at 25, and the last move
     * lands on the end point. Moves are 10 ms apart and the up comes at 250 ms, so the gesture
     * reads as a slow drag, not a fling.
     */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** A finger on the middle of the view, given to its window as the screen would. */
    static void tapOn(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /**
     * A down and an up at the same point, 50 ms apart, with coordinates relative to the view
     * given.
     */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void alarmDialogArmsTheDeviceInTheTappedMode() throws Exception {
        // A two-lens camera with RF alarm: the only list row with the alarm button.
        File devices = new File("target/ui-devices.properties");
        try (FileWriter w = new FileWriter(devices)) {
            w.write("device.1.name=Yard Twin\ndevice.1.uid=SIMTWINLENS00007\ndevice.1.password=twin1357\n"
                    + "device.1.type=WIFI_IPC\ndevice.1.channels=2\ndevice.1.abilities=RF,Audio\n");
        }
        System.setProperty("sim.devices", devices.getPath());
        // Reset so the simulator reloads its devices from the file just named, not from those of
        // an earlier test.
        SimSdk.reset();
        try {
            Device device = save("SIMTWINLENS00007", "Yard Twin", "twin1357");
            AppDriver app = new AppDriver();
            Activity main = app.launchToMain();
            View root = main.getWindow().getDecorView();
            // The RF button is shown only on a row whose device has the RF ability, so its
            // appearing also shows that the list bound the saved device.
            app.waitFor("the alarm button", () -> root.findViewById(R.id.device_item_rf) != null
                    && root.findViewById(R.id.device_item_rf).getVisibility() == View.VISIBLE);

            // The dialog shows the device's mode: its RF mode 0 is the middle position.
            app.click(root, R.id.device_item_rf);
            Dialog dialog = app.dialog();
            View dialogRoot = dialog.getWindow().getDecorView();
            ThreeWayToggle toggle = find(dialogRoot, ThreeWayToggle.class);
            int blue = Utility.getResColor(R.color.common_blue);
            // Row 4 of the toggle is sampled at the middle of the centre third and at the middle
            // of the first third. Only the selected position should be drawn in the blue.
            assertEquals(blue, pixel(toggle, toggle.getWidth() / 2, 4));
            assertNotEquals(blue, pixel(toggle, toggle.getWidth() / 6, 4));

            // Tapping the first position (night) arms the device for the night and closes the dialog.
            tap(toggle, toggle.getWidth() / 6f, toggle.getHeight() / 2f);
            app.waitFor("the dialog closed", () -> !dialog.isShowing());
            // Arming goes to the device asynchronously, so the test waits for the simulator's
            // state before asserting it.
            app.waitFor("armed", () -> SimSdk.get().findDeviceByUid("SIMTWINLENS00007").armType == 3);
            assertEquals(3, SimSdk.get().findDeviceByUid("SIMTWINLENS00007").armType);

            // Disarm disarms the device.
            app.click(root, R.id.device_item_rf);
            app.clickText(app.dialog().getWindow().getDecorView(), "Disarm");
            app.waitFor("disarmed", () -> SimSdk.get().findDeviceByUid("SIMTWINLENS00007").armType == 0);
        } finally {
            // Cleared in finally so later tests build the simulator's default devices even if this
            // test fails.
            System.clearProperty("sim.devices");
        }
    }

    @Test
    public void statementContinueButtonTakesAFingerOnlyOnceAgreed() throws Exception {
        AppDriver app = new AppDriver();
        // Follows the launch to the guide screen; the two swipes then reach its last page, which
        // holds the button that opens the statement dialog.
        Activity guide = app.follow(app.launch(), 1500);
        app.swipeToNext(guide, guide.findViewById(R.id.view_pager));
        app.swipeToNext(guide, guide.findViewById(R.id.view_pager));
        app.click(guide.getWindow().getDecorView(), R.id.btn);
        Dialog statement = app.dialog();
        View root = statement.getWindow().getDecorView();
        View agree = root.findViewById(R.id.agree_term_button);
        BCLoadButton next = root.findViewById(R.id.btn);

        // A tap before agreeing must leave the dialog open and start no activity. Both are checked
        // after half a second of idling.
        tapOn(next);
        app.idle(500);
        assertTrue(statement.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        tapOn(agree);
        app.idle(100);
        // Full opacity marks the button as enabled once the terms are agreed.
        assertEquals(1f, next.getAlpha(), 0f);
        tapOn(next);
        Activity main = app.follow(guide, 1000);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
    }

    @Test
    public void reloginButtonShowsLoadingWhileTheDeviceLogsIn() throws Exception {
        // Saved with a wrong password, so the first login is refused and the list row offers the
        // login page instead of a live view.
        Device device = save("SIMWIFICAM000001", "Front Door", "wrong");
        AppDriver app = new AppDriver();
        Activity main = app.launchToMain();
        View root = main.getWindow().getDecorView();
        app.waitFor("the refused login", () -> device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR);
        app.click(root, R.id.recycle_item_snapshot);
        app.waitFor("the login page", () -> shown(root, R.id.btn_next) != null);

        find(shown(root, R.id.edit_password_view), EditText.class).setText("front123");
        BCLoadButton next = (BCLoadButton) shown(root, R.id.btn_next);
        tapOn(next);
        app.idle(10);
        // Child 0 is read as the button's label and child 1 as its loading indicator, so while the
        // login runs the label is hidden and the indicator is shown.
        assertEquals(View.INVISIBLE, next.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, next.getChildAt(1).getVisibility());
        // A second tap during loading must not be taken, which AppDriver.tap reports as false.
        assertFalse(app.tap(next));
        app.waitFor("the loading gone", () -> next.getChildAt(1).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, next.getChildAt(0).getVisibility());
        app.waitFor("the login", () -> device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED);
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED, device.getDeviceState());
    }

    @Test
    public void settingsPagesTakeInputThroughTheSharedViews() throws Exception {
        AppDriver app = new AppDriver();
        Activity settings = openSettings(app);
        View root = settings.getWindow().getDecorView();
        app.waitFor("the settings", () -> AppDriver.findText(root, "Device name") != null);

        // Device name: the edit row shows the name and takes the new one; the bar's save sends it,
        // shows its progress meanwhile, and the page goes back to the list.
        app.clickText(root, "Device name");
        RemoteEditLayout name = (RemoteEditLayout) shown(root, R.id.edit_device_name_text);
        assertEquals("Front Door", name.getContent());
        name.getRightEt().setText("Back Door");
        // Confirm sends the new name, and the navigation bar's progress view must be visible right
        // after the tap, before the simulator answers.
        app.tap(shown(root, R.id.confirm_text_button));
        assertEquals(View.VISIBLE, shown(root, R.id.base_navigationbar).findViewById(R.id.im_nav_progress).getVisibility());
        app.waitFor("the name saved", () -> "Back Door".equals(SimSdk.get().findDeviceByUid("SIMWIFICAM000001").name));
        app.waitFor("the settings", () -> AppDriver.findText(root, "Motion detection") != null);

        // Detection area: the zone view draws the device's mask (all cells), "Clear all" empties it,
        // a finger drawn along the top marks those cells, and save sends that mask.
        app.clickText(root, "Motion detection");
        app.waitFor("the motion page", () -> AppDriver.findText(root, "Detection area") != null);
        app.clickText(root, "Detection area");
        app.waitFor("the zone", () -> shown(root, R.id.ziv) != null);
        // The picture under the zone (here the app's own, as there is no snapshot) is loaded on another thread.
        app.waitFor("the zone's picture", () -> ((ImageView) shown(root, R.id.ziv)).getDrawable() != null);
        View zone = shown(root, R.id.ziv);
        int w = zone.getWidth();
        int h = zone.getHeight();
        // The colour at the centre while every cell is marked is taken as the marked colour for
        // the checks that follow.
        int marked = pixel(zone, w / 2, h / 2);
        app.clickText(root, "Clear all");
        assertNotEquals(marked, pixel(zone, w / 2, h / 2));
        app.clickText(root, "Draw");
        // Drags along the top 5% of the zone, from 5% to 45% of its width, in Draw mode.
        drag(zone, w * 0.05f, h * 0.05f, w * 0.45f, h * 0.05f);
        // A quarter of the width at a twentieth of the height lies on the dragged strip, so it is
        // marked again, while the centre stays cleared.
        assertEquals(marked, pixel(zone, w / 4, h / 20));
        assertNotEquals(marked, pixel(zone, w / 4, h / 2));
        app.tap(shown(root, R.id.confirm_text_button));
        app.waitFor("the zone saved", () -> AppDriver.findText(root, "Detection area") != null && shown(root, R.id.ziv) == null);
        // Waiting for this far cell to read unmarked shows that the saved mask, not the device's
        // earlier all-marked one, has arrived.
        app.waitFor("the mask", () -> !((boolean[]) SimSdk.get().findDeviceByUid("SIMWIFICAM000001").getValues("E_BC_CMD_GET_MOTION", 0)[17])[30 * 80 + 20]);
        boolean[] mask = (boolean[]) SimSdk.get().findDeviceByUid("SIMWIFICAM000001").getValues("E_BC_CMD_GET_MOTION", 0)[17];
        // The mask is read as rows of 80 cells. Row 3, column 20, a quarter across, lies under the
        // drag; column 60, three quarters across, does not.
        int row = 3 * 80;
        assertTrue(mask[row + 20]);
        assertFalse(mask[row + 60]);
        assertFalse(mask[30 * 80 + 20]);

        // The bar's back arrow, tapped, leaves the page.
        tapOn(shown(root, R.id.base_left_button_layout));
        app.idle(500);
        assertNotNull(AppDriver.findText(root, "Device name"));

        // Reboot: a loading dialog stays over the page, back does not close it, until the device
        // answers; then the settings close.
        app.clickText(root, "Advanced");
        app.clickText(root, "Reboot");
        // Confirms the reboot in the question dialog that the Reboot row opens.
        app.tap(AppDriver.findText(app.dialog().getWindow().getDecorView(),
                Utility.getResString(R.string.common_dialog_yes_button)));
        Dialog loading = app.dialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        // Back must not dismiss the loading dialog; only the device's answer closes it, and then
        // the settings activity finishes.
        loading.onBackPressed();
        assertTrue(loading.isShowing());
        app.waitFor("the device's answer", () -> !loading.isShowing());
        app.waitFor("the settings closed", settings::isFinishing);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void backspaceAfterAGroupSpaceOfThePhoneNumberDeletesTheDigitBeforeIt() {
        // Restarts the app's state so that the account flow starts logged out.
        AppDriver.restart();
        AppDriver app = new AppDriver();
        Activity login = app.openAccount(app.launchToMain());
        app.waitFor("the phone field", () -> top(login).findViewById(R.id.edt_phone) != null);
        PhoneEditText phone = top(login).findViewById(R.id.edt_phone);
        phone.setText("13800138000");
        // The field groups eleven digits 3-4-4 with spaces.
        assertEquals("138 0013 8000", phone.getText().toString());

        // The cursor after the first group's space: backspace takes the space and the 8 before it.
        phone.setSelection(4);
        phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("130 0138 000", phone.getText().toString());
        assertEquals("1300138000", phone.getPhoneText());
        assertEquals(2, phone.getSelectionEnd());
    }

    @Test
    public void aNameTypedWithAnEmojiKeepsItsOtherCharacters() throws Exception {
        AppDriver.restart();
        CloudServer server = CloudServer.start();
        try {
            server.addAccount("ann@example.com", "password1", "Ann");
            // The server gets an account, a device bound to it, a plan covering that device and
            // one video recorded an hour before now (the time is in seconds).
            server.bindDevice("ann@example.com", "95270000ABCDEFGH", "Front door", "E1");
            server.activatePlan("ann@example.com", 2, 10L << 30, 30).devices.add("95270000ABCDEFGH");
            server.addVideo("ann@example.com", "95270000ABCDEFGH", "Motion at the door", System.currentTimeMillis() / 1000 - 3600, 20);
            AppDriver app = new AppDriver();
            Activity main = app.launchToMain();
            app.logIn(main, "ann@example.com", "password1");
            app.openCloud(main);
            app.waitFor("the video", () -> AppDriver.findText(top(main), "Motion at the door") != null);

            // The rename page drops the emoji (a surrogate pair) and keeps the rest of the name.
            View item = AppDriver.findText(top(main), "Motion at the door");
            // The title is a text view inside the list row, so this climbs the parents to the
            // first view that takes a long press, which opens the rename action.
            while (!item.isLongClickable()) {
                item = (View) item.getParent();
            }
            app.longPress(item);
            app.idle(100);
            app.click(top(main), R.id.cloud_video_rename_btn);
            EditText name = top(main).findViewById(R.id.edit_name_text);
            name.setText("Parcel\uD83D\uDCE6");
            // The field filters input as it is set, so the text already lacks the surrogate pair
            // before save.
            assertEquals("Parcel", name.getText().toString());
            app.clickText(top(main), main.getString(R.string.common_dialog_save_button));
            app.waitFor("the new name", () -> "Parcel".equals(server.getVideos().get(0).title));
        } finally {
            server.stop();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h3000dp") // tall enough for every row of the FTP page
    public void ftpUserTypedWithAnEmojiIsSavedWithoutIt() throws Exception {
        AppDriver app = new AppDriver();
        Activity settings = openSettings(app);
        View root = settings.getWindow().getDecorView();
        app.waitFor("the FTP row", () -> AppDriver.findText(root, "FTP upload") != null);
        app.clickText(root, "FTP upload");
        app.waitFor("the switch", () -> shown(root, R.id.im_remote_toggle) != null);
        // The FTP switch has to be on before the server fields appear.
        app.click(root, R.id.im_remote_toggle);
        app.waitFor("the server settings", () -> AppDriver.findText(root, "Server address") != null);

        // The user field drops the emoji (a surrogate pair) whole, and the device gets the rest.
        app.fill(root, "Server address", "127.0.0.1");
        app.fill(root, "Port", "2121");
        // Fills the field labelled with the app's username string and keeps the EditText, so the
        // filtered text can be checked.
        EditText user = app.fill(root, settings.getString(R.string.common_username_description), "cam\uD83D\uDCE6");
        assertEquals("cam", user.getText().toString());
        app.fill(root, "Largest file (MB)", "100");
        app.clickText(root, settings.getString(R.string.common_dialog_save_button));
        // Index -1 is the index the simulator's FTP values are read at here. Element 0 holds the
        // address and element 2 the user, and a non-null array with the address shows the save
        // arrived.
        app.waitFor("the FTP server saved", () -> {
            Object[] ftp = SimSdk.get().findDeviceByUid("SIMWIFICAM000001").getValues("E_BC_CMD_GET_FTPCFG", -1);
            return ftp != null && "127.0.0.1".equals(ftp[0]);
        });
        assertEquals("cam", SimSdk.get().findDeviceByUid("SIMWIFICAM000001").getValues("E_BC_CMD_GET_FTPCFG", -1)[2]);
    }

    /** Saves the Front Door camera, starts the app and opens the camera's settings once it is logged in. */
    private static Activity openSettings(AppDriver app) {
        Device device = save("SIMWIFICAM000001", "Front Door", "front123");
        Activity main = app.launchToMain();
        app.waitFor("the login", () -> device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED);
        // Gives the list time to bind the now logged-in row before its settings button is clicked.
        app.idle(500);
        app.click(main.getWindow().getDecorView(), R.id.recycle_item_config);
        // Returns the settings activity that the click starts, followed within a second.
        return app.follow(main, 1000);
    }

    /** The view with the id that is on screen (a hidden page below keeps views with the same ids). */
    static View shown(View v, int id) {
        // A view that is not VISIBLE hides its whole subtree, so nothing inside it is returned.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are searched from last to first, so the one drawn on top wins when two
            // pages hold the same id.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = shown(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The colour the view draws at a point. */
    static int pixel(View view, int x, int y) {
        // Draws the whole view into a fresh bitmap on each call. The point is relative to the view
        // and must lie inside its width and height, and a view not yet laid out has no size to
        // draw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /**
     * Depth-first search for the first view of the given type, counting the start view itself.
     * Children are taken in order and null is returned when none match.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
