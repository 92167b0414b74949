/*
 * Builds the advanced remote-settings screen for the current global device and channel as a list
 * of rows (account, date and time, audio toggle, light pages, reboot and restore buttons) and
 * routes row taps to sub-pages or device commands. On view creation it requests the LED state and
 * encode config when the channel supports them, and counts outstanding replies in waitCount so the
 * loading overlay hides only once every reply has succeeded. The general and HDD configs are also
 * requested, and each successful reply rebuilds the list. Every refresh rebuilds the rows from
 * getItems, which reads the current device and channel state. Reboot and restore share one loading
 * dialog and end by leaving the page, and the command callbacks are unsubscribed in onDestroy.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.LoadingDialog;
import com.android.bc.component.RestoreDialog;
import com.android.bc.database.DBManager;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.OnItemEventListener;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.RemoteButtonItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.info.AppClient;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.LED.LedState;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCFG;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeSel;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;

import java.util.ArrayList;
import java.util.List;

public class AdvancedSettingFragment extends BCFragment implements OnItemEventListener, View.OnClickListener
{
    private BCNavigationBar mNav;
    private RecyclerView mRecycler;
    private BCRemoteRecyclerAdapter mRecyclerAdapter;
    private LoadDataView mLoadDataView;

    /**
     * Row keys passed to the adapter and compared in onItemEvent; VIDEO_STANDARD, UPGRADE and
     * STORAGE are handled there although getItems never adds rows with these keys.
     */
    private static final String AUDIO = "AUDIO";
    private static final String VIDEO_STANDARD = "VIDEO_STANDARD";
    private static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";
    private static final String DATE_TIME = "DATE_TIME";
    private static final String USER_MANAGEMENT = "USER_MANAGEMENT";
    private static final String UPGRADE = "UPGRADE";
    /**
     * RESTORE and REBOOT are localized strings, so the key of each button row is also its visible
     * label, and onItemEvent matches the tapped button against this text.
     */
    private static final String RESTORE = Utility.getResString(R.string.common_Restore);
    private static final String REBOOT = Utility.getResString(R.string.common_Reboot);
    private static final String STORAGE = "STORAGE";
    private static final String INFRARED_LIGHT = "INFRARED_LIGHT";
    private static final String IPC_FLOOD_LIGHT_ITEM = "IPC_FLOOD_LIGHT_ITEM";


    /**
     * The three request callbacks are assigned at the moment their request is posted, so onDestroy
     * can unsubscribe the latest instances; before the first request they are null.
     */
    private ICallbackDelegate mGetCompressCallback; //获取声音和分辨率码率帧率数据等
    private ICallbackDelegate mSetCompressCallback; //设置声音开始or不开启
    private ICallbackDelegate mGetLedCallback; //获取LED灯状态

    private Channel mChannel;
    Device mDevice;
    private static final String STATE_LED_LIGHt = "STATE_LED_LIGHt";

    /**
     * Number of initial loads (LED state, encode config) still awaiting a successful reply;
     * loadSuccess hides the loading view when it reaches zero.
     */
    int waitCount;
    /**
     * Shared by the reboot and restore flows; each flow creates a new dialog before posting its
     * command, and the command's callbacks dismiss it.
     */
    LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.advanced_settings_fragment, container, false);
        return parent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mNav = view.findViewById(R.id.nav);
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.setTitle(R.string.remote_config_page_advanced_label);
        mNav.getLeftButton().setOnClickListener(this);

        // A LED load is needed if either the indicator or the infrared light is supported, and an
        // audio load only on IPC devices whose channel supports audio; with neither, the loading
        // view is hidden and nothing is requested here.
        boolean hasLed = mChannel.getIsSupportIndicatorLight() || mChannel.getIsSupportInfraredLed();
        boolean mHasAudio = mDevice.getIsIPCDevice() && mChannel.getIsSupportAudio();

        mLoadDataView = view.findViewById(R.id.load_data_view);
        if (!mHasAudio && !hasLed){
            mLoadDataView.setVisibility(View.GONE);
        }else {
            mLoadDataView.setLoading();
            // Retry runs the whole getData again, which resets waitCount and re-issues every
            // needed request.
            mLoadDataView.setRetryListener(v -> {
                getData();
            });
            getData();
        }

        /**getItems()在loadData第一次调用之前调用，mDevice或mChannel可能为null，要做例外处理，后续有回调时会再次调用getItems()*/
        mRecycler = view.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The first list is built before any reply arrives, so it shows cached values; later
        // replies and onFragmentVisible replace it.
        mRecyclerAdapter = new BCRemoteRecyclerAdapter(getItems());
        mRecyclerAdapter.setOnItemEventListener(this);
        mRecycler.setAdapter(mRecyclerAdapter);

        // Issued unconditionally, unlike getData; its replies only refresh the list and never
        // touch the loading view.
        configVideoStandard();
    }

    private void getData() {
        // Both requests are counted before either is posted. The audio count is added before the
        // LED request is sent, so a fast LED reply sees waitCount 1 rather than 0 and cannot hide
        // the loading view while the encode reply is still pending. Example with both supported:
        // waitCount becomes 2, and the view hides only after the second success brings it to 0.
        waitCount = 0;
        boolean hasLed = mChannel.getIsSupportIndicatorLight() || mChannel.getIsSupportInfraredLed();
        boolean hasAudio = mDevice.getIsIPCDevice() && mChannel.getIsSupportAudio();
        if (hasAudio){
            waitCount++;
        }
        if (hasLed){
            waitCount++;
            getLEDData();
        }
        if (hasAudio){
            getSoundOpenData();
        }
    }


    /**
     * Builds the row list from the current device and channel state. Non-admin users get only a
     * blank row plus the account row (which CN clients also skip). Admins additionally get date
     * and time, the IPC audio and light rows, and reboot and restore buttons, followed by three
     * trailing blank rows.
     */
    private List<Viewable> getItems() {
        ArrayList<Viewable> list = new ArrayList<>();
        if (mDevice == null) {
            return list;
        }
        list.add(new BlankItem());

        /**know about  hasAdminPermission()
         * The default account is administrator accounts, if you reset the device will always default account administrator accounts.*/
        if (!AppClient.getIsReolinkCNClient()) {
            if (mDevice.isSupportUserAddDel()) {
                // Devices that support adding and deleting users open user management; other
                // devices get a single change-password row.
                list.add(new RemoteSubItem(false, USER_MANAGEMENT
                        , Utility.getResString(R.string.remote_config_page_account_section_user_manager_item_label), ""));
            } else {
                list.add(new RemoteSubItem(false, CHANGE_PASSWORD
                        , Utility.getResString(R.string.remote_config_page_change_pw_label), ""));
            }
        }
        // Without admin permission the list stops after the account section, so no device-changing
        // rows or buttons are shown.
        if (!mDevice.getHasAdminPermission()) {
            adaptBottomLine(list);
            return list;
        }
        list.add(new RemoteSubItem(false, DATE_TIME
                , Utility.getResString(R.string.remote_config_page_system_section_date_and_time_item_label), ""));
        adaptBottomLine(list);
        // Starts a new section only if the previous one did not already end in a blank row.
        addDivider(list);
        if (mDevice.getIsIPCDevice() ){
            if (mChannel.getIsSupportAudio()){
                String hint = Utility.getResString(R.string.remote_config_page_video_section_sound_description);
                // The toggle's initial state comes from the audio flag stored in the channel's
                // database record, which setSoundOpenData updates after a successful set.
                list.add(new ToggleItem(AUDIO, Utility.getResString(R.string.remote_config_page_video_section_sound_label), mChannel.getDBChannelInfo().getIsEncodeAudio(),false, hint));
            }
            if (mChannel != null) {
                LedState ledState = mChannel.getChannelRemoteManager().getLedState();
                // States are read from the cached LedState filled by the LED request. An infrared
                // state of 0 or 2 shows the auto label, any other value or a missing state shows
                // the keep-off label; the indicator shows on only for state 1.
                boolean isInfraredOpen = ledState != null && (ledState.getInfraredLightState() == 0 || ledState.getInfraredLightState() == 2);
                boolean isStatusLedOpen = ledState != null && ledState.getIndicatorLightState() == 1;
                if (mChannel.getIsSupportInfraredLed()) {
                    list.add(new RemoteSubItem(false, INFRARED_LIGHT
                            , Utility.getResString(R.string.remote_config_page_led_section_led_item_label)
                            , Utility.getResString(isInfraredOpen ? R.string.common_view_auto : R.string.remote_infrared_light_page_keep_off)));
                }

                if (mChannel.getIsSupportFloodlight())
                {
                    list.add(new RemoteSubItem(false, IPC_FLOOD_LIGHT_ITEM
                            , Utility.getResString(R.string.common_spotlight), ""));
                }
                if (mChannel.getIsSupportIndicatorLight()) {
                    list.add(new RemoteSubItem(false, STATE_LED_LIGHt
                            , Utility.getResString(R.string.remote_config_page_tip_light_section_led_item_label)
                            , Utility.getResString(isStatusLedOpen ? R.string.common_view_on_button : R.string.common_view_off_full)));
                }
            }
        }

        // Marks the last sub-item row of the light section as having a full-width bottom line; if
        // the section added no sub-item, nothing changes.
        adaptBottomLine(list);

        list.add(new BlankItem());
        // The reboot button also requires the device to report reboot support, whereas restore is
        // offered to every admin.
        if (mDevice.getHasAdminPermission() && mDevice.getIsSupportReboot()) {
            list.add(new RemoteButtonItem(REBOOT, Utility.getResColor(R.color.common_blue_text),true));
        }
        if (mDevice.getHasAdminPermission()) {
            list.add(new RemoteButtonItem(RESTORE, Utility.getResColor(R.color.common_red_text)));
        }
        list.add(new BlankItem());
        list.add(new BlankItem());
        list.add(new BlankItem());
        return list;
    }

    /**
     * Appends a blank separator unless the list is empty or already ends with one, so that two
     * blank rows never stack.
     */
    private void addDivider(ArrayList<Viewable> list) {
        if (list.isEmpty()) {
            return;
        }
        if (!(list.get(list.size() - 1) instanceof BlankItem)) {
            list.add(new BlankItem());
        }
    }

    @Override
    protected void onFragmentVisible() {
        // Rebuilds the rows whenever the fragment becomes visible, so values changed on a sub-page
        // (for example the light modes) appear on return.
        mRecyclerAdapter.loadData(getItems());
        super.onFragmentVisible();
    }

    /**
     * Reads the last element without a size check, so callers must pass a non-empty list; only a
     * trailing RemoteSubItem is changed.
     */
    private void adaptBottomLine(ArrayList<Viewable> list) {
        Viewable viewable = list.get(list.size() - 1);
        if (viewable instanceof RemoteSubItem) {
            ((RemoteSubItem) viewable).setBottomLineFill(true);
        }
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }

    @Override
    public void onItemEvent(String item, boolean checked, Bundle bundle) {
        if (VIDEO_STANDARD.equals(item)) {
            goToSubFragment(new VideoStandardFragment());
        } else if (DATE_TIME.equals(item)) {
            reportEvent("remoteEnterDayAndTime");
            goToSubFragment(new DateAndTimeFragment());
        } else if (CHANGE_PASSWORD.equals(item)) {
            reportEvent("remoteEnterChangePassword");
            goToSubFragment(new ChangePwFragment());
        } else if (USER_MANAGEMENT.equals(item)) {
            reportEvent("remoteEnterUserManage");
            goToSubFragment(new UserManagementFragment());
        } else if (UPGRADE.equals(item)) {
            reportEvent("remoteUpgrade");
            goToSubFragment(new NasAutoUpgradeFragment());
        } else if (STORAGE.equals(item)) {
            reportEvent("remoteStorage");
            goToSubFragment(new HDDFragment());
        } else if (REBOOT.equals(item)) {
            reportEvent("remoteReboot");
            rebootDevice();
        } else if (RESTORE.equals(item)) {
            reportEvent("remoteRestore");
            restoreDevice();
        } else if (INFRARED_LIGHT.equals(item)) {
            goToLightControlPage(true);
        } else if(STATE_LED_LIGHt.equals(item)){
            goToLightControlPage(false);
        } else if (AUDIO.equals(item)){
            // The toggle sends the set command only for admins and then shows the nav progress,
            // which setSoundOpenData's callbacks stop on success or failure.
            if(mDevice.getHasAdminPermission()){
                setSoundOpenData(checked);
                mNav.showProgress();
            }
        } else if (IPC_FLOOD_LIGHT_ITEM.equals(item)) {
            goToSubFragment(new RemoteFloodlightSettingFragment());
        }
    }

    /**
     * One LightControlFragment serves both lights; the IS_INFRARED argument tells it whether to
     * edit the infrared light or the indicator light.
     */
    private void goToLightControlPage(boolean isInfrared) {
        LightControlFragment lightControlFragment = new LightControlFragment();
        Bundle args = new Bundle();
        args.putBoolean("IS_INFRARED", isInfrared);
        lightControlFragment.setArguments(args);
        goToSubFragment(lightControlFragment);
    }

    /**
     * A successful reply decrements waitCount and may finish loading; a failed send or a non-OK
     * reply shows the failed state without changing the count, and a retry then resets it.
     */
    public void getLEDData() {
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.remoteGetLEDJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E sdk_error, int last_error) {
                loadFail();
            }
        }, BC_CMD_E.E_BC_CMD_GET_LED_STATE, mGetLedCallback = new ICallbackDelegate() {
            @Override
            public void resultCallback(Object sender, BC_RSP_CODE bcRspCode, Bundle params) {
                if (BC_RSP_CODE.E_BC_RSP_OK != bcRspCode) {
                    loadFail();
                    return;
                }
                waitCount--;
                loadSuccess();
            }
        });
    }

    /**
     * Any response code, success or not, dismisses the loading dialog and finishes the host
     * activity, because the device is restarting either way.
     */
    ICallbackDelegate rebootDelegate = new ICallbackDelegate() {
        @Override
        public void resultCallback(Object sender, BC_RSP_CODE bcRspCode, Bundle parm) {
            Log.d("TAG", "resultCallback: " +bcRspCode.getValue());
            loadingDialog.dismiss();
            getActivity().finish();
        }
    };

    /**
     * Asks for confirmation first. A failure to send the command dismisses the dialog and returns
     * to the bottom fragment instead of finishing the activity.
     */
    private void rebootDevice() {
        if (!mDevice.getHasAdminPermission()) {
            BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
            return;
        }
        new BCDialogBuilder(getContext())
                .setPositiveButton(R.string.common_dialog_yes_button, (dialog, which) -> {
                    dialog.dismiss();
                    loadingDialog = new LoadingDialog(getContext());
                    loadingDialog.show();
                    mDevice.postAsync(new Device.DeviceCommand() {
                        @Override
                        public int sendCommand() {
                            return mDevice.remoteRebootDeviceJni();
                        }

                        @Override
                        public void onFail(BC_DEVICE_STATE_E sdk_error, int last_error) {
                            loadingDialog.dismiss();
                            backToBottomFragment();
                        }
                    }, BC_CMD_E.E_BC_CMD_REBOOT, rebootDelegate);
                }).setNegativeButton(R.string.common_dialog_no_button, (dialog, which) -> {

                }).setTitle(R.string.common_Reboot).setMessage(R.string.remote_config_reboot_dialog_message).show();

    }

    ICallbackDelegate restoreCallback = new ICallbackDelegate() {
//        点击确定后，等待device返回
        @Override
        public void resultCallback(Object sender, BC_RSP_CODE bcRspCode, Bundle parm) {
            // A timeout is handled the same as success; any other code dismisses the dialog and
            // returns to the bottom fragment.
            if (BC_RSP_CODE.E_BC_RSP_OK != bcRspCode && BC_RSP_CODE.E_BC_RSP_TIMEOUT != bcRspCode) {
                loadingDialog.dismiss();
                backToBottomFragment();
                return;
            }
            // Replies from other devices are ignored so that only the device being restored is
            // reset.
            if (sender != mDevice) {
                return;
            }
            if (mDevice != null) {
                // After a 4000 ms delay the device is closed and its stored credentials are reset
                // to the user name "admin" and the device's default password. The UI part then
                // runs on the main thread, saves the device to the database and SDK, and either
                // finishes a RemoteActivity host or goes back to the bottom fragment; it is
                // skipped if the fragment is detached by then.
                mDevice.postDelayed(() -> {
                    mDevice.closeDevice();
                    mDevice.setUserName("admin");
                    mDevice.setPassword(mDevice.getDefaultPassword());
                    mUIHandler.post(() -> {
                        if (isDetached()) {
                            return;
                        }
                        GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mDevice);
                        loadingDialog.dismiss();
                        FragmentActivity activity = getActivity();
                        if (activity instanceof RemoteActivity) {
                            activity.finish();
                        } else {
                            backToBottomFragment();
                        }
                    });
                }, 4000);
            }
        }
    };

    private void restoreDevice() {
        if (!mDevice.getHasAdminPermission()) {
            BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
            return;
        }
        // The dialog is told whether the device supports Wi-Fi; only the save button starts the
        // restore, and cancel just closes the dialog.
        RestoreDialog restoreDialog = new RestoreDialog(getContext(), mDevice.getIsSupportWifi());
        restoreDialog.setOnClickListener(view -> {
            if (view == restoreDialog.cancelButton) {
                restoreDialog.dismiss();
            } else if (view == restoreDialog.saveButton) {
                restoreDialog.dismiss();
                loadingDialog = new LoadingDialog(getContext());
                loadingDialog.show();
                mDevice.postAsync(new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        return mDevice.remoteRestoreDeviceJni();
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E sdk_error, int last_error) {
                        backToBottomFragment();
                        loadingDialog.dismiss();
                    }
                }, BC_CMD_E.E_BC_CMD_RESTORE, restoreCallback);
            }
        });
        restoreDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes every delegate this fragment may have registered so device replies arriving
        // after destruction do not reach this fragment's views.
        CMDSubscriptionCenter.unsubscribe(mDevice, rebootDelegate);
        CMDSubscriptionCenter.unsubscribe(mDevice, restoreCallback);
        CMDSubscriptionCenter.unsubscribe(mDevice, mGetCallback);
        CMDSubscriptionCenter.unsubscribe(mDevice, mGetCompressCallback);
        CMDSubscriptionCenter.unsubscribe(mDevice, mSetCompressCallback);
        CMDSubscriptionCenter.unsubscribe(mDevice, mGetLedCallback);

    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    ICallbackDelegate mGetCallback = new ICallbackDelegate() {
        @Override
        public void resultCallback(Object sender, BC_RSP_CODE bcRspCode, Bundle params) {
            // Timeouts and other non-OK codes are ignored silently; only an OK reply refreshes the
            // rows.
            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == bcRspCode) {
                return;
            }
            if (BC_RSP_CODE.E_BC_RSP_OK != bcRspCode) {
                return;
            }
            mRecyclerAdapter.loadData(getItems());
        }
    };

    /**
     * Requests the system general config and the HDD config, and both replies share mGetCallback
     * to refresh the list. Send failures are ignored, so the page stays usable without this data.
     */
    private void configVideoStandard() {
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.remoteGetSysGeneralCfgJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E sdk_error, int last_error) {

            }
        }, BC_CMD_E.E_BC_CMD_GET_SYS, mGetCallback);

        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.remoteGetHddJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E sdk_error, int last_error) {

            }
        }, BC_CMD_E.E_BC_CMD_GET_HDD_CFG, mGetCallback, 20);
    }

    /**
     * Fetches the channel's encode config, which fills the cached EncodeCurrentSel that
     * setSoundOpenData later needs. A null channel shows the error tag and a null device returns
     * quietly; in both cases waitCount stays raised, so the loading view does not hide on its own.
     */
    public void getSoundOpenData() {
        //get所需要的resolution等数据
        if (mChannel == null) {
            Utility.showErrorTag();
            return;
        }
        if (mDevice == null) {
            return;
        }
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.remoteGetEncodeCfgJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E sdk_error, int last_error) {
                loadFail();
            }
        }, BC_CMD_E.E_BC_CMD_GET_COMPRESS, mGetCompressCallback = new ICallbackDelegate() {
            @Override
            public void resultCallback(Object sender, BC_RSP_CODE bcRspCode, Bundle params) {
                if (BC_RSP_CODE.E_BC_RSP_OK != bcRspCode) {
                    loadFail();
                    return;
                }
                waitCount--;
                loadSuccess();
            }
        });
    }

    private void loadFail() {
        // Keeps the load view visible in its failed state; its retry listener calls getData again.
        mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
    }

    /**
     * Sends a set that changes only the audio flag. It copies resolution ID, frame rate, bit rate,
     * width and height for the main, sub and extended streams from the cached encode selection and
     * applies openSound to all three streams.
     */
    public void setSoundOpenData(boolean openSound) {
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Returns -1 without building a request when no encode selection has been cached
                // yet, which happens if getSoundOpenData has not succeeded.
                if( mChannel.getChannelRemoteManager().getEncodeCurrentSel() == null) {
                    return -1;
                }
                //先get再set
                EncodeCurrentSel cfg = mChannel.getChannelRemoteManager().getEncodeCurrentSel();
                EncodeSel mainSel = cfg.getMainEncodeSel();
                EncodeCFG mainCfg = mainSel.getEncodeCFG();
                EncodeSel subSel = cfg.getSubEncodeSel();
                EncodeCFG subCfg = subSel.getEncodeCFG();
                EncodeSel extSel = cfg.getExtendsEncodeSel();
                EncodeCFG extCfg = extSel.getEncodeCFG();

                return mChannel.remoteSetEncodeCfgJni(openSound,
                        mainCfg.getResolutionID(), mainCfg.getFrameRate(), mainCfg.getBitRate(), mainSel.getWidth(), mainSel.getHeight(),
                        openSound, subCfg.getResolutionID(), subCfg.getFrameRate(), subCfg.getBitRate(), subSel.getWidth(), subSel.getHeight(),
                        openSound, extCfg.getResolutionID(), extCfg.getFrameRate(), extCfg.getBitRate(), extSel.getWidth(), extSel.getHeight());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E sdk_error, int last_error) {
                setFail();
            }
        }, BC_CMD_E.E_BC_CMD_SET_COMPRESS, mSetCompressCallback = (sender, bcRspCode, parm) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != bcRspCode) {
                setFail();
                return;
            }
            // On success the audio flag is persisted to the channel's database record, which
            // getItems reads to draw the toggle.
            DBChannelInfo dbChannelInfo = mChannel.getDBChannelInfo();
            dbChannelInfo.setIsEncodeAudio(openSound);
            DBManager.getInstance().updateChannelInfo(dbChannelInfo);

            // The cached selection is replaced with a clone of itself, so the manager holds a new
            // object rather than the instance read before the set.
            EncodeCurrentSel tmp = (EncodeCurrentSel)mChannel.getChannelRemoteManager().getEncodeCurrentSel().clone();
            mChannel.getChannelRemoteManager().setEncodeCurrentSel(tmp);

            mChannel.updateClearName();
            mRecyclerAdapter.loadData(getItems());
            mNav.stopProgress();
        });
    }

    private void loadSuccess() {
        // Only the reply that brings waitCount to zero rebuilds the rows and hides the loading
        // view; earlier successes just decrement the count.
        if (waitCount == 0){
            mRecyclerAdapter.loadData(getItems());
            mLoadDataView.setVisibility(View.GONE);
        }
    }

    private void setFail() {
        // Rebuilding from unchanged state moves the audio toggle back to its stored value after a
        // failed set, and the toast reports the failure.
        mRecyclerAdapter.loadData(getItems());
        mNav.stopProgress();
        Utility.showToast(R.string.common_setting_info_failed);
    }
}
