/*
 * List row with a title and a description that hands taps to a delegate. Its constructor fixes the
 * holder type to the normal-row code.
 */
package com.android.bc.remoteConfig.RemoteConfigList.Model;

public class RemoteListNormalModel extends RemoteListAbstractModel {

    private RemoteListNormalModelDelegate mDelegate;

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    /**
     * The field starts as empty, but the constructor overwrites it with whatever is passed, null
     * included.
     */
    private String mDescription = "";

    public RemoteListNormalModel(String title, String decription, boolean isBottomItem, RemoteListNormalModelDelegate delegate) {
        this.setHolderType(REMOTE_NORMAL_HOLDER);
        this.setTitle(title);
        this.mDescription = decription;
        this.mDelegate = delegate;
        this.setIsBottomItem(isBottomItem);
    }

    public RemoteListNormalModelDelegate getDelegate() {
        return mDelegate;
    }

    public void setDelegate(RemoteListNormalModelDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    /**
     * onItemClick takes no arguments, so each row needs its own delegate that already knows which
     * item it stands for.
     */
    public interface RemoteListNormalModelDelegate {

        void onItemClick();
    }

}
