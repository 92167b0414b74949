package com.android.bc.global;

/**
 * A single int result handed back to the caller, e.g. 0 for success and a negative value for a
 * known failure.
 */
public interface ISimpleCallback {
    void callback(int state);
}
