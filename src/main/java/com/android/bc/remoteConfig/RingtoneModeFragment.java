/*
 * A settings page where the user picks between the device's default siren and a custom siren file
 * stored on the device. On entry it sends two requests, ringtone config and ringtone file info,
 * and a MultiTaskStateMonitor joins their results before the list is built. The config tells which
 * sound is selected, and the file info tells whether a custom file exists. A tap updates the local
 * selection, redraws at once, then sends the new selection, and recoverData restores the cached
 * selection if the send fails. The monitor and the response callbacks are shared by the load and
 * save flows, and each flow calls init before registering its tasks.
 */
package com.android.bc.remoteConfig;

import android.view.View;
import android.widget.ListView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneCfg;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote ringtone mode setting page.
 */
public class RingtoneModeFragment extends BaseRemoteLoadFragment {
    private ListView mListView;
    private RemoteSectionListViewAdapter mAdapter;
    /**
     * The list is rebuilt from scratch through this builder on every refresh rather than edited
     * row by row.
     */
    private RemoteSectionListViewAdapter.SectionListModelBuilder mAdapterBuilder;

    /**
     * Shared by the load and save flows; init resets it at the start of each, so a new flow
     * replaces any tracking from the last one.
     */
    private MultiTaskStateMonitor mMultiTaskStateMonitor = new MultiTaskStateMonitor();

    /**
     * True when the file-info response reports a file size above zero; decides which rows
     * refreshDataAndItems builds.
     */
    private boolean mIsCameraHasCustomSirenFile;
    /**
     * The selection shown in the list, where true means custom (iRingtoneSelect == 1). Clicks set
     * it before the device confirms.
     */
    private boolean mIsCustomByUser;

