/*
 * Shows and edits one device's cloud-recording settings: an upload switch, a recording-clarity
 * item, an upgrade entry and an unbind action. When the page becomes visible it loads the device's
 * cloud config through an asynchronous device command. For devices whose stream type the server
 * controls, it also fetches the account's storage subscription and the bound-device list, which
 * may lead to a lab-feature query. Each load sets its own wait flag, and setViewOnFinish fills the
 * items only once all three flags are clear, so whichever load finishes last renders the page.
 * Toggling upload flips the switch first and flips it back on failure, while unbinding posts a
 * removal request and returns to the previous page.
 */
package com.android.bc.account.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.CloudStorage.bean.CommonMessageBean;
import com.android.bc.R;
import com.android.bc.URLRequest.VideoCloud.RemoveDeviceFromVideoPlanRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.account.BasicPlan.BasicPlanFragment;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.remoteConfig.CloudUpdateDeviceActivity;
import com.android.bc.remoteConfig.RemoteLoadStateHeaderBar;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sysconfig.SettingsItemLayout;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud upload page
 */
public class CloudConfigUploadFragment extends BCFragment implements View.OnClickListener, BaseRequest.Delegate
{
    /**
     * Request code used when starting ConfigCloudStreamActivity from the clarity item.
     */
    public static final int CONFIG_STREAM = 0x14d;
    /**
     * Boolean argument: when true, setViewOnFinish forces the upload switch on and sends a set
     * command once loading completes.
     */
    public static final String OPEN_UPLOAD_KEY = "OPEN_UPLOAD_KEY";
    /**
     * Argument key whose string value becomes the navigation bar title.
     */
    public static final String DEVICE_MODEL_NAME_KEY = "DEVICE_MODEL_NAME_KEY";
    /**
     * Load-state header; its retry listener restarts all the loads.
     */
    private RemoteLoadStateHeaderBar mLoadingView;
    /**
     * Captured when the fragment instance is created, whereas onFragmentVisible checks the current
     * global device again rather than this field.
     */
    private Device mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();

    // Cloud upload switch
    private SettingsItemLayout mSilUpgrade;
    private SettingsItemLayout mSilUpload;
    private SettingsItemLayout mSilChooseStream;

    // navigation bar
    private BCNavigationBar mNav;

    /**
     * Kept so that a repeated unbind or onDestroy can cancel the request that is still pending.
     */
    private RemoveDeviceFromVideoPlanRequest mRemoveDeviceFromPlanRequest;
    /**
     * Built lazily on the first unbind and reused for later attempts.
     */
    private BaseRequest.Delegate mRemoveDeviceFromPlanCallback;
    /**
     * Read from the "DEVICE_UID" argument and used only as the uid sent in the removal request;
     * other lookups use mSelGlobalDevice's uid.
     */
    private String mSelUid;

