/*
 * Checks a server for an urgent mainboard firmware package for a device, downloads it into a
 * shared cache directory and records its path on the Device so the upgrade can be offered.
 * checkIfNeedOnlineUpgrade drives the flow on Wi-Fi: it asks for the latest ROM, then either
 * clears the device's stored package or reuses or downloads the file, and publishes
 * NEED_URGENT_UPLOAD_UPDATE when getIsAllowUpgrade passes. updateUrgentUploadUpdateFilePath and
 * deleteUrgentUploadFileIfUseless keep the cache consistent, because several devices can point at
 * one file. reportToServerUpgradeSuccess separately tells the server that an upgrade finished.
 */
package com.android.bc.devicemanager;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.URLRequest.EmergencyUpdateBoard.GetLatestRomRequest;
import com.android.bc.URLRequest.EmergencyUpdateBoard.ReportUpdateSuccessRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.DownloadFileTask;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

public class CheckUpgradeBoardManager {


    private static final String TAG = "CheckUpgradeBoardManager";

    private static final CheckUpgradeBoardManager sInstance = new CheckUpgradeBoardManager();

    private CheckUpgradeBoardManager(){}

    public static CheckUpgradeBoardManager getInstance(){ return sInstance; }

    /**
     * Changelog from the most recent check that reported an update, whichever device ran it; each
     * such check overwrites it.
     */
    public static String mLastLog;

