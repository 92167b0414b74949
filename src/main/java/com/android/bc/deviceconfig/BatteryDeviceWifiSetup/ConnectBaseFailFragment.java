/*
 * Shows a connection-failed screen whose title and three tip texts come from string resources. The
 * same fixed name is put into each tip's format placeholder. The navigation bar's left button, the
 * reconfigure button and the system back key all return to the previous fragment. initView must
 * run before initEvent, because initEvent uses the views that initView looks up.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.util.Utility;

public class ConnectBaseFailFragment extends BCFragment implements View.OnClickListener {
    private BCNavigationBar mNav;
    private View mBtnFinish;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.connect_base_fail_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initEvent reads mNav and mBtnFinish, which initView assigns, so
        // swapping the two calls would throw a NullPointerException.
        initView();
        initEvent();
    }

    private void initView() {
        mNav = getView().findViewById(R.id.nav);
        mNav.setTitle(Utility.getResString(R.string.common_connectionFailed));
        mBtnFinish = getView().findViewById(R.id.btn_reconfigure);
        TextView failTip = getView().findViewById(R.id.base_failed_tip);
        // Each tip resource is a format string, and the same fixed name fills its placeholder. The
        // three tips differ only in resource and target view.
        failTip.setText(String.format(Utility.getResString(R.string.base_add_camera_connection_help_page_connection_failed_tip),
                "Acme Vault"));
        TextView tooFarTip = getView().findViewById(R.id.camera_not_too_far_tip);
        tooFarTip.setText(String.format(Utility.getResString(R.string.base_add_camera_connection_help_page_too_far_tip),
                "Acme Vault"));
        TextView notSupportTip = getView().findViewById(R.id.only_battery_tip);
        notSupportTip.setText(String.format(Utility.getResString(R.string.base_add_camera_connection_help_page_not_support_tip),
                "Acme Vault"));
    }

    private void initEvent() {
        // Hiding the right button leaves going back as the only way off this screen.
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.getLeftButton().setOnClickListener(this);
        mBtnFinish.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        // Returning true reports the back press as handled after navigating.
        return true;
    }

    @Override
    public void onClick(View view) {
        // Both buttons share one action, so the reconfigure button behaves exactly like the back
        // arrow.
        if (view == mNav.getLeftButton() || view == mBtnFinish) {
            backToLastFragment();
        }
    }
}
