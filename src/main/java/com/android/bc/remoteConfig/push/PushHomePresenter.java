/*
 * Presenter linking PushHomeFragment to PushHomeModel. initAllCommonCallback must run before
 * getData or any push test or push-on request, because those pass the callback fields, which stay
 * null until then. getData picks the NVR or IPC info callback by device kind and skips the fetch
 * when the feature is unsupported. Toggle requests go to openPush or closePush, and results become
 * view calls. Push-on calls go to IPC or shared devices and push-enable calls go to other devices,
 * with only IPC counting on the close path.
 */
package com.android.bc.remoteConfig.push;

import com.android.bc.BuildConfig;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.remoteConfig.CommonCallback;

public class PushHomePresenter implements PushHomeContract.Presenter {

    private PushHomeFragment mView;
    private PushHomeModel mModel;

    /**
     * All four callbacks are null until initAllCommonCallback assigns them.
     */
    private CommonCallback mPushTestCommonCallback;
    private CommonCallback mPushOpenCommonCallback;
    private CommonCallback mNVRInfoCommonCallback;
    private CommonCallback mIPCInfoCommonCallback;

    public PushHomePresenter(PushHomeFragment view) {
        mView = view;
        mModel = new PushHomeModel();
    }

    @Override
    public void getPushTestCallback() {
        // Nothing happens, not even the loading dialog, unless both device and channel were found.
        if (!mModel.isDeviceEmpty() && !mModel.isChannelEmpty()) {
            mView.showLoadingDialog();
            mModel.sendPushTestCommand(mPushTestCommonCallback);
        }
    }

