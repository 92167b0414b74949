/*
 * Lists the cameras bound to a base given through the constructor. When the fragment becomes
 * visible, it shows the bind info already stored on the base. If the base has none, it shows a
 * loading view and asks BaseBindInfoRequest for it. The request's delegate callbacks then fill the
 * adapter, show the empty layout, or switch to a failed state with a retry. Tapping a row's right
 * button pushes BaseManageCameraDetailFragment for that entry. The request's callback is removed
 * whenever the fragment is hidden.
 */
package com.android.bc.account.view;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

/**
 * Manage cameras bound to base.
 *
 */
public class BaseManageCamerasFragment extends BCFragment implements BaseBindInfoRequest.BaseBindInfoRequestDelegate,UnbindRecyclerViewAdapter.UnbindDelegate{

    private ImageView backBtn;
    private Button toolbarRightButton;
    private TextView toolbarTitle;

    private UnbindRecyclerViewAdapter unbindRecyclerViewAdapter;
    private RecyclerView unbindRecyclerView;
    private LinearLayout containerLayout;
    private LinearLayout noDeviceLayout;
    private LoadDataView mLoadDataView;
    /**
     * Created lazily by initCallback and reused for retries.
     */
    private BaseBindInfoRequest baseBindInfoRequest;
    /**
     * Set only by the argument constructor; after the no-arg constructor it stays null, and
     * onFragmentVisible leaves at once.
     */
    private Device mSelBase;

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        Log.d(getClass().toString(), "onFragmentInVisible: ");

        if(baseBindInfoRequest != null){
            baseBindInfoRequest.removeCallBack();
        }
    }

    public BaseManageCamerasFragment() {
    }

    public BaseManageCamerasFragment(Device mSelBase) {
        this.mSelBase = mSelBase;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(getClass().toString(), "fff onCreateView: " );
        View view = inflater.inflate(R.layout.fragment_base_unbind, container, false);
        initView(view);
        initListener();

        return view;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();

        if(mSelBase == null){
            backToLastFragment();
            return;
        }
        // A remote fetch happens only when the base holds no bind info; otherwise the stored list
        // is shown directly.
        if(mSelBase.getBasebindInfo() == null){
            showLoadDataView(true);
            initCallback();
            baseBindInfoRequest.remoteGetBindInfo();
        }else {
            initData();
        }
    }

    /**
     * Expects non-null bind info. A list with 0 entries shows the no-device layout. Otherwise, the
     * adapter gets the list and the base and redraws every row.
     */
    private void initData(){
        BaseBindInfoList baseBindInfoList = mSelBase.getBasebindInfo();
        if(baseBindInfoList.getBindInfoList().size() == 0){
            showNoDevice(true);
        }else {
            showNoDevice(false);
            unbindRecyclerViewAdapter.setBaseBindInfo(baseBindInfoList);
            unbindRecyclerViewAdapter.setSelBase(mSelBase);
            unbindRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creating the request once keeps the same request and delegate across retries.
     */
    private void initCallback() {
        if(baseBindInfoRequest == null){
            baseBindInfoRequest = new BaseBindInfoRequest(mSelBase);
            baseBindInfoRequest.delegate = this;
        }
    }

    private void showNoDevice(boolean isShow) {
        if(isShow){
            containerLayout.setVisibility(View.GONE);
            noDeviceLayout.setVisibility(View.VISIBLE);
        }else {
            containerLayout.setVisibility(View.VISIBLE);
            noDeviceLayout.setVisibility(View.GONE);
        }
    }

    private void initView(View root) {
        backBtn = root.findViewById(R.id.base_left_button);
        toolbarRightButton = root.findViewById(R.id.base_right_button);
        toolbarTitle = root.findViewById(R.id.base_navigationbar_title);
        toolbarRightButton.setVisibility(View.INVISIBLE);
        toolbarTitle.setText(R.string.common_camera_manager);

        unbindRecyclerView = root.findViewById(R.id.base_unbind_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        unbindRecyclerView.setLayoutManager(linearLayoutManager);
        unbindRecyclerViewAdapter = new UnbindRecyclerViewAdapter(getActivity());
        unbindRecyclerViewAdapter.delegate = this;
        unbindRecyclerView.setAdapter(unbindRecyclerViewAdapter);

        // Set the layout to have space between each items.
        unbindRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Add top margin to every item except the first.
                int index = parent.getChildLayoutPosition(view);
                if (index > 0) {
                    // Every row after position 0 gets a top gap of dp_4, so three rows end up with
                    // two gaps and the first row sits flush.
                    outRect.top = (int) getResources().getDimension(R.dimen.dp_4);
                }
            }
        });

        containerLayout = root.findViewById(R.id.base_unbind_container_layout);
        noDeviceLayout = root.findViewById(R.id.base_unbind_no_device_layout);
        mLoadDataView = root.findViewById(R.id.base_unbind_Loadview);

    }

    public void showLoadDataView(boolean isLoading){
        if(isLoading){
            containerLayout.setVisibility(View.GONE);
            noDeviceLayout.setVisibility(View.GONE);
            // Both content layouts are hidden while loading, so only the loading view shows.
            mLoadDataView.setLoading(R.string.nothing);
        }else {
            mLoadDataView.loadSuccess();
        }
    }

    public void loadFailed(){
        // The failure state is applied only while the loading view is visible, so a failure report
        // arriving after content is shown changes nothing.
        if(View.VISIBLE == mLoadDataView.getVisibility()) {
            mLoadDataView.setLoadFailedState(R.string.common_load_failed);
            // The retry repeats the fetch sequence used in onFragmentVisible.
            mLoadDataView.setRetryListener(view ->{
                showLoadDataView(true);
                initCallback();
                baseBindInfoRequest.remoteGetBindInfo();
            });
        }
    }

    private void initListener() {
        backBtn.setOnClickListener(v -> {
            backToLastFragment();
        });
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        // Returns true to report the back press as handled after popping.
        return true;
    }

    /**
     * Implementation of BaseBindInfoRequestDelegate interface.
     */
    @Override
    public void onGetBaseBindInfoFailed() {
        loadFailed();
    }

    @Override
    public void onGetBaseBindInfoSuccess() {
        initData();
    }

    @Override
    public void onNoDevice() {
        showNoDevice(true);
    }

    /**
     * Implementation of UnbindDelegate.
     */
    @Override
    public void onRightButtonClick(int position) {
        // position indexes the base's bind list directly, so the adapter's row order must match
        // that list. The UID lets the detail screen find the camera device.
        goToSubFragment(BaseManageCameraDetailFragment
                .newInstance(mSelBase, mSelBase.getBasebindInfo().getBindInfoList().get(position).getcUID(), position));
    }
}
