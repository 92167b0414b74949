/*
 * Shows a settings page with a toggle for the current device's automatic upgrade and an entry to a
 * manual upgrade page. On entry it opens the device asynchronously, sends the get-auto-update
 * request on the device's queue, and subscribes a callback through CMDSubscriptionCenter that sets
 * the toggle from AutoUpgradeInfo. Toggling stores the new value, then sends the set request, and
 * every failure path flips the stored value and toggle back. The get and set callbacks are each
 * created once, reused on every subscription and unsubscribed in removeCallbacksOnDestroy.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.AutoUpgradeInfo;
import com.android.bc.util.Utility;

import java.io.File;

public class NasAutoUpgradeFragment extends TempBaseLoadingFragment {
    private RemoteItemLayout mAutoUpgradeItem;
    private RemoteItemLayout mManualUpgradeItem;
    /**
     * Holds the toggle value. It is written only inside setIsSel's UI-thread runnable.
     */
    private boolean mIsSel;
    /**
     * Assigned in callGetDataOnEnterPage. The click handlers dereference it, so they assume that
     * has run.
     */
    private Device mSelDevice;

    /**
     * Created lazily on the first request and reused afterwards, so every subscribe and the final
     * unsubscribe use the same object.
     */
    private ICallbackDelegate mGetCallback;
    private ICallbackDelegate mSetAutoUpdateCallback;

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.nas_auto_upgrade_layout;
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.common_view_upgrade_button;
    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadView) {
        return null;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected void findContainerChildViews() {
        mAutoUpgradeItem = (RemoteItemLayout) getView().findViewById(R.id.auto_upgrade_item);
        mManualUpgradeItem = (RemoteItemLayout) getView().findViewById(R.id.manual_upgrade_item);

        // The toggle starts off until the device's value arrives.
        mAutoUpgradeItem.setCheckModeWithParams(Utility.getResString(R.string.remoteConfig_Maintenance_autoUpgrade), false);
        mManualUpgradeItem.setHasSubModeWithParams(Utility.getResString(R.string.update_config_page_manual_update_tip), null);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // The new value is stored through setIsSel before setAutoUpgrade's task reads mIsSel to
        // build the request.
        mAutoUpgradeItem.setOnToggleItemClickListener((view, isSel) -> {
            setIsSel(isSel);
            setAutoUpgrade();
        });

        mManualUpgradeItem.setOnClickListener((view) -> {
            NewUpgradeFragment newUpgradeFragment = new NewUpgradeFragment();
            // The URGENT flag needs a non-empty file path, a non-empty target version and an
            // existing file. If any is missing, the page opens without arguments.
            if (!TextUtils.isEmpty(mSelDevice.getUrgentUploadUpdateFilePath())
                    && !TextUtils.isEmpty(mSelDevice.urgentUpdateTargetVersion)) {

                String urgentPath = mSelDevice.getUrgentUploadUpdateFilePath() ;

                File urgentPathFile = new File(urgentPath);
                if (urgentPathFile.exists()) {
                    Bundle args = new Bundle();
                    args.putBoolean("URGENT", true);
                    newUpgradeFragment.setArguments(args);
                }
            }
            goToSubFragment(newUpgradeFragment);
        });
    }

    private void setAutoUpgrade(){
        // The progress is dismissed only by an OK reply. Failure paths call showFailed instead.
        getProgressBar().show(R.string.common_setting_info);
        mSelDevice.post(() ->{
            // If the device cannot be opened, nothing is sent and the toggle returns to its
            // previous value.
            if (!mSelDevice.openDevice()) {
                showFailed(R.string.common_connectionFailed);
                setIsSel(!mIsSel);
                return;
            }

            int responseCode = mSelDevice.remoteSetAutoUpdateStateJni(mIsSel);
            // An immediate failure means no reply will come, so the revert happens here.
            if (BC_RSP_CODE.isFailedNoCallback(responseCode)) {
                showFailed();
                setIsSel(!mIsSel);
                return;
            }

            if (null == mSetAutoUpdateCallback) {
                mSetAutoUpdateCallback = (sender, rspCode, extObj) -> {
                    // Replies for other devices are ignored.
                    if (sender != mSelDevice) {
                        return;
                    }

                    if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                        showFailed();
                        // Example: the user turned the toggle on, so mIsSel is true. An error
                        // reply calls setIsSel(false), which turns the toggle back off.
                        setIsSel(!mIsSel);
                        return;
                    }

                    getProgressBar().dismiss();
                };
            }

            // Subscribed after the request is sent. Each toggle subscribes the same callback
            // object again.
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_AUTO_UPDATE, mSelDevice, mSetAutoUpdateCallback);

        });
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Load mode 0 is set before the request, and the OK reply switches to mode 1.
        setLoadMode(0);
        mSelDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mSelDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                mSelDevice.post(()-> {
                    int result = mSelDevice.remoteGetAutoUpdateStateJni();
                    // An immediate failure means no reply will come, so the error is reported on
                    // the UI thread at once.
                    if (BC_RSP_CODE.isFailedNoCallback(result)) {
                        runOnUiThread(NasAutoUpgradeFragment.this::onGetError);
                        return;
                    }

                    if (null == mGetCallback) {
                        mGetCallback = (sender, responseCode, extObj) -> {
                            // Replies for other devices are ignored.
                            if (mSelDevice != sender) {
                                return;
                            }

                            if (BC_RSP_CODE.E_BC_RSP_OK != responseCode) {
                                onGetError();
                                return;
                            }

                            setLoadMode(1);

                            // Missing info leaves the toggle in its default off state.
                            if (mSelDevice.getDeviceRemoteManager().getAutoUpgradeInfo() != null) {
                                AutoUpgradeInfo info = mSelDevice.getDeviceRemoteManager().getAutoUpgradeInfo();
                                setIsSel(info.getIsAutoUpgrade());
                            }
                        };
                    }

                    CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_AUTO_UPDATE, mSelDevice, mGetCallback);
                });
            }

            @Override
            public void onError(int error) {
                onGetError();
            }

            @Override
            public void onWrongPassword() {
                onGetError();
            }

        });
    }

    /**
     * The field and the view are updated together in one UI-thread runnable, and this is the only
     * writer of mIsSel, so the two match after each call.
     */
    private void setIsSel(boolean isSel) {
        runOnUiThread(() -> {
            mIsSel = isSel;
            mAutoUpgradeItem.setIsToggleOn(mIsSel);
        });
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        CMDSubscriptionCenter.unsubscribe(BC_CMD_E.E_BC_CMD_GET_AUTO_UPDATE, mGetCallback);
        CMDSubscriptionCenter.unsubscribe(BC_CMD_E.E_BC_CMD_SET_AUTO_UPDATE, mSetAutoUpdateCallback);
    }

    private void onGetError() {

    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected void refreshDataAndItems() {

    }
}
