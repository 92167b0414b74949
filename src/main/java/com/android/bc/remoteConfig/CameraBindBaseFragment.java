/*
 * Takes the global current device as the base and sends it a get-bind-info command. On an OK
 * answer it rebuilds the rows from the device list without bases, keeping only cameras that
 * support binding and matching them by UID against the base's bind info. A tap on an unbound row
 * posts BindToBaseTask to that camera. The task opens the camera, sends the bind and subscribes
 * BindResultCallback for the answer; success reloads the bind info, and failure shows a toast
 * naming the camera. Each delegate kept in a field is unsubscribed before it is replaced and again
 * in onDestroy.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * Binds cameras of the device list to the base station being configured: the cameras that can be
 * bound are listed, those already bound are marked, and a tap on another one binds it. The bind
 * info of the base is read again after each bind (the answer of a bind is handled by
 * BindResultCallback).
 */
public class CameraBindBaseFragment extends BCFragment {
    private static final String TAG = "CameraBindBaseFragment";

    /**
     * The bind target, read by BindToBaseTask. A null base makes loading go straight to the failed
     * state.
     */
    Device mBase;
    private BCNavigationBar mNavigationBar;
    private LinearLayout mItemContainer;
    private LoadDataView mLoadDataView;
    /**
     * Row positions handed to bindCamera and onBindError index this list. refreshItems clears and
     * refills it together with mItems.
     */
    private final ArrayList<Device> mCameras = new ArrayList<>();
    private final ArrayList<RemoteItemLayout> mItems = new ArrayList<>();
    /**
     * Only the latest delegate of each kind is kept, so it can be unsubscribed before replacement
     * and when the page is destroyed.
     */
    private ICallbackDelegate mGetBindInfoCallback;
    private ICallbackDelegate mBindCallback;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // SettingsListPage builds the view tree; only its bar, item container, load view and root
        // are kept.
        SettingsListPage page = new SettingsListPage(inflater.getContext());
        mNavigationBar = page.navigationBar;
        mItemContainer = page.itemContainer;
        mLoadDataView = page.loadDataView;
        return page.root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBase = GlobalAppManager.getInstance().getCurrentGlDevice();
        mNavigationBar.setTitle(R.string.remote_config_bind_camera_title);
        mNavigationBar.hideRightButton();
        mNavigationBar.setLeftClickListener(v -> onBackPressed());
        // Retry from the failed state runs the same load again.
        mLoadDataView.setRetryListener(v -> callGetDataOnEnterPage());
        callGetDataOnEnterPage();
    }

    public void setNavProgress(boolean isStart) {
        // The bar's buttons are disabled while a bind runs and enabled again when it ends.
        mNavigationBar.setTitleButtonsEnable(!isStart);
        if (isStart) {
            mNavigationBar.showProgress();
        } else {
            mNavigationBar.stopProgress();
        }
    }

    /**
     * Reads the base's bind info, then lists the cameras.
     */
    protected void callGetDataOnEnterPage() {
        // With no base there is nothing to query, so the error tag and the failed state with its
        // retry button are shown.
        if (mBase == null) {
            Utility.showErrorTag();
            showLoadFailed();
            return;
        }
        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading();
        // Each load, whether a retry or the reload after a bind, drops the previous delegate
        // before subscribing a new one.
        CMDSubscriptionCenter.unsubscribe(mGetBindInfoCallback);
        mGetBindInfoCallback = (sender, rspCode, bundle) -> {
            // Any answer other than OK shows the failure state. On OK, refreshItems reads the bind
            // info through mBase.getBasebindInfo rather than this bundle.
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                showLoadFailed();
                return;
            }
            refreshItems();
        };
        mBase.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mBase.remoteGetBaseBindInfo();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int error) {
                // A command that cannot be sent ends in the same failure state as an error answer.
                showLoadFailed();
            }
        }, BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, mGetBindInfoCallback);
    }

    private void showLoadFailed() {
        // Answers can arrive off the UI thread. isAdded stops view changes once the fragment has
        // left its activity.
        runOnUiThread(() -> {
            if (!isAdded()) {
                return;
            }
            mLoadDataView.setVisibility(View.VISIBLE);
            mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
        });
    }

    /**
     * A null bind list counts as nothing bound. Otherwise this is a linear scan comparing each
     * entry's cUID with the camera UID.
     */
    private boolean isBound(Device camera) {
        BaseBindInfoList bindInfoList = mBase.getBasebindInfo();
        if (bindInfoList == null) {
            return false;
        }
        for (BaseBindInfo bindInfo : bindInfoList.getBindingList()) {
            if (TextUtils.equals(bindInfo.getcUID(), camera.getDeviceUid())) {
                return true;
            }
        }
        return false;
    }

    private void refreshItems() {
        runOnUiThread(() -> {
            if (!isAdded()) {
                return;
            }
            mLoadDataView.loadSuccess();
            mLoadDataView.setVisibility(View.GONE);
            // All three lists are cleared together, so a row's index always matches its camera's
            // index.
            mItemContainer.removeAllViews();
            mItems.clear();
            mCameras.clear();
            for (Device device : DeviceManager.getInstance().getDeviceListWithoutBase()) {
                // Only cameras able to be bound are offered.
                if (device.getIsIPCDevice() && device.isSupportNasBind()) {
                    mCameras.add(device);
                }
            }
            // With no bindable camera, one plain row with an empty value and a bottom divider is
            // shown, and mItems stays empty.
            if (mCameras.isEmpty()) {
                RemoteItemLayout emptyItem = new RemoteItemLayout(getContext());
                emptyItem.setSysInfoModeWithParams(0, Utility.getResString(R.string.remote_config_bind_camera_none), "");
                emptyItem.setDiverMode(RemoteItemLayout.DIVER_MODE_BOTTOM);
                mItemContainer.addView(emptyItem);
                return;
            }
            for (int i = 0; i < mCameras.size(); i++) {
                final int position = i;
                Device camera = mCameras.get(i);
                boolean isBound = isBound(camera);
                RemoteItemLayout item = new RemoteItemLayout(getContext());
                item.setSysInfoModeWithParams(0, camera.getDeviceName(), Utility.getResString(isBound
                        ? R.string.remote_config_bind_camera_bound : R.string.remote_config_bind_camera_bind));
                // The last row gets the bottom divider and the others the middle one.
                item.setDiverMode(i == mCameras.size() - 1 ? RemoteItemLayout.DIVER_MODE_BOTTOM
                        : RemoteItemLayout.DIVER_MODE_MIDDLE);
                // Bound rows get no click listener and are made unclickable, so a camera is never
                // bound twice from here.
                if (!isBound) {
                    item.setOnClickListener(v -> bindCamera(position));
                } else {
                    item.setClickable(false);
                }
                mItems.add(item);
                mItemContainer.addView(item);
            }
        });
    }

    private void bindCamera(int position) {
        // Ignores a position that no longer lies within mCameras.
        if (!Utility.isInList(position, mCameras.size())) {
            return;
        }
        final Device camera = mCameras.get(position);
        // Progress is turned off by onBindError or by a successful BindResultCallback.
        setNavProgress(true);
        camera.post(new BindToBaseTask(this, camera, position));
    }

    /**
     * Keeps the delegate of the last bind so it can be dropped when the page goes.
     */
    void setBindCallback(ICallbackDelegate bindCallback) {
        // Unsubscribing the previous bind delegate leaves only the latest bind listened to.
        CMDSubscriptionCenter.unsubscribe(mBindCallback);
        mBindCallback = bindCallback;
    }

    void onBindError(int position) {
        runOnUiThread(() -> {
            setNavProgress(false);
            if (!isAdded()) {
                return;
            }
            // An out-of-range position leaves the name empty; String.format puts the name into the
            // failure text.
            String name = Utility.isInList(position, mCameras.size()) ? mCameras.get(position).getDeviceName() : "";
            BCToast.showToast(getContext(), String.format(
                    Utility.getResString(R.string.remote_config_bind_camera_failed), name));
        });
    }

    @Override
    public boolean onBackPressed() {
        // Goes back to the previous fragment and reports the press as handled.
        backToLastFragment();
        return true;
    }

    @Override
    public void onDestroy() {
        // Both delegates are dropped so no answer reaches a destroyed page.
        CMDSubscriptionCenter.unsubscribe(mGetBindInfoCallback);
        CMDSubscriptionCenter.unsubscribe(mBindCallback);
        super.onDestroy();
    }

    /**
     * Sends one bind on the camera's own thread and waits for its answer; a bind that cannot be sent
     * fails at once.
     */
    private static class BindToBaseTask implements Runnable {
        final CameraBindBaseFragment mFragment;
        private final Device mCamera;
        private final int mPosition;

        BindToBaseTask(CameraBindBaseFragment fragment, Device camera, int position) {
            mFragment = fragment;
            mCamera = camera;
            mPosition = position;
        }

        @Override
        public void run() {
            // The camera is opened before binding. Any state other than open succeeded reports an
            // error and sends nothing.
            mCamera.openDevice();
            if (mCamera.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                mFragment.onBindError(mPosition);
                return;
            }
            int ret = mCamera.bindToBaseNasJni(mFragment.mBase);
            // A result that fails with no callback means no answer will come, so the failure is
            // reported now instead of subscribing.
            if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                mFragment.onBindError(mPosition);
                return;
            }
            BindResultCallback bindCallback = new BindResultCallback(this, ret, mPosition);
            mFragment.setBindCallback(bindCallback);
            // Subscribes for the bind command with this camera as sender; the delegate holds the
            // task to reach the fragment and the row position for the toast.
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_NAS_BIND, mCamera, bindCallback);
        }
    }

    /**
     * Handles the reply for one bind attempt and keeps its list position for error reporting.
     */
    private static class BindResultCallback implements ICallbackDelegate {
        final BindToBaseTask mTask;
        final int mBindRet;
        final int mPosition;

        BindResultCallback(BindToBaseTask task, int bindRet, int bindPosition) {
            mTask = task;
            mBindRet = bindRet;
            mPosition = bindPosition;
        }

        @Override
        public void resultCallback(Object sender, BC_RSP_CODE rspCode, Bundle data) {
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                // mBindRet is the bind result from the constructor, not the reply code.
                Log.d(this.getClass().getName(), "fortest (failCallback) --- ret = " + mBindRet);
                mTask.mFragment.onBindError(mPosition);
            } else {
                // After a successful bind the progress stops and the bind info is read again, so
                // the camera's row now shows as bound.
                mTask.mFragment.setNavProgress(false);
                mTask.mFragment.callGetDataOnEnterPage();
            }
        }
    }
}
