/*
 * Shows a guide screen for the current global device, with a card on top and a container list of
 * its items below. Each time the fragment becomes visible, getData shows the loading state and
 * opens the device asynchronously. When the device opens, the card loads its own data and reports
 * back through onBaseCardLoadDataResult, which refreshes the list and checks for setup or storage
 * errors. Open errors and a wrong password become error states in the container, and a failed load
 * offers a retry that runs getData again. The remaining delegate methods take taps from the card
 * and list and push sub-fragments or start activities for mSelDevice.
 */
package com.android.bc.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.base.view.RemoteBaseSettingGuideFragment;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.HDDFragment;

/**
 * Acts as the delegate of both the card and the container list, so their load results and tap
 * actions come back through the overriding methods below.
 */
public class BaseGuideFragment extends BCFragment implements BaseCard.BaseCardDelegate,
        BaseCameraListRecyclerAdapter.BaseCameraListDelegate,
        BaseGuideContainItem.BaseGuideRefreshDelegate {
    private BaseCard mBaseCard;
    private BaseGuideContainItem mBaseGuideContainItem;
    /**
     * Read once in initView from the global current device and may be null, in which case getData
     * returns at once and the title stays unset.
     */
    private Device mSelDevice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_guide_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        getData();
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Detaches the card's callback while hidden; the next visible event runs getData again
        // from the start.
        mBaseCard.removeCallback();
    }

    private void initView(View view) {
        mSelDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mBaseCard = view.findViewById(R.id.base_card);
        mBaseGuideContainItem = view.findViewById(R.id.device_list_container);
        BCNavigationBar nav = view.findViewById(R.id.nav);
        if (null != mSelDevice) {
            nav.setTitle(mSelDevice.getName());
        }
        nav.getLeftButton().setOnClickListener(v -> onBackPressed());
        nav.getRightButton().setVisibility(View.GONE);
        // Both children get this fragment as their delegate, which is how their results reach this
        // class.
        mBaseCard.setDevice(mSelDevice, this);
        mBaseGuideContainItem.setDevice(mSelDevice, this, this);
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    private void showLoadingUI() {
        // Wraps both view updates in runOnUiThread, as the other view updates in this class do.
        runOnUiThread(() ->{
            mBaseCard.refreshBaseCard();
            mBaseGuideContainItem.onLoading();
        });
    }

    private void getData() {
        if (null == mSelDevice) {
            return;
        }
        showLoadingUI();
        // The error paths post to the UI thread before touching views; onSuccess only starts the
        // card's load, whose result later comes back through onBaseCardLoadDataResult.
        mSelDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                mBaseCard.getData();
            }

            @Override
            public void onError(int errCode) {
                runOnUiThread(() -> mBaseGuideContainItem.setByErrorIndex(errCode));
            }

            @Override
            public void onWrongPassword() {
                runOnUiThread(() -> {
                    mBaseGuideContainItem.showErrorUI(BaseGuideContainItem.PASSWORD_ERROR);
                });
            }
        });
    }

    /**
     * Checks conditions in priority order: setup wizard pending, then an empty storage list, then
     * storage that needs formatting. Each match shows its error and hides the list. A null HDD
     * list skips both storage checks. For example, a device without the wizard flag and with an
     * HDD list of size 0 shows NO_SD_CARD and returns before the format check.
     */
    private void detectError() {
        if (mSelDevice.getIsShowSetupWizard()) {
            mBaseGuideContainItem.showErrorUI(BaseGuideContainItem.UNINITIALIZED);
            mBaseGuideContainItem.setRecyclerViewVisibility(false);
            Log.d(getClass().getName(), "uninitialized");
            return;
        }

        if(mSelDevice.getHDDList() != null) {
            if (mSelDevice.getHDDList().size() == 0) {
                mBaseGuideContainItem.showErrorUI(BaseGuideContainItem.NO_SD_CARD);
                mBaseGuideContainItem.setRecyclerViewVisibility(false);
                Log.d(getClass().getName(), "no sd card");
                return;
            }
            if (mSelDevice.isHasAnyNeedFormatHDD()) {
                mBaseGuideContainItem.showErrorUI(BaseGuideContainItem.SD_CARD_NEED_FORMAT);
                mBaseGuideContainItem.setRecyclerViewVisibility(false);
                Log.d(getClass().getName(), "sd card need to format");
            }
        }
    }

    /**
     * Puts the given view into the failed state with a retry that restarts the whole open-and-load
     * sequence through getData.
     */
    private void loadFailed(LoadDataView mLoadDataView) {
        runOnUiThread(() -> {
            mLoadDataView.setLoadFailedState(R.string.nothing);
            mLoadDataView.setRetryListener(v -> getData());
        });
    }

    /**
     * Implementation of BaseCardDelegate interface.
     */
    @Override
    public void onBaseCardLoadDataResult(boolean isSuccess) {
        // The list refresh and the error check run whether or not the load succeeded, because
        // isSuccess is not read here.
        mBaseGuideContainItem.refreshContainItem();
        detectError();
    }
    @Override
    public void goToBaseSettingFragment(){
        Log.d(getClass().toString(), "goToBaseSettingFragment: ");
        // Sets the device as the global remote-config edit device before the settings screen is
        // pushed.
        GlobalAppManager.getInstance().setAsRemoteConfigGloEditDevice(mSelDevice);
        goToSubFragment(new RemoteBaseSettingGuideFragment());
    }

    @Override
    public void loadFailed() {
        loadFailed(mBaseGuideContainItem.getLoadDataView());
    }

    /**
     * Implementation of BaseCameraListDelegate interface.
     */
    @Override
    public void openDeviceAgain() {
        getData();
    }

    @Override
    public void gotoLoginFragment() {
        goToSubFragment(new ReLoginFragment());
    }

    @Override
    public void gotoDeviceInitFragment(Device mDevice) {
        Intent intent = new Intent(getActivity(), InitDeviceActivity.class);
        intent.putExtra("DEVICE_OBJ", mDevice);
        // The device travels as an extra under the key DEVICE_OBJ, and request code 5 marks this
        // launch in activity results.
        startActivityForResult(intent, 5);
    }

    @Override
    public void gotoHddFragment() {
        goToSubFragment(new HDDFragment());
    }

    @Override
    public void gotoAddDeviceFragment() {
        GlobalAppManager.getInstance().setEditDevice(mSelDevice);
        goToSubFragment(new BindBaseFragment());
    }

    @Override
    public void gotoDeviceDetail(int idx) {
        // getActivity returns null when the fragment is detached, and in that case nothing
        // happens.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }

        // idx picks the channel from the device's unsorted channel list.
        activity.gotoBasePlayback(mSelDevice.getChannelAtIndexUnsorted(idx));
    }
}
