/*
 * Shows whether the selected channel's AI detection includes dog/cat types and lets the user
 * toggle it. Each time the fragment becomes visible, getData requests the AI config from the
 * device, and onLoadSucceed reads the cached AiCfgInfo from the channel's remote manager to set
 * the toggle. A toggle click goes to setDogCatEnable, which changes that same cached AiCfgInfo and
 * sends it back to the device. If the send fails, the toggle and the cached flag are both set back
 * to the value they had before the click.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCToast;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.devicemanager.AiCfgInfo;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

/**
 * dog cat configuration
 */
public class RemoteDogCatFragment extends BaseLoadingFragment
{
    /**
     * The single toggle row; its on state mirrors the dog/cat flag in the channel's cached AI
     * config.
     */
    private RemoteToggleView mEnableItem;

    @Override
    public int getLayoutRes()
    {
        return R.layout.remote_dog_cat_fragment_layout;
    }

    @Override
    public void initView(View rootView)
    {
        if (rootView == null)
        {
            return;
        }
        mEnableItem = rootView.findViewById(R.id.enable_item);
    }

    @Override
    public void initListener()
    {
        mNavigationBar.setLeftClickListener(v -> onBackPressed());

        // Retrying after a failed load runs the same AI config request again.
        mLoadDataView.setRetryListener(v ->
        {
            mLoadDataView.setLoading();
            getData();
        });
    }

    /**
     * Drops the subscriptions for the AI config get and set commands used here, and also for the
     * ringtone commands.
     */
    @Override
    public void removeAllCallback()
    {
        CMDSubscriptionCenter.unsubscribe(BC_CMD_E.E_BC_CMD_GET_RINGTONE_CFG);
        CMDSubscriptionCenter.unsubscribe(BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG);
        CMDSubscriptionCenter.unsubscribe(BC_CMD_E.E_BC_CMD_MANUAL_RING_DOWN);
        CMDSubscriptionCenter.unsubscribe(BC_CMD_E.E_BC_CMD_GET_AI_CFG);
        CMDSubscriptionCenter.unsubscribe(BC_CMD_E.E_BC_CMD_SET_AI_CFG);
    }

    @Override
    public void initData(Bundle savedInstanceState)
    {
        mNavigationBar.hideRightButton();
        mNavigationBar.setTitle(Utility.getResString(R.string.detection_pet_title));

        // isClick carries the toggle's new state, which is used directly as the requested enable
        // value.
        mEnableItem.setOnToggleItemClickListener((view, isClick) ->
        {
            setDogCatEnable(isClick);
        });
    }

    @Override
    public boolean onBackPressed()
    {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    protected void onFragmentVisible()
    {
        super.onFragmentVisible();
        // The config is fetched again on every visit, so the toggle follows changes made
        // elsewhere.
        getData();
    }

    /**
     * Get the AI config, which holds whether dog/cat detection is enabled
     */
    private void getData()
    {
        Channel channel = getGlobalSelChannel();
        if (channel == null)
        {
            return;
        }
        mLoadDataView.setLoading();
        channel.postAsync(
                new Device.DeviceCommand()
                {
                    @Override
                    public int sendCommand()
                    {
                        return channel.remoteGetAiCfg();
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E e, int timeOut)
                    {
                        onLoadFailed();
                    }
                },
                BC_CMD_E.E_BC_CMD_GET_AI_CFG, (commandResponse, nCmd, retMsg) ->
                {
                    // Any response code other than OK is handled the same way as a send failure.
                    if (BC_RSP_CODE.E_BC_RSP_OK != nCmd)
                    {
                        onLoadFailed();
                        return;
                    }
                    onLoadSucceed();
                });
    }

    private void onLoadFailed()
    {
        mUIHandler.post(()->mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info));
    }

    private void onLoadSucceed()
    {
        mLoadDataView.loadSuccess();
        Channel channel = getGlobalSelChannel();
        if (channel == null)
        {
            return;
        }
        AiCfgInfo aiCfgInfo = channel.getChannelRemoteManager().getAiCfg();
        // A missing config is shown as disabled rather than leaving the toggle unset.
        boolean isEnable = aiCfgInfo != null && aiCfgInfo.isDetectDogCatType();
        mEnableItem.setData(R.string.detection_pet_title, isEnable, true);
    }

    private void setDogCatEnable(boolean isEnable)
    {
        Channel channel = getGlobalSelChannel();
        if (channel == null)
        {
            onLoadFailed();
            return;
        }
        AiCfgInfo aiCfgInfo = channel.getChannelRemoteManager().getAiCfg();
        // Without a cached config there is nothing to send, so no request is posted and the toggle
        // keeps its new position.
        if (aiCfgInfo == null)
        {
            Utility.showErrorTag();
            return;
        }
        mEnableItem.setIsLoading(true);
        channel.postAsync(
                new Device.DeviceCommand()
                {
                    @Override
                    public int sendCommand()
                    {
                        // The flag is written into the shared cached object inside sendCommand,
                        // with setValidField naming the detect-type field. The cache therefore
                        // holds the new value before the device confirms it.
                        aiCfgInfo.setIsDetectDogCatType(isEnable);
                        aiCfgInfo.setValidField("<iDetectType>");
                        return channel.remoteSetAiCfg(aiCfgInfo.getDetectType(),
                                aiCfgInfo.getSmartTrack(), aiCfgInfo.getSmartTrackType());
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E e, int timeOut)
                    {
                        // Passing !isEnable gives the state from before the click. For example,
                        // turning the toggle on and then failing restores it to off.
                        onSetEnableFailed(!isEnable);
                    }
                },
                BC_CMD_E.E_BC_CMD_SET_AI_CFG, (commandResponse, nCmd, retMsg) ->
                {
                    if (BC_RSP_CODE.E_BC_RSP_OK != nCmd)
                    {
                        onSetEnableFailed(!isEnable);
                        return;
                    }
                    onSetEnableSucceed();
                });
    }

    /**
     * isEnable here is the value to restore. The method resets the toggle, shows a toast and
     * writes the value back into the cached config, undoing the change made before the send.
     */
    private void onSetEnableFailed(boolean isEnable)
    {
        mUIHandler.post(() ->
        {
            mEnableItem.setIsLoading(false);
            mEnableItem.setIsToggleOn(isEnable);
            BCToast.showToast(getContext(), R.string.common_operate_failed);
            Channel channel = getGlobalSelChannel();
            if (channel == null)
            {
                return;
            }
            AiCfgInfo aiCfgInfo = channel.getChannelRemoteManager().getAiCfg();
            if (aiCfgInfo != null)
            {
                aiCfgInfo.setIsDetectDogCatType(isEnable);
            }
        });
    }

    /**
     * Only the loading indicator needs clearing, because the toggle already shows the new state.
     */
    private void onSetEnableSucceed()
    {
        mUIHandler.post(() ->
        {
            mEnableItem.setIsLoading(false);
        });
    }
}
