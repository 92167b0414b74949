/*
 * Shows the video stream qualities that a camera can upload to a base station as a selectable
 * list, and sends the user's choice to the device. initData builds the presenter from the
 * serialized bind info, and getData shows the loading view and asks the presenter for stream info.
 * The contract's view methods refreshInfo and remoteGetStreamTypeFailed receive the outcome.
 * Tapping a row runs onClick, which maps the row's label text to a stream constant and posts the
 * set command asynchronously. On success it writes that constant into the device's cached config
 * and rebuilds the list, and mLastStream carries the constant from the command to the result
 * callback.
 */
package com.android.bc.base.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.contract.RemoteBaseUploadStreamType;
import com.android.bc.base.presenter.RemoteBaseUploadStreamTypePresenterImpl;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.SelDeviceItem;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.remoteConfig.BaseLoadingFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class RemoteBaseUploadStreamTypeFragment extends BaseLoadingFragment
        implements RemoteBaseUploadStreamType.View, View.OnClickListener {
    /**
     * These labels are resolved once, when the class loads, so they follow the locale at that
     * moment; onClick compares row text against these same strings to decide which stream was
     * picked.
     */
    public static final String CLEAR = Utility.getResString(R.string.common_clarity_stream_clear);
    public static final String FLUENT = Utility.getResString(R.string.common_clarity_stream_fluent);
    public static final String BALANCED =
            Utility.getResString(R.string.common_clarity_stream_balanced);

    private ICallbackDelegate mConfigStreamCallback;
    private BCRecyclerAdapter mAdapter;
    private RecyclerView mRecycler;
    private RemoteBaseUploadStreamType.Presenter mPresenter;
    /**
     * Holds the stream constant picked in the last sendCommand. The success callback copies it
     * into the cached NasConfig instead of reading the response bundle.
     */
    private int mLastStream;

    /**
     * The bind info travels as a Serializable argument under the key "baseBindInfo", which is the
     * same key initData reads back.
     */
    public static RemoteBaseUploadStreamTypeFragment newInstance(BaseBindInfo baseBindInfo) {
        RemoteBaseUploadStreamTypeFragment streamTypeFragment =
                new RemoteBaseUploadStreamTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("baseBindInfo", baseBindInfo);
        streamTypeFragment.setArguments(bundle);
        return streamTypeFragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.remote_base_upload_stream_type_fragment_layout;
    }

    @Override
    public void initView(View rootView) {
        mRecycler = rootView.findViewById(R.id.remote_base_upload_stream_type_recycler_view);
        mAdapter = new BCRecyclerAdapter(new ArrayList<>());
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL,
                false));
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initListener() {
        mNavigationBar.hideRightButton();
        mNavigationBar.setTitle(R.string.base_camera_management_upload_stream_type);
        mNavigationBar.setLeftClickListener(v -> onBackPressed());
        // Retry re-runs getData, which puts the view back into its loading state before it queries
        // the presenter again.
        mLoadDataView.setRetryListener(v -> getData());
    }

    @Override
    public void removeAllCallback() {
        mPresenter.removeAllCallback();
    }

    @Override
    public void initData(Bundle bundle) {
        final BaseBindInfo baseBindInfo = (BaseBindInfo) bundle.getSerializable("baseBindInfo");
        // The presenter must exist before getData runs, since getData, removeAllCallback and
        // onClick all call through it.
        mPresenter = new RemoteBaseUploadStreamTypePresenterImpl(this, baseBindInfo);

        getData();
    }

    private void getData() {
        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading();

        mPresenter.getStreamTypeInfo();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void refreshInfo(Device.NasConfig nasConfig) {
        // Replaces the whole list and then hides the loading overlay. The set-stream success
        // callback also reuses this with the updated config.
        mAdapter.loadData(getItems(nasConfig));
        mLoadDataView.loadSuccess();
        mLoadDataView.setVisibility(View.GONE);
    }

    /**
     * Builds at most three rows in the fixed order clear, balanced, fluent: one for each stream
     * the config reports as supported, or an empty list if none is. The third SelDeviceItem
     * argument is 1 for the row that matches streamType and 2 for the others; for example,
     * streamType == BC_NAS_CFG_STREAM_EXT gives only the balanced row a 1. Only the clear row gets
     * an extra tip string.
     */
    private List getItems(Device.NasConfig nasConfig) {
        List list = new ArrayList();
        if (nasConfig.isSupportMain()) {
            SelDeviceItem item;
            item =
                    new SelDeviceItem(
                            this,
                            CLEAR,
                            (nasConfig.streamType == Device.NasConfig.BC_NAS_CFG_STREAM_MAIN) ? 1 : 2,
                            false,
                            true,
                            0,
                            Utility.getResString(R.string.base_camera_management_upload_clear_perferred_tip));
            list.add(item);
        }
        if (nasConfig.isSupportExt()) {
            SelDeviceItem item;
            item =
                    new SelDeviceItem(
                            this,
                            BALANCED,
                            (nasConfig.streamType == Device.NasConfig.BC_NAS_CFG_STREAM_EXT) ? 1 : 2,
                            false,
                            true,
                            0);
            list.add(item);
        }
        if (nasConfig.isSupportSub()) {
            SelDeviceItem item;
            item =
                    new SelDeviceItem(
                            this,
                            FLUENT,
                            (nasConfig.streamType == Device.NasConfig.BC_NAS_CFG_STREAM_SUB) ? 1 : 2,
                            false,
                            true,
                            0);
            list.add(item);
        }
        return list;
    }

    @Override
    public void remoteGetStreamTypeFailed() {
        mLoadDataView.setLoadFailedState(R.string.nothing);
    }

    @Override
    public void onClick(View v) {
        // The chosen stream is recovered from the label in the tapped row's sel_device_name
        // TextView, so row labels must keep containing the CLEAR, BALANCED or FLUENT text.
        final String text = ((TextView) v.findViewById(R.id.sel_device_name)).getText().toString();
        final Device mSelGlobalDevice = mPresenter.getDevice();
        // The result callback is created on the first tap and reused afterwards, and it keeps the
        // device captured at that first tap.
        if (mConfigStreamCallback == null) {
            mConfigStreamCallback =
                    new ICallbackDelegate() {
                        @Override
                        public void resultCallback(
                                Object userData, BC_RSP_CODE rspCode, Bundle data) {
                            // A non-OK response stops the progress indicator and shows a toast,
                            // and the list keeps its previous selection.
                            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                                mNavigationBar.stopProgress();
                                Utility.showToast(R.string.common_setting_info_failed);
                                return;
                            }
                            mNavigationBar.stopProgress();
                            Device.NasConfig nasCfg = mSelGlobalDevice.getIpcUploadBaseStreamInfo();
                            nasCfg.streamType = mLastStream;
                            refreshInfo(nasCfg);
                        }
                    };
        }
        mSelGlobalDevice.postAsync(
                new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        // Text containing BALANCED maps to EXT, text containing CLEAR maps to
                        // MAIN, and text exactly equal to FLUENT maps to SUB. Any other text keeps
                        // the EXT default.
                        int streamType = Device.NasConfig.BC_NAS_CFG_STREAM_EXT;
                        if (text.contains(BALANCED)) {
                            streamType = Device.NasConfig.BC_NAS_CFG_STREAM_EXT;
                        } else if (text.contains(CLEAR)) {
                            streamType = Device.NasConfig.BC_NAS_CFG_STREAM_MAIN;
                        } else if (FLUENT.equals(text)) {
                            streamType = Device.NasConfig.BC_NAS_CFG_STREAM_SUB;
                        }
                        // Stored before the command is sent, so the response callback can apply
                        // the same value to the cached config.
                        mLastStream = streamType;
                        return mSelGlobalDevice.remoteSetIpcUploadBaseStreamType(streamType);
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E deviceStateE, int errorCode) {
                        mNavigationBar.stopProgress();
                        Utility.showToast(R.string.common_setting_info_failed);
                    }
                },
                BC_CMD_E.E_BC_CMD_SET_NAS_CFG,
                mConfigStreamCallback);
        // The progress indicator is shown after posting; the onFail path, the non-OK response and
        // the success callback each stop it.
        mNavigationBar.showProgress();
    }
}
