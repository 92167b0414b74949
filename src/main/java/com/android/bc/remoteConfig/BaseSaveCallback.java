package com.android.bc.remoteConfig;

import com.android.bc.global.ICallbackDelegate;

/**
 * Result delegate of a save command. It carries whether the page that saved should be left once
 * the save succeeded, so the same delegate can serve both "save" and "save and go back".
 */
public abstract class BaseSaveCallback implements ICallbackDelegate {
    private boolean mIsExitAfterSuccess = true;

    public void setIsExitAfterSuccess(boolean isExitAfterSuccess) {
        mIsExitAfterSuccess = isExitAfterSuccess;
    }

    public boolean getIsExitAfterSuccess() {
        return mIsExitAfterSuccess;
    }
}
