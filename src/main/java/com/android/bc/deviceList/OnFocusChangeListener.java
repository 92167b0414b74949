package com.android.bc.deviceList;

/**
 * Implementations are passed to every RemoteViewHolder as it is bound.
 */
public interface OnFocusChangeListener {
    /**
     * Called when the focus state changes.
     */
    void onFocusChange(boolean isFromUser);
}
