/*
 * Hosts the main page: a navigation bar, a bottom tab and a container (R.id.fr_contain) where
 * child fragments are swapped, starting with the device list. Once the view exists it sends an
 * asynchronous storage-plan request. Its callbacks, and onResume once a plan is cached in
 * beanPlan, decide whether the tab shows the cloud entry. When they don't, a bound-device query
 * can still show it if any device shares cloud video. changeFragment hides the current child, adds
 * or shows the next one and keeps mCurrentFragment in step. Tip pop-ups go under the navigation
 * bar inside mMainLayout and are removed, and saved as seen, when the drawer opens.
 */
package com.android.bc.deviceconfig;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.bc.BaseActivity;
import com.android.bc.BuildConfig;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.Zxing.CaptureFragment;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.account.view.BaseGuideFragment;
import com.android.bc.account.view.CloudFragment;
import com.android.bc.account.view.LoginAccountActivity;
import com.android.bc.album.AlbumUtil;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCTab;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.util.Utility;

import java.util.List;

/**
 * @description: Main page fragment
 */

public class MainFragment extends BCFragment implements BaseActivity.OnBackToDeviceListPageListener{
    private static final String TAG = "MainFragment";

    private BCNavigationBar mNavigationBar;
    private RelativeLayout mMainLayout;
    /**
     * The child now shown in fr_contain; changeFragment hides it before showing the next one and
     * then replaces it, so it has to match what the child manager displays.
     */
    private BCFragment mCurrentFragment;
    /**
     * Created on the first switch to the cloud tab and kept, so later switches only show it again.
     */
    private CloudFragment cloudGuideFragment;
    private BaseGuideFragment mBaseFragment;
    /**
     * One tip view shared by both tip methods; the album tip reuses it if already inflated, and
     * onDrawerOpen detaches it and sets it back to null.
     */
    private View mProductRegPopUpView;
    private int mTipsType;//0:null, 1:product register, 2:album
    private static final int PRODUCT_REGISTRATION_TYPE = 1;
    private static final int ALBUM_TYPE = 2;
    private DeviceListFragment deviceListFragment;
    /**
     * Bottom tab; every listener set on it maps type 0 to the device list and type 1 to the cloud
     * page.
     */
    BCTab tab;
    /**
     * Static, so it outlives this instance: set just before the login screen opens, then cleared
     * in onFragmentVisible, which shows a success toast if the user is now logged in.
     */
    public static boolean mWentLogin = false;
    /**
     * Reset to false whenever this page becomes visible; while it is true, onBackToDeviceListPage
     * does not go back to the bottom fragment.
     */
    public static boolean mBaseShowed = false;

