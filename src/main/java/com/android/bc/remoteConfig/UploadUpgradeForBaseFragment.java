package com.android.bc.remoteConfig;

import com.android.bc.BaseActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

/**
 * Firmware upgrade of a camera so that it can be bound to a base station; the package URL is the
 * one found when the camera was offered for binding. Done, the camera can be bound.
 */
public class UploadUpgradeForBaseFragment extends UploadUpgradeFragment {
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
        return device.getSupportBaseNewFirmwareUrl();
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
        return device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED
                && !mOldVer.equals(device.getFirmwareVer());
    }

    @Override
    protected void updateDataOnUploadSuccess(Device oldDevice) {
        setIsAllowShowUpgradeFailedDialog(false);
        // The package is used up; the camera no longer needs an upgrade to be bound.
        mSelGlobalDevice.setSupportBaseNewFirmwareUrl("");
    }

    @Override
    protected void onTaskFinish(boolean isSuccess) {
        backToLastFragment();
    }

    @Override
    protected void onExitPage(Device device) {
        backToLastFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setIsAllowShowUpgradeFailedDialog(true);
    }

    private void setIsAllowShowUpgradeFailedDialog(boolean isAllow) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setAllowShowUpgradeFailed(isAllow);
        }
    }
}
