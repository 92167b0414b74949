/*
 * Lists cameras found on the local network by a forced search and returns the one the user picks
 * to the caller as an activity result. While the page is started, it turns off the app-wide
 * auto-add flag and restores it on stop. It also registers for network changes, so each change
 * reruns the search. Search results arrive through a delegate installed on GlobalAppManager, are
 * de-duplicated, and are stored in a list the RecyclerView adapter shares by reference. Tapping
 * Add in a row calls addDevice, which returns the UID and IP and finishes.
 */
package com.android.bc.deviceconfig;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.NetworkChangeReceiver;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class DeviceAddFromLanActivity extends BaseActivity implements DeviceAddFromLanRecyclerViewAdapter.AddDeviceDelegate, NetworkChangeReceiver.NetworkObserver {
    /**
     * The adapter gets this same list object in initView, so the list is changed in place and
     * never replaced. Each change shows only after notifyDataSetChanged.
     */
    private ArrayList<Device> mDeviceArray = new ArrayList<>();

    private LinearLayout mDeviceListLayout;
    private LinearLayout mAbnormalLayout;

    private TextView mAbnormalTv;

    private BCNavigationBar mNavigationBar;

    private RecyclerView mRecyclerView;
    private DeviceAddFromLanRecyclerViewAdapter mRecyclerViewAdapter;

    /**
     * Records whether auto-add was on when the page started, so onStop turns it back on only in
     * that case.
     */
    private boolean mIsAutoAddDeviceOpen;

    private LoadDataView mLoadDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_from_lan_layout);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GlobalApplication.getInstance().addNetworkObserver(this);
        mIsAutoAddDeviceOpen = GlobalApplication.getInstance().getIsDevicesAutoAdd();
        if (mIsAutoAddDeviceOpen) {
            GlobalApplication.getInstance().setIsDevicesAutoAdd(false);
        }
        loadData();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mIsAutoAddDeviceOpen) {
            GlobalApplication.getInstance().setIsDevicesAutoAdd(true);
        }
        // The forced search is stopped, the delegate set in loadData is removed, and network
        // changes stop triggering reloads.
        GlobalApplication.getInstance().stopDeviceForceSearch();
        GlobalAppManager.getInstance().setDeviceSearchDelegate(null);
        GlobalApplication.getInstance().removeNetworkObserver(this);
        Log.d(getClass().toString(), "onStop: ");
    }

    private void loadData() {
        // Each reload starts from the empty state: the no-camera tip shows and the list stays
        // hidden until a device is accepted.
        showAbnormalLayout(Utility.getResString(R.string.scan_lan_device_page_no_camera_tip));
        mDeviceListLayout.setVisibility(View.GONE);
        if (null != mDeviceArray && mDeviceArray.size() > 0) {
            mDeviceArray.clear();
        }
        // The search runs only on Wi-Fi. On any other network type no delegate is installed, and
        // the not-on-Wi-Fi tip replaces the no-camera tip.
        if (Utility.getNetworkType(this) == BC_NET_TYPE.BCSDK_NET_TYPE_WIFI) {
            GlobalAppManager.getInstance().setDeviceSearchDelegate(new GlobalAppManager.deviceSearchDelegate() {
                @Override
                public void onDeviceSearched(Device device) {
                    // Skips a device already listed, matching by UID when the new report has one
                    // and by IP when it has one. A second report with the same UID returns here
                    // before anything is added or redrawn.
                    for (Device searchedDevice : mDeviceArray) {
                        if (!TextUtils.isEmpty(device.getDeviceUid()) && TextUtils.equals(searchedDevice.getDeviceUid(), device.getDeviceUid())) {
                            return;
                        }
                        if (!TextUtils.isEmpty(device.getDeviceIp()) && TextUtils.equals(searchedDevice.getDeviceIp(), device.getDeviceIp())) {
                            return;
                        }
                    }
                    // hist is set when the app's saved device list holds a matching UID or IP. The
                    // device then also takes the saved name if the report carried none.
                    boolean hist = false;
                    for (Device curDevice : GlobalAppManager.getInstance().getDeviceList()) {
                        if ((!TextUtils.isEmpty(device.getDeviceUid()) && curDevice.getDeviceUid().equalsIgnoreCase(device.getDeviceUid()))
                                || (!TextUtils.isEmpty(device.getDeviceIp()) && curDevice.getDeviceIp().equalsIgnoreCase(device.getDeviceIp()))) {
                            hist = true;
                            if (TextUtils.isEmpty(device.getDeviceName())) {
                                device.setDeviceName(curDevice.getDeviceName());
                            }
                        }
                    }
                    // New devices go to the top and saved ones to the bottom. With saved A listed,
                    // a new B is inserted at index 0, giving B, A.
                    if (hist) {
                        mDeviceArray.add(device);
                    }else {
                        mDeviceArray.add(0, device);
                    }
                    // The first accepted device swaps the tip view for the list; later devices
                    // only refresh the adapter.
                    if (mDeviceListLayout.getVisibility() != View.VISIBLE) {
                        mDeviceListLayout.setVisibility(View.VISIBLE);
                        mAbnormalLayout.setVisibility(View.GONE);
                    }
                    mRecyclerViewAdapter.notifyDataSetChanged();
                    Log.d(getClass().toString(), "onDeviceSearched: uid " + device.getDeviceUid() + " ip " + device.getDeviceIp());

                }
            });
            // The delegate is set before the search is sent. A send failure is only logged, and
            // the no-camera tip stays.
            if (!GlobalApplication.getInstance().deviceForceSearch()) {
                Log.d(getClass().toString(), "send search failed  ");
            }
        } else {
            showAbnormalLayout(Utility.getResString(R.string.scan_lan_device_page_not_connected_to_wifi_tip));
        }
    }

    private void initView() {
        mNavigationBar = findViewById(R.id.add_lan_device_navigation_bar);
        mRecyclerView = findViewById(R.id.add_lan_device_recycler_view);
        mAbnormalLayout = findViewById(R.id.add_lan_device_abnormal_layout);
        mDeviceListLayout = findViewById(R.id.device_add_recycler_view_layout);
        mAbnormalTv = findViewById(R.id.add_device_lan_abnormal_tv);
        mLoadDataView = findViewById(R.id.add_device_from_lan_load_data_view);

        mNavigationBar.setTitle(R.string.scan_lan_device_page_title);
        mNavigationBar.hideRightButton();
        mNavigationBar.setLeftClickListener(v -> onBackPressed());

        mRecyclerViewAdapter = new DeviceAddFromLanRecyclerViewAdapter(mDeviceArray, this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mRecyclerView.setAdapter(mRecyclerViewAdapter);

        mLoadDataView.setVisibility(View.GONE);
    }

    private void showAbnormalLayout(String tip) {
        mDeviceListLayout.setVisibility(View.GONE);
        mAbnormalLayout.setVisibility(View.VISIBLE);
        mAbnormalTv.setText(tip);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void addDevice(String uid, String ip) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("ADD_DEVICE_UID", uid);
        resultIntent.putExtra("ADD_DEVICE_IP", ip);
        setResult(RESULT_OK, resultIntent);
        finish();
        reportEvent("DeviceList", "lanAddDevice");
    }

    @Override
    public void onNetworkChanged(BC_NET_TYPE netType) {
        Log.d(getClass().toString(), "onNetworkChanged: ");
        loadData();
    }
}
