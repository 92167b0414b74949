/*
 * Drives one device through connecting, optional account binding and signature login, then sends
 * the UI to device setup, the player, password entry or a retry dialog. start() adds the device
 * locally if needed and runs a reopen loop on the device's own thread. onConnectFinished() then
 * branches on the device state into bindDevice() → openSignatureLogin() → onSucceed(), or into
 * onPasswordError() or onFailed(). Outcomes that end the flow store mResult and call
 * finishedCallback(), which deletes a device this processor added when the result is not SUCCEED.
 * The fluent setters must be called before start(), because they are ignored while the connect
 * loop runs.
 */
package com.android.bc.deviceconfig;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.bc.BuildConfig;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.Zxing.CaptureFragment;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.api.BC_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.ConnectingDialog;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.devicemanager.CloudDeviceManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

// 统一处理设备的连接、绑定与签名登录流程
public class LoginDeviceProcessor {
    private static final String TAG = "LoginDeviceProcessor";

    /**
     * Receives the outcome through UIHandler.post; it is not called when the flow hands off to
     * password entry or while a retry dialog waits for a choice.
     */
    public interface Callback {
        void onFinished(RESULT result);
    }

    public enum RESULT {
        SUCCEED,         //成功完成
        CONNECT_FAIL,    //连接失败
        BIND_FAIL,       //绑定失败
        SIGLOG_FAIL,     //签名登录失败
        ADD_FAIL,        //添加设备失败
    }

    /**
     * Bound to the main looper so that dialogs and navigation run on the UI thread, even though
     * the flow is driven from the device thread and from SDK callbacks.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    private boolean mShowConnectingDialog = true;
    private boolean mGotoInitProcessWhenNeed = true;
    private boolean mGotoReloginWhenNeed = true;
    private boolean mShowRetryDialogWhenFailed = true;
    private boolean mGotoPlayerActivityWhenSucceed = true;
    /**
     * Defaults to the build flag; when true, a successful open is followed by binding and
     * signature login, and the connecting dialog stays up until those finish.
     */
    private boolean mNeedOpenSignatureLoginAfterConnection = BuildConfig.FORCE_ACCOUNT_LOGIN;

    private BCFragment mFragment;
    private Device mDevice;
    /**
     * True only from start() until the reopen loop ends; it blocks the setters and a second
     * start() meanwhile, but not the later bind and login stage.
     */
    private boolean mRunning;
    private boolean mSucceed;
    /**
     * Remaining connection attempts, decremented by the loop; a successful credential reset adds
     * one back.
     */
    private int mRetryCount;
    private ConnectingDialog mConnectingDialog;
    private Callback mCallback;
    /**
     * Set only when start() had to insert the device; it decides cleanup on failure and the
     * arguments passed to showReloginAfterAdd.
     */
    private boolean mIsDeviceAddedByMe;
    /**
     * Overwritten before each finishedCallback(), so the SUCCEED default is only reported if
     * onSucceed() runs.
     */
    private RESULT mResult = RESULT.SUCCEED;

    public LoginDeviceProcessor(BCFragment fragment, Device device) {
        mFragment = fragment;
        mDevice = device;
    }

    // 是否显示连接对话框，默认为true
    public LoginDeviceProcessor setShowConnectingDialog(boolean showConnectingDialog) {
        // Changing options mid-run is reported and ignored, and the builder chain still continues.
        if (mRunning) {
            Utility.showErrorTag();
            return this;
        }
        mShowConnectingDialog = showConnectingDialog;
        return this;
    }

    // 连接成功后，是否提示初始化设备。默认为true
    public LoginDeviceProcessor setShowInitProcessWhenNeed(boolean showInitProcessWhenNeed) {
        if (mRunning) {
            Utility.showErrorTag();
            return this;
        }
        mGotoInitProcessWhenNeed = showInitProcessWhenNeed;
        return this;
    }

    // 连接失败后，是否跳转到“输入密码”页面。默认为true
    public LoginDeviceProcessor setGotoReloginWhenNeed(boolean gotoReloginWhenNeed) {
        if (mRunning) {
            Utility.showErrorTag();
            return this;
        }
        mGotoReloginWhenNeed = gotoReloginWhenNeed;
        return this;
    }

    // 连接失败后，是否显示重试对话框。默认为true
    public LoginDeviceProcessor setShowRetryDialogWhenFailed(boolean showRetryDialogWhenFailed) {
        if (mRunning) {
            Utility.showErrorTag();
            return this;
        }
        mShowRetryDialogWhenFailed = showRetryDialogWhenFailed;
        return this;
    }

