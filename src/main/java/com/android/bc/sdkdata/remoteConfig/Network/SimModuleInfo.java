package com.android.bc.sdkdata.remoteConfig.Network;

import java.io.Serializable;

/**
 * The SIM card of a mobile-network camera: phone number, ICCID and IMEI. The SDK answers
 * E_BC_CMD_GET_SIM_MODULE_INFO (nativeRemoteGetSimModuleInfo) through the device's SIM callback,
 * which writes these fields.
 */
public class SimModuleInfo implements Serializable {
    public String cPhoneNum = "";
    public String cICCID = "";
    public String cIMEI = "";

    public SimModuleInfo() {
    }

    public SimModuleInfo(String phoneNum, String iccid, String imei) {
        cPhoneNum = phoneNum == null ? "" : phoneNum;
        cICCID = iccid == null ? "" : iccid;
        cIMEI = imei == null ? "" : imei;
    }

    @Override
    public String toString() {
        return "SimModuleInfo{" + "cPhoneNum='" + cPhoneNum + '\'' + ", cICCID='" + cICCID + '\'' + ", cIMEI='"
                + cIMEI + '\'' + '}';
    }
}
