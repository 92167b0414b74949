/*
 * Declares the three roles of the push notification settings screen. View is the set of UI
 * callbacks, Model is the device and channel data plus the asynchronous push commands, and
 * Presenter is what the screen calls. PushHomeFragment implements View, builds a PushHomePresenter
 * and drives it through the Presenter methods.
 */
package com.android.bc.remoteConfig.push;

import com.android.bc.devicemanager.Device;
import com.android.bc.remoteConfig.CommonCallback;

public interface PushHomeContract {

    interface View {
        /**
         * There are two ways to report the initial state: an enable flag here, or an on/off flag
         * through getPushOnInfoSuccess. The fragment builds the same rows from either one.
         */
        void getPushEnableInfoSuccess(boolean isEnable);

        void getPushEnableInfoFailed();

        void getPushOnInfoSuccess(boolean isOn);

        void getPushOnInfoFailed(int error);

        void stopLoading();

        void setPushOnSuccess();

        void setPushOnFailed(int error);

        void setPushOffSuccess();

        void setPushOffFailed();

        void setPushEnableSuccess(boolean isEnable);

        void setPushEnableFailed(boolean isEnable, int error);

        /**
         * Maps a numeric result code to user-facing text. Codes not listed fall back to a generic
         * message.
         */
        String getErrorMessage(int error);

        String getName();

        /**
         * isProcessing marks the toggle as busy, and isToggled sets the switch position shown
         * while it is busy.
         */
        void setProcessing(boolean isProcessing, boolean isToggled);

        void showAlterDialog(int error);

        void showLoadingDialog();

        void hideLoadingDialog();

        void showRightTextView();

        void showScheduleView();

        void hideScheduleView();

        void hideRightTextView();
    }

    interface Model {
        void getData(CommonCallback callback);

        boolean isNewNvr();

        boolean isIPC();

        Device getDevice();

        boolean isPushOn();

        boolean isSupportPush();

        boolean isSupportPushEnable();

        boolean isSupportPushTask();

        boolean isSupportPushTest();

        /**
         * Open, close and enable requests report their outcome asynchronously through the supplied
         * callback.
         */
        void openPush(CommonCallback callback);

        void closePush(CommonCallback callback);

        void setPushEnable(CommonCallback callback);

        String getDeviceName();

        String getChannelName();

        boolean isShareDevice();

        boolean isPushEnable();

        boolean isPushTaskEnable();

        boolean isBatteryDevice();

        boolean isDeviceEmpty();

        boolean isChannelEmpty();

        void setPushTask(CommonCallback callback);

        void sendPushTestCommand(CommonCallback callback);

        boolean isNewScheduleVersion();

        boolean isSupportAi();

        void removeAllCallback();

        boolean getPushEnable();
    }

    interface Presenter {
        void getData();

        /**
         * isToggled is the switch position the user asked for.
         */
        void getPushStateChangeCallback(boolean isToggled);

        void getPushTestCallback();

        /**
         * The fragment calls this once, before its first getData request.
         */
        void initAllCommonCallback();

        String getDeviceName();

        String getChannelName();

        boolean getIsShareDevice();

        boolean getIsPushOn();

        boolean getIsNewNvr();

        boolean getIsBatteryDevice();

        boolean getIsSupportPush();

        boolean getIsSupportEnable();

        boolean getIsSupportPushTask();

        boolean getIsSupportPushTest();

        boolean getIsSupportAi();

        boolean getIsIPC();

        boolean getIsNewScheduleVersion();

        void removeAllCallback();
    }

}
