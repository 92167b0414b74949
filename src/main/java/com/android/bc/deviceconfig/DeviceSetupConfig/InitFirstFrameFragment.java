/*
 * Presents an indoor/outdoor choice as one setup-wizard step and sends it to the device's first
 * sorted channel as a first-frame strategy. init() resolves the channel, finds the views, then
 * sets the listeners. Tapping a card only flips a local flag and the two selection overlays;
 * nothing reaches the device until the load button calls saveSetting(). The command runs
 * asynchronously on the channel. A send failure or a non-OK response clears the loading state and
 * shows the failure, while an OK response moves on to the next page.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCLoadButton;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;

public class InitFirstFrameFragment extends InitStepBaseFragment
{
    private static final String TAG = "InitFirstFrameFragment";

    private Channel mChannel;
    /**
     * Starts true, so pressing the button without touching either card sends the indoor value.
     */
    private boolean mIsSelectIndoor = true;

    private CardView mIndoorCard;
    private CardView mOutdoorCard;
    private RelativeLayout mIndoorSelected;
    private RelativeLayout mOutdoorSelected;

    private BCLoadButton mLoadButton;

    @Override
    protected void init()
    {
        // Channel at sorted index 0; if it is null, saveSetting does nothing when the button is
        // pressed.
        mChannel = this.mSelDevice.getChannelAtIndexSorted(0);

        initView();
        initListener();
    }

    private void initView()
    {
        ((TextView) getView().findViewById(R.id.step_tv)).setText(getCurrentStepString());

        mIndoorCard = (CardView) getView().findViewById(R.id.indoor_card);
        mOutdoorCard = (CardView) getView().findViewById(R.id.outdoor_card);
        mIndoorSelected = (RelativeLayout) getView().findViewById(R.id.indoor_selected_layout);
        mOutdoorSelected = (RelativeLayout) getView().findViewById(R.id.outdoor_selected_layout);

        mLoadButton = (BCLoadButton) getView().findViewById(R.id.init_first_frame_load_button);
    }

    private void initListener()
    {
        // The overlays and the flag change together, so the highlighted card always matches what
        // will be sent.
        mIndoorCard.setOnClickListener((view) -> {
            Log.d(TAG, "onClick mIndoorCard");

            mIndoorSelected.setVisibility(View.VISIBLE);
            mOutdoorSelected.setVisibility(View.GONE);
            mIsSelectIndoor = true;
        });

        mOutdoorCard.setOnClickListener((view) -> {
            Log.d(TAG, "onClick mOutdoorCard");

            mIndoorSelected.setVisibility(View.GONE);
            mOutdoorSelected.setVisibility(View.VISIBLE);
            mIsSelectIndoor = false;
        });

        mLoadButton.setOnClickListener((view) -> {
            Log.d(TAG, "onClick mLoadButton");
            saveSetting();
        });
    }

    private void saveSetting()
    {
        Log.d(TAG, "saveSetting()");

        // With no device or channel the press is ignored: no loading state is shown and no command
        // is queued.
        if (mSelDevice != null && mChannel != null)
        {
            setIsLoading(true);

            mChannel.postAsync(new Device.DeviceCommand()
            {
                @Override
                public int sendCommand()
                {
                    // Indoor maps to 1 and outdoor to 0. The flag is read when sendCommand runs,
                    // not when the command was posted.
                    return mChannel.remoteSetFirstFrameStrategy(mIsSelectIndoor ? 1 : 0);
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E state, int channelID)
                {
                    // Fail callback
                    setIsLoading(false);
                    showSetupFailed();
                }
            },
                    BC_CMD_E.E_BC_CMD_SET_CAMERA,
                    (msgRef, rspCode, userData) ->
                    {
                        // Loading is cleared on both outcomes, so the spinner and touch blocking
                        // are never left on after a response.
                        if (BC_RSP_CODE.E_BC_RSP_OK != rspCode)
                        {
                            setIsLoading(false);
                            showSetupFailed();
                        }
                        else
                        {
                            setIsLoading(false);
                            goNextPage();
                        }
                    });
        }
    }

    private void setIsLoading(final boolean isLoading)
    {
        if (isLoading)
        {
            mLoadButton.showLoading();
        }
        else
        {
            mLoadButton.stopLoading();
        }

        // The base class's touch blocking is switched together with the spinner for the whole time
        // a request is outstanding.
        this.setIsBlockTouchEvent(isLoading);
    }

    @Override
    protected int getContainerLayoutRes()
    {
        return R.layout.init_first_frame_layout;
    }
}
