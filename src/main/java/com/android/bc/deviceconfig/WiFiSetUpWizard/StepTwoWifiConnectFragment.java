/*
 * Shows the wait-for-connection step, in which the user reports whether the camera connected to
 * the chosen network. Two buttons each open a yes/no dialog: yes on fail returns to the previous
 * fragment, and yes on success opens StepTwoSwitchWifiFragment; no closes the dialog in both
 * cases. The two hints are built from format strings, with the button name in bold and the
 * voice-prompt phrase colored with remote_blue_text. setWifiInfo resends the edited SSID and
 * password to the global device on the device's own thread.
 */
package com.android.bc.deviceconfig.WiFiSetUpWizard;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.AutoFitImageView;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.SwannWifiSetUpWizardIndicator;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;

public class StepTwoWifiConnectFragment extends BCFragment
{
    private static final String TAG = "StepTwoWifiConnectFragment";
    private SwannWifiSetUpWizardIndicator mSetUpWizardComponent;
    private Button mConnectFailButton;
    private Button mConnectSuccessButton;
    private ImageView mCenterImage;
    private TextView mConnectSuccessHint;
    private TextView mConnectFailHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.wizard_step_two_wifi_connect_layout, container, false);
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
        // The fail dialog asks the user to confirm before going back, so a mistaken tap does not
        // leave the step.
        mConnectFailButton.setOnClickListener(view -> {
            BCDialogBuilder builder = new BCDialogBuilder(getContext());
            builder.setTitle(R.string.setup_wizard_wifi_settings_page_dialog_titile)
                    .setMessage(R.string.setup_wizard_wifi_settings_page_failed_dialog_message)
                    .setPositiveButton(R.string.common_dialog_yes_button, (dialogInterface, i) -> backToLastFragment())
                    .setNegativeButton(R.string.common_dialog_no_button, null)
                    .create()
                    .show();
        });

        mConnectSuccessButton.setOnClickListener(view -> {
            BCDialogBuilder builder = new BCDialogBuilder(getContext());
            builder.setTitle(R.string.setup_wizard_wifi_settings_page_dialog_titile)
                    .setMessage(R.string.setup_wizard_wifi_settings_page_succeed_dialog_message)
                    .setPositiveButton(R.string.common_dialog_yes_button, (dialogInterface, i) -> goToSubFragment(new StepTwoSwitchWifiFragment()))
                    .setNegativeButton(R.string.common_dialog_no_button, null)
                    .create()
                    .show();
        });
    }

    private void findViews()
    {
        mSetUpWizardComponent = (SwannWifiSetUpWizardIndicator) getView().findViewById(R.id.step_two_connect_indicator);
        mSetUpWizardComponent.showStep(2);
        Device mGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        // Step three is hidden when the device's credentials are not the default ones, which
        // matches how StepTwoSwitchWifiFragment picks the next step.
        if (mGlobalDevice != null && !mGlobalDevice.isDeviceUsernamePasswordDefault()) {
            mSetUpWizardComponent.hideStepThree();
        }

        mConnectSuccessHint = (TextView) getView().findViewById(R.id.connect_success_hint);
        mConnectFailHint = (TextView) getView().findViewById(R.id.connect_fail_hint);
        mConnectFailButton = getView().findViewById(R.id.connect_fail_button);
        mConnectSuccessButton = getView().findViewById(R.id.connect_success_button);
        ((AutoFitImageView) getView().findViewById(R.id.wifi_connecting_center_image)).setImageResourceAutoFit(R.drawable.wifi_test_center_image);

        String next = Utility.getResString(R.string.common_Next);
        String succeed = Utility.getResString(R.string.setup_wizard_wifi_settings_connect_succeed_voice_prompt);
        // The first placeholder takes the success voice-prompt phrase and the second takes the
        // Next label.
        String succeedTip = String.format(Utility.getResString(R.string.setup_wizard_wifi_settings_connecting_tip), succeed, next);

        SpannableStringBuilder style = new SpannableStringBuilder(succeedTip);
        Utility.boldPartOfTextView(style, succeedTip, next);
        // start is where the prompt phrase begins in the formatted tip, and the span covers
        // exactly its length. Example: a phrase at index 10 with 8 characters is colored from 10
        // to 18.
        int start = succeedTip.indexOf(succeed);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.remote_blue_text)), start, start + succeed.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mConnectSuccessHint.setText(style);

        String retry = Utility.getResString(R.string.common_dialog_retry_button);
        String failed = Utility.getResString(R.string.setup_wizard_wifi_settings_connect_failed_voice_prompt);
        // Built the same way as the success hint, but with the failed voice prompt and the Retry
        // label.
        String failedTip = String.format(Utility.getResString(R.string.setup_wizard_wifi_settings_connecting_retry_tip), failed, retry);

        style = new SpannableStringBuilder(failedTip);
        Utility.boldPartOfTextView(style, failedTip, retry);
        start = failedTip.indexOf(failed);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.remote_blue_text)), start, start + failed.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mConnectFailHint.setText(style);
    }

    /**
     * Both devices are fetched here instead of being kept in fields, and the method returns early
     * with an error tag if either is missing.
     */
    private void setWifiInfo()
    {
        BC_CMD_E cmd = BC_CMD_E.E_BC_CMD_SET_WIFI_INFO;
        Device mEditDevice = GlobalAppManager.getInstance().getEditDevice();
        Device mGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (mEditDevice == null || mGlobalDevice == null) {
            Utility.showErrorTag();
            return;
        }
        mGlobalDevice.post(() -> {
            // The state is checked right after openDevice; if the device is not in the
            // open-succeeded state, nothing is sent.
            mGlobalDevice.openDevice();
            if (mGlobalDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                return;
            }

            BCWifiInfo wifiInfo = mEditDevice.getDeviceRemoteManager().getWifiInfo();
            // The return code is not checked and no response callback is subscribed here.
            mGlobalDevice.remoteSetWifiInfoJni(wifiInfo.getSSid(), wifiInfo.getPassword());
        });
    }
}
