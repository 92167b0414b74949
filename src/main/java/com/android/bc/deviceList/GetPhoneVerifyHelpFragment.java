/*
 * Shows a help page whose phone-number sections appear only for some login states. After the
 * layout is inflated, onViewCreated reads a status string from the arguments under the key
 * "ket_login_status" and then sets up the navigation bar and the optional sections. The left bar
 * button and the back key both return to the previous fragment.
 */
package com.android.bc.deviceList;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;

public class GetPhoneVerifyHelpFragment extends BCFragment implements View.OnClickListener {
    private static final String TAG = "GetPhoneVerifyHelpFragment";
    /**
     * Stays null when no arguments are given, in which case the phone help views keep the
     * visibility set in the layout.
     */
    private String status;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.phone_get_verify_help, container, false);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null){
            status = getArguments().getString("ket_login_status");
            Log.d(TAG, "status:" + status);
        }
        initView(view);
    }

    private void initView(View view){
        BCNavigationBar navigationBar = view.findViewById(R.id.nav);
        navigationBar.setLeftClickListener(this);
        navigationBar.getRightButton().setVisibility(View.GONE);
        navigationBar.setTitle(R.string.common_view_help);
        // Calling equals on the literals means a null status simply fails both checks.
        if ("account_service.modify_mobile_phone".equals(status)||"account_service.verify_mobile_phone".equals(status)) {
            view.findViewById(R.id.help_phone_number).setVisibility(View.VISIBLE);
            view.findViewById(R.id.help_phone_number_description).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onBackPressed() {
        // backToLastFragment runs first, then the base class result is returned unchanged.
        backToLastFragment();

        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        backToLastFragment();
    }
}
