package com.android.bc.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import com.android.bc.util.Utility;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.bc.PlayerActivity;
import com.android.bc.RemoteActivity;
import com.android.bc.Zxing.CaptureFragment;
import com.android.bc.component.CommonEditText;
import com.android.bc.component.RemoteEditLayout;
import com.android.bc.database.DBManager;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.android.bc.deviceconfig.LoginInputView;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.ConnectFailFragment;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.OnConnectFragment;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.ResetDeviceFragment;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.ScanBaseQrCodeFragment;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.ScanQrCodeHelpFragment;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.WifiSettingsFragment;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import java.util.List;
import android.view.View;
import android.widget.EditText;

import com.android.bc.AppDriver;
import com.android.bc.R;
import com.android.bc.URLRequest.account.PasswordTokenRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkstub.SimDevice;
import com.android.bc.sdkstub.SimSdk;
import com.android.bc.standin.CloudServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

/** The device jobs from the app's start: list, add by UID / QR / LAN, setup, modes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevicesTest {
    private static final String OWNER = "owner@example.com";
    private CloudServer mServer;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        mServer = CloudServer.start();
        // The app's singletons outlive a test's application: start each test with no devices, no
        // account and no recent cloud sync, as a fresh start of the app would.
        ReflectionHelpers.setStaticField(com.android.bc.devicemanager.CloudDeviceManager.class, "sLastSuccessMillis", 0L);
        ((List<?>) ReflectionHelpers.getStaticField(com.android.bc.global.CMDSubscriptionCenter.class, "sSubscriptions")).clear();
        AppDriver.restart();
        // The capture page's beep: any sound file plays for 100 ms.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Logs in to the account server as the app's e-mail login does, so adding devices is allowed. */
    private void logIn() {
        mServer.addAccount(OWNER, "secret12", "Owner");
        final String[] json = new String[1];
        new PasswordTokenRequest(OWNER, "secret12", new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String s) {
                json[0] = s;
            }

            @Override
            public void onReject(int code, String msg) {
                json[0] = "";
            }
        }).sendRequestAsync();
        waitFor(() -> json[0] != null);
        AccountManager.getInstance().setToken(new Gson().fromJson(json[0], AccountManager.TokenBean.class));
    }

    private void waitFor(BooleanSupplier condition) {
        app.waitFor("the condition", condition);
    }

    private View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Saves a device as the app does after adding it (LoginDeviceProcessor). */
    private Device saveDevice(String uid, String name, String password) {
        Device d = new Device();
        d.setDeviceUid(uid);
        d.setDeviceName(name);
        d.setUserName("admin");
        d.setPassword(password);
        d.setDevicePort("9000");
        // As after its first login: the channel count is known.
        d.setChannelCount(1);
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(d)
                && GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(d));
        return d;
    }

    /** The list row (recycler child) that shows the text. */
    private View row(Activity a, String text) {
        return row(a, text, R.id.rcy_device_list);
    }

    /** Scrolls the page's first list until the text shows and returns the text's view. */
    private View scrollTo(View root, String text) {
        View v = AppDriver.findText(root, text);
        androidx.recyclerview.widget.RecyclerView list = firstList(root);
        for (int i = 0; v == null && list != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            app.idle(100);
            v = AppDriver.findText(root, text);
        }
        assertNotNull("no " + text + " in " + AppDriver.texts(root), v);
        return v;
    }

    private static androidx.recyclerview.widget.RecyclerView firstList(View v) {
        if (v instanceof androidx.recyclerview.widget.RecyclerView && v.isShown()) {
            return (androidx.recyclerview.widget.RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView r = firstList(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private View row(Activity a, String text, int listId) {
        androidx.recyclerview.widget.RecyclerView list = a.findViewById(listId);
        View v = AppDriver.findText(root(a), text);
        for (int i = 0; v == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            app.idle(100);
            v = AppDriver.findText(list, text);
        }
        assertNotNull("no row " + text + " in " + AppDriver.texts(root(a)), v);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static boolean isOpen(Device d) {
        return d.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED;
    }

    /** Pulls the list down, as a finger does, which calls the layout's refresh listener. */
    private void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    /**
     * Logs the saved devices in as the app's start does. (Run after another test, the start's own
     * login came only after the list was shown, and the rows then kept their old state: see the
     * report.)
     */
    private void openBeforeStart(Device... devices) {
        for (Device d : devices) {
            d.openDeviceAsync();
        }
        waitFor(() -> java.util.Arrays.stream(devices).allMatch(DevicesTest::isOpen));
    }

    @Test
    public void listShowsDevicesChannelsStateAndSnapshotAndOpensThem() throws Exception {
        logIn();
        Device door = saveDevice("SIMWIFICAM000001", "Front Door", "front123");
        Device shop = saveDevice("SIMNVR4CH0000002", "Shop Recorder", "shop4567");
        mServer.bindDevice(OWNER, "SIMWIFICAM000001", "Front Door", "SIM-W500");
        mServer.bindDevice(OWNER, "SIMBATTERY000003", "Garden", "SIM-B1");
        openBeforeStart(door, shop);
        Activity main = app.launchToMain();
        waitFor(() -> isOpen(door));
        app.idle(500);

        // Online: no state line over the snapshot.
        waitFor(() -> row(main, "Front Door").findViewById(R.id.recycle_item_subtitle).getVisibility() == View.GONE
                && ((ImageView) row(main, "Front Door").findViewById(R.id.recycle_item_snapshot)).getDrawable() != null);
        View doorRow = row(main, "Front Door");
        assertEquals(View.GONE, doorRow.findViewById(R.id.recycle_item_subtitle).getVisibility());
        assertNotNull(((ImageView) doorRow.findViewById(R.id.recycle_item_snapshot)).getDrawable());
        // The recorder lists its channels once it is logged in.
        waitFor(() -> isOpen(shop) && AppDriver.findText(root(main), "Channel 01") != null);
        assertNotNull(row(main, "Channel 01"));
        assertNotNull(row(main, "Channel 04"));
        // A device bound to the account on the cloud is added by the start's sync; not logged in
        // (it is still on its default password) it says so over its picture.
        waitFor(() -> GlobalAppManager.getInstance().getDeviceByUID("SIMBATTERY000003") != null);
        waitFor(() -> GlobalAppManager.getInstance().getDeviceByUID("SIMBATTERY000003").getDeviceState().getStateString()
                .contentEquals(((TextView) row(main, "Garden").findViewById(R.id.recycle_item_subtitle)).getText()));
        TextView gardenState = row(main, "Garden").findViewById(R.id.recycle_item_subtitle);
        assertEquals(View.VISIBLE, gardenState.getVisibility());
        assertEquals(GlobalAppManager.getInstance().getDeviceByUID("SIMBATTERY000003").getDeviceState().getStateString(),
                gardenState.getText().toString());

        // Pull to refresh: a device unbound on the cloud (still on its default password) leaves the list.
        mServer.getAccount(OWNER).devices.remove("SIMBATTERY000003");
        Thread.sleep(5000);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        pullToRefresh(swipe);
        waitFor(() -> GlobalAppManager.getInstance().getDeviceByUID("SIMBATTERY000003") == null && !swipe.isRefreshing());
        assertEquals(null, GlobalAppManager.getInstance().getDeviceByUID("SIMBATTERY000003"));
        assertEquals(null, AppDriver.findText(root(main), "Garden"));
        assertTrue(!swipe.isRefreshing());

        // The snapshot opens the live view, the gear the device's settings.
        app.click(row(main, "Front Door"), R.id.recycle_item_snapshot);
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), live.getComponent().getClassName());
        app.click(row(main, "Front Door"), R.id.recycle_item_config);
        assertEquals(RemoteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(door, GlobalAppManager.getInstance().getEditDevice());
        AppDriver.shot(main, "target/dev_list.png");
    }

    /** A typed UID is not dropped silently: back from the add page asks whether to add the device. */
    @Test
    public void backFromTheAddPageWithATypedUidAsksToAddIt() throws Exception {
        logIn();
        Activity main = openCapture();
        typeUid(main, "SIMWIFICAM000001");
        app.click(page(main, com.android.bc.deviceconfig.DeviceAddUidFragment.class), R.id.base_left_button_layout);
        app.idle(300);
        assertTrue(app.dialog() != null && app.dialog().isShowing());
        assertTrue(dialogText(), dialogText().contains(main.getString(R.string.add_device_page_exit_dialog_message)));
        assertNotNull(main.findViewById(R.id.edit_uid));
    }

    /**
     * A new camera that stays off, added by UID: the user retries once from the failure dialog, then
     * gives up, and no half-added device is left in the list or the database.
     */
    @Test
    public void addByUidOfACameraThatStaysOffLeavesNothingAfterRetryAndCancel() throws Exception {
        logIn();
        SimSdk.get().getDevices().remove(SimSdk.get().findDeviceByUid("SIMWIFICAM000001"));
        Activity main = openCapture();
        typeUid(main, "SIMWIFICAM000001");
        app.click(root(main), R.id.btn);
        String retry = main.getString(R.string.common_dialog_retry_button);
        waitFor(() -> app.dialog() != null && app.dialog().isShowing()
                && AppDriver.findText(app.dialog().getWindow().getDecorView(), retry) != null);
        android.app.Dialog failed = app.dialog();
        assertNotNull(GlobalAppManager.getInstance().getDeviceByUID("SIMWIFICAM000001"));
        app.clickText(failed.getWindow().getDecorView(), retry);
        waitFor(() -> app.dialog() != failed && app.dialog().isShowing()
                && AppDriver.findText(app.dialog().getWindow().getDecorView(), retry) != null);
        // The user gives up: the back key closes the dialog.
        app.dialog().onBackPressed();
        waitFor(() -> GlobalAppManager.getInstance().getDeviceByUID("SIMWIFICAM000001") == null);
        assertTrue(DBManager.getInstance().getAllDeviceInfos().isEmpty());
    }

    /** On Wi-Fi, the LAN search's first find replaces the no-camera tip with the list. */
    @Test
    public void lanSearchHidesTheNoCameraTipOnceCamerasAreFound() throws Exception {
        logIn();
        Activity main = openCapture();
        shadowOf(main.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        CaptureFragment capture = fragment(((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager(), CaptureFragment.class);
        app.click(capture.getView(), R.id.search_lan_device_layout);
        Activity lan = app.start(shadowOf(main).getNextStartedActivity());
        waitFor(() -> AppDriver.findText(root(lan), "SIMWIFICAM000001") != null);
        assertEquals(AppDriver.texts(root(lan)).toString(), null,
                AppDriver.findText(root(lan), lan.getString(R.string.scan_lan_device_page_no_camera_tip)));
    }

    /**
     * A QR-setup camera whose profile offers the country choice but lists no sound languages: its
     * QR page opens and shows the code.
     */
    @Test
    public void qrSetupOfACameraWithCountryChoiceAndNoSoundLanguagesShowsTheCode() throws Exception {
        logIn();
        putProfile("SIMQRSETUPCAM005", "{\"type\":\"IPC\",\"model\":\"SIM-B2\",\"batteryType\":1,"
                + "\"qrScan\":{\"mode\":1,\"showCountryCode\":1},\"cloud\":{\"bound\":false}}");
        Activity main = openCapture();
        typeUid(main, "SIMQRSETUPCAM005");
        app.click(root(main), R.id.btn);
        waitFor(() -> fragment(((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager(), ResetDeviceFragment.class) != null);
        View page = page(main, ResetDeviceFragment.class);
        app.click(page, R.id.btn_front);
        app.click(page, R.id.support_sound_i_heard_tips_button);
        app.click(page, R.id.btn_hear);
        enterWifi(main);
        ImageView code = page(main, ScanBaseQrCodeFragment.class).findViewById(R.id.im_base_qr);
        waitFor(() -> code.getDrawable() != null);
        assertNotNull(code.getDrawable());
    }

    /** From the main screen's add button, the "+" shown in its bar, to the capture page; returns the main activity. */
    private Activity openCapture() {
        // The camera may be used, as the user allowed before.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Activity main = app.launchToMain();
        BCNavigationBar nav = main.findViewById(R.id.navigation_help);
        assertTrue(nav.getRightButton().isShown());
        app.tap(nav.getRightButton());
        app.idle(500);
        CaptureFragment capture = fragment(((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager(), CaptureFragment.class);
        assertTrue(capture != null && capture.getView().isShown());
        return main;
    }

    private String dialogText() {
        return String.join("|", AppDriver.texts(app.dialog().getWindow().getDecorView()));
    }

    @Test
    public void addByUidRefusesBadUidAndWrongPasswordThenSavesTheDevice() throws Exception {
        logIn();
        Activity main = openCapture();
        app.click(root(main), R.id.manual_input_layout);
        app.idle(300);
        EditText uid = main.findViewById(R.id.edit_uid);
        View next = main.findViewById(R.id.btn);
        // Empty or short: Next stays off, so no empty UID reaches the device.
        assertTrue(!next.isEnabled());
        uid.setText("SIMWIFICAM00000");
        assertTrue(!next.isEnabled());
        uid.setText("SIMWIFICAM00000-");
        app.click(root(main), R.id.btn);
        assertTrue(dialogText(), dialogText().contains(main.getString(R.string.add_device_uid_invalid_check_description)));
        app.clickText(app.dialog().getWindow().getDecorView(), main.getString(R.string.common_dialog_ok_button));

        uid.setText("simwificam000001");
        app.click(root(main), R.id.btn);
        // The new device tries its default password, is refused, and the login page asks for it.
        waitFor(() -> main.findViewById(R.id.edit_password_view) != null);
        LoginInputView password = main.findViewById(R.id.edit_password_view);
        password.initText("nope");
        app.click(root(main), R.id.btn_next);
        waitFor(() -> AppDriver.findText(root(main), ReLoginFragment.getPasswordUsernameWrongTip()) != null);
        assertNotNull(AppDriver.findText(root(main), ReLoginFragment.getPasswordUsernameWrongTip()));

        password.initText("front123");
        app.click(root(main), R.id.btn_next);
        waitFor(() -> main.findViewById(R.id.edit_password_view) == null);
        // Saved: in the database with the password that logged in, in the list,
        // and its live view is opened.
        Device added = GlobalAppManager.getInstance().getDeviceByUID("SIMWIFICAM000001");
        assertNotNull(added);
        assertEquals("front123", DBManager.getInstance().getAllDeviceInfos().get(0).getDevicePassword());
        assertTrue(isOpen(added));
        assertNotNull(row(main, added.getDeviceName()));
        assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
    /** The shown fragment of the class, searched through the activity's fragment tree. */
    private static <T> T fragment(androidx.fragment.app.FragmentManager fm, Class<T> cls) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && f.isAdded() && !f.isRemoving()) {
                return cls.cast(f);
            }
            T child = fragment(f.getChildFragmentManager(), cls);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The view of the shown page (fragment) of the class. */
    private View page(Activity a, Class<? extends androidx.fragment.app.Fragment> cls) {
        androidx.fragment.app.Fragment f = fragment(((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager(), cls);
        assertNotNull(cls.getSimpleName() + " not shown", f);
        return f.getView();
    }

    /** Types the password on the device login page that adding leads to, and logs in. */
    private void logInOnDevicePage(Activity main, String password) {
        waitFor(() -> main.findViewById(R.id.edit_password_view) != null);
        ((LoginInputView) main.findViewById(R.id.edit_password_view)).initText(password);
        app.click(root(main), R.id.btn_next);
        waitFor(() -> main.findViewById(R.id.edit_password_view) == null);
    }

    @Test
    public void addByQrCodeAndByLanSearch() throws Exception {
        logIn();
        Activity main = openCapture();
        CaptureFragment capture = fragment(((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager(), CaptureFragment.class);
        // A code that holds no UID is refused with the code's own message.
        capture.handleDecode(new Result("hello world", null, null, BarcodeFormat.QR_CODE));
        app.idle(300);
        assertTrue(dialogText(), dialogText().contains(
                String.format(main.getString(R.string.scan_qrcode_qrcode_invalid_description), "Vistacam")));
        app.dialog().dismiss();
        // The decoded UID of the recorder's label: login, then saved.
        capture.handleDecode(new Result("SIMNVR4CH0000002", null, null, BarcodeFormat.QR_CODE));
        logInOnDevicePage(main, "shop4567");
        Device nvr = GlobalAppManager.getInstance().getDeviceByUID("SIMNVR4CH0000002");
        assertNotNull(nvr);
        assertTrue(isOpen(nvr));
        assertEquals(4, nvr.getChannelCount());
        shadowOf(main).getNextStartedActivity();

        // LAN search on Wi-Fi: the devices on the network are listed, the added recorder marked so.
        shadowOf(main.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        app.tap(((BCNavigationBar) main.findViewById(R.id.navigation_help)).getRightButton());
        app.idle(500);
        capture = fragment(((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager(), CaptureFragment.class);
        app.click(capture.getView(), R.id.search_lan_device_layout);
        Intent lanIntent = shadowOf(main).getNextStartedActivity();
        Activity lan = app.start(lanIntent);
        waitFor(() -> AppDriver.findText(root(lan), "SIMWIFICAM000001") != null);
        List<String> found = AppDriver.texts(root(lan));
        assertTrue(found.toString(), found.containsAll(List.of("Front Door", "SIMWIFICAM000001", "Home Hub", "Shop Recorder")));
        assertEquals(main.getString(R.string.common_added), ((TextView) row(lan, "SIMNVR4CH0000002", R.id.add_lan_device_recycler_view)
                .findViewById(R.id.device_add_state_tv)).getText().toString());
        AppDriver.shot(lan, "target/dev_lan.png");
        app.click(row(lan, "SIMWIFICAM000001", R.id.add_lan_device_recycler_view), R.id.device_add_state_tv);
        assertTrue(lan.isFinishing());
        shadowOf(main).receiveResult(lanIntent, shadowOf(lan).getResultCode(), shadowOf(lan).getResultIntent());
        logInOnDevicePage(main, "front123");
        Device door = GlobalAppManager.getInstance().getDeviceByUID("SIMWIFICAM000001");
        assertNotNull(door);
        assertTrue(isOpen(door));
    }
    @Test
    public void firstSetupOfANewDeviceSavesEachStepToIt() throws Exception {
        logIn();
        // A camera fresh from the box: no password, no Wi-Fi yet, an unformatted card.
        SimDevice cam = SimSdk.get().findDeviceByUid("SIMWIFICAM000001");
        cam.users.get(0).password = "";
        cam.wifiSsid = "";
        cam.disks.get(0).isFormat = false;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity main = openCapture();
        typeUid(main, "SIMWIFICAM000001");
        app.click(root(main), R.id.btn);
        // Its default password logs in, so the setup wizard starts.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent initIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(InitDeviceActivity.class.getName(), initIntent.getComponent().getClassName());
        Activity init = app.start(initIntent);
        waitFor(() -> init.findViewById(R.id.edit_name_item) != null);

        // Name (and the phone's time zone and clock).
        RemoteEditLayout name = init.findViewById(R.id.edit_name_item);
        name.getRightEt().setText("   ");
        app.click(root(init), R.id.confirm_next_btn);
        assertNotNull(AppDriver.findText(root(init), init.getString(R.string.common_view_string_cannot_be_blank)));
        name.getRightEt().setText("Porch");
        app.click(root(init), R.id.confirm_next_btn);
        waitFor(() -> AppDriver.findText(root(init), "HomeNet") != null);
        // The camera takes each set on the device thread.
        waitFor(() -> "Porch".equals(cam.name) && Math.abs(cam.clockOffsetMillis) < 120_000);
        assertEquals("Porch", cam.name);
        assertEquals(java.util.TimeZone.getDefault().getRawOffset() / 1000, Math.abs(cam.timezoneSeconds));
        assertTrue(Math.abs(cam.clockOffsetMillis) < 120_000);

        // Wi-Fi: the networks the camera sees; the chosen one with its password.
        app.clickText(root(init), "HomeNet");
        ((CommonEditText) init.findViewById(R.id.password_edit)).setText("homenet2024");
        app.clickText(root(init), init.getString(R.string.common_dialog_save_button));
        waitFor(() -> init.findViewById(R.id.hdd_listview) != null && "HomeNet".equals(cam.wifiSsid));
        assertEquals("HomeNet", cam.wifiSsid);
        assertEquals("homenet2024", cam.wifiPassword);

        // Disk: the card that must be formatted is formatted after the user agrees.
        app.click(root(init), R.id.next_btn);
        app.clickText(app.dialog().getWindow().getDecorView(), init.getString(R.string.common_dialog_ok_button));
        waitFor(() -> init.findViewById(R.id.init_finish_button) != null && cam.disks.get(0).isFormat);
        assertTrue(cam.disks.get(0).isFormat);
        AppDriver.shot(init, "target/dev_init_finish.png");

        // Finish: the wizard closes; the device is saved under its new name.
        app.click(root(init), R.id.init_finish_button);
        waitFor(init::isFinishing);
        assertTrue(init.isFinishing());
        assertEquals("Porch", GlobalAppManager.getInstance().getDeviceByUID("SIMWIFICAM000001").getDeviceName());
    }
    @Test
    public void batteryInfoFromTheDeviceSettings() throws Exception {
        logIn();
        Device cam = saveDevice("SIMBATTERY000003", "Garden Battery Cam", "garden789");
        mServer.bindDevice(OWNER, "SIMBATTERY000003", "Garden Battery Cam", "SIM-B1");
        Activity main = app.launchToMain();
        app.idle(1000);
        app.click(row(main, "Garden Battery Cam"), R.id.recycle_item_config);
        Intent remote = shadowOf(main).getNextStartedActivity();
        Activity settings = app.start(remote);
        waitFor(() -> AppDriver.findText(root(settings), settings.getString(R.string.remote_settings_home_device_name)) != null);
        scrollTo(root(settings), settings.getString(R.string.remote_settings_home_battery));
        app.clickText(root(settings), settings.getString(R.string.remote_settings_home_battery));
        // The level the camera reports (85 % in the stand-in) and its last week's use.
        waitFor(() -> AppDriver.findText(root(settings), "85%") != null);
        assertNotNull(AppDriver.findText(root(settings), "85%"));
        AppDriver.shot(settings, "target/dev_battery.png");
        app.click(root(settings), R.id.tv_how_extend);
        app.idle(500);
        assertNotNull(AppDriver.findText(root(settings), settings.getString(R.string.battery_help_extend_tips)));
    }
    private static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : String.valueOf(((TextView) toast.getView().findViewById(R.id.toast_message_tv)).getText());
    }

    @Test
    public void aKnownDeviceIsNotAddedTwiceAndLanSearchNeedsWifi() throws Exception {
        logIn();
        saveDevice("SIMWIFICAM000001", "Front Door", "front123");
        mServer.bindDevice(OWNER, "SIMWIFICAM000001", "Front Door", "SIM-W500");
        Activity main = openCapture();
        String exists = main.getString(R.string.device_edit_page_device_exist);
        // By UID: refused, back on the list.
        typeUid(main, "SIMWIFICAM000001");
        app.click(root(main), R.id.btn);
        app.idle(500);
        assertEquals(exists, toastText());
        assertEquals(null, main.findViewById(R.id.edit_uid));
        assertEquals(1, GlobalAppManager.getInstance().getDeviceList().size());
        // By QR code: refused the same way.
        app.tap(((BCNavigationBar) main.findViewById(R.id.navigation_help)).getRightButton());
        app.idle(500);
        org.robolectric.shadows.ShadowToast.reset();
        CaptureFragment capture = fragment(((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager(), CaptureFragment.class);
        capture.handleDecode(new Result("SIMWIFICAM000001", null, null, BarcodeFormat.QR_CODE));
        app.idle(500);
        assertEquals(exists, toastText());
        assertEquals(1, GlobalAppManager.getInstance().getDeviceList().size());

        // The LAN search off Wi-Fi says so instead of searching.
        shadowOf(main.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED));
        app.tap(((BCNavigationBar) main.findViewById(R.id.navigation_help)).getRightButton());
        app.idle(500);
        capture = fragment(((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager(), CaptureFragment.class);
        app.click(capture.getView(), R.id.search_lan_device_layout);
        Activity lan = app.start(shadowOf(main).getNextStartedActivity());
        app.idle(1000);
        assertNotNull(AppDriver.texts(root(lan)).toString(),
                AppDriver.findText(root(lan), lan.getString(R.string.scan_lan_device_page_not_connected_to_wifi_tip)));
        assertEquals(null, AppDriver.findText(root(lan), "SIMWIFICAM000001"));
    }
    /**
     * A base station's card: saved before its first login, after the start's login it shows its disk and
     * cameras and its play opens its guide; its settings page, opened from its row, deletes it after asking.
     */
    @Test
    public void baseStationCardShowsItsDiskAndCamerasAndIsDeletedFromItsSettings() throws Exception {
        logIn();
        saveDevice("SIMBASESTATION04", "Home Hub", "hub24680");
        mServer.bindDevice(OWNER, "SIMBASESTATION04", "Home Hub", "SIM-H8");
        AppDriver.restart();
        Activity main = app.launchToMain();
        Device hub = GlobalAppManager.getInstance().getDeviceByUID("SIMBASESTATION04");
        // stubs/devices.properties: a 953000 MB disk with 900000 MB free, two of eight cameras bound.
        String disk = Utility.convertCapacity(53000L * 1024) + "/" + Utility.convertCapacity(953000L * 1024);
        waitFor(() -> AppDriver.findText(root(main), disk) != null && AppDriver.findText(root(main), "2/8") != null);
        View card = row(main, "Home Hub");
        assertEquals(AppDriver.texts(card).toString(), "2/8",
                ((TextView) card.findViewById(R.id.base_card_camera_number)).getText().toString());
        assertNotNull(AppDriver.texts(card).toString(), AppDriver.findText(card, disk));
        app.click(card, R.id.ll_contain);
        app.idle(500);
        assertNotNull(main.findViewById(R.id.base_card));
        main.onBackPressed();
        app.idle(500);
        app.click(row(main, "Home Hub"), R.id.recycle_item_config);
        waitFor(() -> main.findViewById(R.id.remote_config_ipc_delete_device_button) != null
                && main.findViewById(R.id.remote_config_ipc_delete_device_button).isShown());
        app.click(root(main), R.id.remote_config_ipc_delete_device_button);
        assertTrue(dialogText(), dialogText().startsWith(main.getString(R.string.devices_page_delete_dialog_message)));
        app.clickText(app.dialog().getWindow().getDecorView(), main.getString(R.string.common_view_delete_button));
        waitFor(() -> GlobalAppManager.getInstance().getDeviceList().isEmpty());
        assertTrue(GlobalAppManager.getInstance().getDeviceList().isEmpty());
        assertTrue(DBManager.getInstance().getAllDeviceInfos().isEmpty());
        waitFor(() -> AppDriver.findText(root(main), main.getString(R.string.device_list_no_device_tip)) != null);
        assertNotNull(AppDriver.texts(root(main)).toString(), AppDriver.findText(root(main), main.getString(R.string.device_list_no_device_tip)));
    }

    /** Stores a device's profile on the account server, as the device does when it first goes online. */
    private void putProfile(String uid, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                mServer.getUrl() + "/apis/v1.0/devices/" + uid + "/profile/").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void batteryCameraWifiSetupByQrCodeWithFailureHelp() throws Exception {
        logIn();
        putProfile("SIMQRSETUPCAM005", "{\"type\":\"IPC\",\"model\":\"SIM-B2\",\"batteryType\":1,"
                + "\"qrScan\":{\"mode\":1},\"cloud\":{\"bound\":false}}");
        // A camera just reset (no password in the devices file), not on any network yet.
        SimDevice cam = SimSdk.get().findDeviceByUid("SIMQRSETUPCAM005");
        SimSdk.get().getDevices().remove(cam);
        Activity main = openCapture();
        typeUid(main, "SIMQRSETUPCAM005");
        app.click(root(main), R.id.btn);
        waitFor(() -> fragment(((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager(), ResetDeviceFragment.class) != null);

        // Reset page: Next only after the user ticks that the camera's voice was heard.
        View page = page(main, ResetDeviceFragment.class);
        app.click(page, R.id.btn_front);
        assertTrue(!page.findViewById(R.id.btn_hear).isEnabled());
        app.click(page, R.id.i_heard_tips_button);
        app.click(page, R.id.btn_hear);
        // The Wi-Fi for the camera; an empty name is refused.
        page = page(main, WifiSettingsFragment.class);
        app.click(page, R.id.btn_next);
        assertEquals(main.getString(R.string.smart_config_wifi_settings_page_ssid_cannot_empty_tip), toastText());
        enterWifi(main);

        // The QR code the app shows carries the network for the camera to read.
        page = page(main, ScanBaseQrCodeFragment.class);
        android.graphics.Bitmap bmp = ((android.graphics.drawable.BitmapDrawable)
                ((ImageView) page.findViewById(R.id.im_base_qr)).getDrawable()).getBitmap();
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        String code = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(
                        bmp.getWidth(), bmp.getHeight(), px)))).getText();
        assertTrue(code, code.contains("<S>HomeNet</S>") && code.contains("<P>homenet2024</P>"));
        app.click(page, R.id.i_heard_tips_button);
        app.click(page, R.id.btn_hear);

        // The camera never comes online: the failure page with its help.
        page = page(main, OnConnectFragment.class);
        app.click(page, R.id.i_heard_tips_button);
        app.click(page, R.id.btn_hear);
        waitFor(() -> fragment(((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager(), ConnectFailFragment.class) != null);
        page = page(main, ConnectFailFragment.class);
        assertNotNull(AppDriver.findText(page, main.getString(R.string.connect_fail_tip_router)));
        AppDriver.shot(main, "target/dev_battery_fail.png");

        // Once it has joined the network, trying again logs in and the setup wizard starts.
        SimSdk.get().getDevices().add(cam);
        app.click(page, R.id.btn_reconfig);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent wizard = shadowOf(main).getNextStartedActivity();
        assertEquals(InitDeviceActivity.class.getName(), wizard.getComponent().getClassName());
        assertEquals("SIMQRSETUPCAM005", ((Device) wizard.getParcelableExtra("DEVICE_OBJ")).getDeviceUid());
    }

    /**
     * The capture page reads a code from the camera: the recorder's label, held close so that it fills
     * the page's square, is read from the camera's frame and the recorder is added.
     */
    @Test
    public void aCodeFillingTheScanSquareIsReadFromTheCamera() throws Exception {
        logIn();
        Activity main = openCapture();
        showToCamera(openCamera(main), "SIMNVR4CH0000002", 90);
        // Read: the recorder asks for its password, then is saved.
        logInOnDevicePage(main, "shop4567");
        assertNotNull(GlobalAppManager.getInstance().getDeviceByUID("SIMNVR4CH0000002"));
    }

    /** A picture from the album with no code says so; a tap on the page then scans with the camera again. */
    @Test
    public void aPictureWithoutACodeIsRefusedAndATapScansAgain() throws Exception {
        logIn();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity main = openCapture();
        openCamera(main);
        java.io.File picture = new java.io.File(main.getCacheDir(), "no_code.png");
        android.graphics.Bitmap plain = android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888);
        plain.eraseColor(android.graphics.Color.GRAY);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            plain.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The album opens over the app; the user picks the picture and comes back.
        app.clickText(root(main), main.getString(R.string.my_album_item));
        Intent pick = shadowOf(main).getNextStartedActivity();
        app.home();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        app.returnTo(main);
        CaptureFragment capture = fragment(((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager(), CaptureFragment.class);
        waitFor(() -> capture.getViewfinderView().isShowDecodeFailed());
        app.tap(capture.getViewfinderView());
        app.idle(300);
        // The camera, opened again on the way back, reads the recorder's label.
        showToCamera(ReflectionHelpers.getField(com.android.bc.Zxing.camera.CameraManager.get(), "mCamera"), "SIMNVR4CH0000002", 50);
        logInOnDevicePage(main, "shop4567");
        assertNotNull(GlobalAppManager.getInstance().getDeviceByUID("SIMNVR4CH0000002"));
    }

    /** A base station with no camera bound says so on its card, with no loading spinner left beside it. */
    @Test
    public void aBaseStationWithNoCameraSaysSoWithoutASpinner() throws Exception {
        logIn();
        SimSdk.get().findDeviceByUid("SIMBASESTATION04").boundCameras.clear();
        saveDevice("SIMBASESTATION04", "Home Hub", "hub24680");
        mServer.bindDevice(OWNER, "SIMBASESTATION04", "Home Hub", "SIM-H8");
        AppDriver.restart();
        Activity main = app.launchToMain();
        String noCamera = main.getString(R.string.base_device_list_base_no_camera_bound_tip);
        waitFor(() -> AppDriver.findText(root(main), noCamera) != null);
        assertEquals(View.GONE, row(main, "Home Hub").findViewById(R.id.loading_state_progress).getVisibility());
    }

    /** The preview surface comes up, as the system brings it, and the page opens the camera; returns it. */
    /** On the Wi-Fi page of the QR setup, enters the home network and goes on past the help to the QR code. */
    private void enterWifi(Activity main) {
        View page = page(main, WifiSettingsFragment.class);
        ((EditText) page.findViewById(R.id.edt_wifi_ssid).findViewById(R.id.edt_common)).setText("HomeNet");
        ((EditText) page.findViewById(R.id.edt_wifi_password).findViewById(R.id.edt_common)).setText("homenet2024");
        app.click(page, R.id.btn_next);
        app.click(page(main, ScanQrCodeHelpFragment.class), R.id.scan_qr_code_help_next_button);
        app.idle(300);
    }

    /** Opens the capture page's manual input and types the UID. */
    private void typeUid(Activity main, String uid) {
        app.click(root(main), R.id.manual_input_layout);
        app.idle(300);
        ((EditText) main.findViewById(R.id.edit_uid)).setText(uid);
    }

    private android.hardware.Camera openCamera(Activity main) {
        CaptureFragment capture = fragment(((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager(), CaptureFragment.class);
        android.view.SurfaceView surface = capture.getView().findViewById(R.id.preview_view);
        for (android.view.SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        app.idle(300);
        return ReflectionHelpers.getField(com.android.bc.Zxing.camera.CameraManager.get(), "mCamera");
    }

    /**
     * The camera's next preview frame shows a QR code of the text, centred in the page's square and as
     * wide as the given percent of it, as the user sees it: the landscape frame turned upright.
     */
    private void showToCamera(android.hardware.Camera camera, String text, int percent) throws Exception {
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        android.graphics.Rect square = com.android.bc.Zxing.camera.CameraManager.get().getFramingRect();
        android.util.DisplayMetrics screen = org.robolectric.RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        int uprightWidth = size.height;
        int uprightHeight = size.width;
        int codeSize = Math.min(square.width() * uprightWidth / screen.widthPixels,
                square.height() * uprightHeight / screen.heightPixels) * percent / 100;
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(
                text, BarcodeFormat.QR_CODE, codeSize, codeSize);
        int codeLeft = square.centerX() * uprightWidth / screen.widthPixels - code.getWidth() / 2;
        int codeTop = square.centerY() * uprightHeight / screen.heightPixels - code.getHeight() / 2;
        // NV21, its luminance first: upright column c, row r is the frame's x = r, y = height - 1 - c.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 200);
        for (int x = 0; x < size.width; x++) {
            for (int y = 0; y < size.height; y++) {
                int col = size.height - 1 - y - codeLeft;
                int row = x - codeTop;
                boolean dark = col >= 0 && row >= 0 && col < code.getWidth() && row < code.getHeight() && code.get(col, row);
                frame[x + y * size.width] = (byte) (dark ? 20 : 200);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