    /**
     * Returns at once for an unknown uid; otherwise the whole check runs inside device.post, and
     * its results arrive through the request delegate.
     */
    public void checkIfNeedOnlineUpgrade(String deviceUid, String currentVersion) {
        Device device = GlobalAppManager.getInstance().getDeviceByUID(deviceUid);
        if (device == null){
            return;
        }
        device.post(() -> {
            //主板升级只wifi下
            if (BC_NET_TYPE.BCSDK_NET_TYPE_WIFI != GlobalApplication.getInstance().getNetworkType()) {
                Log.d(getClass().getName(), "fortest (run) --- BC_NET_TYPE.BCSDK_NET_TYPE_WIFI != GlobalApplication" +
                                ".getInstance().getNetworkType()");
                return;
            }
            new GetLatestRomRequest(deviceUid, currentVersion, 0).request(
                    new BaseRequest.Delegate() {
                        @Override
                        public void onConfirm(String response) {
                            try {
                                GetLatestRomRequest.Bean responseBean = new Gson().fromJson(response,
                                        GetLatestRomRequest.Bean.class);
                                // A null bean goes to onReject, which does nothing, so a bad
                                // response leaves device state untouched; exceptions take the same
                                // path through the catch below.
                                if (responseBean == null) {
                                    this.onReject(-1, "data error");
                                    return;
                                }

                                // When no update is needed the available flag is cleared, and a
                                // stored package is dropped together with the ignore path and the
                                // target version.
                                if (responseBean.getNeedupdate() == 0) {
                                    device.isUrgentUpdateAvailable = false;
                                    if (!TextUtils.isEmpty(device.getUrgentUploadUpdateFilePath())) {
                                        String oldPath = device.getUrgentUploadUpdateFilePath();
                                        // The stored path is cleared before
                                        // deleteUrgentUploadFileIfUseless runs, because that
                                        // method keeps any file some device still points at and
                                        // would otherwise find this device's own reference.
                                        device.saveUrgentUploadUpdateFilePath("", true);
                                        device.saveIgnoreUrgentUploadUpdateFilePathDb("");
                                        device.urgentUpdateTargetVersion =  "";
                                        deleteUrgentUploadFileIfUseless(oldPath);
                                        Log.d(getClass().getName(), "fortest upgrade (onConfirm) --- check getAssist");
                                    }
                                } else {
                                    mLastLog = responseBean.getChangelog();

                                    // With no files listed nothing else changes, not even the
                                    // target version; only the first file entry is ever used.
                                    if (responseBean.getFiles() == null || responseBean.getFiles().size() == 0) {
                                        return;
                                    }
                                    //目标版本
                                    if (!TextUtils.isEmpty(responseBean.getVersion())){
                                        device.urgentUpdateTargetVersion = responseBean.getVersion();
                                    }


                                    String fileUrl = responseBean.getFiles().get(0).getUrl();
                                    // The name is the URL text after the last '/', e.g.
                                    // .../rom/v2.bin gives v2.bin, and a URL with no '/' is used
                                    // whole because lastIndexOf returns -1. No separator is added
                                    // before appending it to the cache directory, and devices that
                                    // get the same URL share one path.
                                    final String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                                    String filePathName = GlobalApplication.getInstance().getUrgentUpdateBoardPkgCacheSbDir() + fileName;

                                    // If this exact path is stored as the device's ignore path,
                                    // the check stops without downloading or publishing.
                                    if (device.getIgnoreUrgentUploadUpdateFilePath().equals(filePathName)) {
                                        Log.d("CheckUpgradeBoardManager", "fortest (onConfirm) --- device" +
                                                ".getIgnoreUrgentUploadUpdateFilePath().equals(filePathName)");
                                        return;
                                    }

                                    File fileSbDir = new File(GlobalApplication.getInstance().getUrgentUpdateBoardPkgCacheSbDir());
                                    if (!fileSbDir.exists()) {
                                        fileSbDir.mkdirs();
                                    }
                                    final File file = new File(filePathName);
                                    // A cached file counts as complete only when its length equals
                                    // the size string from the response; a size that
                                    // Long.parseLong cannot read throws and ends in onReject.
                                    if (file.exists() && file.length() == Long.parseLong(responseBean.getFiles().get(0).getSize())) {
                                        Log.d("CheckUpgradeBoardManager", "fortest (onConfirm) --- file exist");
                                        updateUrgentUploadUpdateFilePath(device, filePathName);
                                        // getIsAllowUpgrade gates only the flag and the publish;
                                        // the path is recorded either way, so a low-power device
                                        // keeps the file for a later check.
                                        if (getIsAllowUpgrade(device)) {
                                            device.isUrgentUpdateAvailable =  true;
                                            CMDSubscriptionCenter.publish(device, BC_CMD_E.NEED_URGENT_UPLOAD_UPDATE.getValue(), 0);
                                        }
                                    } else {
                                        // A download already running for the same URL is left
                                        // alone rather than started a second time.
                                        if (DownloadFileTask.isUnderDownloading(fileUrl)) {
                                            Log.d("CheckUpgradeBoardManager", "fortest upgrade (onConfirm) --- already " +
                                                    "downloading");
                                            return;
                                        }

                                        // Reaching here means the file is absent or has the wrong
                                        // size, so a stale copy is deleted; clearing a non-empty
                                        // stored path also sets isUrgentUpdateAvailable to false.
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        updateUrgentUploadUpdateFilePath(device, "");
                                        new DownloadFileTask().download(fileUrl, GlobalApplication.getInstance().getUrgentUpdateBoardPkgCacheSbDir(), fileName, new DownloadFileTask.OnDownloadListener() {
                                            @Override
                                            public void onDownloadSuccess(String savePath) {
                                                // The path computed above is recorded and, if
                                                // allowed, the update is published just as in the
                                                // cached-file case.
                                                updateUrgentUploadUpdateFilePath(device, filePathName);
                                                if (getIsAllowUpgrade(device)){
                                                    device.isUrgentUpdateAvailable = true;
                                                    CMDSubscriptionCenter.publish(device, BC_CMD_E.NEED_URGENT_UPLOAD_UPDATE.getValue(), 0);
                                                }
                                            }

                                            @Override
                                            public void onDownloading(int progress) {
                                                Log.d(this.getClass().getName(), "fortest (onDownloading) ---  =" + progress);
                                            }

                                            @Override
                                            public void onDownloadFailed(String message) {
                                                Log.d(this.getClass().getName(), "fortest (onDownloadFailed) --- fileName =" + message);

                                                // A failed download removes the partial file, and
                                                // because the stored path stays empty nothing is
                                                // offered.
                                                try {
                                                    if (file != null && file.exists()) {
                                                        file.delete();
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }
                                        });


                                    }

                                }
                            } catch (Exception e) {
                                this.onReject(-1, e.getMessage());
                            }
                        }

                        @Override
                        public void onReject(int errorCode, String errorMsg) {
                        }
                    });

        });

    }

    /**
     * Does nothing when the path is unchanged, so repeated calls with the same file neither
     * rewrite storage nor delete anything. The new path is saved before the old file is checked,
     * so this device no longer holds the old reference; an empty path also clears the availability
     * flag.
     */
    final void updateUrgentUploadUpdateFilePath(Device device,String filePath) {
        if(device == null) {
            Utility.showErrorTag();
            return;
        }
        if (!device.getUrgentUploadUpdateFilePath().equals(filePath)) {
            String old = device.getUrgentUploadUpdateFilePath();
            device.saveUrgentUploadUpdateFilePath(filePath, true);
            if (!TextUtils.isEmpty(old)) {
                deleteUrgentUploadFileIfUseless(old);
            }

            if (TextUtils.isEmpty(filePath)) {
                device.isUrgentUpdateAvailable = false;
            }
        }
    }

    /**
     * Returns false for null, or for a battery device whose first unsorted channel has mIsLowPower
     * set; a battery device with zero channels is allowed.
     */
    final boolean getIsAllowUpgrade(Device device) {
        if (device == null) {
            return false;
        }

        boolean isLowPower = device.isBatteryDevice()
                && device.getChannelCount() > 0
                && device.getChannelAtIndexUnsorted(0).mIsLowPower;
        if (isLowPower) {
            Log.d(getClass().getName(), "fortest upgrade (getIsAllowUpgrade) --- low power ");
            return false;
        }

        return true;
    }

    /**
     * Deletes the file only when no device in GlobalAppManager's list still stores it as its
     * urgent package path. An empty path is ignored and delete errors are only printed; callers
     * must clear the current device's path first or the file is kept.
     */
    public void deleteUrgentUploadFileIfUseless(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        boolean canDelete = true;
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (Device dt : deviceList) {
            if (filePath.equals(dt.getUrgentUploadUpdateFilePath())) {
                canDelete = false;
                break;
            }
        }

        if (canDelete) {
            Log.d(getClass().getName(), "fortest (onUploadSuccess) --- file.delete();");
            try {

                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends the success report through sendRequestAsync and only logs the reply or the error code,
     * with no retry.
     */
    public void reportToServerUpgradeSuccess(String uid, String webType, String targetVersion,
                                             long timeoutExpire_ms) {
        Log.d(getClass().getName(),
                " (reportToServerUpgradeSuccess) --- reportToServerUpgradeSuccess :" + webType + " ;targetVersion =" + targetVersion);

        new ReportUpdateSuccessRequest(uid, webType, targetVersion, timeoutExpire_ms, new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String response) {
                Log.d(getClass().getName(), "fortest ReportUpdateSuccessRequest (onConfirm) --- " + response);

            }

            @Override
            public void onReject(int errorCode, String errorMsg) {
                Log.d(getClass().getName(), "fortest (onReject) --- " + errorCode + "; msg =" + errorMsg);
            }
        }).sendRequestAsync();
    }

    interface NeedUpgradeCallback {
        void onConfirm();

        void onReject();
    }
}
