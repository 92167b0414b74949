package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows the current quality of a channel as three cards: clear, fluent and balanced. Each card
 * opens its own detail page. The balanced card is shown only when the channel reports extended
 * config support.
 */
public class RemoteDisplayQualityFragment extends BCFragment
{
    private RemoteConfigQualityItemView clearCard;
    private RemoteConfigQualityItemView fluentCard;
    private LoadDataView loadDataView;
    private RemoteConfigQualityItemView balanceCard;
    private BCNavigationBar navigationBar;
    protected Device mSelGlobalDevice;
    protected Channel mSelGlobalChannel;

    /**
     * The device and channel are stored straight into fields, not into an arguments Bundle. The
     * channel must be non-null, because onFragmentVisible and initData dereference it with no
     * check.
     */
    public static RemoteDisplayQualityFragment newInstance(Device globalDevice, Channel globalChannel)
    {
        RemoteDisplayQualityFragment fragment = new RemoteDisplayQualityFragment();
        fragment.mSelGlobalDevice = globalDevice;
        fragment.mSelGlobalChannel = globalChannel;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.remote_config_display_quality_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener();
    }

    @Override
    protected void onFragmentVisible()
    {
        super.onFragmentVisible();
        // With timelapse support, the cards are filled only after the timelapse config request
        // succeeds. Until then the load view covers them, and it offers a retry if the request
        // fails.
        if (mSelGlobalChannel.isSupportTimeLapse())
        {
            getData();
        }
        else
        {
            loadDataView.setVisibility(View.GONE);
            initData();
        }
    }

    /**
     * Get timelapse data
     */
    private void getData()
    {
        // A send failure and a non-OK response both end in the same failed state. Its retry
        // listener, set in initView, calls this method again.
        loadDataView.setLoading();
        mSelGlobalChannel.postAsync(
            new Device.DeviceCommand()
            {
                @Override
                public int sendCommand()
                {
                    return mSelGlobalChannel.getTimeLapseConfig();
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E e, int timeOut)
                {
                    loadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
                }
            },
            BC_CMD_E.E_BC_CMD_GET_TIMELAPSE_CFG, (commandResponse, nCmd, retMsg) ->
            {
                // Only E_BC_RSP_OK counts as success; any other code leaves the cards unfilled.
                if (BC_RSP_CODE.E_BC_RSP_OK != nCmd)
                {
                    loadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
                    return;
                }
                loadDataView.setVisibility(View.GONE);
                initData();
            });
    }

    /**
     * Initialize view
     *
     * @param view Layout to initialize
     */
    private void initView(View view)
    {
        navigationBar = view.findViewById(R.id.display_quality_navigationbar);
        clearCard = view.findViewById(R.id.quality_clean_card);
        fluentCard = view.findViewById(R.id.quality_fluent_card);
        balanceCard = view.findViewById(R.id.quality_balance_card);
        loadDataView = view.findViewById(R.id.load_data_view);
        loadDataView.setRetryListener(v -> getData());
        navigationBar = view.findViewById(R.id.display_quality_navigationbar);
        //Set title, hide right button, set return button event
        navigationBar.setTitle(R.string.remote_config_page_video_section_quality_label);
        navigationBar.hideRightButton();
        navigationBar.setLeftClickListener(v -> onBackPressed());
    }

    /**
     * Initialize view listener
     */
    private void initListener()
    {
        clearCard.setOnClickListener(view ->
        {
            // The event is reported on every tap, even when the timelapse check below then blocks
            // the detail page.
            reportEvent("remoteQualityClear");
            // TimeLapse function prompts users that they cannot modify this configuration while in the timelapse period
            if (checkTimeLapseConfig(0))
            {
                // The number passed to checkTimeLapseConfig is matched against
                // timeLapse.streamType. The number passed to newInstance selects the detail page.
                // The two need not match: the balanced card uses 4 and 2.
                goToSubFragment(RemoteDisplayQualityDetailFragment.newInstance(0,mSelGlobalDevice,mSelGlobalChannel));
            }
        });

        fluentCard.setOnClickListener(view ->
        {
            reportEvent("remoteQualityFluent");
            // TimeLapse function prompts users that they cannot modify this configuration while in the timelapse period
            if (checkTimeLapseConfig(1))
            {
            goToSubFragment(RemoteDisplayQualityDetailFragment.newInstance(1,mSelGlobalDevice,mSelGlobalChannel));
            }
        });

        balanceCard.setOnClickListener(view ->
        {
            reportEvent("remoteQualityBalanced");
            // TimeLapse function prompts users that they cannot modify this configuration while in the timelapse period
            if (checkTimeLapseConfig(4))
            {
            goToSubFragment(RemoteDisplayQualityDetailFragment.newInstance(2,mSelGlobalDevice,mSelGlobalChannel));
            }
        });
    }

