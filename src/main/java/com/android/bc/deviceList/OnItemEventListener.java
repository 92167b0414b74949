package com.android.bc.deviceList;

import android.os.Bundle;

/**
 * Receives the events of the rows of a settings list. tag names the row, isSwitchOn carries a toggle's
 * new state (false for plain clicks), bundle any extra values of the row (may be null).
 */
public interface OnItemEventListener {
    void onItemEvent(String tag, boolean isSwitchOn, Bundle bundle);
}
