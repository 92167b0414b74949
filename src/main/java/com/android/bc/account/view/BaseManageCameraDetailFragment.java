/*
 * Shows one camera bound to a base and lets the user unbind it. newInstance stores the base and
 * the camera's position in the base's bind list, then looks up the matching camera device by UID
 * among the non-base devices. Pressing unbind posts work to the base: it opens the base, sends a
 * remote unbind with the base's credentials, and subscribes for the reply. On success, the entry
 * is removed from the base's bind list, the camera is told to drop the base, and the fragment
 * pops. cameraIndex serves as the list position, the remote index and the subscription key at
 * once.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.util.Utility;

import java.util.List;

/**
 * Manage cameras bound to base.
 *
 */
public class BaseManageCameraDetailFragment extends BCFragment {

    private BCNavigationBar mNavigationBar;
    private TextView mUnbindButton;
    /**
     * Position in the base's bind info list; it sets the title, selects the entry to unbind and
     * removes it locally afterwards.
     */
    private int cameraIndex;
    private Device mCamera;
    private Device mBase;
    private ICallbackDelegate unbindFromBaseCallbackDelegate;

    /**
     * Each device whose UID matches overwrites mCamera, so the last match wins. If none matches,
     * mCamera stays null and unbindFromCamera only shows the error tag.
     */
    static BaseManageCameraDetailFragment newInstance(Device base, String cameraUid, int cidx) {
        BaseManageCameraDetailFragment baseManageCameraDetailFragment = new BaseManageCameraDetailFragment();
        baseManageCameraDetailFragment.mBase = base;
        baseManageCameraDetailFragment.cameraIndex = cidx;

        List<Device> listWithoutBase = DeviceManager.getInstance().getDeviceListWithoutBase();
        for (Device camera : listWithoutBase) {
            if ((camera.getDeviceUid().equals(cameraUid))) {
                baseManageCameraDetailFragment.mCamera = camera;
            }
        }

        return baseManageCameraDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_manage_camera_detail_fragment, container, false);
        initView(view);
        initListener();
        return view;
    }

    private void initListener() {
        mUnbindButton.setOnClickListener(view -> unbindFromBase());
    }

    private void initView(View root) {
        // navigation bar
        mNavigationBar = root.findViewById(R.id.base_manage_camera_detail_navigation_bar);

        mUnbindButton = root.findViewById(R.id.unbind_btn);
        // Needs the base's bind info to be loaded and cameraIndex to lie within its list.
        mNavigationBar.setTitle(mBase.getBasebindInfo().getBindInfoList().get(cameraIndex).getcDevName());
        mNavigationBar.hideRightButton();
        mNavigationBar.setLeftClickListener(view -> onBackPressed());
    }

    private void unbindFromBase() {
        // Runs on the base's post queue, where checkDeviceOpen opens the device before the unbind
        // command is sent.
        mBase.post(() -> {
            // If the device can't be opened, return.
            if (!checkDeviceOpen(mBase)) {
                return;
            }

            BaseBindInfo baseBindInfo = mBase.getBasebindInfo().getBindInfoList().get(cameraIndex);
            String lastUuid =  baseBindInfo.getcUID();
            String lastDevName = baseBindInfo.getcDevName();
            String lastUsername = mBase.getUserName();
            String lastPwd = mBase.getPassword();
            // The camera's entry is identified by its UID and name, and the request carries the
            // base's own username and password.
            int code = mBase.remoteUnBind(cameraIndex, lastDevName, lastUuid,
                      lastUsername, lastPwd);
            Log.d(getClass().toString(), "send unbindFromBase " + cameraIndex + " cameraName:" + lastDevName);
            // On an immediate failure, a toast is shown and no subscription is made, so no reply
            // is handled.
            if (BC_RSP_CODE.isFailedNoCallback(code)) {
                BCToast.showToast(getContext(), R.string.common_unbind_failed);
                return;
            }

            // The delegate is built once and reused on later taps.
            if (null == unbindFromBaseCallbackDelegate) {
                unbindFromBaseCallbackDelegate = (sender, code1, ret) -> {
                    if (BC_RSP_CODE.E_BC_RSP_OK == code1) {
                        // The local entry is removed only after the base confirms. The camera is
                        // then told to unbind, and the screen closes.
                        mBase.getBasebindInfo().getBindInfoList().remove(cameraIndex);
                        unbindFromCamera();
                        onBackPressed();
                    } else {
                        BCToast.showToast(getContext(), R.string.common_unbind_failed);
                    }
                };
            }

            // The subscription is keyed by the unbind command, cameraIndex and the base, which
            // routes the matching reply to the delegate above.
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_NAS_UNBIND, cameraIndex, mBase,
                    unbindFromBaseCallbackDelegate);
        });
    }

    private void unbindFromCamera() {
        if (null == mCamera) {
            Utility.showErrorTag();
            return;
        }
        mCamera.post(() -> {
            // Checked again inside the posted task as well as before posting.
            if (null == mCamera) {
                Utility.showErrorTag();
                return;
            }
            // If the device can't be opened, return.
            if (!checkDeviceOpen(mCamera)) {
                Log.d(getClass().toString(), "unbindFromCamera null == mCamera is not open");
                return;
            }
            String lastUuid =  mBase.getDeviceUid();
            String lastDevName = mBase.getDeviceName();
            String lastUsername = mBase.getUserName();
            String lastPwd = mBase.getPassword();
            // The camera side uses bind index 0, with the base's UID, name and credentials
            // identifying the base; the result code is not read.
            int index = 0;
            mCamera.remoteUnBind(index, lastDevName, lastUuid,
                    lastUsername, lastPwd);
            Log.d(getClass().toString(), "send unbindFromCamera " );
        });
    }

    /**
     * Calls openDevice and then reports true only if the state is open-succeeded. A null device
     * gives false without any call.
     */
    private boolean checkDeviceOpen(Device device) {
        if (null == device) {
            return false;
        }

        device.openDevice();
        return device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED;
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }
}
