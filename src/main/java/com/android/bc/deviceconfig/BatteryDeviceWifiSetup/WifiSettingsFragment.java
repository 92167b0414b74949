/*
 * Collects the Wi-Fi SSID and password that a battery device is to be set up with, then hands both
 * to ScanQrCodeHelpFragment as "SSID" and "PASSWORD" arguments. When the activity is created it
 * wires up the views. On API levels above 27, while the phone is on Wi-Fi, it asks for a
 * permission and, if location service is off, offers to open location settings, since reading the
 * current Wi-Fi name depends on it. While the fragment is visible, a connectivity receiver refills
 * the SSID from the connected network through updateSSid. The entered values live in two static
 * fields, saved when the fragment becomes invisible and restored when it becomes visible, so they
 * outlive a single fragment instance.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;
import com.android.bc.util.smartConfig.NetworkUtil;

public class WifiSettingsFragment extends BCFragment {

    /**
     * Used as the log tag and returned by getClassName.
     */
    private final static String TAG = "SmartConfigFragment";
    private BCNavigationBar mBCNavigationBar;
    private NetworkChangeReceiver mNetworkChangeReceiver;
    private EditText mEdtSSID;
    private EditText mEdtPwd;
    private ImageView mBackButton;
    private ImageView mPasswordEyeImage;
    private BCLoadButton mBtnNext;
    private TextView mGoChangeWifiText;
    private View containerSSID;
    private View containerPwd;
    private ImageView mGoChangeWifiImage;
    private TextView mWifiTypeTipsTv;
    /**
     * Static, so the last SSID and password are shared by every instance of this fragment and
     * survive its recreation for as long as the process lives; both start empty.
     */
    private static String mWifiSettingSSID = "";
    private static String mWifiSettingSSIDPassword = "";
    /**
     * Request code for the location settings screen; onActivityResult refreshes the SSID only for
     * this code.
     */
    public final static int GPS_REQUEST_CODE = 2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View currentView = inflater.inflate(R.layout.wifi_cfg_fragment, container, false);

        return currentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must run first, because setListener attaches handlers to the views it looks
        // up.
        findViews();
        setListener();
        // Only API levels above 27 with the app's network type set to Wi-Fi ask for the
        // permission; request code 3 is the one MyPermissionsGrant reacts to. When
        // requestPermission returns true the location check runs at once, otherwise it runs later
        // from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT > 27
                && GlobalApplication.getInstance().getNetworkType() == BC_NET_TYPE.BCSDK_NET_TYPE_WIFI)
        {
            try {
                if (PermissionUtils.requestPermission(this, 3, null)) {
                    checkGPSToggle();
                }
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Prompts only when isLocationEnabled returns false; Cancel just closes the prompt and the
     * SSID field keeps whatever it holds.
     */
    private void checkGPSToggle() {
        if (!isLocationEnabled())
            new AlertDialog.Builder(getActivity())
                    .setMessage("Enable location service to access WiFi info.")
                    .setPositiveButton(R.string.common_enable,
                            (dialog, which) -> openLocationSwitch())
                    .setNegativeButton(R.string.common_dialog_cancel_button, null)
                    .create()
                    .show();
    }

    /**
     * Opened for a result so that returning from the settings screen, whatever the result code,
     * reaches onActivityResult and rereads the SSID.
     */
    private void openLocationSwitch() {
        startActivityForResult(
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                GPS_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GPS_REQUEST_CODE) {
            updateSSid();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Routes the outcome through PermissionUtils, which calls back into MyPermissionsGrant.
        PermissionUtils.requestPermissionsResult(getActivity(), requestCode,
                permissions, grantResults, new MyPermissionsGrant());
    }

    private class MyPermissionsGrant implements PermissionUtils.PermissionGrant {

        @Override
        public void onPermissionGranted(int requestCode) {
            // On grant of request 3 it both checks the location switch and reads the SSID straight
            // away; a denial does nothing and leaves the fields as they are.
            if (requestCode == 3) {
                checkGPSToggle();
                updateSSid();
            }
        }

        @Override
        public void onPermissionDenied(int requestCode, boolean neverAskAgain) { }
    }

    /**
     * Returns false when there is no activity. From API 27 it reads the LOCATION_MODE secure
     * setting, where any mode other than off counts as enabled and a missing setting counts as
     * disabled; below that it reads the allowed-providers string, which is empty when no provider
     * is on.
     */
    public boolean isLocationEnabled() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.e(getClass().getName(), "(isLocationEnabled) --- activity is null");
            return false;
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            try {
                return Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String strLocationProviders = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(strLocationProviders);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onFragmentVisible() {
        try {
            // Paired with the unregister in onFragmentInVisible; the catch keeps a failed
            // registration from stopping the restore below.
            getActivity().registerReceiver(mNetworkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch ( Exception e) {
            e.printStackTrace();
        }

        // Restores the values saved by onFragmentInVisible or updateSSid.
        String tempSSid = getWifiSettingSSID();
        String tempPwd = getWifiSettingSSIDPassword();

        mEdtSSID.setText(tempSSid);
        // Puts the cursor at the end of the text but never past index 31, so a 40-character SSID
        // leaves it at 31.
        mEdtSSID.setSelection(mEdtSSID.length() <= 31 ? mEdtSSID.length() : 31);
        mEdtSSID.requestFocus();

        mEdtPwd.setText(tempPwd);

        super.onFragmentVisible();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void hideSoftInput () {
        InputMethodManager imm = (InputMethodManager)(getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEdtPwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(mEdtSSID.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onFragmentInVisible() {
        hideSoftInput();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; the catch lets the save below still run.
            getActivity().unregisterReceiver(mNetworkChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Saves whatever the user typed, overriding any value set by updateSSid, so the next
        // onFragmentVisible shows it again.
        String ssid = mEdtSSID.getText().toString();
        String pwd = mEdtPwd.getText().toString();
        setWifiSettingSSID(ssid);
        setWifiSettingSSIDPassword(pwd);

        super.onFragmentInVisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void findViews() {
        // Without a view nothing is looked up and the fields stay null.
        if (getView() == null) {
            return;
        }
        mBCNavigationBar = getView().findViewById(R.id.wifi_config_navigation_bar);
        View containerView = getView().findViewById(R.id.wifi_cfg_container);
        mBCNavigationBar.setDividerVisible(false);
        mBackButton = mBCNavigationBar.getLeftButton();
        mBtnNext = getView().findViewById(R.id.btn_next);

        containerSSID = getView().findViewById(R.id.edt_wifi_ssid);
        containerPwd = getView().findViewById(R.id.edt_wifi_password);

        initEditText();
        mEdtSSID.setHint(getResources().getString(R.string.wifi_config_page_titile));
        mEdtPwd.setHint(getResources().getString(R.string.common_password_password_description));
        mEdtPwd.setSelected(true);
        mEdtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mEdtPwd.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);//hint始终居左显示
        // Devices that support QR setup limit the SSID to 31 and the password to 64 characters;
        // all other devices allow 127 for each.
        if (GlobalAppManager.getInstance().getEditDevice().isSupportQRCode()){
            mEdtSSID.setFilters(new InputFilter[]{new InputFilter.LengthFilter(31)});
            mEdtPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        }else {
            mEdtSSID.setFilters(new InputFilter[]{new InputFilter.LengthFilter(127)});
            mEdtPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(127)});
        }

        // Both branches show the tip line; only its text differs, chosen by the Wi-Fi type stored
        // in ResetDeviceFragment.reset_device_wifi_type.
        if (ResetDeviceFragment.reset_device_wifi_type == ProfileDeviceInfoBean.WIFI_TYPE_SUPPORT_5G){
            mWifiTypeTipsTv = getView().findViewById(R.id.wifi_type_tips);
            mWifiTypeTipsTv.setVisibility(View.VISIBLE);
            mWifiTypeTipsTv.setText(Utility.getResString(R.string.setup_wifi_support_5g_tip));
        }else{
            mWifiTypeTipsTv = getView().findViewById(R.id.wifi_type_tips);
            mWifiTypeTipsTv.setVisibility(View.VISIBLE);
            mWifiTypeTipsTv.setText(R.string.scan_setup_wifi_input_wifi_step_not_support_5g);
        }


        mBCNavigationBar.getRightButton().setVisibility(View.GONE);
        // Created here but registered only while the fragment is visible.
        mNetworkChangeReceiver = new NetworkChangeReceiver();

        if (getActivity()!=null && getActivity().getWindowManager()!=null) {
            // Passes a third of the screen height and the dp_26 dimension to
            // Utility.controlKeyboardLayout, together with the container and the Next button.
            int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight()/3;
            Utility.controlKeyboardLayout(containerView, mBtnNext,screenHeight, (int) Utility.getResDimention(R.dimen.dp_26));
        }

    }

    /**
     * The SSID and password rows reuse one layout, so each EditText and icon is found inside its
     * own container by the same ids. In the SSID row the right-hand text opens the change-Wi-Fi
     * dialog and its im_password image is hidden; in the password row that image becomes the
     * show/hide toggle. Both delete icons start hidden.
     */
    private void initEditText() {
        mEdtSSID = containerSSID.findViewById(R.id.edt_common);
        mEdtPwd = containerPwd.findViewById(R.id.edt_common);

        ImageView edtLeft = containerSSID.findViewById(R.id.im_left);
        edtLeft.setImageResource(R.drawable.inputwifi_wifi);
        mGoChangeWifiText = containerSSID.findViewById(R.id.wifi_edit_right_text);
        mGoChangeWifiText.setText(R.string.cloud_settings_plan_exchange);
        mGoChangeWifiText.setVisibility(View.VISIBLE);

        mGoChangeWifiImage = containerSSID.findViewById(R.id.im_password);
        mGoChangeWifiImage.setImageResource(R.drawable.inputwifi_androidlist);
        mGoChangeWifiImage.setVisibility(View.GONE);

        ImageView delete_im = containerSSID.findViewById(R.id.im_delete);
        delete_im.setVisibility(View.GONE);
        delete_im.setImageResource(R.drawable.edit_delete_d);
        delete_im.setOnClickListener(v -> mEdtSSID.setText(""));

        ImageView edtPwdLeft = containerPwd.findViewById(R.id.im_left);
        edtPwdLeft.setImageResource(R.drawable.edit_password_d);

        mPasswordEyeImage = containerPwd.findViewById(R.id.im_password);

        ImageView deletePwdEditImage = containerPwd.findViewById(R.id.im_delete);
        deletePwdEditImage.setVisibility(View.GONE);

    }

    private void setListener() {
        mBackButton.setOnClickListener(v -> backToLastFragment());
        // A selected eye icon means the password is shown as plain text; each click flips that
        // state and moves the cursor to the end of the password.
        mPasswordEyeImage.setOnClickListener(v -> {
            if (mPasswordEyeImage.isSelected()) {
                mPasswordEyeImage.setSelected(false);
                mEdtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mEdtPwd.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);//hint始终居左显示
            } else {
                mPasswordEyeImage.setSelected(true);
                mEdtPwd.setTransformationMethod(null);
            }
            mEdtPwd.setSelection(mEdtPwd.getText().length());
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty SSID only shows a toast; an empty password is accepted and passed on as
                // an empty string.
                String ssid = mEdtSSID.getText().toString();
                String pwd = mEdtPwd.getText().toString();
                if (TextUtils.isEmpty(ssid)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BCToast.showToast(getContext(), R.string.smart_config_wifi_settings_page_ssid_cannot_empty_tip);
                        }
                    });
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("SSID", ssid);
                    bundle.putString("PASSWORD", pwd);
                    ScanQrCodeHelpFragment scanQrCodeHelpFragment = new ScanQrCodeHelpFragment();
                    scanQrCodeHelpFragment.setArguments(bundle);
                    goToSubFragment(scanQrCodeHelpFragment);
                }

            }
        });
        // After confirmation this opens the system Wi-Fi settings; when the phone joins another
        // network, the connectivity receiver refills the SSID if it is still registered.
        mGoChangeWifiText.setOnClickListener(v ->
                new AlertDialog.Builder(getContext())
                .setTitle(R.string.wifi_config_page_get_info_failed_change_wifi)
                .setMessage(R.string.smart_config_wifi_settings_page_set_other_wifi_dialog_message)
                .setPositiveButton(R.string.common_dialog_ok_button, (dialog, which) -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)))
                .setNegativeButton(R.string.common_dialog_cancel_button, null)
                .show());
    }

    /**
     * Does nothing if the fields are not set up or the connected network's name is null or empty.
     * If the name matches the saved SSID, the saved password is restored; otherwise the new SSID
     * is saved with an empty password. For example, with "Home" and "pw1" saved and the phone on
     * "Office", both fields and both static values become "Office" and "".
     */
    private void updateSSid() {
        String wifiSsid;
        String pwd;
        if (mEdtSSID == null) {
            Log.e(TAG, "(onReceive) ---mEdtSSID is null");
            return;
        }
        wifiSsid = NetworkUtil.getWifiName();
        if (wifiSsid != null && !TextUtils.isEmpty(wifiSsid)) {

            Log.d(TAG, "(onReceive) ---mEdtSSID.setText(wifiSsid) " + wifiSsid);
            String tempwifiSsid = getWifiSettingSSID();
            if (tempwifiSsid != null && tempwifiSsid.equals(wifiSsid)) {
                pwd = getWifiSettingSSIDPassword();

            } else {
                pwd = "";
                setWifiSettingSSID(wifiSsid);
                setWifiSettingSSIDPassword(pwd);
            }

            mEdtSSID.setText(wifiSsid);
            // Same 31-character cursor cap as in onFragmentVisible.
            mEdtSSID.setSelection(wifiSsid.length() <= 31 ? wifiSsid.length() : 31);
            mEdtPwd.setText(pwd);
        }
    }

    /**
     * Runs on every connectivity broadcast received while registered and always rereads the SSID,
     * without inspecting the intent.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateSSid();
        }
    }

    /**
     * Static accessors shared by updateSSid and the visibility callbacks; other classes can also
     * read or preset the values through them.
     */
    public static String getWifiSettingSSID() {
        return mWifiSettingSSID;
    }

    public static void setWifiSettingSSID(String mWifiSettingSSID) {
        WifiSettingsFragment.mWifiSettingSSID = mWifiSettingSSID;
    }

    public static String getWifiSettingSSIDPassword() {
        return mWifiSettingSSIDPassword;
    }

    public static void setWifiSettingSSIDPassword(String mWifiSettingSSIDPassword) {
        WifiSettingsFragment.mWifiSettingSSIDPassword = mWifiSettingSSIDPassword;
    }

    public static String getClassName() {
        return TAG;
    }
}
