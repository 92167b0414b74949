/*
 * Shows the user's cloud storage plan and the cameras tied to it, in two steps. When the page
 * becomes visible with mIsLoadData set, a UserStoragePlanRequest fetches the plan. On success, the
 * bound-device list is queried and split into plan cameras and history cameras, each shown by a
 * LimitedCameraRecyclerViewAdapter. The navigation bar's progress runs from the start of loadData
 * until either step fails or the lists are set. The buy, renew and switch buttons open the shop
 * page with a mode. The adapters call back GoToDeviceDetailFragment to open a camera's cloud
 * upload settings.
 */
package com.android.bc.account.BasicPlan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.account.view.AddCloudDeviceDialog;
import com.android.bc.account.view.CloudConfigUploadFragment;
import com.android.bc.account.view.CloudShopFragment;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The user's cloud plan: its size, use and end date, the cameras recording into it, and the
 * cameras that were once bound to the account. From here the shop (buy, renew, change plan) and
 * each camera's cloud settings open.
 */
public class BasicPlanFragment extends BCFragment implements LimitedCameraRecyclerViewAdapter.GoToDeviceDetailFragmentDelegate {
    private static final String TAG = "BasicPlanFragment";

    /**
     * Shop pages are this address plus an action query, which goToShop appends.
     */
    public static final String SHOP_URL = BaseRequest.URL_CLOUD + "shop/";

    private BCNavigationBar mNav;
    private TextView mPlanStateTv;
    private TextView mCapacityTv;
    private TextView mUsedSpaceTv;
    private TextView mExpireTv;
    private TextView mDeviceQuantityTv;
    private View mBuyBtn;
    private View mRenewBtn;
    private View mSwitchBtn;
    private View mAddCameraBtn;
    private RecyclerView mPlanCameraList;
    private LinearLayout mHistoryLayout;
    private RecyclerView mHistoryCameraList;

    /**
     * A main-thread handler, passed to both list adapters.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The latest plan request, kept so a reload or onDestroy can cancel it.
     */
    private UserStoragePlanRequest mPlanRequest;
    private BindDeviceListManager mBindDeviceListManager;
    /**
     * The last plan the server returned, or null after a failed read; showPlan and loadCameras
     * read it.
     */
    private UserStoragePlanRequest.Bean mPlanBean;

    /**
     * Set by the pages opened from here; the data is read again when this page shows next.
     */
    private boolean mIsLoadData = true;

    /**
     * Lets a page opened from the plan page ask it to read the plan again when it comes back.
     */
    public static void setWillRefreshOnBack(Fragment from, boolean willRefresh) {
        // Finds this page by its class-name tag, so nothing happens unless the page was added
        // under that tag.
        if (from == null) {
            return;
        }
        FragmentManager fragmentManager = from.getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        Fragment planFragment = fragmentManager.findFragmentByTag(BasicPlanFragment.class.getName());
        // A false willRefresh leaves the flag untouched, so an earlier request to reload is not
        // undone.
        if (planFragment instanceof BasicPlanFragment && willRefresh) {
            ((BasicPlanFragment) planFragment).setIsLoadData(true);
        }
    }

