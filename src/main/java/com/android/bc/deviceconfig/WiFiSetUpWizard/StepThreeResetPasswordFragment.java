/*
 * Password creation step of the wizard, where the user names the camera and sets a new device
 * password. Input is checked on the UI thread. The device is then opened, the name sent, and the
 * password change requested through the device's post queue. The outcome arrives through a
 * callback subscribed for the force-password command. On an OK or timeout code the new password
 * and name are stored on the device and persisted, then the done page is shown. Other codes, a
 * failed open or a non-zero request result hide the progress bar and bring back Next, labelled
 * Retry, together with Skip. The callback subscription is removed when the fragment is destroyed.
 */
package com.android.bc.deviceconfig.WiFiSetUpWizard;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCClearEditView;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCToast;
import com.android.bc.component.ProgressBar;
import com.android.bc.component.SwannWifiSetUpWizardIndicator;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

/**
 * A simple {@link Fragment} subclass.
 */
public class StepThreeResetPasswordFragment extends BCFragment {

    private static final String TAG = "StepThreeResetPasswordFragment";

    private Button mNextButton;
    private BCClearEditView mNewPasswordEditText;
    private BCClearEditView mConfirmPasswordEditText;
    private BCClearEditView mNameCameraEditText;
    private SwannWifiSetUpWizardIndicator mSetUpWizardComponent;
    private ImageView mShowPasswordImage;

    /**
     * Captured once in findViews. The click handler, the background work and the callback all use
     * this same device, even if the current device changes later.
     */
    private Device mSelGlobalDevice;
    private RelativeLayout mLoadingLayout;
    private Button mSkipButton;

    protected ProgressBar mDescriptionProgressBar;
    private ImageView mPasswordEye;