    @Override
    public void getPushStateChangeCallback(boolean isOn) {
        if (!mModel.isDeviceEmpty() && !mModel.isChannelEmpty()) {
            if (isOn) {
                mModel.openPush(mPushOpenCommonCallback);
            } else {
                // A fresh callback is built for each close; non-IPC failures pass true as the
                // first argument to setPushEnableFailed, while open failures pass false.
                mModel.closePush(new CommonCallback() {
                    @Override
                    public void resultCallbackSuccess() {
                        if (getIsIPC()) {
                            mView.setPushOffSuccess();
                        } else {
                            mView.setPushEnableSuccess(false);
                        }
                    }

                    @Override
                    public void sendCommandFail(int ret) {
                        if (getIsIPC()) {
                            mView.setPushOffFailed();
                        } else {
                            mView.setPushEnableFailed(true, 0);
                        }
                    }

                    @Override
                    public void resultCallbackFail(int ret) {
                        if (getIsIPC()) {
                            mView.setPushOffFailed();
                        } else {
                            mView.setPushEnableFailed(true, ret);
                        }
                    }

                    @Override
                    public void sendCommandTimeOut() {
                        if (getIsIPC()) {
                            mView.setPushOffFailed();
                        } else {
                            mView.setPushEnableFailed(true, 0);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void initAllCommonCallback() {
        mPushTestCommonCallback = new CommonCallback() {
            @Override
            public void resultCallbackSuccess() {
                mView.hideLoadingDialog();
                // Success shows dialog code 200, and failures show the forwarded ret, such as an
                // SDK error or the device result code.
                mView.showAlterDialog(200);
            }

            @Override
            public void sendCommandFail(int ret) {
                mView.hideLoadingDialog();
                mView.showAlterDialog(ret);
            }

            @Override
            public void resultCallbackFail(int ret) {
                mView.hideLoadingDialog();
                mView.showAlterDialog(ret);
            }

            @Override
            public void sendCommandTimeOut() {
            }
        };
        //开启推送
        mPushOpenCommonCallback = new CommonCallback() {
            @Override
            public void resultCallbackSuccess() {
                // Shared devices follow the IPC view path here because openPush treats them alike
                // once registration succeeds.
                if (getIsIPC() || getIsShareDevice()) {
                    mView.setPushOnSuccess();
                } else {
                    mView.setPushEnableSuccess(true);
                }

                // Only builds with CHINA_VERSION set start the push SDK after a successful open;
                // every build then saves the device.
                if (BuildConfig.CHINA_VERSION) {
                    PushManager.getPushAdapter().initPushSdk(GlobalApplication.getInstance().getApplicationContext());
                }
                //update to db
                GlobalAppManager.getInstance().updateDeviceInDB(mModel.getDevice());
            }

            @Override
            public void sendCommandFail(int ret) {
                if (getIsIPC() || getIsShareDevice()) {
                    mView.setPushOnFailed(0);
                } else {
                    mView.setPushEnableFailed(false, 0);
                }
            }

            @Override
            public void resultCallbackFail(int ret) {
                if (getIsIPC() || getIsShareDevice()) {
                    mView.setPushOnFailed(ret);
                } else {
                    mView.setPushEnableFailed(false, ret);
                }
            }

            @Override
            public void sendCommandTimeOut() {
                if (getIsIPC() || getIsShareDevice()) {
                    mView.setPushOnFailed(0);
                } else {
                    mView.setPushEnableFailed(false, 0);
                }
            }
        };
        //获取NVR的推送信息
        mNVRInfoCommonCallback = new CommonCallback() {
            @Override
            public void resultCallbackSuccess() {
                // The switch shows on only when push is registered and the enable flag is true,
                // taken from the device switch if supported, else from the channel task; for
                // example push on with the switch off shows off.
                boolean isPushEnable = false;
                if (mModel.isSupportPushEnable()) {
                    isPushEnable = mModel.isPushEnable();
                } else if (mModel.isSupportPushTask()) {
                    isPushEnable = mModel.isPushTaskEnable();
                }
                if (mModel.isPushOn() && isPushEnable) {
                    mView.getPushEnableInfoSuccess(true); //对推送开关进行操作
                } else {
                    mView.getPushEnableInfoSuccess(false); //对推送开关进行操作
                }
            }

            @Override
            public void sendCommandFail(int ret) {
                mView.getPushEnableInfoFailed();
            }

            @Override
            public void resultCallbackFail(int ret) {
                mView.getPushEnableInfoFailed();
            }

            @Override
            public void sendCommandTimeOut() {
                mView.getPushEnableInfoFailed();
            }
        };
        //获取IPC的推送信息
        mIPCInfoCommonCallback = new CommonCallback() {
            @Override
            public void resultCallbackSuccess() {
                // IPC devices show only the push-on flag, with no switch or task lookup.
                mView.getPushOnInfoSuccess(mModel.isPushOn());
            }

            @Override
            public void sendCommandFail(int ret) {
                mView.getPushOnInfoFailed(ret);
            }

            @Override
            public void resultCallbackFail(int ret) {
                mView.getPushOnInfoFailed(ret);
            }

            @Override
            public void sendCommandTimeOut() {
            }
        };
    }

    @Override
    public void getData() {
        // Non-IPC devices need switch or task support and IPC devices need push support; otherwise
        // the view stops loading and no fetch is made.
        if (!getIsIPC()) {
            if (getIsSupportEnable() || getIsSupportPushTask()) {
                mModel.getData(mNVRInfoCommonCallback);
            } else {
                mView.stopLoading();
            }
        } else {
            if (getIsSupportPush()) {
                mModel.getData(mIPCInfoCommonCallback);
            } else {
                mView.stopLoading();
            }
        }
    }

    @Override
    public void removeAllCallback() {
        // Forwards teardown so that pending reads and the push-test subscription stop reaching the
        // view.
        mModel.removeAllCallback();
    }

    @Override
    public boolean getIsSupportPushTask() {
        return mModel.isSupportPushTask();
    }

    @Override
    public boolean getIsSupportAi() {
        return mModel.isSupportAi();
    }

    @Override
    public boolean getIsSupportPush() {
        return mModel.isSupportPush();
    }

    @Override
    public boolean getIsSupportEnable() {
        return mModel.isSupportPushEnable();
    }

    @Override
    public boolean getIsPushOn() {
        return mModel.isPushOn();
    }

    @Override
    public boolean getIsSupportPushTest() {
        return mModel.isSupportPushTest();
    }

    @Override
    public boolean getIsBatteryDevice() {
        return mModel.isBatteryDevice();
    }

    @Override
    public boolean getIsIPC() {
        return mModel.isIPC();
    }

    @Override
    public boolean getIsNewNvr() {
        return mModel.isNewNvr();
    }

    @Override
    public boolean getIsShareDevice() {
        return mModel.isShareDevice();
    }

    @Override
    public String getDeviceName() {
        return mModel.getDeviceName();
    }

    @Override
    public String getChannelName() {
        return mModel.getChannelName();
    }

    @Override
    public boolean getIsNewScheduleVersion() {
        return mModel.isNewScheduleVersion();
    }
}
