/*
 * Runs the add-device form, where the user enters either a UID or an IP address with a port, and
 * turns that input into a new device. All input is written into the global manager's edit device.
 * The text watcher copies the shared text field into the UID or the IP depending on mLoginType,
 * and refreshViewWithLoginType flips the layout between the two modes. On Next or on confirming
 * exit, saveDeviceInfo validates the input and normalises the port. It then either reports a
 * duplicate device or continues: IP mode goes straight to login, while UID mode first queries the
 * UID type, and for one type asks the device profile whether it is already cloud-bound before the
 * final login or setup screen.
 */
package com.android.bc.deviceconfig;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.Zxing.DeviceAddedFragment;
import com.android.bc.api.BC_P2P_TYPE_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.ProgressDialog;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.GetProfileDeviceInfoRequest;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

public class DeviceAddFragment extends BCFragment {

    private static final String TAG = "DeviceEditBaseFragment";
    public static final int IP_LOGIN_TYPE = 1;
    public static final int UID_LOGIN_TYPE = 2;

    public static final int DEVICE_PASSWORD_LENGTH = 31;

    /**
     * Baseline for isDeviceInfoChange. setViews sets it to a fresh Device at the same moment the
     * global edit device is replaced by another fresh Device, so both start from the same default
     * values.
     */
    protected Device mEditDeviceUnchanged;

