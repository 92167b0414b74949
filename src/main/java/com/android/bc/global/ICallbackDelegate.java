package com.android.bc.global;

import android.os.Bundle;

import com.android.bc.sdkdata.device.BC_RSP_CODE;

/**
 * Receives the result of a device SDK command through CMDSubscriptionCenter. The sender is the
 * object that published the result (usually the Device or Channel), the code is the SDK response
 * code (E_BC_RSP_TIMEOUT when the subscription ran out of time) and the bundle carries any extra
 * data of the command, or null.
 */
public interface ICallbackDelegate {
    void resultCallback(Object sender, BC_RSP_CODE rspCode, Bundle bundle);
}
