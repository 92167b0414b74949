/*
 * Lets the user type a device UID by hand and then starts adding that device. It puts a fresh
 * Device into GlobalAppManager as the edit device and keeps a blank snapshot to compare against.
 * The text watcher writes the upper-cased UID into the edit device and enables Next only at 16
 * characters. Next, or Yes in the unsaved-changes dialog on back, runs saveDeviceInfo. That method
 * validates the input, returns to the list if the UID or IP and port match a saved device, and
 * otherwise asks the native layer for the UID type. SONG-type UIDs first query the device profile
 * for cloud binding; other types go straight to onAddDevice, which routes by the device's wiring
 * and QR support.
 */
package com.android.bc.deviceconfig;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.ResetDeviceFragment;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.GetProfileDeviceInfoRequest;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

public class DeviceAddUidFragment extends BCFragment {

    public static final String TAG = "DeviceAddUidFragment";

    private BCNavigationBar nav;
    private EditText editUid;
    private View dividerLine;

    private ImageView imageCancel;
    private TextView errorTips;
    BCLoadButton btn;

    // Used to compare edit with original of device information.
    private Device mEditDeviceUnchanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_add_uid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Returning true consumes every touch on the root view, so taps do not reach views lying
        // under this fragment.
        view.setOnTouchListener((v, event) -> true);

        nav = view.findViewById(R.id.nav);
        nav.setLeftClickListener(v -> onBackPressed());
        nav.getRightButton().setVisibility(View.GONE);

        nav.setTitle(R.string.add_device_manual_page_title);

        // The text watcher writes the upper-cased UID into the edit device, not into this snapshot.
        mEditDeviceUnchanged = new Device();
        // The snapshot and the edit device both start as new Device objects, so isDeviceInfoChange
        // reports no change until something is written into the edit device.
        GlobalAppManager.getInstance().setEditDevice(new Device());

        editUid = view.findViewById(R.id.edit_uid);
        editUid.addTextChangedListener(new EditUidTextChangeListener());
        imageCancel = view.findViewById(R.id.im_cancel);
        imageCancel.setOnClickListener(v -> editUid.setText(""));
        btn = view.findViewById(R.id.btn);
        btn.setText(R.string.common_Next);
        btn.setEnabled(false);
        // Loading stops later in one of several places: showFailed, the invalid-UID dialog's OK
        // button, the profile callbacks, or the first two routes in onAddDevice.
        btn.setOnClickListener(v -> {
                    btn.showLoading();
                    saveDeviceInfo();
        });

