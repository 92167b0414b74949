package com.android.bc.remoteConfig.email;

import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;

/**
 * The e-mail alert page: the view shows the e-mail switch, the server, sender and receivers, the
 * attachment, interval and schedule, and the test; the presenter reads and sends them.
 */
public interface RemoteEmailHomeContract {
    interface view {
        void loadDataSuccessfully(boolean isShowEmail, boolean isEmailOpen, boolean isOutputDevice,
                                  String emailAttach, boolean isSupportInterval, String interval,
                                  boolean isIpcDevice);

        void loadDataFailed();

        /**
         * @param isOpen    the switch position to show
         * @param isSuccess whether the device took the change
         */
        void setUiAfterSetEmailSwitch(boolean isOpen, boolean isSuccess);

        void saveEmailInfoSuccessfully();

        void saveEmailInfoFailed();

        /**
         * @param rspCode the mail server's answer, 200 when the mail was sent
         */
        void onEmailTestCallback(boolean isSuccess, int rspCode);
    }

    interface presenter {
        void setView(view view);

        void getEmailData();

        void setEmailSwitch(boolean isOpen);

        boolean isSenderAndRecipientNull();

        boolean getIsShowEmailSwitch();

        boolean getIsShowEmailSchedule();

        boolean isShowEmailInterval();

        EmailInfo getEmailBean();

        String getEmailContentString(EmailInfo emailBean);

        Device getSelDevice();

        void setEmailInfo(EmailInfo emailInfo);

        boolean getIsEmailSwitchOpen();

        boolean getIsPirDevice();

        void removeCallback();

        void sendEmailTest();

        boolean isSenderEmpty();

        boolean isServerEmpty();

        boolean isPortEmpty();

        boolean isRecipientEmpty();

        boolean isEmailInfoNull();

        boolean haveSenderAndRecipient();

        boolean isEmailServerNull();

        boolean isDataChanged();

        boolean getIsNewScheduleVersion();

        boolean isSupportAi();

        boolean isnNewNvr();

        String getChannelName();
    }
}
