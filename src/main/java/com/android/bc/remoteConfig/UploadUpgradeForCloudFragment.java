/*
 * Fills in the hooks of UploadUpgradeFragment with the package URL and file name, a temp folder
 * and a success test, and keeps the activity's upgrade-failed dialog from showing between a
 * successful upload and this fragment's destruction.
 */
package com.android.bc.remoteConfig;

import com.android.bc.BaseActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

/**
 * Firmware upgrade that brings cloud support to a device, the only page of
 * CloudUpdateDeviceActivity: the package is the device's cloud firmware URL, and the activity
 * closes when the upgrade ends or the user leaves.
 */
public class UploadUpgradeForCloudFragment extends UploadUpgradeFragment {
    /**
     * Version read in initData before the upgrade; success needs the reopened device to report a
     * different one.
     */
    private String mOldVer = "";

    @Override
    protected void initData() {
        super.initData();
        mOldVer = mSelGlobalDevice.getFirmwareVer();
    }

    @Override
    protected int getTitleTextRes() {
        return 0;
    }

    @Override
    protected String getUrlToDownload(Device device) {
        String url = device.getSupportCloudNewFirmwareUrl();
        // A null URL becomes empty so that getFileNameOnly can still run on it.
        return url == null ? "" : url;
    }

    @Override
    protected String getFileDir(Device device) {
        return GlobalApplication.getInstance().getTempPath();
    }

    @Override
    protected String getFileNameOnly(Device device) {
        String url = getUrlToDownload(device);
        // Everything after the last slash is the name, e.g. a/b/fw.pak gives fw.pak; with no slash
        // lastIndexOf gives -1 and the whole URL is used.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    @Override
    protected boolean isDeviceUpgradeSuccess(Device device) {
        return device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED
                && !mOldVer.equals(device.getFirmwareVer());
    }

    @Override
    protected void updateDataOnUploadSuccess(Device oldDevice) {
        // From a successful upload until onDestroy, the activity is told not to show its
        // upgrade-failed dialog.
        setIsAllowShowUpgradeFailedDialog(false);
    }

    @Override
    protected void onTaskFinish(boolean isSuccess) {
        finishActivity();
    }

    @Override
    protected void onExitPage(Device device) {
        finishActivity();
    }

    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is allowed again once the page is gone, whatever the result was.
        setIsAllowShowUpgradeFailedDialog(true);
    }

    private void setIsAllowShowUpgradeFailedDialog(boolean isAllow) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setAllowShowUpgradeFailed(isAllow);
        }
    }
}