    protected BaseActivity mActivity;
    private BCNavigationBar mNavigationBar;
    private boolean ipInited;
    private  EditText mEdtIpOrUid;
    private EditText mEdtPort;
    private View mBottomLeft;
    private View mBottomRight;
    private TextView mTvUid;
    private TextView mTvIp;
    private ImageView mImType;
    private TextView mTip;
    private BCLoadButton mBtnNext;
    /**
     * Holds IP_LOGIN_TYPE or UID_LOGIN_TYPE once setViews has run. The watcher, the validation,
     * the duplicate search and the UID-specific steps all branch on it.
     */
    private int mLoginType;
    ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ad_devcie_layout, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setViews();
        setListener();
        // A third of the screen height is passed as the keyboard distance for the card. On a
        // 1920-pixel-tall display that is 640.
        int screenHeight = this.getActivity().getWindowManager().getDefaultDisplay().getHeight();
        int distanceToBottom = screenHeight / 3;
        Utility.controlKeyboardLayout(getView(), getView().findViewById(R.id.card), distanceToBottom);
    }

    private void initViews() {
        mNavigationBar = getView().findViewById(R.id.add_device_navigation_layout);
        mNavigationBar.hideRightTextView();
        mNavigationBar.getRightButton().setVisibility(View.GONE);
        mNavigationBar.setBackground(R.color.normal_color_background);
        mTvUid = getView().findViewById(R.id.tv_uid);
        mTvIp = getView().findViewById(R.id.tv_ip);
        mBottomLeft = getView().findViewById(R.id.bottom_left);
        mBottomRight = getView().findViewById(R.id.bottom_right);
        mImType = getView().findViewById(R.id.im_type);
        mEdtIpOrUid = getView().findViewById(R.id.edt_1);
        mEdtPort = getView().findViewById(R.id.edt_2);
        mEdtIpOrUid.setHintTextColor(0xFF777777);
        mEdtPort.setHintTextColor(0xFF777777);
        mBtnNext = getView().findViewById(R.id.btn_next);
        mTip = getView().findViewById(R.id.add_device_tips);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // While the saving progress dialog is up, back is consumed and nothing happens, so the UID
        // query callbacks cannot act on a fragment that is being left.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            return true;
        }
        hideSoftInput();
        // Unsaved input triggers a Yes/No dialog. Yes runs the full save, with its validation and
        // duplicate check, and No leaves without saving. Both paths return true, so the host never
        // handles back itself.
        if (isDeviceInfoChange()) {
            BCDialogBuilder mBuilder = new BCDialogBuilder(mActivity);
            mBuilder.setTitle(R.string.tooltip_AddDevice);
            mBuilder.setMessage(R.string.add_device_page_exit_dialog_message);
            mBuilder.setPositiveButton(R.string.common_dialog_yes_button, (dialog, which) -> {
                saveDeviceInfo();
            });

            mBuilder.setNegativeButton(R.string.common_dialog_no_button, (dialog, which) -> backToLastFragment());
            mBuilder.show();
        } else {
            backToLastFragment();
        }
        return true;
    }

    protected void setViews() {
        mActivity = (BaseActivity) getActivity();
        mNavigationBar.setDividerVisible(false);
        // The shared field accepts up to 128 characters. The port field accepts 5 digits, which is
        // enough for 65535; larger values are reset later in saveDeviceInfo.
        mEdtIpOrUid.setFilters(new InputFilter[]{new InputFilter.LengthFilter(128)});
        mEdtPort.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        mEdtPort.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        // setViews runs before setListener, so the mode is chosen and the fields are filled here
        // before the text watcher is attached.
        refreshViewWithLoginType(UID_LOGIN_TYPE);
        mEditDeviceUnchanged = new Device();
        // Each time the form is set up, it starts from a brand-new edit device, replacing whatever
        // device the global manager held before.
        GlobalAppManager.getInstance().setEditDevice(new Device());
        refreshEditContent();
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.hideCancelButton();
    }

    public void refreshEditContent() {
        Device tempDevice = GlobalAppManager.getInstance().getEditDevice();
        mEdtIpOrUid.setText(tempDevice.getDeviceUid());
    }

    protected void setListener() {
        mNavigationBar.getLeftButton().setOnClickListener(v -> this.onBackPressed());
        mBtnNext.setOnClickListener(new RightButtonClick());
        // From here on, every edit of the shared field is mirrored into the edit device; the port
        // field has no watcher and is read directly in saveDeviceInfo.
        mEdtIpOrUid.addTextChangedListener(new Edit1TextChange());
        mTvIp.setOnClickListener(v -> {
            refreshViewWithLoginType(DeviceAddFragment.IP_LOGIN_TYPE);
        });

        mTvUid.setOnClickListener(v -> {
            refreshViewWithLoginType(DeviceAddFragment.UID_LOGIN_TYPE);
        });
    }

    private void showFailed(int msgResId) {
        runOnUiThread(() -> BCToast.showToast(getContext(), msgResId));
    }

    private boolean checkIsInfoEnough() {
        // The checks run in a fixed order: name, user name, then the fields for the current mode.
        // Only the first failure is reported, as a toast, except for a malformed UID, which gets a
        // modal error dialog instead.
        Device device = GlobalAppManager.getInstance().getEditDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }
        if (TextUtils.isEmpty(device.getDeviceName())) {
            showFailed(R.string.device_edit_page_device_name_is_null);
            return false;
        }
        if (TextUtils.isEmpty(device.getUserName().trim())) {
            showFailed(R.string.common_login_user_name_cannot_blank);
            return false;
        }
        if (mLoginType == IP_LOGIN_TYPE) {
            if (TextUtils.isEmpty(device.getDeviceIp())) {
                showFailed(R.string.add_device_page_ip_not_empty);
                return false;
            }
            if (TextUtils.isEmpty(device.getDevicePort())) {
                showFailed(R.string.add_device_page_port_not_empty);
                return false;
            }
        } else {
            if (TextUtils.isEmpty(device.getDeviceUid())) {
                // In UID mode an empty UID never passes.
                showFailed(R.string.add_device_page_uid_not_empty);
                return false;
            } else if (!Device.isValidUid(device.getDeviceUid())) {
                // The invalid-UID dialog cannot be dismissed by touching outside it, so the user
                // has to acknowledge it with OK.
                BCDialogBuilder builder = new BCDialogBuilder(mActivity);
                builder.setTitle(R.string.common_Error);
                builder.setMessage(R.string.add_device_uid_invalid_check_description);
                builder.setPositiveButton(R.string.common_dialog_ok_button, null);
                Dialog dialog = builder.create();
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                return false;
            }
        }
        return true;
    }

    protected void refreshViewWithLoginType(int loginType) {
        // The mode is set first so that the setText calls below trigger the watcher, which then
        // writes into the field of the new mode.
        mLoginType = loginType;
        // This switch sets the underline views and the mode picture; any value other than
        // IP_LOGIN_TYPE falls back to the UID look.
        switch (mLoginType) {
            case IP_LOGIN_TYPE:
                mBottomLeft.setVisibility(View.INVISIBLE);
                mBottomRight.setVisibility(View.VISIBLE);
                mImType.setImageResource(R.drawable.add_ip_pic);
                break;
            default:
                mBottomLeft.setVisibility(View.VISIBLE);
                mBottomRight.setVisibility(View.INVISIBLE);
                mImType.setImageResource(R.drawable.add_uid_pic);
                break;
        }
        if (mLoginType == IP_LOGIN_TYPE) {
            // The shared field shows the device's IP on every switch to IP mode. The port field is
            // filled from the device only on the first switch; later switches keep what was typed.
            Device tempDevice = GlobalAppManager.getInstance().getEditDevice();
            mEdtIpOrUid.setText(tempDevice.getDeviceIp());
            if (!ipInited) {
                mEdtPort.setText(tempDevice.getDevicePort());
                ipInited = true;
            }
            mEdtIpOrUid.setHint(Utility.getResString(R.string.common_ip_placeholder));
            mEdtPort.setHint(Utility.getResString(R.string.common_port_placeholder));
            mEdtIpOrUid.setVisibility(View.VISIBLE);
            mEdtIpOrUid.setSelection(mEdtIpOrUid.length());
            mEdtPort.setVisibility(View.VISIBLE);
            mEdtPort.setSelection(mEdtPort.length());
            mBottomLeft.setVisibility(View.INVISIBLE);
            mBottomRight.setVisibility(View.VISIBLE);
            mTip.setText(R.string.add_device_ip_description);
        } else if (mLoginType == UID_LOGIN_TYPE) { // UID
            Device uidDevice = GlobalAppManager.getInstance().getEditDevice();
            // Unlike the IP branch, this branch checks for a null edit device, so switching to UID
            // mode leaves the field unchanged when there is none.
            if (uidDevice != null) {
                mEdtIpOrUid.setText(uidDevice.getDeviceUid());
            }
            mEdtPort.setVisibility(View.GONE);
            mEdtIpOrUid.setVisibility(View.VISIBLE);
            mEdtIpOrUid.setHint(Utility.getResString(R.string.common_uid_placeholder));
            mEdtIpOrUid.setSelection(mEdtIpOrUid.length());
            mBottomLeft.setVisibility(View.VISIBLE);
            mBottomRight.setVisibility(View.INVISIBLE);
            mTip.setText(R.string.add_device_uid_description);
        }
    }

    protected boolean saveDeviceInfo() {
        hideSoftInput();
        Device tempDevice = GlobalAppManager.getInstance().getEditDevice();
        if (tempDevice == null) {
            return false;
        }
        // Validation happens before anything is written back to the device, so a rejected form
        // leaves the edit device as typed.
        boolean isInfoEnough = checkIsInfoEnough();
        if (!isInfoEnough) {
            return false;
        }
        // Leading and trailing spaces are removed from the UID before it is used for the duplicate
        // search and the UID type query.
        if (tempDevice.getDeviceUid() != null) {
            tempDevice.setDeviceUid(tempDevice.getDeviceUid().trim());
        }
        String port = "9000";

        // The port is taken from the field text, not from the edit device, and only a non-empty
        // field changes the device's port. An empty field keeps whatever port the device already
        // had.
        String inputPort = mEdtPort.getText().toString();

        if (!TextUtils.isEmpty(inputPort)) {
            port = Utility.numberIntercept(port, inputPort);
            tempDevice.setDevicePort(port);
            if (port != null && !TextUtils.isEmpty(port)) {
                int portParam = 9000;
                // If the text does not parse, portParam stays 9000 and passes the range check, so
                // the text already stored on the device is left as it is.
                try {
                    portParam = Integer.parseInt(port);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only 0 to 65535 is kept. For example, "70000" parses to 70000, which is at least
                // 65536, so the stored port becomes "9000".
                if (portParam < 0 || portParam >= 65536) {
                    tempDevice.setDevicePort("9000");
                }
            }
        }
        // In UID mode duplicates are matched by UID first, then by IP and port; in IP mode by IP and
        // port only. A match does not add a device:
        // the existing one is marked for locating in the list and opened if closed.
        Device existDevice = UID_LOGIN_TYPE == mLoginType
                ? GlobalAppManager.getInstance().getDeviceByUID(tempDevice.getDeviceUid()) : null;
        if (existDevice == null) {
            existDevice = GlobalAppManager.getInstance().getDeviceByIP(tempDevice.getDeviceIp(), tempDevice.getDevicePort());
        }
        if (existDevice != null) {
            showFailed(R.string.device_edit_page_device_exist);
            // The list is told which existing device to scroll to before returning to the bottom
            // fragment. The save still returns true because the form was handled.
            GlobalApplication.getInstance().setExistDeviceIDToLocateInListView(existDevice.getDeviceId());
            if (!existDevice.isDeviceOpen()) {
                existDevice.openDeviceAsync();
            }
            this.backToBottomFragment();
            return true;
        }

        if (UID_LOGIN_TYPE == mLoginType) {
            handleQueryDeviceUidType(tempDevice);
        } else {
            // IP-mode devices are saved with an empty UID so that they are addressed only by IP
            // and port.
            tempDevice.setDeviceUid("");

            new LoginDeviceProcessor(this, tempDevice).start(null, 1);
        }
        return true;
    }

    private void handleQueryDeviceUidType(final Device tempDevice) {
        // The progress dialog is hidden by onReject, by onConfirm or by onAddUIDDevice.
        mProgressDialog.show(Utility.getResString(R.string.device_edit_page_device_saving));
        // The native layer classifies the UID. Only the SONG type keeps its existing song P2P type
        // and takes the profile lookup path; every other type is reset to UNKNOWN and goes
        // straight to onAddUIDDevice.
        BC_P2P_TYPE_E uidType = BC_P2P_TYPE_E.getEnumByValue(JniAPI.nativeGetDeviceUIDType(tempDevice.getDeviceUid()));
        if(BC_P2P_TYPE_E.SONG != uidType){
          tempDevice.setSongP2PType(BC_SONG_P2P_TYPE_E.UNKNOWN);
        }
        if(BC_P2P_TYPE_E.SONG==uidType){
            // The profile request is started through the device's own post queue. Its callbacks
            // may therefore arrive off the UI thread, which is why onReject and onAddUIDDevice
            // post their UI work to mUIHandler.
            tempDevice.post(()->
                    new GetProfileDeviceInfoRequest(tempDevice, new GetProfileDeviceInfoRequest.GetDeviceInfoRequestDelegate() {
                        @Override
                        public void onConfirm(ProfileDeviceInfoBean profileDeviceInfoBean) {
                            // A profile whose cloud part is present and bound leads to the
                            // already-added screen. A missing cloud part or an unbound one
                            // continues with the normal UID add.
                            if(profileDeviceInfoBean.cloud != null && profileDeviceInfoBean.cloud.bound){
                                mProgressDialog.hideAfterMinimumTime(() -> {
                                    DeviceAddedFragment fragment = new DeviceAddedFragment();
                                    fragment.setArguments(new Bundle());
                                    goToSubFragment(fragment);
                                });
                            }else {
                                onAddUIDDevice(tempDevice);
                            }
                        }

                        @Override
                        public void onReject(int error, String errorMsg) {
                            // Error code 2 maps to the network-unavailable message; any other
                            // error is presented as an invalid UID.
                            int resId = 2 == error ? R.string.phone_netwrok_unavailable_description :
                                    R.string.add_device_uid_invalid_check_description;
                            mUIHandler.post(()-> {
                                mProgressDialog.hideAfterMinimumTime();
                                new BCDialogBuilder(mActivity)
                                        .setTitle(R.string.common_Error)
                                        .setMessage(resId)
                                        .setPositiveButton(R.string.common_dialog_ok_button, (dialogInterface, i) -> {

                                        }).show();
                            });
                        }
                    }).sendRequestAsync());
            return;
        }
        onAddUIDDevice(tempDevice);
    }

     final void onAddUIDDevice(final Device tempDevice) {
        // UID devices are logged in with the device's default password, replacing anything stored
        // on the edit device.
        tempDevice.setPassword(tempDevice.getDefaultPassword());
        mUIHandler.post(() -> {

            // All further steps wait until the progress dialog has been shown for its minimum
            // time.
            mProgressDialog.hideAfterMinimumTime(()-> {
                // In UID mode, the IP that may have been typed in IP mode is cleared and the port
                // reset, so the saved device is reached by UID alone.
                if (mLoginType == UID_LOGIN_TYPE) {
                    // Clear ip, port
                    tempDevice.setDeviceIp("");
                    tempDevice.setDevicePort("9000");
                }

                // Devices that support QR setup but not wired setup with QR scanning go to camera
                // configuration without a login. All other devices try a login first.
                if (tempDevice.isSupportQRCode() && !tempDevice.isSupportWireAndScanQr()) {
                    goToCameraConfigFragment();
                } else {
                    // The retry dialog is turned off for wired-plus-QR devices. For those devices,
                    // a failed login sends the user to ConfigNewE1CameraFragment, with this device
                    // set as the global edit device. A successful login takes no extra step here.
                    new LoginDeviceProcessor(this, tempDevice).setShowRetryDialogWhenFailed(!tempDevice.isSupportWireAndScanQr()).start(__ -> {
                        if (tempDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED
                                && tempDevice.isSupportWireAndScanQr()) {
                            GlobalAppManager.getInstance().setEditDevice(tempDevice);
                            goToSubFragment(new ConfigNewE1CameraFragment());
                        }
                    }, 3);
                }
            });

        });
    }

    private void goToCameraConfigFragment() {
        ConfigCameraFragment configCameraFragment = new ConfigCameraFragment();
        goToSubFragment(configCameraFragment);
    }

    public class RightButtonClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            saveDeviceInfo();
        }
    }

    /**
     * A single watcher serves the shared field in both modes. The mode at the moment of the
     * keystroke decides whether the text becomes the IP or the UID, so switching modes never moves
     * text between the two.
     */
    public class Edit1TextChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The whole current text is copied on every change, not only the changed range, so the
            // device always holds exactly what the field shows.
            Device device = GlobalAppManager.getInstance().getEditDevice();
            if (mLoginType == IP_LOGIN_TYPE) {
                device.setDeviceIp(mEdtIpOrUid.getText().toString());
            } else {
                device.setDeviceUid(mEdtIpOrUid.getText().toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Compares the edit device with the baseline captured in setViews. Only the fields for the
     * current mode are checked (IP and port, or UID), followed by user name, password and name.
     * Returns false when there is no edit device.
     */
    public boolean isDeviceInfoChange() {
        Device tempDevice = GlobalAppManager.getInstance().getEditDevice();
        if (null == tempDevice || null == mEditDeviceUnchanged) {
            return false;
        }

        // The UID is compared ignoring case, so a case-only edit does not count as a change.
        if (mLoginType == IP_LOGIN_TYPE) {
            if (!mEditDeviceUnchanged.getDeviceIp().equals(tempDevice.getDeviceIp())) {
                return true;
            }

            if (!mEditDeviceUnchanged.getDevicePort().equals(tempDevice.getDevicePort())) {
                return true;
            }
        } else if (mLoginType == UID_LOGIN_TYPE) {
            if (!mEditDeviceUnchanged.getDeviceUid().equalsIgnoreCase(tempDevice.getDeviceUid())) {
                return true;
            }
        }

        // User name, password and device name are compared with exact equality in both modes.
        if (!mEditDeviceUnchanged.getUserName().equals(tempDevice.getUserName())) {
            return true;
        }

        if (!mEditDeviceUnchanged.getPassword().equals(tempDevice.getPassword())) {
            return true;
        }

        if (!mEditDeviceUnchanged.getDeviceName().equals(tempDevice.getDeviceName())) {
            return true;
        }

        return false;
    }
}
