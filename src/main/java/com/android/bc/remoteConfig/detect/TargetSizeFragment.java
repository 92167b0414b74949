/*
 * Lets the user set a minimum and a maximum target-size box for each AI detection type (human, car
 * and, when the channel allows it, animal) over a live preview of the channel. When the view is
 * created it builds the layout, wires the listeners, attaches a GL player cell and sends one
 * asynchronous get-config command per type; the boxes are drawn only after every needed reply has
 * arrived. Each type keeps an origin copy and a working copy of its AiDetectInfo: dragging a box,
 * adding one or deleting one changes only the working copy, and isDataChanged compares the two
 * copies. Saving queues one set-config command per type on a MultiTaskUIHandler, which runs once
 * the device has opened. The preview starts and stops with the fragment's visibility, through a
 * ChannelPreviewObserver whose callbacks are posted to the UI handler.
 */
package com.android.bc.remoteConfig.detect;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcplayer.BCPlayerCell;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.BCGLPlayer;
import com.android.bc.bcsurface.GLImageSurfaceMeta;
import com.android.bc.bcsurface.GLSurfaceMeta;
import com.android.bc.component.BCBinocularBar;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelPreviewObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.MultiTaskUIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.realplay.PreviewCenter;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * One onClick handles every tap on this screen by comparing the clicked view against the stored
 * fields, so any view that gets this listener also needs a matching branch in onClick.
 */
public class TargetSizeFragment extends BCFragment implements View.OnClickListener {

    private static final String TAG = "TargetSizeFragment";

    /**
     * Records which detection type's boxes are being edited. It stays NONE_SELECT until the first
     * refresh*MotionUI call, and while it is NONE_SELECT the add-box cards do nothing.
     */
    private static final int NONE_SELECT = 0;
    private static final int SELECT_HUMAN = 1;
    private static final int SELECT_CAR = 2;
    private static final int SELECT_ANIMAL = 3;

    private Context mContext;
    private BCNavigationBar mNavigationBar;
    private ImageView mGifBackground;
    private CardView mGifCard;
    private ImageView mHumanImage;
    private ImageView mCarImage;
    private ImageView mAnimalImage;
    /**
     * Delete buttons on the min and max target cards. They clear the box of the selected type
     * only.
     */
    private ImageView mDeleteMaxiTarget;
    private ImageView mDeleteMiniTarget;
    /**
     * Stays null if the GIF resource fails to load. In that case checkHaveShownAnimation returns
     * early and the guide is never shown.
     */
    private GifDrawable mGifDrawable;
    private TextView mTips;

    /**
     * mMinimumCard and mMaximumCard are the tap targets that add a box. mMinTargetCard and
     * mMaxTargetCard are shown only while the selected type has that box, and onClick uses their
     * visibility as a quick "box already exists" check.
     */
    private CardView mMinimumCard;
    private CardView mMaximumCard;
    private CardView mMinTargetCard;
    private CardView mMaxTargetCard;

    /**
     * The player view and the single cell drawn inside it. Its measured size is the pixel space
     * that every box fraction is scaled against.
     */
    private BCGLPlayer mIspPlayer;
    private BCPlayerCell mIspPlayerCell;

    private LoadDataView mLoadView;
    private BCBinocularBar mBinocularBar;
    private LinearLayout mBinocularLayout;

    // 人车动物的布局: 捕捉
    private CardView mHumanCard;
    private CardView mCarCard;
    private CardView mAnimalCard;

    // 人车动物的框框: 识别框
    private TargetRectView mHumanRectView;
    private TargetRectView mCarRectView;
    private TargetRectView mAnimalRectView;

    /**
     * Ring background marks the selected type card and the normal background marks the others.
     * Each refresh*MotionUI call swaps them.
     */
    private Drawable mRingCardBackground;
    private Drawable mNormalCardBackground;

    private int mSelectStatus;
    private boolean mIsSupportAnimal;
    /**
     * Set by each reply handler once its type's data has been cloned. Whichever handler finishes
     * last sees all required flags set and performs the first full UI refresh.
     */
    private boolean mGetHumanDataSuccess;
    private boolean mGetCarDataSuccess;
    private boolean mGetAnimalDataSuccess;

    // 原始播放窗口的宽和高
    private int mPlayerWidth;
    private int mPlayerHeight;

    /**
     * Default sizes in pixels for a newly added min box and max box. They are turned into
     * fractions of the player size in setMinimumCard and setMaximumCard.
     */
    private final float mOriginalMiniWidth = Utility.dip2px(70);
    private final float mOriginalMaxiWidth = Utility.dip2px(120);

    // 从设备获取的初始数据
    private AiDetectInfo mOriginHumanInfo;
    private AiDetectInfo mOriginCarInfo;
    private AiDetectInfo mOriginAnimalInfo;
    // 本界面操作后的临时数据
    private AiDetectInfo mTempHumanInfo;
    private AiDetectInfo mTempCarInfo;
    private AiDetectInfo mTempAnimalInfo;

    private Channel mChannel;               // 当前设备的目标Channel
    private Device mDevice;
    private MultiTaskUIHandler mMultiTaskHandler;

    /**
     * Observer for the preview channel. openCurrentChannel and closeCurrentChannel add it to and
     * remove it from whichever channel mPlayerChannel points at.
     */
    private DisplayChannelPreviewObserver mChannelObserver;
    /**
     * Channel whose video is shown. It starts equal to mChannel, which is used for reading and
     * writing the config, but on a binocular device the tab bar can point it at another channel
     * while the config target stays the same.
     */
    private Channel mPlayerChannel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.target_size_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContext = getContext();
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mChannelObserver = new DisplayChannelPreviewObserver();
        mPlayerChannel = mChannel;

