/*
 * Drives the pan-tilt-zoom control panel of a live player: it shows direction, zoom and focus
 * controls, a horizontal list of saved preset positions, and guard-point and cruise entries, and
 * it passes each user action to the shared PTZActionHandler. On creation it binds views, wires
 * listeners, registers itself as that handler's view delegate, and asks for presets, zoom/focus
 * slider data, guard point and self-test state. Each request is made only when the current channel
 * has a camera that supports it and the device grants admin permission. The handler reports back
 * through the delegate callbacks, which update the preset and zoom/focus load states and call
 * refreshSubViews, the one place that picks a VIEW_MODE from channel capabilities and those
 * states. Zoom changes start a six-second Timer countdown during which focus is shown as
 * automatic, after which fresh zoom/focus data is requested.
 */
package com.android.bc.player.consolefragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.BCToastBuilder;
import com.android.bc.component.DemonstrateDialog;
import com.android.bc.component.ExpandButton;
import com.android.bc.component.ListenTouchLinearLayout;
import com.android.bc.component.PTZDirectionControlView;
import com.android.bc.component.PositionPickAdapter;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.player.GuardPointDialog;
import com.android.bc.player.PositionDeleteDialog;
import com.android.bc.player.PresetPointDialog;
import com.android.bc.player.PtzOrFocusSlider;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.realplay.PTZActionHandler;
import com.android.bc.realplay.PTZController;
import com.android.bc.realplay.PTZ_ACTION;
import com.android.bc.remoteConfig.BubblePopupWindow;
import com.android.bc.sdkdata.remoteConfig.OSD.ZoomAndFocusInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as the click listener for the quit, auto, mark, slider and guard-point views, as the view
 * delegate that PTZActionHandler calls back with load and save results, and as the save listener
 * of both mark dialogs.
 */
