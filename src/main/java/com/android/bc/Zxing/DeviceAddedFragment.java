package com.android.bc.Zxing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

/**
 * Shown when a device being added turns out to be bound to a cloud account already: it can't be
 * added here; the owner has to share it. The argument "fragmentName" names the page that found it
 * (the scan page or the UID page); the scan page starts scanning again when this page closes.
 */
public class DeviceAddedFragment extends BCFragment {
    private static final String TAG = "DeviceAddedFragment";

    private String mFromFragmentName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_added_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            mFromFragmentName = getArguments().getString("fragmentName", "");
        }
        BCNavigationBar nav = view.findViewById(R.id.nav);
        nav.setTitle(R.string.tooltip_AddDevice);
        nav.hideRightButton();
        nav.setLeftClickListener(v -> backToLastFragment());

        TextView tip = view.findViewById(R.id.device_added_tip);
        Device device = GlobalAppManager.getInstance().getEditDevice();
        String uid = device == null ? "" : device.getDeviceUid();
        tip.setText(String.format(Utility.getResString(R.string.device_added_page_bound_by_other_tip), uid));

        view.findViewById(R.id.device_added_ok_button).setOnClickListener(v -> backToLastFragment());
        reportEvent("DeviceList", "deviceBoundByOthers" + (mFromFragmentName == null ? "" : mFromFragmentName));
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }
}
