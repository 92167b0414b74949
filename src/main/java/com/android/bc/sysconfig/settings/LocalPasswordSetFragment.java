/*
 * Turns on the app password from a new password and its confirmation, each capped at 32
 * characters. onSave first requires both fields to be equal, then requires at least 4 characters,
 * and shows a tip for the first check that fails. On success it stores the MD5 of the password
 * through LocalPasswordManager, sets the enabled flag, reports an event and closes the screen.
 * Typing in either field hides the tip.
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
 * Set app password fragment.
 */
public class LocalPasswordSetFragment extends BCFragment {
    private static final String TAG = "LocalPasswordSetFragment";

    EditLocalPasswordItem mPasswordItem;
    EditLocalPasswordItem mPasswordConfirmItem;

    View mTipContainer;

    TextView mTipTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_password_set, container, false);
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
        mPasswordItem.getEditText().setHint(R.string.remote_config_password_page_new_password_tip);
        // setFilters replaces the field's filter list, leaving this 32-character cap as its only
        // filter; the confirm field gets the same cap.
        mPasswordItem.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

        mPasswordConfirmItem = (EditLocalPasswordItem) getView().findViewById(R.id.edt_password_confirm);
        mPasswordConfirmItem.getEditText().setHint(R.string.common_password_confirm_password_description);
        mPasswordConfirmItem.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

        mTipContainer = getView().findViewById(R.id.container_tip);
        // The tip starts hidden and is only revealed by showTip after a failed save.
        mTipContainer.setVisibility(View.GONE);
        mTipTextView = (TextView) getView().findViewById(R.id.tv_tip);
    }

    private void setListeners() {
        BCNavigationBar nav = (BCNavigationBar) getView().findViewById(R.id.nav);
        nav.setTitle(R.string.sidebar_settings_set_password_page_title);
        // The cancel handler closes the screen with nothing stored; only the save handler reaches
        // onSave.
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

        // The same watcher instance is attached to both fields, so an edit in either one clears
        // the error.
        mPasswordItem.getEditText().addTextChangedListener(watcher);
        mPasswordConfirmItem.getEditText().addTextChangedListener(watcher);
    }

    private void onSave() {
        LocalPasswordManager passwordManager = GlobalApplication.getInstance().getLocalPasswordManager();

        String newPwsdInput = mPasswordItem.getEditText().getText().toString();
        String confirmPwd = mPasswordConfirmItem.getEditText().getText().toString();

        // Matching is checked before length. "12345" against "1234" shows the mismatch tip, "123"
        // against "123" shows the length tip, and "1234" against "1234" is saved.
        if (!newPwsdInput.equals(confirmPwd)) {
            showTip(R.string.common_password_not_match);
        } else if (4 > newPwsdInput.length()) {
            showTip(R.string.help_config_page_new_password_dialog_password_length_err);
        } else {
            // Set local password and turn on app password.
            String newPwsdInputMD5 = Utility.getMD5(newPwsdInput);
            passwordManager.setLocalPassword(newPwsdInputMD5);
            // The hash is written before the flag, so once the flag reads true a password hash is
            // already stored.
            passwordManager.setIsSetLocalPassword(true);
            // The event is reported only after both stored values have been updated.
            reportEvent("AppPasswordTurnOn");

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

    @Override
    public String getModuleName() {
        return "LocalSettings";
    }
}