    // 连接成功后，自动跳转到视频页面，默认为true
    public LoginDeviceProcessor setGotoPlayerActivityWhenSucceed(boolean gotoPlayerActivityWhenSucceed) {
        if (mRunning) {
            Utility.showErrorTag();
            return this;
        }
        mGotoPlayerActivityWhenSucceed = gotoPlayerActivityWhenSucceed;
        return this;
    }

    /**
     * Example: start() inserted a new device and the connection fails with CONNECT_FAIL; the
     * device is removed from the DB and the device manager, then the callback receives
     * CONNECT_FAIL.
     */
    private void finishedCallback() {
        // 添加失败的设备需要删除
        if (mIsDeviceAddedByMe && mResult != RESULT.SUCCEED && mDevice != null) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(mDevice.getDeviceId());
        }
        if (mCallback != null) {
            UIHandler.post(()->mCallback.onFinished(mResult));
        }
    }

    private void showConnectDialogWhenNeed() {
        // The null check on mConnectingDialog stops a retry's second start() from stacking another
        // dialog over one still showing.
        mUIHandler.post(() -> {
            if (!mShowConnectingDialog || mConnectingDialog != null || mFragment == null) {
                return;
            }
            Context context = mFragment.getContext();
            if (context == null) {
                return;
            }
            mConnectingDialog = new ConnectingDialog(context);
            mConnectingDialog.show();
        });
    }

    private void dismissConnectDialog() {
        // Keeps the dialog up one second after the outcome; a later call finds the field null and
        // returns.
        mUIHandler.postDelayed(() -> {
            if (mConnectingDialog == null) {
                return;
            }
            mConnectingDialog.dismiss();
            mConnectingDialog = null;
        }, 1000);
    }

    /**
     * Makes a single connection attempt.
     */
    public void start(Callback callback) {
        start(callback, 1);
    }

    /**
     * retryCount is the number of open attempts; with zero or less the loop body never runs and
     * the outcome comes from the device's current state.
     */
    public void start(Callback callback, int retryCount) {
        if (mDevice == null) {
            Utility.showErrorTag();
            return;
        }
        if (mRunning) {
            Utility.showErrorTag();
            return;
        }
        mCallback = callback;
        // Both the SDK and the DB/list insert must succeed; otherwise any partial entry is removed
        // and ADD_FAIL is reported without opening the device.
        if (!GlobalAppManager.getInstance().isDeviceUnderControl(mDevice)) {
            // 如果设备没有添加到本地，需要先加进去
            if (!DeviceManager.getInstance().addDeviceToSdk(mDevice) ||
                    !GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(mDevice)) {
                Utility.showErrorTag();
                GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(mDevice.getDeviceId());
                mResult = RESULT.ADD_FAIL;
                finishedCallback();
                return;
            }
            mIsDeviceAddedByMe = true;
        }
        // An already known device keeps the flag from an earlier start() of this run, so a retry
        // does not lose it.
        mRunning = true;
        mSucceed = false;
        mRetryCount = retryCount;

        showConnectDialogWhenNeed();
        // 在设备自己的线程中进行连接控制操作，确保时序
        mDevice.post(() -> {
            // Post-decrement: with retryCount 3 the checks are 3>0, 2>0 and 1>0, so there are
            // three attempts unless one succeeds.
            while (!mSucceed && mRetryCount-- > 0) {
                // Closing first forces a fresh connection on every attempt, with a 100 ms gap
                // before reopening.
                mDevice.closeDevice();
                Utility.threadSleep(100);
                mDevice.openDevice();

                BC_DEVICE_STATE_E deviceState = mDevice.getDeviceState();
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == deviceState) {
                    mSucceed = true;
                    break;
                }
                // With default credentials, mSucceed is set only to stop the loop; the state stays
                // PASSWORD_ERROR, so onConnectFinished() routes to onPasswordError().
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == deviceState) {
                    if (mDevice.isDeviceUsernamePasswordDefault()) {
                        // 如果默认用户名密码登录失败，则不进行重试
                        mSucceed = true;
                        break;
                    }

                    mDevice.setUserName("admin");
                    // 由于上面有判断是否为用户名密码修改过，只要走到这里密码就一定没被修改过，所以就用默认密码
                    mDevice.setPassword(mDevice.getDefaultPassword());
                    // Example with retryCount 1: the check 1>0 leaves 0, a password error resets
                    // to the default credentials, the save succeeds and restores the count to 1,
                    // and one more attempt follows. If the save fails, the attempt stays used.
                    if (GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mDevice)) {
                        // 修改成功后用新的账号再连接一次，不消耗重试次数
                        mRetryCount++;
                    }
                    // 如果用户名密码错误，则休息两秒以后进入下一次连接尝试
                    Utility.threadSleep(2000);
                    continue;
                } else {
                    // Waits 2 s only when another attempt remains, so the final failure is
                    // reported without delay.
                    if (mRetryCount > 0) {
                        Utility.threadSleep(2000);
                    }
                }
            }
            // Cleared before the bind and login stage, so setters are accepted again from here on.
            mRunning = false;
            // When signature login follows, the dialog stays open and onSucceed(), onFailed() or
            // onPasswordError() dismisses it.
            if (!mNeedOpenSignatureLoginAfterConnection) {
                dismissConnectDialog();
            }
            onConnectFinished();
        });
    }

    /**
     * Branches on the device's actual state, not on mSucceed, which is also set when the loop
     * stops on a default-credential password error.
     */
    private void onConnectFinished() {
        if (mDevice == null) {
            return;
        }
        BC_DEVICE_STATE_E deviceState = mDevice.getDeviceState();
        if (deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            if (mNeedOpenSignatureLoginAfterConnection) {
                // 如果连上了，就绑定与签名登录
                bindDevice();
            } else {
                onSucceed();
            }
        } else if (deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
            onPasswordError();
        } else {
            onFailed(RESULT.CONNECT_FAIL);
        }
    }

    private void bindDevice() {
        mDevice.bindDeviceToAccount((sender, result, data) -> {
            // Ignores responses whose sender is not this processor's device.
            if (!(sender instanceof Device) || !mDevice.equals(sender)) {
                return;
            }
            if (BC_RSP_CODE.E_BC_RSP_OK != result) {
                mUIHandler.post(()->onFailed(RESULT.BIND_FAIL));
                return;
            }
            Log.d(TAG, "bindDevice (successCallback) ---mBindDeviceCallback ");
            // 绑定成功，提前把绑定状态写入本地
            BindDeviceListManager.updateStateOfBindOnSp(mDevice, true);

            openSignatureLogin();
        }, false);
    }

    private void openSignatureLogin() {
        mDevice.openSignatureLogin((o, errorCode, bundle) -> {
            // A timeout is treated like success and falls through to onSucceed().
            if (BC_RSP_CODE.E_BC_RSP_OK != errorCode && BC_RSP_CODE.E_BC_RSP_TIMEOUT != errorCode) {
                // 云平台签名登录操作不成功
                Utility.showErrorTag();
                onFailed(RESULT.SIGLOG_FAIL);
                return;
            }
            onSucceed();
        });
    }

    /**
     * Without signature login the dialog was already dismissed after the loop, so this path
     * instead syncs the local device to the cloud.
     */
    private void onSucceed() {
        if (mNeedOpenSignatureLoginAfterConnection) {
            dismissConnectDialog();
        } else {
            // 连接成功，把本地设备同步到云端
            CloudDeviceManager.addLocalDeviceToCloud(mDevice);
        }
        mUIHandler.post(() -> {
            if (mDevice == null) {
                return;
            }
            // Setup takes precedence over the player; with FORCE_ACCOUNT_LOGIN it is chosen
            // whenever mGotoInitProcessWhenNeed is set.
            if (mGotoInitProcessWhenNeed &&
                    (BuildConfig.FORCE_ACCOUNT_LOGIN || mDevice.getIsShowSetupWizard())) {
                goInitProcess();
                return;
            }
            if (mGotoPlayerActivityWhenSucceed) {
                gotoPlayerActivity();
            }
        });
        mResult = RESULT.SUCCEED;
        finishedCallback();
    }

    /**
     * On the relogin route finishedCallback() is not called and the result is left to the password
     * page.
     */
    private void onPasswordError() {
        if (mNeedOpenSignatureLoginAfterConnection) {
            dismissConnectDialog();
        }
        if (mFragment == null) {
            Utility.showErrorTag();
            return;
        }
        if (!mGotoReloginWhenNeed) {
            mResult = RESULT.CONNECT_FAIL;
            finishedCallback();
            return;
        }
        mUIHandler.post(LoginDeviceProcessor.this::gotoReloginFragment);
    }

    private void onFailed(RESULT result) {
        // Set first, so a later cancel or finish reports this failure rather than an earlier
        // value.
        mResult = result;
        dismissConnectDialog();
        if (mDevice == null|| mFragment == null) {
            // 此处应该永远进不来
            Utility.showErrorTag();
            return;
        }

        // 不显示重试对话框
        if (!mShowRetryDialogWhenFailed) {
            finishedCallback();
            return;
        }

        // The one-second delay matches the dialog dismissal, so the retry dialog appears after the
        // connecting dialog closes.
        mUIHandler.postDelayed(()->{
            // 根据设备的P2P类型选择对话框：
            // SONG设备弹出两个选项的对话框，其他设备弹出三个选项的对话框
            BC_P2P_TYPE_E pType = BC_P2P_TYPE_E.getEnumByValue(JniAPI.nativeGetDeviceUIDType(mDevice.getDeviceUid()));
            if (BC_P2P_TYPE_E.SONG != pType) {
                showThreeOptionDialog();
            } else {
                showTwoOptionDialog();
            }
        }, 1000);
    }

    private void goInitProcess() {
        if (mDevice == null || mFragment == null) {
            return;
        }
        FragmentActivity activity = mFragment.getActivity();
        if (activity == null) {
            return;
        }
        // FROM_QRCODE_SCAN is true only when the flow was started from the capture fragment; the
        // request code is 1.
        Intent intent = new Intent(activity, InitDeviceActivity.class);
        intent.putExtra("DEVICE_OBJ", mDevice);
        intent.putExtra("FROM_QRCODE_SCAN", mFragment instanceof CaptureFragment);
        activity.startActivityForResult(intent, 1);
        mFragment.backToBottomFragment();
    }

    private void gotoReloginFragment() {
        if (mDevice == null || mFragment == null) {
            return;
        }
        // 跳到密码输入界面
        FragmentActivity activity = mFragment.getActivity();
        if (activity != null && activity instanceof MainActivity) {
            // 先把连接页面返回到Bottom Fragment 层
            mFragment.backToBottomFragment();
            ((MainActivity)activity).showReloginAfterAdd(!mIsDeviceAddedByMe, mIsDeviceAddedByMe);
        } else {
            mFragment.goToSubFragment(new ReLoginFragment());
        }
    }

    private void gotoPlayerActivity() {
        if (mDevice == null || mFragment == null) {
            return;
        }
        // 连接成功，直接跳到播放界面
        FragmentActivity activity = mFragment.getActivity();
        if (activity != null && activity instanceof MainActivity) {
            // 返回Bottom Fragment 层，免的与“播放界面”返回到设备列表的层次不一致。
            mFragment.backToBottomFragment();
            // Base station devices only return to the bottom fragment and do not open the player.
            if (!mDevice.getIsBaseStationDevice()) {
                // 普通摄像机
                ((MainActivity)activity).gotoPlayerActivity(mDevice);
            }
        }
    }

    private void showThreeOptionDialog() {
        if (mFragment == null || mFragment.getContext() == null) {
            return;
        }
        Dialog tagetDialog = new BCDialogBuilder(mFragment.getContext())
                .setCancelable(true)
                .setTitle(R.string.common_connectionFailed)
                .setMessage(R.string.common_camera_connection_failed_tip)
                .setPositiveButton(R.string.common_dialog_retry_button, (dialog, which) -> start(mCallback))
                .setNegativeButton(R.string.common_password_enter_password_button, (dialog, which) -> gotoReloginFragment())
                .setOnCancelListener(dialog -> finishedCallback())
                .create();
        // Touching outside cancels the dialog, which finishes with the stored failure result.
        tagetDialog.setCanceledOnTouchOutside(true);
        tagetDialog.show();
    }

    private void showTwoOptionDialog() {
        if (mFragment == null || mFragment.getContext() == null) {
            return;
        }
        // Both the cancel button and back-cancel finish with the stored failure result; only retry
        // continues the flow.
        new BCDialogBuilder(mFragment.getContext())
                .setTitle(R.string.common_connectionFailed)
                .setMessage(R.string.device_login_page_connect_failed_msg)
                .setPositiveButton(R.string.common_dialog_retry_button, (dialog, which) -> start(mCallback))
                .setNegativeButton(R.string.common_dialog_cancel_button, (dialog, which) -> finishedCallback())
                .setOnCancelListener(dialog -> finishedCallback())
                .show();
    }

}
