/*
 * Presenter behind the remote email settings screen for the currently selected device and channel:
 * it loads the SMTP settings and the email on/off state, toggles that state, saves settings and
 * runs a mail test, passing results to the view. getEmailData opens the device, puts it in one of
 * four categories with getDeviceType, posts one read per needed command and lets
 * MultiTaskStateMonitor call back once all of them have reported. Commands go through the device,
 * and replies arrive through callbacks subscribed to CMDSubscriptionCenter, each kept in a field
 * so removeCallback can drop it. mDeviceType, mGlobalEmailInfo and mOriginalEmailInfo are only
 * filled by loading, so getEmailData has to run before the switch, save-check and test methods
 * give meaningful answers.
 */
package com.android.bc.remoteConfig.email;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.remoteConfig.BaseSaveCallback;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every result path below calls mView, so setView has to come before getEmailData, setEmailSwitch,
 * setEmailInfo or sendEmailTest.
 */
public class RemoteEmailHomePresenterImpl implements RemoteEmailHomeContract.presenter {

    private static final String TAG = "RemoteEmailHomePresenterImpl";

    /**
     * Set only through setView; no call site checks it for null.
     */
    RemoteEmailHomeContract.view mView;
    /**
     * Device categories returned by getDeviceType and stored in mDeviceType; the category decides
     * which extra read loading adds and which setting setEmailSwitch writes.
     */
    private static final int otherDevice = -1;
    private static final int pirDevice = 0;
    private static final int mdDevice = 1;
    private static final int outputDevice = 2;
    /**
     * Gets its value only after getEmailData's open succeeds; until then it holds the int default
     * 0, which equals pirDevice.
     */
    private int mDeviceType;

    /**
     * Gathers the results of the reads started by getEmailData and reports once the listed
     * commands are done; removeCallback resets it with init.
     */
    MultiTaskStateMonitor mMultiTaskStateMonitor;

    /**
     * Both targets are captured once in the constructor from GlobalAppManager, so selecting
     * another device later does not change what this presenter talks to.
     */
    Device mSelGlobalDevice;
    Channel mSelGlobalChannel;

    private ICallbackDelegate mGetEmailInfoCallback;
    private ICallbackDelegate mGetRfDataCallback;
    private ICallbackDelegate mGetEmailTaskCallback;
    private ICallbackDelegate mSetEmailTaskCallback;
    private BaseSaveCallback mEmailTestCallback;

    private ICallbackDelegate mGetMotionCallback;
    private ICallbackDelegate mSetMotionCallback;
    private BaseSaveCallback mSetRfCallback;
    private ICallbackDelegate mSetEmailEnableInfoCallback;
    private ICallbackDelegate mGetEmailEnableCallback;

    /**
     * Reference to the device's cached EmailInfo taken when loading finishes;
     * haveSenderAndRecipient, isEmailServerNull and isDataChanged read it.
     */
    private EmailInfo mGlobalEmailInfo;
    /**
     * Clone of mGlobalEmailInfo made at the same moment, kept as the baseline that isDataChanged
     * compares against.
     */
    private EmailInfo mOriginalEmailInfo;
    private BaseSaveCallback mSaveEmailInfoCallback;

    /**
     * A device and channel must already be selected in GlobalAppManager; the constructor stores
     * whatever it returns without checking.
     */
    public RemoteEmailHomePresenterImpl() {
        initDeviceAndChannel();
        mMultiTaskStateMonitor = new MultiTaskStateMonitor();
    }

