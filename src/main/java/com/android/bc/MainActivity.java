/*
 * Main screen: hosts MainFragment in a container beside a navigation drawer run by
 * BCNavigationController. onCreate finds views, registers a close-system-dialogs receiver and a
 * drawer listener, adds the fragment and subscribes to slider-advertise updates that reload the
 * navigation data. onDestroy unregisters the receiver and removes the subscriptions.
 * onActivityResult sends results from the account, login, add-device, base-station guide and
 * device-init flows either back to the open drawer or into sub-fragments of MainFragment. Back
 * closes the drawer first; otherwise it needs a second press within two seconds to exit.
 */
package com.android.bc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.bc.Zxing.CaptureFragment;
import com.android.bc.account.AccountManager;
import com.android.bc.account.view.BaseGuideFragment;
import com.android.bc.account.view.LoginAccountActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCToast;
import com.android.bc.deviceconfig.MainFragment;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.info.AppClient;
import com.android.bc.navigation.BCNavigationController;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {
    public static final String Drawer_Open = "Drawer_Open";
    public static final int FROM_DEVICE_LIST_FRAGMENT = 100;
    public static final int GOTO_ADD_DEVICE_RESULT = 1001;
    public static final int GOTO_BASE_DEVICE_GUID_RESULT = 1002;
    private static final String TAG = "MainActivity";
    /**
     * Static, so it outlives any one instance; onCreate consumes it once by clearing it and then
     * opening the drawer.
     */
    public static boolean pendingShowDrawer = false;
    private View mContainer;
    private DrawerLayout mDrawerLayout;
    private HomeKeyEventBroadCastReceiver mHomeKeyReceiver;
    private MainFragment mMainFragment;
    private BCNavigationController mNavigation;
    /**
     * Night mode as it was at creation, the baseline onStart compares against to detect a theme
     * change.
     */
    private boolean mNightModeOnCreate;
    private ICallbackDelegate mRequestSliderAdvertiseListener;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Global flag set before the layout is inflated, at the very start of creation.
        GlobalApplication.isMainActivityLaunched = true;
        setContentView(R.layout.main_activity);
        findViews();
        initFragments();
        setListener();
        // Recorded after the views and fragment are built.
        this.mNightModeOnCreate = Utility.getIsNightMode();
        if (pendingShowDrawer) {
            pendingShowDrawer = false;
            showDrawerLayout();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are tested before result codes, so an account, login, cloud or web request
        // reopens the drawer whatever result code it returns.
        if (requestCode == BCNavigationController.REQUEST_CODE_ACCOUNT) {
            // With forced account login on and no user logged in, the login screen is started
            // instead of reopening the drawer.
            if (BuildConfig.FORCE_ACCOUNT_LOGIN && !AccountManager.getInstance().isLogin()) {
                startActivity(new Intent(this, LoginAccountActivity.class));
                return;
            } else {
                showDrawerLayout();
                return;
            }
        }
        if (requestCode == BCNavigationController.REQUEST_CODE_LOGIN || requestCode == BCNavigationController.REQUEST_CODE_CLOUD || requestCode == BCNavigationController.REQUEST_CODE_WEB) {
            showDrawerLayout();
            return;
        }
        // This branch and the next test only resultCode, so any request that returns
        // GOTO_ADD_DEVICE_RESULT pushes the capture fragment.
        if (resultCode == GOTO_ADD_DEVICE_RESULT) {
            this.mMainFragment.goToSubFragment(new CaptureFragment());
            return;
        }
        if (resultCode == GOTO_BASE_DEVICE_GUID_RESULT) {
            if (data == null) {
                return;
            }
            // -1 marks a missing DEVICE_ID extra and ends handling.
            int deviceId = data.getIntExtra("DEVICE_ID", -1);
            if (-1 == deviceId) {
                return;
            }
            Device baseDevice = DeviceManager.getInstance().getDeviceByDeviceID(deviceId);
            // Only a known device that is a base station goes on; it is stored as the global edit
            // device before the guide fragment is pushed.
            if (baseDevice == null || !baseDevice.getIsBaseStationDevice()) {
                return;
            }
            GlobalAppManager.getInstance().setEditDevice(baseDevice);
            this.mMainFragment.goToSubFragment(new BaseGuideFragment());
            return;
        }
        if (requestCode == BCNavigationController.REQUEST_CODE_INIT_DEVICE) {
            if (data == null) {
                return;
            }
            // The device arrives as a Parcelable extra; if the extra is missing, no player is
            // opened.
            Device device = (Device) data.getParcelableExtra("DEVICE_OBJ");
            if (device == null) {
                return;
            }
            gotoPlayerActivity(device);
            return;
        }
        // Cancellations are ignored; any other result no branch handled is logged with its request
        // and result codes.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        Utility.showErrorTag("NoOneHandle", requestCode + " --- " + resultCode);
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver registration from findViews and the listener subscription from
        // setListener before super.onDestroy.
        unregisterReceiver(this.mHomeKeyReceiver);
        CMDSubscriptionCenter.unsubscribe(BC_CMD_E.E_BC_CMD_GET_AP_MODE_INFO);
        CMDSubscriptionCenter.unsubscribe(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE);
        CMDSubscriptionCenter.unsubscribe(this.mRequestSliderAdvertiseListener);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    protected void findViews() {
        this.mContainer = findViewById(R.id.main_config_container);
        this.mHomeKeyReceiver = new HomeKeyEventBroadCastReceiver();
        // The broadcast's reason extra carries values such as the home-key and recent-apps names
        // held in the receiver's constants.
        registerReceiver(this.mHomeKeyReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        this.mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.mDrawerLayout.addDrawerListener(new MyDrawerListener());
        // loadData runs here once and again on each successful slider-advertise update, through
        // the listener built in setListener.
        this.mNavigation = new BCNavigationController(this, this.mDrawerLayout);
        this.mNavigation.loadData();
    }

    private void setListener() {
        this.mRequestSliderAdvertiseListener = new ICallbackDelegate()
        {
            @Override
            public final void resultCallback(Object obj, BC_RSP_CODE rspCode, Bundle bundle)
            {
                // Only successful responses reload the navigation data; failures are dropped
                // silently.
                if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                    return;
                }
                // Guards against an update arriving before the navigation controller exists.
                if (mNavigation == null)
                {
                    Utility.showErrorTag();
                    return;
                }
                Log.d(MainActivity.this.getClass().getName(), "fortest (onStateChange) --- mRequestSliderAdvertiseListener");
                mNavigation.loadData();
            }
        };
        CMDSubscriptionCenter.subscribe(BC_CMD_E.SLIDER_ADVERTISE_GET_SUCCESS, this.mRequestSliderAdvertiseListener);
    }

    @Override
    protected void onStart() {
        boolean isNightMode = Utility.getIsNightMode();
        // If night mode changed since creation, recreate is requested with a day/night transition
        // animation; navigation onStart and super.onStart still run for this instance first.
        if (this.mNightModeOnCreate != isNightMode) {
            getWindow().setWindowAnimations(R.style.DayNightChangeAnimationStyle);
            recreate();
        }
        this.mNavigation.onStart();
        super.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the storage permission is granted, the app's storage paths are set up; a denial
        // changes nothing.
        if (PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE == requestCode) {
            Log.d(TAG, "onRequestPermissionsResult CODE_WRITE_EXTERNAL_STORAGE result");
            if (PermissionUtils.checkPermission(getApplicationContext(), PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE)) {
                GlobalApplication.getInstance().initApplicationPaths(getApplicationContext());
            }
        }
    }

    protected void initFragments() {
        if (getFragmentManager() == null) {
            return;
        }
        this.mMainFragment = new MainFragment();
        // The fragment is added to the main container, the same view the drawer listener slides
        // and resets.
        BCFragment.addFragmentToContainer(getSupportFragmentManager(), R.id.main_config_container, this.mMainFragment);
    }

    private void requestWritePermission() {
        // Returns early when the permission is already held, so the system request appears only
        // when it is needed.
        if (PermissionUtils.checkPermission(getApplicationContext(), PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        PermissionUtils.requestPermission(this, PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE, null);
    }

    /**
     * Pushes a ReLoginFragment flagged as a newly added device, passing both booleans through as
     * arguments.
     */
    public void showReloginAfterAdd(boolean keepDeviceWhenBack, boolean removeDeviceWhenFail) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_NEW_ADDING_DEVICE", true);
        bundle.putBoolean("KEEP_DEVICE_WHEN_BACK", keepDeviceWhenBack);
        bundle.putBoolean("REMOVE_DEVICE_WHEN_FAIL", removeDeviceWhenFail);
        ReLoginFragment reLoginFragment = new ReLoginFragment();
        reLoginFragment.setArguments(bundle);
        this.mMainFragment.goToSubFragment(reLoginFragment);
    }

    public void gotoSettingsActivity() {
        startActivityForResult(new Intent(this, SettingsActivity.class), 1131);
        // Passing 0 for both animations suppresses the transition when settings opens.
        overridePendingTransition(0, 0);
    }

    public void gotoAboutActivity() {
        startActivityForResult(new Intent(this, AboutActivity.class), 1131);
    }

    public void showDrawerLayout() {
        this.mDrawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawerLayout() {
        this.mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected boolean onBottomPageBackPressed() {
        // An open drawer takes the back press first and nothing else happens.
        if (this.mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.mDrawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        // First back press only shows a hint; a second one within 2 seconds exits
        if (!this.mBackKeyPressed) {
            BCToast.showToast(this, R.string.exit_dialog_tip);
            this.mBackKeyPressed = true;
            // A new Timer is made on each first press; its task clears the flag after 2000 ms and
            // cancels its own timer so the timer thread ends.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    MainActivity.this.mBackKeyPressed = false;
                    timer.cancel();
                }
            }, 2000L);
            return true;
        }
        // A second press while the flag is still set exits the whole application.
        GlobalApplication.getInstance().exit();
        return true;
    }

    public void enableOpenDrawerGesture() {
        // UNLOCKED lets the user open the drawer by swipe again.
        this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void disableOpenDrawerGesture() {
        this.mDrawerLayout.isDrawerOpen(GravityCompat.START);
        // LOCKED_CLOSED keeps the drawer shut and blocks the open gesture until
        // enableOpenDrawerGesture is called.
        this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        static final String SYSTEM_HOME_KEY = "homekey";
        static final String SYSTEM_RECENT_APPS = "recentapps";
        static final String SYSTEM_REASON = "reason";

        HomeKeyEventBroadCastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppClient.getIsReolinkCNClient() && intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    reason.equals(SYSTEM_HOME_KEY);
                }
            }
        }
    }

    private class MyDrawerListener implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerStateChanged(int newState) {
            // The account area is refreshed on every drawer state change: idle, dragging and
            // settling.
            MainActivity.this.mNavigation.refreshAccountUi();
        }

        private MyDrawerListener() {
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // The content slides by the drawer's visible width. For example, a 300 px drawer at
            // offset 0.5 moves the container 150 px.
            float width = drawerView.getWidth() * slideOffset;
            MainActivity.this.mContainer.setTranslationX(width);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            MainActivity.this.reportEvent("DeviceList", "whenDrawerOpened");
            if (MainActivity.this.mMainFragment != null) {
                MainActivity.this.mMainFragment.onDrawerOpen();
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // On close, a layout pass is requested and the container's slide is reset to 0.
            MainActivity.this.getWindow().getDecorView().requestLayout();
            MainActivity.this.mContainer.setTranslationX(0.0F);
            if (MainActivity.this.mMainFragment != null && MainActivity.this.mMainFragment.getNavigationBar() != null) {
                // The menu button shows the red-point icon if either the capture or the
                // product-register flag is set; both read as true when never stored.
                if (((Boolean) Utility.getShareFileData(MainActivity.this.getApplicationContext(), "SHARE_FILE_KEY_IS_NEED_SHOW_CAPTURE_RED_POINT", true)).booleanValue() || ((Boolean) Utility.getShareFileData(MainActivity.this.getApplicationContext(), "SHARE_FILE_KEY_IS_NEED_SHOW_PRODUCT_REGISTER_RED_POINT", true)).booleanValue()) {
                    MainActivity.this.mMainFragment.getNavigationBar().setLeftButtonBackground(R.drawable.nav_menu_red_point);
                } else {
                    MainActivity.this.mMainFragment.getNavigationBar().setLeftButtonBackground(R.drawable.nav_menu_normal);
                }
            }
        }
    }
}
