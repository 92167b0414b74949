/*
 * Shows one camera bound to a base, described by a BaseBindInfo, with an upload-stream-type row
 * and an unbind button. It fills BaseLoadingFragment's hooks: initView and initListener wire the
 * views, and initData reads the info and builds the presenter from it. Each visible event asks the
 * presenter for the stream type. The presenter reports through the stream-type and unbind
 * callbacks, which post to the UI thread to stop the matching spinner and then update the row or
 * leave the page.
 */
package com.android.bc.base.view;

import android.os.Bundle;
import android.view.View;

import com.android.bc.R;
import com.android.bc.base.contract.RemoteBaseUnbindContract;
import com.android.bc.base.presenter.RemoteBaseUnbindPresenterImpl;
import com.android.bc.component.BCToast;
import com.android.bc.component.RemoteLoadingInCenterItem;
import com.android.bc.component.RemoteLoadingSubItemView;
import com.android.bc.devicemanager.Device;
import com.android.bc.remoteConfig.BaseLoadingFragment;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.util.Utility;

public class RemoteBaseUnbindFragment extends BaseLoadingFragment
        implements RemoteBaseUnbindContract.View, View.OnClickListener {

    private RemoteLoadingSubItemView mStreamTypeView;
    private RemoteLoadingInCenterItem mUnbindButton;
    private RemoteBaseUnbindContract.Presenter mPresenter;
    private BaseBindInfo mInfo;

    public static RemoteBaseUnbindFragment newInstance(BaseBindInfo info) {
        RemoteBaseUnbindFragment fragment = new RemoteBaseUnbindFragment();
        Bundle args = new Bundle();
        // Stores the info under "baseBindInfo", the key that initData reads.
        args.putSerializable("baseBindInfo", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(View baseView) {
        mStreamTypeView = baseView.findViewById(R.id.remote_base_unbind_stream_type_item);
        mUnbindButton = baseView.findViewById(R.id.remote_base_unbind_button);
        mNavigationBar.hideRightButton();
        // The base class's load view is hidden; this page shows loading on its own row and button
        // instead.
        mLoadDataView.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        mStreamTypeView.setOnClickListener(this);
        mUnbindButton.setOnClickListener(this);
        mNavigationBar.setLeftClickListener(v -> onBackPressed());
    }

    @Override
    public void onClick(View v) {
        if (mStreamTypeView == v) {
            // The stream-type page gets the same BaseBindInfo this page holds.
            goToSubFragment(RemoteBaseUploadStreamTypeFragment.newInstance(mInfo));
        } else if (mUnbindButton == v) {
            // The button spins until unbindFailed stops it or unbindSuccess leaves the page.
            mUnbindButton.startLoading();
            mPresenter.baseUnbindCamera();
        }
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        // Pops this fragment, then returns whatever the base class's handler returns.
        return super.onBackPressed();
    }

    @Override
    public void removeAllCallback() {
        mPresenter.removeAllCallback();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Returns early on a null bundle; the title, row label and presenter are set only when a
        // bundle is given.
        if (savedInstanceState == null) {
            return;
        }
        mInfo = (BaseBindInfo) savedInstanceState.getSerializable("baseBindInfo");
        if (mInfo != null) {
            // The title is the device name taken from the info.
            String title = mInfo.getcDevName();
            mNavigationBar.setTitle(title);
        }
        mStreamTypeView.setData(Utility.getResString(R.string.base_camera_management_upload_stream_type));
        mPresenter = new RemoteBaseUnbindPresenterImpl(this, mInfo);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Reloads the stream type with a spinner each time the page becomes visible, for example
        // after returning from the stream-type page.
        mStreamTypeView.startLoading();
        mPresenter.getIpcUploadStreamType();
    }

    @Override
    public void hideStreamTypeItem() {
        runOnUiThread(() -> {
            mStreamTypeView.stopLoading();
            mStreamTypeView.setVisibility(View.GONE);
        });
    }

    @Override
    public void getIpcUploadStreamTypeSuccess(Integer streamType) {
        runOnUiThread(() -> {
            mStreamTypeView.stopLoading();
            // Maps the reported type to a label: main gives clear, extended gives balanced, and
            // any other value keeps fluent.
            int data = R.string.common_clarity_stream_fluent;
            if (streamType.intValue() == Device.NasConfig.BC_NAS_CFG_STREAM_MAIN) {
                data = R.string.common_clarity_stream_clear;
            } else if (streamType.intValue() == Device.NasConfig.BC_NAS_CFG_STREAM_EXT) {
                data = R.string.common_clarity_stream_balanced;
            }
            mStreamTypeView.setRightData(data);
        });
    }

    @Override
    public void getIpcUploadStreamTypeFailed() {
        runOnUiThread(() -> mStreamTypeView.stopLoading());
    }

    @Override
    public void unbindFailed(int errorCode) {
        runOnUiThread(() -> {
            // The button stops spinning and a generic failure toast appears whatever the code.
            mUnbindButton.stopLoading();
            BCToast.showToast(getContext(), R.string.remote_config_camera_unbind_base_failed);
        });
    }

    @Override
    public void unbindSuccess() {
        runOnUiThread(() -> {
            // Leaves through onBackPressed, which pops this fragment.
            onBackPressed();
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.remote_base_unbind_fragment_layout;
    }
}
