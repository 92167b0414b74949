/*
 * Lists the cameras bound to a base and opens an unbind screen for the camera the user taps.
 * initData creates the presenter, initView builds the recycler view and adapter, and initListener
 * wires the navigation, retry and item-click listeners; that last step needs mAdapter from
 * initView. Each time the fragment becomes visible, loadData shows the loading view and asks the
 * presenter for bind info. The presenter then calls onGetDataSuccess or onGetDataFailed, which
 * swap between the list, the empty layout and the failed state.
 */
package com.android.bc.base.view;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.base.contract.RemoteBaseCameraManageContract;
import com.android.bc.base.presenter.RemoteBaseCameraManagePresenterImpl;
import com.android.bc.remoteConfig.BaseLoadingFragment;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;
import com.android.bc.util.Utility;

public class RemoteBaseCameraManageFragment extends BaseLoadingFragment implements RemoteBaseCameraManageContract.View {

    private RemoteBaseCameraManageContract.Presenter mPresenter;

    private RecyclerView mRecyclerView;

    private RemoteBaseCameraManageRecyclerViewAdapter mAdapter;

    private View mNoCameraLayout;

    @Override
    public void initView(View view) {
        if (view == null) {
            return;
        }

        mRecyclerView = view.findViewById(R.id.remote_base_camera_manage_recycler_view);
        mNoCameraLayout = view.findViewById(R.id.remote_base_camera_manage_no_device_layout);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new RemoteBaseCameraManageRecyclerViewAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Adds dp_5 of space only above the item at adapter position 0, leaving a gap at the top
        // of the list with no extra spacing between rows.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = (int) Utility.getResDimention(R.dimen.dp_5);
                }
            }
        });

        mNavigationBar.setTitle(R.string.base_camera_management_title);
        mNavigationBar.hideRightButton();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Reloads each time the fragment becomes visible, so returning from an unbind screen shows
        // the updated list.
        loadData();
    }

    private void loadData() {
        // Shows the loading view before the request; a success callback hides it, and a failure
        // leaves it visible in its failed state.
        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading();
        mPresenter.getBindCameraInfo();
    }

    @Override
    public void initListener() {
        mNavigationBar.setLeftClickListener(view -> onBackPressed());
        mLoadDataView.setRetryListener(v -> {
            loadData();
        });

        mAdapter.setItemOnClickListener(position ->{
            // The presenter maps the tapped row position back to its bind entry, and that entry is
            // passed to the unbind screen.
            goToSubFragment(RemoteBaseUnbindFragment.newInstance(mPresenter.getBindInfoByUiPosition(position)));
        });
    }

    @Override
    public void initData(Bundle bundle) {
        mPresenter = new RemoteBaseCameraManagePresenterImpl(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.remote_base_camera_manage_fragment_layout;
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        // Navigates back first, then returns the base class's result for the back press.
        return super.onBackPressed();
    }

    @Override
    public void removeAllCallback() {
        // Passes the request to the presenter so its pending callbacks are removed.
        mPresenter.removeAllCallback();
    }

    @Override
    public void onGetDataSuccess(BaseBindInfoList baseBindInfoList) {
        mLoadDataView.loadSuccess();
        mLoadDataView.setVisibility(View.GONE);

        // An empty list also shows the no-camera layout.
        mAdapter.setBaseBindInfoList(baseBindInfoList);
        mAdapter.notifyDataSetChanged();
        // Any non-empty list hides the empty layout again, so a reload after adding cameras clears
        // it.
        if (baseBindInfoList.getBindingList().size() == 0) {
            mNoCameraLayout.setVisibility(View.VISIBLE);
        } else {
            mNoCameraLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetDataFailed() {
        // Switches the loading view to its failed state, where the retry listener can call
        // loadData again.
        mLoadDataView.setLoadFailedState(R.string.nothing);
        mLoadDataView.setVisibility(View.VISIBLE);
    }
}
