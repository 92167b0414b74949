/*
 * Maps integer device connection states to enum constants, each paired with a string resource used
 * as its status text. getEnumByValue turns a raw state value into a constant, and getStateString
 * resolves that constant's text through the application context. getStateString returns an empty
 * string when that context is null.
 */
package com.android.bc.sdkdata.device;

import android.content.Context;

import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

public enum BC_DEVICE_STATE_E {

    /**
     * Value 0 is also the fallback that getEnumByValue returns for any unknown value; for example,
     * 42 maps here.
     */
    BC_DEVICE_STATE_NOT_READY(0, R.string.nothing),                             // 准备状态

    BC_DEVICE_STATE_OPENING(1, R.string.common_Connecting),                     // 正在连接

    BC_DEVICE_STATE_OPEN_SUCCEED(2, R.string.devices_page_device_status_login_succeeded),    // 连接成功

    BC_DEVICE_STATE_OPEN_FAILED(3, R.string.common_connection_failed),           // 连接失败

    /**
     * The time-out, closing and abandon states share the connection-failed text with state 3, so
     * their strings cannot tell them apart.
     */
    BC_DEVICE_STATE_OPEN_TIME_OUT(4, R.string.common_connection_failed),        // 登录超时

    BC_DEVICE_STATE_NOT_ONLINE(5, R.string.common_Offline),

    BC_DEVICE_STATE_PASSWORD_ERROR(6, R.string.devices_page_device_status_username_psw_error),       // 密码错误

    BC_DEVICE_STATE_CLOSING(7, R.string.common_connection_failed),                                     // 正在登出

    BC_DEVICE_STATE_CLOSED(8, R.string.common_Disconnected),    // 登出

    BC_DEVICE_STATE_ABANDON(9, R.string.common_connection_failed),
    ;

    private int mValue;

    private int mResId;

    BC_DEVICE_STATE_E(int value, int resId) {
        this.mValue = value;
        this.mResId = resId;
    }

    /**
     * Scans values() in declaration order and keeps the first constant whose value matches, or the
     * NOT_READY default if none does.
     */
    public static BC_DEVICE_STATE_E getEnumByValue(int value) {
        BC_DEVICE_STATE_E retCmd = BC_DEVICE_STATE_NOT_READY;
        for (BC_DEVICE_STATE_E cmd : BC_DEVICE_STATE_E.values()) {
            if (value == cmd.getValue()) {
                retCmd = cmd;
                break;
            }
        }
        return retCmd;
    }

    /**
     * @param isWithPrefix 是否允许 前缀 的文案。 有些对接的地方要，有些对接的地方不要
     * @return 返回对应状态名称
     */
    public String getStateString(boolean isWithPrefix) {
        Context context = GlobalApplication.getInstance().getApplicationContext();
        if (context == null) {
            Utility.showErrorTag();
            return "";
        }
        String stateName;
        // Password error is the only state whose text depends on isWithPrefix. True gives the
        // username/password text also held in mResId, and false gives the shorter password-error
        // text.
        if (BC_DEVICE_STATE_PASSWORD_ERROR == this) {
            stateName = isWithPrefix ? Utility.getResString(R.string.devices_page_device_status_username_psw_error) : Utility.getResString(R.string.common_password_error);
        } else {
            stateName = Utility.getResString(mResId);
        }
        return stateName;
    }

    public String getStateString() {
        return getStateString(true);
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Enum constants are shared, so this changes the value for every caller and changes what
     * getEnumByValue matches.
     */
    public void setValue(int value) {
        this.mValue = value;
    }
}
