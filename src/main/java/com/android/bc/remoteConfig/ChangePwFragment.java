/*
 * Runs a screen that changes a password on a remote device, either the device's own login password
 * or one user's password. Three inputs are checked on each edit: the old password, a new password
 * of at least 6 characters, and a confirmation that must match. The save button, the back-press
 * save prompt and the save action all use the same three checks. On save, isUserModify picks the
 * path: the device path sends the password, subscribes mForcePasswordCallback and reads the
 * password back from mSentDevicePassword. The user path sends one user entry and answers in
 * mSetUserConfigCallback; whenever the changed login is the one the app is logged in with, both
 * paths close the device, store the new password, save it to the database and reopen the device.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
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
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCToast;
import com.android.bc.component.PasswordStrengthLayout;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BCUser;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * Modify user or device password page
 */
public class ChangePwFragment extends BaseRemoteLoadFragment {

    private static final String TAG = "ChangePwFragment";

    /**
     * Argument key; when true, saving sets the selected user's password instead of the device
     * password.
     */
    public static final  String CHANGE_PASSWORD_FROM_MODIFY_USER = "CHANGE_PASSWORD_FROM_MODIFY_USER";

    /**
     * Stays false when no arguments were given, so the device password path is the default.
     */
    private       boolean                   isUserModify     = false;
    // Old password controls
    private       EditText                  mOldPasswordEdit;
    private       ImageView                 mOldPasswordEye;
    private       ImageView                 mOldPasswordClear;
    private       ImageView                 mOldPasswordLine;
    private       TextView                  mOldPasswordText;
    private       PasswordStrengthLayout    mStrengthLayout;

    // Input the control of the new password
    private       EditText                  mNewPasswordEdit;
    private       ImageView                 mNewPasswordEye;
    private       ImageView                 mNewPasswordClear;
    private       ImageView                 mNewPasswordDividerLine;
    private       TextView                  mNewPasswordLessSix;

    // Confirm the control of the new password
    private       EditText                  mConfirmPasswordEdit;
    private       ImageView                 mConfirmPasswordEye;
    private       ImageView                 mConfirmPasswordClear;
    private       ImageView                 mConfirmDividerLine;
    private       TextView                  mPasswordNotMatch;

    /**
     * Optional; when set, it replaces the success toast and the back navigation after a device
     * password change.
     */
    private OnCreatePwSucceedListener mOnCreatePwSucceedListener;
    /**
     * User whose password is changed. When it is null the old password is always required, and the
     * user path stops before sending anything.
     */
    private BCUser mSelUser;
    /**
     * Kept so that a later save and removeCallbacksOnDestroy can unsubscribe this callback before
     * it is replaced.
     */
    private ICallbackDelegate mSetUserConfigCallback;
    /**
     * mForcePasswordCallback is a field with no access to the password passed to
     * modifyDevicePassword, so the password is saved here before the command is sent.
     */
    private String mSentDevicePassword;