    /**
     * Created on the first request that returns zero and kept for later retries, so each retry
     * subscribes the same instance. It is unsubscribed in onDestroy.
     */
    private ICallbackDelegate mChangePWCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mContentView = inflater.inflate(R.layout.wizard_change_password_layout, container, false);

        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing here stops the callback from driving the views or navigation after the
        // fragment is gone.
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mChangePWCallback);
    }

    private void setListener() {
        mNextButton.setOnClickListener((view) -> {
            changePasswordClick();
        });

        mSkipButton.setOnClickListener((view) -> {
            // Skipping leaves the device password unchanged and goes straight to the done page.
            goToSubFragment(new StepFourDoneFragment());
        });

        // The eye toggles both password fields together: selected shows plain text by removing the
        // transformation, unselected masks them again and restores start alignment.
        mPasswordEye.setOnClickListener((view) -> {
            mPasswordEye.setSelected(!mPasswordEye.isSelected());
            if (mPasswordEye.isSelected()) {
                mConfirmPasswordEditText.setTransformationMethod(null);
                mNewPasswordEditText.setTransformationMethod(null);
            } else {
                mConfirmPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mNewPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mConfirmPasswordEditText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                mNewPasswordEditText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            }
            // Changing the transformation can move the caret, so it is placed back after the last
            // character in both fields.
            mConfirmPasswordEditText.setSelection(mConfirmPasswordEditText.getText().length());
            mNewPasswordEditText.setSelection(mNewPasswordEditText.getText().length());
        });
    }

    private void findViews() {
        mNextButton = (Button) getView().findViewById(R.id.change_password_next_button);
        mSetUpWizardComponent = (SwannWifiSetUpWizardIndicator) getView().findViewById(R.id.change_password_indicator_layout);
        mSetUpWizardComponent.showStep(3);
        mNewPasswordEditText = (BCClearEditView) getView().findViewById(R.id.new_password);
        mConfirmPasswordEditText = (BCClearEditView) getView().findViewById(R.id.confirm_password);
        mNameCameraEditText = (BCClearEditView) getView().findViewById(R.id.name_your_camera);

        // The camera name is capped at 16 characters and each password field at 31, matching the
        // upper length checked on submit.
        mNameCameraEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        mConfirmPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mNewPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mConfirmPasswordEditText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        mNewPasswordEditText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        mNewPasswordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(31)});
        mConfirmPasswordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(31)});
        mShowPasswordImage = (ImageView) getView().findViewById(R.id.show_password_image);

        // A null device here is only reported later, when the user taps Next.
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mSkipButton = (Button) getView().findViewById(R.id.skip_button);
        mPasswordEye = (ImageView) getView().findViewById(R.id.show_password_image);

        mDescriptionProgressBar = (ProgressBar) getView().findViewById(R.id.description_bar);
    }

    /**
     * Validates the input, then runs the device work off the UI thread. Each failed check shows
     * one toast and returns before anything is sent.
     */
    private void changePasswordClick() {
        if (mSelGlobalDevice == null) {
            Utility.showErrorTag();
            return;
        }
        final String newPassword = mNewPasswordEditText.getText().toString();
        final String confirmPassword = mConfirmPasswordEditText.getText().toString();
        final String cameraName = mNameCameraEditText.getText().toString().trim();

        // Checks run in a fixed order: a blank trimmed name first, then a mismatch, then the
        // length. For example, a name of spaces fails on the name even if the passwords also
        // differ.
        if (TextUtils.isEmpty(cameraName)) {
            runOnUiThread(() -> {
                BCToast.showToast(getContext(), R.string.setup_wizard_create_password_page_name_camera_not_blank);
            });
            return;
        }

        if (!newPassword.equals(confirmPassword)) {
            runOnUiThread(() -> {
                BCToast.showToast(getContext(), R.string.common_password_not_match);
            });
            return;
        }

        // The length is checked after matching, so both fields hold the same value. For example,
        // "abc12" typed twice fails here with the at-least-6 message.
        if (newPassword.length() < 6) {
            runOnUiThread(() -> {
                BCToast.showToast(getContext(), R.string.device_password_dialog_err_at_least_6);
            });
            return;
        } else if (newPassword.length() > 31) {
            runOnUiThread(() -> {
                BCToast.showToast(getContext(), R.string.device_password_dialog_err_no_more_than_31);
            });
            return;
        }

        // Both buttons are hidden while the request runs, so it cannot be submitted twice;
        // showFailButtons brings them back on failure.
        mSkipButton.setVisibility(View.GONE);
        mNextButton.setVisibility(View.GONE);
        mDescriptionProgressBar.showWithContent(R.string.remote_config_create_password_page_creating_password);
        // The password and trimmed name were captured as final locals, so the queued work uses the
        // values from the moment of the tap.
        mSelGlobalDevice.post(() -> {
            mSelGlobalDevice.openDevice();

            // The name is set only once the open succeeds. A failed open ends here with a
            // connection toast and the retry buttons.
            if (mSelGlobalDevice.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                if (!TextUtils.isEmpty(cameraName)) {
                    mSelGlobalDevice.setGeneralConfigDeviceNameJni(cameraName);
                }
            } else {
                mUIHandler.post(() -> {
                    runOnUiThread(() -> {
                        BCToast.showToast(getContext(), R.string.common_connection_failed);
                    });
                    mDescriptionProgressBar.hideImmediately();
                    showFailButtons();
                });
                return;
            }

            // A non-zero result means the request was not accepted, and no callback is subscribed
            // for this attempt.
            int result = mSelGlobalDevice.remoteModifyDevicePassword(newPassword);

            if (result != 0) {
                mUIHandler.post(() -> {
                    runOnUiThread(() -> {
                        BCToast.showToast(getContext(), R.string.remote_config_create_password_page_create_password_failed);
                    });
                    mDescriptionProgressBar.hideImmediately();
                    showFailButtons();
                });
                return;
            }

            // The callback compares against mSelGlobalDevice, so responses for other devices on
            // the same command are ignored.
            if (mChangePWCallback == null) {
                mChangePWCallback = (sender, rspCode, data) -> {
                    if (sender != mSelGlobalDevice) {
                        return;
                    }

                    // A timeout is handled the same as OK, so the new password is stored and the
                    // wizard advances even without a confirmed reply.
                    if (BC_RSP_CODE.E_BC_RSP_OK == rspCode || BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                        if (mSelGlobalDevice == null) {
                            Utility.showErrorTag();
                            return;
                        }

                        // The device is closed asynchronously and marked to be located in the
                        // device list. Only then are the new password and name written to it and
                        // persisted together, after which the done page is shown.
                        mSelGlobalDevice.closeDeviceAsync();
                        GlobalApplication.getInstance().setDeviceIDToLocateInListView(mSelGlobalDevice.getDeviceId());
                        mDescriptionProgressBar.hideImmediately();
                        mSelGlobalDevice.setPassword(newPassword);
                        mSelGlobalDevice.setDeviceName(cameraName);
                        GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mSelGlobalDevice);
                        goToSubFragment(new StepFourDoneFragment());
                    } else {
                        // Any other response code shows the failure toast and offers Retry and
                        // Skip again.
                        runOnUiThread(() -> {
                            BCToast.showToast(getContext(), R.string.remote_config_create_password_page_create_password_failed);
                        });
                        mDescriptionProgressBar.hideImmediately();
                        showFailButtons();
                    }
                };
            }
            // Subscribing scopes the callback to this device and the force-password command.
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_FORCE_PASSWORD,
                    mSelGlobalDevice, mChangePWCallback);
        });
    }

    /**
     * Posts to mUIHandler, so it can be called from the callback or any other thread. It relabels
     * Next as Retry and shows both buttons.
     */
    private void showFailButtons() {
        mUIHandler.post(() -> {
            mNextButton.setText(R.string.common_dialog_retry_button);
            mSkipButton.setVisibility(View.VISIBLE);
            mNextButton.setVisibility(View.VISIBLE);
        });
    }

}