    /**
     * Returns false, after showing a dialog, only when all of these hold: the channel supports
     * timelapse, timelapse is enabled, type is 1, streamType equals the argument, and the current
     * time is inside the window. Otherwise it returns true. When timelapse is supported,
     * mTimeLapse is expected to be set, since it is read without a null check.
     */
    private boolean checkTimeLapseConfig(int stream_main)
    {
        if (mSelGlobalChannel.isSupportTimeLapse())
        {
            Calendar now = Calendar.getInstance();
            TimeLapse timeLapse = mSelGlobalChannel.mTimeLapse;
            // An enabled timelapse capture of this stream type is running right now
            if (timeLapse.isEnable && now.after(timeLapse.from) && !now.after(timeLapse.to)
                    && timeLapse.type == 1 && timeLapse.streamType == stream_main)
            {
                // Tell the user the quality cannot be changed while capturing
                new BCDialogBuilder(getContext())
                        .setTitle(R.string.timelpase_cannot_change_quality_when_capturing_title)
                        .setMessage(R.string.timelpase_cannot_change_quality_when_capturing_msg)
                        .setPositiveButton(R.string.common_i_got_it_button, null)
                        .show();
                // Returning false is what stops the caller from opening the detail page.
                return false;
            }
        }
        return true;
    }

    /**
     * Display to current channel corresponding data
     */
    private void initData()
    {
        clearCard.titleTv.setText(R.string.common_clarity_stream_clear);
        fluentCard.titleTv.setText(R.string.common_clarity_stream_fluent);
        EncodeCurrentSel encodeCurrentSel = mSelGlobalChannel
                .getChannelRemoteManager().getEncodeCurrentSel();
        /*
         * Requires information about clear picture quality primary stream transport capability,
         * transport frame rate optional parameters, code rate optional parameters, secondary bitstream information
         * */
        EncodeProfile curEncodeProfile = Utility.getCurAbility(mSelGlobalChannel
                .getEncodeProfiles(), encodeCurrentSel);
        // Each helper returns quietly on a null profile, selection or view. When that happens its
        // text view keeps whatever it showed before.
        getCleanResolution(encodeCurrentSel, curEncodeProfile);
        getClearFps(encodeCurrentSel, curEncodeProfile);
        getClearKbps(encodeCurrentSel, curEncodeProfile);
        //Smooth picture quality may use Auxiliary-stream ability
        getfluentResolution(encodeCurrentSel, curEncodeProfile);
        getfluentFps(encodeCurrentSel, curEncodeProfile);
        getfluentKbps(encodeCurrentSel, curEncodeProfile);

        // Only the balanced card's visibility is toggled here. The clear and fluent cards are
        // always filled.
        if(mSelGlobalChannel.getIsSupportExtendCfg()) {
            //Balanced picture quality may use (super)Auxiliary-stream ability
            balanceCard.setVisibility(View.VISIBLE);
            balanceCard.titleTv.setText(R.string.common_clarity_stream_balanced);
            getBalanceResolution(encodeCurrentSel, curEncodeProfile);
            getBalanceFps(encodeCurrentSel, curEncodeProfile);
            getBalanceKbps(encodeCurrentSel, curEncodeProfile);
        }else {
            balanceCard.setVisibility(View.GONE);
        }
    }

    /**
     * Fill in resolution information for clear picture quality
     * * @param encodeSel When user interface is enabled video quality config parameters
     * * @param curEncodeProfile The video quality configuration parameters sent by the device
     */
    private void getCleanResolution(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile)
    {
        if (null == curEncodeProfile)
        {
            Log.e(getTag(), "(getView) --- curEncodeProfile is null");
            return;
        }
        if (null == curEncodeProfile.getMainProfile())
        {
            Log.e(getTag(), "(getView) --- curEncodeProfile.getMainProfile() is null");
            return;
        }
        if (null == clearCard)
        {
            return;
        }
        if (null == clearCard.resolutionTv)
        {
            return;
        }

        // Concatenating with "" turns a null resolution name into the text "null" rather than
        // throwing.
        clearCard.resolutionTv.setText("" + curEncodeProfile.getMainProfile().getResolutionName());
    }

