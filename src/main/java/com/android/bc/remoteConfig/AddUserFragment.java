/*
 * Builds a form for adding a user to the current device, with a username field, a password field
 * and a confirm field that are revalidated on every edit. Three checks drive the inline error
 * views and, together, whether the navigation bar's save button is clickable: the username is new
 * and 3 to 31 characters, the password has at least 6 characters, and the confirm field equals the
 * password. Saving posts a set-user command with the entered name and password and the level given
 * by setUserLevel. The subscribed callback goes back and asks the OnReLoadDataListener to reload
 * on success, or stops progress and shows a toast on failure. setUserLevel must be called before
 * the views are set up, because the heading text is chosen from it there.
 */
package com.android.bc.remoteConfig;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCToast;
import com.android.bc.component.CenterTitleDialogBuilder;
import com.android.bc.component.PasswordStrengthLayout;
import com.android.bc.component.RemoteEditLayout;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BCUser;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class AddUserFragment extends BaseRemoteLoadFragment {
    /**
     * Static, so one value is shared by every instance; callers set it before the page is shown,
     * and getTitleTextRes returns it.
     */
    public static int TITLE_RES;
    private RemoteEditLayout mUsernameItem;

    private EditText mPasswordEdit;

    private ImageView mPasswordEye;

    private ImageView mPasswordClear;

    private ImageView mPasswordLine;

    private TextView mPasswordLessSix;

    private EditText mConfirmPasswordEdit;

    private ImageView mConfirmPasswordEye;

    private ImageView mConfirmPasswordClear;

    private ImageView mConfirmDividerLine;

    private TextView mPasswordNotMatch;

    private PasswordStrengthLayout mStrengthLayout;

    /**
     * Subscription for the latest save's result. It is replaced on each save after the previous
     * one is unsubscribed, and it is unsubscribed when the page is destroyed.
     */
    private ICallbackDelegate mCallback;
    private OnReLoadDataListener mOnReLoadDataListener;
    /**
     * Sent as the new user's priority. It also picks the heading text, which is read only once,
     * when the views are found.
     */
    private int userLevel = 0;

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.user_add_page;
    }


    @Override
    protected void findContainerChildViews() {
        View view = getView();
        if (null == view) {
            return;
        }

        mUsernameItem = view.findViewById(R.id.username_item);
        mUsernameItem.setRightImageView(R.drawable.uesr_black);
        // The username field starts empty and accepts at most 31 characters, the same upper bound
        // that checkUsername enforces.
        mUsernameItem.setData("", "", Utility.getResString(R.string.common_username_placeholder),
                32 - 1, InputType.TYPE_CLASS_TEXT);
        mUsernameItem.setIsGravityLeft(true);

        mPasswordEdit = view.findViewById(R.id.input_password_edit);
        mPasswordEye = view.findViewById(R.id.input_password_eye);
        mPasswordClear = view.findViewById(R.id.input_password_clear);
        mPasswordLine = view.findViewById(R.id.input_password_line);
        mPasswordLessSix = view.findViewById(R.id.password_less_than_six);
        mConfirmPasswordEdit = view.findViewById(R.id.confirm_password_edit);
        mConfirmPasswordEye = view.findViewById(R.id.confirm_password_eye);
        mConfirmPasswordClear = view.findViewById(R.id.confirm_password_clear);
        mConfirmDividerLine = view.findViewById(R.id.confirm_password_line);
        mPasswordNotMatch = view.findViewById(R.id.password_not_match);
        mStrengthLayout = view.findViewById(R.id.password_strength_layout);

        mPasswordClear.setVisibility(View.GONE);
        mConfirmPasswordClear.setVisibility(View.GONE);

        // The filter caps both password fields at 31 characters, so checkPasswordLengthLimit only
        // has to check the minimum.
        mPasswordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                32 - 1)});
        mConfirmPasswordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                32 - 1)});

        TextView setTitle = view.findViewById(R.id.set_admin_user_tv);
        // Level 1 is the administrator
        if (1 == userLevel) {
            setTitle.setText(R.string.user_manage_set_administrator_message);
        } else {
            setTitle.setText(R.string.user_manage_set_user_message);
        }


        initListener();
        // Runs once while the fields are empty, so the save button starts unclickable.
        updateSaveButtonState();
    }


    public void setOnReLoadDataListener(OnReLoadDataListener onReLoadDataListener) {
        mOnReLoadDataListener = onReLoadDataListener;
    }


    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    @Override
    public boolean onBackPressed() {
        hideSoftInput();
        // The dialog appears only when the form could be saved; otherwise back falls through to
        // the base behavior. In the dialog, Cancel leaves without saving and OK saves, and
        // returning true consumes the back press.
        boolean saveAlertShow = checkUsername() && checkPasswordLengthLimit() && checkPasswordMatch();
        if (saveAlertShow) {
            new CenterTitleDialogBuilder(getContext())
                    .setTitle(R.string.remote_config_page_back_to_save_dialog_message)
                    .setNegativeButton(R.string.common_dialog_cancel_button, (dialog, which) -> backToLastFragment())
                    .setPositiveButton(R.string.common_dialog_ok_button,
                            (dialog, which) -> saveData()
                    )
                    .show();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected int getTitleTextRes() {
        return TITLE_RES;
    }


    @Override
    protected void onTitleRightButtonClick() {
    }


    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected boolean isHideContainerByDefault() {
        // The form container is visible from the start rather than after a load.
        return false;
    }


    @Override
    protected void callGetDataOnEnterPage() {
        // Nothing is fetched on entry, because refreshDataAndItems is empty.
        refreshDataAndItems();
    }


    @Override
    protected void removeCallbacksOnDestroy() {
        CMDSubscriptionCenter.unsubscribe(getDevice(), mCallback);
    }


    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    private void initListener() {
        // The edit-mode back action runs the same save-prompt check as the system back button. The
        // save action calls saveData directly and is made clickable only by updateSaveButtonState.
        mBCNavigationBar.showEditMode(view -> onBackPressed(), view -> saveData());

        // Username TextView
        mUsernameItem.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // checkUsername shows its own error under the field, and updateSaveButtonState
                // then re-runs all three checks.
                checkUsername();
                updateSaveButtonState();
            }
        });

        // Password EditText
        mPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button and strength meter are shown only while the field has text. The
                // match check runs here too, because editing the first field can make or break
                // equality with an unchanged confirm field.
                String inputPw = mPasswordEdit.getText().toString();
                if (TextUtils.isEmpty(inputPw)) {
                    mStrengthLayout.setVisibility(View.GONE);
                    mPasswordClear.setVisibility(View.GONE);
                } else {
                    mStrengthLayout.setVisibility(View.VISIBLE);
                    mPasswordClear.setVisibility(View.VISIBLE);
                }
                mStrengthLayout.checkPasswordStrength(inputPw);
                checkPasswordLengthLimit();
                checkPasswordMatch();
                updateSaveButtonState();
            }
        });

        // Right eye button on the password edit box
        mPasswordEye.setOnClickListener(view -> {
            // The eye's selected state means the password is shown as plain text; toggling it
            // swaps the transformation method.
            mPasswordEye.setSelected(!mPasswordEye.isSelected());
            if (mPasswordEye.isSelected()) {
                mPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Move the cursor to the end of the text
            if (!TextUtils.isEmpty(mPasswordEdit.getText().toString())) {
                mPasswordEdit.requestFocus();
                mPasswordEdit.setSelection(mPasswordEdit.getText().length());
            }
        });

        // Right delete button on the password edit box
        mPasswordClear.setOnClickListener(view -> mPasswordEdit.setText(""));

        // Confirm password EditText
        mConfirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(mConfirmPasswordEdit.getText().toString())) {
                    mConfirmPasswordClear.setVisibility(View.GONE);
                } else {
                    mConfirmPasswordClear.setVisibility(View.VISIBLE);
                }
                checkPasswordMatch();
                updateSaveButtonState();
            }
        });

        // Right eye button on the confirm password edit
        mConfirmPasswordEye.setOnClickListener(view -> {
            mConfirmPasswordEye.setSelected(!mConfirmPasswordEye.isSelected());
            if (mConfirmPasswordEye.isSelected()) {
                mConfirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mConfirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Move the cursor to the end of the text
            if (!TextUtils.isEmpty(mConfirmPasswordEdit.getText().toString())) {
                mConfirmPasswordEdit.requestFocus();
                mConfirmPasswordEdit.setSelection(mConfirmPasswordEdit.getText().length());
            }
        });

        // Right delete button on the confirm password edit
        mConfirmPasswordClear.setOnClickListener(view -> mConfirmPasswordEdit.setText(""));
    }

    private void updateSaveButtonState() {
        // The && short-circuits: when the username fails, the password checks do not run in this
        // call. Their error views are kept current by the text watchers, which call them directly.
        boolean saveClickable = checkUsername() && checkPasswordLengthLimit() && checkPasswordMatch();
        mBCNavigationBar.setRightTextViewClickable(saveClickable);
    }

    private boolean checkUsername() {
        String tmpUsername = mUsernameItem.getContent();
        // An empty name, or no current device, is invalid and shows no error. A null user list
        // also fails without a message, since uniqueness cannot be checked.
        if (!TextUtils.isEmpty(tmpUsername) && null != getDevice()) {
            ArrayList<BCUser> userList = getDevice().getUserList();
            if (null == userList) {
                return false;
            }
            // Exact, case-sensitive comparison against the existing names; a duplicate shows the
            // "exists" error.
            for (BCUser user : userList) {
                if (null != user.getUserName() && user.getUserName().equals(tmpUsername)) {
                    mUsernameItem.showError(R.string.common_username_exist);
                    return false;
                }
            }
            // Example: "ab" has 2 characters and shows the 3-character minimum error. "cam01" is
            // new and 5 characters long, so it passes the final bound of 31.
            if (tmpUsername.length() < 3) {
                String tipString = String.format(Utility.getResString(R.string.common_view_string_length_minimum_limit),
                        3);
                mUsernameItem.showError(tipString);
                return false;
            }
            // A name longer than 31 characters fails without a message.
            return tmpUsername.length() <= 32 - 1;
        }

        return false;
    }

    private boolean checkPasswordLengthLimit() {
        String tmpPassword = mPasswordEdit.getText().toString();
        // Three cases. An empty field hides the hint and restores the neutral divider but returns
        // false. Fewer than 6 characters, e.g. "abc12" (5), shows the minimum-6 hint with a red
        // divider. Six or more clears the hint and returns true. The neutral divider color follows
        // night mode.
        if (TextUtils.isEmpty(tmpPassword)) {
            mPasswordLessSix.setVisibility(View.GONE);
            mPasswordLine.setBackgroundColor(Utility.getResColor(Utility.getIsNightMode() ?
                    R.color.divider_424242 : R.color.divider1));
            return false;
        } else if (tmpPassword.length() < 6) {
            mPasswordLessSix.setText(String.format(Utility.getResString(R.string.common_view_string_length_minimum_limit), 6));
            mPasswordLessSix.setVisibility(View.VISIBLE);
            mPasswordLine.setBackgroundColor(Utility.getResColor(R.color.common_red_text));
        } else {
            mPasswordLessSix.setVisibility(View.GONE);
            mPasswordLine.setBackgroundColor(Utility.getResColor(Utility.getIsNightMode() ?
                    R.color.divider_424242 : R.color.divider1));
            return true;
        }
        return false;
    }

    // Check the input password and confirm password is match
    private boolean checkPasswordMatch() {
        String password = mPasswordEdit.getText().toString();
        String tmpConfirmPassword = mConfirmPasswordEdit.getText().toString();
        // An empty confirm field is neutral but invalid, so saving stays disabled until both
        // fields are filled and equal. Any difference, including a longer confirm value, shows the
        // mismatch hint in red.
        if (TextUtils.isEmpty(tmpConfirmPassword)) {
            mPasswordNotMatch.setVisibility(View.GONE);
            mConfirmDividerLine.setBackgroundColor(Utility.getResColor(Utility.getIsNightMode() ?
                    R.color.divider_424242 : R.color.divider1));
            return false;
        } else if (!password.equals(tmpConfirmPassword)) {
            mPasswordNotMatch.setText(Utility.getResString(R.string.common_password_not_match));
            mPasswordNotMatch.setVisibility(View.VISIBLE);
            mConfirmDividerLine.setBackgroundColor(Utility.getResColor(R.color.common_red_text));
        } else {
            mPasswordNotMatch.setVisibility(View.GONE);
            mConfirmDividerLine.setBackgroundColor(Utility.getResColor(Utility.getIsNightMode() ?
                    R.color.divider_424242 : R.color.divider1));
            return true;
        }
        return false;
    }

    private Device getDevice() {
        // Looked up from the global manager on every call rather than cached, so the checks and
        // the save use whichever device is current at that moment.
        return GlobalAppManager.getInstance().getCurrentGlDevice();
    }

    private void saveData() {
        hideSoftInput();
        Device device = getDevice();
        // With no current device, saving stops after the error tag, before any progress is shown.
        if (null == device) {
            Utility.showErrorTag();
            return;
        }
        setNavProgress(true);

        // Drops the subscription from a previous save, so only the latest callback handles the
        // result.
        if (mCallback != null)
            CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mCallback);
        mCallback = (context, repCode, bundle) -> {
            // Any non-OK code ends as a failure. On success, progress stops, the page goes back,
            // and then the listener is asked to reload.
            if (BC_RSP_CODE.E_BC_RSP_OK != repCode) {
                onModifyFailed();
                return;
            }
            setNavProgress(false);
            backToLastFragment();
            if (AddUserFragment.this.mOnReLoadDataListener != null) {
                AddUserFragment.this.mOnReLoadDataListener.onReload();
            }
        };
        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Runs through postAsync; it returns -1 without sending anything when the device
                // has no user list.
                if (null == device.getUserList()) {
                    Log.e(getClass().getName(), "(sendCommand) --- userList is null");
                    return -1;
                }
                // Single-element arrays carry the one user being added.
                String[] userName = new String[1];
                String[] passWord = new String[1];
                int[] type = new int[1];
                int[] priority = new int[1];
                userName[0] = mUsernameItem.getContent();
                passWord[0] = mPasswordEdit.getText().toString();
                // Type 1 adds the user
                type[0] = 1;
                // Priority comes from setUserLevel and defaults to 0.
                priority[0] = userLevel;


                return device.setUserCfgJni(userName, passWord, type, priority);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E e, int rspCode) {
                Log.d(getClass().getName(), "fortest (onFail) --- rep = " + rspCode);
                // A failure reported on the command path uses the same handler as a non-OK
                // response.
                onModifyFailed();
            }
        }, BC_CMD_E.E_BC_CMD_SET_USERCFG, mCallback);
    }

    private void onModifyFailed() {
        setNavProgress(false);
        // The toast is posted to the UI thread, so this can be reached from either failure path.
        runOnUiThread(() -> BCToast.showToast(getContext(), R.string.common_operate_failed));
    }


    /**
     * Implemented by the page that opened this one; onReload is called only after a successful
     * add, once the page has gone back.
     */
    interface OnReLoadDataListener {
        //user add success will reLoad data
        void onReload();
    }
}
