/*
 * Shows the wizard screen that follows a confirmed connection, with step two marked in the
 * indicator and a tip that names the Next button in bold. Next reads the current global device:
 * the login step (StepThreeLoginFragment) opens when the device still uses its default username
 * and password, otherwise the wizard goes straight to StepFourDoneFragment.
 */
package com.android.bc.deviceconfig.WiFiSetUpWizard;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.AutoFitImageView;
import com.android.bc.component.BCFragment;
import com.android.bc.component.SwannWifiSetUpWizardIndicator;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

public class StepTwoSwitchWifiFragment extends BCFragment
{
    private SwannWifiSetUpWizardIndicator mSetUpWizardComponent;
    private Button mNextButton;
    private TextView mTip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.wizard_switch_wifi_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setListener();
    }

    private void setListener()
    {
        mNextButton.setOnClickListener(view -> {
            Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
            // A null device also leads to the done step, because only a non-null device with
            // default credentials goes to login.
            if (device != null && device.isDeviceUsernamePasswordDefault()) {
                goToSubFragment(new StepThreeLoginFragment());
            } else {
                goToSubFragment(new StepFourDoneFragment());
            }
        });
    }

    private void findViews()
    {
        mSetUpWizardComponent = (SwannWifiSetUpWizardIndicator) getView().findViewById(R.id.step_two_switch_wifi_indicator);
        mSetUpWizardComponent.showStep(2);
        Device mGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        // Hides step three in the indicator under the same credential test that Next uses, so the
        // steps shown match the path taken.
        if (mGlobalDevice != null && !mGlobalDevice.isDeviceUsernamePasswordDefault()) {
            mSetUpWizardComponent.hideStepThree();
        }
        mNextButton = getView().findViewById(R.id.switch_wifi_next_button);
        mTip = getView().findViewById(R.id.switch_wifi_tip);
        String next = Utility.getResString(R.string.common_Next);
        String tipStr = String.format(Utility.getResString(R.string.setup_wizard_wifi_settings_connect_success_page_tip), next);
        SpannableStringBuilder style = new SpannableStringBuilder(tipStr);
        // Only the "Next" text inside the formatted tip is bolded.
        Utility.boldPartOfTextView(style, tipStr, Utility.getResString(R.string.common_Next));
        mTip.setText(style);

        AutoFitImageView mCenterImage = (AutoFitImageView) getView().findViewById(R.id.switch_wifi_center_image);
        mCenterImage.setImageResourceAutoFit(R.drawable.wifi_test_center_image);
    }
}
