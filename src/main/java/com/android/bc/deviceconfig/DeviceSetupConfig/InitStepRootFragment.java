/*
 * Base fragment for the pages of a device setup wizard: it steps through a static, ordered list of
 * page instances and leaves the wizard by finishing the host activity. It also provides helpers
 * that subclasses share. The statics mPageNameList and mSelDevice are shared by every page, so
 * they must be filled before goNextPage, saveQrCodeToGallery or exitWizard run. Saving the QR code
 * goes through a storage permission request. A grant saves the code and then advances. A denial
 * just advances. openPush posts asynchronous device and channel commands: it adds push on the
 * device, then, depending on capability, sets push enable, per-channel push tasks, or rewrites
 * each channel's motion config.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.Zxing.decoding.QrCodeUtils;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCToast;
import com.android.bc.component.InitBindBaseDialog;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.util.NotificationUtil;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InitStepRootFragment extends BCFragment
{
    private static final String TAG = "InitStepRootFragment";
    /**
     * Ordered wizard pages shared by every instance. goNextPage finds the current page by
     * reference identity, so the list must hold the very fragment instances that are shown.
     */
    static List<InitStepRootFragment> mPageNameList = new ArrayList<InitStepRootFragment>();  

    /**
     * Device being set up, shared statically by all wizard pages. Only openPush checks it for
     * null; the other helpers dereference it directly.
     */
    protected static Device mSelDevice;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Created once per fragment and reused, so onRequestPermissionsResult can route the system's
     * answer back to the same callbacks.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant;
    public void requestWriteExternalStoragePermission()
    {
        if (mPermissionGrant == null)
        {
            mPermissionGrant = new PermissionUtils.PermissionGrant()
            {
                @Override
                public void onPermissionGranted(int requestCode)
                {
                    Log.d(this.getClass().getName(), "fortest (onPermissionGranted) --- ");

                    // Request code 2 is the one passed to requestPermission below; results for
                    // other codes are ignored.
                    if (requestCode == 2)
                    {
                        saveQrCodeToGallery();
                    }
                }

                @Override
                public void onPermissionDenied(int requestCode, boolean ifNoAskAgain)
                {
                    if (requestCode == 2)
                    {
                        // When the user chose not to be asked again, a toast says storage is
                        // unavailable. In either case the wizard moves on without saving.
                        if (ifNoAskAgain)
                        {
                            BCToast.showToast(getContext(), R.string.common_capture_sdcard_unavailable);
                        }
                        goNextPage();
                    }
                }
            };
        }
        PermissionUtils.requestPermission(this, 2, mPermissionGrant);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Hands the system result and mPermissionGrant to PermissionUtils, which reports back
        // through onPermissionGranted or onPermissionDenied above.
        PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions, grantResults,
                mPermissionGrant);
    }

    protected void saveQrCodeToGallery()
    {
        String deviceUidStr;
        // The CN client encodes the raw UID, while other clients first wrap it with
        // generateScanCodeString. The raw UID is still used for the caption and the saved file
        // name.
        if (AppClient.getIsReolinkCNClient())
        {
            deviceUidStr = mSelDevice.getDeviceUid();
        }
        else
        {
            deviceUidStr = QrCodeUtils.generateScanCodeString(mSelDevice.getDeviceUid());
        }

        // An empty string skips the save and does not advance. A WriterException is only printed,
        // which also leaves the wizard on this page.
        if (!TextUtils.isEmpty(deviceUidStr))
        {
            try
            {
                Bitmap bitmap = QrCodeUtils.createQRCodeWithDescribe(deviceUidStr,
                        mSelDevice.getModelName(), mSelDevice.getDeviceUid(),
                        (int) getResources().getDimension(R.dimen.remote_share_image_size));
                // A null bitmap skips saving, but the wizard still advances.
                if (bitmap != null)
                {
                    QrCodeUtils.saveBmp2Gallery(getContext(), bitmap, mSelDevice.getDeviceUid());
                }
                goNextPage();
            } catch (WriterException e)
            {
                e.printStackTrace();
            }
        }
    }

    protected void showSetupFailed()
    {
        // The Snackbar needs an attached view. Before the view exists or after it is destroyed,
        // this only logs.
        View v = getView();
        if (v == null)
        {
            Log.e(this.getClass().getName(), "(run) --- view is null");
            return;
        }

        Snackbar.make(v, R.string.common_operate_failed, Snackbar.LENGTH_LONG)
                .setAction(R.string.device_init_setup_wizard_exit_init, view -> {
                    exitWizard();
                })
                .setActionTextColor(Utility.getResColor(R.color.common_blue_text)).show();
    }

    protected void goNextPage()
    {
        // Example: with pages [A, B, C], a call from B opens C. A call from C, or from a fragment
        // not in the list, finds no next page and exits the wizard.
        boolean needExit = true;
        for(int i = 0; i < mPageNameList.size(); i++)
        { 
            if(this == mPageNameList.get(i))
            {
                if(i < mPageNameList.size() -1)
                {
                    goToSubFragment(mPageNameList.get(i+1));
                    needExit = false;
                }
                break;
            }
        }

        if(needExit)
        {
            exitWizard();
        }
    }

    // automatically open push if possible
    protected void openPush()
    {
        // Each guard returns silently: no device or a detached fragment, notifications disabled
        // for the app, or a device without push support.
        if (mSelDevice == null || getContext() == null)
        {
            return;
        }

        if (!NotificationUtil.isNotificationEnabled(getContext()))
        {
            return;
        }

        if (!mSelDevice.getIsSupportPush())
        {
            return;
        }

        // Registers push for the device. The callback only records the outcome in the device's
        // push flag, and onFail does nothing.
        mSelDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mSelDevice.addPushToServer(true);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E failState, int errorCode) {

            }
        }, BC_CMD_E.E_BC_CMD_PUSH_ADD, (ret, errorCode, task) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != errorCode) {
                mSelDevice.setIsPushOn(false);
                Log.d(TAG, "open push add fail");
                return;
            }
            mSelDevice.setIsPushOn(true);
            Log.d(TAG, "open push add success");
            return;

        });

        // This branch runs right after the push add is posted, without waiting for its result.
        // Push enable is preferred, then per-channel push tasks; otherwise each channel's motion
        // config is rewritten.
        if(mSelDevice.isSupportPushEnable()) {
            setPushEnable();
        } else if(mSelDevice.isSupportPushTask()) {
            setPushTask();
        } else {
            getMotionCfgAndSetMotionCfg();
        }

    }

    private void setPushEnable() {
        mSelDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mSelDevice.remoteSetPushEnableJni(true);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E failState, int errorCode) {

            }
        }, BC_CMD_E.E_BC_CMD_SET_PUSH_ENABLE, (ret, errorCode, task) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != errorCode) {
                Log.d(TAG, "set push enable fail");
                return;
            }
            // The device's push-enable flag is only updated on success; a failure leaves it as it
            // was.
            mSelDevice.setIsPushEnable(true);
            Log.d(TAG, "set push enable success");

            return;

        });
    }

    private void setPushTask() {
        // Posts one independent push task command per sorted channel. A failure on one channel
        // only logs and does not stop the others.
        List<Channel> channelPools = mSelDevice.getChannelListSorted();
        if (channelPools != null && channelPools.size() > 0) {
            for (int i = 0; i < channelPools.size(); i++) {
                Channel channel = channelPools.get(i);
                if (channel.getIsVideoLostFromSDK()) {
                    // skip channels whose video is lost
                    continue;
                }
                channel.postAsync(new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        return channel.remoteSetPushTaskOnlySetEnable(true);
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E failState, int errorCode) {

                    }
                }, BC_CMD_E.E_BC_CMD_SET_PUSH_TASK, (iRet, iErrCode, task) -> {
                    if (BC_RSP_CODE.E_BC_RSP_OK != iErrCode) {
                        Log.d(TAG, "set push task fail");
                        return;
                    }
                    Log.d(TAG, "set push task success");
                    return;
                });
            }
        }
    }


    /**
     * Works in two steps per channel: fetch the motion config, then, in the success callback, send
     * it back through setMotionConfig. Channels with lost video or without motion support are
     * skipped before any command is posted.
     */
    private void getMotionCfgAndSetMotionCfg() {
        List<Channel> channelPools = mSelDevice.getChannelListSorted();
        if (channelPools != null && channelPools.size() > 0) {
            for (int i = 0; i < channelPools.size(); i++) {
                Channel channel = channelPools.get(i);
                if (channel.getIsVideoLostFromSDK()) {
                    // skip channels whose video is lost
                    continue;
                }
                if (!channel.getSupportMotionSDK()) {
                    // skip channels without motion detection support
                    continue;
                }
                channel.postAsync(new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        return channel.remoteGetMotionJni();
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E failState, int errorCode) {

                    }
                }, BC_CMD_E.E_BC_CMD_GET_MOTION, (iRet, iErrCode, task) -> {
                    if (BC_RSP_CODE.E_BC_RSP_OK != iErrCode) {
                        Log.d(TAG, "get motion config fail");
                        return;
                    }
                    Log.d(TAG, "get motion config success");
                    //set motion config
                    setMotionConfig(channel);
                    return;

                });
            }
        }
    }

    private void setMotionConfig(Channel channel) {
        if (channel == null) {
            return;
        }
        channel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Reads the detector filled by the preceding successful remoteGetMotionJni on this
                // channel, so this must run only after that fetch.
                MDetector mDetector = channel.getChannelRemoteManager().getMDDetector();

                // Per-period values go into five parallel arrays of length 4, indexed by period.
                // When the detector holds fewer periods, the remaining slots stay 0.
                int sensitivityCount = 4;//4 preset sensitivity periods
                int[] mdStartTime = new int[sensitivityCount];
                int[] mdEndTime = new int[sensitivityCount];
                int[] mdEndHour = new int[sensitivityCount];
                int[] mdEndMin = new int[sensitivityCount];
                int[] sensitivity = new int[sensitivityCount];
                for (int sensitivityNum = 0; sensitivityNum < mDetector.getSensitivities().size(); sensitivityNum++) {
                    mdStartTime[sensitivityNum] = ((Sensitivity) mDetector.getSensitivities().get(sensitivityNum)).getStartHour();
                    mdEndTime[sensitivityNum] = ((Sensitivity) mDetector.getSensitivities().get(sensitivityNum)).getStartMin();
                    mdEndHour[sensitivityNum] = ((Sensitivity) mDetector.getSensitivities().get(sensitivityNum)).getEndHour();
                    mdEndMin[sensitivityNum] = ((Sensitivity) mDetector.getSensitivities().get(sensitivityNum)).getEndMin();
                    sensitivity[sensitivityNum] = ((Sensitivity) mDetector.getSensitivities().get(sensitivityNum)).getSensitivity();
                }

                // Every argument comes from the fetched detector except the literal true after the
                // audio-warning flag.
                return channel.remoteSetMotionJni(
                        mDetector.getIsEnable(),
                        mdStartTime, mdEndTime, mdEndHour, mdEndMin, sensitivity,
                        mDetector.getTimeTable(), mDetector.getRecordChannels(), mDetector.getIsSendEmail(),
                        mDetector.getIsAudioWarning(), true, mDetector.getUsePIR());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E failState, int errorCode) {
            }
        }, BC_CMD_E.E_BC_CMD_SET_MOTION, (ret, errorCode, task) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != errorCode) {
                Log.d(TAG, "set motion config fail");
                return;
            }
            Log.d(TAG, "set motion config success");
            return;

        });

    }


    private void exitWizard(){
        // The host activity is finished first. The bind dialog below is therefore built on
        // GlobalApplication's current activity one second later, not on this fragment's activity.
        if(getActivity()!=null) {
            getActivity().finish();
        }

        if(mSelDevice.isSupportNasBind())
        {
            Iterator<Device> iterator = GlobalAppManager.getInstance().getDeviceList().iterator();
            while (iterator.hasNext())
            {
                Device device = iterator.next();
                // Only a base station with loaded ability data and a bind count below its maximum
                // qualifies. For example, 2 of 4 bound qualifies and 4 of 4 does not. The return
                // stops the scan, so at most one dialog is posted.
                if(device.getIsBaseStationDevice() &&
                        device.isHasAbilityData() &&
                        device.getBasebindInfo() !=null &&
                        device.getBasebindInfo().getBindingSize()< device.getBaseMaxBindNum())
                {
                    UIHandler.postDelayed(()-> {
                        InitBindBaseDialog dialog = new InitBindBaseDialog(GlobalApplication.getInstance().getCurrentActivity());
                        dialog.show();
                    },1000L);
                    return;
                }
            }
        }
    }
}