public class ConsolePTZFragment extends ConsoleFragment implements PTZController.PTZViewDelegate, View.OnClickListener,
                                                                           GuardPointDialog.PresetPointListener,
                                                                           PresetPointDialog.PresetPointListener
{
    private static final String TAG = "ConsolePTZFragment";

    // UI
    private LinearLayout mGuardPointLayout;
    private ExpandButton mZoomPt;
    private ExpandButton mZoomH;
    private ExpandButton mFocusPt;
    private ExpandButton mFocusH;
    private View mPTContainer;
    private View mZoomFocusContainer;
    private ListenTouchLinearLayout mPresetContainer;
    private View mAuto;
    private View mAutoTv;
    private View mMark;
    private ImageView mGuardPointImg;
    private ImageView mEditPositionImg;
    private View mMarkTv;
    private PTZDirectionControlView mDirControl;
    private View mQuitBtn;
    private RecyclerView mPositionPickView;
    private PositionPickAdapter mPositionPickViewAdapter;
    private View mPresetPickLl;
    private View mNoMarkTipView;

    private View mGetDataLayout;
    private LoadDataView mLiveMenuLoadDataView;

    /**
     * Maps preset id (the index in the channel's preset name list) to the name shown in the pick
     * list. refreshPresetAndGuard fills it in ascending id order, so the insertion order of a
     * LinkedHashMap makes iteration position equal the adapter item index. The delete dialog and
     * the cruise page are handed this same map.
     */
    private final LinkedHashMap<Integer, String> mAvailablePositionInfo = new LinkedHashMap<>();
    private BCSeekBar mZoomWithSliderBar;
    private BCSeekBar mFocusWithSliderBar;
    private View mZoomWithSliderButton;
    private View mFocusWithSliderButton;
    private View mZoomMinusButton;
    private View mZoomAddButton;
    private View mFocusMinusButton;
    private View mFocusAddButton;
    private  BubblePopupWindow mZoomBubbleView;
    private  BubblePopupWindow mFocusBubbleView;
    private View mZoomAndFocusWithSeekLayout;

    private TextView mFocusTitleTv;
    private View mFocusSliderLayout;
    private View mAutoFocusLayout;
    /**
     * Set from onGetGuardInfoSuccess and from a successful guard-point save. It decides whether
     * the guard-point icon is active and whether the pick row stays visible when no presets exist.
     */
    private boolean hasGuardPoint;

    private PTZActionHandler mActionHandler;
    private PositionDeleteDialog mDeleteDialog;

    private View mEditBtn;
    private TextView mGuardPointTxt;

    private View mPopContentView;
    private TextView mPopCruise;
    private TextView mPopDelete;
    private PopupWindow mCruisePopupWindow;

    private DemonstrateDialog mTipDialog;

    private GuardPointDialog mGuardPointDialog;
    private PresetPointDialog mPresetPointDialog;


    /**
     * Load state of the preset list. refreshSubViews shows the loading or failed panel from it
     * only when the channel supports presets.
     */
    enum PRESET_GET_MODE
    {
        PRESET_DEFAULT_STATE,
        PRESET_GETTING_STATE,
        PRESET_GET_SUCCESS_STATE,
        PRESET_GET_FAILED_STATE
    }

    /**
     * Load state of the zoom/focus slider data, read the same way as the preset state but only for
     * channels that support the slider.
     */
    enum ZOOM_FOCUS_SLIDER_INFO_GET_MODE
    {
        ZOOM_FOCUS_SLIDER_INFO_DEFAULT_STATE,
        ZOOM_FOCUS_SLIDER_INFO_GETTING_STATE,
        ZOOM_FOCUS_SLIDER_INFO_GET_SUCCESS_STATE,
        ZOOM_FOCUS_SLIDER_INFO_GET_FAILED_STATE
    }

    /**
     * Layout chosen by refreshSubViews and applied by setViewMode, which sets the visibility of
     * the PT container, the zoom/focus containers and the loading panel for each case.
     */
    enum VIEW_MODE
    {
        DEFAULT,
        PTZ,
        PTZ_WITH_ZOOM_FOCUS_NORMAL,
        PTZ_WITH_ZOOM_FOCUS_SLIDER,
        NOT_SUPPORT,
        NO_PERMISSION,
        ZOOM_FOCUS_NORMAL,
        ZOOM_FOCUS_WITH_SLIDER,
        GETTING,
        GET_FAILED
    }

    /**
     * Moves to GETTING on onLoadingPreset and to SUCCESS or FAILED on the matching callbacks. Only
     * the last two trigger a refresh.
     */
    private PRESET_GET_MODE mPresetGetState = PRESET_GET_MODE.PRESET_DEFAULT_STATE;
    private ZOOM_FOCUS_SLIDER_INFO_GET_MODE mZoomAndFocusGetState = ZOOM_FOCUS_SLIDER_INFO_GET_MODE.ZOOM_FOCUS_SLIDER_INFO_DEFAULT_STATE;

    /**
     * Preset id of the position the camera was last sent to, or -1 when none is selected. Any
     * manual move resets it through onPositionChanged.
     */
    private int mSelectedPositionKey = -1;
    /**
     * Seconds left before zoom/focus data is fetched again after a zoom change. It is atomic
     * because the Timer thread counts it down while UI handlers read it to block focus steps and
     * to start the focus slider in auto mode.
     */
    private final AtomicInteger mDelayCount = new AtomicInteger(0);
    /**
     * A cancelled java.util.Timer cannot schedule again, so runDelayToFocusRunnable replaces this
     * instance each time it restarts the countdown.
     */
    private Timer mTimer = new Timer();
    /**
     * Focus slider in the most recent focus bubble. onLoadingZoomAndFocusSliderInfoSuccess uses it
     * to leave auto mode and jump to the device's current focus position.
     */
    private PtzOrFocusSlider mFocusSeekBar;

    /**
     * Order matters here. getViews must run before setListeners, which uses the bound fields, and
     * mActionHandler must be registered before getDataOnEnter issues requests whose results arrive
     * through this delegate.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        getViews();
        setListeners();
        mActionHandler = getPlayerStateProvider().getPTZActionHandler();
        mActionHandler.registerViewDelegate(this);
        showTip();
        getDataOnEnter();
    }

    @Override
    int getLayoutID()
    {
        return R.layout.preview_ptz_layout;
    }

    /**
     * Requests each kind of PTZ data the channel supports and then refreshes the layout once. The
     * retry button of the failed-load panel calls this again.
     */
    private void getDataOnEnter()
    {
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel == null || !channel.getIsHasCamera())
        {
            return;
        }

        // Without admin permission nothing is requested. refreshSubViews then shows NO_PERMISSION.
        if (!channel.getDevice().getHasAdminPermission()) {
            return;
        }

        if (channel.getIsSupportPreset())
        {
            mActionHandler.presetGetAction();
        }

        if (channel.isSupportZoomAndFocusSliderDb())
        {
            mActionHandler.getZoomAndFocusInfoAction();
            Log.d(TAG, "getDataOnEnter: getZoomAndFocusInfoAction");
        }
        if (channel.getIsSupportGuardPoint())
        {
            mActionHandler.getGuardPointInfo();
        }
        if (channel.getIsSupportPTSelfTest())
        {
            mActionHandler.getPTSelfTestConfig();
        }

        // Tells the direction pad whether it should offer only four directions instead of
        // diagonals as well.
        boolean is4Directions = channel.getIsSupportOnly4DirectionsPTZ();

        if (mDirControl != null)
        {
            mDirControl.setIsOnly4Directions(is4Directions);
        }
        // Refreshes right away so the GETTING panel can show while the requested data is still
        // loading.
        refreshSubViews();
    }

    private void getViews()
    {
        View view = getView();
        mZoomH = view.findViewById(R.id.ptz_fmg_zoom_h);
        mZoomPt = view.findViewById(R.id.ptz_fmg_zoom_expand);
        mZoomPt.setText(Utility.getResString(R.string.common_Zoom));
        mZoomH.setText(Utility.getResString(R.string.common_Zoom));
        mFocusH = view.findViewById(R.id.ptz_fmg_focus_h);
        mFocusPt = view.findViewById(R.id.ptz_fmg_focus_expand);
        mFocusH.setText(Utility.getResString(R.string.common_Focus));
        mFocusPt.setText(Utility.getResString(R.string.common_Focus));
        setZoomFocusViewData();

        mZoomFocusContainer = view.findViewById(R.id.ptz_fmg_zoom_focus_container);
        mPTContainer = view.findViewById(R.id.ptz_fmg_pt_container);
        mPresetContainer = view.findViewById(R.id.ptz_fmg_preset_container);
        mNoMarkTipView = view.findViewById(R.id.no_mark_tv);

        mPresetPickLl = view.findViewById(R.id.ptz_fmg_preset_pick_ll);
        mAuto = view.findViewById(R.id.ptz_fmg_auto);
        mAutoTv = view.findViewById(R.id.ptz_fmg_auto_tv);
        mMark = view.findViewById(R.id.ptz_fmg_mark);

        // The shared-preference flag defaults to true and stays true until setMarkDialog first
        // opens a mark dialog. Until then the mark button gets the ptz_mark_red background.
        boolean isFirstShow = Utility.getShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_FIRST_SHOW_NEW_PRESET_POINT", true);
        if (isFirstShow) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ptz_mark_red);
            mMark.setBackground(drawable);
        }

        mMarkTv = view.findViewById(R.id.ptz_fmg_mark_tv);
        mDirControl = view.findViewById(R.id.ptz_fmg_direction_control);
        mQuitBtn = view.findViewById(R.id.ptz_fmg_quit);
        mPositionPickView = view.findViewById(R.id.preset_position_pick_view);
        // Presets are shown as a horizontal, fixed-size strip. Item positions correspond to the
        // iteration order of mAvailablePositionInfo.
        mPositionPickView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mPositionPickViewAdapter = new PositionPickAdapter(getContext());
        mPositionPickView.setAdapter(mPositionPickViewAdapter);
        mPositionPickView.setHasFixedSize(true);

        mGetDataLayout = view.findViewById(R.id.get_data_layout);

        mEditBtn = view.findViewById(R.id.edit_position_btn);

        mLiveMenuLoadDataView = view.findViewById(R.id.live_menu_load_data_view);
        mLiveMenuLoadDataView.setBgColorRes(Utility.getIsNightMode() ? 0xff111111 : 0xfff7f8f9);

        mZoomWithSliderButton = view.findViewById(R.id.ptz_zoom_with_slider_button);
        mFocusWithSliderButton = view.findViewById(R.id.ptz_focus_with_slider_button);

        mZoomAndFocusWithSeekLayout = view.findViewById(R.id.ptz_fmg_zoom_focus_with_seek_container);
        // Zoom and focus bars have identical appearance. Their ranges are set later in
        // refreshSubViews from ZoomAndFocusInfo.
        mZoomWithSliderBar = (BCSeekBar)view.findViewById(R.id.zoom_seek_bar);
        mZoomWithSliderBar.setIsMagnifyWhenTouched(false);
        mZoomWithSliderBar.setRollerStyle(1);
        mZoomWithSliderBar.setUnpressedRollerHeight(Utility.dip2px(28));

        mFocusWithSliderBar = (BCSeekBar)view.findViewById(R.id.focus_seek_bar);
        mFocusWithSliderBar.setIsMagnifyWhenTouched(false);
        mFocusWithSliderBar.setRollerStyle(1);
        mFocusWithSliderBar.setUnpressedRollerHeight(Utility.dip2px(28));

        mZoomMinusButton = view.findViewById(R.id.zoom_minus_button);
        mZoomAddButton = view.findViewById(R.id.zoom_add_button);
        mFocusMinusButton = view.findViewById(R.id.focus_minus_button);
        mFocusAddButton = view.findViewById(R.id.focus_add_button);

        mFocusTitleTv = view.findViewById(R.id.focus_title_tv);
        mFocusSliderLayout = view.findViewById(R.id.focus_slider_layout);
        mAutoFocusLayout = view.findViewById(R.id.auto_focus_layout);

        mGuardPointLayout = view.findViewById(R.id.ptz_guard_point_layout);
        mGuardPointImg = view.findViewById(R.id.ptz_guard_point_img);
        mGuardPointTxt = view.findViewById(R.id.ptz_guard_point_txt);
        mEditPositionImg = view.findViewById(R.id.edit_position_img);

        // Without cruise, the edit button opens only the delete dialog, so it gets the delete icon
        // instead of its default one.
        if (!isSupportCruise())
        {
            Drawable drawable =ContextCompat.getDrawable(getContext(),R.drawable.ptz_delete);
            mEditPositionImg.setBackground(drawable);
        }

        // Builds the cruise/delete popup once per view creation. showPopupWindow only attaches
        // listeners and shows it.
        setPopupWindow();
    }

    private void setZoomFocusViewData()
    {
        mFocusH.setExpandButtonImageResource(R.drawable.btn_focus);
        mFocusPt.setExpandButtonImageResource(R.drawable.btn_focus);
        mZoomH.setExpandButtonImageResource(R.drawable.btn_zoom);
        mZoomPt.setExpandButtonImageResource(R.drawable.btn_zoom);
    }

    private void setListeners()
    {
        // Clicks on the fragment container reach onClick, which collapses every expand button. A
        // tap on empty space therefore closes any open zoom or focus control.
        getView().findViewById(R.id.ptz_frag_container).setOnClickListener(this);

        mQuitBtn.setOnClickListener(this);
        mZoomPt.setListener(new ZoomListener());
        mZoomH.setListener(new ZoomListener());
        mFocusPt.setListener(new FocusListener());
        mFocusH.setListener(new FocusListener());
        mAuto.setOnClickListener(this);
        mMark.setOnClickListener(this);
        mZoomWithSliderButton.setOnClickListener(this);
        mFocusWithSliderButton.setOnClickListener(this);

        mGuardPointImg.setOnClickListener(this);

        // The direction pad reports a direction while pressed. Any move clears the selected
        // preset, touchDown closes the expanded zoom and focus controls, and touchUp sends the
        // stop command that ends the continuous move.
        mDirControl.setIPTZDirectionDelegate(new PTZDirectionControlView.IPTZDirectionDelegate() {
            @Override public void ptzDirAction(PTZ_ACTION action)
            {
                mActionHandler.OnDirectionAction(action);
                onPtzDirChangedByUser();
            }

            @Override public void touchDown()
            {
                mZoomPt.collapse();
                mFocusPt.collapse();
            }

            @Override public void touchUp()
            {
                mActionHandler.onStopAction();
            }
        });

        // Retry from the failed-load panel repeats every initial request.
        mLiveMenuLoadDataView.setRetryListener(v -> getDataOnEnter());

        // The adapter position is checked against the map size and then converted to a preset id.
        // A negative id, meaning no matching non-empty name, ends the click without moving the
        // camera.
        mPositionPickViewAdapter.setOnItemClickListener((v, position) ->
        {
            if (position >= 0 && position < mAvailablePositionInfo.size())
            {
                int preSetId = getPresetIdOfItem(position);
                if (preSetId < 0) {
                    return;
                }
                setSelectedPosition(preSetId);
                mActionHandler.presetGoToAction(preSetId);
                reportEvent("player", "livePickPosition");
            }
        });

        // With no positions the edit button only shows a hint. Otherwise it opens the
        // cruise/delete popup when cruise is supported, and the delete dialog directly when it is
        // not.
        mEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v)
            {
                if (mAvailablePositionInfo.size() == 0)
                {
                    Utility.showToast(R.string.ptz_set_preset_point_first_tip);
                    return;
                }

                if (isSupportCruise()) {
                    showPopupWindow();
                }
                else {
                    showDeleteDialog();
                }
            }
        });

        mZoomWithSliderBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser)
            {

            }

            @Override
            public void onStartTrackingTouch(BCSeekBar seekBar)
            {

            }

            // Zoom is sent only when the drag ends, not on every progress change. All four guards
            // must pass because the device range comes from ZoomAndFocusInfo.
            @Override
            public void onStopTrackingTouch(BCSeekBar seekBar)
            {
                if(
                    getPlayerChannelProvider() == null
                    || getPlayerChannelProvider().getCurrentChannel() == null ||
                    getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager() == null ||
                    getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo() == null
                ){
                    return;
                }
                ZoomAndFocusInfo info = getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo();
                // Slider progress is an offset from the device minimum. With minimum zoom 10 and
                // progress 15, position 25 is cached locally and sent to the device.
                info.setCurrentZoomPos((int)mZoomWithSliderBar.getProgress() + info.getMinZoomPos());
                mActionHandler.setZoomOrFocusInfo(true, (int)mZoomWithSliderBar.getProgress() + info.getMinZoomPos());
                // Changing zoom changes the focus the device will settle on, so the countdown
                // restarts and focus is shown as automatic until fresh data is fetched.
                runDelayToFocusRunnable();
                Log.d(TAG, "onProgressChanged: progress = " + (int)mZoomWithSliderBar.getProgress() + info.getMinFocusPos());
            }
        });

        mFocusWithSliderBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser)
            {

            }

            @Override
            public void onStartTrackingTouch(BCSeekBar seekBar)
            {

            }

            // Focus drag works like zoom but does not restart the countdown, because it changes
            // focus directly.
            @Override
            public void onStopTrackingTouch(BCSeekBar seekBar)
            {
                if(
                        getPlayerChannelProvider() == null
                                || getPlayerChannelProvider().getCurrentChannel() == null ||
                                getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager() == null ||
                                getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo() == null
                ){
                    return;
                }
                ZoomAndFocusInfo info = getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo();
                info.setCurrentFocusPos((int)mFocusWithSliderBar.getProgress() + info.getMinFocusPos());

                mActionHandler.setZoomOrFocusInfo(false, (int)mFocusWithSliderBar.getProgress() + info.getMinFocusPos());
            }
        });

        mZoomMinusButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Steps zoom down by one, clamped at 0. Progress 1 gives 0, and progress 0 also
                // stays 0.
                int value = mZoomWithSliderBar.getProgress() - 1 > 0 ? (int)(mZoomWithSliderBar.getProgress() - 1) : 0;
                mZoomWithSliderBar.setProgress(value);
                // The slider has already moved before these checks, so with no info cached only
                // the bar changes and nothing is sent.
                if(
                        getPlayerChannelProvider() == null
                        || getPlayerChannelProvider().getCurrentChannel() == null ||
                        getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager() == null ||
                        getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo() == null
                ){
                    return;
                }
                ZoomAndFocusInfo info = getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo();
                info.setCurrentZoomPos(info.getMinZoomPos() + value);
                mActionHandler.setZoomOrFocusInfo(true, value + info.getMinZoomPos());
                runDelayToFocusRunnable();
            }
        });
        mZoomAddButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Steps zoom up by one, clamped at the bar's maximum. With maximum 30 and progress
                // 30, the value stays 30.
                int value = mZoomWithSliderBar.getProgress() + 1 < mZoomWithSliderBar.getMaxProgress() ? (int)(mZoomWithSliderBar.getProgress() + 1) : (int)mZoomWithSliderBar.getMaxProgress();
                mZoomWithSliderBar.setProgress(value);
                if(
                    getPlayerChannelProvider() == null
                    || getPlayerChannelProvider().getCurrentChannel() == null ||
                    getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager() == null
                    || getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo() == null
                ){
                    return;
                }
                ZoomAndFocusInfo info = getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo();
                info.setCurrentZoomPos(info.getMinZoomPos() + value);
                mActionHandler.setZoomOrFocusInfo(true, value + info.getMinZoomPos());

                runDelayToFocusRunnable();
            }
        });
        mFocusMinusButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // While the countdown is running the device is refocusing on its own, so a manual
                // focus step here is ignored.
                if (mDelayCount.get() != 0) {
                    return;
                }
                // Focus moves in steps of 5, clamped at 0. Progress 3 gives -2, which is not above
                // 0, so the value becomes 0.
                int value = mFocusWithSliderBar.getProgress() - 5 > 0 ? (int)(mFocusWithSliderBar.getProgress() - 5) : 0;
                Log.d(TAG, "onClick: "+ " progress = " + mFocusWithSliderBar.getProgress() + " value = " + value + "min = ");
                mFocusWithSliderBar.setProgress(value);
                if(
                    getPlayerChannelProvider() == null
                    || getPlayerChannelProvider().getCurrentChannel() == null ||
                    getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager() == null ||
                    getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo() == null
                ){
                    return;
                }
                ZoomAndFocusInfo info = getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo();
                info.setCurrentFocusPos(info.getMinFocusPos() + value);
                Log.d(TAG, "onClick: info.getMinFocusPos() = " + info.getMinFocusPos());
                mActionHandler.setZoomOrFocusInfo(false, value + info.getMinFocusPos());
            }
        });
        mFocusAddButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Focus steps up by 5, clamped at the maximum. Progress 28 with maximum 30 gives
                // 33, which exceeds 30, so the value becomes 30.
                int value = mFocusWithSliderBar.getProgress() + 5 > mFocusWithSliderBar.getMaxProgress() ?
                        (int) mFocusWithSliderBar.getMaxProgress() : (int) (mFocusWithSliderBar.getProgress() + 5);
                mFocusWithSliderBar.setProgress(value);
                if(
                    getPlayerChannelProvider() == null
                    || getPlayerChannelProvider().getCurrentChannel() == null ||
                    getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager() == null
                    || getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo() == null
                ){
                    return;
                }
                ZoomAndFocusInfo info = getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo();
                info.setCurrentFocusPos(info.getMinFocusPos() + value);
                mActionHandler.setZoomOrFocusInfo(false, value + info.getMinFocusPos());
            }
        });
    }

    /**
     * Returns false when there is no current channel, so a missing channel is treated as having no
     * cruise.
     */
    private boolean isSupportCruise()
    {
        Channel curChannel = getPlayerChannelProvider().getCurrentChannel();
        if (curChannel == null) {
            return false;
        }

        return curChannel.isSupportCruise();
    }

    /**
     * Replaces any open delete dialog with a fresh one built from the current positions and the
     * selected key. Deletion results come back through onDeletePositionFinish, which needs this
     * dialog to still be showing.
     */
    private void showDeleteDialog()
    {
        if (mDeleteDialog != null && mDeleteDialog.isShowing())
        {
            mDeleteDialog.dismiss();
        }

        mDeleteDialog = new PositionDeleteDialog(getContext());
        mDeleteDialog.setModel(mAvailablePositionInfo, mSelectedPositionKey);
        mDeleteDialog.setOperationDelegate(new PositionDeleteDialog.OperationDelegate() {
            @Override
            public void onSaveClick(Map<Integer, String> newPositionMap)
            {
                if (newPositionMap == null)
                {
                    Log.e(getClass().getName(), "(onSaveClick) --- newPositionMap is null");
                    return;
                }

                // The dialog returns the positions to keep. Every id present here but absent from
                // that map is to be deleted, collected in the map's ascending-id order together
                // with its name.
                List<Integer> toDelIndex = new ArrayList<>();
                List<String> toDelPositionName = new ArrayList<>();
                for (Map.Entry<Integer, String> entry : mAvailablePositionInfo.entrySet())
                {
                    if (!newPositionMap.containsKey(entry.getKey()))
                    {
                        toDelIndex.add(entry.getKey());
                        toDelPositionName.add(entry.getValue());
                    }
                }

                // When nothing was removed there is nothing to send, so the dialog simply closes.
                if(toDelIndex.size() == 0)
                {
                    mDeleteDialog.dismiss();
                    return;
                }

                // The dialog shows a loading state with the names being removed until
                // onDeletePositionFinish reports the result.
                mDeleteDialog.showLoading(toDelPositionName);

                mActionHandler.presetDeleteAction(toDelIndex);
            }
        });

        // Locks the screen to portrait while the dialog is up and restores user-controlled
        // rotation when it closes.
        mDeleteDialog.setOnShowListener((dialog) -> setAllowOrientationSensor(false));
        mDeleteDialog.setOnDismissListener((dialog) -> setAllowOrientationSensor(true));
        mDeleteDialog.show();
    }

    /**
     * The arrow image follows night mode. The window itself is created only when none exists yet.
     */
    private void setPopupWindow() {
        mPopContentView = View.inflate(getContext(), R.layout.ptz_cruise_pop_layout, null);
        mPopCruise = mPopContentView.findViewById(R.id.ptz_pop_cruise);
        mPopDelete = mPopContentView.findViewById(R.id.ptz_pop_delete);

        ImageView arrow = mPopContentView.findViewById(R.id.ptz_pop_arrow);
        Drawable pressDrawable = Utility.getIsNightMode() ? ContextCompat.getDrawable(getContext(), R.drawable.arrowtip_down_dark) :
                ContextCompat.getDrawable(getContext(), R.drawable.arrowtip_down_white);
        arrow.setBackground(pressDrawable);

        if (mCruisePopupWindow == null)
        {
            // The window is focusable, and a non-null background lets a touch outside it dismiss
            // it.
            mCruisePopupWindow = new PopupWindow(mPopContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mCruisePopupWindow.setBackgroundDrawable(new ColorDrawable());
            mCruisePopupWindow.setTouchable(true);
        }
    }

    /**
     * Listeners are attached on every show. Each item closes the popup after starting its action.
     */
    private void showPopupWindow() {
        mPopCruise.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v)
            {
                reportEvent("player", "liveCruise");
                goCruisePage();
                mCruisePopupWindow.dismiss();
            }
        });

        mPopDelete.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v)
            {
                showDeleteDialog();
                mCruisePopupWindow.dismiss();
            }
        });

        // Measuring with unspecified specs gives the popup's natural size before it is placed.
        mPopContentView.measure(0, 0);

        // The x offset right-aligns the popup 5dp inside the edit button's right edge. The y
        // offset moves it from below the anchor to above it: with a 40px button and a 120px popup
        // it is shifted up by 160px.
        mCruisePopupWindow.showAsDropDown(mEditBtn,
                                  mEditBtn.getMeasuredWidth() - mPopContentView.getMeasuredWidth() - Utility.dip2px(5),
                                  -(mEditBtn.getMeasuredHeight() + mPopContentView.getMeasuredHeight()));
    }


    /**
     * Converts a pick-list index to a preset id by counting only non-empty names in the channel's
     * list. For names "A", "", "B", index 0 gives id 0 and index 1 gives id 2. An index past the
     * last non-empty name returns -1.
     */
    private int getPresetIdOfItem(int index) {
        ArrayList<String> list = getPresetInfoOfCurChannel();
        int validIndex = 0;
        int preSetId = -1;
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isEmpty())
            {
                ++validIndex;
                if (index == validIndex - 1) {
                    preSetId = i;
                }
            }
        }

        return preSetId;
    }

    /**
     * Reverse of the lookup above, done over mAvailablePositionInfo: returns the iteration
     * position of the given id, or -1 when it is not listed, including the -1 "no selection" key.
     */
    private int getItemIndexOfPresetId(int presetId) {
        int i = -1;
        for (Map.Entry<Integer, String> entry : mAvailablePositionInfo.entrySet()) {
            i++;
            int oldType = entry.getKey();
            if (oldType == presetId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns an empty list when there is no camera channel, so callers can size-check the result
     * without a null test.
     */
    public ArrayList<String> getPresetInfoOfCurChannel() {
        ArrayList<String> names = new ArrayList<>();
        Channel curChannel = getPlayerChannelProvider().getCurrentChannel();
        if (curChannel == null || !curChannel.getIsHasCamera())
        {
            return names;
        }
        names = curChannel.getPTZPresetInfoList();
        return names;
    }

    /**
     * Called whenever the camera is moved by hand, because it no longer sits at the selected
     * preset.
     */
    public void onPositionChanged()
    {
        setSelectedPosition(-1);
    }

    /**
     * Stores the id and highlights its list item. An id not in the map, such as -1, passes -1 to
     * the adapter. Nothing happens when presets are unsupported or the user lacks admin
     * permission.
     */
    public void setSelectedPosition(int presetId)
    {
        if (!isSupportPreset())
        {
            return;
        }
        mSelectedPositionKey = presetId;
        int itemIndex = getItemIndexOfPresetId(mSelectedPositionKey);
        mPositionPickViewAdapter.setSelectedPosition(itemIndex);
    }

    /**
     * Deselects only when something is highlighted, avoiding a needless adapter update.
     */
    private void onPtzDirChangedByUser()
    {
        if (mPositionPickViewAdapter.getIsHasSelectedPosition())
        {
            onPositionChanged();
        }
    }

    /**
     * Every handled click first closes all four zoom/focus expand buttons, so only one control is
     * active at a time.
     */
    @Override
    public void onClick(View v)
    {
        mZoomPt.collapse();
        mFocusPt.collapse();
        mZoomH.collapse();
        mFocusH.collapse();
        if (v == mAuto)
        {
            mActionHandler.onAutoAction();
            onPtzDirChangedByUser();
            reportEvent("player", "livePtzAuto");
        }
        else if (v == mMark)
        {
            onMarkClick(v);
            reportEvent("player", "liveAddPosition");
        }
        else if (v == mQuitBtn)
        {
            backToLastFragment();
        }
        else if (v == mZoomWithSliderButton)
        {
            showZoomBubbleView(mZoomWithSliderButton);
        }
        else if (v == mFocusWithSliderButton)
        {
            showFocusBubbleView(mFocusWithSliderButton);
        }
        else if (v == mGuardPointImg)
        {
            // Without a guard point the icon only hints, and only when presets exist to set one
            // from. With one, the handler is asked to act on it. With neither, the click does
            // nothing.
            if (!hasGuardPoint)
            {
                if (mAvailablePositionInfo.size() != 0)
                {
                    Utility.showToast(R.string.ptz_set_gurad_point_first_tip);
                }
            }
            if (hasGuardPoint)
            {
                mActionHandler.setGuardPintInfo();
            }
        }
    }

    /**
     * Builds a focus slider ranging from 0 to max minus min, starting at current minus min, with
     * step 5. Each callback maps the value back to a device position. With minimum focus 100 and
     * value 40, position 140 is cached and sent.
     */
    private void showFocusBubbleView(View anchor)
    {
        if(
                getPlayerChannelProvider() == null
                || getPlayerChannelProvider().getCurrentChannel() == null ||
                        getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager() == null
                || getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo() == null
        ){
            return;
        }
        reportEvent("player", "liveOpenFocusScroll");
        ZoomAndFocusInfo info = getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo();
        mFocusSeekBar = new PtzOrFocusSlider(getContext(), false, 0, info.getMaxFocusPos()  -  info.getMinFocusPos(),
                                                             info.getCurrentFocusPos()  -  info.getMinFocusPos(), 5, new PtzOrFocusSlider.PtzOrFocusSliderDelegate()
                                             {
                                                                 @Override public void onSeek(int value)
                                                                 {
                                                                     info.setCurrentFocusPos(info.getMinFocusPos() + value);
                                                                     mActionHandler.setZoomOrFocusInfo(false, value + info.getMinFocusPos());
                                                                 }

                                                                 @Override public void onMinus(int value)
                                                                 {
                                                                     info.setCurrentFocusPos(info.getMinFocusPos()  + value);
                                                                     mActionHandler.setZoomOrFocusInfo(false, value + info.getMinFocusPos());
                                                                 }

                                                                 @Override public void onAdd(int value)
                                                                 {
                                                                     info.setCurrentFocusPos(info.getMinFocusPos() + value);
                                                                     mActionHandler.setZoomOrFocusInfo(false, value + info.getMinFocusPos());
                                                                 }
                                                             });
        Log.d(TAG, "showFocusBubbleView: " + mDelayCount.get());
        // If zoom changed less than six seconds ago, the slider opens in auto-focus mode until
        // onLoadingZoomAndFocusSliderInfoSuccess turns it off.
        if (mDelayCount.get() != 0) {
            mFocusSeekBar.setAutoFocusMode(true);
        }
        mFocusBubbleView = showBubbleView(anchor, mFocusSeekBar, Gravity.TOP);
    }

    /**
     * Zoom slider with step 1. Unlike focus, every change restarts the refocus countdown because
     * zoom changes the focus the device settles on.
     */
    private void showZoomBubbleView(View anchor)
    {
        if(
            getPlayerChannelProvider() == null
            || getPlayerChannelProvider().getCurrentChannel() == null ||
            getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager() == null
               || getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo() == null
        ){
            return;
        }
        reportEvent("player", "liveOpenZoomScroll");
        ZoomAndFocusInfo info = getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo();
        mZoomBubbleView = showBubbleView(anchor,
                                         new PtzOrFocusSlider(getContext(), true, 0,info.getMaxZoomPos()  -  info.getMinZoomPos(),
                                                              info.getCurrentZoomPos()  -  info.getMinZoomPos(), 1, new PtzOrFocusSlider.PtzOrFocusSliderDelegate()
                                                              {
                                                                  @Override public void onSeek(int value)
                                                                  {
                                                                      info.setCurrentZoomPos(info.getMinZoomPos() + value);
                                                                      mActionHandler.setZoomOrFocusInfo(true, value + info.getMinZoomPos());
                                                                      runDelayToFocusRunnable();
                                                                      Log.d(TAG, "zoom onSeek: ");
                                                                  }

                                                                  @Override public void onMinus(int value)
                                                                  {
                                                                      info.setCurrentZoomPos(info.getMinZoomPos() + value);
                                                                      mActionHandler.setZoomOrFocusInfo(true, value + info.getMinZoomPos());
                                                                      runDelayToFocusRunnable();
                                                                  }

                                                                  @Override public void onAdd(int value)
                                                                  {
                                                                      info.setCurrentZoomPos(info.getMinZoomPos() + value);
                                                                      mActionHandler.setZoomOrFocusInfo(true, value + info.getMinZoomPos());
                                                                      runDelayToFocusRunnable();
                                                                  }
                                                              }), Gravity.TOP);
    }

    /**
     * Hides the manual focus slider and shows the auto-focus view, then counts down once per
     * second starting now. The runs at 0 to 5 seconds bring the count from 6 to 0, and the run at
     * 6 seconds cancels the timer and re-fetches zoom/focus data. Each new call resets the count
     * to 6.
     */
    private void runDelayToFocusRunnable() {
        mFocusSliderLayout.setVisibility(View.GONE);
        mAutoFocusLayout.setVisibility(View.VISIBLE);
        mDelayCount.set(6);
        // Cancelling first stops any earlier countdown so that two timers never decrement the same
        // counter.
        mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // This runs on the Timer thread, not the UI thread, which is why the counter is
                // atomic.
                if (mDelayCount.get() > 0)
                {
                    mDelayCount.decrementAndGet();
                    Log.d(TAG, "run: minus " + mDelayCount.get());
                }
                else if (mDelayCount.get() == 0)
                {
                    mTimer.cancel();
                    mActionHandler.getZoomAndFocusInfoWithoutCallbackAction();
                    Log.d(TAG, "run: getZoomAndFocusInfoWithoutCallbackAction");
                }
            }
        }, 0, 1000);
    }

    /**
     * Returns null when the activity or its window manager is gone. Callers store that null, and
     * removeBubbleView checks for it. The screen size is passed so the bubble can be placed within
     * the display.
     */
    private BubblePopupWindow showBubbleView(View anchor, View view, int gravity)
    {
        FragmentActivity act = getActivity();
        if(null == act || act.getWindowManager() == null){
            return null;
        }
        BubblePopupWindow bubblePopupWindow = new BubblePopupWindow(getContext());
        bubblePopupWindow.setIsNeedShadow(true);
        bubblePopupWindow.setBubbleView(view);
        WindowManager wm = act.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        wm.getDefaultDisplay().getSize(size);
        bubblePopupWindow.show(anchor, gravity, getActivity().getWindow(), size.x, size.y, view);
        return bubblePopupWindow;
    }

    /**
     * The cruise page receives the same position map object as its source of available presets.
     */
    private void goCruisePage()
    {
        CruiseFragment cf = new CruiseFragment();
        cf.setAvailablePositionInfo(mAvailablePositionInfo);
        goToSubFragment(cf, 1);
    }

    /**
     * Marking a new position requires, in this order, a channel, a device, admin permission, a
     * finished PT self-test, and no currently selected preset. Each failed check shows its own
     * message and stops.
     */
    private void onMarkClick(View view)
    {
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if(channel == null)
        {
            Utility.showErrorTag();
            return;
        }

        Device device = channel.getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return;
        }

        if(!device.getHasAdminPermission()){
            // The toast is posted to the UI thread, so it shows even if this method was called
            // from elsewhere.
            runOnUiThread(new Runnable(){
                @Override
                public void run()
                {
                    BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
                }
            });
            return;
        }

        // checkPTSelfTestState shows its own toast, which can offer to start the self-test,
        // whenever it returns false.
        if (!checkPTSelfTestState()) {
            return;
        }

        // The camera is already at a saved preset, so marking it again is refused.
        if (mPositionPickViewAdapter.getIsHasSelectedPosition()) {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    BCToast.showToast(getContext(), R.string.live_page_toolbar_ptz_position_has_been_marked);
                }
            });
            return;
        }

        // Closes any mark dialog still showing so only one is open when setMarkDialog creates a
        // new one.
        if (mGuardPointDialog != null && mGuardPointDialog.isShowing())
        {
            mGuardPointDialog.dismiss();
        }
        if (mPresetPointDialog != null && mPresetPointDialog.isShowing()) {
            mPresetPointDialog.dismiss();
        }

        setMarkDialog(channel, device);
    }

    /**
     * Returns true (proceed) when there is no channel or the channel has no PT self-test. State 0
     * shows a toast whose button starts the self-test, state 1 shows a progress toast, and both
     * return false. Any other state returns true.
     */
    private boolean checkPTSelfTestState() {
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if(channel == null)
        {
            Utility.showErrorTag();
            return true;
        }

        if (!channel.getIsSupportPTSelfTest()) {
            return true;
        }

        int selfTestState = channel.getChannelRemoteManager().getPTSelfTestState();
        if ( 0 == selfTestState) { //未自检

            BCToastBuilder builder = new BCToastBuilder(getContext());
            builder.setText(R.string.ptz_not_self_test_description)
                   .setButton(R.string.alarm_siren_custom_settings_page_tap_to_start_record, (view) -> mActionHandler.setPTSelfTestConfig())
                    .setDuration(5)
                    .show();
            return false;
        }
        else if (1 == selfTestState) { //自检中
            BCToastBuilder builder = new BCToastBuilder(getContext());
            builder.setText(R.string.ptz_self_testing_description)
                   .setHasButton(false)
                   .setDuration(5)
                   .show();

            return false;
        }

        return true; //自检完成
    }

    /**
     * Channels with guard-point support get the guard-point dialog and all others get the plain
     * preset dialog. Both report saves back through this fragment as listener.
     */
    private void setMarkDialog(Channel channel, Device device)
    {
        if (channel == null || device == null || getContext() == null)
        {
            return;
        }

        if (channel.getIsSupportGuardPoint())
        {
            mGuardPointDialog = new GuardPointDialog(getContext(), mPlayerChannelProvider);
            mGuardPointDialog.setListener(this);
            mGuardPointDialog.show();

            // The first time either dialog opens, the flag is cleared and the red mark background
            // is replaced by the normal selector, matching the check in getViews.
            boolean isFirstShow = Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_FIRST_SHOW_NEW_PRESET_POINT", true);
            if (isFirstShow) {
                Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_FIRST_SHOW_NEW_PRESET_POINT", false);
                Drawable drawable = ContextCompat.getDrawable(getContext(),R.drawable.ptz_mark_selector);
                mMark.setBackground(drawable);
            }

            // The portrait lock starts here, before the dismiss listener that lifts it is
            // attached.
            setAllowOrientationSensor(false);
            mGuardPointDialog.setOnDismissListener((dialog) -> {
                setAllowOrientationSensor(true);
            });
        }
        else
        {
            mPresetPointDialog = new PresetPointDialog(getContext(), mPlayerChannelProvider);
            mPresetPointDialog.setListener(this);
            mPresetPointDialog.show();

            boolean isFirstShow = Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_FIRST_SHOW_NEW_PRESET_POINT", true);
            if (isFirstShow) {
                Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_FIRST_SHOW_NEW_PRESET_POINT", false);
                Drawable drawable = ContextCompat.getDrawable(getContext(),R.drawable.ptz_mark_selector);
                mMark.setBackground(drawable);
            }

            setAllowOrientationSensor(false);
            mPresetPointDialog.setOnDismissListener((dialog) -> {
                setAllowOrientationSensor(true);
            });
        }
    }

    /**
     * True restores user-chosen rotation. False locks to portrait in either sensor direction while
     * a dialog is open.
     */
    private void setAllowOrientationSensor(boolean enable)
    {
        FragmentActivity actv = getActivity();
        if (actv == null)
        {
            Log.e(getClass().getName(), "(setAllowOrientationSensor) --- activity is null");
            return;
        }

        if (enable)
        {
            actv.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        else
        {
            actv.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onFragmentVisible()
    {
        Log.d(TAG, "onFragmentVisible");
        super.onFragmentVisible();
    }

    @Override
    public void onFragmentInVisible()
    {
        Log.d(TAG, "onFragmentInVisible");
        super.onFragmentInVisible();
    }

    @Override
    public void onDestroy()
    {
        // Clears the handler's in-progress marking names in place, then stops callbacks and the
        // countdown timer and closes any open dialog, all before the base teardown.
        Map<Integer, String> markingPosition = mActionHandler.getMarkingPositions();
        if (markingPosition != null) markingPosition.clear();

        mActionHandler.unRegisterViewDelegate(this);
        mTimer.cancel();
        hideTip();

        if (mDeleteDialog != null && mDeleteDialog.isShowing())
        {
            mDeleteDialog.dismiss();
        }

        if (mGuardPointDialog != null && mGuardPointDialog.isShowing())
        {
            mGuardPointDialog.dismiss();
        }
        if (mPresetPointDialog != null && mPresetPointDialog.isShowing())
        {
            mPresetPointDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Bubbles are removed on every rotation. Landscape hides the tip. Portrait re-fetches
     * zoom/focus data and may show the tip again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            hideTip();
            removeBubbleView();
        }
        else
        {
            mActionHandler.getZoomAndFocusInfoWithoutCallbackAction();
            showTip();
            removeBubbleView();
        }
    }

    /**
     * Either bubble can be null when showBubbleView found no activity, so both are checked before
     * dismissing.
     */
    private void removeBubbleView()
    {
        if(
                mZoomBubbleView != null  && mZoomBubbleView.isShowing()
        ){
            mZoomBubbleView.dismiss();
        }
        if(
                mFocusBubbleView != null && mFocusBubbleView.isShowing()
        ){
            mFocusBubbleView.dismiss();
        }
    }

    /**
     * The demonstration dialog appears only in portrait and only while the stored "tip shown" flag
     * is false. Otherwise the field is cleared so hideTip has nothing to dismiss.
     */
    private void showTip()
    {
        if(Utility.getIsLandscape())
        {
            return;
        }
        boolean isFirst = Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_PTZ_TIP_SHOWN", false);
        if(!isFirst)
        {
            mTipDialog = new DemonstrateDialog(getContext(), 0);
            mTipDialog.show();
        }
        else {
            mTipDialog = null;
        }
    }

    /**
     * Chooses the layout on the UI thread. The checks run in order: no camera does nothing, no
     * admin gives NO_PERMISSION, any supported request still loading gives GETTING, any supported
     * request failed gives GET_FAILED, and only then are the PT and zoom/focus capabilities
     * applied.
     */
    private void refreshSubViews()
    {
        runOnUiThread(()-> {
            Channel channel = getPlayerChannelProvider().getCurrentChannel();
            if(channel == null || !channel.getIsHasCamera())
            {
                return;
            }

            // A missing device is treated as having admin permission, so only an explicit denial
            // gives NO_PERMISSION.
            boolean hasAdminPermission = true;
            Device device = channel.getDevice();
            if(device != null)
            {
                hasAdminPermission = device.getHasAdminPermission();
            }

            if(!hasAdminPermission){
                setViewMode(VIEW_MODE.NO_PERMISSION);
                return;
            }

            boolean isSupportPt = channel.getIsSupportPT();
            boolean isSupportZoomAndFocus = channel.getIsSupportZoomAndFocus();
            final boolean isSupportZoomAndFocusSlider = channel.isSupportZoomAndFocusSliderDb();
            final boolean isSupportGuardPoint = channel.getIsSupportGuardPoint();

            // A load state counts only for features the channel supports, so a channel without
            // presets never waits on the preset state.
            if (
                    (isSupportPreset() && mPresetGetState == PRESET_GET_MODE.PRESET_GETTING_STATE) ||
                            (isSupportZoomAndFocusSlider && mZoomAndFocusGetState == ZOOM_FOCUS_SLIDER_INFO_GET_MODE.ZOOM_FOCUS_SLIDER_INFO_GETTING_STATE)
            )
            {
                setViewMode(VIEW_MODE.GETTING);
                return;
            }

            if (
                    (isSupportPreset() && mPresetGetState == PRESET_GET_MODE.PRESET_GET_FAILED_STATE) ||
                            (isSupportZoomAndFocusSlider && mZoomAndFocusGetState == ZOOM_FOCUS_SLIDER_INFO_GET_MODE.ZOOM_FOCUS_SLIDER_INFO_GET_FAILED_STATE)
            )
            {
                Log.d(TAG, "refreshSubViews: setViewMode(VIEW_MODE.GET_FAILED)");
                setViewMode(VIEW_MODE.GET_FAILED);
                return;
            }


            // With PT support, zoom/focus capability picks between no zoom controls, slider
            // buttons or expand buttons. Without PT support the preset controls are hidden and
            // only the zoom/focus layouts or NOT_SUPPORT remain.
            if(isSupportPt){

                if(! isSupportZoomAndFocus){
                    setViewMode(VIEW_MODE.PTZ);
                }
                else {
                    if(isSupportZoomAndFocusSlider){
                        setViewMode(VIEW_MODE.PTZ_WITH_ZOOM_FOCUS_SLIDER);
                    }else {
                        setViewMode(VIEW_MODE.PTZ_WITH_ZOOM_FOCUS_NORMAL);
                    }
                }



                // INVISIBLE rather than GONE keeps the space of the auto button, so the other
                // controls do not shift.
                int autoVisibility = channel.getIsSupportAutoScan() ? View.VISIBLE : View.INVISIBLE;
                mAuto.setVisibility(autoVisibility);
                mAutoTv.setVisibility(autoVisibility);


                if (isSupportGuardPoint)
                {
                    mGuardPointLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    mGuardPointLayout.setVisibility(View.GONE);
                }

                // The preset list is rebuilt on every refresh while presets are supported.
                if(isSupportPreset()){
                    enablePreset();
                    refreshPresetAndGuard();
                }else {
                    disablePreset();
                }
            }
            else{
                disablePreset();
                if(isSupportZoomAndFocus)
                {
                    if(isSupportZoomAndFocusSlider) {
                        setViewMode(VIEW_MODE.ZOOM_FOCUS_WITH_SLIDER);
                        // Bars use offsets from the device minimum. Zoom 10 to 40 at position 25
                        // gives maximum 30 and progress 15. The manual focus slider is shown
                        // again, ending the auto-focus view.
                        if(
                                getPlayerChannelProvider() == null || getPlayerChannelProvider().getCurrentChannel() == null
                                || getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager() == null
                                || getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo() == null
                        ){
                            return;
                        }
                        ZoomAndFocusInfo info = getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo();
                        mZoomWithSliderBar.setMax(info.getMaxZoomPos() - info.getMinZoomPos());
                        mZoomWithSliderBar.setProgress(info.getCurrentZoomPos() - info.getMinZoomPos());
                        mFocusWithSliderBar.setMax(info.getMaxFocusPos() - info.getMinFocusPos());
                        mFocusWithSliderBar.setProgress(info.getCurrentFocusPos() - info.getMinFocusPos());

                        mFocusSliderLayout.setVisibility(View.VISIBLE);
                        mAutoFocusLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        setViewMode(VIEW_MODE.ZOOM_FOCUS_NORMAL);
                    }
                }
                else
                {
                    setViewMode(VIEW_MODE.NOT_SUPPORT);
                    mZoomFocusContainer.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Presets count as supported only for a camera channel whose device exists and grants admin
     * permission.
     */
    private boolean isSupportPreset()
    {
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel == null || !channel.getIsHasCamera())
        {
            return false;
        }

        Device device = channel.getDevice();
        if (device == null || !device.getHasAdminPermission())
        {
            return false;
        }

        return channel.getIsSupportPreset();
    }
    private void setZoomAndFocusLayoutVisibility(int visibility)
    {
        mZoomH.setVisibility(visibility);
        mZoomPt.setVisibility(visibility);
        mFocusH.setVisibility(visibility);
        mFocusPt.setVisibility(visibility);
    }
    private void disablePreset()
    {
        mPresetContainer.setVisibility(View.GONE);
        mMark.setVisibility(View.GONE);
        mMarkTv.setVisibility(View.GONE);
    }
    private void enablePreset()
    {
        mMarkTv.setVisibility(View.VISIBLE);
        mMark.setVisibility(View.VISIBLE);
        mPresetContainer.setVisibility(View.VISIBLE);
    }

    private void hideTip()
    {
        if(mTipDialog != null)
        {
            mTipDialog.dismiss();
            mTipDialog = null;
        }
    }

    /**
     * Each case sets only the containers it names, so views it leaves out keep whatever visibility
     * an earlier call gave them.
     */
    private void setViewMode(VIEW_MODE viewMode){
        switch (viewMode){
            // GETTING and GET_FAILED share the load-data view, which switches between the loading
            // text and the failed state with its retry button.
            case GETTING:
                mPTContainer.setVisibility(View.GONE);
                mZoomFocusContainer.setVisibility(View.GONE);
                mGetDataLayout.setVisibility(View.VISIBLE);
                mZoomAndFocusWithSeekLayout.setVisibility(View.GONE);
                mLiveMenuLoadDataView.setVisibility(View.VISIBLE);
                mLiveMenuLoadDataView.setLoading(R.string.live_page_toolbar_access_ptz_info);
                break;
            case GET_FAILED:
                mPTContainer.setVisibility(View.GONE);
                mZoomFocusContainer.setVisibility(View.GONE);
                mGetDataLayout.setVisibility(View.VISIBLE);
                mLiveMenuLoadDataView.setVisibility(View.VISIBLE);
                mLiveMenuLoadDataView.setLoadFailedState(R.string.live_page_toolbar_access_ptz_info_failed);
                mZoomAndFocusWithSeekLayout.setVisibility(View.GONE);
                break;
            case PTZ:
                mPTContainer.setVisibility(View.VISIBLE);
                mZoomFocusContainer.setVisibility(View.GONE);
                mGetDataLayout.setVisibility(View.GONE);

                mZoomWithSliderButton.setVisibility(View.GONE);
                mFocusWithSliderButton.setVisibility(View.GONE);

                mZoomH.setVisibility(View.GONE);
                mZoomPt.setVisibility(View.GONE);
                mFocusH.setVisibility(View.GONE);
                mFocusPt.setVisibility(View.GONE);
                mZoomAndFocusWithSeekLayout.setVisibility(View.GONE);
                break;
            case PTZ_WITH_ZOOM_FOCUS_NORMAL:
                mPTContainer.setVisibility(View.VISIBLE);
                mZoomFocusContainer.setVisibility(View.GONE);
                mGetDataLayout.setVisibility(View.GONE);

                mZoomWithSliderButton.setVisibility(View.GONE);
                mFocusWithSliderButton.setVisibility(View.GONE);

                mZoomPt.setVisibility(View.VISIBLE);
                mFocusPt.setVisibility(View.VISIBLE);

                mZoomAndFocusWithSeekLayout.setVisibility(View.GONE);
                break;
            case PTZ_WITH_ZOOM_FOCUS_SLIDER:
                mPTContainer.setVisibility(View.VISIBLE);
                mZoomFocusContainer.setVisibility(View.GONE);
                mGetDataLayout.setVisibility(View.GONE);

                mZoomWithSliderButton.setVisibility(View.VISIBLE);
                mFocusWithSliderButton.setVisibility(View.VISIBLE);
                mZoomPt.setVisibility(View.GONE);
                mFocusPt.setVisibility(View.GONE);

                mZoomAndFocusWithSeekLayout.setVisibility(View.GONE);
                break;
            // Both cases hide every control panel and the load-data panel.
            case NOT_SUPPORT:
            case NO_PERMISSION:
                mPTContainer.setVisibility(View.GONE);
                mZoomFocusContainer.setVisibility(View.GONE);
                mGetDataLayout.setVisibility(View.GONE);
                mZoomAndFocusWithSeekLayout.setVisibility(View.GONE);
                break;
            case ZOOM_FOCUS_NORMAL:
                mPTContainer.setVisibility(View.GONE);
                mZoomFocusContainer.setVisibility(View.VISIBLE);
                mGetDataLayout.setVisibility(View.GONE);
                mZoomAndFocusWithSeekLayout.setVisibility(View.GONE);
                break;
            case ZOOM_FOCUS_WITH_SLIDER:
                mPTContainer.setVisibility(View.GONE);
                mZoomFocusContainer.setVisibility(View.GONE);
                mGetDataLayout.setVisibility(View.GONE);
                mZoomAndFocusWithSeekLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Called by the handler when auto scan stops, so the auto button no longer looks active.
     */
    @Override public void autoDisabled()
    {
        mAuto.setSelected(false);
    }

    @Override public void refreshView()
    {
        refreshSubViews();
    }

    @Override public void showNotSupport()
    {
        setViewMode(VIEW_MODE.NOT_SUPPORT);
    }

    /**
     * Only records the state. The view moves to GETTING on the next refresh, such as the one at
     * the end of getDataOnEnter.
     */
    @Override
    public void onLoadingPreset()
    {
        mPresetGetState = PRESET_GET_MODE.PRESET_GETTING_STATE;
    }

    @Override public void onLoadPresetFail()
    {
        Log.d(TAG, "onLoadPresetFail");
        mPresetGetState = PRESET_GET_MODE.PRESET_GET_FAILED_STATE;
        refreshSubViews();
    }

    @Override public void onLoadPresetSuccess()
    {
        mPresetGetState = PRESET_GET_MODE.PRESET_GET_SUCCESS_STATE;
        refreshSubViews();
    }

    @Override
    public void onLoadingZoomAndFocusSliderInfo()
    {
        mZoomAndFocusGetState = ZOOM_FOCUS_SLIDER_INFO_GET_MODE.ZOOM_FOCUS_SLIDER_INFO_GETTING_STATE;
    }

    /**
     * Rebuilds mAvailablePositionInfo and the pick list from the channel's preset names. Names
     * still being saved override the device names and are recorded as saving items. For names
     * "Door", "", "Gate" and a saving name "Yard" at id 1, the map becomes 0, 1 and 2, and item 1
     * is marked saving.
     */
    @Override public void refreshPresetAndGuard()
    {
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel == null || !channel.getIsHasCamera())
        {
            return;
        }

        mAvailablePositionInfo.clear();
        ArrayList<String> presetList = channel.getPTZPresetInfoList();
        int selectedIndex = -1;
        ArrayList<Integer> savingIndex = new ArrayList<>();

        for(int index = 0; index < presetList.size(); index++)
        {
            String positionName = presetList.get(index);

            // savingIndex takes the adapter index the entry will get, which is the map size before
            // it is added.
            Map<Integer, String> markingPosition = mActionHandler.getMarkingPositions();
            if (markingPosition != null && markingPosition.size() > 0 && markingPosition.containsKey(index))
            {
                positionName = markingPosition.get(index);
                savingIndex.add(mAvailablePositionInfo.size());
            }

            // Empty or null names are slots with no saved position and are left out of the map.
            // The selected item index is taken the same way, as the map size before insertion.
            if(positionName != null && !positionName.isEmpty())
            {
                if (mSelectedPositionKey == index)
                {
                    selectedIndex = mAvailablePositionInfo.size();
                }
                mAvailablePositionInfo.put(index, positionName);
            }
        }

        // Copies the map's values in iteration order, so item i in the adapter matches the i-th id
        // in the map.
        ArrayList<String> positionNames = new ArrayList<>();
        try
        {
            Collection<String> allPositionCollection = mAvailablePositionInfo.values();
            positionNames = new ArrayList<String>(allPositionCollection);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        mPositionPickViewAdapter.setModel(positionNames, selectedIndex, savingIndex);
        mPositionPickViewAdapter.notifyDataSetChanged();

        // With no presets, the pick row stays visible only when a guard point exists to show. The
        // edit button stays visible only when cruise is supported; otherwise it would only show
        // the "set a preset first" hint.
        if(mAvailablePositionInfo.size() == 0){
            if((channel.getIsSupportGuardPoint() && !hasGuardPoint)
            || !channel.getIsSupportGuardPoint())
            {
                mPresetPickLl.setVisibility(View.GONE);
                mNoMarkTipView.setVisibility(View.VISIBLE);
            }
            else
            {
                refreshGuardPointUI(hasGuardPoint);
                mPresetPickLl.setVisibility(View.VISIBLE);
                mNoMarkTipView.setVisibility(View.GONE);
            }
            if (channel.isSupportCruise()) {
                mEditBtn.setVisibility(View.VISIBLE);
            } else {
                mEditBtn.setVisibility(View.GONE);
            }
        }else
        {
            refreshGuardPointUI(hasGuardPoint);
            mPresetPickLl.setVisibility(View.VISIBLE);
            mNoMarkTipView.setVisibility(View.GONE);
            mEditBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called while a new position is being saved. The list is rebuilt so its saving name appears,
     * and the list scrolls to it.
     */
    @Override public void onAddingPosition(int preSetId, String positionName)
    {
        if(positionName == null || positionName.isEmpty()){
            return;
        }
        refreshPresetAndGuard();
        scrollToPosition(preSetId);
    }

    /**
     * The toast name comes from the channel's list. An out-of-range id formats the message with an
     * empty name.
     */
    @Override public void onAddPositionSuccess(int preSetId)
    {
        ArrayList<String> presetList = getPresetInfoOfCurChannel();
        String positionName;
        if (presetList == null || preSetId < 0 || preSetId >= presetList.size())
        {
            positionName = "";
        }
        else
        {
            positionName = presetList.get(preSetId);
        }

        refreshPresetAndGuard();
        scrollToPosition(preSetId);

        String toast = Utility.getResString(R.string.live_page_toolbar_set_position_succeed);
        toast = String.format(toast, positionName);
        final String finalToast = toast;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                BCToast.showToast(getContext(), finalToast);
            }
        });
    }

    /**
     * The list is rebuilt after the failure so a leftover saving entry is dropped.
     */
    @Override public void onAddPositionFailed(String positionName)
    {
        String toast = Utility.getResString(R.string.live_page_toolbar_set_position_failed);
        toast = String.format(toast, positionName);
        final String finalToast = toast;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                BCToast.showToast(getContext(), finalToast);
            }
        });

        refreshPresetAndGuard();
    }

    /**
     * Highlights and scrolls only when the id is in the list. A -1 index leaves the current
     * selection unchanged.
     */
    private void scrollToPosition(int preSetId)
    {
        int itemIndex = getItemIndexOfPresetId(preSetId);

        if (itemIndex >= 0)
        {
            mPositionPickViewAdapter.setSelectedPosition(itemIndex);
            if (mPositionPickView.getLayoutManager() instanceof LinearLayoutManager)
            {
                mPositionPickView.getLayoutManager().scrollToPosition(itemIndex);
            }
        }
    }

    /**
     * Results are ignored unless the delete dialog that started the deletion is still showing.
     * Result keys are preset ids, and allSavingList supplies their names by the same index.
     */
    @Override
    public void onDeletePositionFinish(boolean isSuccess, HashMap<Integer, Boolean> results, ArrayList<String> allSavingList)
    {
        if (mDeleteDialog == null || !mDeleteDialog.isShowing())
        {
            return;
        }

        List<String> deleteList = new ArrayList<>();
        if (isSuccess)
        {
            for (Map.Entry<Integer, Boolean> integerBooleanEntry : results.entrySet())
            {
                if (allSavingList == null)
                {
                    break;
                }

                int deletePresetId = integerBooleanEntry.getKey();
                if (deletePresetId >= 0 && allSavingList.size() > deletePresetId)
                {
                    deleteList.add(allSavingList.get(deletePresetId));
                }
            }

            mDeleteDialog.showSuccess(deleteList);
            // The success state stays visible for 2.5 seconds. The dialog is checked again because
            // it may already have been closed.
            mUIHandler.postDelayed(() -> {
                if (mDeleteDialog != null && mDeleteDialog.isShowing())
                {
                    mDeleteDialog.dismiss();
                }
            }, 2500);
            }
        else
        {
            // On failure only the names whose result is false are collected and shown as failed.
            for (Map.Entry<Integer, Boolean> integerBooleanEntry : results.entrySet())
            {
                if (allSavingList == null)
                {
                    break;
                }

                Map.Entry<Integer, Boolean> entry = (Map.Entry<Integer, Boolean>) integerBooleanEntry;
                int deletePresetId = entry.getKey();
                boolean deleteResult = entry.getValue();
                if (deletePresetId >= 0 && allSavingList.size() > deletePresetId)
                {
                    if (!deleteResult)
                    {
                        deleteList.add(allSavingList.get(deletePresetId));
                    }

                    mDeleteDialog.showFailed(deleteList);
                }
            }
        }

        refreshPresetAndGuard();
    }

    /**
     * Fresh data ends auto mode on an open focus slider and moves it to the device's current
     * focus, as an offset from its minimum.
     */
    @Override
    public void onLoadingZoomAndFocusSliderInfoSuccess()
    {
        mZoomAndFocusGetState = ZOOM_FOCUS_SLIDER_INFO_GET_MODE.ZOOM_FOCUS_SLIDER_INFO_GET_SUCCESS_STATE;
        refreshSubViews();

        if(mFocusSeekBar != null) {
            mFocusSeekBar.setAutoFocusMode(false);
            if (
                    getPlayerChannelProvider() == null || getPlayerChannelProvider().getCurrentChannel() == null
                    || getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager() == null
                    || getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo() == null
            ) {
                return;
            }
            ZoomAndFocusInfo info = getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo();
            mFocusSeekBar.setCurrentValue(info.getCurrentFocusPos() - info.getMinFocusPos());
        }
    }

    /**
     * The failure is recorded before the refresh so that refreshSubViews can show the retry panel.
     */
    @Override
    public void onLoadingZoomAndFocusSliderInfoFailed()
    {
        Log.d(TAG, "onLoadingZoomAndFocusSliderInfoFailed");
        mZoomAndFocusGetState = ZOOM_FOCUS_SLIDER_INFO_GET_MODE.ZOOM_FOCUS_SLIDER_INFO_GET_FAILED_STATE;
        refreshSubViews();
    }


    /**
     * Press-and-hold zoom for the expand buttons. A press starts continuous zoom and clears the
     * selected preset, release stops it, and expanding zoom closes focus.
     */
    private class ZoomListener implements ExpandButton.Listener
    {
        @Override public void onPositiveDown()
        {
            mActionHandler.onZoomInAction();
            onPositionChanged();
        }

        @Override public void onPositiveUp()
        {
            mActionHandler.onStopAction();
        }

        @Override public void onNegativeDown()
        {
            mActionHandler.onZoomOutAction();
            onPositionChanged();
        }

        @Override public void onNegativeUp()
        {
            mActionHandler.onStopAction();
        }

        @Override public void onExpand()
        {
            mFocusPt.collapse();
            mFocusH.collapse();
            reportEvent("player", "livePtzZoom");
        }

        @Override public void onCollapse()
        {
        }
    }

    /**
     * Results that arrive while the fragment is hidden are dropped, so the flag keeps its old
     * value until the next successful fetch.
     */
    @Override
    public void onGetGuardInfoSuccess(boolean hasGuardPoint)
    {
        if (!this.isVisible()) {
            return;
        }

        this.hasGuardPoint = hasGuardPoint;
        refreshGuardPointUI(hasGuardPoint);
        refreshSubViews();
    }

    /**
     * Press-and-hold focus. Unlike zoom, focusing does not clear the selected preset.
     */
    private class FocusListener implements ExpandButton.Listener
    {
        @Override
        public void onPositiveDown()
        {
            mActionHandler.onFocusAddAction();
        }

        @Override public void onPositiveUp()
        {
            mActionHandler.onStopAction();
        }

        @Override public void onNegativeDown()
        {
            mActionHandler.onFocusReduceAction();
        }

        @Override public void onNegativeUp()
        {
            mActionHandler.onStopAction();
        }

        @Override public void onExpand()
        {
            mZoomH.collapse();
            mZoomPt.collapse();
            reportEvent("player", "livePtzFocus");
        }

        @Override public void onCollapse()
        {
        }
    }

    /**
     * Hidden fragments ignore the result. State 1 shows the progress toast and records the local
     * state as 2. State 0 makes the preset area run the self-test check on each touch. Any other
     * state removes that check.
     */
    @Override
    public void onGetPTSelfTestOver(boolean isSuccess, int state)
    {
        if (!this.isVisible()) {
            return;
        }

        if (1 == state) {//已启动自检但未完成自检
            BCToastBuilder builder = new BCToastBuilder(this.getContext());
            builder.setText(R.string.ptz_self_testing_description)
                    .setHasButton(false)
                    .setDuration(5)
                    .show();

            Channel curChannel = getPlayerChannelProvider().getCurrentChannel();
            if (curChannel != null) {
                curChannel.getChannelRemoteManager().setPTSelfTestState(2);
            }

        }
        else if (state == 0) { //未自检
            // The listener returns the negation of checkPTSelfTestState, so each touch re-runs the
            // check and its toast while the self-test has not been done.
            mPresetContainer.setOnInterceptTouchEventListener((event) ->
                !checkPTSelfTestState()
            );
        } else { //支持自检, 自检完成
            mPresetContainer.setOnInterceptTouchEventListener(null);
        }
    }

    /**
     * The touch check is removed whether or not the self-test succeeded. Only success records
     * state 2, so a later mark attempt checks again after a failure.
     */
    @Override
    public void onSetPTSelfTestOver(boolean isSuccess)
    {
        if (!this.isVisible()) {
            return;
        }
        mPresetContainer.setOnInterceptTouchEventListener(null);

        if (isSuccess) {

            Channel curChannel = getPlayerChannelProvider().getCurrentChannel();
            if (curChannel != null) {
                curChannel.getChannelRemoteManager().setPTSelfTestState(2);
            }
        }

        BCToastBuilder builder = new BCToastBuilder(this.getContext());
        builder.setText(isSuccess ? R.string.ptz_self_test_finish_description : R.string.ptz_self_test_failed_description)
               .setHasButton(false)
               .setDuration(5)
               .show();
    }

    /**
     * The preset dialog gives back the chosen name, and the handler marks the current camera
     * position under it.
     */
    @Override
    public void savePresetPointName(String presetPointName)
    {
        Log.d(TAG, "savePresetPointName");
        mActionHandler.presetMarkAction(presetPointName);
    }

    /**
     * A failed guard-point save leaves hasGuardPoint and the list as they were.
     */
    @Override
    public void saveGuardPointResult(boolean isSetSuccess) {
        Log.d(TAG, "saveGuardPointResult");
        if(isSetSuccess){
            hasGuardPoint = isSetSuccess;
            refreshPresetAndGuard();
        }
    }

    /**
     * The icon switches between the active and disabled drawables, and the label fades to 60% when
     * there is no guard point. Nothing changes once the fragment has no context.
     */
    private void refreshGuardPointUI(boolean hasGuardPoint)
    {
        Drawable drawable;
        if (getContext() == null)
        {
            return;
        }

        if (hasGuardPoint)
        {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.ptz_guardpoint);
            mGuardPointTxt.setAlpha(1.f);
        }
        else
        {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.ptz_guardpoint_disable);
            mGuardPointTxt.setAlpha(0.6f);
        }
        mGuardPointImg.setBackground(drawable);
    }
}