    /**
     * Created once and reused on each subscribe, so the same instances can be unsubscribed in
     * removeCallbacksOnDestroy.
     */
    private ICallbackDelegate mGetRingtoneFileInfoCallback;
    private ICallbackDelegate mSetRingtoneCfgCallback;
    private ICallbackDelegate mGetRingtoneCfgCallback;

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.ringtone_mode_layout;
    }

    @Override
    protected void findContainerChildViews() {
        mListView = getView().findViewById(R.id.item_list);

        mAdapter = new RemoteSectionListViewAdapter(getContext());
        mAdapterBuilder = mAdapter.getSectionListModelBuilder();
        mListView.setAdapter(mAdapter);
    }

    @Override
    public String getModuleName() {
        return "RemoteConfig";
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.alarm_sound_page_title;
    }

    @Override
    protected void onTitleRightButtonClick() {
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        getRingtoneData();
    }

    @Override
    protected void refreshDataAndItems() {
        // initBuilder drops the previous rows, so each call describes the whole list again from
        // the two flags.
        mAdapterBuilder.initBuilder();
        mAdapterBuilder.buildSectionTitle("section", "");
        // The icon argument 0 means no radio mark, so exactly one of Default and Custom shows as
        // selected.
        mAdapterBuilder.buildSimpleItem("Default",
                mIsCustomByUser ? 0 : R.drawable.radio_selected,
                Utility.getResString(R.string.alarm_siren_settings_page_default_sound),
                null,
                null,
                mDefaultOnclick);
        if (mIsCameraHasCustomSirenFile) {
            mAdapterBuilder.buildSimpleItem("Custom",
                    mIsCustomByUser ? R.drawable.radio_selected : 0,
                    Utility.getResString(R.string.alarm_siren_settings_page_custom_sound),
                    null,
                    null,
                    mCustomOnclick);
        }
        // Three cases: no custom file gives a "custom sound" entry to set one up; a file with
        // custom selected gives "change custom sound"; a file with default selected gives no
        // entry.
        if (!mIsCameraHasCustomSirenFile || mIsCustomByUser) {
            mAdapterBuilder.buildSectionTitle("customSirenSection", "");
            String customItemTitle = !mIsCameraHasCustomSirenFile ?
                    Utility.getResString(R.string.alarm_siren_settings_page_custom_sound) :
                    Utility.getResString(R.string.alarm_siren_settings_page_change_custom_sound);
            mAdapterBuilder.buildGoSubItem("customSirenItem", 0, customItemTitle, null, null, mEnterCustomClick);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        CMDSubscriptionCenter.unsubscribe(mSelGlobalChannel, mGetRingtoneFileInfoCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalChannel, mGetRingtoneCfgCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalChannel, mSetRingtoneCfgCallback);
    }

    @Override
    public void backToLastFragment() {
        // Resets the edited device's audio-warning flag to the global device's value before
        // leaving.
        mEditDevice.getRFDetector().setIsAudioWarning(mSelGlobalDevice.getRFDetector().getIsAudioWarning());
        super.backToLastFragment();
    }

    /**
     * Get setting data of remote ringtone.
     */
    private void getRingtoneData() {
        // Load mode goes 0 here, then 1 once both tasks succeed or -1 if either fails.
        setLoadMode(0);
        mBCNavigationBar.getRightButton().setVisibility(View.GONE);

        final BC_CMD_E enumCMD1 = BC_CMD_E.E_BC_CMD_GET_RINGTONE_CFG;
        final BC_CMD_E enumCMD2 = BC_CMD_E.E_BC_CMD_GET_RINGTONE_FILE_INFO;

        mSelGlobalDevice.post(() -> {
            // When opening fails, no request is sent and no task is registered with the monitor.
            if (!openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice)) {
                return;
            }
            mMultiTaskStateMonitor.init();

            List<Integer> list = new ArrayList<>();
            list.add(enumCMD1.getValue());
            list.add(enumCMD2.getValue());

            // The callback receives the combined outcome of the two registered command ids.
            mMultiTaskStateMonitor.setMonitorMulTasks(list, (success, result) -> {
                if (success) {
                    refreshDataAndItems();
                    setLoadMode(1);
                } else {
                    setLoadMode(-1);
                }
            });

            // A failure with no callback means no response will arrive, so the task is failed
            // directly instead of subscribing.
            if (BC_RSP_CODE.isFailedNoCallback(mSelGlobalChannel.getRingtoneCfgJni())) {
                mMultiTaskStateMonitor.taskFailed(enumCMD1.getValue());
            } else {
                if (mGetRingtoneCfgCallback == null) {
                    mGetRingtoneCfgCallback = (cmd, result, data) -> {
                        if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == result) {
                            mMultiTaskStateMonitor.taskTimeout(enumCMD1.getValue());
                        } else if (BC_RSP_CODE.E_BC_RSP_OK != result) {
                            mMultiTaskStateMonitor.taskFailed(enumCMD1.getValue());
                        } else {
                            // Only the value 1 counts as custom; any other value is shown as
                            // default.
                            mIsCustomByUser = (mSelGlobalChannel.getChannelRemoteManager().getRingtoneCfg().iRingtoneSelect == 1);
                            mMultiTaskStateMonitor.taskSucceeded(enumCMD1.getValue());
                        }
                    };
                }
                CMDSubscriptionCenter.subscribe(enumCMD1, mSelGlobalChannel, mGetRingtoneCfgCallback);
            }

            if (BC_RSP_CODE.isFailedNoCallback(mSelGlobalChannel.getRingtoneFileInfoJni())) {
                mMultiTaskStateMonitor.taskFailed(enumCMD2.getValue());
            } else {
                if (mGetRingtoneFileInfoCallback == null) {
                    mGetRingtoneFileInfoCallback = (cmd, result, data) -> {
                        if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == result) {
                            mMultiTaskStateMonitor.taskTimeout(enumCMD2.getValue());
                        } else if (BC_RSP_CODE.E_BC_RSP_OK != result) {
                            mMultiTaskStateMonitor.taskFailed(enumCMD2.getValue());
                        } else {
                            // A zero file size means no custom file, so the Custom row is hidden.
                            mIsCameraHasCustomSirenFile = mSelGlobalChannel.getChannelRemoteManager().mRingtoneFileInfo.fileSize > 0;
                            mMultiTaskStateMonitor.taskSucceeded(enumCMD2.getValue());
                        }
                    };
                }
                CMDSubscriptionCenter.subscribe(enumCMD2, mSelGlobalChannel, mGetRingtoneFileInfoCallback);
            }
        });
    }

    /**
     * Set ringtone type.
     */
    private void setRingtoneType() {
        // The progress indicator stays on until the monitor callback reports the outcome.
        setNavProgress(true);
        mSelGlobalDevice.post(() -> {
            if (!openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice)) {
                // Nothing was sent, so the selection set by the click is rolled back to the cached
                // value.
                recoverData();
                return;
            }

            mMultiTaskStateMonitor.init();
            List<Integer> list = new ArrayList<>();
            list.add(BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG.getValue());

            mMultiTaskStateMonitor.setMonitorMulTasks(list, (success, result) -> {
                setNavProgress(false);
                if (!success) {
                    recoverData();
                    showFailed(R.string.common_setting_info_failed);
                }
            });

            // The cached timeout, volume and pre-alarm are sent back unchanged, so only the
            // selection differs from the device's current config.
            RingtoneCfg ringtoneCfg = mSelGlobalChannel.getChannelRemoteManager().getRingtoneCfg();
            // Maps true to 1 and false to 0, the same encoding read back in the config callback
            // and recoverData.
            int ringtoneType = mIsCustomByUser ? 1 : 0;

            if (BC_RSP_CODE.isFailedNoCallback(mSelGlobalChannel.setRingtoneCfgJni(ringtoneCfg.iTimeout, ringtoneType, ringtoneCfg.iVolume, ringtoneCfg.preAlarm))) {
                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG.getValue());
            } else {
                if (mSetRingtoneCfgCallback == null) {
                    mSetRingtoneCfgCallback = (cmd, result, data) -> {
                        if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == result) {
                            mMultiTaskStateMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG.getValue());
                        } else if (BC_RSP_CODE.E_BC_RSP_OK != result) {
                            mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG.getValue());
                        } else {
                            // The cached config takes the new type only once the device confirms
                            // it. recoverData reads this field back.
                            mSelGlobalChannel.getChannelRemoteManager().getRingtoneCfg().iRingtoneSelect = mIsCustomByUser ? 1 : 0;
                            mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG.getValue());
                        }
                    };
                }
                CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG, mSelGlobalChannel, mSetRingtoneCfgCallback);
            }
        });
    }

    /**
     * Rollback data if fail to modify remote setting.
     */
    private void recoverData() {
        // Posted to the UI thread because callers run on the device's post thread or in monitor
        // callbacks, and the refresh updates the adapter.
        runOnUiThread(() -> {
            // The cached iRingtoneSelect changes only on a confirmed set, so this restores the
            // last confirmed selection.
            mIsCustomByUser = mSelGlobalChannel.getChannelRemoteManager().getRingtoneCfg().iRingtoneSelect == 1;
            refreshDataAndItems();
        });
    }

    /**
     * On click listener of default option.
     */
    private final View.OnClickListener mDefaultOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The list is redrawn with the new choice before the device answers; setRingtoneType
            // undoes it on failure.
            mIsCustomByUser = false;
            refreshDataAndItems();
            setRingtoneType();
            reportEvent("remoteSoundDefault");
        }
    };

    /**
     * On click listener of custom option.
     */
    private final View.OnClickListener mCustomOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same optimistic update as the default option, with the selection set to custom.
            mIsCustomByUser = true;
            refreshDataAndItems();
            setRingtoneType();
            reportEvent("remoteSoundCustom");
        }
    };

    /**
     * On click listener for enter custom alarm sound fragment.
     */
    private final View.OnClickListener mEnterCustomClick = v -> {
        SetupCustomAlarmFragment fragment = new SetupCustomAlarmFragment();
        // When the custom-sound page reports a change, both requests run again so file presence
        // and selection are reloaded.
        fragment.setOnCustomDataChangeListener(this::callGetDataOnEnterPage);
        goToSubFragment(fragment);
        reportEvent("remoteSoundEditCustom");
    };
}
