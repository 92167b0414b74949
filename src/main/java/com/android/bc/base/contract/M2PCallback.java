package com.android.bc.base.contract;

/**
 * Model-to-presenter result of one request: the data on success, or the response code on failure
 * or timeout.
 */
public interface M2PCallback<T> {
    void onSuccess(T data);

    void onFailed(int what);

    void onTimeout(int what);
}
