/*
 * Toggle list row holding a title, an on/off state and a delegate told of switch taps. The
 * constructor marks it with the switch holder-type code.
 */
package com.android.bc.remoteConfig.RemoteConfigList.Model;

public class RemoteListSwitchModel extends RemoteListAbstractModel {
    private boolean mIsOpen = false;

    private RemoteListSwitchModelDelegate mDelegate;

    public RemoteListSwitchModel(String title, boolean isOpen, boolean isBottom, RemoteListSwitchModelDelegate delegate) {
        this.setHolderType(REMOTE_SWITCH_HOLDER);
        this.setTitle(title);
        this.mIsOpen = isOpen;
        this.setIsBottomItem(isBottom);
        this.mDelegate = delegate;
    }

    public boolean isIsOpen() {
        return mIsOpen;
    }

    /**
     * This only stores the value and never calls the delegate.
     */
    public void setIsOpen(boolean mIsOpen) {
        this.mIsOpen = mIsOpen;
    }

    public RemoteListSwitchModelDelegate getDelegate() {
        return mDelegate;
    }

    public void setDelegate(RemoteListSwitchModelDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    public interface RemoteListSwitchModelDelegate {
        /**
         * The new state arrives as an argument; this model does not update its own mIsOpen when
         * the callback fires.
         */
        void onSwitchButtonClick(boolean isOpen);
    }
}
