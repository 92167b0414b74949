/*
 * Shows either a SIM card's phone number, ICCID and IMEI, or a network's IP, subnet mask, gateway,
 * MAC address and two DNS servers, depending on one flag. The caller passes the flag and both data
 * objects through setIsMobile before the fragment is shown. onCreate reads them back from the
 * arguments, and onViewCreated looks up the views and then fills them. Only the data object that
 * matches the flag is ever read, so the other one may be null.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo;
import com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo;

public class NetInfoFragment extends BCFragment {

    private BCNavigationBar nav;
    private LinearLayout remoteConfigDeviceInfoSecondListLayout;
    private TextView remoteConfigDeviceInfoNumberTv;
    private TextView remoteConfigDeviceInfoIccidTv;
    private TextView remoteConfigDeviceInfoImeiTv;
    private LinearLayout remoteConfigDeviceInfoThirdListLayout;
    private TextView remoteConfigDeviceInfoIpTv;
    private TextView remoteConfigDeviceSubnetMaskTv;
    private TextView remoteConfigDeviceInfoGatewayTv;
    private TextView remoteConfigDeviceMacAddressTv;
    private TextView remoteConfigDevicePreferredNdsTv;
    private TextView remoteConfigDeviceAlternateNdsTv;

    /**
     * Selects which info section is shown and which data object is read. It stays false when there
     * are no arguments, so the network section is the default.
     */
    private boolean isMobile;
    private SimModuleInfo mSimInfo;
    private NetworkStateInfo mNetworkInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system restores is made anew: its values come back from the arguments.
        Bundle args = getArguments();
        if (args != null) {
            // These keys must match the ones written in setIsMobile, or the restored values
            // silently fall back to false and null.
            isMobile = args.getBoolean("isMobile");
            mSimInfo = (SimModuleInfo) args.getSerializable("simInfo");
            mNetworkInfo = (NetworkStateInfo) args.getSerializable("netInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.net_info_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        // setData writes to the view fields, so it must run after findViews has assigned them.
        setData();
    }

    private void setData() {

        // The title follows the same flag as the sections below, so the heading always matches the
        // rows that are visible.
        nav.setTitle(isMobile ? R.string.remote_config_device_info_page_mobile_info : R.string.system_config_page_network_info);
        nav.hideRightButton();
        nav.setLeftClickListener(v -> {
            backToLastFragment();
        });

        // Exactly one of the two sections is visible at a time, because the two visibility values
        // are always opposites.
        remoteConfigDeviceInfoSecondListLayout.setVisibility(isMobile?View.VISIBLE:View.GONE);
        remoteConfigDeviceInfoThirdListLayout.setVisibility(isMobile?View.GONE:View.VISIBLE);

        // When isMobile is true, mSimInfo must be non-null; when it is false, mNetworkInfo must be
        // non-null. The other object is never touched.
        if (isMobile) {
            remoteConfigDeviceInfoNumberTv.setText(mSimInfo.cPhoneNum);
            remoteConfigDeviceInfoIccidTv.setText(mSimInfo.cICCID);
            remoteConfigDeviceInfoImeiTv.setText(mSimInfo.cIMEI);
        }else {
            remoteConfigDeviceInfoIpTv.setText(mNetworkInfo.getIp());
            remoteConfigDeviceSubnetMaskTv.setText(mNetworkInfo.getMask());
            remoteConfigDeviceInfoGatewayTv.setText(mNetworkInfo.getGateway());
            remoteConfigDeviceMacAddressTv.setText(mNetworkInfo.getMac());
            remoteConfigDevicePreferredNdsTv.setText(mNetworkInfo.getDns1());
            remoteConfigDeviceAlternateNdsTv.setText(mNetworkInfo.getDns2());
        }
    }

    @Override
    public boolean onBackPressed() {
        // Goes back first and then still returns the base class's answer, so the caller sees the
        // usual back handling result.
        backToLastFragment();
        return super.onBackPressed();
    }

    private void findViews(View view) {

        // Every view looked up here must exist in net_info_fragment, because setData uses them all
        // without checking for null.
        nav = view.findViewById(R.id.nav);

        remoteConfigDeviceInfoSecondListLayout = view.findViewById(R.id.remote_config_device_info_second_list_layout);
        remoteConfigDeviceInfoNumberTv = view.findViewById(R.id.remote_config_device_info_number_tv);
        remoteConfigDeviceInfoIccidTv = view.findViewById(R.id.remote_config_device_info_iccid_tv);
        remoteConfigDeviceInfoImeiTv = view.findViewById(R.id.remote_config_device_info_imei_tv);
        remoteConfigDeviceInfoThirdListLayout = view.findViewById(R.id.remote_config_device_info_third_list_layout);
        remoteConfigDeviceInfoIpTv = view.findViewById(R.id.remote_config_device_info_ip_tv);
        remoteConfigDeviceSubnetMaskTv = view.findViewById(R.id.remote_config_device_subnet_mask_tv);
        remoteConfigDeviceInfoGatewayTv = view.findViewById(R.id.remote_config_device_info_gateway_tv);
        remoteConfigDeviceMacAddressTv = view.findViewById(R.id.remote_config_device_mac_address_tv);
        remoteConfigDevicePreferredNdsTv = view.findViewById(R.id.remote_config_device_preferred_nds_tv);
        remoteConfigDeviceAlternateNdsTv = view.findViewById(R.id.remote_config_device_alternate_nds_tv);
    }

    /**
     * The values are stored, and kept in the arguments for a fragment the system restores. Calling
     * this after the view exists changes nothing on screen until the view is created again.
     */
    public void setIsMobile(boolean isMobile, SimModuleInfo simInfo, NetworkStateInfo netInfo) {
        this.isMobile = isMobile;
        mSimInfo = simInfo;
        mNetworkInfo = netInfo;
        Bundle args = new Bundle();
        args.putBoolean("isMobile", isMobile);
        args.putSerializable("simInfo", simInfo);
        args.putSerializable("netInfo", netInfo);
        setArguments(args);
    }

    /**
     * Returns the flag as last set by setIsMobile or restored in onCreate.
     */
    public boolean getIsMobile() {
        return isMobile;
    }
}
