package com.android.bc.CloudStorage.bean;

/**
 * The plain answer of the account API to an action: code 0 means done.
 */
public class CommonMessageBean {
    public int code = -1;
    public String message;

    public boolean isSuccess() {
        return code == 0;
    }
}
