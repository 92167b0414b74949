/*
 * Lets the user edit the alarm detection zone of the current camera channel, for motion alarms or
 * for one AI detection type picked from the ALARM_DEF bitmask in the fragment arguments. initData
 * reads that mode, then getDataAndRefreshUI asks the device for the matching config on the current
 * channel, or on every channel of a binocular device, and setZiv draws the live snapshot with the
 * zone grid in PickZoneView. The tool cards switch the view between erase and draw, or clear or
 * fill the whole mask. Saving queues one task per channel in a MultiTaskUIHandler, each sending
 * that channel's cached mask, and on success copies the cached mask into the scope mask of the
 * area shown. Leaving the page resets the cached mask of every loaded channel, and binocular tab
 * switches re-read the chosen channel's stored area without a new device request.
 */
package com.android.bc.remoteConfig.detect;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCBinocularBar;
import com.android.bc.component.PickZoneView;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.devicemanager.ALARM_DEF;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.MultiTaskUIHandler;
import com.android.bc.remoteConfig.BaseLoadingFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * There are 2 cases:
 * <P>
 * 1. there is only motion alarm type (see {@link ALARM_DEF#BC_ALARM_IN_MD}), the setting items in this page is working for motion detect alarm.
 * <P>
 * 2. there is human/vehicle/dog/cat/other alarm types, aka ANY AI DETECTION TYPE, except for motion type, the setting items in this page is working for one of
 * ANY AI DETECTION TYPEs the device supported.
 * */
public class AlarmZoneSettingFragment extends BaseLoadingFragment implements View.OnClickListener
{
    /**
     * Bundle key for the ALARM_DEF bitmask read in initData; Bundle.getInt gives 0 when the key is
     * missing, and with mode 0 no flag test matches, so the page loads and saves the human type
     * (aiType 1), keeps the title unchanged and rings the draw card.
     */
    public static String ALARM_ZONE_SET_MODE = "ALARM_ZONE_SET_MODE";
    public static final String TAG = "AlarmZoneSettingFragment";

    /**
     * Zone editor that shows the channel snapshot and the scope grid; it takes the width, height
     * and cached mask from mDetectArea in setZiv.
     */
    private PickZoneView mZiv;
    private BCBinocularBar mBinocularBar;

    private LinearLayout mCardViewLayout;
    private CardView mDeleteCard;
    private CardView mDrawCard;
    private CardView mDeleteAllCard;
    private CardView mDrawAllCard;

    /**
     * The ring drawable marks the one selected tool card; every other card gets the normal
     * drawable, as onClick sets all four backgrounds on each tap.
     */
    private Drawable mRingCardBackground;
    private Drawable mNormalCardBackground;

    /**
     * Detect area of the channel being shown for the active alarm type; it is replaced by each
     * load and each binocular tab switch, and it stays null until one succeeds, in which case
     * setZiv draws only the snapshot.
     */
    private DetectArea mDetectArea;
    /**
     * Bitmask of ALARM_DEF flags. Every branch tests MD first, then people, vehicle, dog/cat and
     * other, so the first flag set in that order decides the behaviour even when several are set.
     */
    private int mControlMode = ALARM_DEF.BC_ALARM_IN_MD;

    /**
     * Both callbacks are kept in fields so a reload can unsubscribe the previous one before
     * posting again and removeAllCallback can drop them.
     */
    private ICallbackDelegate mGetMotionCallback;
    private ICallbackDelegate mGetAIConfigCallback;

    /**
     * Created anew by each save; onDetach cancels the one from the latest save.
     */
    private MultiTaskUIHandler mTaskUIHandler;

    @Override
    public int getLayoutRes()
    {
        return R.layout.alarm_zoom_fragment;
    }

    @Override
    public void initView(View view)
    {
        mZiv = view.findViewById(R.id.ziv);
        mBinocularBar = view.findViewById(R.id.remote_config_bino_bar);
        mCardViewLayout = view.findViewById(R.id.card_view_layout);
        mDeleteCard = view.findViewById(R.id.delete_card);
        mDrawCard = view.findViewById(R.id.draw_card);
        mDeleteAllCard = view.findViewById(R.id.delete_all_card);
        mDrawAllCard = view.findViewById(R.id.draw_all_card);
        mRingCardBackground = ContextCompat.getDrawable(getContext(), R.drawable.shape_card_ring_blue);
        mNormalCardBackground = ContextCompat.getDrawable(getContext(), R.drawable.shape_card_backround);

        // The tab bar only appears for binocular devices; the initial tab is the current channel's
        // position in the unsorted channel list, and a channel not in that list (index -1) leaves
        // the bar on its default tab.
        Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
        boolean isBinocular = device != null && device.getIsBinocularDevice();
        if (isBinocular)
        {
            int index = device.getChannelListUnsorted().indexOf(GlobalAppManager.getInstance().getCurrentGlobalChannel());
            if (index >= 0)
            {
                mBinocularBar.setCurrentTab(index);
            }
            mBinocularBar.setVisibility(View.VISIBLE);
        }
        else
        {
            mBinocularBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener()
    {
        // Edit-mode bar: the left action goes back without saving, the right one saves through
        // onSaveClick.
        mNavigationBar.showEditMode(view -> onBackPressed(), view -> onSaveClick());

        mDeleteCard.setOnClickListener(this);
        mDrawCard.setOnClickListener(this);
        mDeleteAllCard.setOnClickListener(this);
        mDrawAllCard.setOnClickListener(this);

        // The retry tap reaches onClick, which recognises it by comparing the view with the
        // load-fail image.
        mLoadDataView.setRetryListener(this);

        Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
        boolean isBinocular = device != null && device.getIsBinocularDevice();
        if (isBinocular)
        {
            // A tab switch makes the target channel the edit channel and reads its detect info
            // from its remote manager, which getDataAndRefreshUI filled by loading every channel
            // of a binocular device; no new device request is made here.
            mBinocularBar.setListener(index -> {
                Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
                Channel targetChannel = device.getChannelAtIndexUnsorted(index);
                if (targetChannel != null && targetChannel != channel)
                {
                    // set up new target channel which is switched
                    GlobalAppManager.getInstance().setEditChannel(targetChannel);
                    // If the target channel has no stored info for the active type, the listener
                    // returns before setZiv, so the view keeps showing the previous zone although
                    // the edit channel has already changed.
                    if ((mControlMode & ALARM_DEF.BC_ALARM_IN_MD) != 0)
                    {
                        // get the motion detect info for new target channel
                        MDetector mdDetector = targetChannel.getChannelRemoteManager().getMDDetector();
                        if (mdDetector == null)
                        {
                            return;
                        }
                        mDetectArea = mdDetector.getDetectArea();
                    }
                    else if ((mControlMode & ALARM_DEF.BC_ALARM_IN_PEOPLE) != 0)
                    {
                        // get the human detect info for new target channel
                        AiDetectInfo aiDetectInfo = targetChannel.getChannelRemoteManager().getHumanDetectInfo();
                        if (aiDetectInfo == null)
                        {
                            return;
                        }
                        mDetectArea = aiDetectInfo.getDetectArea();
                    }
                    else if ((mControlMode & ALARM_DEF.BC_ALARM_IN_VEHICLE) != 0)
                    {
                        // get the car detect info for new target channel
                        AiDetectInfo aiDetectInfo = targetChannel.getChannelRemoteManager().getCarDetectInfo();
                        if (aiDetectInfo == null)
                        {
                            return;
                        }
                        mDetectArea = aiDetectInfo.getDetectArea();
                    }
                    else if ((mControlMode & ALARM_DEF.BC_ALARM_IN_DOG_CAT) != 0)
                    {
                        // get the animal detect info for new target channel
                        AiDetectInfo aiDetectInfo = targetChannel.getChannelRemoteManager().getAnimalDetectInfo();
                        if (aiDetectInfo == null)
                        {
                            return;
                        }
                        mDetectArea = aiDetectInfo.getDetectArea();
                    }
                    else if ((mControlMode & ALARM_DEF.BC_ALARM_IN_AI_OTHER) != 0)
                    {
                        // get the other detect info for new target channel
                        AiDetectInfo aiDetectInfo = targetChannel.getChannelRemoteManager().getOtherDetectInfo();
                        if (aiDetectInfo == null)
                        {
                            return;
                        }
                        mDetectArea = aiDetectInfo.getDetectArea();
                    }
                    else
                    {
                        // get the human detect info for new target channel
                        AiDetectInfo aiDetectInfo = targetChannel.getChannelRemoteManager().getHumanDetectInfo();
                        if (aiDetectInfo == null)
                        {
                            return;
                        }
                        mDetectArea = aiDetectInfo.getDetectArea();
                    }

                    // reset ziv
                    setZiv();
                }
            });
        }
    }

    @Override
    public void removeAllCallback()
    {
        // Only one of the two callbacks is ever posted for a given mode, but dropping both covers
        // either mode.
        CMDSubscriptionCenter.unsubscribe(mGetAIConfigCallback);
        CMDSubscriptionCenter.unsubscribe(mGetMotionCallback);
    }

    @Override
    public void initData(Bundle savedInstanceState)
    {
        // Without a current channel the page shows an error tag and never loads, so no zone is
        // drawn.
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        if (channel == null)
        {
            Utility.showErrorTag();
            return;
        }

        Bundle bundle = getArguments();
        if (bundle != null)
        {
            // The mode has to be read before the three calls below, because the title, the default
            // card and the load all branch on it.
            mControlMode = bundle.getInt(ALARM_ZONE_SET_MODE);
        }

        setNavigationTitle();
        setDefaultSelectCard();
        getDataAndRefreshUI();
    }

    /**
     * According to the event type to set navigation title
     */
    private void setNavigationTitle()
    {
        // Motion takes precedence over the AI titles; if no flag matches, the title is left as it
        // was.
        if ((mControlMode & ALARM_DEF.BC_ALARM_IN_MD) != 0)
        {
            mNavigationBar.setTitle(Utility.getResString(R.string.alarm_settings_detection_area_page_title));
        }
        else
        {
            if ((mControlMode & ALARM_DEF.BC_ALARM_IN_PEOPLE) != 0)
            {
                mNavigationBar.setTitle(Utility.getResString(R.string.common_ai_human_option));
            }
            else if ((mControlMode & ALARM_DEF.BC_ALARM_IN_VEHICLE) != 0)
            {
                mNavigationBar.setTitle(Utility.getResString(R.string.common_ai_vehicle_option));
            }
            else if ((mControlMode & ALARM_DEF.BC_ALARM_IN_DOG_CAT) != 0)
            {
                mNavigationBar.setTitle(Utility.getResString(R.string.common_ai_animal_option));
            }
            else if ((mControlMode & ALARM_DEF.BC_ALARM_IN_AI_OTHER) != 0)
            {
                mNavigationBar.setTitle(Utility.getResString(R.string.common_other));
            }
        }
    }

    /**
     * Default delete and draw zone card view selection
     **/
    private void setDefaultSelectCard()
    {
        // The other type hides the tool cards and turns off mask drawing in the view; every other
        // type starts with the draw card ringed, matching the draw mode that setZiv sets.
        if ((mControlMode & ALARM_DEF.BC_ALARM_IN_AI_OTHER) != 0)
        {
            // in other type, hide the card view
            mCardViewLayout.setVisibility(View.GONE);
            mZiv.setDrawMaskEnable(false);
        }
        else
        {
            mDrawCard.setBackground(mRingCardBackground);
        }
    }

    /**
     * Load the zone scope, mask data, refresh the ziv
     */
    private void getDataAndRefreshUI()
    {
        // The loading overlay is shown before the checks, so a missing device or channel turns it
        // straight into the failed state.
        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading();

        Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
        Channel currentChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        if (device == null || currentChannel == null)
        {
            mLoadDataView.setLoadFailedState( R.string.common_load_failed);
            return;
        }

        // A binocular device loads each of its channels so tab switches can read stored data
        // later; any other device loads only the current channel.
        ArrayList<Channel> channelList = new ArrayList<>();
        if (device.getIsBinocularDevice())
        {
            channelList.addAll(device.getChannelListUnsorted());
        }
        else
        {
            channelList.add(currentChannel);
        }

        for (Channel channel : channelList)
        {
            if ((mControlMode & ALARM_DEF.BC_ALARM_IN_MD) != 0)
            {
                // Drops the callback held from the previous post before a new one is assigned in
                // the call below.
                CMDSubscriptionCenter.unsubscribe(mGetMotionCallback);
                channel.postAsync(new Device.DeviceCommand()
                {
                    @Override
                    public int sendCommand()
                    {
                        return channel.remoteGetMotionJni();
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E stateE, int rspCode)
                    {
                        mLoadDataView.setLoadFailedState(R.string.common_load_failed);
                    }
                }, BC_CMD_E.E_BC_CMD_GET_MOTION, mGetMotionCallback = (o, rspCode, bundle) -> {
                    // An error for any loaded channel, current or not, puts the page into the
                    // failed state.
                    if (BC_RSP_CODE.E_BC_RSP_OK != rspCode)
                    {
                        mLoadDataView.setLoadFailedState(R.string.common_load_failed);
                        Log.e(TAG, "getDataAndRefreshUI: E_BC_CMD_GET_MOTION error");
                        return;
                    }

                    // Only the current channel's response hides the loading overlay and redraws;
                    // responses for the other channel of a binocular device return here.
                    if (channel != currentChannel)
                    {
                        // channel switch, so give up on this result
                        return;
                    }

                    mLoadDataView.loadSuccess();

                    MDetector mDetector = channel.getChannelRemoteManager().getMDDetector();
                    if (mDetector == null)
                    {
                        return;
                    }
                    mDetectArea = mDetector.getDetectArea();
                    setZiv();
                });
            }
            else
            {
                // AI type: 1 human, 2 vehicle, 4 animal, 5 other
                int aiType = 1;
                // The people flag wins over the others; for example a mode with both the vehicle
                // and dog/cat flags gives aiType 2, since vehicle is tested first.
                int peopleMode = mControlMode & ALARM_DEF.BC_ALARM_IN_PEOPLE;
                if (peopleMode == 0)
                {
                    if ((mControlMode & ALARM_DEF.BC_ALARM_IN_VEHICLE) != 0)
                    {
                        aiType = 2;
                    }
                    else if ((mControlMode & ALARM_DEF.BC_ALARM_IN_DOG_CAT) != 0)
                    {
                        aiType = 4;
                    }
                    else if ((mControlMode & ALARM_DEF.BC_ALARM_IN_AI_OTHER) != 0)
                    {
                        aiType = 5;
                    }
                }

                final int finalAiType = aiType;
                CMDSubscriptionCenter.unsubscribe(mGetAIConfigCallback);
                channel.postAsync(new Device.DeviceCommand()
                {
                    @Override
                    public int sendCommand()
                    {
                        return channel.remoteGetAiDetectConfig(finalAiType);
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E stateE, int rspCode)
                    {
                        mLoadDataView.setLoadFailedState(R.string.common_load_failed);
                    }
                }, BC_CMD_E.E_BC_CMD_GET_AI_DETECT_CFG, finalAiType, mGetAIConfigCallback = (o, rspCode, bundle) -> {
                    if (BC_RSP_CODE.E_BC_RSP_OK != rspCode)
                    {
                        Log.e(TAG, "getDataAndRefreshUI: E_BC_CMD_GET_AI_DETECT_CFG error");
                        mLoadDataView.setLoadFailedState(R.string.common_load_failed);
                        return;
                    }

                    if (channel != currentChannel)
                    {
                        // channel switch, so give up on this result
                        return;
                    }

                    mLoadDataView.loadSuccess();

                    // not only human type, but also other any AI detection types
                    AiDetectInfo mAiDetectInfo;
                    // Reads back the info object for the same aiType the request was sent with.
                    if (finalAiType == 1)
                    {
                        mAiDetectInfo = channel.getChannelRemoteManager().getHumanDetectInfo();
                    }
                    else if (finalAiType == 2)
                    {
                        mAiDetectInfo = channel.getChannelRemoteManager().getCarDetectInfo();
                    }
                    else if (finalAiType == 4)
                    {
                        mAiDetectInfo = channel.getChannelRemoteManager().getAnimalDetectInfo();
                    }
                    else if (finalAiType == 5)
                    {
                        mAiDetectInfo = channel.getChannelRemoteManager().getOtherDetectInfo();
                    }
                    else
                    {
                        mAiDetectInfo = channel.getChannelRemoteManager().getHumanDetectInfo();
                    }

                    // A null info leaves the overlay hidden and the view without a zone.
                    if (mAiDetectInfo == null)
                    {
                        return;
                    }
                    mDetectArea = mAiDetectInfo.getDetectArea();
                    setZiv();
                });
            }
        }
    }

    /**
     * Queues a save task per channel, all channels of a binocular device or just the current one,
     * shows progress in the bar, and goes back only when the handler reports overall success; on
     * failure it shows a toast and stays on the page.
     */
    private void onSaveClick()
    {
        Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (device == null)
        {
            Utility.showErrorTag();
            return;
        }

        // A new handler per save replaces any earlier one, so onDetach can only cancel the latest.
        mTaskUIHandler = new MultiTaskUIHandler();

        boolean isBinocular = device.getIsBinocularDevice();
        if (isBinocular)
        {
            for (Channel channel : device.getChannelListUnsorted())
            {
                pushChannelTask(channel);
            }
        }
        else
        {
            pushChannelTask(GlobalAppManager.getInstance().getCurrentGlobalChannel());
        }

        mNavigationBar.showProgress();
        mTaskUIHandler.start(isSucceed -> {
            mNavigationBar.stopProgress();
            if (!isSucceed)
            {
                mNavigationBar.stopProgress();
                Utility.showToast(R.string.common_setting_info_failed);
                return;
            }
            backToLastFragment();
        });
    }

    /**
     * Adds one set task for the channel; nothing is queued for a null channel or before
     * onSaveClick has created the handler. Each task returns false, counted as failure, when the
     * detector or area is missing or the response code reports failure.
     */
    private void pushChannelTask(final Channel channel)
    {
        if (channel == null || mTaskUIHandler == null)
        {
            return;
        }

        if ((mControlMode & ALARM_DEF.BC_ALARM_IN_MD) != 0)
        {
            // Motion sends only the cached mask of this channel's motion detect area.
            mTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_SET_MOTION, channel, 8, () -> {
                MDetector mDetector = channel.getChannelRemoteManager().getMDDetector();
                if (mDetector == null)
                {
                    return false;
                }
                DetectArea detectArea = mDetector.getDetectArea();
                if (detectArea == null)
                {
                    return false;
                }
                int rspCode = channel.remoteSetMotionZoneJni(detectArea.getScopeMaskCached());
                return !BC_RSP_CODE.isFailedNoCallback(rspCode);
            }, (taskE, taskResult) -> {
                // On success the cached mask is copied into the scope mask, but only when this
                // task's channel is the current one, and then only for mDetectArea, the area on
                // screen.
                if (MultiTaskUIHandler.TASK_RESULT.SUCCEED == taskResult)
                {
                    if (channel != GlobalAppManager.getInstance().getCurrentGlobalChannel())
                    {
                        return;
                    }
                    if (mDetectArea == null)
                    {
                        return;
                    }
                    mDetectArea.setScopeMask(mDetectArea.getScopeMaskCached());
                }
            });
        }
        else
        {
            // Same aiType mapping as the load path, so the save targets the type that was loaded.
            int aiType = 1;
            int peopleMode = mControlMode & ALARM_DEF.BC_ALARM_IN_PEOPLE;
            if (peopleMode == 0)
            {
                if ((mControlMode & ALARM_DEF.BC_ALARM_IN_VEHICLE) != 0)
                {
                    aiType = 2;
                }
                else if ((mControlMode & ALARM_DEF.BC_ALARM_IN_DOG_CAT) != 0)
                {
                    aiType = 4;
                }
                else if ((mControlMode & ALARM_DEF.BC_ALARM_IN_AI_OTHER) != 0)
                {
                    aiType = 5;
                }
            }

            final int finalAiType = aiType;
            // AI areas are sent with the scope width and height as well as the cached mask.
            mTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_SET_ALARM_ARAES_CFG, channel, 8, () -> {
                AiDetectInfo mAiDetectInfo;
                if (finalAiType == 1)
                {
                    mAiDetectInfo = channel.getChannelRemoteManager().getHumanDetectInfo();
                }
                else if (finalAiType == 2)
                {
                    mAiDetectInfo = channel.getChannelRemoteManager().getCarDetectInfo();
                }
                else if (finalAiType == 4)
                {
                    mAiDetectInfo = channel.getChannelRemoteManager().getAnimalDetectInfo();
                }
                else if (finalAiType == 5)
                {
                    mAiDetectInfo = channel.getChannelRemoteManager().getOtherDetectInfo();
                }
                else
                {
                    // default
                    mAiDetectInfo = channel.getChannelRemoteManager().getHumanDetectInfo();
                }
                if (mAiDetectInfo == null)
                {
                    return false;
                }
                DetectArea detectArea = mAiDetectInfo.getDetectArea();
                if (detectArea == null)
                {
                    return false;
                }
                // here set the config actually with AI detect type same as get data with user choose
                int rspCode = channel.remoteSetAlarmAreas(finalAiType, detectArea.getScopeWidth(),
                    detectArea.getScopeHeight(), detectArea.getScopeMaskCached());
                return !BC_RSP_CODE.isFailedNoCallback(rspCode);
            }, (taskE, taskResult) -> {
                if (MultiTaskUIHandler.TASK_RESULT.SUCCEED == taskResult)
                {
                    if (channel != GlobalAppManager.getInstance().getCurrentGlobalChannel())
                    {
                        return;
                    }
                    if (mDetectArea == null)
                    {
                        return;
                    }
                    mDetectArea.setScopeMask(mDetectArea.getScopeMaskCached());
                }
            });
        }
    }

    /**
     * Runs when the page is no longer visible, saved or not: it resets the cached mask of the
     * active type's area on each channel, and on a binocular device first sets channel 0 as the
     * edit channel again.
     */
    @Override
    protected void onFragmentInVisible()
    {
        super.onFragmentInVisible();

        // when user is leave this page, reset all staged masks
        GlobalAppManager appManager = GlobalAppManager.getInstance();
        Device device = appManager.getCurrentGlDevice();
        if (device == null)
        {
            return;
        }

        ArrayList<Channel> channelList = new ArrayList<>();
        boolean isBinocular = device.getIsBinocularDevice();
        if (isBinocular)
        {
            appManager.setEditChannel(device.getChannelAtIndexUnsorted(0));
            channelList.addAll(device.getChannelListUnsorted());
        }
        else
        {
            Channel channel = appManager.getCurrentGlobalChannel();
            if (channel != null)
            {
                channelList.add(channel);
            }
        }

        // Resets the motion areas when the mode has the MD flag, otherwise the area of the same AI
        // type the load and save paths use.
        if ((mControlMode & ALARM_DEF.BC_ALARM_IN_MD) != 0)
        {
            for (Channel channel : channelList)
            {
                MDetector mdDetector = channel.getChannelRemoteManager().getMDDetector();
                if (mdDetector == null)
                {
                    continue;
                }
                DetectArea detectArea = mdDetector.getDetectArea();
                detectArea.resetScopeMaskCached();
            }
        }
        else
        {
            int aiType = 1;
            int peopleMode = mControlMode & ALARM_DEF.BC_ALARM_IN_PEOPLE;
            if (peopleMode == 0)
            {
                if ((mControlMode & ALARM_DEF.BC_ALARM_IN_VEHICLE) != 0)
                {
                    aiType = 2;
                }
                else if ((mControlMode & ALARM_DEF.BC_ALARM_IN_DOG_CAT) != 0)
                {
                    aiType = 4;
                }
                else if ((mControlMode & ALARM_DEF.BC_ALARM_IN_AI_OTHER) != 0)
                {
                    aiType = 5;
                }
            }

            // Channels whose info for this type is null are skipped.
            final int finalAiType = aiType;
            for (Channel channel : channelList)
            {
                AiDetectInfo mAiDetectInfo;
                if (finalAiType == 1)
                {
                    mAiDetectInfo = channel.getChannelRemoteManager().getHumanDetectInfo();
                }
                else if (finalAiType == 2)
                {
                    mAiDetectInfo = channel.getChannelRemoteManager().getCarDetectInfo();
                }
                else if (finalAiType == 4)
                {
                    mAiDetectInfo = channel.getChannelRemoteManager().getAnimalDetectInfo();
                }
                else if (finalAiType == 5)
                {
                    mAiDetectInfo = channel.getChannelRemoteManager().getOtherDetectInfo();
                }
                else
                {
                    // default
                    mAiDetectInfo = channel.getChannelRemoteManager().getHumanDetectInfo();
                }
                if (mAiDetectInfo == null)
                {
                    continue;
                }
                DetectArea detectArea = mAiDetectInfo.getDetectArea();
                detectArea.resetScopeMaskCached();
            }
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // cancel all tasks when the fragment is detached
        if (mTaskUIHandler != null)
        {
            mTaskUIHandler.cancel();
        }
    }

    @Override
    public boolean onBackPressed()
    {
        backToLastFragment();
        return true;
    }

    @Override
    public void onClick(View v)
    {
        // Each tap matches at most one branch below. The erase tools call setMode(true) and the
        // draw tools setMode(false); delete-all clears and fill-all fills the whole mask before
        // switching, and each tool rings its own card and resets the other three.
        if (v == null)
        {
            return;
        }
        // A retry from the failed state reloads every channel from the device.
        if (v == mLoadDataView.getLoadFailImage())
        {
            getDataAndRefreshUI();
        }
        if (v == mDeleteCard)
        {
            mZiv.setMode(true);
            mDeleteCard.setBackground(mRingCardBackground);
            mDrawCard.setBackground(mNormalCardBackground);
            mDeleteAllCard.setBackground(mNormalCardBackground);
            mDrawAllCard.setBackground(mNormalCardBackground);
        }

        if (v == mDrawCard)
        {
            mZiv.setMode(false);
            mDrawCard.setBackground(mRingCardBackground);
            mDeleteCard.setBackground(mNormalCardBackground);
            mDeleteAllCard.setBackground(mNormalCardBackground);
            mDrawAllCard.setBackground(mNormalCardBackground);
        }
        if (v == mDeleteAllCard)
        {
            mZiv.clearMask();
            mZiv.setMode(true);
            mDeleteAllCard.setBackground(mRingCardBackground);
            mDeleteCard.setBackground(mNormalCardBackground);
            mDrawCard.setBackground(mNormalCardBackground);
            mDrawAllCard.setBackground(mNormalCardBackground);
        }
        if (v == mDrawAllCard)
        {
            mZiv.fillMask();
            mZiv.setMode(false);
            mDrawAllCard.setBackground(mRingCardBackground);
            mDeleteCard.setBackground(mNormalCardBackground);
            mDrawCard.setBackground(mNormalCardBackground);
            mDeleteAllCard.setBackground(mNormalCardBackground);
        }
    }

    /**
     * Shows the channel's locally stored live snapshot behind the zone, using the night or day
     * display options, then loads the scope width, height and cached mask from mDetectArea into
     * the view.
     */
    private void setZiv()
    {
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        if (channel == null)
        {
            Utility.showErrorTag();
            return;
        }
        // Universal Image Loader takes URI strings, so the local snapshot path gets the file
        // scheme prefix.
        ImageLoader.getInstance().displayImage("file://" + channel.getChannelLiveSnapPath(),
            mZiv, Utility.getIsNightMode() ? AbsViewHolder.DISPLAY_IMAGE_OPTION_NIGHT_MODE : AbsViewHolder.DISPLAY_IMAGE_OPTION, null);

        // With no area loaded yet only the snapshot is shown.
        if (mDetectArea == null)
        {
            return;
        }
        mZiv.setScope(mDetectArea.getScopeWidth(), mDetectArea.getScopeHeight(), mDetectArea.getScopeMaskCached());
        // The view is put back into draw mode after each redraw, the mode the draw card stands
        // for.
        mZiv.setMode(false);
    }
}