    /**
     * Fill in picture quality information for clear picture quality
     * * @param encodeSel When user interface is enabled video quality config parameters
     * * @param curEncodeProfile The video quality configuration parameters sent by the device
     */
    private void getClearFps(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile)
    {
        if (null == curEncodeProfile)
        {
            Log.e(getTag(), "(getView) --- curEncodeProfile is null");
            return;
        }
        if (null == encodeSel || null == encodeSel.getMainEncodeSel()
                || null == encodeSel.getMainEncodeSel().getEncodeCFG())
        {
            Log.e(getTag(), "(getView) --- null == encodeSel "
                    + "|| null == encodeSel.getMainEncodeSel() "
                    + "|| null == encodeSel.getMainEncodeSel().getEncodeCFG() ");
            return;
        }
        if (null == clearCard)
        {
            return;
        }
        if (null == clearCard.frameRateTv)
        {
            return;
        }

        // The selected rate is shown if the main profile lists it. If not, the first listed rate
        // is shown and also written back into encodeSel, so the card and the selection agree.
        long clearFrameRateSel = encodeSel.getMainEncodeSel().getEncodeCFG().getFrameRate();

        if (null != curEncodeProfile.getMainProfile()
                && null != curEncodeProfile.getMainProfile().getFrameRateArrayList())
        {
            ArrayList frameRateArrayList = curEncodeProfile.getMainProfile().getFrameRateArrayList();
            boolean bFrameRateExist = false;
            for (int i = 0; i < frameRateArrayList.size(); i++)
            {
                // The list is raw, so each element is unboxed through a cast to Long. An element
                // of any other boxed type throws ClassCastException. The loop does not break, so
                // duplicate entries just set the same text again.
                if ((long) frameRateArrayList.get(i) == clearFrameRateSel)
                {
                    bFrameRateExist = true;
                    clearCard.frameRateTv.setText("" + frameRateArrayList.get(i));
                }
            }

            if (Utility.isInList(0, frameRateArrayList.size()) && !bFrameRateExist)
            {
                // Fall back to the first supported frame rate
                encodeSel.getMainEncodeSel().getEncodeCFG().setFrameRate((long)frameRateArrayList.get(0));
                clearCard.frameRateTv.setText("" + frameRateArrayList.get(0));
            }
        }
    }

    /**
     * Fill in bit rate information for clear picture quality
     * * @param encodeSel When user interface is enabled video quality config parameters
     * * @param curEncodeProfile The video quality configuration parameters sent by the device
     */
    private void getClearKbps(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile)
    {
        // -1 means no selection was available. The check on it below also guarantees the encodeSel
        // chain is non-null before setBitRate is called on it.
        long clearBitrateSel = -1;
        if(null != encodeSel
            && null != encodeSel.getMainEncodeSel()
            && null != encodeSel.getMainEncodeSel().getEncodeCFG())
        {
            clearBitrateSel = encodeSel.getMainEncodeSel().getEncodeCFG().getBitRate();
        }

        //bitRateArrayList
        ArrayList bitRateArrayList = new ArrayList();
        // When the main profile is null, the list stays empty. Nothing then matches and no
        // fallback is applied.
        if (null == curEncodeProfile)
        {
            Log.d(getTag(), "(getView) --- curEncodeProfile is null");
            return;
        }
        else
        {
            if (null != curEncodeProfile.getMainProfile())
            {
                bitRateArrayList = curEncodeProfile.getMainProfile().getBitRateArrayList();
            }
        }
        boolean bBitRateExist = false;
        for (int i = 0; i < bitRateArrayList.size(); i++)
        {
            if ((long) bitRateArrayList.get(i) == clearBitrateSel)
            {
                bBitRateExist = true;
            }
        }
        if (null == clearCard)
        {
            return;
        }
        if (null == clearCard.maxBitrateTv)
        {
            return;
        }
        // A device that reports a bitrate of -1 is treated the same as a missing selection, and
        // nothing is shown.
        if (-1 == clearBitrateSel)
        {
            Log.d(getTag(), "(getView) --- clearBitrateSel is illegal");
            return;
        }
        if (bBitRateExist)
        {
            clearCard.maxBitrateTv.setText("" + clearBitrateSel);
        }
        else 
        {
            if(Utility.isInList(0, bitRateArrayList.size()))
            {
                encodeSel.getMainEncodeSel().getEncodeCFG().setBitRate((long)bitRateArrayList.get(0));
                clearCard.maxBitrateTv.setText("" + bitRateArrayList.get(0));
            }
        }
    }

