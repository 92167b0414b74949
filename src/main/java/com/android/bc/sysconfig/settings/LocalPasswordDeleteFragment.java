/*
 * Turns off the app password after the user proves the current one. The entered text is hashed
 * with Utility.getMD5 and compared against the stored hash from LocalPasswordManager. On a match
 * the stored password is cleared, the enabled flag is turned off, an event is reported and the
 * screen closes. On a mismatch an error tip is shown, which hides again as soon as the text
 * changes.
 */
package com.android.bc.sysconfig.settings;

import android.os.Bundle;
import android.text.Editable;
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
 * Delete app password fragment.
 */
public class LocalPasswordDeleteFragment extends BCFragment {
    private static final String TAG = "LocalPasswordDeleteFragment";

    EditLocalPasswordItem mPasswordItem;

    View mTipContainer;

    TextView mTipTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_password_delete, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setListeners();
    }

    @Override
    public String getModuleName() {
        return "LocalSettings";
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
        // Unlike the set and modify screens, no length filter is applied to this field.
        mPasswordItem.getEditText().setHint(R.string.common_password_password_description);

        mTipContainer = getView().findViewById(R.id.container_tip);
        // The tip starts hidden and is only shown by showTip after a failed save.
        mTipContainer.setVisibility(View.GONE);
        mTipTextView = (TextView) getView().findViewById(R.id.tv_tip);
    }

    private void setListeners() {
        BCNavigationBar nav = (BCNavigationBar) getView().findViewById(R.id.nav);
        nav.setTitle(R.string.sidebar_settings_close_password_page_title);
        // The cancel handler leaves without checking anything; only the save handler reaches
        // onSave.
        nav.showEditMode(v -> backToLastFragment(), view -> onSave());

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the field hides the error, so a wrong-password tip disappears as
                // soon as the user starts retyping.
                hideTip();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        mPasswordItem.getEditText().addTextChangedListener(watcher);
    }

    private void onSave() {
        LocalPasswordManager passwordManager = GlobalApplication.getInstance().getLocalPasswordManager();
        // The stored value is a hash, so the check compares hashes; the typed password is never
        // compared in plain form.
        String oldPwsdMD5 = passwordManager.getLocalPassword();

        String oldPwsdInput = mPasswordItem.getEditText().getText().toString();
        String oldPwsdInputMD5 = Utility.getMD5(oldPwsdInput);

        // Empty input is hashed and compared like any other text, so it only passes if it matches
        // the stored hash.
        if (!oldPwsdInputMD5.equals(oldPwsdMD5)) {
            showTip(R.string.sidebar_settings_password_error_tip);
        } else {
            // Set local password is empty and turn off app password.
            passwordManager.setLocalPassword("");
            passwordManager.setIsSetLocalPassword(false);
            // The event is reported only after both stored values have been updated, and only on
            // the success path.
            reportEvent("AppPasswordTurnOff");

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
