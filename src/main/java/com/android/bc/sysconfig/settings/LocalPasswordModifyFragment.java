/*
 * Changes the app password using three fields: current, new and confirm, each capped at 32
 * characters. onSave runs its checks in a fixed order: the current password's MD5 must match the
 * stored hash, new must equal confirm, and new must have at least 4 characters. Only the first
 * failing check's tip is shown. On success the MD5 of the new password is stored, the enabled flag
 * is set true and the screen closes. Typing in any field hides the tip.
 */
package com.android.bc.sysconfig.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.EditLocalPasswordItem;
import com.android.bc.global.GlobalApplication;
import com.android.bc.passwordmanager.LocalPasswordManager;
import com.android.bc.util.Utility;

/**
 * Modify app password fragment.
 */
public class LocalPasswordModifyFragment extends BCFragment {
    private static final String TAG = "LocalPasswordModifyFragment";

    EditLocalPasswordItem mPasswordItem;
    EditLocalPasswordItem mNewPasswordItem;
    EditLocalPasswordItem mPasswordConfirmItem;

    View mTipContainer;

    TextView mTipTextView;
    TextView mSubTitleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_password_modify, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setListeners();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        backToLastFragment();
        return true;
    }

    private void findViews() {
        mPasswordItem = (EditLocalPasswordItem) getView().findViewById(R.id.edt_password);
        mPasswordItem.getEditText().setHint(R.string.common_password_password_description);
        // setFilters replaces the EditText's filter list, so this 32-character cap is the only
        // filter on the field.
        mPasswordItem.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

        mNewPasswordItem = (EditLocalPasswordItem) getView().findViewById(R.id.edt_new_password);
        mNewPasswordItem.getEditText().setHint(R.string.remote_config_password_page_new_password_tip);
        mNewPasswordItem.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

        mPasswordConfirmItem = (EditLocalPasswordItem) getView().findViewById(R.id.edt_new_password_confirm);
        mPasswordConfirmItem.getEditText().setHint(R.string.common_password_confirm_password_description);
        mPasswordConfirmItem.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

        mTipContainer = getView().findViewById(R.id.container_tip);
        mTipContainer.setVisibility(View.GONE);

        // The view with id tv_device_id is reused here as a subtitle showing the modify-password
        // tip text.
        mSubTitleText = (TextView) getView().findViewById(R.id.tv_device_id);
        mSubTitleText.setText(R.string.sidebar_settings_modify_password_page_tip);
        mTipTextView = (TextView) getView().findViewById(R.id.tv_tip);
    }

    private void setListeners() {
        BCNavigationBar nav = (BCNavigationBar) getView().findViewById(R.id.nav);
        nav.setTitle(R.string.sidebar_settings_modify_password_page_title);
        nav.showEditMode(v -> backToLastFragment(), view -> onSave());

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hideTip();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // One watcher is shared by all three fields, so an edit in any of them clears the current
        // error.
        mPasswordItem.getEditText().addTextChangedListener(watcher);
        mNewPasswordItem.getEditText().addTextChangedListener(watcher);
        mPasswordConfirmItem.getEditText().addTextChangedListener(watcher);
    }

    private void onSave() {
        LocalPasswordManager passwordManager = GlobalApplication.getInstance().getLocalPasswordManager();

        String oldPwsdMD5 = passwordManager.getLocalPassword();

        String oldPwsdInput = mPasswordItem.getEditText().getText().toString();
        String newPwsdInput = mNewPasswordItem.getEditText().getText().toString();
        String confirmPwd = mPasswordConfirmItem.getEditText().getText().toString();

        String oldPwsdInputMD5 = Utility.getMD5(oldPwsdInput);
        // The new hash is computed up front but is stored only when every check passes.
        String newPwsdInputMD5 = Utility.getMD5(newPwsdInput);
        // The order decides which tip appears. A wrong current password together with mismatched
        // new entries shows only the wrong-password tip.
        if (!oldPwsdInputMD5.equals(oldPwsdMD5)) {
            showTip(R.string.sidebar_settings_password_error_tip);
        } else if (!newPwsdInput.equals(confirmPwd)) {
            showTip(R.string.common_password_not_match);
        } else if (4 > newPwsdInput.length()) {
            showTip(R.string.help_config_page_new_password_dialog_password_length_err);
        } else {
            // Modify local password and go back.
            passwordManager.setLocalPassword(newPwsdInputMD5);
            // The hash is written before the flag is set, so once the flag reads true a password
            // hash is stored.
            passwordManager.setIsSetLocalPassword(true);
            backToLastFragment();
        }
    }

    private void showTip(int resId) {
        mTipTextView.setText(resId);
        mTipContainer.setVisibility(View.VISIBLE);
    }

    private void hideTip() {
        mTipContainer.setVisibility(View.GONE);
    }
}