    /**
     * Fill in resolution information for smooth picture quality
     * * @param encodeSel When user interface is enabled video quality config parameters
     * * @param curEncodeProfile The video quality configuration parameters sent by the device
     */
    private void getfluentResolution(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile)
    {
        if (null == curEncodeProfile)
        {
            Log.d(getTag(), "(getView) --- curEncodeProfile is null");
            return;
        }
        if (null == curEncodeProfile.getSubProfile())
        {
            Log.d(getTag(), "(getView) --- curEncodeProfile.getSubProfile() is null");
            return;
        }
        if (null == fluentCard)
        {
            return;
        }
        if (null == fluentCard.resolutionTv)
        {
            return;
        }

        fluentCard.resolutionTv.setText("" + curEncodeProfile.getSubProfile().getResolutionName());
    }

    /**
     * Filling picture quality information for smooth picture quality
     * * @param encodeSel When user interface is enabled video quality config parameters
     * * @param curEncodeProfile The video quality configuration parameters sent by the device
     */
    private void getfluentFps(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile)
    {
        if (null == curEncodeProfile)
        {
            return;
        }
        if (null == encodeSel || null == encodeSel.getSubEncodeSel()
                || null == encodeSel.getSubEncodeSel().getEncodeCFG())
        {
            return;
        }
        // Same rule as the clear card, but on the sub stream: a listed rate is shown, and an
        // unlisted one is replaced by the first listed rate.
        long FluentFrameRateSel = encodeSel.getSubEncodeSel().getEncodeCFG().getFrameRate();

        if (null != curEncodeProfile.getSubProfile()
                && null != curEncodeProfile.getSubProfile().getFrameRateArrayList())
        {
            if (null == fluentCard)
            {
                return;
            }
            if (null == fluentCard.frameRateTv)
            {
                return;
            }
            ArrayList frameRateArrayList = curEncodeProfile.getSubProfile().getFrameRateArrayList();
            boolean bFrameRateExist = false;
            for (int i = 0; i < frameRateArrayList.size(); i++)
            {
                if ((long) frameRateArrayList.get(i) == FluentFrameRateSel)
                {
                    bFrameRateExist = true;
                    fluentCard.frameRateTv.setText("" + frameRateArrayList.get(i));
                }
            }

            if (Utility.isInList(0, frameRateArrayList.size()) && !bFrameRateExist)
            {
                // Fall back to the first supported frame rate
                encodeSel.getSubEncodeSel().getEncodeCFG().setFrameRate((long) frameRateArrayList.get(0));
                fluentCard.frameRateTv.setText("" + frameRateArrayList.get(0));
            }
        }
    }

    /**
     * Filling rate information for smooth picture quality
     * * @param encodeSel When user interface is enabled video quality config parameters
     * * @param curEncodeProfile The video quality configuration parameters sent by the device
     */
    private void getfluentKbps(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile)
    {
        long fluentBitrateSel = -1;
        ArrayList bitRateArrayList = new ArrayList();

        if (null == encodeSel || null == encodeSel.getSubEncodeSel()
                || null == encodeSel.getSubEncodeSel().getEncodeCFG())
        {
            return;
        }
        fluentBitrateSel = encodeSel.getSubEncodeSel().getEncodeCFG().getBitRate();
        if (null == curEncodeProfile)
        {
            return;
        }
        if (null == curEncodeProfile.getSubProfile())
        {
            return;
        }

        bitRateArrayList = curEncodeProfile.getSubProfile().getBitRateArrayList();

        boolean bBitRateExist = false;
        for (int i = 0; i < bitRateArrayList.size(); i++)
        {
            if ((long) bitRateArrayList.get(i) == fluentBitrateSel)
            {
                bBitRateExist = true;
            }
        }

        // encodeSel was checked above, so -1 here can only be the value reported by the device.
        if (-1 == fluentBitrateSel)
        {
            return;
        }

        if (bBitRateExist)
        {
            fluentCard.maxBitrateTv.setText("" + fluentBitrateSel);
        }
        else
        {
            if (Utility.isInList(0, bitRateArrayList.size()))
            {
                encodeSel.getSubEncodeSel().getEncodeCFG().setBitRate((long) bitRateArrayList.get(0));
                fluentCard.maxBitrateTv.setText("" + bitRateArrayList.get(0));
            }
        }
    }

