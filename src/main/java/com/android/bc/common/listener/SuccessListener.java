package com.android.bc.common.listener;

/**
 * Told when an operation that a page started on behalf of another has succeeded.
 */
public interface SuccessListener {
    void success();
}
