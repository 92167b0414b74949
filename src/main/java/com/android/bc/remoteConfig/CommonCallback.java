package com.android.bc.remoteConfig;

/**
 * Result of one device command as seen by a presenter: the command could not be sent, it timed
 * out, the device answered with an error code, or it succeeded.
 */
public interface CommonCallback {
    void sendCommandFail(int result);

    void sendCommandTimeOut();

    void resultCallbackFail(int result);

    void resultCallbackSuccess();
}