    /**
     * Fill in resolution information for balanced picture quality
     * * @param encodeSel When user interface is enabled video quality config parameters
     * * @param curEncodeProfile The video quality configuration parameters sent by the device
     */
    private void getBalanceResolution(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile)
    {
        if (null == curEncodeProfile)
        {
            return;
        }
        if (null == curEncodeProfile.getExtendsProfile())
        {
            return;
        }
        if (null == balanceCard)
        {
            return;
        }
        if (null == balanceCard.resolutionTv)
        {
            return;
        }
        balanceCard.resolutionTv.setText("" + curEncodeProfile.getExtendsProfile().getResolutionName());
    }

    /**
     * Filling picture quality information for balanced picture quality
     * * @param encodeSel When user interface is enabled video quality config parameters
     * * @param curEncodeProfile The video quality configuration parameters sent by the device
     */
    private void getBalanceFps(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile)
    {
        if (null == curEncodeProfile)
        {
            return;
        }
        if (null == encodeSel || null == encodeSel.getExtendsEncodeSel()
                || null == encodeSel.getExtendsEncodeSel().getEncodeCFG())
        {
            return;
        }
        // Same rule as the clear card, applied to the extends stream selection and profile.
        long balanceFrameRateSel = encodeSel.getExtendsEncodeSel().getEncodeCFG().getFrameRate();

        if (null != curEncodeProfile.getExtendsProfile()
                && null != curEncodeProfile.getExtendsProfile().getFrameRateArrayList())
        {
            ArrayList frameRateArrayList = curEncodeProfile.getExtendsProfile().getFrameRateArrayList();
            if (null == balanceCard)
            {
                return;
            }
            if (null == balanceCard.frameRateTv)
            {
                return;
            }
            boolean bFrameRateExist = false;
            for (int i = 0; i < frameRateArrayList.size(); i++)
            {
                if ((long) frameRateArrayList.get(i) == balanceFrameRateSel)
                {
                    bFrameRateExist = true;
                    balanceCard.frameRateTv.setText("" + frameRateArrayList.get(i));
                }
            }

            if (Utility.isInList(0, frameRateArrayList.size()) && !bFrameRateExist)
            {
                // Fall back to the first supported frame rate
                encodeSel.getExtendsEncodeSel().getEncodeCFG().setFrameRate((long)frameRateArrayList.get(0));
                balanceCard.frameRateTv.setText("" + frameRateArrayList.get(0));
            }

        }
    }

    /**
     * Filling rate information for balanced picture quality
     * * @param encodeSel When user interface is enabled video quality config parameters
     * * @param curEncodeProfile The video quality configuration parameters sent by the device
     */
    private void getBalanceKbps(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile)
    {
        long balanceBitrateSel = -1;
        ArrayList bitRateArrayList = new ArrayList();

        if (null == encodeSel || null == encodeSel.getExtendsEncodeSel()
                || null == encodeSel.getExtendsEncodeSel().getEncodeCFG())
        {
            return;
        }
        // Read before the profile checks. An early return on a missing profile therefore leaves
        // the selection untouched.
        balanceBitrateSel = encodeSel.getExtendsEncodeSel().getEncodeCFG().getBitRate();
        if (null == curEncodeProfile)
        {
            return;
        }
        if (null == curEncodeProfile.getExtendsProfile())
        {
            return;
        }
        bitRateArrayList = curEncodeProfile.getExtendsProfile().getBitRateArrayList();

        boolean bBitRateExist = false;
        for (int i = 0; i < bitRateArrayList.size(); i++)
        {
            if ((long) bitRateArrayList.get(i) == balanceBitrateSel)
            {
                bBitRateExist = true;
            }
        }

        // -1 here comes only from the device value, since encodeSel was already checked.
        if (-1 == balanceBitrateSel)
        {
            return;
        }
        if (null == balanceCard)
        {
            return;
        }
        if (null == balanceCard.maxBitrateTv)
        {
            return;
        }
        if (bBitRateExist)
        {
            balanceCard.maxBitrateTv.setText("" + balanceBitrateSel);
        }
        else 
        {
            if(Utility.isInList(0, bitRateArrayList.size()))
            {
                encodeSel.getExtendsEncodeSel().getEncodeCFG().setBitRate((long)bitRateArrayList.get(0));
                balanceCard.maxBitrateTv.setText("" + bitRateArrayList.get(0));
            }
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Pops back to the previous fragment before the base class handles the press.
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public String getModuleName()
    {
        // The returned string includes its trailing spaces.
        return "RemoteConfig    ";
    }
}