    //Whether to wait for the result of the device
    private boolean mWaitForDevice;
    /**
     * True while the bound-device list query, and possibly the lab query after it, is pending.
     */
    private boolean mWaitServerAbility;
    /**
     * True while the storage-subscription request is pending.
     */
    private boolean mWaitforceUnbindCheck;
    /**
     * Set when the server disables the main stream, or when the lab feature is active but not
     * enabled for this model; setStreamItem then moves a clear selection down, and the flag is
     * passed to the stream chooser.
     */
    private boolean serverDisallowClear;
    /**
     * Set when the lab feature is active and enabled for this model; only forwarded to the stream
     * chooser.
     */
    private boolean showLabTip;
    private TextView mTvUnbind;
    private TextView mTv;
    /**
     * JSON array text taken from the subscription response's "devicesList" field, parsed by
     * setStreamTypeFromServer.
     */
    private String deviceListJson;
    /**
     * Only ever set to true, when the server reports type "auto" for this device; it makes
     * setStreamItem use the device's own selection.
     */
    private boolean mServerStreamAuto;
    /**
     * Server stream type compared in setStreamItem against "main", "ext" and "sub"; it stays null
     * when no entry matches this device's uid.
     */
    private String mType;
    /**
     * Defaults to true so that devices without server data keep the balanced option; overwritten
     * from the bound-device feature set.
     */
    private boolean extStreamEnabled = true;
    /**
     * Set when the subscription's device list lacks this uid; showOnSuccess then keeps the upload
     * and clarity items hidden.
     */
    private boolean mNotInSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.cloud_config_upload_fragment, container, false);
    }

    @Override
    protected void onFragmentVisible()
    {
        super.onFragmentVisible();
        // With no current device, every item is hidden and no load starts.
        if (GlobalAppManager.getInstance().getCurrentGlDevice() != null)
        {
            //Load the cloud configuration from the device
            mLoadingView.setMode(0);
            // The server-ability query is started in onViewCreated, so only the device config and
            // the subscription check are restarted here.
            getCloudCfg();
            // The subscription check runs only for server-controlled devices; otherwise its wait
            // flag stays false and setViewOnFinish does not wait for it.
            if (mSelGlobalDevice.getIsSupportServerControlStreamType())
            {
                forceUnbindCheck();
            }
        } else
        {
            mLoadingView.setVisibility(View.GONE);
            mSilUpgrade.setVisibility(View.GONE);
            mSilUpload.setVisibility(View.GONE);
            mSilChooseStream.setVisibility(View.GONE);
        }

    }

    /**
     * Shows only the upload and clarity items; the upgrade item's visibility is not changed here.
     */
    private void showOnSuccess()
    {
        if (mNotInSubscription)
        {
            return;
        }
        mSilUpload.setVisibility(View.VISIBLE);
        mSilChooseStream.setVisibility(View.VISIBLE);
    }

    /**
     * Scans deviceListJson for the first object whose "uid" matches this device, ignoring case,
     * and reads its stream.type. For example, [{"uid":"abc","stream":{"type":"auto"}}] with device
     * uid "ABC" gives mType "auto" and sets mServerStreamAuto. A missing key throws JSONException,
     * which is only printed, so mType keeps its earlier value.
     */
    private void setStreamTypeFromServer()
    {
        if (mSelGlobalDevice.getIsSupportServerControlStreamType())
        {
            try
            {
                JSONArray jsonArray = new JSONArray(deviceListJson);
                for(int i = 0;i<jsonArray.length();i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if(mSelGlobalDevice.getDeviceUid().equalsIgnoreCase(jsonObject.getString("uid"))){
                        JSONObject jsonObject1 = jsonObject.getJSONObject("stream");
                        mType =  jsonObject1.getString("type");
                        if(!TextUtils.isEmpty(mType)&&"auto".equals(mType)){
                            mServerStreamAuto = true;
                        }
                        break;
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes both device-command callbacks registered through postAsync and cancels any pending
     * unbind request.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mConfigAutoUploadCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mGetCallbackDelegate);
        if (mRemoveDeviceFromPlanRequest != null)
        {
            mRemoveDeviceFromPlanRequest.cancelTask();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mLoadingView = view.findViewById(R.id.page_header);
        // Retry restarts all three loads; unlike onFragmentVisible, it calls forceUnbindCheck
        // whatever the device's server-control support.
        mLoadingView.setRemoteHeaderViewListener(new RemoteLoadStateHeaderBar.RemoteHeaderViewListener() {
            @Override
            public void onRetryClick(View v) {
                mLoadingView.setMode(0);
                getCloudCfg();
                getServerAbilityInfo();
                forceUnbindCheck();
            }

            @Override
            public void onGoConfigBatteryDeviceWifiClick(View v) {

            }

            @Override
            public void onGoSetupWizardClick(View v) {

            }

            @Override
            public void onPasswordErrorClick(View v) {

            }

            @Override
            public Device getSelectedDevice() {
                return null;
            }
        });

        mSilUpload = view.findViewById(R.id.sil_upload);
        mSilUpgrade = view.findViewById(R.id.sil_upgrade);
        mSilChooseStream = view.findViewById(R.id.sil_choose_stream);

        mSilUpload.setText(R.string.sidebar_page_cloud_record_item);
        //清晰度
        mSilChooseStream.setText(R.string.cloud_store_settings_page_record_clarity);
        //升级
        mSilUpgrade.setText(R.string.common_view_upgrade_button);
        mTvUnbind = view.findViewById(R.id.tv_unbind);
        mTv = view.findViewById(R.id.tv);
        mTvUnbind.setOnClickListener(this);
        mSilUpgrade.setOnClickListener(this);
        mSilChooseStream.setOnClickListener(this);
        mSilUpload.setOnClickListener(this);

        //Initialize Navigation Bar
        mNav = view.findViewById(R.id.nav);
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.getLeftButton().setOnClickListener((View v) -> onBackPressed());
        // Arguments are optional; without them, the title and mSelUid stay unset.
        if (getArguments() != null)
        {
            //Obtain device model information
            mNav.setTitle(getArguments().getString(DEVICE_MODEL_NAME_KEY));
            //Obtain uid to discern which device bound to the cloud
            mSelUid = getArguments().getString("DEVICE_UID");
        }
        // The server-ability query starts once per view creation; afterwards only the retry button
        // repeats it.
        if (mSelGlobalDevice != null)
        {
            getServerAbilityInfo();
        }
    }

    /**
     * Sets the wait flag before sending; the response goes to this fragment's own onConfirm and
     * onReject, because the fragment is returned as the delegate.
     */
    private void forceUnbindCheck()
    {
        mWaitforceUnbindCheck = true;
        new GetRequest() {

            @Override
            protected String getUrl() {
                return URL_ACCOUNT_API  + "/users/@me/storage-subscription";
            }

            @Override
            protected Delegate getDelegate() {
                return CloudConfigUploadFragment.this;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return getHeaderWithToken();
            }

            @Override
            protected Map<String, String> getParamsMap() {
                return null;
            }
        }.sendRequestAsync();

    }

    /**
     * Expects "devices", an array of uid strings, and "devicesList", the JSON text parsed by
     * setStreamTypeFromServer. For example, devices ["A1","B2"] with device uid "b2" matches
     * ignoring case, so the device counts as subscribed. Any parse error shows a toast and goes to
     * onLoadFail.
     */
    @Override
    public void onConfirm(String response) {
        mWaitforceUnbindCheck = false;
        try {

            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("devices");
            deviceListJson = jsonObject.getString("devicesList");
            // Parses the stream type before the membership check, so mType is ready when
            // setViewOnFinish calls setStreamItem.
            setStreamTypeFromServer();
            boolean contains = false;
            for(int i = 0; i < jsonArray.length(); i++){
                if(jsonArray.getString(i).equalsIgnoreCase(mSelGlobalDevice.getDeviceUid()))
                {
                    contains = true;
                    break;
                }
            }
            mNotInSubscription = !contains;
            // An unsubscribed device shows the hint text and hides all three items, and
            // showOnSuccess will not show them again.
            if (!contains) {
                mTv.setVisibility(View.VISIBLE);
                mSilUpload.setVisibility(View.GONE);
                mSilChooseStream.setVisibility(View.GONE);
                mSilUpgrade.setVisibility(View.GONE);
            }
            // Still called for unsubscribed devices so the header leaves its loading mode once the
            // other loads finish.
            setViewOnFinish();
        } catch (JSONException e) {
            Utility.showToast("unknown parse json error");
            onLoadFail();
            return;
        }

    }

    /**
     * Only the subscription request uses this fragment as its delegate; the unbind and lab
     * requests have their own delegates.
     */
    @Override
    public void onReject(int reason, String json) {
        onLoadFail();
    }

    /**
     * Handles set-config results; the switch was already flipped before the command was sent, so
     * the switch shows the requested state. On timeout or any non-OK code it is flipped back with
     * a toast; on OK the cached isAutoUpload is updated to match the switch.
     */
    private final ICallbackDelegate mConfigAutoUploadCallback = new ICallbackDelegate()
    {
        @Override
        public void resultCallback(Object sender, BC_RSP_CODE eResponse, Bundle bundle)
        {
            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == eResponse)
            {
                mSilUpload.setSelected(!mSilUpload.isSelected());
                Utility.showToast(R.string.common_operate_failed);
                mNav.stopProgress();
                return;
            }
            if (BC_RSP_CODE.E_BC_RSP_OK != eResponse)
            {
                mSilUpload.setSelected(!mSilUpload.isSelected());
                Utility.showToast(R.string.common_operate_failed);
            } else
            {
                mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo.isAutoUpload =
                        mSilUpload.isSelected();
            }
            mNav.stopProgress();
        }
    };

    /**
     * The device's reply arrives at mGetCallbackDelegate; onFail covers a command that could not
     * be sent.
     */
    private void getCloudCfg()
    {
        mWaitForDevice = true;
        mSelGlobalDevice.postAsync(new Device.DeviceCommand()
        {
            @Override
            public int sendCommand()
            {

                return mSelGlobalDevice.getCloudCfgJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode)
            {
                onLoadFail();
            }
        }, BC_CMD_E.E_BC_CMD_GET_CLOUD_CFG, mGetCallbackDelegate);
    }

    /**
     * On success it clears mWaitForDevice and tries to render; on failure the flag stays set and
     * the header shows the failure mode.
     */
    private final ICallbackDelegate mGetCallbackDelegate = new ICallbackDelegate()
    {
        @Override
        public void resultCallback(Object sender, BC_RSP_CODE eResponse, Bundle bundle)
        {
            if (BC_RSP_CODE.E_BC_RSP_OK != eResponse)
            {
                onLoadFail();
            } else
            {
                mWaitForDevice = false;
                setViewOnFinish();
            }
        }
    };

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // The chooser opens only with a loaded cloud config and a non-empty stream ability
            // list; otherwise the tap does nothing.
            case R.id.sil_choose_stream:
                if (getContext() == null
                        || mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo == null)
                {
                    break;
                }
                int[] streamAbilityList = mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo
                        .streamAbilityList;
                if (streamAbilityList == null || streamAbilityList.length <= 0)
                {
                    break;
                }
                // Passes the server type and the server and lab flags so the chooser can limit its
                // options.
                Intent intent = new Intent(getActivity(), ConfigCloudStreamActivity.class);
                intent.putExtra("type", mType);
                intent.putExtra("showLabTip", showLabTip);
                intent.putExtra("serverDisallowClear", serverDisallowClear);
                intent.putExtra("extStreamEnabled", extStreamEnabled);
                startActivityForResult(intent, CONFIG_STREAM);
                break;

            case R.id.sil_upgrade:
                doUpgrade();
                break;

            case R.id.sil_upload:
                realToggleUpload();
                break;
            // Asks for confirmation; only the positive button starts the removal.
            case R.id.tv_unbind:
                new BCDialogBuilder(getContext())
                        .setTitle(Utility.getResString(R.string.common_unbind))
                        .setMessage(R.string.cloud_store_settings_page_unbind_cloud_dialog_msg)
                        .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDeviceFromPlan();
                            }
                        })
                        .setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;

            default:
        }
    }


    /**
     * Cancels any earlier request first, so only the latest removal is pending, then sends one
     * with mSelUid.
     */
    private void removeDeviceFromPlan()
    {
        if (mRemoveDeviceFromPlanRequest != null)
        {
            mRemoveDeviceFromPlanRequest.cancelTask();
        }
        if (mRemoveDeviceFromPlanCallback == null)
        {
            mRemoveDeviceFromPlanCallback = new BaseRequest.Delegate() {
                @Override
                public void onConfirm(String response) {
                    // Success needs a parsed bean that reports success; anything else is sent to
                    // onReject(-1, ""), which shows the unbind-failed toast.
                    CommonMessageBean result = new Gson().fromJson(response, CommonMessageBean.class);
                    if (result != null && result.isSuccess()) {
                        // Does not navigate once the fragment is detached.
                        if (isDetached()) {
                            return;
                        }
                        stopUnbindProgress();
                        // Marks the previous page to refresh because the device left the plan; a
                        // plain back press sets this to false.
                        BasicPlanFragment.setWillRefreshOnBack(CloudConfigUploadFragment.this, true);
                        backToLastFragment();
                    } else {
                        onReject(-1, "");
                    }

                }

                @Override
                public void onReject(int reason, String json) {
                    if (!isDetached()) {
                        Utility.showToast(R.string.common_unbind_failed);
                        stopUnbindProgress();
                    }
                }
            };
        }

        mRemoveDeviceFromPlanRequest = new RemoveDeviceFromVideoPlanRequest(mRemoveDeviceFromPlanCallback, mSelUid);
        mRemoveDeviceFromPlanRequest.sendRequestAsync();
    }

    private void stopUnbindProgress()
    {

    }

    /**
     * Registers the device and its first unsorted channel as the global edit targets, then reads
     * the current global channel. A low-power channel gets an informational dialog instead of the
     * update page.
     */
    private void doUpgrade()
    {
        GlobalAppManager.getInstance().setEditDevice(mSelGlobalDevice);
        GlobalAppManager.getInstance().setEditChannel(mSelGlobalDevice.getChannelAtIndexUnsorted(0));
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        if (channel != null && channel.mIsLowPower)
        {
            new BCDialogBuilder(getContext())
                    .setTitle(R.string.common_view_upgrade_button)
                    .setMessage(R.string.update_config_page_low_battery_upgrade_dialog_message)
                    .setPositiveButton(R.string.common_dialog_ok_button, null)
                    .create()
                    .show();
        } else
        {
            Intent intent = new Intent(getActivity(), CloudUpdateDeviceActivity.class);
            startActivity(intent);
        }
    }


    /**
     * Returns true so the back press is consumed after navigating to the previous page.
     */
    @Override
    public boolean onBackPressed()
    {
        BasicPlanFragment.setWillRefreshOnBack(this, false);
        backToLastFragment();
        return true;
    }

    /**
     * Needs a loaded cloud config. The switch is flipped first and its new value is sent with the
     * current selected stream list; for example, off becomes selected, the command carries true,
     * and any failure path flips it back to off.
     */
    private void realToggleUpload()
    {
        if (mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo == null)
        {
            Utility.showToast(R.string.common_operate_failed);
            return;
        }
        mNav.showProgress();
        mSilUpload.setSelected(!mSilUpload.isSelected());
        mSelGlobalDevice.postAsync(new Device.DeviceCommand()
        {
            @Override
            public int sendCommand()
            {
                return mSelGlobalDevice.setCloudCfgJni(
                        mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo.selectedStreamList,
                        mSilUpload.isSelected());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode)
            {
                // Command could not be sent: undo the optimistic flip and stop the progress shown
                // in the navigation bar.
                mSilUpload.setSelected(!mSilUpload.isSelected());
                Utility.showToast(R.string.common_operate_failed);
                mNav.stopProgress();
            }
        }, BC_CMD_E.E_BC_CMD_SET_CLOUD_CFG, mConfigAutoUploadCallback);
    }

    /**
     * Returns until the subscription, server-ability and device wait flags are all clear, so only
     * the load that finishes last fills the items from the cached cloud config.
     */
    private void setViewOnFinish()
    {
        if (mWaitforceUnbindCheck || mWaitServerAbility || mWaitForDevice)
        {
            return;
        }
        mLoadingView.setMode(-1);
        showOnSuccess();
        boolean isAutoUpload = mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo.isAutoUpload;
        mSilUpload.setSelected(isAutoUpload);

        setStreamItem();
        // With OPEN_UPLOAD_KEY set, each time rendering completes the switch is forced on and a
        // set command with true is sent; responses go through mConfigAutoUploadCallback, which
        // flips the switch back on failure.
        if (getArguments() != null && getArguments().getBoolean(OPEN_UPLOAD_KEY))
        {
            mSilUpload.setSelected(true);
            mSelGlobalDevice.postAsync(new Device.DeviceCommand()
            {
                @Override
                public int sendCommand()
                {
                    return mSelGlobalDevice.setCloudCfgJni(
                            mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo.selectedStreamList,
                            true);
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E state, int errorCode)
                {


                }
            }, BC_CMD_E.E_BC_CMD_SET_CLOUD_CFG, mConfigAutoUploadCallback);
        }
    }

    /**
     * Picks the clarity index shown by setUpStream: 0 clear, 1 balanced, 2 fluent. For a
     * server-controlled device that is not "auto", the index is mapped from mType, and an empty or
     * unknown type gives -1. Otherwise the device's first selected stream is used and then lowered
     * to fit server limits. For example, a device value of 0 with serverDisallowClear true and
     * extStreamEnabled false becomes 2.
     */
    private void setStreamItem()
    {
        int index = 2;
        if (mSelGlobalDevice.getIsSupportServerControlStreamType() && !mServerStreamAuto)
        {
            if (!TextUtils.isEmpty(mType))
            {
                if ("main".equals(mType))
                {
                    index = 0;
                } else if ("ext".equals(mType))
                {
                    index = 1;
                } else if ("sub".equals(mType))
                {
                    index = 2;
                } else
                {
                    index = -1;
                }
            } else
            {
                index = -1;
            }
            setUpStream(index);
        } else
        {
            // Precondition: selectedStreamList has at least one entry.
            index = mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo.selectedStreamList[0];
            if (mSelGlobalDevice.getIsSupportServerControlStreamType())
            {
                if (index == 0 && serverDisallowClear)
                {
                    if (extStreamEnabled)
                        index = 1;
                    else
                        index = 2;
                } else if (index == 1 && !extStreamEnabled)
                {
                    index = 2;
                }
            }
            setUpStream(index);
        }
    }

    /**
     * Any index other than 0, 1 or 2, such as -1, leaves the end text empty.
     */
    private void setUpStream(int index)
    {
        String type = "";
        switch (index)
        {
            case 0:
                type = ConfigCloudStreamActivity.CLEAR;
                break;
            case 1:
                type = ConfigCloudStreamActivity.BALANCED;
                break;
            case 2:
                type = ConfigCloudStreamActivity.FLUENT;
                break;
            default:
        }
        mSilChooseStream.setEndText(type);
    }

    /**
     * Devices without server control clear the flag at once. Otherwise the first associated entry
     * whose uid matches ends the scan: if the main stream is disabled, rendering proceeds with
     * serverDisallowClear set; if not, checkLabInfo clears the flag later. With no match, the
     * defaults are kept and the flag is cleared.
     */
    private void getServerAbilityInfo()
    {
        if (!mSelGlobalDevice.getIsSupportServerControlStreamType())
        {
            serverDisallowClear = false;
            mWaitServerAbility = false;
        } else
        {
            mWaitServerAbility = true;
            new BindDeviceListManager().queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
                @Override
                public void onSuccess(List<UserDeviceListItemInfo> userDeviceListItemInfos) {
                    for (UserDeviceListItemInfo userDeviceListItemInfo : userDeviceListItemInfos)
                    {
                        if (mSelGlobalDevice.getDeviceUid().equalsIgnoreCase(userDeviceListItemInfo.uid) && userDeviceListItemInfo.getIsAssociated())
                        {
                            boolean allowSwitch = userDeviceListItemInfo.featureSet.mainStreamEnabled;
                            extStreamEnabled = userDeviceListItemInfo.featureSet.extStreamEnabled;
                            if (!allowSwitch)
                            {
                                //Main stream disabled by the server for this associated device
                                serverDisallowClear = true;
                                mWaitServerAbility = false;
                                setViewOnFinish();
                            } else
                            {
                                //Main stream allowed: check the lab feature for this model
                                checkLabInfo(userDeviceListItemInfo);
                            }
                            return;
                        }
                    }
                    mWaitServerAbility = false;
                    setViewOnFinish();
                }

                @Override
                public void onFailed(int reason, String json) {
                    // A failed query leaves mWaitServerAbility set, so rendering waits until a
                    // retry succeeds.
                    onLoadFail();
                }
            });
        }
    }

    /**
     * Clears the subscription wait flag and puts the header in its failure mode, whose retry
     * button restarts the loads; the device and server-ability flags are left as they are.
     */
    private void onLoadFail()
    {
        mWaitforceUnbindCheck = false;
        mWaitforceUnbindCheck = false;
        mWaitforceUnbindCheck = false;
        mLoadingView.setMode(6);
    }

    /**
     * Reads the first element of the lab-features array as a LabBean. Both flags need this model
     * in the feature's model list and status "active", and the enabled flag decides which of the
     * two is set. For example, models ["X"], model "X", active and not enabled give
     * serverDisallowClear true and showLabTip false.
     */
    private void checkLabInfo(UserDeviceListItemInfo finalUserDeviceListItemInfo)
    {
        new GetRequest() {

            @Override
            protected String getUrl() {
                return URL_ACCOUNT_API + "/lab/features/";
            }

            @Override
            protected Delegate getDelegate() {
                return new Delegate() {
                    @Override
                    public void onConfirm(String response) {

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            String responseStr = jsonArray.getString(0);
                            LabBean labBean = new Gson().fromJson(responseStr, LabBean.class);
                            // Called only when the main stream is allowed, so overwriting
                            // serverDisallowClear here cannot clear a server-side restriction.
                            serverDisallowClear = labBean.getMetadata().getModels().contains(finalUserDeviceListItemInfo.model) && labBean.getStatus().equals("active") && !labBean.isEnabled();
                            showLabTip = labBean.getMetadata().getModels().contains(finalUserDeviceListItemInfo.model) && labBean.getStatus().equals("active") && labBean.isEnabled();
                            mWaitServerAbility = false;
                            setViewOnFinish();
                        } catch (JSONException e) {
                            CloudConfigUploadFragment.this.onLoadFail();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReject(int reason, String json) {
                        onLoadFail();
                    }
                };
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return getHeaderWithToken();
            }

            @Override
            protected Map<String, String> getParamsMap() {
                return null;
            }
        }.sendRequestAsync();
    }

    /**
     * Gson target for one lab-feature entry; only status, enabled and metadata.models are read in
     * this fragment.
     */
    private static class LabBean
    {
        private int id;
        private String name;
        private String description;
        private String status;
        private MetadataBean metadata;
        private boolean enabled;

        public int getId()
        {
            return id;
        }

        public void setId(int id)
        {
            this.id = id;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getDescription()
        {
            return description;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }

        public String getStatus()
        {
            return status;
        }

        public void setStatus(String status)
        {
            this.status = status;
        }

        public MetadataBean getMetadata()
        {
            return metadata;
        }

        public void setMetadata(MetadataBean metadata)
        {
            this.metadata = metadata;
        }

        public boolean isEnabled()
        {
            return enabled;
        }

        public void setEnabled(boolean enabled)
        {
            this.enabled = enabled;
        }

        /**
         * Holds the model names that the lab feature applies to.
         */
        public static class MetadataBean
        {
            private List<String> models;


            public List<String> getModels()
            {
                return models;
            }

            public void setModels(List<String> models)
            {
                this.models = models;
            }
        }
    }
}