    public void setIsLoadData(boolean isLoadData) {
        mIsLoadData = isLoadData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.basic_plan_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNav = view.findViewById(R.id.nav);
        mNav.setTitle(R.string.cloud_plan_page_title);
        mNav.hideRightTextView();
        // INVISIBLE rather than GONE keeps the right button's space, so the bar's layout does not
        // shift.
        mNav.getRightButton().setVisibility(View.INVISIBLE);
        mNav.setLeftClickListener(v -> onBackPressed());

        mPlanStateTv = view.findViewById(R.id.plan_state_tv);
        mCapacityTv = view.findViewById(R.id.plan_capacity_tv);
        mUsedSpaceTv = view.findViewById(R.id.plan_used_space_tv);
        mExpireTv = view.findViewById(R.id.plan_expire_tv);
        mDeviceQuantityTv = view.findViewById(R.id.plan_device_quantity_tv);
        mBuyBtn = view.findViewById(R.id.plan_buy_btn);
        mRenewBtn = view.findViewById(R.id.plan_renew_btn);
        mSwitchBtn = view.findViewById(R.id.plan_switch_btn);
        mAddCameraBtn = view.findViewById(R.id.plan_add_camera_btn);
        mPlanCameraList = view.findViewById(R.id.plan_camera_list);
        mHistoryLayout = view.findViewById(R.id.plan_history_layout);
        mHistoryCameraList = view.findViewById(R.id.plan_history_camera_list);
        mPlanCameraList.setLayoutManager(new LinearLayoutManager(getContext()));
        mHistoryCameraList.setLayoutManager(new LinearLayoutManager(getContext()));

        // Each button passes a shop mode and the string used as the shop page's title.
        mBuyBtn.setOnClickListener(v -> goToShop(CloudShopFragment.BUY, R.string.cloud_plan_buy_button));
        mRenewBtn.setOnClickListener(v -> goToShop(CloudShopFragment.RENEW, R.string.cloud_plan_renew_button));
        mSwitchBtn.setOnClickListener(v -> goToShop(CloudShopFragment.SWITCH, R.string.cloud_settings_plan_exchange));
        mAddCameraBtn.setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            AddCloudDeviceDialog dialog = new AddCloudDeviceDialog(getActivity());
            // The plan and lists are read again on any dismiss of the dialog, so a camera added
            // there shows up.
            dialog.setOnDismissListener(d -> loadData());
            dialog.show();
        });
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // The flag is cleared before loading. The page therefore reloads only on its first show,
        // or after setWillRefreshOnBack or setIsLoadData asks for it; a failed load is not retried
        // just by showing the page again.
        if (mIsLoadData) {
            mIsLoadData = false;
            loadData();
        }
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    @Override
    public void onDestroy() {
        // Stops the plan request and detaches the device-list callback before the fragment is
        // destroyed.
        if (mPlanRequest != null) {
            mPlanRequest.cancelTask();
        }
        if (mBindDeviceListManager != null) {
            mBindDeviceListManager.removeCallback();
        }
        super.onDestroy();
    }

    private void loadData() {
        mNav.showProgress();
        // A request still running is cancelled before the field is replaced, so onDestroy only
        // ever has the newest one to cancel.
        if (mPlanRequest != null) {
            mPlanRequest.cancelTask();
        }
        mPlanRequest = new UserStoragePlanRequest(new UserStoragePlanRequest.Callback() {
            @Override
            public void onConfirm(UserStoragePlanRequest.Bean bean) {
                // The reply may come after the view is gone; in that case no view is touched.
                if (isDetached() || getView() == null) {
                    return;
                }
                mPlanBean = bean;
                showPlan();
                // Progress is not stopped here; loadCameras stops it when the device query ends.
                loadCameras();
            }

            @Override
            public void onReject(int errorCode, String errorMsg) {
                if (isDetached() || getView() == null) {
                    return;
                }
                Log.e(TAG, "load plan failed: " + errorCode + " " + errorMsg);
                mNav.stopProgress();
                // A failed read shows the no-plan state with the buy button and skips the camera
                // query, so the lists keep whatever they showed before.
                mPlanBean = null;
                showPlan();
                Utility.showToast(R.string.common_failed_to_get_info);
            }
        });
        mPlanRequest.sendRequestAsync();
    }

    private boolean getHasPlan() {
        // A plan counts only when a bean came back, holds data and has a non-zero plan id;
        // anything else is shown as no plan.
        return mPlanBean != null && !mPlanBean.isDataEmpty() && mPlanBean.getPlanId() != 0;
    }

    private void showPlan() {
        boolean hasPlan = getHasPlan();
        // Buy shows only without a plan; renew, switch, add camera and the four detail lines show
        // only with one.
        mBuyBtn.setVisibility(hasPlan ? View.GONE : View.VISIBLE);
        mRenewBtn.setVisibility(hasPlan ? View.VISIBLE : View.GONE);
        mSwitchBtn.setVisibility(hasPlan ? View.VISIBLE : View.GONE);
        mAddCameraBtn.setVisibility(hasPlan ? View.VISIBLE : View.GONE);
        mCapacityTv.setVisibility(hasPlan ? View.VISIBLE : View.GONE);
        mUsedSpaceTv.setVisibility(hasPlan ? View.VISIBLE : View.GONE);
        mExpireTv.setVisibility(hasPlan ? View.VISIBLE : View.GONE);
        mDeviceQuantityTv.setVisibility(hasPlan ? View.VISIBLE : View.GONE);
        if (!hasPlan) {
            mPlanStateTv.setText(R.string.cloud_plan_no_plan);
            return;
        }
        // Each line fills a format pattern from resources with the bean's value as given; sizes
        // first go through formatSize.
        mPlanStateTv.setText(String.format(Utility.getResString(R.string.cloud_plan_state), mPlanBean.getStatus()));
        mCapacityTv.setText(String.format(Utility.getResString(R.string.cloud_plan_capacity),
                formatSize(mPlanBean.getCapacity())));
        mUsedSpaceTv.setText(String.format(Utility.getResString(R.string.cloud_plan_used_space),
                formatSize(mPlanBean.getUsedSpace())));
        mExpireTv.setText(String.format(Utility.getResString(R.string.cloud_plan_expire_at),
                mPlanBean.getExpiredAt()));
        // A null device list counts as 0 in use. The pattern gets the in-use count first and the
        // plan's allowed count second.
        int used = mPlanBean.getDevices() == null ? 0 : mPlanBean.getDevices().size();
        mDeviceQuantityTv.setText(String.format(Utility.getResString(R.string.cloud_plan_device_quantity),
                used, mPlanBean.getDeviceQuantity()));
    }

    /**
     * Sizes come in bytes: 1073741824 gives "1.0 GB".
     */
    private static String formatSize(long bytes) {
        // Divides by 1024³ for GB and falls back to MB below 1 GB. For example, 536870912 bytes
        // gives 0.5 GB, so the result is "512.0 MB". Locale.US keeps the decimal point a dot.
        double gb = bytes / (1024.0 * 1024 * 1024);
        if (gb >= 1) {
            return String.format(Locale.US, "%.1f GB", gb);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024));
    }

    /**
     * Sorts the account's devices into the plan's cameras (associated and in the plan) and the
     * history (no longer associated).
     */
    private void loadCameras() {
        // Created once and reused on later reloads; onDestroy removes its callback.
        if (mBindDeviceListManager == null) {
            mBindDeviceListManager = new BindDeviceListManager();
        }
        mBindDeviceListManager.queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
            @Override
            public void onSuccess(List<UserDeviceListItemInfo> items) {
                // Both outcomes are posted through runOnUiThread before any view is touched, then
                // checked against a gone view.
                runOnUiThread(() -> {
                    if (isDetached() || getView() == null) {
                        return;
                    }
                    mNav.stopProgress();
                    // Without a plan the UID list is empty, so associated cameras match nothing
                    // and only the history list can fill.
                    List<String> planUids = mPlanBean == null || mPlanBean.getDevices() == null
                            ? new ArrayList<>() : mPlanBean.getDevices();
                    List<UserDeviceListItemInfo> planCameras = new ArrayList<>();
                    List<UserDeviceListItemInfo> historyCameras = new ArrayList<>();
                    for (UserDeviceListItemInfo item : items) {
                        // Items without a UID appear in neither list.
                        if (item.uid == null) {
                            continue;
                        }
                        // Items that are not associated go to the history list whether or not
                        // their UID is in the plan.
                        if (!item.getIsAssociated()) {
                            historyCameras.add(item);
                            continue;
                        }
                        // Associated items are matched against the plan's UIDs ignoring case. An
                        // associated camera not in the plan appears in neither list, and break
                        // stops a UID repeated in the plan from adding the item twice.
                        for (String uid : planUids) {
                            if (item.uid.equalsIgnoreCase(uid)) {
                                planCameras.add(item);
                                break;
                            }
                        }
                    }
                    // The plan adapter is built with false and gets this page as its delegate
                    // through a field. The history adapter is built with true and gets the history
                    // layout and this page through its constructor.
                    LimitedCameraRecyclerViewAdapter planAdapter = new LimitedCameraRecyclerViewAdapter(
                            planCameras, false, getContext(), mHandler);
                    planAdapter.delegate = BasicPlanFragment.this;
                    mPlanCameraList.setAdapter(planAdapter);
                    mHistoryCameraList.setAdapter(new LimitedCameraRecyclerViewAdapter(historyCameras,
                            true, getContext(), mHandler, mHistoryLayout, BasicPlanFragment.this));
                    // The history section is hidden when no history camera is left.
                    mHistoryLayout.setVisibility(historyCameras.isEmpty() ? View.GONE : View.VISIBLE);
                });
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                runOnUiThread(() -> {
                    if (isDetached() || getView() == null) {
                        return;
                    }
                    mNav.stopProgress();
                    Utility.showToast(R.string.common_failed_to_get_info);
                });
            }
        });
    }

    private void goToShop(int mode, int titleRes) {
        CloudShopFragment shopFragment = new CloudShopFragment();
        Bundle bundle = new Bundle();
        // Any mode other than BUY or RENEW is sent as switch; RENEW, for example, gives SHOP_URL +
        // "?action=renew".
        String action = mode == CloudShopFragment.BUY ? "buy" : mode == CloudShopFragment.RENEW ? "renew" : "switch";
        bundle.putString(CloudShopFragment.SHOP_URL_KEY, SHOP_URL + "?action=" + action);
        bundle.putString(CloudShopFragment.SHOP_TITLE_KEY, Utility.getResString(titleRes));
        bundle.putInt(CloudShopFragment.SHOP_MODE_KEY, mode);
        shopFragment.setArguments(bundle);
        goToSubFragment(shopFragment);
    }

    /**
     * The camera's cloud settings need the camera on this phone, since they are read from it.
     */
    @Override
    public void GoToDeviceDetailFragment(String devicekey, String devicename) {
        // The key from the list is looked up as a UID among the devices on this phone. A bound
        // camera that was not added here gets a toast, and nothing opens.
        Device device = GlobalAppManager.getInstance().getDeviceByUID(devicekey);
        if (device == null) {
            Utility.showToast(R.string.cloud_plan_camera_not_on_phone);
            return;
        }
        // The found device is made the global edit device before the settings page is built and
        // opened. The UID goes under the literal key DEVICE_UID, and the name under the page's
        // model-name key.
        GlobalAppManager.getInstance().setAsRemoteConfigGloEditDevice(device);
        CloudConfigUploadFragment fragment = new CloudConfigUploadFragment();
        Bundle bundle = new Bundle();
        bundle.putString("DEVICE_UID", devicekey);
        bundle.putString(CloudConfigUploadFragment.DEVICE_MODEL_NAME_KEY, devicename);
        fragment.setArguments(bundle);
        goToSubFragment(fragment);
    }
}
