package com.android.bc.sdkdata.device;

/**
 * A user account on a device. The SDK answers E_BC_CMD_GET_USERCFG (nativeGetUserCfg) with the
 * user list through the device's user-config callback, one BCUser per account; users are added,
 * changed and deleted with nativeSetUserCfg.
 */
public class BCUser {
    /** Priority of an administrator. */
    public static final int PRIORITY_ADMINISTRATOR = 1;
    /** Priority of a common user, who may only watch. */
    public static final int PRIORITY_COMMON_USER = 0;

    private String mUserName;
    private String mPassword;
    private int mPriority;

    public BCUser(String userName, String password, int priority) {
        mUserName = userName == null ? "" : userName;
        mPassword = password == null ? "" : password;
        mPriority = priority;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

    public int getPriority() {
        return mPriority;
    }

    public boolean getIsAdministrator() {
        return PRIORITY_ADMINISTRATOR == mPriority;
    }

    public boolean getIsCommonUser() {
        return PRIORITY_COMMON_USER == mPriority;
    }

    @Override
    public String toString() {
        return "BCUser{" + "mUserName='" + mUserName + '\'' + ", mPriority=" + mPriority + '}';
    }
}
