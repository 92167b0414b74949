/*
 * Lets the user set a new device password during setup and applies it to the device. Both fields
 * are checked on every edit: the password must be 6 to 31 characters and the confirmation must
 * match, and only then is Next enabled. Next opens the device, sends the new password, and
 * subscribes mChangePasswordListener to the force-password command. An OK response stores the new
 * password and moves on. A timeout is settled by logging in with the new password and then, if
 * needed, the old one, and the saved password follows whichever outcome is found.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.PasswordStrengthLayout;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

public class InitPasswordFragment extends InitStepBaseFragment {
    private EditText mInputEdit;
    private ImageView mInputEye;
    private ImageView mInputClear;
    private ImageView mInputDividerLine;
    private TextView mPasswordLessSix;

    private EditText mConfirmEdit;
    private ImageView mConfirmEye;
    private ImageView mConfirmClear;
    private TextView mPasswordNotMatch;
    private ImageView mConfirmDividerLine;

    private PasswordStrengthLayout mStrengthLayout;

    private BCLoadButton mNextBtn;

    /**
     * newPassword is captured when Next is pressed. oldPassword is the one the device opened with
     * and is restored if the change cannot be confirmed.
     */
    private String newPassword = "";
    private String oldPassword = "";

    /**
     * Ignores responses from other devices. A timeout is not treated as failure; the login
     * attempts in loginWithNewPwAgain decide what happened.
     */
    private final ICallbackDelegate mChangePasswordListener = (sender, err, param) -> {
        if (sender != mSelDevice) {
            return;
        }

        if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == err) {
            loginWithNewPwAgain();
            return;
        } else if (BC_RSP_CODE.E_BC_RSP_OK != err) {
            showFailed();
            return;
        } else {
            if (mSelDevice == null) {
                Utility.showErrorTag();
                return;
            }

            onChangeSuccess();
        }
    };

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.init_pw_layout;
    }

    @Override
    protected void init() {
        View view = getView();
        if (view == null) {
            return;
        }
        try {
            // The device comes from the fragment arguments, and a failure here is only logged.
            mSelDevice = (Device) getArguments().getParcelable("DEVICE_OBJ");
            oldPassword = mSelDevice.getPassword();
        } catch (Exception e) {
            Log.e(getClass().getName(), "init() e:" + e.getMessage());
        }

        TextView stepTv = view.findViewById(R.id.step_tv);
        stepTv.setText(getCurrentStepString());
        LinearLayout defaultDeviceAccount = view.findViewById(R.id.default_device_account);
        ImageView defaultAccountDividerLine = view
                .findViewById(R.id.default_account_divider_line);

        // The default-account row is shown only for devices with user version 1 or higher that are
        // not battery devices.
        if (mSelDevice.getUserVersionSDK() >= 1 && !mSelDevice.isBatteryDevice()) {
            defaultDeviceAccount.setVisibility(View.VISIBLE);
            defaultAccountDividerLine.setVisibility(View.VISIBLE);
        } else {
            defaultDeviceAccount.setVisibility(View.GONE);
            defaultAccountDividerLine.setVisibility(View.GONE);
        }

        mInputEdit = view.findViewById(R.id.input_password_edit);
        mInputEye = view.findViewById(R.id.input_password_eye);
        mInputClear = view.findViewById(R.id.input_password_clear);
        mInputDividerLine = view.findViewById(R.id.input_password_line);
        mPasswordLessSix = view.findViewById(R.id.password_length_less_than_six);

        mConfirmEdit = view.findViewById(R.id.confirm_password_edit);
        mConfirmEye = view.findViewById(R.id.confirm_password_eye);
        mConfirmClear = view.findViewById(R.id.confirm_password_clear);
        mPasswordNotMatch = view.findViewById(R.id.password_not_match);
        mConfirmDividerLine = view.findViewById(R.id.confirm_password_line);

        mStrengthLayout = view.findViewById(R.id.password_strength_layout);

        mNextBtn = view.findViewById(R.id.next_btn);
        // Next starts disabled until both checks pass.
        mNextBtn.setEnabled(false);

        mInputClear.setVisibility(View.GONE);
        mConfirmClear.setVisibility(View.GONE);

        // Caps both fields at 31 characters. Together with the 6-character minimum checked below,
        // this gives an accepted length of 6 to 31.
        mInputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(31)});
        mConfirmEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(31)});

        this.initListener();
    }

    private void initListener() {
        mInputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Editing the first field also re-runs the match check, so a confirmation that no
                // longer matches shows its error at once.
                String inputPassword = mInputEdit.getText().toString();
                if (TextUtils.isEmpty(inputPassword)) {
                    mStrengthLayout.setVisibility(View.GONE);
                    mInputClear.setVisibility(View.GONE);
                } else {
                    mStrengthLayout.setVisibility(View.VISIBLE);
                    mInputClear.setVisibility(View.VISIBLE);
                }
                // Strength is rated on every change, including an empty string.
                mStrengthLayout.checkPasswordStrength(inputPassword);

                checkPasswordMatch();
                // Next is enabled only when both the length check and the match check pass.
                mNextBtn.setEnabled(checkPasswordLengthLimit() && checkPasswordMatch());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        mInputEye.setOnClickListener((View v) -> {
            // A selected eye shows the text plainly. Afterwards the cursor is moved to the end of
            // the text.
            mInputEye.setSelected(!mInputEye.isSelected());
            if (mInputEye.isSelected()) {
                mInputEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mInputEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            if (!TextUtils.isEmpty(mInputEdit.getText().toString())) {
                mInputEdit.requestFocus();
                mInputEdit.setSelection(mInputEdit.getText().length());
            }
        });

        mInputClear.setOnClickListener((View v) -> mInputEdit.setText(""));

        mConfirmEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String confirmPassword = mConfirmEdit.getText().toString();
                if (TextUtils.isEmpty(confirmPassword)) {
                    mConfirmClear.setVisibility(View.GONE);
                } else {
                    mConfirmClear.setVisibility(View.VISIBLE);
                }

                checkPasswordMatch();
                mNextBtn.setEnabled(checkPasswordLengthLimit() && checkPasswordMatch());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        mConfirmEye.setOnClickListener((View v) -> {
            mConfirmEye.setSelected(!mConfirmEye.isSelected());
            if (mConfirmEye.isSelected()) {
                mConfirmEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mConfirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            if (!TextUtils.isEmpty(mConfirmEdit.getText().toString())) {
                mConfirmEdit.requestFocus();
                mConfirmEdit.setSelection(mConfirmEdit.getText().length());
            }
        });

        mConfirmClear.setOnClickListener((View v) -> mConfirmEdit.setText(""));

        mNextBtn.setOnClickListener((View v) -> changePasswordAction());
    }

    /**
     * Returns true only for 6 or more characters. For example, a 5-character entry shows the
     * minimum-length error with 6 filled in and turns the divider red. An empty field returns
     * false without an error, and the normal divider colour follows night mode.
     */
    private boolean checkPasswordLengthLimit() {
        String inputPassword = mInputEdit.getText().toString();
        if (TextUtils.isEmpty(inputPassword)) {
            mPasswordLessSix.setVisibility(View.GONE);
            mInputDividerLine.setBackgroundColor(Utility.getResColor(
                    !Utility.getIsNightMode() ? R.color.divider1 : R.color.divider_424242));
            return false;
        } else if (inputPassword.length() < 6) {
            mPasswordLessSix.setText(String.format(Utility.getResString(
                    R.string.common_view_string_length_minimum_limit), 6));
            mPasswordLessSix.setVisibility(View.VISIBLE);
            mInputDividerLine.setBackgroundColor(Utility.getResColor(R.color.common_red_text));
            return false;
        } else {
            mPasswordLessSix.setVisibility(View.GONE);
            mInputDividerLine.setBackgroundColor(Utility.getResColor(
                    !Utility.getIsNightMode() ? R.color.divider1 : R.color.divider_424242));
            return true;
        }
    }

    /**
     * An empty confirmation returns false with no error shown. A non-empty one that differs from
     * the first field shows the mismatch error and turns the divider red.
     */
    private boolean checkPasswordMatch() {
        String inputPassword = mInputEdit.getText().toString();
        String confirmPassword = mConfirmEdit.getText().toString();

        if (TextUtils.isEmpty(confirmPassword)) {
            mPasswordNotMatch.setVisibility(View.GONE);
            mConfirmDividerLine.setBackgroundColor(Utility.getResColor(
                    !Utility.getIsNightMode() ? R.color.divider1 : R.color.divider_424242));
            return false;
        } else if (!inputPassword.equals(confirmPassword)) {
            mPasswordNotMatch.setText(Utility.getResString(R.string.common_password_not_match));
            mPasswordNotMatch.setVisibility(View.VISIBLE);
            mConfirmDividerLine.setBackgroundColor(Utility.getResColor(R.color.common_red_text));
            return false;
        } else {
            mPasswordNotMatch.setVisibility(View.GONE);
            mConfirmDividerLine.setBackgroundColor(Utility.getResColor(
                    !Utility.getIsNightMode() ? R.color.divider1 : R.color.divider_424242));
            return true;
        }
    }

    @Override
    public void onDestroy() {
        CMDSubscriptionCenter.unsubscribe(mSelDevice, mChangePasswordListener);
        super.onDestroy();
    }

    @Override
    protected void onWillGoToSubFragment() {
        // Hides the keyboard before a sub-page opens.
        hideSoftInput();
        super.onWillGoToSubFragment();
    }

    /**
     * The device is opened asynchronously, and only on success are the modify command posted and
     * the listener subscribed. An open error or a wrong password ends in the failure state.
     */
    private void changePasswordAction() {
        hideSoftInput();
        if (mSelDevice == null) {
            Utility.showErrorTag();
            return;
        }
        newPassword = mInputEdit.getText().toString();
        setIsLoading(true);
        mSelDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                // Saved here so loginWithOldPw can restore the password the device actually opened
                // with.
                oldPassword = mSelDevice.getPassword();
                mSelDevice.post(() -> {
                    int rtn = mSelDevice.remoteModifyDevicePassword(newPassword);
                    // A failure that gets no callback is reported at once. Otherwise the listener
                    // subscribed below receives the outcome.
                    if (BC_RSP_CODE.isFailedNoCallback(rtn)) {
                        showFailed();
                    }
                });
                CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_FORCE_PASSWORD, mSelDevice,
                        mChangePasswordListener);
            }

            @Override
            public void onError(int errorCode) {
                showFailed();
            }

            @Override
            public void onWrongPassword() {
                showFailed();
            }
        });
    }

    /**
     * Blocks touches while the request is in flight, in step with the button spinner.
     */
    private void setIsLoading(boolean isLoading) {
        if (isLoading) {
            mNextBtn.showLoading();
        } else {
            mNextBtn.stopLoading();
        }
        setIsBlockTouchEvent(isLoading);
    }

    /**
     * Posted to the UI thread because it is reached from device callbacks and posted tasks.
     */
    private void showFailed() {
        runOnUiThread(() -> {
            setIsLoading(false);
            showSetupFailed();
        });
    }

    /**
     * Reconnects with the new password. It closes the device, saves the password to the database
     * and SDK, reopens the device without waiting for the result, then continues.
     */
    private void onChangeSuccess() {
        mSelDevice.closeDeviceAsync();
        mSelDevice.setPassword(newPassword);
        GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mSelDevice);
        mSelDevice.openDeviceAsync();
        setIsLoading(false);
        goNextPage();
    }

    /**
     * Called after a timeout. If the new password logs in, the change took effect. If it is
     * rejected as wrong, the old password is saved back and the failure is shown. Any other error
     * moves on to trying the old password.
     */
    private void loginWithNewPwAgain() {
        mSelDevice.closeDeviceAsync();
        mSelDevice.setPassword(newPassword);
        GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mSelDevice);
        mSelDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                Log.d(this.getClass().getName(), "fortest (onSuccess) --- loginWithNewPwAgain");
                onChangeSuccess();
            }

            @Override
            public void onError(int errorCode) {
                loginWithOldPw();
            }

            @Override
            public void onWrongPassword() {
                mSelDevice.closeDeviceAsync();
                mSelDevice.setPassword(oldPassword);
                GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mSelDevice);
                showFailed();
            }
        });
    }

    /**
     * Decides by the old password. If it still works, the change did not happen and the step
     * fails. If the device rejects it as wrong, the change is taken as done and onChangeSuccess
     * runs. Other errors also end in failure.
     */
    private void loginWithOldPw() {
        mSelDevice.closeDeviceAsync();
        mSelDevice.setPassword(oldPassword);
        GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mSelDevice);
        mSelDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                showFailed();
            }

            @Override
            public void onError(int errorCode) {
                showFailed();
            }

            @Override
            public void onWrongPassword() {
                onChangeSuccess();
            }
        });

    }

}