        // Order matters here: initListener and initPlayer use views found by initView, initPlayer
        // needs getView(), checkHaveShownAnimation needs mGifDrawable, and getDataAndRefreshUI
        // needs mLoadView.
        initView(view);
        initListener();
        initPlayer();
        checkHaveShownAnimation();
        getDataAndRefreshUI();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // The preview only runs while the fragment is visible, so leaving the screen also stops
        // the stream and detaches the observer.
        openCurrentChannel();
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        closeCurrentChannel();
    }

    @Override
    public boolean onBackPressed() {
        // Navigates back on its own and then also returns the base class result.
        backToLastFragment();
        return super.onBackPressed();
    }

    private void initView(View view) {
        Log.d(TAG, "initView");

        // 初始化导航栏
        mNavigationBar = view.findViewById(R.id.target_size_nav);
        // Puts the navigation bar in edit mode. Its left text acts as cancel and its right text
        // view acts as save in onClick.
        mNavigationBar.showEditPageBarMode();
        mNavigationBar.setTitle(Utility.getResString(R.string.alarm_object_size_page_title));

        // 初始化介绍界面
        mGifBackground = view.findViewById(R.id.guide_page_background);
        mGifCard = view.findViewById(R.id.guide_page_card);
        GifImageView gifImageView = view.findViewById(R.id.guide_page_gif);
        // Picks the Chinese guide animation when the language code without country is "zh", and
        // the other animation for any other language. An IOException only gets logged, which
        // leaves mGifDrawable null.
        try {
            if (Utility.getCurrentLanguageNoCountry().equals("zh")) {
                mGifDrawable = new GifDrawable(getResources(), R.drawable.ai_alarm_gif);
            } else {
                mGifDrawable = new GifDrawable(getResources(), R.drawable.ai_alarm_gif_en);
            }
            gifImageView.setBackground(mGifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 初始化画框
        mHumanRectView = view.findViewById(R.id.target_size_human_rect);
        mCarRectView = view.findViewById(R.id.target_size_car_rect);
        mAnimalRectView = view.findViewById(R.id.target_size_animal_rect);

        // 初始化人车动物布局（捕捉类型）
        mHumanCard = view.findViewById(R.id.human_motion_card);
        mCarCard = view.findViewById(R.id.car_motion_card);
        mAnimalCard = view.findViewById(R.id.animal_motion_card);
        mHumanImage = view.findViewById(R.id.human_motion_card_img);
        mCarImage = view.findViewById(R.id.car_motion_card_img);
        mAnimalImage = view.findViewById(R.id.animal_motion_card_img);
        mMinimumCard = view.findViewById(R.id.minimum_card);
        mMaximumCard = view.findViewById(R.id.maximum_card);
        mTips = view.findViewById(R.id.target_size_tips);

        mMinTargetCard = view.findViewById(R.id.target_size_minimum_card);
        mMaxTargetCard = view.findViewById(R.id.target_size_maximum_card);
        mDeleteMiniTarget = view.findViewById(R.id.target_minimum_delete);
        mDeleteMaxiTarget = view.findViewById(R.id.target_maximum_delete);

        // 网络请求等待界面
        mLoadView = view.findViewById(R.id.load_data_view);

        // 初始化双目设备的Tab栏
        mBinocularBar = view.findViewById(R.id.remote_config_bino_bar);
        mBinocularLayout = view.findViewById(R.id.binocular_bar_layout);

        // 用于切换选中图标的背景
        mRingCardBackground = ContextCompat.getDrawable(mContext, R.drawable.shape_card_ring_blue_corners8);
        mNormalCardBackground = ContextCompat.getDrawable(mContext, R.drawable.shape_card_background_corners8);
    }

    private void initListener() {
        // 基本布局点击事件的监听
        mNavigationBar.getLeftTv().setOnClickListener(this);
        mNavigationBar.getRightTextView().setOnClickListener(this);
        mGifBackground.setOnClickListener(this);
        mGifCard.setOnClickListener(this);
        mHumanCard.setOnClickListener(this);
        mCarCard.setOnClickListener(this);
        mAnimalCard.setOnClickListener(this);
        mMinimumCard.setOnClickListener(this);
        mMaximumCard.setOnClickListener(this);
        mDeleteMiniTarget.setOnClickListener(this);
        mDeleteMaxiTarget.setOnClickListener(this);
        mLoadView.setRetryListener(this);

        // Only changes the card colour on press and release. It returns false so the event keeps
        // going to the click listener and setMinimumCard still runs.
        mMinimumCard.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mMinimumCard.setCardBackgroundColor(
                            Utility.getResColor(R.color.card_color_background_select));
                    break;
                case MotionEvent.ACTION_UP:
                    mMinimumCard.setCardBackgroundColor(Utility.getResColor(
                            Utility.getIsNightMode() ? R.color.black_level_one_333333 : R.color.common_page_gray_bg));
                    break;
            }
            return false;
        });

        mMaximumCard.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mMaximumCard.setCardBackgroundColor(
                            Utility.getResColor(R.color.card_color_background_select));
                    break;
                case MotionEvent.ACTION_UP:
                    mMaximumCard.setCardBackgroundColor(Utility.getResColor(
                            Utility.getIsNightMode() ? R.color.black_level_one_333333 : R.color.common_page_gray_bg));
                    break;
            }
            return false;
        });

        // 双目设备显示Tab栏，可切换预览通道
        Device device = GlobalAppManager.getInstance().getEditDevice();
        if(device != null && device.getIsBinocularDevice()) {
            int channelIndex = device.getChannelListUnsorted().indexOf(mPlayerChannel);
            // If the preview channel is not in the list (indexOf returns -1), the bar keeps its
            // default tab.
            if (channelIndex >= 0) {
                mBinocularBar.setCurrentTab(channelIndex);
            }
            mBinocularLayout.setVisibility(View.VISIBLE);
            mBinocularBar.setListener((position) -> {
                Channel channel = device.getChannelAtIndexUnsorted(position);
                // Switching tabs stops the old channel's stream and moves the observer before
                // opening the new channel. Tapping the current tab again does nothing.
                if (channel != null && channel != mPlayerChannel) {
                    closeCurrentChannel();
                    mPlayerChannel = channel;
                    openCurrentChannel();
                }
            });
        } else {
            mBinocularLayout.setVisibility(View.GONE);
        }
    }

    private void initPlayer() {
        // The cell keeps a fixed width and height and fills the player bounds. Scrolling and pinch
        // are turned off, so the preview stays stable under the boxes the user drags.
        mIspPlayer =  getView().findViewById(R.id.ai_target_player);
        mIspPlayer.setScrollable(false);
        mIspPlayerCell = new BCPlayerCell();
        mIspPlayerCell.setResizeMask(GLSurfaceMeta.RESIZE_MASK_FIX_WIDTH | GLSurfaceMeta.RESIZE_MASK_FIX_HEIGHT);
        mIspPlayerCell.setFrame(mIspPlayer.getBounds());
        mIspPlayerCell.setPinchDelegate(null);
        mIspPlayer.addSubMeta(mIspPlayerCell);

        // Tapping the cell's reconnect control starts the preview of the current channel again.
        // Double taps are ignored.
        mIspPlayerCell.setReconnectClickListener(new GLImageSurfaceMeta.OnClickListener() {
            @Override
            public void onSingleTap() {
                openCurrentChannel();
            }

            @Override
            public void onDoubleTap() {
            }
        });
    }

    private void openCurrentChannel() {
        // A null channel or a channel whose device is gone is never opened. This guard also covers
        // the reconnect tap.
        if (mPlayerChannel == null) {
            return;
        }
        // 设备已被删除
        if (mPlayerChannel.getDevice() == null) {
            return;
        }
        // The observer is added before the preview starts, so status and frame callbacks produced
        // by start reach this screen.
        mPlayerChannel.addObserver(mChannelObserver);
        PreviewCenter.getInstance().start(mPlayerChannel, 0);
    }

    private void closeCurrentChannel() {
        if (mPlayerChannel == null) {
            return;
        }
        // Stops the stream before removing the observer. No device check is needed here, unlike
        // openCurrentChannel.
        PreviewCenter.getInstance().stop(mPlayerChannel);
        mPlayerChannel.deleteObserver(mChannelObserver);
    }

    private void getDataAndRefreshUI() {
        // Shows the loading view, then sends a get-config request for human (type 1), car (type 2)
        // and, if supported, animal (type 4). Each reply stores two clones of the returned info
        // and posts a UI check; the UI refreshes only when all the required types have arrived.
        mLoadView.setVisibility(View.VISIBLE);
        mLoadView.setLoading();
        // 向devie发送指令，获取AI规则，发送获取的类型：人形  车形 动物类型
        if (mChannel == null || mDevice == null) {
            mLoadView.setLoadFailedState(R.string.common_load_failed);
            return;
        }

        // 判断是否支持动物识别
        mIsSupportAnimal = mChannel.getCanUseAiDogCat();

        // 人捕捉
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Type 1 is the one whose reply is read back through getHumanDetectInfo below.
                return mChannel.remoteGetAiDetectConfig(1);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                Log.d(TAG, "send get human detect info command failed");
                mLoadView.setLoadFailedState(R.string.common_load_failed);
            }
        }, BC_CMD_E.E_BC_CMD_GET_AI_DETECT_CFG, 1,
                (sender, rspCode, bundle) -> {
                    // A non-OK response code for any type puts the whole screen into the
                    // load-failed state, even if other types loaded.
                    if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                        Log.d(TAG, "getDataAndRefreshUI HUMAN_TYPE failed");
                        mLoadView.setLoadFailedState(R.string.common_load_failed);
                        return;
                    }
                    AiDetectInfo humanDetectInfo =
                            mChannel.getChannelRemoteManager().getHumanDetectInfo();
                    // If the manager has no human info cached, the handler returns quietly. The
                    // flag stays false, so no later reply can trigger the full refresh.
                    if (humanDetectInfo == null) {
                        return;
                    }

                    mGetHumanDataSuccess = true;
                    // Two separate clones: the temp copy takes every edit and the origin copy is
                    // kept untouched for isDataChanged. Sharing one object would make every change
                    // look unchanged.
                    mTempHumanInfo = (AiDetectInfo) humanDetectInfo.clone();
                    mOriginHumanInfo = (AiDetectInfo) humanDetectInfo.clone();
                    // Posted through the player view so the refresh runs on the UI thread after
                    // layout, when getMeasuredWidth and getMeasuredHeight return real sizes.
                    mIspPlayer.post(() -> {
                        Log.d(TAG, "getDataAndRefreshUI HUMAN_TYPE success");
                        // The animal reply counts only when animal is supported. Human is
                        // refreshed last, so it ends up as the selected type with its box view
                        // visible, while the calls before it have already built the car and animal
                        // boxes.
                        if (mGetCarDataSuccess && (!mIsSupportAnimal || mGetAnimalDataSuccess)) {
                            mLoadView.setVisibility(View.GONE);
                            if (mIsSupportAnimal && mGetAnimalDataSuccess) {
                                refreshAnimalMotionUI(mTempAnimalInfo);
                                refreshAnimalMotionIcon(mTempAnimalInfo);
                            }
                            refreshCarMotionUI(mTempCarInfo);
                            refreshCarMotionIcon(mTempCarInfo);
                            refreshHumanMotionUI(mTempHumanInfo);
                            refreshHumanMotionIcon(mTempHumanInfo);
                        }
                    });
                });
        // 车捕捉
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Type 2 is paired with getCarDetectInfo in this reply.
                return mChannel.remoteGetAiDetectConfig(2);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                Log.d(TAG, "send get car detect info command failed");
                mLoadView.setLoadFailedState(R.string.common_load_failed);
            }
        }, BC_CMD_E.E_BC_CMD_GET_AI_DETECT_CFG, 2,
                (sender, rspCode, bundle) -> {
                    if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                        Log.d(TAG, "getDataAndRefreshUI CAR_TYPE failed");
                        mLoadView.setLoadFailedState(R.string.common_load_failed);
                        return;
                    }
                    AiDetectInfo carDetectInfo =
                            mChannel.getChannelRemoteManager().getCarDetectInfo();
                    if (carDetectInfo == null) {
                        return;
                    }

                    mGetCarDataSuccess = true;
                    mTempCarInfo = (AiDetectInfo) carDetectInfo.clone();
                    mOriginCarInfo = (AiDetectInfo) carDetectInfo.clone();
                    mIspPlayer.post(() -> {
                        Log.d(TAG, "getDataAndRefreshUI CAR_TYPE success");
                        // Same completion check as the human reply, from the car side. Whichever
                        // of the replies arrives last performs the refresh, and human is always
                        // the type left selected.
                        if (mGetHumanDataSuccess && (!mIsSupportAnimal || mGetAnimalDataSuccess)) {
                            mLoadView.setVisibility(View.GONE);
                            if (mIsSupportAnimal && mGetAnimalDataSuccess) {
                                refreshAnimalMotionUI(mTempAnimalInfo);
                                refreshAnimalMotionIcon(mTempAnimalInfo);
                            }
                            refreshCarMotionUI(mTempCarInfo);
                            refreshCarMotionIcon(mTempCarInfo);
                            refreshHumanMotionUI(mTempHumanInfo);
                            refreshHumanMotionIcon(mTempHumanInfo);
                        }
                    });
                });

        // 动物捕捉
        // 设备不支持动物识别功能则隐藏bottom中的动物选项
        if (!mIsSupportAnimal) {
            // Unsupported animal detection hides the type card and sends no third request, so only
            // the human and car flags gate the refresh.
            mAnimalCard.setVisibility(View.GONE);
        } else {
            mAnimalCard.setVisibility(View.VISIBLE);
            mChannel.postAsync(new Device.DeviceCommand() {
                        @Override
                        public int sendCommand() {
                            // Type 4 is paired with getAnimalDetectInfo in this reply.
                            return mChannel.remoteGetAiDetectConfig(4);
                        }

                        @Override
                        public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                            Log.d(TAG, "send get animal detect info command failed");
                            mLoadView.setLoadFailedState(R.string.common_load_failed);
                        }
                    }, BC_CMD_E.E_BC_CMD_GET_AI_DETECT_CFG, 4,
                    (sender, rspCode, bundle) -> {
                        if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                            Log.d(TAG, "getDataAndRefreshUI ANIMAL_TYPE failed");
                            mLoadView.setLoadFailedState(R.string.common_load_failed);
                            return;
                        }

                        AiDetectInfo animalDetectInfo = mChannel.getChannelRemoteManager().getAnimalDetectInfo();
                        if (animalDetectInfo == null) {
                            return;
                        }

                        mGetAnimalDataSuccess = true;
                        mTempAnimalInfo = (AiDetectInfo) animalDetectInfo.clone();
                        mOriginAnimalInfo = (AiDetectInfo) animalDetectInfo.clone();
                        mIspPlayer.post(() -> {
                            Log.d(TAG, "getDataAndRefreshUI ANIMAL_TYPE success");
                            // This reply runs only when animal is supported, so it needs only the
                            // human and car flags. The human refresh still comes last and leaves
                            // human selected.
                            if (mGetHumanDataSuccess && mGetCarDataSuccess) {
                                mLoadView.setVisibility(View.GONE);
                                refreshCarMotionUI(mTempCarInfo);
                                refreshAnimalMotionUI(mTempAnimalInfo);
                                refreshHumanMotionUI(mTempHumanInfo);
                                refreshCarMotionIcon(mTempCarInfo);
                                refreshAnimalMotionIcon(mTempAnimalInfo);
                                refreshHumanMotionIcon(mTempHumanInfo);
                            }
                        });
                    });
        }
    }

    /**
     * Shows the human box view, hides the others and draws the stored min and max boxes in player
     * pixels. A zero width or height means no box, and in that case the matching target card is
     * hidden. Boxes already present are left where they are, because the rect view then owns their
     * position.
     */
    private void refreshHumanMotionUI(AiDetectInfo humanDetectInfo) {
        // 通过remote获取的确实为比例，不需要换算，范围在0~1.0f
        Log.d(TAG, "refreshHumanMotionUI");

        float getMinTargetWidth = humanDetectInfo.getMinTargetWidth();
        float getMinTargetHeight = humanDetectInfo.getMinTargetHeight();

        // Read again on every refresh, so later conversions back to fractions use the current
        // player size.
        mPlayerWidth = mIspPlayer.getMeasuredWidth();
        mPlayerHeight = mIspPlayer.getMeasuredHeight();

        // 切换界面
        mCarRectView.setVisibility(View.GONE);
        mAnimalRectView.setVisibility(View.GONE);
        mHumanRectView.setVisibility(View.VISIBLE);
        // 生成框框
        if (getMinTargetWidth != 0 && getMinTargetHeight != 0) {
            // Fractions become pixels. On a 1000x600 player, a min of 0.1 by 0.2 gives 100x120,
            // drawn against the left edge from top 240 to bottom 360; note that mPlayerHeight/2 is
            // integer division.
            float tempWidth = mPlayerWidth * getMinTargetWidth;
            float tempHeight = mPlayerHeight * getMinTargetHeight;
            // 最小框框已经添加了，则不重新进行添加，移动控制放给框框View自己处理
            if (!mHumanRectView.hasCurrentRect("MINIMUM_RECT")) {
                mHumanRectView.addRect("MINIMUM_RECT",
                                    0,
                                       mPlayerHeight/2 - tempHeight/2,
                                       tempWidth,
                                       mPlayerHeight/2 + tempHeight/2);
            }
            mMinTargetCard.setVisibility(View.VISIBLE);
            Log.d(TAG, "refreshHumanMotionUI mMinTargetCard VISIBLE");
        } else {
            mMinTargetCard.setVisibility(View.GONE);
            Log.d(TAG, "refreshHumanMotionUI mMinTargetCard GONE");
        }

        float getMaxTargetWidth = humanDetectInfo.getMaxTargetWidth();
        float getMaxTargetHeight = humanDetectInfo.getMaxTargetHeight();
        if (getMaxTargetWidth != 0 && getMaxTargetHeight != 0) {
            // For example, a max of 0.5 by 0.5 on a 1000x600 player gives 500x300, placed flush
            // right from left 500 to right 1000 and from top 150 to bottom 450.
            float tempWidth = mPlayerWidth * getMaxTargetWidth;
            float tempHeight = mPlayerHeight * getMaxTargetHeight;
            if (!mHumanRectView.hasCurrentRect("MAXIMUM_RECT")) {
                // 框框显示在最右边的矩形，可以根据数值进行控制
                mHumanRectView.addRect("MAXIMUM_RECT",
                        mPlayerWidth - tempWidth,
                        mPlayerHeight / 2 - tempHeight / 2,
                        mPlayerWidth,
                        mPlayerHeight / 2 + tempHeight / 2);
            }
            mMaxTargetCard.setVisibility(View.VISIBLE);
            Log.d(TAG, "refreshHumanMotionUI mMaxTargetCard VISIBLE");
        } else {
            mMaxTargetCard.setVisibility(View.GONE);
            Log.d(TAG, "refreshHumanMotionUI mMaxTargetCard GONE");
        }

        // Selecting the type here means onClick does not need to set it again. The listener is
        // re-registered so drags on this view write into mTempHumanInfo.
        mSelectStatus = SELECT_HUMAN;
        mCarCard.setBackground(mNormalCardBackground);
        mAnimalCard.setBackground(mNormalCardBackground);
        mHumanCard.setBackground(mRingCardBackground);
        setHumanRectChangeListener();
        refreshTipUI();
    }

    private void refreshHumanMotionIcon(AiDetectInfo humanDetectInfo) {
        // The coloured icon shows when at least one of the min or max boxes has both sides
        // non-zero. Otherwise the grey icon is used.
        boolean isHaveRule = ((humanDetectInfo.getMinTargetWidth() != 0
                && humanDetectInfo.getMinTargetHeight() != 0)
                || (humanDetectInfo.getMaxTargetWidth() != 0
                && humanDetectInfo.getMaxTargetHeight() != 0));
        Drawable drawable = isHaveRule ? ContextCompat.getDrawable(mContext, R.drawable.ai_human_icon)
                : ContextCompat.getDrawable(mContext, R.drawable.ai_human_icon_grey);
        mHumanImage.setBackground(drawable);
    }

    private void setHumanRectChangeListener() {
        // Turns a dragged box back into fractions of the player size and stores them in the
        // working human info only. The tag decides whether the min or the max fields are updated.
        mHumanRectView.setRectChangeListener((rect, tag) -> {
            if (rect == null || tag == null) {
                return;
            }

            float rectWidth = rect.right - rect.left;
            float rectHeight = rect.bottom - rect.top;

            // Example: a 150x90 box on a 1000x600 player stores 0.15 and 0.15. The variable names
            // say minimum, but they hold the fractions for both tags.
            float alarmMinimumWidth = rectWidth / mPlayerWidth;
            float alarmMinimumHeight = rectHeight / mPlayerHeight;

            if ("MINIMUM_RECT".equals(tag)) {
                mTempHumanInfo.setMinTargetWidth(alarmMinimumWidth);
                mTempHumanInfo.setMinTargetHeight(alarmMinimumHeight);
            }

            if ("MAXIMUM_RECT".equals(tag)) {
                mTempHumanInfo.setMaxTargetWidth(alarmMinimumWidth);
                mTempHumanInfo.setMaxTargetHeight(alarmMinimumHeight);
            }

        });
    }

    /**
     * Same steps as refreshHumanMotionUI, applied to the car box view, mTempCarInfo and
     * SELECT_CAR. The min and max target cards are shared, so they always show the state of
     * whichever type was refreshed last.
     */
    private void refreshCarMotionUI(AiDetectInfo carDetectInfo) {
        // 通过remote获取的确实为比例，不需要换算，范围在0~1.0f
        Log.d(TAG, "refreshCarMotionUI");

        float getMinTargetWidth = carDetectInfo.getMinTargetWidth();
        float getMinTargetHeight = carDetectInfo.getMinTargetHeight();

        mPlayerWidth = mIspPlayer.getMeasuredWidth();
        mPlayerHeight = mIspPlayer.getMeasuredHeight();

        // 切换界面
        mHumanRectView.setVisibility(View.GONE);
        mAnimalRectView.setVisibility(View.GONE);
        mCarRectView.setVisibility(View.VISIBLE);
        // 生成框框
        if (getMinTargetWidth != 0 && getMinTargetHeight != 0) {
            float tempWidth = mPlayerWidth * getMinTargetWidth;
            float tempHeight = mPlayerHeight * getMinTargetHeight;
            // 最小框框已经添加了，则不重新进行添加，移动控制放给框框View自己处理
            if (!mCarRectView.hasCurrentRect("MINIMUM_RECT")) {
                mCarRectView.addRect("MINIMUM_RECT",
                        0,
                        mPlayerHeight/2 - tempHeight/2,
                        tempWidth,
                        mPlayerHeight/2 + tempHeight/2);
            }
            mMinTargetCard.setVisibility(View.VISIBLE);
            Log.d(TAG, "refreshCarMotionUI mMinTargetCard VISIBLE");
        } else {
            mMinTargetCard.setVisibility(View.GONE);
            Log.d(TAG, "refreshCarMotionUI mMinTargetCard GONE");
        }

        float getMaxTargetWidth = carDetectInfo.getMaxTargetWidth();
        float getMaxTargetHeight = carDetectInfo.getMaxTargetHeight();
        if (getMaxTargetWidth != 0 && getMaxTargetHeight != 0) {
            float tempWidth = mPlayerWidth * getMaxTargetWidth;
            float tempHeight = mPlayerHeight * getMaxTargetHeight;
            if (!mCarRectView.hasCurrentRect("MAXIMUM_RECT")) {
                // 框框显示在最右边的矩形，可以根据数值进行控制
                mCarRectView.addRect("MAXIMUM_RECT",
                        mPlayerWidth - tempWidth,
                        mPlayerHeight / 2 - tempHeight / 2,
                        mPlayerWidth,
                        mPlayerHeight / 2 + tempHeight / 2);
            }
            mMaxTargetCard.setVisibility(View.VISIBLE);
            Log.d(TAG, "refreshCarMotionUI mMaxTargetCard VISIBLE");
        } else {
            mMaxTargetCard.setVisibility(View.GONE);
            Log.d(TAG, "refreshCarMotionUI mMaxTargetCard GONE");
        }

        mSelectStatus = SELECT_CAR;
        mHumanCard.setBackground(mNormalCardBackground);
        mAnimalCard.setBackground(mNormalCardBackground);
        mCarCard.setBackground(mRingCardBackground);
        setCarRectChangeListener();
        refreshTipUI();
    }

    /**
     * The car icon rule is the same as for human: coloured when either box is fully set.
     */
    private void refreshCarMotionIcon(AiDetectInfo carDetectInfo) {
        boolean isHaveRule = ((carDetectInfo.getMinTargetWidth() != 0
                && carDetectInfo.getMinTargetHeight() != 0)
                || (carDetectInfo.getMaxTargetWidth() != 0
                && carDetectInfo.getMaxTargetHeight() != 0));
        Drawable drawable = isHaveRule ? ContextCompat.getDrawable(mContext, R.drawable.ai_car_icon)
                : ContextCompat.getDrawable(mContext, R.drawable.ai_car_icon_grey);
        mCarImage.setBackground(drawable);

    }

    private void setCarRectChangeListener() {
        // Writes car box drags into mTempCarInfo using the player size cached by the last refresh.
        mCarRectView.setRectChangeListener((rect, tag) -> {
            if (rect == null || tag == null) {
                return;
            }

            float rectWidth = rect.right - rect.left;
            float rectHeight = rect.bottom - rect.top;

            float alarmMinimumWidth = rectWidth / mPlayerWidth;
            float alarmMinimumHeight = rectHeight / mPlayerHeight;

            if ("MINIMUM_RECT".equals(tag)) {
                mTempCarInfo.setMinTargetWidth(alarmMinimumWidth);
                mTempCarInfo.setMinTargetHeight(alarmMinimumHeight);
            }

            if ("MAXIMUM_RECT".equals(tag)) {
                mTempCarInfo.setMaxTargetWidth(alarmMinimumWidth);
                mTempCarInfo.setMaxTargetHeight(alarmMinimumHeight);
            }
        });
    }

    /**
     * Same steps as refreshHumanMotionUI for the animal box view and mTempAnimalInfo. It is only
     * reached when animal data exists.
     */
    private void refreshAnimalMotionUI(AiDetectInfo animalDetectInfo) {
        // 通过remote获取的确实为比例，不需要换算，范围在0~1.0f
        Log.d(TAG, "refreshAnimalMotionUI");

        float getMinTargetWidth = animalDetectInfo.getMinTargetWidth();
        float getMinTargetHeight = animalDetectInfo.getMinTargetHeight();

        mPlayerWidth = mIspPlayer.getMeasuredWidth();
        mPlayerHeight = mIspPlayer.getMeasuredHeight();

        // 切换界面
        mCarRectView.setVisibility(View.GONE);
        mHumanRectView.setVisibility(View.GONE);
        mAnimalRectView.setVisibility(View.VISIBLE);
        // 生成框框
        if (getMinTargetWidth != 0 && getMinTargetHeight != 0) {
            float tempWidth = mPlayerWidth * getMinTargetWidth;
            float tempHeight = mPlayerHeight * getMinTargetHeight;
            // 最小框框已经添加了，则不重新进行添加，移动控制放给框框View自己处理
            if (!mAnimalRectView.hasCurrentRect("MINIMUM_RECT")) {
                mAnimalRectView.addRect("MINIMUM_RECT",
                        0,
                        mPlayerHeight/2 - tempHeight/2,
                        tempWidth,
                        mPlayerHeight/2 + tempHeight/2);
            }
            mMinTargetCard.setVisibility(View.VISIBLE);
            Log.d(TAG, "refreshAnimalMotionUI mMinTargetCard VISIBLE");
        } else {
            mMinTargetCard.setVisibility(View.GONE);
            Log.d(TAG, "refreshAnimalMotionUI mMinTargetCard GONE");
        }

        float getMaxTargetWidth = animalDetectInfo.getMaxTargetWidth();
        float getMaxTargetHeight = animalDetectInfo.getMaxTargetHeight();
        if (getMaxTargetWidth != 0 && getMaxTargetHeight != 0) {
            float tempWidth = mPlayerWidth * getMaxTargetWidth;
            float tempHeight = mPlayerHeight * getMaxTargetHeight;
            if (!mAnimalRectView.hasCurrentRect("MAXIMUM_RECT")) {
                // 框框显示在最右边的矩形，可以根据数值进行控制
                mAnimalRectView.addRect("MAXIMUM_RECT",
                        mPlayerWidth - tempWidth,
                        mPlayerHeight / 2 - tempHeight / 2,
                        mPlayerWidth,
                        mPlayerHeight / 2 + tempHeight / 2);
            }
            mMaxTargetCard.setVisibility(View.VISIBLE);
            Log.d(TAG, "refreshAnimalMotionUI mMaxTargetCard VISIBLE");
        } else {
            mMaxTargetCard.setVisibility(View.GONE);
            Log.d(TAG, "refreshAnimalMotionUI mMaxTargetCard GONE");
        }

        mSelectStatus = SELECT_ANIMAL;
        mHumanCard.setBackground(mNormalCardBackground);
        mCarCard.setBackground(mNormalCardBackground);
        mAnimalCard.setBackground(mRingCardBackground);
        setAnimalRectChangeListener();
        refreshTipUI();
    }

    /**
     * The animal icon rule is the same: coloured when either box is fully set.
     */
    private void refreshAnimalMotionIcon(AiDetectInfo animalDetectInfo) {
        boolean isHaveRule = ((animalDetectInfo.getMinTargetWidth() != 0
                && animalDetectInfo.getMinTargetHeight() != 0)
                || (animalDetectInfo.getMaxTargetWidth() != 0
                && animalDetectInfo.getMaxTargetHeight() != 0));
        Drawable drawable = isHaveRule ? ContextCompat.getDrawable(mContext, R.drawable.ai_animal_icon)
                : ContextCompat.getDrawable(mContext, R.drawable.ai_animal_icon_grey);
        mAnimalImage.setBackground(drawable);
    }

    private void setAnimalRectChangeListener() {
        // Writes animal box drags into mTempAnimalInfo as fractions of the player size.
        mAnimalRectView.setRectChangeListener((rect, tag) -> {
            if (rect == null || tag == null) {
                return;
            }

            float rectWidth = rect.right - rect.left;
            float rectHeight = rect.bottom - rect.top;

            float alarmMinimumWidth = rectWidth / mPlayerWidth;
            float alarmMinimumHeight = rectHeight / mPlayerHeight;

            if ("MINIMUM_RECT".equals(tag)) {
                mTempAnimalInfo.setMinTargetWidth(alarmMinimumWidth);
                mTempAnimalInfo.setMinTargetHeight(alarmMinimumHeight);
            }

            if ("MAXIMUM_RECT".equals(tag)) {
                mTempAnimalInfo.setMaxTargetWidth(alarmMinimumWidth);
                mTempAnimalInfo.setMaxTargetHeight(alarmMinimumHeight);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels any pending save tasks and clears the field, so a device-open success that
        // arrives later sees null and skips starting the tasks.
        if (mMultiTaskHandler != null) {
            mMultiTaskHandler.cancel();
            mMultiTaskHandler = null;
        }
        // Stops the preview in case the fragment is destroyed without first becoming invisible.
        closeCurrentChannel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick");
        // While the guide animation is on screen, the first tap on any listened view only
        // dismisses it and is otherwise consumed.
        if (mGifCard.getVisibility() == View.VISIBLE) {
            mGifBackground.setVisibility(View.GONE);
            mGifCard.setVisibility(View.GONE);
            return;
        }

        if (v == mNavigationBar.getLeftTv()) {
            // The discard dialog appears only if all required working copies exist and one of them
            // differs from its origin. Otherwise cancel goes straight back.
            if (mTempHumanInfo != null && mTempCarInfo != null
                    && (!mIsSupportAnimal || mTempAnimalInfo != null) && isDataChanged()) {
                showCancelDialog();
            } else {
                backToLastFragment();
            }
        }

        if (v == mNavigationBar.getRightTextView()) {
            Log.d(TAG, "onClick mNavigationBar RIGHT");
            saveData();
        }

        // A type card with no loaded data ignores the tap. The refresh already sets mSelectStatus,
        // and the assignment after it repeats that value.
        if (v == mHumanCard && mTempHumanInfo != null) {
            Log.d(TAG, "onClick mHumanCard");
            refreshHumanMotionUI(mTempHumanInfo);
            mSelectStatus = SELECT_HUMAN;
        }

        if (v == mCarCard && mTempCarInfo != null) {
            Log.d(TAG, "onClick mCarCard");
            refreshCarMotionUI(mTempCarInfo);
            mSelectStatus = SELECT_CAR;
        }

        if (v == mAnimalCard && mTempAnimalInfo != null) {
            Log.d(TAG, "onClick mAnimalCard");
            refreshAnimalMotionUI(mTempAnimalInfo);
            mSelectStatus = SELECT_ANIMAL;
        }

        if (v == mMinimumCard) {
            Log.d(TAG, "onClick mMinimumCard");
            // Adding is skipped when no type is selected, or when the target card already shows
            // that a min box exists.
            if (mSelectStatus == NONE_SELECT || mMinTargetCard.getVisibility() == View.VISIBLE) {
                return;
            }
            setMinimumCard();
        }

        if (v == mMaximumCard) {
            Log.d(TAG, "onClick mMaximumCard");
            // Same guard for the max box. setMaximumCard checks the stored values once more.
            if (mSelectStatus == NONE_SELECT || mMaxTargetCard.getVisibility() == View.VISIBLE) {
                return;
            }
            setMaximumCard();
        }

        if (v == mDeleteMiniTarget) {
            Log.d(TAG, "onClick mDeleteMiniTarget");
            if (mSelectStatus == SELECT_HUMAN) {
                mHumanRectView.deleteRect("MINIMUM_RECT");
                // Zero width and height mean "no rule": the refresh methods, the icon and tip
                // checks, and setMinimumCard all treat zero that way.
                mTempHumanInfo.setMinTargetWidth(0);
                mTempHumanInfo.setMinTargetHeight(0);
            }

            if (mSelectStatus == SELECT_CAR) {
                mCarRectView.deleteRect("MINIMUM_RECT");
                mTempCarInfo.setMinTargetWidth(0);
                mTempCarInfo.setMinTargetHeight(0);
            }

            if (mSelectStatus == SELECT_ANIMAL) {
                mAnimalRectView.deleteRect("MINIMUM_RECT");
                mTempAnimalInfo.setMinTargetWidth(0);
                mTempAnimalInfo.setMinTargetHeight(0);
            }
            // The tip is refreshed after the values are zeroed, so it can show up if the other box
            // is also missing.
            refreshTipUI();
            mMinTargetCard.setVisibility(View.GONE);
        }

        if (v == mDeleteMaxiTarget) {
            Log.d(TAG, "onClick mDeleteMaxiTarget");
            if (mSelectStatus == SELECT_HUMAN) {
                mHumanRectView.deleteRect("MAXIMUM_RECT");
                mTempHumanInfo.setMaxTargetWidth(0);
                mTempHumanInfo.setMaxTargetHeight(0);
            }

            if (mSelectStatus == SELECT_CAR) {
                mCarRectView.deleteRect("MAXIMUM_RECT");
                mTempCarInfo.setMaxTargetWidth(0);
                mTempCarInfo.setMaxTargetHeight(0);
            }

            if (mSelectStatus == SELECT_ANIMAL) {
                mAnimalRectView.deleteRect("MAXIMUM_RECT");
                mTempAnimalInfo.setMaxTargetWidth(0);
                mTempAnimalInfo.setMaxTargetHeight(0);
            }
            refreshTipUI();
            mMaxTargetCard.setVisibility(View.GONE);
        }

        // The load view's retry listener is this fragment, so its fail image arrives here and
        // starts the whole load again.
        if (v == mLoadView.getLoadFailImage()) {
            Log.d(TAG, "onClick retry load");
            getDataAndRefreshUI();
        }
    }

    private void refreshTipUI() {
        // The tip shows for the selected type only when neither box is complete, meaning each box
        // has a zero width or a zero height. With NONE_SELECT nothing changes.
        if (mSelectStatus == SELECT_HUMAN) {
            if ((mTempHumanInfo.getMinTargetWidth() == 0
                    || mTempHumanInfo.getMinTargetHeight() == 0)
                    && (mTempHumanInfo.getMaxTargetWidth() == 0
                    || mTempHumanInfo.getMaxTargetHeight() == 0)) {
                mTips.setVisibility(View.VISIBLE);
            } else {
                mTips.setVisibility(View.GONE);
            }
        }

        if (mSelectStatus == SELECT_CAR) {
            if ((mTempCarInfo.getMinTargetWidth() == 0
                    || mTempCarInfo.getMinTargetHeight() == 0)
                    && (mTempCarInfo.getMaxTargetWidth() == 0
                    || mTempCarInfo.getMaxTargetHeight() == 0)) {
                mTips.setVisibility(View.VISIBLE);
            } else {
                mTips.setVisibility(View.GONE);
            }
        }

        if (mSelectStatus == SELECT_ANIMAL) {
            if ((mTempAnimalInfo.getMinTargetWidth() == 0
                    || mTempAnimalInfo.getMinTargetHeight() == 0)
                    && (mTempAnimalInfo.getMaxTargetWidth() == 0
                    || mTempAnimalInfo.getMaxTargetHeight() == 0)) {
                mTips.setVisibility(View.VISIBLE);
            } else {
                mTips.setVisibility(View.GONE);
            }
        }
    }

    private void showCancelDialog() {
        BCDialogBuilder alertDialog = new BCDialogBuilder(getContext());
        // Yes saves, and leaves the page only when the save succeeds. Cancel discards the working
        // copies and goes back.
        alertDialog.setMessage(Utility.getResString(R.string.remote_config_page_back_to_save_dialog_message))
                .setPositiveButton(R.string.common_dialog_yes_button, (dialog, which) -> saveData())
                .setNegativeButton(R.string.common_dialog_cancel_button, (dialog, which) -> backToLastFragment());
        alertDialog.create().show();
    }

    private void setMinimumCard() {
        // The same pixel size is used for both fractions, so the new min box is square on screen.
        // For example, with a converted size of 140 on a 1000x600 player, the fractions are 0.14
        // and about 0.233.
        float rectWidth = mOriginalMiniWidth;
        float alarmMinimumWidth = rectWidth / mPlayerWidth;
        float alarmMinimumHeight = rectWidth / mPlayerHeight;

        if (mSelectStatus == SELECT_HUMAN) {
            // An existing min box is never replaced. The user has to delete it first.
            if ((mTempHumanInfo.getMinTargetWidth() != 0
                    && mTempHumanInfo.getMinTargetHeight() != 0)) {
                return;
            }

            // The new min box is shrunk to fit an existing max box. With a max width of 0.1, the
            // 0.14 width becomes 0.1; a zero max width means no max box, so there is no limit.
            if (alarmMinimumWidth > mTempHumanInfo.getMaxTargetWidth()
                    && mTempHumanInfo.getMaxTargetWidth() != 0) {
                alarmMinimumWidth = mTempHumanInfo.getMaxTargetWidth();
            }

            if (alarmMinimumHeight > mTempHumanInfo.getMaxTargetHeight()
                    && mTempHumanInfo.getMaxTargetHeight() != 0) {
                alarmMinimumHeight = mTempHumanInfo.getMaxTargetHeight();
            }

            // The values are stored first, and the refresh then draws the box from them and shows
            // the min target card.
            mTempHumanInfo.setMinTargetWidth(alarmMinimumWidth);
            mTempHumanInfo.setMinTargetHeight(alarmMinimumHeight);
            refreshHumanMotionUI(mTempHumanInfo);
        }

        if (mSelectStatus == SELECT_CAR) {
            if ((mTempCarInfo.getMinTargetWidth() != 0
                    && mTempCarInfo.getMinTargetHeight() != 0)) {
                return;
            }

            if (alarmMinimumWidth > mTempCarInfo.getMaxTargetWidth()
                    && mTempCarInfo.getMaxTargetWidth() != 0) {
                alarmMinimumWidth = mTempCarInfo.getMaxTargetWidth();
            }

            if (alarmMinimumHeight > mTempCarInfo.getMaxTargetHeight()
                    && mTempCarInfo.getMaxTargetHeight() != 0) {
                alarmMinimumHeight = mTempCarInfo.getMaxTargetHeight();
            }

            mTempCarInfo.setMinTargetWidth(alarmMinimumWidth);
            mTempCarInfo.setMinTargetHeight(alarmMinimumHeight);
            refreshCarMotionUI(mTempCarInfo);
        }

        if (mSelectStatus == SELECT_ANIMAL) {
            if ((mTempAnimalInfo.getMinTargetWidth() != 0
                    && mTempAnimalInfo.getMinTargetHeight() != 0)) {
                return;
            }

            if (alarmMinimumWidth > mTempAnimalInfo.getMaxTargetWidth()
                    && mTempAnimalInfo.getMaxTargetWidth() != 0) {
                alarmMinimumWidth = mTempAnimalInfo.getMaxTargetWidth();
            }

            if (alarmMinimumHeight > mTempAnimalInfo.getMaxTargetHeight()
                    && mTempAnimalInfo.getMaxTargetHeight() != 0) {
                alarmMinimumHeight = mTempAnimalInfo.getMaxTargetHeight();
            }

            mTempAnimalInfo.setMinTargetWidth(alarmMinimumWidth);
            mTempAnimalInfo.setMinTargetHeight(alarmMinimumHeight);
            refreshAnimalMotionUI(mTempAnimalInfo);
        }
    }

    private void setMaximumCard() {
        // Mirror of setMinimumCard using the larger default size. Both fractions again come from
        // one pixel value.
        float rectWidth = mOriginalMaxiWidth;
        float alarmMinimumWidth = rectWidth / mPlayerWidth;
        float alarmMinimumHeight = rectWidth / mPlayerHeight;

        if (mSelectStatus == SELECT_HUMAN) {
            if ((mTempHumanInfo.getMaxTargetWidth() != 0
                    && mTempHumanInfo.getMaxTargetHeight() != 0)) {
                return;
            }

            // The new max box is grown to at least an existing min box. For example, a computed
            // width of 0.12 becomes 0.3 if the min width is 0.3.
            if (alarmMinimumWidth < mTempHumanInfo.getMinTargetWidth()
                    && mTempHumanInfo.getMinTargetWidth() != 0) {
                alarmMinimumWidth = mTempHumanInfo.getMinTargetWidth();
            }

            if (alarmMinimumHeight < mTempHumanInfo.getMinTargetHeight()
                    && mTempHumanInfo.getMinTargetHeight() != 0) {
                alarmMinimumHeight = mTempHumanInfo.getMinTargetHeight();
            }

            mTempHumanInfo.setMaxTargetWidth(alarmMinimumWidth);
            mTempHumanInfo.setMaxTargetHeight(alarmMinimumHeight);
            refreshHumanMotionUI(mTempHumanInfo);
        }

        if (mSelectStatus == SELECT_CAR) {
            if ((mTempCarInfo.getMaxTargetWidth() != 0
                    && mTempCarInfo.getMaxTargetHeight() != 0)) {
                return;
            }

            if (alarmMinimumWidth < mTempCarInfo.getMinTargetWidth()
                    && mTempCarInfo.getMinTargetWidth() != 0) {
                alarmMinimumWidth = mTempCarInfo.getMinTargetWidth();
            }

            if (alarmMinimumHeight < mTempCarInfo.getMinTargetHeight()
                    && mTempCarInfo.getMinTargetHeight() != 0) {
                alarmMinimumHeight = mTempCarInfo.getMinTargetHeight();
            }

            mTempCarInfo.setMaxTargetWidth(alarmMinimumWidth);
            mTempCarInfo.setMaxTargetHeight(alarmMinimumHeight);
            refreshCarMotionUI(mTempCarInfo);
        }

        if (mSelectStatus == SELECT_ANIMAL) {
            // 最大框规则已存在则不再添加
            if ((mTempAnimalInfo.getMaxTargetWidth() != 0
                    && mTempAnimalInfo.getMaxTargetHeight() != 0)) {
                return;
            }

            if (alarmMinimumWidth < mTempAnimalInfo.getMinTargetWidth()
                    && mTempAnimalInfo.getMinTargetWidth() != 0) {
                alarmMinimumWidth = mTempAnimalInfo.getMinTargetWidth();
            }

            if (alarmMinimumHeight < mTempAnimalInfo.getMinTargetHeight()
                    && mTempAnimalInfo.getMinTargetHeight() != 0) {
                alarmMinimumHeight = mTempAnimalInfo.getMinTargetHeight();
            }

            mTempAnimalInfo.setMaxTargetWidth(alarmMinimumWidth);
            mTempAnimalInfo.setMaxTargetHeight(alarmMinimumHeight);
            refreshAnimalMotionUI(mTempAnimalInfo);
        }
    }

    /**
     * Shows the guide animation only the first time, tracked by a boolean in shared file data. The
     * flag is written as soon as the guide is shown, so it will not appear on the next visit even
     * if it is never tapped.
     */
    private void checkHaveShownAnimation() {
        if (mContext == null) {
            return;
        }
        if (mGifDrawable == null) {
            return;
        }
        boolean isHaveShown = Utility.getShareFileData(mContext,
                "SHARE_FILE_KEY_IS_HAVE_SHOWN_TARGET_SIZE_ANIMATION", false);
        if (!isHaveShown) {
            mGifBackground.setVisibility(View.VISIBLE);
            mGifCard.setVisibility(View.VISIBLE);
            mGifDrawable.start();
            Utility.setShareFileData(mContext, "SHARE_FILE_KEY_IS_HAVE_SHOWN_TARGET_SIZE_ANIMATION", true);
        } else {
            mGifBackground.setVisibility(View.GONE);
            mGifCard.setVisibility(View.GONE);
            mGifDrawable.stop();
        }
    }

    private void saveData() {
        // Every working copy that a task below reads must exist. Without them nothing is sent and
        // no progress is shown.
        if (mChannel == null || mDevice == null || mTempHumanInfo == null || mTempCarInfo == null
                || (mIsSupportAnimal && mTempAnimalInfo == null)) {
            return;
        }

        mNavigationBar.showProgress();
        // A new handler per save. It is also stored in the field so onDestroy can cancel it and
        // the open callback can find it.
        mMultiTaskHandler = new MultiTaskUIHandler();

        mMultiTaskHandler.addTask(BC_CMD_E.E_BC_CMD_SET_AI_DETECT_CFG,
                1, mChannel, 8, () -> {
                    // Sensitivity, stay time, width, height and area come from the manager's
                    // cached info, and only the four size fields come from the edited copy, so
                    // this screen changes the size limits and nothing else.
                    AiDetectInfo humanDetectInfo = mChannel.getChannelRemoteManager().getHumanDetectInfo();
                    // The task succeeds when the send does not report a failure. The handler
                    // collects the task results for the final callback.
                    return !BC_RSP_CODE.isFailedNoCallback(mChannel.remoteSetAiDetectConfig(
                            1,
                            humanDetectInfo.getSensitivity(),
                            humanDetectInfo.getStayTime(),
                            mTempHumanInfo.getMinTargetWidth(),
                            mTempHumanInfo.getMinTargetHeight(),
                            mTempHumanInfo.getMaxTargetWidth(),
                            mTempHumanInfo.getMaxTargetHeight(),
                            humanDetectInfo.getWidth(),
                            humanDetectInfo.getHeight(),
                            humanDetectInfo.getArea()));
                });
        mMultiTaskHandler.addTask(BC_CMD_E.E_BC_CMD_SET_AI_DETECT_CFG,
                2, mChannel, 8, () -> {
                    AiDetectInfo carDetectInfo = mChannel.getChannelRemoteManager().getCarDetectInfo();
                    return !BC_RSP_CODE.isFailedNoCallback(mChannel.remoteSetAiDetectConfig(
                            2,
                            carDetectInfo.getSensitivity(),
                            carDetectInfo.getStayTime(),
                            mTempCarInfo.getMinTargetWidth(),
                            mTempCarInfo.getMinTargetHeight(),
                            mTempCarInfo.getMaxTargetWidth(),
                            mTempCarInfo.getMaxTargetHeight(),
                            carDetectInfo.getWidth(),
                            carDetectInfo.getHeight(),
                            carDetectInfo.getArea()));
                });
        // The animal task is added only for supported channels, matching the requests made while
        // loading.
        if (mIsSupportAnimal) {
            mMultiTaskHandler.addTask(BC_CMD_E.E_BC_CMD_SET_AI_DETECT_CFG,
                    4, mChannel, 8, () -> {
                        AiDetectInfo animalDetectInfo = mChannel.getChannelRemoteManager().getAnimalDetectInfo();
                        return !BC_RSP_CODE.isFailedNoCallback(mChannel.remoteSetAiDetectConfig(
                                4,
                                animalDetectInfo.getSensitivity(),
                                animalDetectInfo.getStayTime(),
                                mTempAnimalInfo.getMinTargetWidth(),
                                mTempAnimalInfo.getMinTargetHeight(),
                                mTempAnimalInfo.getMaxTargetWidth(),
                                mTempAnimalInfo.getMaxTargetHeight(),
                                animalDetectInfo.getWidth(),
                                animalDetectInfo.getHeight(),
                                animalDetectInfo.getArea()));
                    });
        }

        // The tasks start only after the device opens successfully. An open error or a wrong
        // password shows the same failure toast and stops the progress indicator.
        mDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                if (mMultiTaskHandler == null) {
                    return;
                }
                // The callback gets a single result for all the tasks: on failure the user stays
                // on the page with their edits, and on success the page closes.
                mMultiTaskHandler.start(isSuccess -> {
                    if (!isSuccess) {
                        Log.d(TAG, "saveData failed");
                        Utility.showToast(Utility.getResString(R.string.common_operate_failed));
                        mNavigationBar.stopProgress();
                        return;
                    }

                    Log.d(TAG, "saveData successCallback");
                    mNavigationBar.stopProgress();
                    backToLastFragment();
                });
            }

            @Override
            public void onError(int error) {
                Log.d(TAG, "login failed");
                Utility.showToast(Utility.getResString(R.string.common_operate_failed));
                mNavigationBar.stopProgress();
            }

            @Override
            public void onWrongPassword() {
                Log.d(TAG, "password error");
                Utility.showToast(Utility.getResString(R.string.common_operate_failed));
                mNavigationBar.stopProgress();
            }
        });
    }

    private boolean isDataChanged() {
        // True when any size field of human, car or, if supported, animal differs from its loaded
        // value by more than 1e-06. This small tolerance keeps float round-trips from counting as
        // edits. Callers must make sure the needed copies are non-null.
        return (Math.abs(mTempHumanInfo.getMinTargetWidth() - mOriginHumanInfo.getMinTargetWidth()) > 1e-06)
                || (Math.abs(mTempHumanInfo.getMinTargetHeight() - mOriginHumanInfo.getMinTargetHeight()) > 1e-06)
                || (Math.abs(mTempHumanInfo.getMaxTargetWidth() - mOriginHumanInfo.getMaxTargetWidth()) > 1e-06)
                || (Math.abs(mTempHumanInfo.getMaxTargetHeight() - mOriginHumanInfo.getMaxTargetHeight()) > 1e-06)
                || (Math.abs(mTempCarInfo.getMinTargetWidth() - mOriginCarInfo.getMinTargetWidth()) > 1e-06)
                || (Math.abs(mTempCarInfo.getMinTargetHeight() - mOriginCarInfo.getMinTargetHeight()) > 1e-06)
                || (Math.abs(mTempCarInfo.getMaxTargetWidth() - mOriginCarInfo.getMaxTargetWidth()) > 1e-06)
                || (Math.abs(mTempCarInfo.getMaxTargetHeight() - mOriginCarInfo.getMaxTargetHeight()) > 1e-06)
                || ((mIsSupportAnimal
                && ((Math.abs(mTempAnimalInfo.getMinTargetWidth() - mOriginAnimalInfo.getMinTargetWidth()) > 1e-06)
                || (Math.abs(mTempAnimalInfo.getMinTargetHeight() - mOriginAnimalInfo.getMinTargetHeight()) > 1e-06)
                || (Math.abs(mTempAnimalInfo.getMaxTargetWidth() - mOriginAnimalInfo.getMaxTargetWidth()) > 1e-06)
                || (Math.abs(mTempAnimalInfo.getMaxTargetHeight() - mOriginAnimalInfo.getMaxTargetHeight()) > 1e-06))));
    }

    /**
     * Runs on the UI handler for each frame notification and pushes the channel's latest frame
     * data into the player cell.
     */
    private class ISPFrameChangeRunnable implements Runnable {

        Channel channel;

        public ISPFrameChangeRunnable(Channel channel) {
            this.channel = channel;
        }

        @Override
        public void run() {
            if (channel == null) {
                return;
            }

            // 已连接且收到画面数据时，预览状态改为已打开
            if (-8 == channel.getPreviewStatus()) {
                // The status changes to -3 only when -8 is the current status and frame data is
                // present, so the first real frame is what moves it on.
                if (channel.getPreviewFrameData() != null) {
                    channel.setPreviewStatus(-3);
                }
            }

            // The cell gets the frame data even when it is null.
            mIspPlayerCell.setImageData(channel.getPreviewFrameData());
        }
    }

    /**
     * Converts the channel's preview status code into a cell status and updates the cell's
     * overlay. Callbacks for a channel that is no longer the preview channel are dropped, which
     * matters after a binocular tab switch.
     */
    private class ISPStatusChangeRunnable implements Runnable {

        Channel channel;

        public ISPStatusChangeRunnable(Channel channel) {
            this.channel = channel;
        }

        @Override
        public void run() {
            if (channel == null || channel != mPlayerChannel) {
                return;
            }

            PLAYER_DEF.CELL_STATUS cellStatus = PLAYER_DEF.CELL_STATUS.NONE;
            // -8, -5 and -2 all show as opening and -3 as opened. Any code not listed shows as
            // closed.
            switch (channel.getPreviewStatus()) {
                case -10:
                    cellStatus = PLAYER_DEF.CELL_STATUS.CAMERA_UNBIND;
                    break;
                case -9:
                    cellStatus = PLAYER_DEF.CELL_STATUS.VIDEO_LOST;
                    break;
                case -8:
                case -5:
                case -2:
                    cellStatus = PLAYER_DEF.CELL_STATUS.OPENING;
                    break;
                case -3:
                    cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                    break;
                // -1 keeps the NONE status that was set before the switch.
                case -1:
                    break;
                default:
                    cellStatus = PLAYER_DEF.CELL_STATUS.CLOSED;
                    break;
            }
            mIspPlayerCell.updateShowViewByStatus(cellStatus, false, false);
        }
    }

    /**
     * Forwards preview callbacks from the channel to the UI handler as runnables, and only the
     * status and video callbacks do anything. A new runnable is created per event, so each one
     * keeps the channel it was fired for.
     */
    private class DisplayChannelPreviewObserver extends ChannelPreviewObserver {

        @Override
        public void previewStatusChanged(Channel channel) {
            mUIHandler.post(new ISPStatusChangeRunnable(channel));
        }

        @Override
        public void previewVideoDataChanged(Channel channel) {
            mUIHandler.post(new ISPFrameChangeRunnable(channel));
        }

        @Override
        public void previewAudioDataChanged(Channel channel) {

        }

        @Override
        public void previewAlarmReportChanged(Channel channel) {

        }

        @Override
        public void previewRecordStateChanged(Channel channel) {

        }

        @Override
        public void previewFloodlightReportChanged(Channel channel) {

        }

        @Override
        public void previewStreamTypeChanged(Channel channel) {

        }
    }

}