    @Override
    protected void removeCallbacksOnDestroy() {
        // Both subscriptions are removed so that no callback reaches this fragment after it is
        // destroyed.
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mForcePasswordCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mSetUserConfigCallback);
    }

    @Override
    protected void callGetDataOnEnterPage() {
        setLoadMode(1);

        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        // Bundle.getBoolean returns false for a missing key, so the device password path is used
        // then.
        isUserModify = args.getBoolean(CHANGE_PASSWORD_FROM_MODIFY_USER);
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.change_password_layout;
    }

    @Override
    protected void findContainerChildViews() {
        View root = getView();
        if (root == null) {
            return;
        }

        mOldPasswordEdit = root.findViewById(R.id.old_password_edit);
        mOldPasswordEye = root.findViewById(R.id.old_password_eye);
        mOldPasswordClear = root.findViewById(R.id.old_password_clear);
        mOldPasswordLine = root.findViewById(R.id.old_password_line);
        mOldPasswordText = root.findViewById(R.id.old_password_not_match);
        LinearLayout mOldPswdLayout = root.findViewById(R.id.old_password_layout);
        // The old password is only asked for the user the device is logged in with
        if (mSelUser != null && !mSelUser.getUserName().equals(mSelGlobalDevice.getUserName())) {
            mOldPswdLayout.setVisibility(View.GONE);
            mOldPasswordLine.setVisibility(View.GONE);
        }

        mNewPasswordEdit = root.findViewById(R.id.input_password_edit);
        mNewPasswordEye = root.findViewById(R.id.input_password_eye);
        mNewPasswordClear = root.findViewById(R.id.input_password_clear);
        mNewPasswordDividerLine = root.findViewById(R.id.input_password_line);
        mNewPasswordLessSix = root.findViewById(R.id.new_password_less_than_six);

        mConfirmPasswordEdit = root.findViewById(R.id.confirm_password_edit);
        mConfirmPasswordEye = root.findViewById(R.id.confirm_password_eye);
        mConfirmPasswordClear = root.findViewById(R.id.confirm_password_clear);
        mConfirmDividerLine = root.findViewById(R.id.confirm_password_line);
        mPasswordNotMatch = root.findViewById(R.id.password_not_match);

        mStrengthLayout = root.findViewById(R.id.password_strength_layout);

        // The clear buttons start hidden while the inputs are empty
        mOldPasswordClear.setVisibility(View.GONE);
        mNewPasswordClear.setVisibility(View.GONE);
        mConfirmPasswordClear.setVisibility(View.GONE);

        // Limit the password length
        mOldPasswordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(31) });
        mNewPasswordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(31) });
        mConfirmPasswordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(31) });

        // All inputs are empty at this point, so the checks fail and the save button starts
        // disabled.
        updateSaveButtonState();

        initListener();
    }

    @Override
    public boolean onBackPressed() {
        hideSoftInput();
        // Ask whether to save when all password checks pass
        boolean needAutoSaveData = checkOldPassword() && checkPasswordLengthLimit() &&
                                   checkPasswordMatch();
        if (needAutoSaveData) {
            new BCDialogBuilder(getContext())
                    .setTitle(R.string.common_changePassword)
                    .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                    .setNegativeButton(R.string.common_dialog_cancel_button, (dialog, which) -> {
                        reportEvent("RemoteConfig", "dontSaveWhenClickCancelInPrivacyMask");
                        // Cancel the saving operation and directly back to the previous level
                        backToLastFragment();
                    })
                    .setPositiveButton(R.string.common_dialog_yes_button, (dialog, which) -> {
                        reportEvent("RemoteConfig", "saveSettingsWhenClickCancelInPrivacyMask");
                        // Save settings; leaving the page happens after a successful reply
                        onSavePressed();
                    })
                    .show();
            // Consume this back event
            return true;
        }
        // When the inputs are incomplete or invalid there is nothing to save, and the base class
        // handles the back press.
        return super.onBackPressed();
    }

    /**
     * Each input gets the same three parts: a text watcher that shows the clear button and re-runs
     * the checks, an eye that switches between plain and masked text, and a clear button that
     * empties the field.
     */
    private void initListener() {
        mOldPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(mOldPasswordEdit.getText().toString())) {
                    mOldPasswordClear.setVisibility(View.GONE);
                } else {
                    mOldPasswordClear.setVisibility(View.VISIBLE);
                }
                // Re-evaluated on each keystroke, so the save button follows the current input.
                updateSaveButtonState();
            }
        });
        mOldPasswordEdit.setOnFocusChangeListener((v, hasFocus) -> {
            // The error text for the old password is shown only when the field has no focus, so
            // this check runs again on leaving the field to show the error and on entering it to
            // hide the error.
            checkOldPassword();
        });
        mOldPasswordEye.setOnClickListener(v -> {
            // The eye's selected state means the text is shown in plain form.
            mOldPasswordEye.setSelected(!mOldPasswordEye.isSelected());
            if (mOldPasswordEye.isSelected()) {
                mOldPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mOldPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Puts the caret back at the end of the text after the display mode changes; an empty
            // field is left without focus.
            if (!TextUtils.isEmpty(mOldPasswordEdit.getText().toString())) {
                mOldPasswordEdit.requestFocus();
                mOldPasswordEdit.setSelection(mOldPasswordEdit.getText().length());
            }
        });
        mOldPasswordClear.setOnClickListener(v -> {
            // Setting empty text fires afterTextChanged, which hides this button and refreshes the
            // save state.
            mOldPasswordEdit.setText("");
        });

        mNewPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hide the strength view and clear button for an empty password
                String newPassword = mNewPasswordEdit.getText().toString();
                if (TextUtils.isEmpty(newPassword)) {
                    mStrengthLayout.setVisibility(View.GONE);
                    mNewPasswordClear.setVisibility(View.GONE);
                } else {
                    mStrengthLayout.setVisibility(View.VISIBLE);
                    mNewPasswordClear.setVisibility(View.VISIBLE);
                }

                // Strength is updated even for empty text; the strength layout is already hidden
                // in that case.
                mStrengthLayout.checkPasswordStrength(newPassword);
                checkPasswordLengthLimit();
                // The confirmation is compared against the new password, so editing the new
                // password can change whether they match.
                checkPasswordMatch();
                updateSaveButtonState();
            }
        });
        mNewPasswordEye.setOnClickListener(v -> {
            mNewPasswordEye.setSelected(!mNewPasswordEye.isSelected());
            if (mNewPasswordEye.isSelected()) {
                mNewPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mNewPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            if (!TextUtils.isEmpty(mNewPasswordEdit.getText().toString())) {
                mNewPasswordEdit.requestFocus();
                mNewPasswordEdit.setSelection(mNewPasswordEdit.getText().length());
            }
        });
        mNewPasswordClear.setOnClickListener(v -> {
            mNewPasswordEdit.setText("");
        });

        mConfirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(mConfirmPasswordEdit.getText().toString())) {
                    mConfirmPasswordClear.setVisibility(View.GONE);
                } else {
                    mConfirmPasswordClear.setVisibility(View.VISIBLE);
                }
                // Only the match check runs here; the length hint belongs to the new password
                // field and does not change when the confirmation is edited.
                checkPasswordMatch();
                updateSaveButtonState();
            }
        });
        mConfirmPasswordEye.setOnClickListener(v -> {
            mConfirmPasswordEye.setSelected(!mConfirmPasswordEye.isSelected());
            if (mConfirmPasswordEye.isSelected()) {
                mConfirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mConfirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            if (!TextUtils.isEmpty(mConfirmPasswordEdit.getText().toString())) {
                mConfirmPasswordEdit.requestFocus();
                mConfirmPasswordEdit.setSelection(mConfirmPasswordEdit.getText().length());
            }
        });
        mConfirmPasswordClear.setOnClickListener(v -> {
            mConfirmPasswordEdit.setText("");
        });
    }

    /**
     * Guards saves from both the navigation bar and the back dialog, since either can be reached
     * while a check fails.
     */
    private void onSavePressed() {
        // Check password
        boolean onCheck = checkOldPassword() && checkPasswordLengthLimit() && checkPasswordMatch();
        if (!onCheck) {
            return;
        }

        changePasswordAction();
    }

    /**
     * Runs all three checks, which also refresh their hint texts and divider colours.
     */
    private void updateSaveButtonState() {
        // The right button is activated only when the check passes
        boolean passwordDidPassCheck = checkOldPassword() && checkPasswordLengthLimit() &&
                                       checkPasswordMatch();

        mBCNavigationBar.getRightTextView().setEnabled(passwordDidPassCheck);
        // The colour is always blue; the disabled state is shown only by the 0.4 alpha.
        mBCNavigationBar.getRightTextView().setTextColor(Utility.getResColor(R.color.common_blue));
        mBCNavigationBar.getRightTextView().setAlpha(passwordDidPassCheck ? 1 : 0.4f);
    }

    @Override
    protected int getTitleTextRes() {
        // A device whose current password still equals its default gets the "create password"
        // title, for example a default of "x" with a current password of "x"; any other device
        // gets "change password".
        return (mSelGlobalDevice != null && mSelGlobalDevice.getDefaultPassword().equals(mSelGlobalDevice.getPassword()))
                ? R.string.common_password_create_password_description
                : R.string.common_changePassword;
    }

    @Override
    protected void setListener() {
        super.setListener();

        // The left action goes through onBackPressed, so it also offers to save; the right action
        // saves.
        mBCNavigationBar.showEditMode(v -> onBackPressed(), v -> onSavePressed());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /************************************* DATA *************************************/

    public void setSelUser(BCUser selUser) {
        mSelUser = selUser;
    }

    /**
     * Check whether the original Password is correct
     *
     * @return Whether the check is passed
     */
    private boolean checkOldPassword() {
        // Several outcomes follow. When the field has focus, any error shown is hidden first.
        // Another user passes at once. Empty text fails without a hint. When the device still uses
        // its default password, any non-empty text passes. Otherwise the text must equal the
        // stored password. For example, with "abc123" stored, typing "abc12" returns false and
        // shows nothing while focused; once focus leaves, the focus listener calls this again and
        // the red hint appears.
        String oldPassword = mOldPasswordEdit.getText().toString();

        if (mOldPasswordEdit.hasFocus()) {
            mOldPasswordText.setVisibility(View.GONE);
            mOldPasswordLine.setBackgroundColor(Utility.getResColor(Utility.getIsNightMode() ? R.color.divider_424242 : R.color.divider1));
        }

        // The old password is not checked for users other than the logged-in one
        if (mSelUser != null && !mSelUser.getUserName().equals(mSelGlobalDevice.getUserName())) {
            mOldPasswordText.setVisibility(View.GONE);
            mOldPasswordLine.setBackgroundColor(Utility.getResColor(Utility.getIsNightMode() ? R.color.divider_424242 : R.color.divider1));
            return true;
        }

        // Empty input fails without a hint, so an untouched field does not show as an error.
        if (!TextUtils.isEmpty(oldPassword)) {
            if (mSelGlobalDevice.getDefaultPassword().equals(mSelGlobalDevice.getPassword())
                    || oldPassword.equals(mSelGlobalDevice.getPassword())) {
                if (!mOldPasswordEdit.hasFocus()) {
                    // Clear error tips when the input box has no focus
                    mOldPasswordText.setVisibility(View.GONE);
                    mOldPasswordLine.setBackgroundColor(Utility.getResColor(Utility.getIsNightMode() ? R.color.divider_424242 : R.color.divider1));
                }
                return true;
            } else {
                if (!mOldPasswordEdit.hasFocus()) {
                    // Display error tips when the input box has no focus
                    mOldPasswordText.setText(Utility.getResString(R.string.remote_config_modify_password_page_old_password_error));
                    mOldPasswordText.setVisibility(View.VISIBLE);
                    mOldPasswordLine.setBackgroundColor(Utility.getResColor(R.color.common_red_text));
                }
                return false;
            }
        } else {
            mOldPasswordText.setVisibility(View.GONE);
            mOldPasswordLine.setBackgroundColor(Utility.getResColor(Utility.getIsNightMode() ? R.color.divider_424242 : R.color.divider1));
            return false;
        }
    }

    /**
     * Check password length restrictions
     *
     * @return Whether the check is passed
     */
    private boolean checkPasswordLengthLimit() {
        // Empty input fails silently. Text shorter than 6 characters fails and shows the minimum
        // length, filled into the string's format argument. Longer text passes. For example,
        // "abc12" is 5 characters long and fails, while "abc123" passes.
        String newPassword = mNewPasswordEdit.getText().toString();

        if (TextUtils.isEmpty(newPassword)) {
            mNewPasswordLessSix.setVisibility(View.GONE);
            mNewPasswordDividerLine.setBackgroundColor(Utility.getResColor(Utility.getIsNightMode() ? R.color.divider_424242 : R.color.divider1));
            return false;
        }

        if (newPassword.length() < 6) {
            String alertString = String.format(Utility.getResString(R.string.common_view_string_length_minimum_limit), 6);
            mNewPasswordLessSix.setText(alertString);
            mNewPasswordLessSix.setVisibility(View.VISIBLE);
            mNewPasswordDividerLine.setBackgroundColor(Utility.getResColor(R.color.common_red_text));
            return false;
        } else {
            mNewPasswordLessSix.setVisibility(View.GONE);
            mNewPasswordDividerLine.setBackgroundColor(Utility.getResColor(Utility.getIsNightMode() ? R.color.divider_424242 : R.color.divider1));
        }
        return true;
    }

    /**
     * Detect whether the input and confirm passwords are consistent
     *
     * @return Whether the check is passed
     */
    private boolean checkPasswordMatch() {
        // Only the confirmation field decides whether a hint is shown. An empty confirmation fails
        // silently even if the new password is filled, and two empty fields also fail. Otherwise
        // the check needs an exact, case-sensitive match.
        String newPassword1 = mNewPasswordEdit.getText().toString();
        String newPassword2 = mConfirmPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(newPassword2)) {
            mPasswordNotMatch.setVisibility(View.GONE);
            mConfirmDividerLine.setBackgroundColor(Utility.getResColor(Utility.getIsNightMode() ? R.color.divider_424242 : R.color.divider1));
            return false;
        } else {
            if (!newPassword1.equals(newPassword2)) {
                mPasswordNotMatch.setText(Utility.getResString(R.string.common_password_not_match));
                mPasswordNotMatch.setVisibility(View.VISIBLE);
                mConfirmDividerLine.setBackgroundColor(Utility.getResColor(R.color.common_red_text));
                return false;
            } else {
                mPasswordNotMatch.setVisibility(View.GONE);
                mConfirmDividerLine.setBackgroundColor(Utility.getResColor(Utility.getIsNightMode() ? R.color.divider_424242 : R.color.divider1));
                return true;
            }
        }
    }

    /**
     * Modify the password command
     */
    private void changePasswordAction() {
        // The progress indicator stays on until a success or failure callback, or the guard in
        // modifyUserPassword, turns it off.
        hideSoftInput();
        // Show progress
        setNavProgress(true);

        String newPassword = mNewPasswordEdit.getText().toString();
        if (isUserModify) {
            modifyUserPassword(newPassword);
        } else {
            modifyDevicePassword(newPassword);
        }
    }

    /**
     * Modify the password command
     */
    private void modifyDevicePassword(String newPassword) {
        if (mSelGlobalDevice == null) {
            Utility.showErrorTag();
            return;
        }
        int failedTipMessage;
        // The failure message is chosen here, before the device password changes, so it still
        // matches whether the user was creating or changing the password.
        if (mSelGlobalDevice.getDefaultPassword().equals(mSelGlobalDevice.getPassword())) {
            failedTipMessage = R.string.remote_config_create_password_page_create_password_failed;
        } else {
            failedTipMessage = R.string.remote_config_modify_password_page_modifying_password_failed;
        }

        mSentDevicePassword = newPassword;
        // The device is opened first. A failure code returned at once shows the error without
        // subscribing. On success the fragment waits for the result of the force-password command.
        mSelGlobalDevice.post(() -> {
            // open devices
            if (!openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice)) {
                return;
            }
            int ret = mSelGlobalDevice.remoteModifyDevicePassword(newPassword);
            if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                showFailed(failedTipMessage);
                return;
            }
            // Subscribe to the result of the command on the device thread
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_FORCE_PASSWORD, mSelGlobalDevice,
                                            mForcePasswordCallback);
        });
    }

    /**
     * The guard also turns the progress indicator off, since changePasswordAction turned it on
     * before calling here.
     */
    private void modifyUserPassword(String newPassword) {
        if (mSelUser == null || mSelUser.getUserName() == null ||
                mSelGlobalDevice == null) {
            Log.e(TAG, "saveData mSelUser is null");
            setNavProgress(false);
            return;
        }

        // Removing the old callback before making a new one keeps a repeated save from leaving two
        // callbacks subscribed.
        if (mSetUserConfigCallback != null) {
            CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mSetUserConfigCallback);
        }

        // Construct the callback of the command
        mSetUserConfigCallback = (device, rspCode, extraData) -> {
            // Any code other than OK counts as a failure, and the user stays on the page.
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                setNavProgress(false);
                showFailed(R.string.common_operate_failed);
                return;
            }
            // If the logged-in user was modified, reconnect the device with the new password
            if (mSelUser != null && mSelUser.getUserName().equals(mSelGlobalDevice.getUserName())) {
                mSelGlobalDevice.post(() -> {
                    // close device
                    mSelGlobalDevice.closeDevice();

                    // Store the new password on the device
                    mSelGlobalDevice.setPassword(newPassword);
                    // Synchronously modify the password in the data table
                    GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mSelGlobalDevice);

                    // reopen device
                    mSelGlobalDevice.openDeviceAsync();
                });
            }
            // Both cases leave the page here, whether or not a reconnect was posted.
            setNavProgress(false);
            backToLastFragment();
            Utility.showToast(R.string.common_password_change_password_succeed);
        };

        // The password is set asynchronously
        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Get a user list
                ArrayList<BCUser> userSdkList = mSelGlobalDevice.getUserList();
                // An empty or missing user list returns -1 without calling setUserCfgJni.
                if (userSdkList == null || userSdkList.size() == 0) {
                    Log.e(TAG, "sendCommand userList is null");
                    return -1;
                }
                // Set the password of the selected user only
                String[] devNames = new String[1];
                String[] devPwds = new String[1];
                int[] devTypes = new int[1];
                int[] devPris = new int[1];
                // Each matching name overwrites the single slot, so with duplicate names the last
                // match is used. The stored password is then replaced by the new one.
                for (int i = 0; i < userSdkList.size(); i++) {
                    if (mSelUser.getUserName().equals(userSdkList.get(i).getUserName())) {
                        devNames[0] = userSdkList.get(i).getUserName();
                        devPwds[0] = userSdkList.get(i).getPassword();
                        devPris[0] = userSdkList.get(i).getPriority();
                        devPwds[0] = newPassword;
                        devTypes[0] = 3;
                    }
                }
                // The name stays null when no user in the list matches the selected user name.
                if (devNames[0] == null || devPwds[0] == null) {
                    return -1;
                }
                return mSelGlobalDevice.setUserCfgJni(devNames, devPwds, devTypes, devPris);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E reason, int rspCode) {
                Log.d(TAG, "saveData onFail rep = " + rspCode);
                setNavProgress(false);
                showFailed(R.string.common_operate_failed);
            }
        }, BC_CMD_E.E_BC_CMD_SET_USERCFG, mSetUserConfigCallback);
    }

    /**
     * Set the password callback
     */
    ICallbackDelegate mForcePasswordCallback = (device, rspCode, extraData) -> {
        if (BC_RSP_CODE.E_BC_RSP_OK == rspCode || BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
            if (device != mSelGlobalDevice) {
                return;
            }
            if (mSelGlobalDevice == null) {
                Utility.showErrorTag();
                return;
            }
            // Synchronously modify the password in the data table
            mSelGlobalDevice.closeDeviceAsync();
            String newPassword = mSentDevicePassword;
            mSelGlobalDevice.post(() -> {
                mSelGlobalDevice.setPassword(newPassword);
                GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mSelGlobalDevice);
                mSelGlobalDevice.openDeviceAsync();
            });
            setNavProgress(false);

            // A listener supplied by the caller takes over completely; no toast or navigation
            // happens here.
            if (mOnCreatePwSucceedListener != null) {
                mOnCreatePwSucceedListener.onPwCreateSucceed();
            } else {
                Utility.showToast(R.string.common_password_change_password_succeed);
                GlobalApplication.getInstance()
                        .setDeviceIDToLocateInListView(mSelGlobalDevice.getDeviceId());
                // Devices that support adding and removing users go back two pages; others go back
                // one.
                if (mSelGlobalDevice.isSupportUserAddDel()) {
                    // Go back two pages
                    backToMoreFragment(2);
                } else {
                    backToLastFragment();
                }
            }
        } else {
            // In the failure branch, the message is chosen by comparing the default and current
            // passwords at callback time.
            if (device != mSelGlobalDevice) {
                return;
            }
            setNavProgress(false);
            if (mSelGlobalDevice == null) {
                Utility.showErrorTag();
                return;
            }

            String message = mSelGlobalDevice.getDefaultPassword().equals(mSelGlobalDevice.getPassword())
                             ? Utility.getResString(R.string.remote_config_create_password_page_create_password_failed)
                             : Utility.getResString(R.string.remote_config_modify_password_page_modifying_password_failed);
            BCToast.showToast(getContext(), message);
        }
    };

    /**
     * Called when the password is created and changed
     */
    public interface OnCreatePwSucceedListener {
        void onPwCreateSucceed();
    }

    public void setOnCreatePwSucceedListener(OnCreatePwSucceedListener listener) {
        mOnCreatePwSucceedListener = listener;
    }

    /**
     * Does nothing; the inputs are the page's only state.
     */
    @Override
    protected void refreshDataAndItems() {

    }

    /**
     * Does nothing; the save action is wired up in setListener through showEditMode.
     */
    @Override
    protected void onTitleRightButtonClick() {

    }

    /**
     * Returns false without acting on the hidden state.
     */
    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }
}
