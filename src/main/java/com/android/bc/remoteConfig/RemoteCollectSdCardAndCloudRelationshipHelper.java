/*
 * Reports, for statistics, whether cloud-associated IPC devices have an SD card. It runs only when
 * an account is logged in and has account data. First a shared-preference flag is set; then the
 * bound device list is queried, and a storage-plan request returns the cloud device uids. Each uid
 * that matches an associated bound device known to GlobalAppManager triggers a device open, an HDD
 * config request and one event with or without an SD card. Every failure path ends silently or
 * with a log line.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.Log;

import com.android.bc.account.AccountManager;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class RemoteCollectSdCardAndCloudRelationshipHelper extends ReportEventHelper {

    private static final String TAG = "RemoteCollectSdCardAndCloudRelationshipHelper";

    private Context mContext;

    public RemoteCollectSdCardAndCloudRelationshipHelper(Context context) {
        super(context);
        mContext = context;
    }

    public void collectInformation() {
        try {
            if (!AccountManager.getInstance().isLogin()) {
                return;
            }

            if (!AccountManager.getInstance().getIsHasAccountData()) {
                return;
            }

            // The flag is written before any query runs, so it is set even if the later requests
            // fail.
            Utility.setShareFileData(mContext,
                    "SHARE_FILE_KEY_IS_HAVE_COLLECTED_CLOUD_AND_SDCARD_RELATION_INFO", true);

            new BindDeviceListManager().queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
                @Override
                public void onSuccess(final List<UserDeviceListItemInfo> userDeviceList) {
                    UserStoragePlanRequest getDevicesInformationRequest =
                            new UserStoragePlanRequest(new UserStoragePlanRequest.Callback() {
                        @Override
                        public void onConfirm(UserStoragePlanRequest.Bean data) {
                            Log.d(TAG, "onConfirm: mGetDevicesInformationRequest");
                            final List<String> cloudUidList = data.getDevices();
                            // Query storage info of each associated bound device returned by the request.
                            for (String uid : cloudUidList) {
                                for (UserDeviceListItemInfo deviceInfo : userDeviceList) {
                                    if (deviceInfo.uid != null && deviceInfo.uid.equalsIgnoreCase(uid) && deviceInfo.getIsAssociated()){
                                        final Device getDevice = GlobalAppManager.getInstance().getDeviceByUID(deviceInfo.uid);
                                        if (getDevice == null) {
                                            continue;
                                        }
                                        Log.d(TAG, "onConfirm: getDevice = " + getDevice.getDeviceName());
                                        getDeviceSdOrHddInfo(getDevice);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onReject(int errorCode, String errorMsg) {
                        }
                    });
                    // If request is running, cancel it.
                    getDevicesInformationRequest.cancelTask();
                    // Start new request.
                    getDevicesInformationRequest.sendRequestAsync();
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {

                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the queries land here; the callbacks run
            // later, outside this try block.
            e.printStackTrace();
        }
    }

    private void getDeviceSdOrHddInfo(final Device device) {
        // Devices without SD card support are skipped, so no event is reported for them.
        if (!device.getIsSupportSDCard()){
            return;
        }
        Log.d(TAG, "getDeviceSdOrHddInfo: ");
        device.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                final Device openedDevice = device;
                // The HDD request runs on the device's own thread, and only after the open has
                // succeeded.
                openedDevice.post(() -> {
                    // If the request cannot be sent, no callback is subscribed.
                    if (BC_RSP_CODE.isFailedNoCallback(openedDevice.remoteGetHddJni())) {
                        Log.d(TAG, "run: getHddData isFailedNoCallback device = "+ openedDevice.getDeviceName());
                        return;
                    } else {
                        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_HDD_CFG, openedDevice, (sender, rspCode, extraData) -> {
                            // Timeouts and all other non-OK responses are dropped without
                            // reporting anything.
                            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                                return;
                            }

                            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                                return;
                            }

                            Log.d(TAG, "successCallback: getHddData " + openedDevice.getDeviceName());
                            if (openedDevice.getHDDList() != null) {
                                ArrayList<HDDInfo> hddInfoList = openedDevice.getHDDList();
                                // Only IPC devices are reported: any HDD entry counts as having an
                                // SD card, and an empty list counts as having none.
                                if (openedDevice.getIsIPCDevice()) {
                                    if (hddInfoList.size() > 0) {
                                        reportEvent("FunctionAccurateStatistics", "cloudDeviceWithSDCard");
                                    } else {
                                        reportEvent("FunctionAccurateStatistics", "cloudDeviceWithOutSdCard");
                                    }
                                }
                            }
                        }, true, 20);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                Log.d(TAG, "open device onError: " + device.getDeviceName());
            }

            @Override
            public void onWrongPassword() {
                Log.d(TAG, "open device wrong password: " + device.getDeviceName());
            }
        });
    }

    private void getHddInfo () {
    }
}
