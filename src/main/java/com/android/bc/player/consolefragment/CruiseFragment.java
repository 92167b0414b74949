/*
 * Shows and edits the PTZ cruise route (an ordered list of preset stops, each with a speed and a
 * time) for the player's current channel. onActivityCreated finds the views, wires the listeners
 * and calls getData, which opens the device asynchronously, requests the cruise info and
 * subscribes mGetCruiseCallback to the GET_CRUISE response. On an OK response from the
 * still-current channel, onGetCruiseSuccess rebuilds mAvailableCruiseList from the channel's
 * CruiseInfo, keeping only preset ids found in mAvailablePositionInfo, which
 * setAvailablePositionInfo must fill first. saveCruiseInfo writes the list back into the
 * CruiseInfo arrays and sends them once the device opens; the cancel, start and pause buttons each
 * call it. setLoadState switches the loading, failed and content views.
 */
package com.android.bc.player.consolefragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.Cruise.CruiseItemData;
import com.android.bc.component.Cruise.CruiseSettingDialog;
import com.android.bc.component.Cruise.CruiseView;
import com.android.bc.component.Cruise.EditCruiseDialog;
import com.android.bc.component.Cruise.PresetItemData;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.PTZ.CruiseInfo;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CruiseFragment extends ConsoleFragment {

    private static final String TAG = "CruiseFragment";

    // Load states
    public static final int LOADING = 0;
    public static final int LOAD_FAILED = 1;
    public static final int LOAD_SUCCESS = 2;
    /**
     * DEFAULT is only the starting value of mLoadState and has no case in setLoadState; it is what
     * makes the first LOADING transition delay its loading text.
     */
    public static final int DEFAULT = -1;

    /**
     * Lookup table of the channel's presets, filled only by setAvailablePositionInfo; it supplies
     * preset names when cruise data arrives and is handed to CruiseView.
     */
    List<PresetItemData> mAvailablePositionInfo = new ArrayList<>();
    /**
     * Ordered cruise stops; position i is written to slot i of the CruiseInfo arrays on save, and
     * deletions are reported to CruiseView by this same index.
     */
    List<CruiseItemData> mAvailableCruiseList = new ArrayList<>();

    private View mCancelButton;
    private CruiseView mCruiseView;
    /**
     * At most one settings dialog is kept; an open one is dismissed before a new one replaces it
     * and again in onDestroy.
     */
    private CruiseSettingDialog mEditCruiseDialog;

    /**
     * Built lazily once and then reused, so onFragmentInVisible can unsubscribe the same instance
     * that getData subscribed.
     */
    private ICallbackDelegate mGetCruiseCallback;

    private View mGetDataLayout;
    private LoadDataView mLiveMenuLoadDataView;
    private int mLoadState = DEFAULT;

    /**
     * Marker for setLoadState's argument; with SOURCE retention it is dropped at compile time and
     * does not itself restrict the accepted values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadMode {
    }

    @Override
    int getLayoutID() {
        return R.layout.cruise_page;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: setListener dereferences the views that findViews looks up, and getData
        // calls setLoadState, which also touches those views.
        findViews();
        setListener();
        getData();
    }

    /**
     * Replaces the preset list in the map's iteration order, which for a LinkedHashMap is
     * insertion order. A null map leaves the previous list untouched. It must run before cruise
     * data arrives, because onGetCruiseSuccess drops every stop whose preset is not in this list.
     */
    public void setAvailablePositionInfo(LinkedHashMap<Integer, String> availablePositionInfo) {
        if (availablePositionInfo == null) {
            Log.e(this.getClass().getName(), "(setAvailablePositionInfo) --- availablePositionInfo is null");
            return;
        }
        mAvailablePositionInfo.clear();
        for (Map.Entry<Integer, String> entry : availablePositionInfo.entrySet()) {
            mAvailablePositionInfo.add(new PresetItemData(entry.getKey(), entry.getValue()));
        }
    }

    private void setListener() {

        // Cancel saves the edited route and then navigates back; the save finishes asynchronously
        // after the device opens.
        mCancelButton.setOnClickListener(v -> {
            saveCruiseInfo();
            backToLastFragment();
        });

        mCruiseView.setOnBtnClickListener(new CruiseView.OnBtnClickListener() {
            @Override
            public void onStartClick(View sender) {
                Log.d(this.getClass().getName(), "fortest (onStartClick) --- ");
                Channel currentChannel = getPlayerChannelProvider().getCurrentChannel();
                if (currentChannel == null) {
                    Utility.showErrorTag();
                    return;
                }

                // Usage counter for statistics, incremented once per start press, e.g. 3 becomes
                // 4; it does not affect the cruise itself.
                int numberOfUsingCruiseDB = currentChannel.getNumberOfUsingCruiseDB() + 1;
                currentChannel.setNumberOfUsingCruiseDB(numberOfUsingCruiseDB);
                Log.d(TAG, "reportCruiseData: currentChannel.getNumberOfUsingCruiseDB() = " + currentChannel.getNumberOfUsingCruiseDB());
                reportEvent("FunctionAccurateStatistics", "startCruise");


                // The current edits are saved first; that save runs asynchronously, while the
                // start command is queued separately through device.post.
                saveCruiseInfo();
                Device device = currentChannel.getDevice();
                if (device == null) {
                    return;
                }
                // The return code of the start call is only logged.
                device.post(() -> {
                    int ret = currentChannel.invokeCruiseJni();
                    Log.d(getClass().getName(), "fortest (run) --- invokeCruiseJni ret = " + ret);
                });
            }

            @Override
            public void onPauseClick(View sender) {
                Channel currentChannel = getPlayerChannelProvider().getCurrentChannel();
                if (currentChannel == null) {
                    Utility.showErrorTag();
                    return;
                }

                saveCruiseInfo();
                Device device = currentChannel.getDevice();
                if (device == null) {
                    return;
                }
                // Stop is queued on the device the same way and its result is ignored.
                device.post(currentChannel::stopCruiseJni);
            }

            @Override
            public void onCruiseItemClick(View sender, int cruiseIndex) {
                if (mAvailableCruiseList == null) {
                    Utility.showErrorTag();
                    return;
                }
                // An out-of-range index is ignored silently, e.g. index 5 when the list holds 5
                // items.
                if (cruiseIndex < 0 || cruiseIndex >= mAvailableCruiseList.size()) {
                    return;
                }
                if (getContext() == null) {
                    return;
                }
                CruiseItemData currentItem = mAvailableCruiseList.get(cruiseIndex);

                if (mEditCruiseDialog != null && mEditCruiseDialog.isShowing()) {
                    mEditCruiseDialog.dismiss();
                }
                mEditCruiseDialog = new CruiseSettingDialog(getContext(), currentItem);
                mEditCruiseDialog.setOnFinishListener(new EditCruiseDialog.OnFinishListener() {
                    @Override
                    public void onFinishEdit(CruiseItemData item, boolean isDelete) {
                        // Only deletion is handled. The index is read before removal so the view
                        // can be told which row disappeared. A non-delete finish, or an item that
                        // is no longer in the list, changes nothing.
                        if (mAvailableCruiseList.contains(item) && isDelete) {
                            int itemIndex = mAvailableCruiseList.indexOf(item);
                            mAvailableCruiseList.remove(item);
                            mCruiseView.notifyCruiseItemRemove(itemIndex);
                        }
                    }
                });
                mEditCruiseDialog.show(currentItem);
            }
        });

        // Retry reruns the whole load, including reopening the device and resubscribing.
        mLiveMenuLoadDataView.setRetryListener(view -> getData());
    }

    @Override
    public void onDestroy() {
        // A dialog that is still showing is dismissed here so it does not outlive the fragment.
        if (mEditCruiseDialog != null) {
            if (mEditCruiseDialog.isShowing()) {
                mEditCruiseDialog.dismiss();
            }
        }

        super.onDestroy();
    }

    /**
     * Each missing piece (list, channel, device, CruiseInfo or any of its three arrays) shows the
     * error tag and sends nothing to the device.
     */
    private void saveCruiseInfo() {
        if (mAvailableCruiseList == null) {
            Utility.showErrorTag();
            return;
        }
        Channel currentChannel = getPlayerChannelProvider().getCurrentChannel();
        if (currentChannel == null) {
            Utility.showErrorTag();
            return;
        }
        Device device = currentChannel.getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return;
        }
        CruiseInfo cruiseInfo = currentChannel.getCruiseInfo();
        if (cruiseInfo == null) {
            Utility.showErrorTag();
            return;
        }

        final int[] presetIdArray = cruiseInfo.getPresetIdArray();
        final int[] speed = cruiseInfo.getSpeed();
        final int[] timeArray = cruiseInfo.getTimeArray();
        if (presetIdArray == null || speed == null || timeArray == null) {
            Utility.showErrorTag();
            return;
        }

        // Clear data before saving
        for (int i = 0; i < presetIdArray.length; i++) {
            presetIdArray[i] = -1;
        }
        for (int i = 0; i < speed.length; i++) {
            speed[i] = 1;
        }
        for (int i = 0; i < timeArray.length; i++) {
            timeArray[i] = 1;
        }

        Log.d(this.getClass().getName(), "fortest (saveCruiseInfo) --- mAvailableCruiseList.size() = " + mAvailableCruiseList.size());
        boolean hasCruises = false;
        // List entries beyond an array's length are not written; e.g. 20 stops with 16-slot arrays
        // store only the first 16. hasCruises ends up true exactly when the list is non-empty.
        for (int i = 0; i < mAvailableCruiseList.size(); i++) {
            if (i < presetIdArray.length) {
                presetIdArray[i] = mAvailableCruiseList.get(i).presetId;
            }
            if (i < speed.length) {
                speed[i] = mAvailableCruiseList.get(i).speed;
            }
            if (i < timeArray.length) {
                timeArray[i] = mAvailableCruiseList.get(i).time;
            }

            Log.d(this.getClass().getName(), "fortest (saveCruiseInfo) --- "
                    + mAvailableCruiseList.get(i).presetId + mAvailableCruiseList.get(i).presetName);

            hasCruises = true;
        }

        // The route is marked valid only when it has stops, and an empty name is then replaced
        // with "1".
        cruiseInfo.setValid(hasCruises);
        if (hasCruises && TextUtils.isEmpty(cruiseInfo.name)) {
            Log.d(this.getClass().getName(), "fortest (saveCruiseInfo) --- cruiseInfo.name = \"1\"");
            cruiseInfo.name = "1";
        }

        // The write happens only after the device opens. Open errors and wrong-password results
        // are ignored, and the setCruiseInfoJni return code is only logged.
        device.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                // The channel and its CruiseInfo are fetched again because the current channel may
                // have changed while the device was opening. The preset array captured above is
                // passed, while time, speed, name and iStarting are read again from this
                // CruiseInfo.
                Channel currentChannel = getPlayerChannelProvider().getCurrentChannel();
                if (currentChannel == null) {
                    Utility.showErrorTag();
                    return;
                }
                CruiseInfo cruiseInfo = currentChannel.getCruiseInfo();
                if (cruiseInfo == null) {
                    Utility.showErrorTag();
                    return;
                }
                Log.d(this.getClass().getName(), "fortest (onSuccess) --- currentChannel.setCruiseInfoJni" + cruiseInfo.name);
                int ret = currentChannel.setCruiseInfoJni(presetIdArray, cruiseInfo.getTimeArray(), cruiseInfo.getSpeed(), cruiseInfo.name, cruiseInfo.iStarting);
                Log.d(this.getClass().getName(), "fortest (onSuccess) --- ret = " + ret);
            }

            @Override
            public void onError(int bcErrorCode) {
            }

            @Override
            public void onWrongPassword() {
            }
        });
    }

    private void findViews() {
        // getView is not null-checked; this relies on being called from onActivityCreated, after
        // the view exists.
        View contentView = getView();
        mCancelButton = contentView.findViewById(R.id.cancel_button);
        mCruiseView = contentView.findViewById(R.id.cruise_view);

        mGetDataLayout = contentView.findViewById(R.id.get_data_layout);
        mLiveMenuLoadDataView = contentView.findViewById(R.id.live_menu_load_data_view);
    }

    private void getData() {
        Channel currentChannel = getPlayerChannelProvider().getCurrentChannel();
        if (currentChannel == null) {
            Utility.showErrorTag();
            return;
        }
        Device device = currentChannel.getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return;
        }

        // The LOADING state is set before the asynchronous open, so the loading UI appears even if
        // opening takes a while.
        setLoadState(LOADING);
        device.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                Channel currentChannel = getPlayerChannelProvider().getCurrentChannel();
                if (currentChannel == null) {
                    Utility.showErrorTag();
                    return;
                }

                // The request is issued before subscribing; a failure code returned straight away
                // marks the load as failed without subscribing.
                if (BC_RSP_CODE.isFailedNoCallback(currentChannel.getCruiseInfoJni())) {
                    onFailed();
                    return;
                }
                if (mGetCruiseCallback == null) {
                    mGetCruiseCallback = new ICallbackDelegate() {
                        @Override
                        public void resultCallback(Object sender, BC_RSP_CODE errCode, Bundle data) {
                            if (BC_RSP_CODE.E_BC_RSP_OK != errCode) {
                                onFailed();
                                return;
                            }
                            Log.d(getClass().getName(), "fortest (successCallback) --- mGetCruiseCallback");
                            // A response for a channel that is no longer current is treated as a
                            // failure, so it cannot fill the list with another channel's route.
                            if (getPlayerChannelProvider().getCurrentChannel() == sender) {
                                onGetCruiseSuccess();
                            } else {
                                onFailed();
                            }
                        }
                    };
                }
                CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_CRUISE, currentChannel, mGetCruiseCallback);
            }

            @Override
            public void onError(int bcErrorCode) {
                onFailed();
            }

            @Override
            public void onWrongPassword() {
                onFailed();
            }
        });
    }


    private void onGetCruiseSuccess() {
        // The success state is set before the checks below, so a later null still leaves the
        // content layout shown.
        setLoadState(LOAD_SUCCESS);
        Channel currentChannel = getPlayerChannelProvider().getCurrentChannel();
        if (currentChannel == null) {
            Utility.showErrorTag();
            return;
        }
        CruiseInfo cruiseInfo = currentChannel.getCruiseInfo();
        if (cruiseInfo == null) {
            Utility.showErrorTag();
            return;
        }

        if (mAvailablePositionInfo == null) {
            Utility.showErrorTag();
            return;
        }

        int[] cruisePresetIdList = cruiseInfo.getPresetIdArray();
        if (cruisePresetIdList == null) {
            Utility.showErrorTag();
            return;
        }
        mAvailableCruiseList.clear();
        // Negative ids are empty slots and are skipped, and ids missing from the preset list are
        // dropped with a log line. Example: ids [2, -1, 7] with presets {2, 5} give one stop for
        // preset 2 using speed[0] and time[0]. Speed and time are read at the slot index i, so ids
        // [-1, 4] give preset 4 speed[1].
        for (int i = 0; i < cruisePresetIdList.length; ++i) {
            int presetId = cruisePresetIdList[i];
            PresetItemData presetItem = getPresetItem(presetId);
            if (presetId >= 0 && presetItem == null) {
                Log.d(this.getClass().getName(), "fortest (onGetCruiseSuccess) --- presetId not exist" + presetId);
            }
            if (presetId >= 0 && presetItem != null) {
                int[] speedArray = cruiseInfo.getSpeed();
                int[] timeArray = cruiseInfo.getTimeArray();
                // Speed and time fall back to 1 when their array is null or too short for this
                // slot.
                int speed = 1;
                if (speedArray != null && speedArray.length > i) {
                    speed = speedArray[i];
                } else {
                    Log.e(this.getClass().getName(), "fortest (onGetCruiseSuccess) --- error speedArray ");
                }

                int time = 1;
                if (timeArray != null && timeArray.length > i) {
                    time = timeArray[i];
                } else {
                    Log.e(this.getClass().getName(), "fortest (onGetCruiseSuccess) --- error timeArray ");
                }

                mAvailableCruiseList.add(new CruiseItemData(presetId, presetItem.presetName, speed, time));
            }
        }

        Log.d(this.getClass().getName(), "fortest (onGetCruiseSuccess) --- mAvailableCruiseList = " + mAvailableCruiseList.size());
        mCruiseView.setData(mAvailablePositionInfo, mAvailableCruiseList);

        // Show tutorial animation
        if (!Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_HAS_SHOW_CRUISE_TUTOR", false)) {
            mUIHandler.postDelayed(() -> {
                if (mCruiseView == null) {
                    Utility.showErrorTag();
                    return;
                }
                if (mCruiseView.showTutorAnimation()) {
                    Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_HAS_SHOW_CRUISE_TUTOR", true);
                }
            }, 1000);
        }
    }

    /**
     * Linear search that returns the first preset with a matching id, or null if there is no match
     * or the list is null.
     */
    private PresetItemData getPresetItem(int presetId) {
        if (mAvailablePositionInfo == null) {
            Log.e(this.getClass().getName(), "(isCruisePresetIdInPresetList) --- mAvailablePositionInfo is null");
            return null;
        }
        PresetItemData result = null;
        for (PresetItemData presetInfo : mAvailablePositionInfo) {
            if (presetInfo.presetId == presetId) {
                result = presetInfo;
                break;
            }
        }

        return result;
    }

    private void onFailed() {
        setLoadState(LOAD_FAILED);
    }

    @Override
    protected void onFragmentInVisible() {
        // The GET_CRUISE callback is unsubscribed when the fragment becomes invisible, before the
        // superclass handling runs.
        CMDSubscriptionCenter.unsubscribe(getPlayerChannelProvider().getCurrentChannel(), mGetCruiseCallback);
        super.onFragmentInVisible();
    }

    /**
     * Setting the same state again does nothing. LOADING straight from DEFAULT shows the loading
     * text only after 600 ms, and only if the state is still LOADING then, so a fast first load
     * skips the text. A retry from LOAD_FAILED shows it at once. Values outside the three states
     * are only recorded. mLoadState is assigned after the switch, so the delayed check reads the
     * state current when it fires.
     */
    public void setLoadState(@LoadMode int nLoadState) {
        if (mLoadState == nLoadState) {
            return;
        }

        switch (nLoadState) {
            case LOADING:
                mLiveMenuLoadDataView.setVisibility(View.VISIBLE);
                mGetDataLayout.setVisibility(View.VISIBLE);
                if (mLoadState == DEFAULT) {
                    mUIHandler.postDelayed(() -> {
                        if (mLoadState != LOADING) {
                            return;
                        }
                        mLiveMenuLoadDataView.setLoading(R.string.common_getting_info);
                    }, 600L);
                } else {
                    mLiveMenuLoadDataView.setLoading(R.string.common_getting_info);
                }
                break;
            case LOAD_FAILED:
                mLiveMenuLoadDataView.setVisibility(View.VISIBLE);
                mGetDataLayout.setVisibility(View.VISIBLE);
                mLiveMenuLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
                break;
            case LOAD_SUCCESS:
                mGetDataLayout.setVisibility(View.GONE);
                mLiveMenuLoadDataView.loadSuccess();
                break;
            default:
                break;
        }
        mLoadState = nLoadState;
    }
}