    /**
     * Built by whichever path first needs the bound-device query and reused after that.
     */
    BindDeviceListManager deviceQueryManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_frangment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initNav reads getView(), so it has to run after onCreateView; the listener added here is
        // removed again in onDestroy.
        initNav();
        BaseActivity.addOnBackToDeviceListPageListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The device list is the first child and the first mCurrentFragment; changeFragment later
        // hides it rather than removing it, so it keeps its state.
        deviceListFragment = new DeviceListFragment();
        addFragmentToContainer(getChildFragmentManager(), R.id.fr_contain, deviceListFragment);
        mCurrentFragment = deviceListFragment;
        tab = view.findViewById(R.id.tab_main);
        // The cloud tab stays hidden until the storage-plan callbacks or onResume decide to show
        // it.
        tab.hideCloud();
        showAlbumTips();
        // The answer arrives in mUserStoragePlanRequest's callback, which caches it in beanPlan
        // for onResume.
        mUserStoragePlanRequest.sendRequestAsync();
    }

    @Override
    public  void onResume(){
        super.onResume();
        // beanPlan is only set by onConfirm, so null means no plan has arrived yet (for example
        // after onReject), and the request is sent again instead.
        if (beanPlan != null){
            // The plan is still running when its expiry time lies in the future.
            if(beanPlan.getExpiredAtWithLong() - System.currentTimeMillis() > 0){
                Log.d(this.getClass().getName()," mUserStoragePlanRequest   showCloud");
                tab.showCloud();
                tab.setListener(type -> {
                    switch(type){
                        case 0:goDeviceListFragment();break;
                        case 1:goCloudFragment();break;
                    }
                });
            }else{
                //cloud expire
                if(System.currentTimeMillis() - beanPlan.getExpiredAtWithLong() > 90l * 60l * 1000000l) {
                    tab.hideCloud();
                    // Switches back so the page is not left on the cloud child whose tab was just
                    // hidden.
                    goDeviceListFragment();
                    // query if any device is shared
                    if(deviceQueryManager == null) {
                        deviceQueryManager = new BindDeviceListManager();
                    }
                    // The cloud tab comes back if any bound device shares cloud video, even
                    // without an active plan.
                    deviceQueryManager.queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
                        @Override
                        public void onSuccess(List<UserDeviceListItemInfo> userDeviceList) {
                            if (userDeviceList == null) {
                                Log.e(this.getClass().getName(), "(onSuccess) --- userDeviceList is null");
                                return;
                            }
                            //check the result
                            Boolean isShowCloud = false;
                            // The loop does not stop at the first match; one shared device is
                            // enough to set the flag, and an empty list leaves it false and the
                            // tab hidden.
                            for (UserDeviceListItemInfo item: userDeviceList){
                                if(item.isCloudVideoShared()){
                                    isShowCloud = true;//any camera is shared?
                                }
                            }
                            Log.d(TAG, "userDeviceList:" + isShowCloud);
                            if(isShowCloud){
                                Log.d(this.getClass().getName()," queryBindDeviceList   showCloud");
                                tab.showCloud();
                                tab.setListener(type -> {
                                    switch(type){
                                        case 0:goDeviceListFragment();break;
                                        case 1:goCloudFragment();break;
                                    }
                                });
                            }
                        }
                        @Override
                        public void onFailed(int code, String msg) {
                            // On failure the cloud tab simply stays hidden.
                            ;
                        }
                    });
                }else{
                    // Expired, but within the 5,400,000,000 ms window, so the cloud tab is still
                    // shown.
                    Log.d(this.getClass().getName()," mUserStoragePlanRequest   showCloud");
                    tab.showCloud();
                    tab.setListener(type -> {
                        switch(type){
                            case 0:goDeviceListFragment();break;
                            case 1:goCloudFragment();break;
                        }
                    });
                }
            }
        }else{
            // No cached plan yet: the request goes out again, and its callback then makes the same
            // decision as above.
            mUserStoragePlanRequest.sendRequestAsync();
        }
    }

    @Override
    public  void onDestroy(){
        super.onDestroy();
        BaseActivity.removeOnBackToDeviceListPageListener(this);
    }

    /**
     * Returns at once unless AppClient reports the matching client type, or when
     * SHARE_IS_SHOW_PRODUCT_REGISTRATION has been cleared by onDrawerOpen; that preference
     * defaults to true, so a fresh install shows the tip.
     */
    private void showProductRegTips() {
        if (!AppClient.getIsReolinkClient()) {
            return;
        }
        try {
            SharedPreferences bcSharedPreferences = Utility.getBCSharedPreferences(GlobalApplication.getInstance().getApplicationContext());
            if (!bcSharedPreferences.getBoolean("SHARE_IS_SHOW_PRODUCT_REGISTRATION", true)) {
                return;
            }

            List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
            // The tip needs at least one device whose ability data is present; the first such
            // device schedules it and break ends the loop, so at most one tip is queued per call.
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).isHasAbilityData()) {
                    // Runs 500 ms later through mUIHandler; by then the fragment may be detached,
                    // so a null context aborts.
                    mUIHandler.postDelayed(() -> {
                        if (getContext() == null) {
                            Utility.showErrorTag();
                            return;
                        }
                        mProductRegPopUpView = View.inflate(getContext(), R.layout.product_reg_pop_up, null);
                        LayoutParams productPopWindowLayoutParams = new LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        // Placed below the navigation bar with a 10 dp left margin inside the
                        // RelativeLayout mMainLayout; initNav has to have set both fields before
                        // this runs.
                        productPopWindowLayoutParams.addRule(RelativeLayout.BELOW, mNavigationBar.getId());
                        productPopWindowLayoutParams.setMargins(Utility.dip2px(10), 0, 0, 0);
                        mMainLayout.addView(mProductRegPopUpView, productPopWindowLayoutParams);
                        // Recorded so onDrawerOpen knows which preference to clear.
                        mTipsType = PRODUCT_REGISTRATION_TYPE;
                    }, 500);
                    break;
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Schedules the album tip, which gives way to the product registration tip: while
     * BuildConfig.SHOW_PRODUCT_REGIST is on and that tip is still pending, nothing is shown. It
     * also stops once SHARE_IS_SHOW_ALBUM_TIPS has been cleared.
     */
    private void showAlbumTips() {
        try {
            SharedPreferences bcSharedPreferences = Utility.getBCSharedPreferences(GlobalApplication.getInstance().getApplicationContext());
            if (BuildConfig.SHOW_PRODUCT_REGIST && bcSharedPreferences.getBoolean("SHARE_IS_SHOW_PRODUCT_REGISTRATION", true)) {
                //product shown then return;
                return;
            }
            if (!bcSharedPreferences.getBoolean("SHARE_IS_SHOW_ALBUM_TIPS", true)) {
                return;
            }

            // The SD card and album checks run on a new background thread, and only the view work
            // is posted back through mUIHandler. The tip needs an SD card, at least one stored
            // image or video, and a device with ability data.
            new Thread(()->{
                //check sdcard exist
                if (!GlobalApplication.getInstance().getIsHaveSdCard(getContext())) {
                    //non sdcard
                    return;
                }

                //check has record.
                if (AlbumUtil.checkIsHaveImageOrVideo(getContext())) {
                    List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
                    for(int i=0; i<deviceList.size(); i++){
                        if(deviceList.get(i).isHasAbilityData()){
                            mUIHandler.postDelayed(() -> {
                                if (getContext() == null) {
                                    Utility.showErrorTag();
                                    return;
                                }
                                // Reuses the view if the product tip already inflated it; its text
                                // is then replaced with the album description.
                                if (mProductRegPopUpView == null) {
                                    mProductRegPopUpView = View.inflate(getContext(), R.layout.product_reg_pop_up, null);
                                }
                                TextView textView = mProductRegPopUpView.findViewById(R.id.tips_tv);
                                textView.setText(R.string.my_album_describe);
                                LayoutParams productPopWindowLayoutParams = new LayoutParams(
                                        LayoutParams.WRAP_CONTENT,
                                        LayoutParams.WRAP_CONTENT);
                                productPopWindowLayoutParams.addRule(RelativeLayout.BELOW, mNavigationBar.getId());
                                productPopWindowLayoutParams.setMargins(Utility.dip2px(10), 0, 0, 0);
                                mMainLayout.addView(mProductRegPopUpView, productPopWindowLayoutParams);
                                // Marks the album tip so that onDrawerOpen clears
                                // SHARE_IS_SHOW_ALBUM_TIPS.
                                mTipsType = ALBUM_TYPE;
                            }, 500);
                            break;
                        }
                    }

                } else {
                    //non-record
                    return;
                }

            }).start();
        } catch (Exception e) {
        }
    }

    /**
     * Child fragments are not told when this parent is hidden or shown, so the change is passed to
     * the child for the selected tab: type 1 to the cloud page, type 0 to the device list.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (tab.getCurrentSelectedType() == 1) {
            if (cloudGuideFragment != null) cloudGuideFragment.onHiddenChanged(hidden);
        } else if (tab.getCurrentSelectedType() == 0) {
            if (deviceListFragment != null) deviceListFragment.onHiddenChanged(hidden);
        }
    }

    /**
     * Last plan from onConfirm; onResume reuses it instead of sending a new request.
     */
    UserStoragePlanRequest.Bean beanPlan;
    /**
     * Created with the fragment as a field initializer. onConfirm makes the same decision as
     * onResume on a fresh plan; onReject hides the cloud tab and leaves it to the shared-device
     * query to show it again.
     */
    UserStoragePlanRequest mUserStoragePlanRequest = new UserStoragePlanRequest(new UserStoragePlanRequest.Callback() {
        @Override
        public void onConfirm(UserStoragePlanRequest.Bean bean) {
            // Cached first so onResume can repeat this check on its own.
            beanPlan = bean;
            if(bean.getExpiredAtWithLong() - System.currentTimeMillis() > 0){
                Log.d(this.getClass().getName()," mUserStoragePlanRequest   showCloud");
                tab.showCloud();
                tab.setListener(type -> {
                    switch(type){
                        case 0:goDeviceListFragment();break;
                        case 1:goCloudFragment();break;
                    }
                });
            }else{
                //cloud expire
                if(System.currentTimeMillis() - bean.getExpiredAtWithLong() > 90l * 60l * 1000000l) {
                    tab.hideCloud();
                    goDeviceListFragment();
                    // query if any device is shared
                    if(deviceQueryManager == null) {
                        deviceQueryManager = new BindDeviceListManager();
                    }
                    deviceQueryManager.queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
                        @Override
                        public void onSuccess(List<UserDeviceListItemInfo> userDeviceList) {
                            if (userDeviceList == null) {
                                Log.e(this.getClass().getName(), "(onSuccess) --- userDeviceList is null");
                                return;
                            }
                            //check the result
                            Boolean isShowCloud = false;
                            for (UserDeviceListItemInfo item: userDeviceList){
                                if(item.isCloudVideoShared()){
                                    isShowCloud = true;//any camera is shared?
                                }
                            }
                            Log.d(TAG, "userDeviceList:" + isShowCloud);
                            if(isShowCloud){
                                Log.d(this.getClass().getName()," queryBindDeviceList   showCloud");
                                tab.showCloud();
                                tab.setListener(type -> {
                                    switch(type){
                                        case 0:goDeviceListFragment();break;
                                        case 1:goCloudFragment();break;
                                    }
                                });
                            }
                        }
                        @Override
                        public void onFailed(int code, String msg) {
                            ;
                        }
                    });
                }else{
                    Log.d(this.getClass().getName()," mUserStoragePlanRequest   showCloud");
                    tab.showCloud();
                    tab.setListener(type -> {
                        switch(type){
                            case 0:goDeviceListFragment();break;
                            case 1:goCloudFragment();break;
                        }
                    });
                }
            }
        }
        @Override
        public void onReject(int code, String msg) {
            Log.d(TAG,"loadHeaderStorageInfo onReject:"+code+"msg:"+msg);
            // The tab and query work is posted through UIHandler rather than run directly in the
            // callback.
            UIHandler.post(() -> {
                // Without a plan there is no cloud tab unless a bound device shares cloud video.
                tab.hideCloud();
                //check if any camera is shared
                if(deviceQueryManager == null) {
                    deviceQueryManager = new BindDeviceListManager();
                }
                deviceQueryManager.queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
                    @Override
                    public void onSuccess(List<UserDeviceListItemInfo> userDeviceList) {
                        if (userDeviceList == null) {
                            Log.e(this.getClass().getName(), "(onSuccess) --- userDeviceList is null");
                            return;
                        }
                        //check the result
                        Boolean isShowCloud = false;
                        for (UserDeviceListItemInfo item: userDeviceList){
                                if(item.isCloudVideoShared()){
                                    isShowCloud = true;//any camera is shared?
                            }

                        }
                        Log.d(TAG, "userDeviceList:" + isShowCloud);
                        if(isShowCloud){
                            Log.d(this.getClass().getName()," queryBindDeviceList   showCloud");
                            tab.showCloud();
                            tab.setListener(type -> {
                                switch(type){
                                    case 0:goDeviceListFragment();break;
                                    case 1:goCloudFragment();break;
                                }
                            });
                        }
                    }
                    @Override
                    public void onFailed(int code, String msg) {
                    }
                });
            });
        }
    });

    final void goCloudFragment() {
        if (cloudGuideFragment == null) {
            cloudGuideFragment = new CloudFragment();
        }
        // Called with null before leaving the device list, as the add and sidebar buttons also do.
        DeviceListFragment.closeBatteryDevicesExcept(null);
        // isBack is true only when the tab reports a selected type above 1.
        changeFragment(mCurrentFragment, cloudGuideFragment, tab.getmCurrentSelectedType() > 1);
    }

    final void goDeviceListFragment() {
        // isBack is true when the tab's selected type is above 0.
        changeFragment(mCurrentFragment, deviceListFragment, tab.getmCurrentSelectedType() > 0);
    }

    /**
     * Creates the base guide page on first use and switches to it the same way goCloudFragment
     * does.
     */
    private void goBaseFragment() {
        if (mBaseFragment == null) {
            mBaseFragment = new BaseGuideFragment();
        }
        changeFragment(mCurrentFragment, mBaseFragment, tab.getmCurrentSelectedType() > 1);
    }

    /**
     * Hides current rather than removing it, so each child keeps its state; next is added to
     * fr_contain on first use and shown after that. mCurrentFragment moves to next right after
     * commit, which runs later, so the following switch hides the right child even before this
     * transaction has run.
     */
    private void changeFragment(BCFragment current, BCFragment next, boolean isBack) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // isBack swaps the enter and pop-enter animations so the slide runs the other way; both
        // exit animations are 0, meaning none.
        if (isBack) {
            ft.setCustomAnimations(R.anim.old_fragment_reenter_from_left, 0, R.anim.new_fragment_enter_from_right, 0);
        } else {
            ft.setCustomAnimations(R.anim.new_fragment_enter_from_right, 0, R.anim.old_fragment_reenter_from_left, 0);
        }
        if(!next.isAdded()) {
            ft.hide(current).add(R.id.fr_contain, next);
        }else{
            ft.hide(current).show(next);
        }
        ft.commit();

        mCurrentFragment = next;
    }

    public void gotoDeviceAddFragment() {
        DeviceAddFragment deviceAddFragment = new DeviceAddFragment();
        backToLastFragment();
        goToSubFragment(deviceAddFragment);
    }

    /**
     * Needs the view to exist: it wires the navigation bar buttons and looks up mMainLayout, into
     * which the tip pop-ups are added.
     */
    private void initNav() {
        View view = getView();
        mNavigationBar = view.findViewById(R.id.navigation_help);

        ViewGroup.LayoutParams layoutParams = mNavigationBar.getLeftButton().getLayoutParams();
        // The left button is forced to 25 x 25 dp.
        layoutParams.width = Utility.dip2px(25);
        layoutParams.height = Utility.dip2px(25);
        // The red point shows while either the capture flag or the product register flag is still
        // set (both default to true); the plain icon appears only when both are false.
        if (Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_NEED_SHOW_CAPTURE_RED_POINT", true)) {
            mNavigationBar.setLeftButtonBackground(R.drawable.nav_menu_red_point);
        }else {
            if(!Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_NEED_SHOW_PRODUCT_REGISTER_RED_POINT", true)){
                mNavigationBar.setLeftButtonBackground(R.drawable.nav_menu_normal);
            }else {
                mNavigationBar.setLeftButtonBackground(R.drawable.nav_menu_red_point);
            }
        }


        mNavigationBar.getLeftButton().setOnClickListener(new NavLeftClickListener());

        mNavigationBar.setRightButtonBackground(R.drawable.nav_add_device_selector);
        mNavigationBar.getRightButton().setOnClickListener(v -> {
            // With BuildConfig.FORCE_ACCOUNT_LOGIN on, a logged-out user is sent to the login
            // screen instead of the scan page.
            if (BuildConfig.FORCE_ACCOUNT_LOGIN && !AccountManager.getInstance().isLogin()) {
                Intent toLoginAccountActivityIntent = new Intent(getContext(), LoginAccountActivity.class);
                startActivity(toLoginAccountActivityIntent);
            } else {
                reportEvent("listAddDevice");
                DeviceListFragment.closeBatteryDevicesExcept(null);
                goToSubFragment(new CaptureFragment());
            }
        });
        mNavigationBar.setDividerVisible(false);

        mMainLayout = (RelativeLayout) getView().findViewById(R.id.main_layout);
    }

    /**
     * Runs each time the page becomes visible: it finishes a login round trip, updates the login
     * button, checks the theme and resets mBaseShowed.
     */
    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // The toast shows only on the visit right after this page opened the login screen; the
        // flag is cleared first so it fires once.
        if (mWentLogin) {
            mWentLogin = false;
            if (AccountManager.getInstance().isLogin()) {
                Utility.showToast(R.string.login_success_and_edit_in_sidebar, Toast.LENGTH_LONG);
            }
        }

        // Login button
        if (!AppClient.getIsReolinkCNClient()) {
            // Unless AppClient reports the CN client, the login button appears only for a
            // logged-out user on the client type also checked in showProductRegTips; otherwise it
            // is hidden.
            if (!AccountManager.getInstance().isLogin() && AppClient.getIsReolinkClient()) {
                mNavigationBar.showLoginButton(v -> {
                    reportEvent("DeviceList", "clickLoginAccountFromDeviceList");
                    // Set before launching so that onFragmentVisible can tell this is the return
                    // from login.
                    mWentLogin = true;
                    Intent toLoginAccountActivityIntent = new Intent(getContext(), LoginAccountActivity.class);
                    startActivityForResult(toLoginAccountActivityIntent, 0);
                });
            } else {
                mNavigationBar.hideLoginButton();
            }
        }

        // Posted so it runs after the bar is laid out; the background has to be a ColorDrawable or
        // the cast throws. A white bar while night mode is on makes it recreate the activity.
        mNavigationBar.post(() -> {
            int backgroundColor = ((ColorDrawable) mNavigationBar.findViewById(R.id.base_navigationbar).getBackground()).getColor();
            boolean isNavigationWhite = backgroundColor == Color.WHITE;
            if (Utility.getIsNightMode() && isNavigationWhite && getActivity() != null) {
                getActivity().recreate();
            }
        });
        mBaseShowed = false;
    }

    /**
     * Called when the drawer opens. If the tip pop-up is attached, it is detached, and while a
     * context is still available the field is set to null and the shown tip type is saved as seen,
     * so neither tip method shows it again.
     */
    public void onDrawerOpen() {
        try {
            if (mProductRegPopUpView != null && mProductRegPopUpView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mProductRegPopUpView.getParent()).removeView(mProductRegPopUpView);
                if (getContext() == null) {
                    Log.e(this.getClass().getName(), "(onDrawerOpen) --- getContext() is null");
                    return;
                }
                mProductRegPopUpView = null;

                SharedPreferences bcSharedPreferences = Utility.getBCSharedPreferences(GlobalApplication.getInstance().getApplicationContext());
                SharedPreferences.Editor edit = bcSharedPreferences.edit();
                if (mTipsType == PRODUCT_REGISTRATION_TYPE) {
                    //表示已经提示用户有那个功能了，不用再提示
                    edit.putBoolean("SHARE_IS_SHOW_PRODUCT_REGISTRATION", false);
                } else if (mTipsType==ALBUM_TYPE) {
                    edit.putBoolean("SHARE_IS_SHOW_ALBUM_TIPS", false);
                }
                // apply writes in the background; when mTipsType is 0 the editor has nothing to
                // write.
                edit.apply();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called through the listener registered with BaseActivity; ignored while mBaseShowed is true.
     */
    @Override
    public void onBackToDeviceListPage(){
        if(!mBaseShowed) {
            backToBottomFragment();
        }
     }
    /**
     * Opens the drawer from the left navigation button; it does nothing when the fragment has no
     * host, and the cast assumes the host is a MainActivity.
     */
    private class NavLeftClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity == null) {
                return;
            }
            DeviceListFragment.closeBatteryDevicesExcept(null);
            mainActivity.showDrawerLayout();
            reportEvent("listSidebar");
        }
    }

    /**
     * Returns the bar set by initNav, which is null before onActivityCreated.
     */
    public BCNavigationBar getNavigationBar() {
        return mNavigationBar;
    }

}
