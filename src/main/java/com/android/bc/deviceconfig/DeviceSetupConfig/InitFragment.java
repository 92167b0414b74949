/*
 * Drives the loading screen that comes before the device setup wizard: it opens the device passed
 * in the arguments, reads its configuration, and builds the ordered list of wizard pages from what
 * the device reports. getData() runs the chain on the device's own queue: open the device, wait
 * for ability data, query the Wi-Fi signal when needed, then run a batch of remote reads through a
 * MultiTaskUIHandler whose progress drives the bar. Any failure along the way goes through
 * setIsFailed(true), which shows retry and cancel, and retry simply reruns getData(). The finished
 * list is published through a static field on InitStepRootFragment. onDestroy cancels pending
 * tasks and resets the static step counter that the step fragments share.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.bc.BuildConfig;
import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PutJsonRequest;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.component.BCFragment;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.MultiTaskUIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitFragment extends BCFragment
{
    /**
     * Assigned from the arguments inside getData before anything is posted, so the later steps and
     * the global edit device all refer to the same object.
     */
    Device mSelGlobalDevice;
    private Button mRetryBtn;
    private TextView mCancelTv;
    private TextView mStateTv;
    private ImageView mStateImg;
    ProgressBar mProgress;
    private TextView mTitleTv;
    /**
     * Replaced by a new handler for the signal query and again for the batch read; onDestroy
     * cancels only whichever one is current.
     */
    MultiTaskUIHandler mMultiTaskUIHandler;
    /**
     * Rebuilt from scratch each time the batch read succeeds.
     */
    ArrayList<InitStepRootFragment> mPageList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mainPageView = inflater.inflate(R.layout.init_get_page, container, false);

        return mainPageView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        int topPadding = 0;

        // Adds 22dp of top padding when the navigation holder applies, and none otherwise.
        if (ImmersiveEffectUtil.navigationAddHolder())
        {
            topPadding = Utility.dip2px(22);
        }
        view.setPadding(0, topPadding, 0, 0);

        mTitleTv = view.findViewById(R.id.title_tv);
        mTitleTv.setText(R.string.common_view_init_tip);

        mCancelTv = view.findViewById(R.id.cancel_btn);
        mStateImg = view.findViewById(R.id.state_img);
        mProgress = view.findViewById(R.id.progress_bar);
        mStateTv = view.findViewById(R.id.state_tv);
        mRetryBtn = view.findViewById(R.id.retry_btn);

        setListener();
        getData();

        // Runs after getData, which assigns mSelGlobalDevice synchronously, so the edit device is
        // the one from the arguments, or null if it was missing.
        GlobalAppManager.getInstance().setEditDevice(mSelGlobalDevice);
    }

    /**
     * Sends a PUT with the body {"flag":false} to the device's statistics-flag endpoint, built
     * from its UID. No delegate or headers are supplied, so the reply is not handled here. It
     * fires on every getData call, including retries.
     */
    private void closeBatteryStatistics()
    {
        new PutJsonRequest()
        {
            @Override
            protected String getUrl()
            {
                return "https://api.vendor.example/v9.9/devices/" + mSelGlobalDevice.getDeviceUid() + "/statistics/flag";
            }

            @Override
            protected String getJson()
            {
                // If building the JSON throws, null is returned as the body.
                JSONObject obj = new JSONObject();
                try
                {
                    obj.put("flag", false);
                    return obj.toString();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected BaseRequest.Delegate getDelegate()
            {
                return null;
            }

            @Override
            protected Map<String, String> getHeadersMap()
            {
                return null;
            }
        }.sendRequestAsync();
    }

    private void setListener()
    {
        // Retry reruns the whole sequence, starting again from reading the arguments.
        mRetryBtn.setOnClickListener((v)->{
            getData();
        });
        mCancelTv.setOnClickListener((v)->{
            FragmentActivity activity = getActivity();
            if(activity !=null)
            {
                activity.finish();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        if(mMultiTaskUIHandler !=null)
        {
            mMultiTaskUIHandler.cancel();
            mMultiTaskUIHandler = null;
        }
        // Static counter shared with the step fragments; resetting it here makes the next wizard
        // run count from zero again.
        InitStepBaseFragment.mStepNum = 0;
        super.onDestroy();
    }

    private void getData()
    {
        int postDelayTime = 0;
        try
        {
            // An exception here leaves mSelGlobalDevice unchanged, so a missing argument on the
            // first call is caught by the null check below.
            mSelGlobalDevice = getArguments().getParcelable("DEVICE_OBJ");
        }
        catch (Exception ignored)
        {

        }

        if (mSelGlobalDevice == null)
        {
            Utility.showErrorTag();
            return;
        }
        closeBatteryStatistics();
        // Shows the in-progress state and hides retry and cancel before any background work
        // starts.
        setIsFailed(false);
        //set a init value of progress bar.
        mProgress.setProgress(1 + 1);

        // Delay 2s when the device has no ability data yet.
        if (!mSelGlobalDevice.isHasAbilityData())
        {
            postDelayTime = 2000;
        }
        Log.d(getClass().getName(), "fortest (getData) --- postDelayTime = " + postDelayTime);
        // The delay postpones only the wait for ability data; opening the device is posted with no
        // delay.
        final int finalDelayTime = postDelayTime;
        mSelGlobalDevice.post(() ->
        {
            // Runs on the device's queue, off the UI thread; any state other than OPEN_SUCCEED
            // ends on the failure screen.
            mSelGlobalDevice.openDevice();
            final BC_DEVICE_STATE_E currentState = mSelGlobalDevice.getDeviceState();
            if (currentState != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED)
            {
                setIsFailed(true);
                return;
            }
            mSelGlobalDevice.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Wait up to 100 * 200ms for the ability data
                    int sleepCount = 100;
                    // Because of the pre-decrement there are at most 99 sleeps of 200 ms, about
                    // 19.8 s. The check after the loop decides the outcome.
                    while (!mSelGlobalDevice.isHasAbilityData() && --sleepCount > 0)
                    {
                        Utility.threadSleep(200);
                    }
                    if (!mSelGlobalDevice.isHasAbilityData())
                    {
                        setIsFailed(true);
                        return;
                    }

                    // Storage counts as supported if either an HDD or an SD card is.
                    boolean isSupportStorage = mSelGlobalDevice.getIsSupportHDD() || mSelGlobalDevice.getIsSupportSDCard();
                    boolean isSupportWifi = mSelGlobalDevice.getIsSupportWifi();
                    boolean isNVRSupportWifi = mSelGlobalDevice.getIsSupportInitAP();
                    boolean isSupportSambaCloud = JniAPI.nativeGetSupportSamba(mSelGlobalDevice.getDeviceHandle(), 0);

                    // Devices that support Wi-Fi but not the init AP get a signal query first, and
                    // its result decides whether Wi-Fi info is read in the batch. All other
                    // devices pass their init-AP flag straight through as the Wi-Fi flag.
                    if (!isNVRSupportWifi && isSupportWifi)
                    {
                        mMultiTaskUIHandler = new MultiTaskUIHandler();
                        mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_GET_WIFI_SIGNAL, mSelGlobalDevice, 20, () ->
                        {
                            return !BC_RSP_CODE.isFailedNoCallback(mSelGlobalDevice.remoteGetWifiSignalJni());
                        });
                        mMultiTaskUIHandler.start((result) ->
                        {
                            if (result)
                            {
                                // The Wi-Fi info read and the Wi-Fi page are enabled only when the
                                // stored signal value is exactly 100.
                                realGet(isSupportStorage,
                                        100 == mSelGlobalDevice.getDBDeviceInfo().getWifiSignal(),
                                        isSupportSambaCloud);
                            }
                            else
                            {
                                // When the signal query fails, the device is closed before the
                                // failure screen is shown.
                                mSelGlobalDevice.closeDeviceAsync();
                                setIsFailed(true);
                            }
                        });
                    }
                    else
                    {
                        realGet(isSupportStorage, isNVRSupportWifi, isSupportSambaCloud);
                    }
                }

                // The isSupportWifi parameter is the flag derived in run(), not the device's raw
                // Wi-Fi capability.
                private void realGet(boolean isSupportStorage, boolean isSupportWifi,
                                     boolean isSupportSambaCloud)
                {
                    mMultiTaskUIHandler = new MultiTaskUIHandler();
                    // The system and DST reads are always queued, and the storage, network and
                    // Wi-Fi reads only when their flags are set, so the batch holds two to five
                    // tasks.
                    mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_GET_SYS, mSelGlobalDevice, 8, () ->
                            !BC_RSP_CODE.isFailedNoCallback(mSelGlobalDevice.remoteGetSysGeneralCfgJni()));

                    mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_GET_DST, mSelGlobalDevice, 8, () ->
                            !BC_RSP_CODE.isFailedNoCallback(mSelGlobalDevice.getGeneralDSTJni()));
                    if (isSupportStorage)
                    {
                        mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_GET_HDD_CFG, mSelGlobalDevice, 20, () ->
                                !BC_RSP_CODE.isFailedNoCallback(mSelGlobalDevice.remoteGetHddJni()));
                    }
                    if (isSupportSambaCloud)
                    {
                        mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_GET_LOCAL, mSelGlobalDevice, 20, () ->
                                !BC_RSP_CODE.isFailedNoCallback(mSelGlobalDevice.remoteGetNetworkInfoJni()));
                    }
                    if (isSupportWifi)
                    {
                        mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_GET_WIFI_INFO, mSelGlobalDevice, 20, () ->
                                !BC_RSP_CODE.isFailedNoCallback(mSelGlobalDevice.remoteGetWifiInfoJni()));
                    }

                    // Integer math: for example, 3 of 5 tasks done gives 3 * 100 / 5 = 60.
                    mMultiTaskUIHandler.addProgressListener((num, all) ->
                            mProgress.setProgress(num * 100 / all));
                    mMultiTaskUIHandler.start((allResult) ->
                    {
                        // A false result for the batch shows the failure screen and builds no
                        // pages.
                        if (allResult == false)
                        {
                            setIsFailed(true);
                            return;
                        }


                        Channel mainChannel = mSelGlobalDevice.getChannelAtIndexSorted(0);
                        Log.d("InitFragment", "channel: " + mainChannel);

                        // A missing main channel counts as no first-frame support.
                        boolean isSupportFirstFrameStrategy = (mainChannel != null) ? mainChannel.getIsSupportFirstFrameStrategy() : false;

                        // The order in which pages are added is the order the wizard steps through
                        // them.
                        mPageList = new ArrayList<>();

                        //Check force account login?
                        if (!BuildConfig.FORCE_ACCOUNT_LOGIN)
                        {
                            mPageList.add(new InitPasswordFragment());
                        }

                        mPageList.add(new InitDeviceNameAndTimeFragment());

                        // Check First frame strategy page?
                        if (isSupportFirstFrameStrategy)
                        {
                            Log.d("InitFragment", "InitFirstFrameFragment");
                            mPageList.add(new InitFirstFrameFragment());
                        }

                        // Check WiFi page?
                        if (isSupportWifi)
                        {
                            // The Wi-Fi page is added only when Wi-Fi info was read and its SSID
                            // is empty; if the info is null, the page is skipped.
                            if (mSelGlobalDevice.getDeviceRemoteManager().getWifiInfo() != null
                                    && TextUtils.isEmpty(mSelGlobalDevice.getDeviceRemoteManager().getWifiInfo().getSSid()))
                            {
                                mPageList.add(new WifiInitFragment());
                            }
                        }

                        // Check format HDD page?
                        if (isSupportStorage)
                        {
                            if (mSelGlobalDevice.isHasAnyNeedFormatHDD())
                            {
                                mPageList.add(new InitHddFragment());
                            }
                        }
                        // The AP path needs init-AP support, Wi-Fi info marked as the NVR default
                        // AP, and getIsAlawysSafeClient returning false.
                        boolean shouldConnectLocalWifi = mSelGlobalDevice.getIsSupportInitAP() &&
                                (mSelGlobalDevice.getDeviceRemoteManager().getWifiInfo() != null &&
                                        mSelGlobalDevice.getDeviceRemoteManager().getWifiInfo().isNVRDefaultAp()) &&
                                !AppClient.getIsAlawysSafeClient();
                        // The two branches are exclusive: either the AP password page and the AP
                        // finish page, or an optional battery-device page followed by the plain
                        // finish page.
                        if (shouldConnectLocalWifi)
                        {
                            mPageList.add(new InitSetWifiNVRApPwFragment());
                            mPageList.add(new InitFinishWithApFragment());
                        }
                        else
                        {
                            if (mSelGlobalDevice.isBatteryDevice())
                            {
                                mPageList.add(new InitIpcDeviceFragment());
                            }
                            mPageList.add(new InitFinishFragment());
                        }
                        // The list always holds at least the name/time page and one finish page,
                        // so get(0) in goFirstStep always has an entry.
                        goFirstStep();
                    });
                }
            }, finalDelayTime);
        });

    }

    /**
     * Called from background threads. It returns silently when the fragment has no context, and
     * otherwise applies the UI change on the UI thread.
     */
    final void setIsFailed(boolean isFailed)
    {
        Context context = getContext();
        if (context == null)
            return;
        else
        {
            Resources resources = context.getResources();
            if (resources == null)
                return;

            this.runOnUiThread(() ->
            {
                // On failure the failed icon and text are shown, along with cancel and retry.
                if (isFailed)
                {
                    resources.getDrawable(R.drawable.wizard_get_info_failed);
                    mStateImg.setImageResource(R.drawable.wizard_get_info_failed);
                    mCancelTv.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    mStateTv.setText(R.string.common_failed_to_get_info);
                }
                else
                {
                    // Cancel and retry are hidden while information is being fetched.
                    mCancelTv.setVisibility(View.INVISIBLE);

                    resources.getDrawable(R.drawable.init_get_progress);
                    mStateImg.setImageResource(R.drawable.getting_init_info);
                    mRetryBtn.setVisibility(View.INVISIBLE);
                    mStateTv.setText(R.string.device_init_setup_wizard_getting_init_info);
                }
            });
        }
    }

    final void goFirstStep()
    {
        // Publishes the page list through a static field shared by the step fragments, then opens
        // the first page with the same device under "DEVICE_OBJ".
        InitStepRootFragment.mPageNameList = mPageList;
        InitStepRootFragment fragment = mPageList.get(0);

        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putParcelable("DEVICE_OBJ", mSelGlobalDevice);
        fragment.setArguments(fragmentBundle);

        goToSubFragment(fragment);
    }
}
