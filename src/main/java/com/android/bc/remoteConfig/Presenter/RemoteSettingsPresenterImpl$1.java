package com.android.bc.remoteConfig.Presenter;

import com.android.bc.devicemanager.Device;

/**
 * Success, error and wrong-password results are all dropped once the fragment is detached, so no
 * UI call reaches a view that is gone.
 */
class RemoteSettingsPresenterImpl$1 implements Device.OpenResultCallback {
    final boolean val$isSelectedChannelAction;
    final RemoteSettingsPresenterImpl this$0;

    RemoteSettingsPresenterImpl$1(RemoteSettingsPresenterImpl presenter, boolean isSelectedChannelAction) {
        this.this$0 = presenter;
        this.val$isSelectedChannelAction = isSelectedChannelAction;
    }

    public void onSuccess() {
        if (this.this$0.mView.getIsFragmentDetached()) {
            return;
        }

        // The flag is passed on so loading acts for the same action that opened the device.
        this.this$0.loadDataAccordingToAbility(this.val$isSelectedChannelAction);
    }

    public void onError(int errorCode) {
        if (this.this$0.mView.getIsFragmentDetached()) {
            return;
        }

        this.this$0.mView.setRetryLayoutAfterLoaded(this.val$isSelectedChannelAction, false);
    }

    public void onWrongPassword() {
        if (this.this$0.mView.getIsFragmentDetached()) {
            return;
        }

        this.this$0.mView.setPasswordErrorLayoutAfterLoaded();
    }
}