    private void initDeviceAndChannel() {
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    @Override
    public void setView(RemoteEmailHomeContract.view view) {
        mView = view;
    }

    @Override
    public void getEmailData() {
        /**
         * 获取Email信息
         * {@link #getEmailInfo()}
         * 获取PIR设备的Email配置
         * {@link #getPirEmailButtonInfo()}
         * 获取MD设备的Email配置
         * {@link #getMdEmailButtonInfo()}
         * 获取输出设备的Email配置
         * {@link #getEmailTaskInfo()}
         */
        mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                // The category is decided here, after a successful open, and reused by
                // setEmailSwitch, getIsEmailSwitchOpen and the visibility getters.
                mDeviceType = getDeviceType();
                // taskList must hold exactly the commands whose reads are started below, so that
                // each taskSucceeded, taskFailed or taskTimeout from a reply matches an entry the
                // monitor is waiting for.
                ArrayList<Integer> taskList = new ArrayList<>();

                //自定义添加task
                taskList.add(BC_CMD_E.E_BC_CMD_GET_EMAIL.getValue());
                // The SMTP settings read is started for every category, including otherDevice,
                // which therefore monitors only this one task.
                getEmailInfo();

                if (mDeviceType == pirDevice) {
                    taskList.add(BC_CMD_E.E_BC_CMD_GET_RF_CFG.getValue());
                    getPirEmailButtonInfo();
                } else if (mDeviceType == mdDevice) {
                    taskList.add(BC_CMD_E.E_BC_CMD_GET_MOTION.getValue());
                    getMdEmailButtonInfo();
                } else if (mDeviceType == outputDevice) {
                    taskList.add(BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK.getValue());
                    getEmailTaskInfo();

                    // Output devices with the separate enable flag also read it, so they wait on
                    // three commands: GET_EMAIL, GET_EMAIL_TASK and GET_EMAIL_ENABLE; PIR and
                    // motion devices wait on two.
                    if (mSelGlobalDevice.isSupportEmailEnable()) {
                        taskList.add(BC_CMD_E.E_BC_CMD_GET_EMAIL_ENABLE.getValue());
                        getEmailEnableInfo();
                    }
                }

                // The listener runs once the monitor has results for the listed tasks; isSuccess
                // false sends the view to its load-failure state.
                mMultiTaskStateMonitor.setMonitorMulTasks(taskList, new MultiTaskStateMonitor.MultiTaskFinishListener() {
                    @Override
                    public void onMultiTasksAllFinish(boolean isSuccess, HashMap<Integer, Boolean> taskMap) {
                        if (isSuccess) {
                            // The email section is shown for any classified category, and the
                            // output flag is true only for output devices.
                            boolean isShowEmail = (otherDevice != mDeviceType);
                            boolean isOutputDevice = (outputDevice == mDeviceType);

                            // The on/off state comes from the model that this category's read just
                            // filled: the RF detector for PIR, the motion detector for motion, and
                            // for output either the device enable flag or the cached email task.
                            boolean isEmailOpen = false;
                            if (mDeviceType == pirDevice) {
                                isEmailOpen = mSelGlobalDevice.getRFDetector().getIsSendEmail();
                            } else if (mDeviceType == mdDevice) {
                                isEmailOpen = mSelGlobalChannel.getChannelRemoteManager().getMDDetector().getIsSendEmail();
                            } else if (mDeviceType == outputDevice) {
                                isEmailOpen = mSelGlobalDevice.isSupportEmailEnable()
                                        ? mSelGlobalDevice.isEmailEnable()
                                        : mSelGlobalChannel.getChannelRemoteManager().getEmailTaskInfo().getIsEnable();
                            }

                            String interval = null;
                            boolean isSupportInterval = mSelGlobalDevice.getIsSupportEmailIntervalSDK();
                            // If the device has no cached email info, interval and the attachment
                            // label stay null and mOriginalEmailInfo keeps whatever snapshot it
                            // had before.
                            mGlobalEmailInfo = mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo();
                            if (mGlobalEmailInfo != null) {
                                interval = DeviceRemoteManager.getEmailIntervalString(mGlobalEmailInfo.getInterval());
                                // The clone gives isDataChanged its own baseline; comparing the
                                // cached object with itself would never show a change.
                                mOriginalEmailInfo = (EmailInfo) mGlobalEmailInfo.clone();
                            }

                            boolean isIpcDevice = mSelGlobalDevice.getIsIPCDevice();
                            String emailAttach = getEmailContentString(mGlobalEmailInfo);
                            mView.loadDataSuccessfully(isShowEmail, isEmailOpen, isOutputDevice,
                                    emailAttach, isSupportInterval, interval, isIpcDevice);
                        } else {
                            mView.loadDataFailed();
                        }
                    }
                });
            }

            // A failed open and a wrong password both end in loadDataFailed, the same as a failed
            // read.
            @Override
            public void onError(int errorCode) {
                mView.loadDataFailed();
            }

            @Override
            public void onWrongPassword() {
                mView.loadDataFailed();
            }
        });
    }

    /**
     * Unlike the other reads, this one goes through postAsync with its callback; the callback
     * tells a timeout (taskTimeout) apart from other non-OK codes (taskFailed), and a send failure
     * reported through onFail counts as failed.
     */
    private void getEmailEnableInfo() {
        mGetEmailEnableCallback = (sender, rspCode, bundle) -> {
            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                mMultiTaskStateMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_GET_EMAIL_ENABLE.getValue());
            } else if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_EMAIL_ENABLE.getValue());
            } else {
                mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_EMAIL_ENABLE.getValue());
            }
        };

        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mSelGlobalDevice.remoteGetEmailEnableInfoJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_EMAIL_ENABLE.getValue());
            }
        }, BC_CMD_E.E_BC_CMD_GET_EMAIL_ENABLE, mGetEmailEnableCallback);
    }

    /**
     * Reopens the device, then writes the new state through the path that matches mDeviceType;
     * each failure reports !isOpen with false so the view can flip the switch back. For
     * otherDevice nothing is written and the view gets no callback.
     */
    @Override
    public void setEmailSwitch(boolean isOpen) {
        mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                if (mDeviceType == pirDevice) {
                    setIsSendPirEmail(isOpen);
                } else if (mDeviceType == mdDevice) {
                    setIsSendMdEmail(isOpen);
                } else if (mDeviceType == outputDevice) {
                    if (mSelGlobalDevice.isSupportEmailEnable()) {
                        setEmailEnableInfo(isOpen);
                    } else {
                        setEmailTaskInfo(isOpen);
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                mView.setUiAfterSetEmailSwitch(!isOpen, false);
            }

            @Override
            public void onWrongPassword() {
                mView.setUiAfterSetEmailSwitch(!isOpen, false);
            }
        });
    }

    /**
     * The callback is assigned to mSetEmailEnableInfoCallback inside the call so removeCallback
     * can unsubscribe it; the device's cached flag changes only after an OK reply.
     */
    private void setEmailEnableInfo(boolean isEnable) {
        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mSelGlobalDevice.remoteSetEmailEnableInfoJni(isEnable);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                mView.setUiAfterSetEmailSwitch(!isEnable, false);
            }
        }, BC_CMD_E.E_BC_CMD_SET_EMAIL_ENABLE, mSetEmailEnableInfoCallback = (sender, rspCode, bundle) -> {
                if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                    mView.setUiAfterSetEmailSwitch(!isEnable, false);
                } else {
                    mView.setUiAfterSetEmailSwitch(isEnable, true);
                    mSelGlobalDevice.setIsEmailEnable(isEnable);
                }
            });
    }

    /**
     * Writes the output email task with the cached time table unchanged, so only the enable flag
     * differs from what the device reported.
     */
    private void setEmailTaskInfo(boolean isOpen) {
        // With no channel this returns after showErrorTag without calling the view, so the switch
        // is not flipped back on this path.
        if (mSelGlobalChannel == null) {
            Utility.showErrorTag();
            return;
        }

        EmailTaskInfo emailTaskBean = mSelGlobalChannel.getChannelRemoteManager().getEmailTaskInfo();
        if (emailTaskBean == null) {
            mView.setUiAfterSetEmailSwitch(!isOpen, false);
            Utility.showErrorTag();
            return;
        }

        mSelGlobalDevice.post(() -> {
            // A send that fails without a callback reverts the switch at once; otherwise the reply
            // comes through the SET_EMAIL_TASK subscription made right after the send.
            if (BC_RSP_CODE.isFailedNoCallback(mSelGlobalChannel.remoteSetEmailTaskInfoJni(isOpen, emailTaskBean.getTimeTable()))) {
                mView.setUiAfterSetEmailSwitch(!isOpen, false);
                return;
            }
            // Drops the callback from an earlier toggle before the field is overwritten, because
            // removeCallback can only reach the value currently in the field.
            CMDSubscriptionCenter.unsubscribe(mSelGlobalChannel, mSetEmailTaskCallback);
            mSetEmailTaskCallback = new ICallbackDelegate() {
                @Override
                public void resultCallback(Object sender, BC_RSP_CODE rspCode, Bundle bundle) {
                    if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                        mView.setUiAfterSetEmailSwitch(!isOpen, false);
                    } else {
                        // The cached task info changes only on an OK reply, so
                        // getIsEmailSwitchOpen reports what the device accepted.
                        mSelGlobalChannel.getChannelRemoteManager().getEmailTaskInfo().setIsEnable(isOpen);
                        mView.setUiAfterSetEmailSwitch(isOpen, true);
                    }
                }
            };
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_EMAIL_TASK, mSelGlobalChannel, mSetEmailTaskCallback);
        });
    }

    /**
     * Resends the full RF alarm configuration cached in the RFDetector, replacing only the
     * send-email flag with the requested value.
     */
    private void setIsSendPirEmail(boolean isSendEmail) {
        mSelGlobalDevice.post(() -> {
            RFDetector rf = mSelGlobalDevice.getRFDetector();
            if (BC_RSP_CODE.isFailedNoCallback(mSelGlobalDevice.remoteSetRfAlarmCfgJni(rf.isCopyTo(), rf.getRfId(), rf.getIsEnable(), rf.getInvalid(), rf.getIsAudioWarning(), rf.getIsSendPush(), isSendEmail, rf.getIsRecord(), rf.getTimeTable(), rf.getSensitivityMode(), rf.getSensitivityValue(), rf.isReduceFalseAlarm()))) {
                mView.setUiAfterSetEmailSwitch(!isSendEmail, false);
                return;
            }
            CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mSetRfCallback);
            mSetRfCallback = new BaseSaveCallback() {
                @Override
                public void resultCallback(Object sender, BC_RSP_CODE rspCode, Bundle bundle) {
                    if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                        mView.setUiAfterSetEmailSwitch(!isSendEmail, false);
                    } else {
                        // On success the cached detector is updated and the device is saved with
                        // updateDeviceInDB; the motion and email task paths update only the
                        // in-memory model.
                        mSelGlobalDevice.getRFDetector().setIsSendEmail(isSendEmail);
                        GlobalAppManager.getInstance().updateDeviceInDB(mSelGlobalDevice);
                        mView.setUiAfterSetEmailSwitch(isSendEmail, true);
                    }
                }
            };
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_RF_CFG, mSelGlobalDevice, mSetRfCallback);
        });
    }

    /**
     * Resends the cached motion settings with only the send-email flag replaced; a missing
     * detector or sensitivity list reverts the switch without sending anything.
     */
    private void setIsSendMdEmail(boolean isSendEmail) {
        mSelGlobalDevice.post(() -> {
            MDetector md = mSelGlobalChannel.getChannelRemoteManager().getMDDetector();
            if (md == null || md.getSensitivities() == null) {
                mView.setUiAfterSetEmailSwitch(!isSendEmail, false);
                return;
            }

            // Each array has four slots, filled from index 0 in list order; with two sensitivity
            // entries, slots 2 and 3 are sent as 0.
            int[] sH_s = new int[4];
            int[] sM_s = new int[4];
            int[] eH_s = new int[4];
            int[] eM_s = new int[4];
            int[] sv_s = new int[4];
            for (int i = 0; i < md.getSensitivities().size(); i++) {
                sH_s[i] = md.getSensitivities().get(i).getStartHour();
                sM_s[i] = md.getSensitivities().get(i).getStartMin();
                eH_s[i] = md.getSensitivities().get(i).getEndHour();
                eM_s[i] = md.getSensitivities().get(i).getEndMin();
                sv_s[i] = md.getSensitivities().get(i).getSensitivity();
            }

            // Every other motion field, including time table, record channels and PIR use, is
            // passed back exactly as cached.
            int res = mSelGlobalChannel.remoteSetMotionJni(md.getIsEnable(), sH_s, sM_s, eH_s, eM_s, sv_s, md.getTimeTable(), md.getRecordChannels(), isSendEmail, md.getIsAudioWarning(), md.getIsSendPush(), md.getUsePIR());
            Log.d(this.getClass().toString(), "run:state = " + isSendEmail);
            if (BC_RSP_CODE.isFailedNoCallback(res)) {
                mView.setUiAfterSetEmailSwitch(!isSendEmail, false);
                return;
            }

            CMDSubscriptionCenter.unsubscribe(mSelGlobalChannel, mSetMotionCallback);
            mSetMotionCallback = new ICallbackDelegate() {
                @Override
                public void resultCallback(Object sender, BC_RSP_CODE rspCode, Bundle bundle) {
                    if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                        mView.setUiAfterSetEmailSwitch(!isSendEmail, false);
                    } else {
                        mSelGlobalChannel.getChannelRemoteManager().getMDDetector().setIsSendEmail(isSendEmail);
                        mView.setUiAfterSetEmailSwitch(isSendEmail, true);
                    }
                }
            };
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_MOTION, mSelGlobalChannel, mSetMotionCallback);
        });
    }

    /**
     * True when no email info is cached yet, or when the sender and all three recipients are empty
     * (TextUtils.isEmpty treats null and empty alike); a sender with no recipients gives false.
     */
    @Override
    public boolean isSenderAndRecipientNull() {
        EmailInfo recordEmail = mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo();
        // 数据尚未加载
        if (recordEmail == null) {
            return true;
        }
        EmailInfo tempEmailInfo = mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo();
        return TextUtils.isEmpty(tempEmailInfo.getSenderAddress()) && TextUtils.isEmpty(tempEmailInfo.getRecAdd1())
                && TextUtils.isEmpty(tempEmailInfo.getRecAdd2()) && TextUtils.isEmpty(tempEmailInfo.getRecAdd3());
    }

    /**
     * New NVRs decide by the enable-flag capability alone; other devices show the switch for any
     * category but otherDevice, which needs mDeviceType from loading.
     */
    @Override
    public boolean getIsShowEmailSwitch() {
        if (mSelGlobalDevice.isNewNvr()) {
            return mSelGlobalDevice.isSupportEmailEnable();
        } else {
            return otherDevice != mDeviceType;
        }
    }

    /**
     * New NVRs decide by email-task support; other devices show the schedule only when classified
     * as output.
     */
    @Override
    public boolean getIsShowEmailSchedule() {
        if (mSelGlobalDevice.isNewNvr()) {
            return mSelGlobalDevice.isSupportEmailTask();
        } else {
            return (outputDevice == mDeviceType);
        }
    }

    @Override
    public boolean isShowEmailInterval() {
        return mSelGlobalDevice.getIsSupportEmailIntervalSDK();
    }

    @Override
    public EmailInfo getEmailBean() {
        return mSelGlobalDevice.getDeviceRemoteManager().getEmailInfo();
    }

    /**
     * Maps the attach type to a label: 0 or any unlisted value gives no attachment, 2 gives video.
     * For 1, picture type 0 with text support gives the picture label and anything else the
     * picture-and-text label, so type 1 with picture type 0 but no text support yields
     * picture-and-text. Null input returns null.
     */
    @Override
    public String getEmailContentString(EmailInfo emailBean) {
        if (emailBean == null) {
            return null;
        }

        int emailAttachType = emailBean.getAttachType();
        int strId = R.string.email_attach_page_no_attach_item;
        if (0 == emailAttachType) {
            strId = R.string.email_attach_page_no_attach_item;
        } else if (2 == emailAttachType) {
            strId = R.string.email_attach_page_attach_video_item;
        } else if (1 == emailAttachType) {
            if ((0 == emailBean.getPictureAttachType()) && (emailBean.getIsSupportTextType())) {
                strId = R.string.email_attach_page_attach_picture_item;
            } else {
                strId = R.string.email_attach_page_attach_picture_and_text_item;
            }
        }

        return Utility.getResString(strId);
    }

    @Override
    public Device getSelDevice() {
        return mSelGlobalDevice;
    }

    /**
     * The SMTP port is parsed before anything is sent; a null or non-numeric port such as "25a"
     * ends in saveEmailInfoFailed with no command posted.
     */
    @Override
    public void setEmailInfo(EmailInfo emailInfo) {
        final int smptPort;
        try {
            smptPort = Integer.parseInt(emailInfo.getSMTPPort());
        } catch (Exception e) {
            e.printStackTrace();
            mView.saveEmailInfoFailed();
            return;
        }

        // Replaces the earlier save callback so that only the current one is stored for
        // removeCallback.
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mSaveEmailInfoCallback);
        mSaveEmailInfoCallback = new BaseSaveCallback() {
            @Override
            public void resultCallback(Object sender, BC_RSP_CODE rspCode, Bundle bundle) {
                if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                    mView.saveEmailInfoFailed();
                } else {
                    Log.d(this.getClass().toString(), "(successCallback) --- setEmailInfo");
                    // After an OK reply only attach type, picture attach type and interval are
                    // copied into the cached bean; address and server fields in the cache stay as
                    // they were.
                    getEmailBean().setAttachType(emailInfo.getAttachType());
                    getEmailBean().setPictureAttachType(emailInfo.getPictureAttachType());
                    getEmailBean().setInterval(emailInfo.getInterval());
                    mView.saveEmailInfoSuccessfully();
                }
            }
        };

        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // The boolean after the interval is false for a plain save; sendEmailTest makes
                // the same call with true under E_BC_CMD_EMAILTEST.
                return mSelGlobalDevice.remoteSetEmailCfgJni(emailInfo.getIsEnableSSl(), emailInfo.getSMTPServer(), smptPort, emailInfo.getSenderAddress(), emailInfo.getPassword(), emailInfo.getRecAdd1(), emailInfo.getRecAdd2(), emailInfo.getRecAdd3(), emailInfo.getAttachType(), emailInfo.getInterval(), false, emailInfo.getPictureAttachType(), emailInfo.getSenderNickname());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                mView.saveEmailInfoFailed();
            }
        }, BC_CMD_E.E_BC_CMD_SET_EMAIL, mSaveEmailInfoCallback);
    }

    /**
     * New NVRs read the device enable flag directly; other devices read the model chosen by
     * mDeviceType, and otherDevice gives false.
     */
    @Override
    public boolean getIsEmailSwitchOpen() {
        boolean isOpen = false;
        if (mSelGlobalDevice.isNewNvr()) {
            return mSelGlobalDevice.isEmailEnable();
        } else {

            if (mDeviceType == pirDevice) {
                isOpen = mSelGlobalDevice.getRFDetector().getIsSendEmail();
            } else if (mDeviceType == mdDevice) {
                isOpen = mSelGlobalChannel.getChannelRemoteManager().getMDDetector().getIsSendEmail();
            } else if (mDeviceType == outputDevice) {
                isOpen = mSelGlobalDevice.isSupportEmailEnable()
                        ? mSelGlobalDevice.isEmailEnable()
                        : mSelGlobalChannel.getChannelRemoteManager().getEmailTaskInfo().getIsEnable();
            }
        }
        return isOpen;
    }

    /**
     * Before getEmailData has classified the device this returns true, because mDeviceType starts
     * at 0.
     */
    @Override
    public boolean getIsPirDevice() {
        return mDeviceType == pirDevice;
    }

    /**
     * Resets the load monitor and unsubscribes every callback field from the device or channel it
     * was registered on; the fields are not cleared, so a later load reuses the same read
     * callbacks.
     */
    @Override
    public void removeCallback() {
        mMultiTaskStateMonitor.init();
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mGetEmailInfoCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mGetRfDataCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalChannel, mGetEmailTaskCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalChannel, mGetMotionCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mSetRfCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalChannel, mSetMotionCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalChannel, mSetEmailTaskCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mSaveEmailInfoCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mEmailTestCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mGetEmailEnableCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mSetEmailEnableInfoCallback);
    }

    /**
     * Copies address, password, SSL, port, server and recipients from the loaded info into the
     * snapshot, so after a test isDataChanged no longer reports those fields as changed.
     */
    @Override
    public void sendEmailTest() {
        if (mGlobalEmailInfo != null && mOriginalEmailInfo != null) {
            mOriginalEmailInfo.setSenderAddress(mGlobalEmailInfo.getSenderAddress());
            mOriginalEmailInfo.setPassword(mGlobalEmailInfo.getPassword());
            mOriginalEmailInfo.setIsEnableSSl(mGlobalEmailInfo.getIsEnableSSl());
            mOriginalEmailInfo.setSMTPPort(mGlobalEmailInfo.getSMTPPort());
            mOriginalEmailInfo.setSMTPServer(mGlobalEmailInfo.getSMTPServer());
            mOriginalEmailInfo.setRecAdd1(mGlobalEmailInfo.getRecAdd1());
            mOriginalEmailInfo.setRecAdd2(mGlobalEmailInfo.getRecAdd2());
            mOriginalEmailInfo.setRecAdd3(mGlobalEmailInfo.getRecAdd3());
        }

        // The test sends the cached bean as it is now, not the snapshot.
        final EmailInfo info = getEmailBean();
        final int smptPort;
        try {
            // Same port parsing as setEmailInfo; a bad port reports a failed test with code 0.
            smptPort = Integer.parseInt(info.getSMTPPort());
        } catch (Exception e) {
            e.printStackTrace();
            mView.onEmailTestCallback(false, 0);
            Log.d(TAG, "smptPort error: sendEmailTest");
            return;
        }

        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mEmailTestCallback);
        mEmailTestCallback = new BaseSaveCallback() {
            @Override
            public void resultCallback(Object sender, BC_RSP_CODE rspCode, Bundle bundle) {
                int emailTestRspCode;
                // The test result arrives as an int in the reply bundle; 200 counts as success and
                // any other value is handed on as the failure code. With no bundle the code
                // becomes 400, so the test is reported as failed.
                if (bundle != null) {
                    emailTestRspCode = bundle.getInt("EMAIL_TEST_RESPONSE_KEY");
                } else {
                    emailTestRspCode = 400;
                }

                mView.onEmailTestCallback(200 == emailTestRspCode, emailTestRspCode);
                Log.d(TAG, "successCallback: sendEmailTest");
            }
        };
        Device.DeviceCommand cmd = new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mSelGlobalDevice.remoteSetEmailCfgJni(info.getIsEnableSSl(), info.getSMTPServer(), smptPort, info.getSenderAddress(), info.getPassword(), info.getRecAdd1(), info.getRecAdd2(), info.getRecAdd3(), info.getAttachType(), info.getInterval(), true, info.getPictureAttachType(), info.getSenderNickname());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                mView.onEmailTestCallback(false, errorCode);
            }
        };
        mSelGlobalDevice.postAsync(cmd, BC_CMD_E.E_BC_CMD_EMAILTEST, mEmailTestCallback, 30);
    }

    /**
     * isSenderEmpty, isServerEmpty and isPortEmpty read getEmailBean each time, so they need email
     * info to be cached already.
     */
    @Override
    public boolean isSenderEmpty() {
        return TextUtils.isEmpty(getEmailBean().getSenderAddress());
    }

    @Override
    public boolean isServerEmpty() {
        return TextUtils.isEmpty(getEmailBean().getSMTPServer());
    }

    @Override
    public boolean isPortEmpty() {
        return TextUtils.isEmpty(getEmailBean().getSMTPPort());
    }

    /**
     * True only when all three recipients are empty; one filled slot makes it false.
     */
    @Override
    public boolean isRecipientEmpty() {
        return TextUtils.isEmpty(getEmailBean().getRecAdd1()) &&
                TextUtils.isEmpty(getEmailBean().getRecAdd2()) &&
                TextUtils.isEmpty(getEmailBean().getRecAdd3());
    }

    @Override
    public boolean isEmailInfoNull() {
        return mGlobalEmailInfo == null;
    }

    /**
     * Needs a sender plus at least one recipient, so a sender with only the third recipient set
     * returns true. Expects mGlobalEmailInfo to be loaded, which isEmailInfoNull lets callers
     * check first.
     */
    @Override
    public boolean haveSenderAndRecipient() {
        return !TextUtils.isEmpty(mGlobalEmailInfo.getSenderAddress()) &&
                (!TextUtils.isEmpty(mGlobalEmailInfo.getRecAdd1()) ||
                        !TextUtils.isEmpty(mGlobalEmailInfo.getRecAdd2()) ||
                        !TextUtils.isEmpty(mGlobalEmailInfo.getRecAdd3()));
    }

    /**
     * Only null counts as missing here; empty strings count as present.
     */
    @Override
    public boolean isEmailServerNull() {
        return mGlobalEmailInfo.getIsEnableSSl() == null
                || mGlobalEmailInfo.getSMTPServer() == null
                || mGlobalEmailInfo.getSMTPPort() == null;
    }

    /**
     * False until both the loaded info and its snapshot exist. After that any difference in
     * sender, any of the three recipients, server, port, SSL flag or password makes it true;
     * attach type and interval are not compared, so changing only those returns false.
     */
    @Override
    public boolean isDataChanged() {
        return mOriginalEmailInfo != null && mGlobalEmailInfo != null &&
                (!mOriginalEmailInfo.getSenderAddress().equals(mGlobalEmailInfo.getSenderAddress()) ||
                        !(mOriginalEmailInfo.getRecAdd1().equals(mGlobalEmailInfo.getRecAdd1()) &&
                                mOriginalEmailInfo.getRecAdd2().equals(mGlobalEmailInfo.getRecAdd2()) &&
                                mOriginalEmailInfo.getRecAdd3().equals(mGlobalEmailInfo.getRecAdd3())) ||
                        !(mOriginalEmailInfo.getSMTPServer().equals(mGlobalEmailInfo.getSMTPServer()) &&
                                mOriginalEmailInfo.getSMTPPort().equals(mGlobalEmailInfo.getSMTPPort()) &&
                                mOriginalEmailInfo.getIsEnableSSl().equals(mGlobalEmailInfo.getIsEnableSSl())) ||
                        !(mOriginalEmailInfo.getPassword().equals(mGlobalEmailInfo.getPassword())));
    }

    /**
     * A cached email task with a non-zero XML version marks the newer schedule format; no channel
     * or no task info gives false.
     */
    @Override
    public boolean getIsNewScheduleVersion() {
        return (mSelGlobalChannel != null &&
                mSelGlobalChannel.getChannelRemoteManager().getEmailTaskInfo() != null &&
                mSelGlobalChannel.getChannelRemoteManager().getEmailTaskInfo().getXmlVer() != 0);
    }

    /**
     * 判断通道是否支持AI
     */
    @Override
    public boolean isSupportAi() {
        return mSelGlobalChannel != null && mSelGlobalChannel.getIsSupportAi();
    }

    /**
     * 新NVR
     *
     * @return 是否是新版的NVR
     */
    @Override
    public boolean isnNewNvr() {
        return mSelGlobalDevice.isNewNvr();
    }

    /**
     * @return 通道名字
     */
    @Override
    public String getChannelName() {
        return mSelGlobalChannel.getChannelName();
    }

    /**
     * 只获取PIR按钮数据
     */
    private void getPirEmailButtonInfo() {
        // An immediate send failure marks the RF task failed and skips the subscription, so the
        // monitor still gets a result for it.
        mSelGlobalDevice.post(() -> {
            if (BC_RSP_CODE.isFailedNoCallback(mSelGlobalDevice.remoteGetRfAlarmCfgJni(0))) {
                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_RF_CFG.getValue());
                return;
            }

            // The reply callback is built only on the first load and reused afterwards; the
            // subscription is made on every load, after the request has been posted.
            if (mGetRfDataCallback == null) {
                mGetRfDataCallback = (sender, rspCode, bundle) -> {
                    if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                        mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_RF_CFG.getValue());
                    } else {
                        mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_RF_CFG.getValue());
                    }
                };
            }
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_RF_CFG, mSelGlobalDevice, mGetRfDataCallback);
        });
    }

    /**
     * 只获取Output按钮数据
     */
    private void getEmailTaskInfo() {
        mSelGlobalDevice.post(() -> {
            // The email task belongs to the channel, so both the request and the subscription
            // target mSelGlobalChannel while the work is posted on the device.
            if (BC_RSP_CODE.isFailedNoCallback(mSelGlobalChannel.remoteGetEmailTaskInfoJni())) {
                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK.getValue());
                return;
            }

            if (mGetEmailTaskCallback == null) {
                mGetEmailTaskCallback = new ICallbackDelegate() {
                    @Override
                    public void resultCallback(Object sender, BC_RSP_CODE rspCode, Bundle bundle) {
                        if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                            Log.d(this.getClass().toString(), "getEmailTaskInfo failCallback: ");
                            mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK.getValue());
                        } else {
                            Log.d(this.getClass().toString(), "getEmailTaskInfo successCallback: ");
                            mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK.getValue());
                        }
                    }
                };
            }
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK, mSelGlobalChannel, mGetEmailTaskCallback);
        });
    }

    /**
     * 只获取MO按钮数据
     */
    private void getMdEmailButtonInfo() {
        mSelGlobalDevice.post(() -> {
            // Motion settings are also read per channel, with the same failure and subscription
            // order as the RF read.
            if (BC_RSP_CODE.isFailedNoCallback(mSelGlobalChannel.remoteGetMotionJni())) {
                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_MOTION.getValue());
                return;
            }

            if (mGetMotionCallback == null) {
                mGetMotionCallback = (sender, rspCode, bundle) -> {
                    if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                        mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_MOTION.getValue());
                    } else {
                        mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_MOTION.getValue());
                    }
                };
            }
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_MOTION, mSelGlobalChannel, mGetMotionCallback);
        });
    }

    /**
     * 获取发件人 收件人 等信息
     */
    private void getEmailInfo() {
        mSelGlobalDevice.post(() -> {
            // The SMTP settings are read per device, and the reply decides the GET_EMAIL entry
            // that every category waits on.
            if (BC_RSP_CODE.isFailedNoCallback(mSelGlobalDevice.remoteGetEmailCfgJni())) {
                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_EMAIL.getValue());
                return;
            }

            if (mGetEmailInfoCallback == null) {
                mGetEmailInfoCallback = new ICallbackDelegate() {
                    @Override
                    public void resultCallback(Object sender, BC_RSP_CODE rspCode, Bundle bundle) {
                        if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                            Log.d(this.getClass().toString(), "getEmailInfo failCallback: ");
                            mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_EMAIL.getValue());
                        } else {
                            Log.d(this.getClass().toString(), "getEmailInfo successCallback: ");
                            mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_EMAIL.getValue());
                        }
                    }
                };
            }
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_EMAIL, mSelGlobalDevice, mGetEmailInfoCallback);
        });
    }

    /**
     * Checks in priority order: PIR support wins, then the motion rule in isMdDevice, then
     * email-task support on an IPC or new NVR. An IPC with motion and email-task support becomes
     * output, an old NVR with motion becomes motion, and a new NVR with motion but no email-task
     * support stays otherDevice.
     */
    private int getDeviceType() {
        int deviceType = otherDevice;
        if (mSelGlobalDevice.getIsSupportPirCfg()) {
            deviceType = pirDevice;
        } else if (isMdDevice()) {
            deviceType = mdDevice;
        } else if (mSelGlobalDevice.isSupportEmailTask() &&
                (mSelGlobalDevice.getIsIPCDevice() || mSelGlobalDevice.isNewNvr())) {
            deviceType = outputDevice;
        }
        return deviceType;
    }

    private boolean isMdDevice() {
        // 支持移动侦测时：IPC 不支持EmailTask才算MD；非IPC 只有旧NVR算MD
        return (mSelGlobalChannel.getIsSupportMotion()) &&
                (
                        mSelGlobalDevice.getIsIPCDevice()
                                ? !mSelGlobalDevice.isSupportEmailTask()
                                : !mSelGlobalDevice.isNewNvr()
                );
    }
}
