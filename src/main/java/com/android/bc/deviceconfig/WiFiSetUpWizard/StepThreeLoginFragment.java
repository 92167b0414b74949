/*
 * Login step of the wizard: on entry it reconnects to the current device and reports the outcome.
 * The connection runs through the device's own post queue, and the UI changes are posted back
 * through mUIHandler. A successful open moves on by itself, to the password reset page while the
 * device still has default credentials and to the done page otherwise. A failed open shows Retry
 * and Skip buttons with a failure tip and sets mIsAllowTryAgain, so Next reconnects instead of
 * moving on.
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
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

/**
 * A simple {@link Fragment} subclass.
 */
public class StepThreeLoginFragment extends BCFragment {

    private static final String TAG = "StepThreeLoginFragment";

    private Button mNextButton;
    private Button mSkipButton;
    private TextView mTip;
    private AutoFitImageView mCenterImage;
    private SwannWifiSetUpWizardIndicator mSetUpWizardComponent;
    private TextView mLoginFailRetryTip;
    /**
     * Set to true only after a failed open. It makes the Next button repeat the connection rather
     * than continue.
     */
    private boolean mIsAllowTryAgain;

    public StepThreeLoginFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mContentView = inflater.inflate(R.layout.wizard_step_three_login_layout, container, false);

        return mContentView;
    }

    /**
     * connectToCamera is called last because it writes to mTip and the buttons, which findViews
     * assigns.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setListener();
        connectToCamera();
    }

    /**
     * Hides the buttons and retry tip and shows the connecting text before queuing the reconnect,
     * so the user cannot act while the attempt runs.
     */
    private void connectToCamera() {
        Device device = GlobalAppManager.getInstance().getCurrentGlDevice();

        // With no device, the method returns before touching the UI. The buttons keep their layout
        // state and mIsAllowTryAgain stays false, so Next would route onward.
        if (device == null) {
            Utility.showErrorTag();
            return;
        }
        mIsAllowTryAgain = false;
        mTip.setText(R.string.setup_wizard_create_password_connecting);
        mLoginFailRetryTip.setVisibility(View.GONE);
        mNextButton.setVisibility(View.GONE);
        mSkipButton.setVisibility(View.GONE);

        // Closing first makes each attempt, including a retry, open the device from a closed
        // state.
        device.post(() -> {
            device.closeDevice();
            device.openDevice();

            if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                // Success needs no user action: the next page is chosen on the UI handler using
                // the same credential check as the buttons.
                mUIHandler.post(() -> {
                    Device mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();

                    // Default credentials send the user to create a password; otherwise the
                    // password step is skipped and the done page follows.
                    if (mDevice != null && mDevice.isDeviceUsernamePasswordDefault()) {
                        goToSubFragment(new StepThreeResetPasswordFragment());
                    } else {
                        goToSubFragment(new StepFourDoneFragment());
                    }
                });
            } else {
                // The flag is set before the UI post, so a Next tap handled after the post sees
                // the retry mode.
                mIsAllowTryAgain = true;
                mUIHandler.post(() -> {
                    mNextButton.setVisibility(View.VISIBLE);
                    mNextButton.setText(R.string.common_dialog_retry_button);
                    mSkipButton.setVisibility(View.VISIBLE);
                    mTip.setText(R.string.setup_wizard_create_password_connect_failed);

                    // The failure tip embeds the Retry label, which is then bolded to point at the
                    // relabelled Next button.
                    String loginErrTxt = String.format(Utility.getResString(R.string.setup_wizard_create_password_connect_failed_retry),
                            Utility.getResString(R.string.common_dialog_retry_button));

                    SpannableStringBuilder spannableLoginErr = new SpannableStringBuilder(loginErrTxt);
                    Utility.boldPartOfTextView(spannableLoginErr, loginErrTxt, Utility.getResString(R.string.common_dialog_retry_button));
                    mLoginFailRetryTip.setText(spannableLoginErr);
                    mLoginFailRetryTip.setVisibility(View.VISIBLE);
                    // Deselecting the centre image switches it to its unselected state to reflect
                    // the failure.
                    mCenterImage.setSelected(false);
                });
            }
        });

    }

    private void setListener() {
        // Next either reconnects after a failure or follows the credential-based routing.
        mNextButton.setOnClickListener((view) -> {
            if (mIsAllowTryAgain) {
                connectToCamera();
            } else {
                Device mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();

                if (mDevice != null && mDevice.isDeviceUsernamePasswordDefault()) {
                    goToSubFragment(new StepThreeResetPasswordFragment());
                } else {
                    goToSubFragment(new StepFourDoneFragment());
                }
            }
        });

        // Skip bypasses the retry and routes exactly as a successful connection would.
        mSkipButton.setOnClickListener((view) -> {
            Device mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();

            if (mDevice != null && mDevice.isDeviceUsernamePasswordDefault()) {
                goToSubFragment(new StepThreeResetPasswordFragment());
            } else {
                goToSubFragment(new StepFourDoneFragment());
            }
        });
    }

    private void findViews() {
        // The retry flag is reset here as well, so a recreated view starts in connect mode.
        mIsAllowTryAgain = false;
        mSetUpWizardComponent = (SwannWifiSetUpWizardIndicator) getView().findViewById(R.id.step_two_login_indicator);
        mSetUpWizardComponent.showStep(3);
        mNextButton = (Button) getView().findViewById(R.id.login_next_button);
        mSkipButton = (Button) getView().findViewById(R.id.wizard_login_skip_button);
        mTip = (TextView) getView().findViewById(R.id.device_state_tip);
        mLoginFailRetryTip = (TextView) getView().findViewById(R.id.wizard_login_retry_tip);
        mCenterImage = (AutoFitImageView) getView().findViewById(R.id.device_login_state_image);
        mCenterImage.setImageResourceAutoFit(R.drawable.edit_ipc_icon);
    }
}
