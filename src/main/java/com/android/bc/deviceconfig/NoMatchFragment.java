/*
 * Shows the page telling the user that a scanned QR code does not match the device being edited,
 * with the last four characters of that device's UID in the tip. Back, from the bar or from the
 * system, goes to the previous page.
 */
package com.android.bc.deviceconfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

public class NoMatchFragment extends BCFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_help, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Title
        BCNavigationBar navigationBar = getView().findViewById(R.id.navigation_help);
        navigationBar.hideRightButton();
        navigationBar.setTitle(Utility.getResString(R.string.smart_config_scan_qr_code_not_match_page_title));
        navigationBar.setLeftClickListener(view -> backToLastFragment());

        String tempUid = GlobalAppManager.getInstance().getEditDevice().getDeviceUid();
        int length = tempUid.length();
        // Takes the last four characters, so a UID of "ABC123456789" gives "6789"; a UID shorter
        // than four characters makes substring throw.
        String uidSuffix = tempUid.substring(length - 4, length);
        ((TextView) getView().findViewById(R.id.check_number_text)).setText(String.format(Utility.getResString(R.string.smart_config_scan_qr_code_not_match_page_uid_not_match_tip), uidSuffix));
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        // Returning true marks the back press as handled.
        return true;
    }
}
