/*
 * Base for remote-configuration fragments. It stores references to the current global device and
 * channel and to the edit device and channel, taken from GlobalAppManager in initData, for
 * subclasses to read. It registers with a hosting BaseActivity as a go-to-alarm-live listener in
 * setListener and unregisters in onDestroy, so a pending "save changes?" dialog is dismissed when
 * the app switches to alarm live playback. The channel selector and subtitle appear only for
 * devices with more than one available channel.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.util.Log;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.util.Utility;

import java.util.List;

public abstract class BaseRemoteLoadFragment extends TempBaseLoadingFragment implements BaseActivity.GoToAlarmLiveListener {
    private static final String TAG = "BaseRemoteLoadFragment";
    protected Device mSelGlobalDevice;
    protected Channel mSelGlobalChannel;
    protected Device mEditDevice;
    protected Channel mEditChannel;
    protected AlertDialog mSafeInfoDialog;

    @Override
    protected void initData() {
        super.initData();
        // These are read once here, so later changes in GlobalAppManager reach these fields only
        // if initData runs again.
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mEditDevice = GlobalAppManager.getInstance().getEditDevice();
        mEditChannel = GlobalAppManager.getInstance().getEditChannel();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // A host that is not a BaseActivity, or a null activity, fails the instanceof test and
        // registration is skipped.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).addGoToAlarmLiveListener(this);
        }
    }

    @Override
    public void onDestroy() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).removeGoToAlarmLiveListener(this);
        }
        super.onDestroy();
    }

    /**
     * Makes a clone of the first sorted available channel the edit channel in GlobalAppManager,
     * but does not update mEditChannel. For example, with the sorted list [ch0, ch1], a selected
     * ch1 makes a clone of ch0 the edit channel, while a selected ch0 changes nothing.
     */
    protected void setFirstChannelAsEditChannel() {
        if (mSelGlobalDevice == null) {
            Utility.showErrorTag();
            return;
        }

        List<Channel> channelList = mSelGlobalDevice.getAvailableChannelListSorted();
        if (mSelGlobalChannel != null && channelList.size() > 0) {
            Channel firstChannel = channelList.get(0);
            // This is a reference comparison, not equals.
            if (mSelGlobalChannel != firstChannel) {
                Log.d(getClass().getName(), "setFirstChannelAsEditChannel: firstChannel = " + firstChannel.getChannelId());
                Channel editChannel = (Channel) firstChannel.clone();
                GlobalAppManager.getInstance().setEditChannel(editChannel);
            }
        }
    }

    protected void showChannelSelectViewIfNeeded() {
        // A null device counts as no selector.
        boolean isNeedShowChannelSelect = mSelGlobalDevice != null && mSelGlobalDevice.getAvailableChannelCount() > 1;
        if (isNeedShowChannelSelect) {
            mBCNavigationBar.showChannelSelView();
        }
    }

    /**
     * Set the current selected camera name
     */
    protected void refreshSelectChannelText() {
        // Requires mSelGlobalDevice to be non-null, since it is dereferenced without a check.
        if (mSelGlobalDevice.getAvailableChannelCount() > 1 && mSelGlobalChannel != null) {
            mBCNavigationBar.showSubTitle(mSelGlobalChannel.getChannelName());
        }
    }

    protected void showInfoChangeDialog(final Runnable posCallback, final Runnable negCallback) {
        // Each call builds a new dialog and replaces the stored reference, which
        // onWillGoToPlayerForAlarmLive dismisses. Both callbacks are posted to mUIHandler, so they
        // run after the click handling returns.
        mSafeInfoDialog = new BCDialogBuilder(getActivity())
                .setTitle(getTitleTextRes())
                .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                .setPositiveButton(R.string.common_dialog_yes_button, ((dialog, which) -> mUIHandler.post(posCallback)))
                .setNegativeButton(R.string.common_dialog_no_button, (dialog, which) -> mUIHandler.post(negCallback))
                .create();
        mSafeInfoDialog.show();
    }

    @Override
    public void onWillGoToPlayerForAlarmLive() {
        // The field is null until showInfoChangeDialog has run once.
        if (mSafeInfoDialog != null && mSafeInfoDialog.isShowing()) {
            mSafeInfoDialog.dismiss();
        }
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView viewToPosition) {
        return null;
    }
}
