/*
 * Declares the three roles of the FTP home screen. The View shows the upload toggle, the settings
 * list and test results. The Model holds device and channel FTP state and reports command results
 * through CommonCallback. The Presenter sits between them, exposing toggle state, device-kind
 * checks and list contents. FTPHomeFragment implements View and drives a presenter through these
 * calls.
 */
package com.android.bc.remoteConfig.ftp;

import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.remoteConfig.CommonCallback;
import com.android.bc.remoteConfig.FTPConfigBean;

import java.util.List;

public interface FTPHomeContract {

    interface View {

        /**
         * FTPHomeFragment treats 200 as success and maps other codes to error messages.
         */
        void showAlterDialog(int code);

        void setFtpEnableSuccess();

        void setFtpEnableFailed();

        void setFtpSuccess();

        /**
         * showToast chooses whether a failure message is shown, in addition to rolling the toggle
         * back.
         */
        void setFtpFailed(boolean showToast);

        void setProcessing(boolean isProcessing);

        void loadData(List<Viewable> result);

        void setToggleItem(ToggleItem item);

        /**
         * These take the toggle value to display while the spinner is shown or cleared.
         */
        void startLoading(boolean toggleValue);

        void stopLoading(boolean toggleValue);

        void setIsToggled(boolean isToggled);

        void setRightTextView(boolean isShow);
    }

    interface Model {
        //ToggleItem toggle行
        ToggleItem getToggleItem();

        //FTPConfigs，下方list的配置
        List<Viewable> getListItems();

        /**
         * The list shown when the toggle is off, as opposed to getListItems for the on state.
         */
        List<Viewable> getListItemsClose();

        void getData(CommonCallback callback);

        void refreshDevice();

        FTPConfigBean getFtpConfigBean();

        /**
         * operation is the requested on or off state; the result arrives through the callback.
         */
        void setFtpJni(boolean operation, CommonCallback callback);

        void sendFtpTestCommand(CommonCallback callback);

        boolean isNewScheduleVersion();

        boolean isConfigNull();

        boolean isChannelEnable();

        boolean isShowTest();

        Device getDevice();

        Channel getChannel();
    }

    interface Presenter {
        //ToggleItem toggle行
        void bindToggleItem();

        //FTPConfigs，下方list的配置
        List<Viewable> getListItems();

        List<Viewable> getListItemsClose();

        //获取FTP 开关
        boolean getIsFTPOn();

        //设置FTP 开关
        void setDeviceEnable(boolean operation);

        //获取Channel开关
        boolean getIsChannelEnable();

        //设置Channel开关
        void setChannelEnable(boolean operation);

        void changeToggleValue(boolean operation);

        void getFTPTestData();

        void getData();

        boolean getIsIpc();

        boolean getIsNewNvr();

        boolean getIsOldNvr();

        boolean getIsNewScheduleVersion();

        boolean getIsShowTest();

        /**
         * Called when the screen is torn down, so pending command listeners are released.
         */
        void removeAllCallback();
    }
}