        dividerLine = view.findViewById(R.id.add_uid_divider);
        errorTips = view.findViewById(R.id.add_uid_error_tips);

    }

    @Override
    public boolean onBackPressed() {
        hideSoftInput();
        // Back is always consumed. With unsaved changes, the user chooses between trying to save,
        // which may move on or stay with an error, and leaving without saving.
        if (isDeviceInfoChange()) {
            new BCDialogBuilder(getActivity())
                    .setTitle(R.string.tooltip_AddDevice)
                    .setMessage(R.string.add_device_page_exit_dialog_message)
                    .setPositiveButton(R.string.common_dialog_yes_button, (dialog, which) -> {
                        saveDeviceInfo();
                    })
                    .setNegativeButton(R.string.common_dialog_no_button,
                            (dialog, which) -> backToLastFragment())
                    .show();
        } else {
            backToLastFragment();
        }
        return true;
    }

    public boolean isDeviceInfoChange() {
        Device editDevice = GlobalAppManager.getInstance().getEditDevice();
        if ((null == editDevice) || (null == mEditDeviceUnchanged)) {
            return false;
        }
        // 只比较保存有修改能被保存的设备参数
        if (!mEditDeviceUnchanged.getDeviceUid().equalsIgnoreCase(editDevice.getDeviceUid())) {
            return true;
        }

        if (!mEditDeviceUnchanged.getUserName().equals(editDevice.getUserName())
                || !mEditDeviceUnchanged.getPassword().equals(editDevice.getPassword())
                || !mEditDeviceUnchanged.getDeviceName().equals(editDevice.getDeviceName())) {
            return true;
        }

        return false;
    }

    /**
     * Returns false only when there is no edit device or validation fails. A match with a saved
     * device and a handed-off add both return true.
     */
    protected boolean saveDeviceInfo() {
        hideSoftInput();
        Device editDevice = GlobalAppManager.getInstance().getEditDevice();
        if (null == editDevice) {
            return false;
        }

        if (!checkIsInfoEnough()) {
            return false;
        }
        // The UID is trimmed before lookup, so surrounding spaces cannot hide a saved device with
        // the same UID.
        if (null != editDevice.getDeviceUid()) {
            editDevice.setDeviceUid(editDevice.getDeviceUid().trim());
        }

        // A saved device is looked up by UID first and, only when none matches, by IP and port.
        Device existDevice = GlobalAppManager.getInstance().getDeviceByUID(editDevice.getDeviceUid());

        if (null == existDevice) {
            existDevice = GlobalAppManager.getInstance().getDeviceByIP(editDevice.getDeviceIp(),
                                                                       editDevice.getDevicePort());
        }
        if (null != existDevice) {

            showFailed(R.string.device_edit_page_device_exist);
            // Locating an existed device.
            GlobalApplication.getInstance().setExistDeviceIDToLocateInListView
                    (existDevice.getDeviceId());
            if (!existDevice.isDeviceOpen()) {
                // open device.
                existDevice.openDeviceAsync();
            }
            // A duplicate never enters the add flow; the user goes back to the bottom fragment
            // with the saved device marked to be located in the list.
            backToBottomFragment();
            return true;
        }

        handleQueryDeviceUidType(editDevice);

        return true;
    }

    private void handleQueryDeviceUidType(Device editDevice) {
        // The native layer classifies the UID. For any type other than SONG, the SONG P2P subtype
        // is set to UNKNOWN and the device goes straight to onAddDevice.
        BC_P2P_TYPE_E uidType = BC_P2P_TYPE_E.getEnumByValue(
                JniAPI.nativeGetDeviceUIDType(editDevice.getDeviceUid())
        );

        if (BC_P2P_TYPE_E.SONG != uidType) {
            editDevice.setSongP2PType(BC_SONG_P2P_TYPE_E.UNKNOWN);
        }

        if (BC_P2P_TYPE_E.SONG == uidType) {

            // For SONG UIDs, the profile request is queued through the device's post method, and
            // its result decides the route.
            editDevice.post(() -> {
                final Device device = editDevice;
                new GetProfileDeviceInfoRequest(
                        editDevice, new GetProfileDeviceInfoRequest.GetDeviceInfoRequestDelegate() {
                    @Override
                    public void onConfirm(ProfileDeviceInfoBean profileDeviceInfoBean) {
                        // A profile reporting cloud binding leads to DeviceAddedFragment, which is
                        // told through fragmentName that it was opened from here. A missing cloud
                        // section or an unbound device continues with the normal add.
                        if (null != profileDeviceInfoBean.cloud
                                && profileDeviceInfoBean.cloud.bound) {
                            GlobalAppManager.getInstance().setEditDevice(device);
                            DeviceAddedFragment fragment = new DeviceAddedFragment();
                            Bundle data = new Bundle();
                            data.putString("fragmentName", TAG);
                            fragment.setArguments(data);
                            btn.stopLoading();
                            goToSubFragment(fragment);
                        } else {
                            onAddDevice(device);
                        }
                    }

                    @Override
                    public void onReject(int errorCode, String errorMessage) {
                        // Error code 2 shows the network-unavailable text and any other code shows
                        // the invalid-UID text. Next stays disabled until the next edit, when
                        // afterTextChanged enables it again at 16 characters.
                        showErrorTips(2 == errorCode
                                ? Utility.getResString(
                                        R.string.phone_netwrok_unavailable_description)
                                : Utility.getResString(
                                        R.string.add_device_uid_invalid_check_description));
                        btn.stopLoading();
                        btn.setEnabled(false);
                    }
                }).sendRequestAsync();
            });
        } else {
            onAddDevice(editDevice);
        }
    }

    final void showErrorTips(String error) {
        // The red divider and the message together mark the field as wrong; hideErrorTips undoes
        // both.
        dividerLine.setBackgroundColor(getResources().getColor(R.color.common_red_text));
        errorTips.setText(error);
        errorTips.setVisibility(View.VISIBLE);
    }

    private void hideErrorTips() {
        dividerLine.setBackgroundColor(getResources().getColor(R.color.divider1));
        // INVISIBLE keeps the tip's space in the layout, so the form does not shift when the tip
        // toggles.
        errorTips.setVisibility(View.INVISIBLE);
    }

    final void onAddDevice(Device editDevice) {
        //set default password
        editDevice.setPassword(editDevice.getDefaultPassword());

        // On the UI handler, the IP is cleared and the port set to 9000 before routing. Wired
        // devices that can scan a QR code go to ConfigNewE1CameraFragment, other QR-capable
        // devices go to ResetDeviceFragment, and all others log in directly without a connecting
        // dialog.
        mUIHandler.post(() -> {
            editDevice.setDeviceIp("");
            editDevice.setDevicePort("9000");
            if (editDevice.isSupportWireAndScanQr()) {
                btn.stopLoading();
                GlobalAppManager.getInstance().setEditDevice(editDevice);
                goToSubFragment(new ConfigNewE1CameraFragment());
            } else if (editDevice.isSupportQRCode()) {
                btn.stopLoading();
                goToResetDeviceFragment();
            } else {
                new LoginDeviceProcessor(this, editDevice)
                        .setShowConnectingDialog(false)
                        .start(null, 3);
            }
        });
    }

    private void goToResetDeviceFragment() {
        goToSubFragment(new ResetDeviceFragment());
    }

    private void showFailed(int content) {
        // Posts to the UI thread, so it can be called from any thread; it also ends the button's
        // loading state.
        runOnUiThread(() -> {
            BCToast.showToast(getContext(), content);
            btn.stopLoading();
        });
    }

    private boolean checkIsInfoEnough() {
        Device editDevice = GlobalAppManager.getInstance().getEditDevice();
        if (null == editDevice) {
            return false;
        }

        // An empty UID is accepted only when an IP is present. A non-empty UID must pass
        // Device.isValidUid, or a dialog appears whose OK button stops the loading state and which
        // outside taps do not dismiss.
        if (TextUtils.isEmpty(editDevice.getDeviceUid())) {
            if (TextUtils.isEmpty(editDevice.getDeviceIp())) {
                showFailed(R.string.add_device_page_uid_not_empty);
                return false;
            }
        }
        else if (!Device.isValidUid(editDevice.getDeviceUid())) {
            Dialog dialog = new BCDialogBuilder(getActivity())
                    .setTitle(R.string.common_Error)
                    .setMessage(R.string.add_device_uid_invalid_check_description)
                    .setPositiveButton(R.string.common_dialog_ok_button,
                            (dialog1, which) -> {
                                btn.stopLoading();
                            })
                    .create();
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            return false;
        }

        return true;
    }

    public class EditUidTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Device editDevice = GlobalAppManager.getInstance().getEditDevice();
            // The whole field is read again and upper-cased on each change, so typing abc stores
            // ABC in the edit device while the field still shows abc.
            editDevice.setDeviceUid(editUid.getText().toString().toUpperCase());

            imageCancel.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            hideErrorTips();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Next is enabled only at exactly 16 characters; 15 or 17 keep it disabled, and all
            // further checks are left to saveDeviceInfo.
            btn.setEnabled(s.length() == 16);
        }
    }
}
