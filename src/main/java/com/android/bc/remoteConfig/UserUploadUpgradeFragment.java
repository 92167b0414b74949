/*
 * Downloads a firmware package into the app's temp path and relies on UploadUpgradeFragment for
 * the transfer; the URL and target version come from the fragment arguments. Upgrade success means
 * the device reopened with a firmware version different from the one recorded in initData. After a
 * successful upload the hosting activity's upgrade-failed dialog is suppressed, and onDestroy
 * allows it again.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;

import com.android.bc.BaseActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

public class UserUploadUpgradeFragment extends UploadUpgradeFragment {

    public static final String DOWNLOAD_PKG_URL_KEY = "DOWNLOAD_PKG_URL";
    public static final String TARGET_VER_KEY = "TARGET_VER";

    /** The old device version. */
    private String oldVer = "";
    private String newVer = "";

    private int requestTime = 0;

    @Override
    protected void initData() {
        super.initData();
        // Recorded before any upload so isDeviceUpgradeSuccess has a version to compare against.
        oldVer = mSelGlobalDevice.getFirmwareVer();
    }

    @Override
    protected int getTitleTextRes() {
        return 0;
    }

    @Override
    protected String getUrlToDownload(Device device) {
        String url = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString(DOWNLOAD_PKG_URL_KEY, "");
            newVer = bundle.getString(TARGET_VER_KEY, "");
        }
        return url;
    }

    @Override
    protected String getFileDir(Device device) {
        return GlobalApplication.getInstance().getTempPath();
    }

    @Override
    protected String getFileNameOnly(Device device) {
        String url = getUrlToDownload(device);
        return url.substring(url.lastIndexOf("/") + 1);
    }

    @Override
    protected boolean isDeviceUpgradeSuccess(Device device) {
        // Upgraded once the device is open again and reports a different firmware version
        return  ((device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED)) && (!oldVer.equals(device.getFirmwareVer()));
    }

    @Override
    protected void updateDataOnUploadSuccess(Device oldDevice) {
        setIsAllowShowUpgradeFailedDialog(false);
    }

    @Override
    protected void onTaskFinish(boolean success) {
        if (success) {
            backToLastFragment();
        } else {
            getActivity().finish();
        }
    }

    @Override
    protected void onExitPage(Device device) {
        backToLastFragment();
        backToLastFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setIsAllowShowUpgradeFailedDialog(true);
    }

    /**
     * Has no effect unless the host is a BaseActivity.
     */
    private void setIsAllowShowUpgradeFailedDialog(boolean isAllowShowUpgradeFailedDialog) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setAllowShowUpgradeFailed(isAllowShowUpgradeFailedDialog);
        }
    }

}
