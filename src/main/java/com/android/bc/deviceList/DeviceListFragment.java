/*
 * Shows every device from DeviceManager as a list row, turning each Device into a Viewable item
 * through a converter chosen by device kind (base station, single channel, binocular or
 * multi-channel). Each row gets click handlers that open preview, settings, PIR or RF actions,
 * mostly through an OperationProcessor. onFragmentVisible registers device and channel observers
 * and SDK command subscriptions, which rebuild single rows on the UI thread; onFragmentInVisible
 * removes them again, so the two must stay paired. In oversea builds a pull-down header lists user
 * modes, whose channel settings are applied by ActionGroupSetTask with an expanding detail view.
 * The cloud subscription result, the "already exists" mark and a static unfinished operation carry
 * state between visible passes.
 */
package com.android.bc.deviceList;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.cardview.widget.CardView;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.bc.BaseActivity;
import com.android.bc.BuildConfig;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.RegisterProductActivity;
import com.android.bc.RemoteActivity;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.view.BaseGuideFragment;
import com.android.bc.account.view.BindBaseFragment;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.view.RemoteBaseSettingGuideFragment;
import com.android.bc.component.AlarmDialog;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.HeaderRecycler.HeaderRecyclerView;
import com.android.bc.component.HeaderRecycler.NormalHeader;
import com.android.bc.component.ThreeWayToggle;
import com.android.bc.database.DBManager;
import com.android.bc.deviceList.bean.BaseDeviceItem;
import com.android.bc.deviceList.bean.CameraItem;
import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.deviceList.bean.IPCItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceList.convert.BaseStationConverter;
import com.android.bc.deviceList.convert.BinoConverter;
import com.android.bc.deviceList.convert.IPCConverter;
import com.android.bc.deviceList.convert.NVRConverter;
import com.android.bc.deviceList.event.ChannelPirCallbackEvent;
import com.android.bc.deviceList.event.DevicePirCallbackEvent;
import com.android.bc.deviceList.event.DisarmEvent;
import com.android.bc.deviceList.event.GoPreviewChannelEvent;
import com.android.bc.deviceList.event.GoPreviewDeviceEvent;
import com.android.bc.deviceList.event.RfCallbackEvent;
import com.android.bc.deviceList.viewholder.AnimateHolder;
import com.android.bc.deviceList.viewholder.DeviceItemHolder;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.deviceconfig.MainFragment;
import com.android.bc.deviceconfig.Operation;
import com.android.bc.deviceconfig.OperationProcessor;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelSnapObserver;
import com.android.bc.devicemanager.CloudDeviceManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceObserver;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.NetworkChangeReceiver;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.mode.EditModeFragment;
import com.android.bc.mode.ModeDetailView;
import com.android.bc.mode.ModeOperateDescriptionPopupWindow;
import com.android.bc.mode.bean.ChannelModeInfo;
import com.android.bc.mode.bean.ModeInfo;
import com.android.bc.mode.bean.ModeInfoList;
import com.android.bc.remoteConfig.BaseCameraInfoFragment;
import com.android.bc.remoteConfig.CloudUpdateDeviceActivity;
import com.android.bc.remoteConfig.DeviceNameChangeFragment;
import com.android.bc.remoteConfig.EditCameraNameFragment;
import com.android.bc.remoteConfig.HDDFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class DeviceListFragment extends BCFragment
{
    private static final String TAG = "MainFragment";

    /**
     * CLOUD_ACTIVE and QUERIED are bits of mSubscriptionQueryResult. QUERIED alone (2) means the
     * plan was read but its expiry has passed, both bits (3) mean an unexpired plan, and 0 means
     * no answer yet in this visible pass.
     */
    private static final byte CLOUD_ACTIVE = 1;
    private static final byte QUERIED = 2;
    /**
     * Marks "nothing to locate" in the global locate and exist IDs, and in initModeDataAndLayout
     * it also stands for "no mode list loaded before", since both use -1.
     */
    private static final int FIRST_TIME_COME = -1;

    /**
     * Each listener is created once, so deleteObservers can pass the very instance that
     * addObservers subscribed; a fresh instance per pass could not be unsubscribed.
     */
    private final DeviceObserver mDeviceObserver = new ListDeviceObserver();
    private final RfCallback mRfCallback = new RfCallback();
    private final ChannelOSDNameCallback mChannelNameCallback = new ChannelOSDNameCallback();
    private final ICallbackDelegate mSnapCallback = new ChannelSnapCallback();
    private final ICallbackDelegate mE1Up = new E1UpgradeCallback();
    private final ICallbackDelegate mDeviceNameCallback = new DeviceNameCallback();
    private final ICallbackDelegate mPirCallback = new PirCallback();
    private final BatteryInfoChangeCallback mBatteryInfoChangeCallback = new BatteryInfoChangeCallback();
    private final NetworkObserver networkObserver = new NetworkObserver();
    private final ICallbackDelegate mDeviceAutoAddCallback = new DeviceAutoAddCallback();
    private final ListChannelLiveSnapObserver mChannelObserver = new ListChannelLiveSnapObserver();
    /**
     * Key is the device's index in GlobalAppManager's list, value is the camera index whose PIR
     * change is running; convertDevice reads it to draw pirStatus 3 on that device or camera.
     */
    private final ArrayMap<Integer, Integer> mPirProgressMap = new ArrayMap<>();
    private final ICallbackDelegate mShowRegisterCallback = new ShowRegisterCallback();
    private final ICallbackDelegate mBindInfoCallback = new BindInfoCallback();

    private View mNoDeviceHint;
    private View networkTip;
    private SwipeRefreshLayout mSwipeLayout;
    private boolean mVisible;
    /**
     * Channel whose name editor was opened from this list; getChannelName reads its OSD name again
     * on the next visible pass and clears it.
     */
    private Channel mChannelToGetName;
    private OperationProcessor mProcessor;
    private HeaderRecyclerView mRecyclerView;
    private DeviceListRecyclerAdapter mRecyclerAdapter;
    private boolean mE1DialogShowing;
    private LinearLayout mModeDescribeLayout;
    private RecyclerView mModeRecyclerView;
    private ImageView mAddModeImageView;
    private CardView mModeListCardView;
    private ModeDetailView mModeDetailView;
    private ModeRecyclerAdapter mModeRecyclerAdapter;
    private RecyclerView.OnScrollListener mRecyclerViewScrollListener;
    private ModeInfoList mModeInfoList;
    /**
     * Reset posted after a mode run ends; kept so that a newer run can cancel a reset that is
     * still pending before posting its own.
     */
    private Runnable mActionGroupBackToDefaultRun;
    /**
     * Replaced by a fresh task on each run in applyModeAction, after the previous one is recycled.
     */
    private ActionGroupSetTask mActionGroupSetTask = new ActionGroupSetTask();

    // save the subscription query result as bit map, bit 0 : cloud active, bit 1: subscription queried
    private byte mSubscriptionQueryResult;
    /**
     * UIDs of devices covered by the cloud plan from the last storage plan answer; convertDevice
     * reads it only once the QUERIED bit is set.
     */
    private List<String> mSubscriptionDevices;

    /**
     * Static, so the warranty tip is offered at most once per process, even when this fragment is
     * created again.
     */
    public static boolean mRegisterShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.device_list_frangment, container, false);
    }

    /**
     * Called with the device being opened right before each navigation away from the list; the
     * work itself is done by GlobalAppManager.
     */
    public static void closeBatteryDevicesExcept(Device exceptDevice) {
        GlobalAppManager.getInstance().closeBatteryDevicesExcept(exceptDevice);
    }

    /**
     * Operation the processor handed back unfinished through EventProcessDelegate. It is static so
     * it outlives this fragment instance, and restoreUndoneOperation replays or drops it on the
     * next visible pass.
     */
    private static Operation mLastOperation;

    public static void clearUndoneOperation() {
        mLastOperation = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Order matters: initDeviceListView assigns the swipe layout and, in oversea builds, the
        // mode header views that initListener then attaches click handlers to.
        initDeviceListView();
        initListener();

        reportEvent("enterDeviceList");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initListener() {
        // The mode views are looked up only in oversea builds, so their listeners are set only
        // there; in other builds these fields stay null.
        if (BuildConfig.OVERSEA_VERSION) {
            mModeDescribeLayout.setOnClickListener(view -> goToCreateModeFragment());
            mAddModeImageView.setOnClickListener(view -> goToCreateModeFragment());
        }
        // Pull to refresh asks CloudDeviceManager to sync. DeviceAutoAddCallback stops the spinner
        // in China builds when an update-device-list callback arrives, whatever its result code.
        mSwipeLayout.setOnRefreshListener(this::syncCloudDevices);
        // Not attached here: tryToShowBinoModeTip adds it only when no visible row could show the
        // tip, so each later idle scroll retries.
        mRecyclerViewScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    tryToShowBinoModeTip();
                }
            }
        };
    }

    private void initDeviceListView() {
        // getView is non-null here because onActivityCreated follows onCreateView, which returned
        // the inflated layout; requireNonNull fails fast otherwise.
        mSwipeLayout = Objects.requireNonNull(getView()).findViewById(R.id.swipe_refresh_layout);
        // Pull to refresh is only enabled in China builds, the same builds that sync cloud devices
        // in onFragmentVisible.
        mSwipeLayout.setEnabled(BuildConfig.CHINA_VERSION);
        mRecyclerView = getView().findViewById(R.id.rcy_device_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new BCItemDecor(10,1));
        // Starts with the current device list; later passes replace all rows through loadData or
        // one row through setItem.
        mRecyclerAdapter = new DeviceListRecyclerAdapter(getListItems());
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // EventProcessDelegate receives the processor's navigation requests, single-row refreshes
        // and unfinished operations.
        mProcessor = new OperationProcessor(getActivity(), new EventProcessDelegate());
        networkTip = getView().findViewById(R.id.network_tip);
        mNoDeviceHint = getView().findViewById(R.id.when_no_device);

        if (BuildConfig.OVERSEA_VERSION) {
            // The mode header exists only in oversea builds; all mode fields below are looked up
            // inside it.
            mRecyclerView.setHeaderView(new NormalHeader(getContext(), R.layout.mode_guide_card_layout));
            // init mode view
            mRecyclerView.setHeaderBindDelegate(this::reloadModeDetailData);

            mModeDescribeLayout = mRecyclerView.getNormalHeader().getContainer().findViewById(R.id.mode_describe_layout);
            mModeRecyclerView = mRecyclerView.getNormalHeader().getContainer().findViewById(R.id.mode_recycler_view);
            mAddModeImageView = mRecyclerView.getNormalHeader().getContainer().findViewById(R.id.add_mode_image_view);
            mModeListCardView = mRecyclerView.getNormalHeader().getContainer().findViewById(R.id.mode_list_card_view);
            mModeDetailView = mRecyclerView.getNormalHeader().getContainer().findViewById(R.id.mode_detail_view);
            // The detail view's own close action collapses the header with the same height
            // animation that applyModeAction used to open it.
            mModeDetailView.setDetailViewDelegate(() -> hideModeDetailViewWithAnimation());

            mModeRecyclerView.addItemDecoration(new SpacesItemDecoration());
            // A 100 ms vibration confirms that pulling down opened the header; it is skipped when
            // the fragment is detached or there is no vibrator service.
            mRecyclerView.setOnHeaderOpenListener(() -> {
                if (getContext() == null) {
                    return;
                }
                Vibrator vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator == null) {
                    return;
                }
                vibrator.vibrate(100);
            });
        }
    }

    /**
     * Runs whenever the header is bound, so an open detail view shows current mode data after list
     * updates; a hidden detail view is left alone.
     */
    private void reloadModeDetailData() {
        if (mModeDetailView.getVisibility() == View.VISIBLE) {
            mModeDetailView.reloadView();
        }
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();

        // mVisible gates navigation in the click handlers, so taps delivered after hiding open no
        // new screens.
        mVisible = false;

        if (BuildConfig.OVERSEA_VERSION) {
            // An open detail view is collapsed and the header closed, so the list comes back in
            // its normal layout on the next pass.
            if (mModeDetailView.getVisibility() == View.VISIBLE) {
                hideModeDetailViewWithAnimation();
                mRecyclerView.closeHeaderWithAnim();
            }
        }

        // Mirrors addObservers in onFragmentVisible; without this, SDK callbacks would keep
        // rebuilding rows of a hidden list.
        deleteObservers();

        disableDrawerScroll();

        // Once a row has been drawn with the "already exists" mark, the global exist ID goes back
        // to -1, so the mark shows for only one visible pass.
        if (mExistMarkConsumed) {
            GlobalApplication.getInstance().setExistDeviceIDToLocateInListView(FIRST_TIME_COME);
            mExistMarkConsumed= false;
        }

        // End the item animators while the fragment is invisible
        mRecyclerView.removeOnScrollListener(mRecyclerViewScrollListener);
        // Only attached child views are checked; each holder that implements AnimateHolder has its
        // running animation ended.
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        for(int i = 0; i < layoutManager.getChildCount(); i++) {
            View view = layoutManager.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = mRecyclerView.findContainingViewHolder(view);
            if (viewHolder instanceof AnimateHolder) {
                ((AnimateHolder) viewHolder).endAnimation();
            }
        }

        // Reset to 0 so that rows converted before the next query answers show no cloud state from
        // an earlier answer.
        this.mSubscriptionQueryResult = 0;
        // Removes the warranty tip on hide; showRegisterTip will not add it again in this process
        // because mRegisterShown stays true.
        mRecyclerView.setHasTip(false, null, null);
    }

    /**
     * Query the cloud storage plan and refresh the list with the subscription state of each device.
     */
    private void requestCloudInfo() {
        new UserStoragePlanRequest(new UserStoragePlanRequest.Callback() {
            @Override
            public void onConfirm(UserStoragePlanRequest.Bean bean) {
                // Example: an expiry later than now gives 3 (CLOUD_ACTIVE | QUERIED), an expiry at
                // or before now gives 2; the whole list is then rebuilt so every row picks up the
                // result.
                mSubscriptionQueryResult = (bean.getExpiredAtWithLong() - Calendar.getInstance().getTimeInMillis() > 0)
                        ? (byte)(CLOUD_ACTIVE | QUERIED) : QUERIED;
                mSubscriptionDevices = bean.getDevices();
                refreshDeviceList();
            }
            // A rejected query leaves the result at 0, so rows carry no cloud state and no
            // database write happens in convertDevice.
            @Override
            public void onReject(int errorCode, String errorMsg) {

            }
        }).sendRequestAsync();
    }

    @Override
    public void onFragmentVisible()
    {
        super.onFragmentVisible();

        mVisible = true;

        // Runs first, so a retried preview or PIR change starts before the rows are rebuilt.
        restoreUndoneOperation();

        // Channel order is fixed before refreshUi, so multi-channel rows are converted with the
        // current index map.
        mapChannelList();

        refreshUi();
        // Registers on the devices listed right now; a device added while visible is registered by
        // DeviceAutoAddCallback.
        addObservers();
        enableDrawerScroll();
        getChannelName();
        // check is any service ended
        requestCloudInfo();
        getBaseBindInfo();

        // China builds sync devices from the cloud. Other builds set up the mode header, the
        // one-time description popup and the warranty tip. They try the binocular tip after 400
        // ms, once the rows have been laid out.
        if (BuildConfig.CHINA_VERSION) {
            syncCloudDevices();
        } else {
            initModeDataAndLayout();
            showModeOperateDescription();
            showRegisterTip();
            runOnUiThread(this::tryToShowBinoModeTip, 400);
        }
    }

    private void syncCloudDevices() {
        CloudDeviceManager.getInstance().syncDevicesFromCloud();
    }

    /**
     * Shows the binocular mode tip once across launches. It returns early when no binocular device
     * exists, when the fragment is detached or when the stored flag says the tip was shown.
     * Otherwise it scans the attached rows for one that can host the popup.
     */
    private void tryToShowBinoModeTip() {
        // check if any bino device in the list
        boolean isContainBinoDevices = false;
        for (Device device : GlobalAppManager.getInstance().getDeviceList()) {
            if (device.getIsBinocularDevice()) {
                isContainBinoDevices = true;
                break;
            }
        }

        if (!isContainBinoDevices) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        // check if the bino mode tip showed
        boolean isBinoModeTipShowed = (Boolean) Utility.getShareFileData(context,
                "SHARE_FILE_KEY_IS_DEVICE_LIST_BINO_MODE_SHOW", false);

        if (isBinoModeTipShowed) {
            return;
        }

        // find the displayed bino device and show the tip
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        for (int i = 0; i < layoutManager.getChildCount(); i++){
            View childView = layoutManager.getChildAt(i);
            if (childView == null) {
                continue;
            }

            // Rows lying more than 50 px outside the list are skipped. Example: with a list height
            // of 800, a row whose bottom is 860 is skipped and one whose bottom is 840 is kept.
            if (childView.getTop() < -50 || childView.getBottom() > mRecyclerView.getHeight() + 50) {
                continue;
            }

            RecyclerView.ViewHolder viewHolder = mRecyclerView.findContainingViewHolder(childView);
            if (viewHolder instanceof DeviceItemHolder) {
                // the view item is a bino device item, show the tip
                isBinoModeTipShowed = ((DeviceItemHolder) viewHolder).showBinoModePopup(context);

                if (isBinoModeTipShowed) {
                    // set bino tip showed status
                    Utility.setShareFileData(context,
                            "SHARE_FILE_KEY_IS_DEVICE_LIST_BINO_MODE_SHOW", true);
                    break;
                }
            }
        }

        if (!isBinoModeTipShowed) {
            // add the tip check in scroll listener
            mRecyclerView.removeOnScrollListener(mRecyclerViewScrollListener);
            mRecyclerView.addOnScrollListener(mRecyclerViewScrollListener);
        }
    }

    /**
     * Each base station in the list has its bind info and disk state read; the answers refresh its
     * row through BindInfoCallback and through getBaseInfo's own HDD callback.
     */
    private void getBaseBindInfo() {
        for (Device device : GlobalAppManager.getInstance().getDeviceList()) {
            if (device.getIsBaseStationDevice()) {
                getBaseInfo(device);
            }
        }
    }


    /**
     * Runs only when GlobalApplication reports a tip is needed and it has not been shown in this
     * process. isOldUser is true when the "show product registration" preference is stored as
     * false. The warranty event is reported only once across launches through its own flag. The
     * show time is stored and the tip is posted 20 ms later.
     */
    private void showRegisterTip() {
        if (!mRegisterShown) {
            if (GlobalApplication.getInstance().isNeedShowRegister()) {
                mRegisterShown = true;
                boolean isOldUser = !(Boolean) Utility.getShareFileData(getContext(),
                        "SHARE_IS_SHOW_PRODUCT_REGISTRATION", true);
                // Report the warranty reminder event only once
                boolean isWarrantyEventReported = (Boolean) Utility.getShareFileData(getContext(), "IS_REPORT_WARRANTY_REMINDER", false);
                if(!isWarrantyEventReported){
                    reportEvent("Warranty", isOldUser ? "oldUserShowWarrantyReminder" : "newUserShowWarrantyReminder");
                    Utility.setShareFileData(getContext(), "IS_REPORT_WARRANTY_REMINDER", true);
                }
                Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_LAST_SHOW_REGISTER_TIME", System.currentTimeMillis());
                UIHandler.postDelayed(() -> realShowTipRegister(isOldUser),
                        20L);
            }
        }
    }

    private void realShowTipRegister(boolean isOldUser) {
        // First handler closes the tip, reports the dismissal and stores Integer.MAX_VALUE under
        // the "register disallow" key; second handler is the entry action below.
        mRecyclerView.setHasTip(true, v -> {
                    mRecyclerView.setHasTip(false, null, null);
                    reportEvent("Warranty", isOldUser ? "oldUserDismissWarrantyReminder" :
                            "newUserDismissWarrantyReminder");
                    Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_PRODUCT_REGISTER_DISALLOW",
                            Integer.MAX_VALUE);
                },
                v -> {
                    reportEvent("Warranty", isOldUser ? "enterWarrantyViaOldUserTip" :
                                                        "enterWarrantyViaNewUserTip");
                    // Records the entry route for ProductRegisterFragment: 1 for old users, 2 for
                    // new users.
                    ProductRegisterFragment.enterWay = (isOldUser ? 1 : 2);
                    mRecyclerView.setHasTip(false, null, null);

                    // RegisterProductActivity is used only when AppClient.getIsReolinkClient() is
                    // true and the register UI version is 1; otherwise the registration URL opens
                    // in a web view, and only when the host activity is a BaseActivity.
                    if (AppClient.getIsReolinkClient() && GlobalApplication.registerProductUIVersion == 1) {
                        Intent registerProductIntent = new Intent(getContext(), RegisterProductActivity.class);
                        startActivity(registerProductIntent);
                        mRegisterShown = true;
                    } else {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).gotoWebViewActivity(
                                    ProductRelatedInfo.GetProductRegistrationURL(),
                                    Utility.getResString(R.string.sidebar_product_warranty_page_title));
                        }
                    }
                });
    }

    private void showModeOperateDescription() {
        // Delayed 300 ms so the mode list has laid out; the popup is anchored on the view for
        // position 0 and shows only once across launches, while the header is open and at least
        // one mode exists.
        mModeRecyclerView.postDelayed(() -> {
            if (mModeRecyclerAdapter == null || mRecyclerView == null || mRecyclerView.getNormalHeader() == null) {
                return;
            }

            boolean isFirstTimeShowDescription = (Boolean) Utility.getShareFileData(GlobalApplication.getInstance(),
                    "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_OPERATE_DESCRIPTION", true);
            if (mModeRecyclerAdapter.getItemCount() > 0 && mRecyclerView.getNormalHeader().getIsHeaderOpen() && isFirstTimeShowDescription) {
                LinearLayoutManager layoutManager = (LinearLayoutManager)mModeRecyclerView.getLayoutManager();
                View view = layoutManager.findViewByPosition(0);
                ModeOperateDescriptionPopupWindow popupWindow = new ModeOperateDescriptionPopupWindow(getContext());
                popupWindow.show(view);
                Utility.setShareFileData(GlobalApplication.getInstance(),
                        "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_OPERATE_DESCRIPTION", false);
            }
        }, 300);
    }

    /**
     * Loads modes from shared preferences and either shows the description layout (no modes) or
     * the horizontal mode list with a new adapter. It also decides whether to open the header
     * automatically and whether to scroll to a newly added mode.
     */
    private void initModeDataAndLayout() {
        setHeaderIsVisible();
        // -1 when no list was loaded before, matching FIRST_TIME_COME, so the very first load
        // never triggers the scroll to the last mode.
        int modeCountBeforeChangeData = mModeInfoList == null ? -1 : mModeInfoList.getModeInfoList().size();
        //Show mode head view(first mode guide card) with animation
        boolean isFirstTimeShowDescription = (Boolean) Utility.getShareFileData(GlobalApplication.getInstance(),
                "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_DESCRIPTION", true);
        mModeInfoList = ModeInfoList.getModeInfoListFromSp();
        boolean isHaveSetNotification = (Boolean) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_HAVE_SET_PUSH", false);
        boolean isHaveSetRecording = (Boolean) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_HAVE_SET_RECORD", false);
        boolean isHaveSetSound = (Boolean) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", false);
        boolean isHaveSetEmail = (Boolean) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_HAVE_SET_EMAIL", false);

        boolean isAnyPushOpen =false;
        for (Device device : DeviceManager.getInstance().getDeviceList()) {
            if (device.getIsPushOn()) {
                isAnyPushOpen = true;
                break;
            }
        }

        // The header opens by itself only for users who already set push, recording, sound or
        // email (by preference, or a device with push on), only on the first such pass and only
        // while no mode exists; the first-time flag is then cleared.
        boolean isHaveSetItem = isHaveSetNotification
                                || isHaveSetRecording || isHaveSetSound
                                || isHaveSetEmail || isAnyPushOpen;

        //may first init,show add card with anim
        if (isHaveSetItem && isFirstTimeShowDescription && mModeInfoList.getModeInfoList().size() == 0) {
            mRecyclerView.getNormalHeader().showHeaderView();
            mRecyclerView.smoothScrollToPosition(0);
            Utility.setShareFileData(GlobalApplication.getInstance()
                    , "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_DESCRIPTION", false);
        }

        // With no modes the description layout replaces the list and setup stops here, leaving
        // mModeRecyclerAdapter as it was.
        if (mModeInfoList == null || mModeInfoList.getModeInfoList() == null || mModeInfoList.getModeInfoList().size() == 0) {
            setModeRecyclerViewLayoutVisibility(false);
            return;
        }

        setModeRecyclerViewLayoutVisibility(true);
        // At 10 or more modes the add button is hidden with INVISIBLE, which keeps its space, so
        // the row does not shift.
        if (10 <= mModeInfoList.getModeInfoList().size()) {
            mAddModeImageView.setVisibility(View.INVISIBLE);
        } else {
            mAddModeImageView.setVisibility(View.VISIBLE);
        }

        mModeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The vertical layout manager set just above is replaced at once by this horizontal one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mModeRecyclerView.setLayoutManager(layoutManager);

        ModeRecyclerAdapter.ModeRecyclerAdapterDelegate modeRecyclerAdapterDelegate
                = new ModeRecyclerAdapter.ModeRecyclerAdapterDelegate() {
            @Override
            public void onEditButtonLongClick(int position) {
                gotToEditModeFragment(position);
            }

            @Override
            public void onEditButtonClick(ModeInfo modeInfo, int position) {
                // Taps are ignored until every mode is back at load state 0; after a run the reset
                // posted in onSetFinish restores 0 after 3000 ms.
                for (ModeInfo modeInfoItem: mModeInfoList.getModeInfoList()) {
                    if (modeInfoItem.getLoadState() != 0) {
                        return;
                    }
                }
                applyModeAction(modeInfo, position, true);
                reportEvent("sceneActivate");
            }

            @Override
            public void onDeleteButtonClick(int position) {
                // Deleting at position 0 shows the description layout again; deleting at positions
                // 1 to 9 shows the add button again.
                if (position == 0) {
                    setModeRecyclerViewLayoutVisibility(false);
                } else if (10 > position) {
                    mAddModeImageView.setVisibility(View.VISIBLE);
                }
                reportEvent("sceneRemove");
            }
        };
        mModeRecyclerAdapter = new ModeRecyclerAdapter(mModeInfoList, getContext(), modeRecyclerAdapterDelegate);
        mModeRecyclerView.setAdapter(mModeRecyclerAdapter);

        // Example: 3 modes before and 4 now scrolls to position 3 to show the new mode; a first
        // load (-1) or an equal or smaller count keeps the scroll position.
        if (modeCountBeforeChangeData < mModeInfoList.getModeInfoList().size() && FIRST_TIME_COME != modeCountBeforeChangeData) {
            mModeRecyclerView.scrollToPosition(mModeInfoList.getModeInfoList().size() - 1);
        }
    }

    private void setHeaderIsVisible() {
        //has device need show header
        mRecyclerView.setHaveDeviceWithAbility(DeviceManager.getInstance().getDeviceList().size() > 0);
        Log.d(TAG, "setHeaderIsVisible: false");
    }

    /**
     * Applies one mode. Its channel entries are checked against the live channels, and entries
     * that cannot be applied are removed. An action is built for each changed channel on a device
     * with admin rights or no device, and the detail view is opened. The actions then run through
     * a new ActionGroupSetTask. Per-channel results update the detail view, and the overall result
     * is shown for 3000 ms before the mode resets.
     */
    private void applyModeAction(ModeInfo modeInfo, int position, boolean isStartAction) {
        // Names are refreshed first, so the detail view and any kept entries show current device
        // and channel names.
        updateModeInfoIfChanged(modeInfo);
        List<ActionGroupSetTask.ItemAction> itemActions = new ArrayList<>();
        List<ChannelModeInfo> channelModeInfoShouldBeRemovedFromModeInfo = new ArrayList<>();

        if (modeInfo != null && modeInfo.getChannelModeInfoList() != null) {
            ArrayList<ChannelModeInfo> channelModeInfoList = modeInfo.getChannelModeInfoList();

            for (ChannelModeInfo channelModeInfo: channelModeInfoList) {
                Channel channel = GlobalAppManager.getInstance().getChannelByDeviceIdAndChannelId(channelModeInfo.getDeviceID(), channelModeInfo.getChannelID());
                if (channel == null) {
                    // The channel can not be found in the device list, so this channelModeInfo will be removed
                    channelModeInfoShouldBeRemovedFromModeInfo.add(channelModeInfo);
                    continue;
                }
                // A video-lost channel gets channel load state 4 and is skipped but kept in the
                // mode; an unchanged channel, or one on a device without admin rights, is removed
                // from the mode below.
                if (channelModeInfo.isAnyChanged() && (channel.getDevice() == null || channel.getDevice().getHasAdminPermission())) {
                    if (channel.getIsVideoLossDb()) {
                        modeInfo.setChannelLoadState(channel, 4);
                        continue;
                    }
                    itemActions.add(new ActionGroupSetTask.ItemAction(channel, channelModeInfo.getPushState(),
                            channelModeInfo.getRecordState(), channelModeInfo.getSoundState(), channelModeInfo.getEmailState()));
                } else {
                    // remove unavailable channelModeInfo in channelModeInfoList(modeInfo)
                    channelModeInfoShouldBeRemovedFromModeInfo.add(channelModeInfo);
                }
            }

            // abnormal occurs, some channel and mode not match
            if (channelModeInfoShouldBeRemovedFromModeInfo.size() > 0) {
                // Removal happens after the loop because removing from channelModeInfoList while
                // iterating it would throw ConcurrentModificationException.
                for (ChannelModeInfo channelModeInfo: channelModeInfoShouldBeRemovedFromModeInfo) {
                    if (channelModeInfoList.contains(channelModeInfo)) {
                        Log.d(getClass().getName(), "fortest (applyModeAction) --- channelModeInfoList.remove(channelModeInfo);");
                        channelModeInfoList.remove(channelModeInfo);
                    }
                }
            }

            // With nothing to send, the mode goes straight to load state 0, but the detail view
            // still opens so the user sees the channel states.
            if (itemActions.size() == 0) {
                modeInfo.setLoadState(0);
                showActionDetailView(modeInfo, isStartAction);
                return;
            } else {
                modeInfo.setLoadState(1);
            }
            notifyActionGroupItem(position);
            showActionDetailView(modeInfo, isStartAction);
            // Retry reruns the same mode with isStartAction false, so the detail view is not
            // expanded again.
            mModeDetailView.setRetryOnClickListener(view -> applyModeAction(modeInfo, position, false));

            if (!itemActions.isEmpty()) {
                mActionGroupSetTask.recycle();
                mActionGroupSetTask = new ActionGroupSetTask();
                mActionGroupSetTask.startSetActions(itemActions, new ActionGroupSetTask.SetResultListener() {

                    @Override
                    public void onUpdated(Channel channel, int result) {
                        // Results 1, 2 and 3 are copied to the channel's load state and any other
                        // value gives 0; the detail view is told only when the state actually
                        // changes.
                        int itemState = 0;
                        switch (result){
                            case 1:
                                itemState = 1;
                                break;
                            case 2:
                                itemState = 2;
                                break;
                            case 3:
                                itemState = 3;
                                break;
                            default:
                                break;
                        }
                        if (itemState != modeInfo.getChannelLoadState(channel)) {
                            modeInfo.setChannelLoadState(channel, itemState);
                            mModeDetailView.notifyModeInfoChanged(modeInfo);
                        }
                    }

                    @Override
                    public void onSetFinish(boolean overallResult) {
                        Log.d(getClass().getName(), "fortest (onSetFinish) --- " + overallResult);
                        mModeRecyclerAdapter.stopAllAnimators();
                        // Load state 2 marks overall success and 3 failure; both are shown until
                        // the reset below puts the mode back to 0.
                        if (overallResult) {
                            modeInfo.setLoadState(2);
                        } else {
                            modeInfo.setLoadState(3);
                        }

                        notifyActionGroupItem(position);
                        mModeDetailView.updateOverallResult();

                        Log.d(getClass().getName(), "fortest (onSetFinish) --- " + position + "; mModeRecyclerAdapter : " + mModeRecyclerAdapter.hashCode());

                        // A reset still pending from an earlier run is cancelled, so it cannot
                        // clear this run's result early.
                        if (mActionGroupBackToDefaultRun != null) {
                            mUIHandler.removeCallbacks(mActionGroupBackToDefaultRun);
                        }
                        // Runs 3000 ms later. While the detail view is still open (isRefreshing),
                        // a failed run keeps its result image and a successful run closes the
                        // detail view; otherwise the result image is updated.
                        mActionGroupBackToDefaultRun = () -> {
                            // reset mode recycler item view, background color and push image.
                            modeInfo.setLoadState(0);
                            Log.d(getClass().getName(), "fortest mActionGroupBackToDefaultRun(run) --- mModeRecyclerAdapter : " + mModeRecyclerAdapter.hashCode());
                            notifyActionGroupItem(position);

                            // update result image view.
                            if (!(mRecyclerView.isRefreshing() && !overallResult)){
                                mModeDetailView.updateOverallResult();
                            }

                            // hide the detail view after a successful run
                            if (overallResult && mRecyclerView.isRefreshing()) {
                                hideModeDetailViewWithAnimation();
                            }
                            mActionGroupBackToDefaultRun = null;
                        };
                        mUIHandler.postDelayed(mActionGroupBackToDefaultRun, 3000);

                        // The whole list is rebuilt so rows show the push and record settings the
                        // run changed.
                        refreshDeviceList();
                    }
                });
            }

        }
    }

    // update modeInfo according to newest data
    private void updateModeInfoIfChanged(ModeInfo modeInfoInUI) {
        // For each UI entry, every entry of the full mode with equal device ID and channel ID
        // supplies its current names; unmatched entries keep theirs. The cost is the product of
        // both list sizes.
        ModeInfo allModeInfoWithoutAnyLimit = ModeInfo.getAllModeInfoWithoutAnyLimit();

        for (ChannelModeInfo channelMode : modeInfoInUI.getChannelModeInfoList()) {
            boolean isDeviceIDMatch;
            boolean isChannelIDMatch;
            boolean isDeviceNameIsChange;
            boolean isChannelNameIsChange;

            for (ChannelModeInfo channelModeInReal : allModeInfoWithoutAnyLimit.getChannelModeInfoList()) {
                isDeviceIDMatch = channelMode.getDeviceID() == channelModeInReal.getDeviceID();
                isChannelIDMatch = channelMode.getChannelID().equals(channelModeInReal.getChannelID());
                isDeviceNameIsChange = !channelMode.getDeviceName().equals(channelModeInReal.getDeviceName());
                isChannelNameIsChange = !channelMode.getChannelName().equals(channelModeInReal.getChannelName());

                if (isDeviceIDMatch && isChannelIDMatch) {
                    if (isDeviceNameIsChange) {
                        channelMode.setDeviceName(channelModeInReal.getDeviceName());
                    }
                    if (isChannelNameIsChange) {
                        channelMode.setChannelName(channelModeInReal.getChannelName());
                    }
                }
            }
        }
    }

    private void showActionDetailView(ModeInfo modeInfo, boolean isStartAction) {
        // Show the detail view in place of the mode list
        mModeDetailView.showView(modeInfo);
        mRecyclerView.setRefresh(true);
        mModeListCardView.setVisibility(View.GONE);
        mModeDetailView.requestFocus();
        //Set the swipe refresh layout can not be scrolled by detail view when the detail view is visible
        mRecyclerView.setIsCanScrollVertically(false);
        // Only a first start expands the header from its measured height to the full list height;
        // a retry keeps the current size.
        if (isStartAction) {
            mRecyclerView.getNormalHeader().getContentLayout().measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int nowHeight = mRecyclerView.getNormalHeader().getMeasuredHeight();
            int targetHeight = mRecyclerView.getMeasuredHeight();
            ValueAnimator valueAnimator = createAnimator(nowHeight, targetHeight);
            valueAnimator.start();
        }
    }

    private void notifyActionGroupItem(int position) {
        mModeRecyclerAdapter.notifyItemChanged(position);
    }

    private void hideModeDetailViewWithAnimation() {
        // Scrolling comes back at once, but the view swap waits for the animation end, so the
        // detail view stays visible while it shrinks.
        mRecyclerView.setIsCanScrollVertically(true);
        int nowHeight = mRecyclerView.getMeasuredHeight();
        int targetHeight = mRecyclerView.getNormalHeader().getMeasuredHeight();
        ValueAnimator valueAnimator = createAnimator(nowHeight, targetHeight);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRecyclerView.setRefresh(false);
                mModeDetailView.setVisibility(View.GONE);
                mModeListCardView.setVisibility(View.VISIBLE);
                mModeListCardView.requestFocus();
                Log.d(TAG, "onAnimationEnd: ");
            }
        });
        valueAnimator.start();
    }

    /**
     * One animator sets the header content and the detail view to the same height on every frame
     * for 500 ms, so the two never differ mid-animation.
     */
    private ValueAnimator createAnimator(int nowHeight, int targetHeight) {
        ViewGroup contentLayout = mRecyclerView.getNormalHeader().getContentLayout();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(nowHeight, targetHeight);
        valueAnimator.addUpdateListener(animation -> {
            int value = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
            layoutParams.height = value;
            contentLayout.setLayoutParams(layoutParams);

            layoutParams = mModeDetailView.getLayoutParams();
            layoutParams.height = value;
            mModeDetailView.setLayoutParams(layoutParams);
        });
        valueAnimator.setDuration(500);
        return valueAnimator;
    }

    /**
     * Shows either the mode list with its add button, or the description layout, never both.
     */
    private void setModeRecyclerViewLayoutVisibility(boolean isShow) {
        if (isShow) {
            mModeDescribeLayout.setVisibility(View.GONE);
            mModeRecyclerView.setVisibility(View.VISIBLE);
            mAddModeImageView.setVisibility(View.VISIBLE);
        } else {
            mModeDescribeLayout.setVisibility(View.VISIBLE);
            mModeRecyclerView.setVisibility(View.GONE);
            mAddModeImageView.setVisibility(View.GONE);
        }
    }

    /**
     * The edit screen is opened by the parent fragment, since this list is a child fragment;
     * without a parent the tap does nothing.
     */
    private void gotToEditModeFragment(int position) {
        BCFragment fragment = (BCFragment) this.getParentFragment();
        if (fragment == null) {
            return;
        }
        fragment.goToSubFragment(EditModeFragment.newEditInstance(position));
    }

    private void goToCreateModeFragment() {
        BCFragment fragment = (BCFragment) this.getParentFragment();
        if (fragment == null) {
            return;
        }
        fragment.goToSubFragment(EditModeFragment.newCreateInstance());
    }


    /**
     * For each device with more than one channel, trySortChannels rebuilds the order when the
     * device is logged in. Otherwise a stored non-empty index map is applied. Single-channel
     * devices and devices with an empty map are left unchanged.
     */
    private void mapChannelList() {
        List<Device> deviceList = DeviceManager.getInstance().getDeviceList();
        for (Device device : deviceList) {
            if ((device.getChannelCount() > 1)
                && !trySortChannels(device)) {
                if (!TextUtils.isEmpty(device.getIndexMap())) {
                    realMapChannelList(device);
                }
            }
        }
    }

    /**
     * Parses "count-i0-i1-...". Example: "3-2-0-1" gives the array [2, 0, 1]. The loop stops when
     * the string has fewer entries than count, so "3-1" gives [1, 0, 0]. A non-numeric part throws
     * NumberFormatException.
     */
    private void realMapChannelList(Device device) {
        String[] result = device.getIndexMap().split("-");
        int count = Integer.parseInt(result[0]);
        int[] map = new int[count];
        for (int i = 0; i < count; ++i) {
            if (i + 1 == result.length) {
                break;
            }
            map[i] = Integer.parseInt(result[i + 1]);
        }
        device.setIndexArray(map);
    }

    private class EventProcessDelegate implements OperationProcessor.ProcessDelegate {

        @Override
        public void sendBackUnhandledOperation(Operation operation) {
            // Stored statically so the next visible pass can replay it through
            // restoreUndoneOperation.
            DeviceListFragment.mLastOperation = operation;
        }

        @Override
        public void gotoFragmentForDevice(BCFragment fragment, Device device) {
            // Navigates only while the list is visible; battery devices other than this one are
            // closed first.
            if (mVisible) {
                closeBatteryDevicesExcept(device);
                BCFragment parentFragment = (BCFragment) DeviceListFragment.this.getParentFragment();
                if (parentFragment ==  null) {
                    return;
                }
                parentFragment.goToSubFragment(fragment);
            }
        }

        @Override
        public void notifyRefreshForDevice(Device device, Payload payload) {
            // Forwards the payload's channel index and view type for a partial row update.
            refreshDevice(device,  payload.getChannelSortedIndex(), payload.getViewType());
        }
    }

    @Override
    public String getModuleName()
    {
        return "DeviceList";
    }

    private class NetworkObserver implements NetworkChangeReceiver.NetworkObserver
    {
        @Override
        public void onNetworkChanged(BC_NET_TYPE netType)
        {
            // Shows the offline banner only for the NONE network type; every other type hides it.
            if (netType == BC_NET_TYPE.BCSDK_NET_TYPE_NONE)
            {
                networkTip.setVisibility(View.VISIBLE);
            }
            else
            {
                networkTip.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    private void updateHeaderAbout() {
        updateNetworkTip();
    }

    private void updateNetworkTip() {
        // Sets the banner from the current state on each visible pass, since NetworkObserver only
        // reports later changes.
        boolean isNetworkUnavailable = !Utility.isNetworkAvailable(getContext());
        networkTip.setVisibility(isNetworkUnavailable ? View.VISIBLE : View.GONE);
    }

    private void refreshDeviceList() {
        // Uses Fragment.isVisible rather than mVisible; when it returns false nothing is rebuilt.
        // An empty list shows the no-device hint.
        if (!isVisible()) {
            return;
        }
        List<Viewable> viewItemList = getListItems();
        mNoDeviceHint.setVisibility(viewItemList.size() == 0 ? View.VISIBLE : View.GONE);
        mRecyclerAdapter.loadData(viewItemList);
    }

    /**
     * Every callback subscribed here has a matching unsubscribe in deleteObservers; a new
     * subscription needs a line in both. Both RF config commands share mPirCallback.
     */
    private void addObservers() {
        addDeviceAndChannelStatusCallback();
        GlobalApplication.getInstance().addNetworkObserver(networkObserver);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_RFSENSOR, mRfCallback);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_OSD, mChannelNameCallback);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.BATTERY_INFO_CHANGE, mBatteryInfoChangeCallback);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SNAP, mSnapCallback);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.GET_HAS_NEW_CLOUD_FW, mE1Up);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.DEVICE_NAME_CHANGE, null, mDeviceNameCallback, false, -1);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_RF_CFG, mPirCallback);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_BASE_GET_RF_CFG, mPirCallback);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_UPDATE_DEVICE_LIST, mDeviceAutoAddCallback);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.DEVICE_LIST_SHOW_REGISTER_TIP, mShowRegisterCallback);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, mBindInfoCallback);

    }

    private void deleteObservers() {
        deleteDeviceAndChannelStatusCallback();
        GlobalApplication.getInstance().removeNetworkObserver(networkObserver);
        CMDSubscriptionCenter.unsubscribe(mChannelNameCallback);
        CMDSubscriptionCenter.unsubscribe(mRfCallback);
        CMDSubscriptionCenter.unsubscribe(mBatteryInfoChangeCallback);
        CMDSubscriptionCenter.unsubscribe(mSnapCallback);
        CMDSubscriptionCenter.unsubscribe(mE1Up);
        CMDSubscriptionCenter.unsubscribe(mDeviceNameCallback);
        CMDSubscriptionCenter.unsubscribe(mDeviceAutoAddCallback);
        CMDSubscriptionCenter.unsubscribe(mShowRegisterCallback);
        CMDSubscriptionCenter.unsubscribe(mPirCallback);
        CMDSubscriptionCenter.unsubscribe(mBindInfoCallback);
    }

    /**
     * Set by convertDevice when a row is drawn with the "already exists" mark; onFragmentInVisible
     * then resets the global exist ID and clears this flag.
     */
    private boolean mExistMarkConsumed;

    /**
     * Attaches to the devices and sorted channels in GlobalAppManager's list at this moment;
     * deleteDeviceAndChannelStatusCallback detaches from the list current at hide time.
     */
    private void addDeviceAndChannelStatusCallback() {
        List<Device> devices = GlobalAppManager.getInstance().getDeviceList();
        for (Device device : devices) {
            device.addObserver(mDeviceObserver);
            for (Channel channel : device.getChannelListSorted()) {
                channel.addObserver(mChannelObserver);
            }
        }
    }

    private void deleteDeviceAndChannelStatusCallback() {
        List<Device> devices = GlobalAppManager.getInstance().getDeviceList();
        for (Device device : devices) {
            device.deleteObserver(mDeviceObserver);
            for (Channel channel : device.getChannelListSorted()) {
                channel.deleteObserver(mChannelObserver);
            }
        }
    }

    /**
     * Scrolls the list to the device that should be located (a previewed, newly added or already existing device).
     * Without such a device, after returning from remote config, scrolls to the current device.
     */
    private void locateDeviceOrAlreadyExistDevice() {
        int locateDeviceID = GlobalApplication.getInstance().getDeviceIDToLocateInListView();
        int existDeviceID = GlobalApplication.getInstance().getExistDeviceIDToLocateInListView();

        // A locate ID from preview wins over the exist ID. Example: returning from preview of the
        // device at index 4 jumps to adapter position 5 without animation, while an ID set
        // elsewhere smooth-scrolls there. The locate ID is then reset to -1; the exist ID is reset
        // later in onFragmentInVisible.
        if (locateDeviceID != FIRST_TIME_COME || existDeviceID != FIRST_TIME_COME) {
            if (mWentToPreviewTheDeviceOrChanel) {
                int nowLocatePosition = GlobalAppManager.getInstance().getDeviceIndexByDeviceID(locateDeviceID == FIRST_TIME_COME ? existDeviceID : locateDeviceID);
                if (nowLocatePosition >= 0 && nowLocatePosition < GlobalAppManager.getInstance().getDevicesCount()) {
                    mRecyclerView.scrollToPosition(nowLocatePosition + 1);
                }
                mWentToPreviewTheDeviceOrChanel = false;
            } else {
                locateDeviceInList(locateDeviceID == FIRST_TIME_COME ? existDeviceID : locateDeviceID);
            }
            GlobalApplication.getInstance().setDeviceIDToLocateInListView(FIRST_TIME_COME);
        } else {
            // After remote config the list jumps to the current device's index plus one;
            // mWentToRemote is cleared so this happens only once per visit.
            if (mWentToRemote) {
                mWentToRemote = false;
                Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
                int currentDeviceGlobalPosition;
                if(device != null) {
                    currentDeviceGlobalPosition = GlobalAppManager.getInstance().getDeviceList().indexOf(device);
                    mRecyclerView.scrollToPosition(currentDeviceGlobalPosition + 1);
                }
                Log.d(TAG, "locateDeviceOrAlreadyExistDevice: 2");
            }
        }
    }

    /**
     * Smooth-scrolls to the device index plus one; -1 and indexes outside the device count are
     * ignored.
     */
    private void locateDeviceInList(int locateID) {
        if (locateID != FIRST_TIME_COME) {
            int nowLocatePosition = GlobalAppManager.getInstance().getDeviceIndexByDeviceID(locateID);
            if (nowLocatePosition >= 0 && nowLocatePosition < GlobalAppManager.getInstance().getDevicesCount()) {
                mRecyclerView.smoothScrollToPosition(nowLocatePosition + 1);
            }
        }
    }

    /**
     * Scrolls to the device's row without the plus-one offset used elsewhere. After 500 ms it
     * shows a popup under the row title, shifted 20 dp left, and closes the popup after 3000 ms if
     * it is still open. Nothing happens when the row is not laid out by then.
     */
    private void locateDeviceAndPopExistWindow(int locateID) {
        if (locateID != FIRST_TIME_COME) {
            int nowLocatePosition = GlobalAppManager.getInstance().getDeviceIndexByDeviceID(locateID);
            if (nowLocatePosition >= 0 && nowLocatePosition <= (GlobalAppManager.getInstance().getDevicesCount() - 1)) {
                mRecyclerView.scrollToPosition(nowLocatePosition);
                mUIHandler.postDelayed(() -> {
                    View view = ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findViewByPosition(nowLocatePosition);
                    if (view == null) {
                        return;
                    }
                    View popView =  View.inflate(getContext(), R.layout.device_exist_pop_layout, null);
                    PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popupWindow.setBackgroundDrawable(new ColorDrawable());
                    // A measure spec of 0 is UNSPECIFIED, so the content gets its natural size
                    // before the popup is shown.
                    popView.measure(0, 0);
                    popupWindow.setTouchable(true);
                    // Outside touches are consumed only when the window is not focusable; this one
                    // is created focusable, so outside taps reach the popup's normal handling.
                    popupWindow.setTouchInterceptor((v, event) -> event.getAction() == MotionEvent.ACTION_OUTSIDE && !popupWindow.isFocusable());
                    popupWindow.setAnimationStyle(R.style.device_exist_anim_style);
                    View titleView = view.findViewById(R.id.recycle_item_title);
                    if (null != titleView) {
                        popupWindow.showAsDropDown(titleView, Utility.dip2px(-20), 0);
                    } else {
                        Log.e(TAG, "run: titleView == null");
                    }
                    mUIHandler.postDelayed(() -> {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }, 3000);
                }, 500);
            }
        }
    }

    private void restoreUndoneOperation() {
        // An operation is replayed only when its device is logged in; it is cleared in every case,
        // so an operation on a device that is not logged in is dropped rather than kept.
        if (mLastOperation != null
            && (mLastOperation.getDevice().getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED)) {
            // Codes 4 to 6 are RF changes, 0 and 1 device PIR, 3 device preview, 2 channel
            // preview, and 9 and 10 channel PIR on and off; these match the codes built by the
            // handlers below.
            switch (mLastOperation.getOperation()) {
                case 4:
                case 5:
                case 6:
                    handleRfEvent(mLastOperation.getDevice(), (DeviceItem) mLastOperation.getItem(), mLastOperation.getOperation(), null);
                    break;
                case 0:
                case 1:
                    handlePirEvent(mLastOperation.getDevice(), (IPCItem) mLastOperation.getItem());
                    break;
                case 3:
                    goPreviewForDevice(mLastOperation.getDevice());
                    break;
                case 2:
                    goPreviewForChannel(mLastOperation.getDevice(), mLastOperation.getChannelIndex());
                    break;
                case 9:
                    handleChannelPirEvent(mLastOperation.getDevice(), mLastOperation.getChannelIndex(), true, 9);
                    break;
                case 10:
                    handleChannelPirEvent(mLastOperation.getDevice(), mLastOperation.getChannelIndex(), false, 10);
                    break;
                default:
                    break;
            }
        }
        mLastOperation = null;
    }

    /**
     * One item per device, in DeviceManager's order; the adapter position of a device is its index
     * in this list.
     */
    private List<Viewable> getListItems() {
        List<Viewable> deviceItems = new ArrayList<>();

        List<Device> deviceList = DeviceManager.getInstance().getDeviceList();
        for (Device device : deviceList) {
            Viewable item = convertDevice(device);
            deviceItems.add(item);
        }

        return deviceItems;
    }

    /**
     * Builds the row item for one device. It picks the converter by kind: base station first, then
     * fewer than two channels, then binocular, then NVR. It adds cloud state, PIR progress and the
     * "already exists" mark, and attaches click handlers.
     */
    private Viewable convertDevice(Device device) {
        int globalPosition = GlobalAppManager.getInstance().getDeviceList().indexOf(device);
        int channelCount = device.getChannelCount();
        boolean hasCloud = false;

        // Runs only once the query has answered and at least one device is subscribed; each
        // conversion then writes the device's cloud flag to the database, and a failed write is
        // only logged.
        if ((mSubscriptionQueryResult >= QUERIED) && (mSubscriptionDevices != null) && (mSubscriptionDevices.size() > 0)) {
            hasCloud = mSubscriptionDevices.contains(device.getDeviceUid());

            device.getDBDeviceInfo().setIsCloudServiceActive(hasCloud);
            try {
                DBManager.getInstance().updateDevice(device.getDBDeviceInfo());
            } catch (Exception e) {
                Log.d(TAG, "convertDevice: " + e.getMessage());
            }
        }

        if (device.getIsBaseStationDevice()) {
            BaseStationConverter BaseConverter = BaseStationConverter.getsInstance();
            BaseDeviceItem item = (BaseDeviceItem) BaseConverter.convertDevice(device);
            // Marks the row when this device is the global exist device; the flag tells
            // onFragmentInVisible to reset that ID.
            if (GlobalApplication.getInstance().getExistDeviceIDToLocateInListView() == device.getDeviceId()) {
                item.needMarkExist = true;
                mExistMarkConsumed = true;
            }
            handleBaseItemEvent(device, item);
            return item;
        }
        else if (channelCount < 2) {
            IPCConverter IPCItemConverter = IPCConverter.getsInstance();
            IPCItem item = (IPCItem) IPCItemConverter.convertDevice(device);
            if (mSubscriptionQueryResult >= QUERIED) {
                // Example: result 3, an account item and its UID in the list gives isCloud true;
                // result 2 (expired plan) gives false for every device.
                item.isCloud = (item.isAccount) && hasCloud && ((mSubscriptionQueryResult & CLOUD_ACTIVE) == CLOUD_ACTIVE);
            }
            handleIpcItemEvent(device, item);
            // Any map entry for this device shows PIR status 3; a shared device is then forced to
            // 0, overriding it.
            Integer pirProgressStatus = mPirProgressMap.get(globalPosition);
            if (pirProgressStatus != null) {
                item.pirStatus = 3;
            }
            if (device.getIsShareDevice()) {
                item.pirStatus = 0;
            }
            if (GlobalApplication.getInstance().getExistDeviceIDToLocateInListView() == device.getDeviceId()) {
                item.needMarkExist = true;
                mExistMarkConsumed = true;
            }
            return item;

        } else {

            if (device.getIsBinocularDevice()) {
                BinoConverter binoDeviceConverter = BinoConverter.getInstance();
                DeviceItem item = (DeviceItem) binoDeviceConverter.convertDevice(device);
                handleDeviceItemEvent(device, item);
                if (GlobalApplication.getInstance().getExistDeviceIDToLocateInListView() == device.getDeviceId()) {
                    item.needMarkExist = true;
                    mExistMarkConsumed = true;
                }
                return item;
            }
            else {
                NVRConverter nvrConverter = NVRConverter.getInstance();
                DeviceItem item = (DeviceItem) nvrConverter.convertDevice(device);
                handleDeviceItemEvent(device, item);
                Integer pirProgressStatus = mPirProgressMap.get(globalPosition);
                if (pirProgressStatus != null) {
                    // For NVRs the map value is the index into the item's camera list, so only
                    // that camera shows PIR status 3.
                    CameraItem cameraitem = (CameraItem) item.cameras.get(pirProgressStatus);
                    cameraitem.pirStatus = 3;
                }
                if (GlobalApplication.getInstance().getExistDeviceIDToLocateInListView() == device.getDeviceId()) {
                    item.needMarkExist = true;
                    mExistMarkConsumed = true;
                }
                return item;
            }
        }
    }

    private void handleBaseItemEvent(final Device device, final BaseDeviceItem item) {
        // Edit and PIR taps do nothing for base stations; only play and settings act.
        item.listener = new IPCItem.ItemClickListener() {
            @Override
            public void onEitClick(View v) {

            }

            @Override
            public void onPirClick(View v) {
            }

            @Override
            public void onPlayButtonClick(View v) {
                BCFragment parentFragment = (BCFragment) DeviceListFragment.this.getParentFragment();
                if (parentFragment == null) {
                    return;
                }

                // The edit device is set before branching, so whichever screen opens reads this
                // base station.
                GlobalAppManager.getInstance().setEditDevice(device);
                if (device.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                    // 密码错误，进入登录界面
                    if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {

                        parentFragment.goToSubFragment(new ReLoginFragment());
                    }
                    // 走基站绑定的配置引导
                    else {
                        parentFragment.goToSubFragment(new BaseGuideFragment());
                    }
                } else {
                    // When logged in with no setup wizard pending, disk states 1 and 2 lead to
                    // HDDFragment. Otherwise the bind info is required: without it the tap does
                    // nothing, with bound cameras BaseGuideFragment opens, and with none
                    // BindBaseFragment opens.
                    if (device.getIsShowSetupWizard()) {
                        goSetupWizardFragment(device);
                    } else {
                        if (2 == device.getPlaybackHddState()
                                || 1 == device.getPlaybackHddState()){
                            // check whether have a hdd
                            parentFragment.goToSubFragment(new HDDFragment());
                        }    else {
                            // The bind info (its cameras) is read with the hard disk in getBaseInfo.
                            if (device.getBasebindInfo() == null) {
                                return;
                            }
                            if (device.getBasebindInfo().getTotalBindSize() > 0) {
                                parentFragment.goToSubFragment(new BaseGuideFragment());
                            } else {
                                parentFragment.goToSubFragment(new BindBaseFragment());
                            }

                            MainFragment.mBaseShowed = true;
                        }
                    }
                }
            }

            @Override
            public void onSettingButtonClick(View v) {
                BCFragment parentFragment = (BCFragment) DeviceListFragment.this.getParentFragment();
                if (parentFragment == null) {
                    return;
                }

                // Sets the remote-config edit device rather than the plain edit device before
                // opening the base station settings guide.
                GlobalAppManager.getInstance().setAsRemoteConfigGloEditDevice(device);
                parentFragment.goToSubFragment(new RemoteBaseSettingGuideFragment());
            }
        };
    }

    /**
     * Runs on the device's command queue. The bind info request's answer reaches
     * mBindInfoCallback, which exists only while the list is visible. The HDD request's answer is
     * handled by the callback below, which refreshes the row on success. Failures are ignored.
     */
    private void getBaseInfo(final Device device) {
        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Its cameras come as the bind info, which mBindInfoCallback shows.
                device.remoteGetBaseBindInfo();
                return device.remoteGetHddJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E bcDeviceStateE, int bc_net_err_code) {

            }
        }, BC_CMD_E.E_BC_CMD_GET_HDD_CFG, (object, rspCode, b) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                return;
            }
            refreshDevice((Device) object);
        }, 20);
    }

    private void handleIpcItemEvent(final Device device, final IPCItem ipcItem) {
        // Single-channel devices use unsorted channel 0 as the edit channel.
        ipcItem.listener = new IPCItem.ItemClickListener() {
            @Override
            public void onEitClick(View v) {
                GlobalAppManager.getInstance().setEditChannel(device.getChannelAtIndexUnsorted(0));
                GlobalAppManager.getInstance().setEditDevice(device);
                // Users without admin rights get a toast instead of the name editor.
                if (!device.getChannelAtIndexUnsorted(0).getDevice().getHasAdminPermission()) {
                    Utility.showToast(R.string.common_no_admin_permission_message);
                } else {
                    BCFragment parentFragment = (BCFragment)DeviceListFragment.this.getParentFragment();

                    parentFragment.goToSubFragment(new DeviceNameChangeFragment());
                }
            }

            @Override
            public void onPirClick(View v) {
                handlePirEvent(device, ipcItem);
            }

            @Override
            public void onPlayButtonClick(View v) {
                goPreviewForDevice(device);
                reportEvent("listViewCameraLive");
            }

            @Override
            public void onSettingButtonClick(View v) {
                goRemoteConfigForDevice(device);
            }

        };
    }

    private void handleDeviceItemEvent(final Device device, final DeviceItem deviceItem) {
        // Multi-channel and binocular rows get one listener for header, camera and setting taps,
        // and a separate listener for the RF button.
        deviceItem.setEventListener(new DeviceListener(device, deviceItem));
        final ToggleListener listener = new ToggleListener(device, deviceItem);
        deviceItem.setRfButtonListener((v) -> {
            reportEvent("listRf");

            // The dialog receives whether the alarm type is 2 and the current RF status. The
            // toggle listener keeps the dialog, so RF results can update it. The arm button goes
            // to handleDisArmEvent.
            AlarmDialog dialog = new AlarmDialog(v.getContext(), deviceItem.alarmType == 2, deviceItem.rfStatus);
            dialog.setOnArmClickListener(new DisArmClickListener(device, deviceItem, dialog));
            dialog.setToggleListener(listener);
            listener.setOuterDialog(dialog);
            dialog.show();
        });
    }

    private void handleDisArmEvent(Device device, DeviceItem item, AlarmDialog dialog) {
        // Disarm is sent as operation 7 on channel 0, with the dialog so the event can update it.
        mProcessor.processOperation(new DisarmEvent(device, dialog, item), new Operation(device,0,7, item));
    }

    /**
     * pirStatus 1 sends operation 0 and reports "listPirTurnOn"; any other status sends operation
     * 1 and reports "listPirTurnOff". The item travels with the operation so
     * restoreUndoneOperation can replay it.
     */
    private void handlePirEvent(Device device, IPCItem item) {
        boolean isOpen = (item.pirStatus == 1);

        mProcessor.processOperation(new DevicePirCallbackEvent(device, item, this), new Operation(device,0, isOpen ? 0 : 1, item));
        if (isOpen) {
            reportEvent("listPirTurnOn");
        } else {
            reportEvent("listPirTurnOff");
        }

    }

    private void handlePirEvent(Device device, DeviceItem item) {
        boolean isOpen = (item.pirStatus == 1);

        mProcessor.processOperation(new DevicePirCallbackEvent(device, item, this), new Operation(device,0, isOpen ? 0 : 1, item));
        if (isOpen) {
            reportEvent("listPirTurnOn");
        } else {
            reportEvent("listPirTurnOff");
        }

    }

    private void handleRfEvent(Device device, DeviceItem item, int operation, AlarmDialog dialog) {
        // The dialog is null when replayed from restoreUndoneOperation, since the original dialog
        // is gone.
        mProcessor.processOperation(new RfCallbackEvent(device, operation, dialog, item), new Operation(device,0, operation, item));
    }

    private void handleChannelPirEvent(Device device, int channelID, boolean isOpen, int operation) {
        // channelID is the camera's sorted index from the row, not a device channel number.
        mProcessor.processOperation(new ChannelPirCallbackEvent(device, channelID, isOpen, this), new Operation(device, channelID, operation));
    }

    /**
     * Set before a preview opens, so the return pass jumps straight to the previewed device
     * instead of smooth-scrolling.
     */
    private boolean mWentToPreviewTheDeviceOrChanel;

    private void goPreviewForChannel(Device device, int index) {
        // The device ID is stored globally so locateDeviceOrAlreadyExistDevice can return to this
        // row after preview.
        GlobalApplication.getInstance().setDeviceIDToLocateInListView(device.getDeviceId());
        mWentToPreviewTheDeviceOrChanel = true;
        GoPreviewChannelEvent event = new GoPreviewChannelEvent(device,this, index);
        //如果设备登录成功，已经获得了ability，就绕过对话框，直接进入界面
        if (device.isHasAbilityData() && !device.getIsShowSetupWizard() && device.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
            event.onLoginOver();
        } else {
            mProcessor.processOperation(event, new Operation(device, index, 2));
        }
    }

    /**
     * Set when remote config opens, so the return pass scrolls back to the current device.
     */
    private boolean mWentToRemote;

    private void goPreviewForDevice(Device device) {
        GlobalApplication.getInstance().setDeviceIDToLocateInListView(device.getDeviceId());
        mWentToPreviewTheDeviceOrChanel = true;
        GoPreviewDeviceEvent event = new GoPreviewDeviceEvent(device, this);
        //如果设备已经登录成功，就绕过对话框直接进入预览
        if (device.isHasAbilityData() && !device.getIsShowSetupWizard() && device.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
            event.onLoginOver();
        } else {
            // Device preview goes through the processor as operation 3 on channel 0 when the
            // device is not ready, under the same readiness test as channel preview.
            mProcessor.processOperation(event, new Operation(device, 0, 3));
        }
    }

    private void getChannelName() {
        if (mChannelToGetName != null) {
            final Channel channel = mChannelToGetName;
            mChannelToGetName = null;
            final Device device = channel.getDevice();
            // mChannelToGetName is set when the name editor opens. On the next visible pass, the
            // channel's OSD name is read again on the device's thread and the field is cleared
            // here.
            device.post(() -> {
                channel.remoteGetOSDJni();
            });
        }
    }

    private void disableDrawerScroll() {
        // The host activity must be a MainActivity; the drawer gesture is allowed only while this
        // list is visible.
        MainActivity activity = (MainActivity) getActivity();
        activity.disableOpenDrawerGesture();
    }

    private void enableDrawerScroll() {
        MainActivity activity = (MainActivity) getActivity();
        activity.enableOpenDrawerGesture();
    }

    /**
     * The edit channel becomes the first available sorted channel, or null when none is available.
     * RemoteActivity starts only while visible, and mWentToRemote then makes the return pass
     * scroll back to this device.
     */
    private void goRemoteConfigForDevice(Device device) {
        if (device == null) {
            Utility.showErrorTag();
            return;
        }

        device.initRemoteManagerOfDeviceAndChannels();

        GlobalAppManager.getInstance().setEditDevice(device);
        List<Channel> availableChannelList = device.getAvailableChannelListSorted();
        if (availableChannelList.size() >= 1) {
            // set current channel
            Channel singleChannel = availableChannelList.get(0);
            GlobalAppManager.getInstance().setEditChannel(singleChannel);
        } else {
            GlobalAppManager.getInstance().setEditChannel(null);
        }
        if (mVisible) {
            reportEvent("listRemoteConfig");
            Intent intent = new Intent(getActivity(), RemoteActivity.class);
            startActivity(intent);
            closeBatteryDevicesExcept(device);
            mWentToRemote = true;
        }
    }

    /**
     * The device travels as an intent extra, so Device must be Parcelable or Serializable. Battery
     * devices other than this one are closed even when the fragment is not visible.
     */
    public void goSetupWizardFragment(Device device) {
        if (mVisible) {
            Intent intent = new Intent(getActivity(), InitDeviceActivity.class);
            intent.putExtra("DEVICE_OBJ", device);
            startActivityForResult(intent, 1);
        }
        closeBatteryDevicesExcept(device);
    }

    // try to set logical channels on a device.
    // if succeed, log logical channels to db. And return true.
    // if failed, return false.
    private boolean trySortChannels(Device device) {
        // Only for logged-in multi-channel devices. Example: unsorted channels A (video lost), B
        // and C become the order B, C, A, stored as "3-2-0-1": A sits at index 2, B at 0 and C at
        // 1. The map is saved to the database and applied.
        if (device.getChannelCount() > 1
                && device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            List<Channel> sorted = new ArrayList<>();

            List<Channel> channelList = device.getChannelListUnsorted();
            for (Channel channel: channelList) {
                if (!channel.getIsVideoLostFromSDK()) {
                    sorted.add(channel);
                }
            }
            for (Channel channel: channelList) {
                if ( channel.getIsVideoLostFromSDK()) {
                    sorted.add(channel);
                }
            }

            StringBuilder builder = new StringBuilder();
            builder.append(sorted.size());
            for (Channel channel : channelList) {
                builder.append("-");
                builder.append(sorted.indexOf(channel));
            }

            device.setIndexMap(builder.toString());
            GlobalAppManager.getInstance().updateDeviceInDB(device);
            realMapChannelList(device);
            return true;
        }
        return false;
    }

    /**
     * Posts to the UI thread and rebuilds the whole row; a device no longer in the list is
     * ignored.
     */
    private void refreshDevice(final Device device) {
        runOnUiThread(() -> {
                    int globalPosition = GlobalAppManager.getInstance().getDeviceList().indexOf(device);
                    if (globalPosition == -1) {
                        return;
                    }

                    Viewable item = convertDevice(device);
                    mRecyclerAdapter.setItem(globalPosition, item);
                }
        );
    }

    /**
     * Records which camera's PIR change is running and redraws the row with view type 3.
     */
    public void setPirProgressing(Device device, int position) {
        int globalPosition = GlobalAppManager.getInstance().getDeviceList().indexOf(device);
        mPirProgressMap.put(globalPosition, position);

        refreshDevice(device, 0, 3);
    }

    public void clearPirProgressing(Device device, int position) {
        int globalPosition = GlobalAppManager.getInstance().getDeviceList().indexOf(device);
        // Removes the entry for this device's index; the position argument is not used. The loop
        // breaks right after removing, so it never continues iterating the modified key set.
        for (Integer pos : mPirProgressMap.keySet()) {
            if (pos == globalPosition) {
                mPirProgressMap.remove(pos);
                break;
            }
        }
        refreshDevice(device, 0, 3);
    }


    /**
     * Like refreshDevice above, but the payload carries a sorted channel index (-1 for the whole
     * device) and a view type, so the adapter can update part of the row.
     */
    private void refreshDevice(final Device device, final int channelSortedIndex, final int viewType) {
        runOnUiThread(() -> {
                    int globalPosition = GlobalAppManager.getInstance().getDeviceList().indexOf(device);
                    if (globalPosition == -1) {
                        return;
                    }

                    Viewable item = convertDevice(device);
                    Payload payload = Payload.obtain();
                    payload.setChannelSortedIndex(channelSortedIndex);
                    payload.setViewType(viewType);
                    mRecyclerAdapter.setItem(globalPosition, item, payload);

                }
        );
    }

    // BC sdk callback handler
    private class ListDeviceObserver extends DeviceObserver
    {

        @Override
        public void deviceAbilityChanged(Device device)
        {
            refreshDevice(device);
            // Read after each login: a base station saved before its first login is known as one only now.
            if (device.getIsBaseStationDevice()) {
                getBaseInfo(device);
            }
        }

        @Override
        public void deviceLoginStateChanged(Device device) {
            // A logged-in multi-channel device has its channels re-sorted and its whole row
            // rebuilt; any other device gets a partial update with index -1 and view type 1.
            boolean isSortChannels = trySortChannels(device);
            if (isSortChannels) {
                refreshDevice(device);
                return;
            }
            refreshDevice(device, -1, 1);
        }

        @Override
        public void deviceCameraStateChanged(Device device)
        {
        }
    }
    // Local snapshot get callback
    private class ListChannelLiveSnapObserver extends ChannelSnapObserver
    {
        @Override
        public void snapFileChanged(Channel channel)
        {
            Device device = channel.getDevice();
            // The index is the channel's place in the available sorted list; a channel outside
            // that list gives -1.
            refreshDevice(device, device.getAvailableChannelListSorted().indexOf(channel) ,2);
        }
    }

    private class DeviceListener implements DeviceItem.EventListener{
        private final Device device;
        private final DeviceItem deviceItem;

        DeviceListener(Device device, DeviceItem deviceItem) {
            this.device = device;
            this.deviceItem = deviceItem;
        }

        @Override
        public void onHeaderClick(View v) {
            goPreviewForDevice(device);
        }

        @Override
        public void onDeviceSettingClick(View v) {
            goRemoteConfigForDevice(device);
        }

        @Override
        public void onDeviceBinoModeClick(View v) {
            // Flips the device's binocular display flag and rebuilds the whole row to match.
            boolean newBinoState = !device.getShowBinocularMode();
            device.setShowBinocularMode(newBinoState);

            refreshDevice(device);
        }

        @Override
        public void onCameraSettingClick(View v, int index) {
            GlobalAppManager.getInstance().setEditDevice(device);
            // index refers to the available sorted channel list, the same list the snapshot and
            // battery callbacks use.
            Channel channel = device.getAvailableChannelListSorted().get(index);
            if (channel != null) {
                // set current channel
                GlobalAppManager.getInstance().setEditChannel(channel);
            }
            if (mVisible) {
                closeBatteryDevicesExcept(device);
                reportEvent("listEditChannelName");
                BCFragment parentFragment = (BCFragment) DeviceListFragment.this.getParentFragment();
                BaseCameraInfoFragment fragment = new BaseCameraInfoFragment();
                parentFragment.goToSubFragment(fragment);

            }
        }

        @Override
        public void onCameraPlayButtonClick(View v, int index) {
            reportEvent("listViewChannelLive");
            goPreviewForChannel(device, index);
        }

        @Override
        public void onCameraPirButtonClick(View v, int index) {
            if (!device.getHasAdminPermission()) {
                Utility.showToast(R.string.common_no_admin_permission_message);
                return;
            }

            // The button's selected state is the current state: an unselected button turns PIR on
            // with operation 9, a selected one turns it off with operation 10.
            boolean isOpen = !v.isSelected();
            int opCode = (isOpen ? 9 : 10);
            if (isOpen) {
                reportEvent("listPirTurnOn");
            } else {
                reportEvent("listPirTurnOff");
            }
            handleChannelPirEvent(device, index, isOpen, opCode);
        }

        @Override
        public void onCameraEditNameClick(View v, int index) {
            // Here index refers to the full sorted channel list. mChannelToGetName is set last, so
            // the name is read again when the list becomes visible again.
            Channel channel = device.getChannelListSorted().get(index);
            if (!channel.getDevice().getHasAdminPermission()) {
                Utility.showToast(R.string.common_no_admin_permission_message);
                return;
            }

            GlobalAppManager.getInstance().setEditDevice(device);
            GlobalAppManager.getInstance().setEditChannel(channel);

            BCFragment parentFragment = (BCFragment) DeviceListFragment.this.getParentFragment();
            if (parentFragment != null) {
                parentFragment.goToSubFragment(new EditCameraNameFragment());
            }

            mChannelToGetName = channel;
        }

        @Override
        public void onCameraPirButtonClick(View v) {
            Log.d(TAG, "onCameraPirButtonClick()");
            // The device-level PIR button uses the DeviceItem's own pirStatus through the
            // DeviceItem overload.
            handlePirEvent(device, deviceItem);
        }
    }

    private class DisArmClickListener implements View.OnClickListener{
        /**
         * Carries the dialog so the disarm event can update it.
         */
        Device device;
        DeviceItem item;
        AlarmDialog dialog;
        DisArmClickListener(Device device, DeviceItem item, AlarmDialog dialog) {
           this.device = device;
           this.item = item;
           this.dialog = dialog;
        }
        @Override
        public void onClick(View v) {
            handleDisArmEvent(device, item, dialog);
        }
    }

    private class ToggleListener implements ThreeWayToggle.ToggleListener{
        private final Device device;
        private final DeviceItem item;
        /**
         * Set by handleDeviceItemEvent before the dialog is shown; until then toggles would pass a
         * null dialog.
         */
        private AlarmDialog outerDialog;

        ToggleListener(Device device, DeviceItem item) {
            this.device = device;
            this.item = item;
        }

        void setOuterDialog(AlarmDialog dialog) {
            outerDialog = dialog;
        }

        @Override
        public void onToggle(int state) {
            // States 1, 2 and 3 send RF sleep, out and home operations; any other state does
            // nothing.
            switch (state) {
                case 1: {
                    handleRfEvent(device, item, Operation.OPERATION_RF_SLEEP, outerDialog);
                    break;
                }
                case 2: {
                    handleRfEvent(device, item, Operation.OPERATION_RF_OUT, outerDialog);
                    break;
                }
                case 3: {
                    handleRfEvent(device, item, Operation.OPERATION_RF_HOME, outerDialog);
                    break;
                }
            }
        }
    }

    private class RfCallback implements ICallbackDelegate
    {
        @Override
        public void resultCallback(Object result, BC_RSP_CODE code, Bundle bundle)
        {
            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                return;
            }
            // RF sensor answers redraw the whole device with view type 4.
            Device device = (Device) result;
            refreshDevice(device, -1, 4);
        }
    }

    private class ChannelOSDNameCallback implements ICallbackDelegate
    {
        @Override
        public void resultCallback(Object result, BC_RSP_CODE code, Bundle bundle)
        {
            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                return;
            }
            Channel channel = (Channel) result;
            // OSD name answers redraw only that channel's entry, using its index in the available
            // sorted list, with view type 0.
            refreshDevice(channel.getDevice(), channel.getDevice().getAvailableChannelListSorted().indexOf(channel), 0);
        }
    }

    private class BatteryInfoChangeCallback implements ICallbackDelegate
    {

        @Override
        public void resultCallback(Object target, BC_RSP_CODE code, Bundle attachment)
        {
            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                return;
            }
            // Only channel targets are handled; battery changes reported for other objects are
            // ignored.
            if (!(target instanceof Channel)) {
                return;
            }
            final Channel channel = (Channel) target;
            final Device device = channel.getDevice();
            if (device == null) {
                Utility.showErrorTag();
                return;
            }
            refreshDevice(device, device.getAvailableChannelListSorted().indexOf(channel), 5);
        }
    }

    private void refreshUi()
    {
        // The list is rebuilt before locating, so the target row exists when the scroll runs.
        refreshDeviceList();
        locateDeviceOrAlreadyExistDevice();
        updateHeaderAbout();
    }

    public boolean getIsVisible()
    {
        return mVisible;
    }

    protected void doUpgrade(final Device device)
    {

        // Only one upgrade dialog at a time; the flag clears when either button is pressed, and
        // the dialog cannot be cancelled otherwise.
        if (mE1DialogShowing) { // 已经有一个E1升级弹框了
            return;
        }

        BCDialogBuilder dialogBuilder = new BCDialogBuilder(getContext());
        dialogBuilder.setMessage(String.format(Utility.getResString(R.string.update_device_dialog_message), device.getDeviceName()))
                .setPositiveButton(R.string.common_dialog_ok_button, (dialog, which) -> {
                    goToUpgradeDevice(device);
                    mE1DialogShowing = false;
                    dialog.dismiss();
                }).setNegativeButton(R.string.common_dialog_cancel_button, (dialog, which) -> {
                    // not upgrade, close dialog
                    mE1DialogShowing = false;
                    dialog.dismiss();
                    // Declining stores the ignored flag, which E1UpgradeCallback checks, so no
                    // later prompt appears.
                    Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_UPGRADE_E1_IGNORED", true);
                }).setCancelable(false).show();
        mE1DialogShowing = true;
    }

    /**
     * Sets the device and its first unsorted channel for editing. A low-power current channel gets
     * a warning dialog instead of the upgrade screen.
     */
    private void goToUpgradeDevice (Device device) {
        GlobalAppManager.getInstance().setEditDevice(device);
        Channel editChannel = device.getChannelAtIndexUnsorted(0);
        GlobalAppManager.getInstance().setEditChannel(editChannel);
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();

        if (channel != null && channel.mIsLowPower) {
            BCDialogBuilder builder = new BCDialogBuilder(getContext());
            builder.setTitle(R.string.common_view_upgrade_button)
                    .setMessage(R.string.update_config_page_low_battery_upgrade_dialog_message)
                    .setPositiveButton(R.string.common_dialog_ok_button, null)
                    .create().show();
        } else {
            startActivity(new Intent(getContext(), CloudUpdateDeviceActivity.class));
        }
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds a left gap to every item but the first, so modes are spaced without a leading
            // margin.
            if (parent.getChildAdapterPosition(view) > 0) {
                outRect.left = (int) Utility.getResDimention(R.dimen.dp_10);
            }
        }
    }

    private class ScrollListener extends  RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Image loading pauses while the list is dragged or settling and resumes when it
            // stops.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    ImageLoader.getInstance().resume();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    ImageLoader.getInstance().pause();
                    break;
                default:
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }

    private class PirCallback implements ICallbackDelegate
    {
        @Override
        public void resultCallback(Object result, BC_RSP_CODE code, Bundle bundle)
        {
            if (BC_RSP_CODE.E_BC_RSP_OK != code)
            {
                return;
            }
            // Channel answers redraw that channel with view type 3; device answers redraw the
            // whole device with the same view type.
            if (result instanceof Channel)
            {
                Channel channel = (Channel) result;
                Device d = channel.getDevice();
                refreshDevice(d, d.getAvailableChannelListSorted().indexOf(channel), 3);
            }
            else if (result instanceof Device)
            {
                Device device = (Device) result;
                refreshDevice(device, -1, 3);
            }
        }
    }

    private class ChannelSnapCallback implements ICallbackDelegate
    {
        @Override
        public void resultCallback(Object result, BC_RSP_CODE code, Bundle bundle)
        {
            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                return;
            }
            Channel channel = (Channel) result;
            Device device = channel.getDevice();
            // The index may be -1 for a channel outside the available list.
            int index = device.getAvailableChannelListSorted().indexOf(channel);
            refreshDevice(device, index, 2);
        }
    }

    // send E1 up callback
    private class E1UpgradeCallback implements ICallbackDelegate
    {
        /**
         * Implement from {@link ICallbackDelegate#resultCallback(Object, BC_RSP_CODE, Bundle)}
         *
         * @param op     {@inheritDoc}
         * @param result {@inheritDoc}
         * @param bundle {@inheritDoc}
         */
        @Override
        public void resultCallback(Object op, BC_RSP_CODE result, Bundle bundle)
        {
            if (BC_RSP_CODE.E_BC_RSP_OK != result)
            {
                return;
            }

            // The prompt appears only when the user has not declined before, the device reports a
            // new firmware URL, its UID is in the cloud-bound list, and its database record,
            // written by convertDevice, says cloud service is active.
            if ((Boolean) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_UPGRADE_E1_IGNORED", false))
            {
                return;
            }

            Device device = (Device) op;
            if (TextUtils.isEmpty(device.getSupportCloudNewFirmwareUrl())) {
                return;
            }

            boolean isBind = false;
            List<String> cloudDevices = BindDeviceListManager.getCloudBoundDeviceList();
            if ((cloudDevices != null) && cloudDevices.contains(device.getDeviceUid())) {
                isBind = true;
            }

            if (isBind && device.getDBDeviceInfo().getIsCloudServiceActive())
            {
                doUpgrade(device);
            }
        }
    }

    private class DeviceNameCallback implements ICallbackDelegate
    {
        @Override
        public void resultCallback(Object result, BC_RSP_CODE code, Bundle bundle)
        {
            if (BC_RSP_CODE.E_BC_RSP_OK != code)
            {
                return;
            }

            Device device = (Device) result;
            // A name change redraws the whole device with view type 0.
            refreshDevice(device, -1, 0);
        }
    }

    private class BindInfoCallback implements ICallbackDelegate {

        @Override
        public void resultCallback(Object op, BC_RSP_CODE result, Bundle bundle) {
            if (BC_RSP_CODE.E_BC_RSP_OK != result) {
                return;
            }

            // Bind info drives base station navigation in onPlayButtonClick, so the row is rebuilt
            // when it arrives.
            refreshDevice((Device)op);
        }
    }

    private class ShowRegisterCallback implements ICallbackDelegate {

        @Override
        public void resultCallback(Object op, BC_RSP_CODE result, Bundle bundle) {
            if (BC_RSP_CODE.E_BC_RSP_OK != result) {
                return;
            }

            // showRegisterTip still checks mRegisterShown, so repeated notices show the tip only
            // once.
            showRegisterTip();
        }
    }

    private class DeviceAutoAddCallback implements ICallbackDelegate
    {
            @Override
            public void resultCallback(Object op, BC_RSP_CODE result, Bundle bundle) {
                // The spinner stops before the result code is checked, so a failed sync also ends
                // the refresh.
                if (BuildConfig.CHINA_VERSION) {
                    mSwipeLayout.setRefreshing(false);
                }
                if (BC_RSP_CODE.E_BC_RSP_OK != result) {
                    return;
                }
                // The adapter's item count equals the index of the first device not yet shown,
                // assuming the new device was appended at the end of the global list; when no
                // device is there, the whole list is rebuilt instead.
                int globalPosition = mRecyclerAdapter.getItemCount();
                Device device = GlobalAppManager.getInstance().getDeviceAtIndex(globalPosition);
                if (device == null) {
                    refreshDeviceList();
                    return;
                }
                // A device added while visible needs its observers here, since addObservers only
                // covered the devices present at that time.
                device.addObserver(mDeviceObserver);
                for (Channel channel : device.getChannelListSorted()) {
                    channel.addObserver(mChannelObserver);
                }
                Viewable item = convertDevice(device);
                // An empty adapter gets a fresh list instead of an appended item; otherwise the
                // item is appended and decorations recomputed for the new spacing.
                if (globalPosition == 0) {
                    List<Viewable> list = new ArrayList<>();
                    list.add(item);
                    mRecyclerAdapter.loadData(list);
                } else {
                    mRecyclerAdapter.addItem(item);
                    mRecyclerView.invalidateItemDecorations();
                }
                if (mNoDeviceHint.getVisibility() == View.VISIBLE) {
                    mNoDeviceHint.setVisibility(View.INVISIBLE);
                }
                locateDeviceInList(device.getDeviceId());

            }
    }
}
