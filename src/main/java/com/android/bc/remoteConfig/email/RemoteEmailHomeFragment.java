/*
 * Binds the presenter's cached EmailInfo bean to the page's fields. Every edit writes straight
 * into the bean through a text watcher. fillFields copies the bean into the fields with mIsFilling
 * set, so those watchers don't write the values back. initData creates the presenter and asks for
 * the data, and the presenter answers through the view callbacks, which run on the UI thread and
 * fill the page. Save and test both pass checkCanSend, show a loading dialog and wait for a
 * callback to close it. The switch is sent on its own and stays disabled until the answer returns.
 */
package com.android.bc.remoteConfig.email;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.LoadingDialog;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.remoteConfig.BaseLoadingFragment;
import com.android.bc.remoteConfig.OutputSchedule.EmailNewScheduleFragment;
import com.android.bc.remoteConfig.OutputSchedule.NewVersionBaseScheduleFragment;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.util.Utility;

/**
 * E-mail alerts of the device: the switch that mails alarms, the mail server, the sender and up to
 * three receivers, what is attached, how often, the schedule and a test mail. The fields edit the
 * device's cached e-mail settings; Save sends them. A server, port, sender and at least one
 * receiver are needed before anything is sent.
 */
public class RemoteEmailHomeFragment extends BaseLoadingFragment implements RemoteEmailHomeContract.view {
    private static final String TAG = "RemoteEmailHomeFragment";
    // Seconds between two mails of the same alarm.
    private static final int[] INTERVALS = {30, 60, 300, 600, 1800};

    private RemoteEmailHomeContract.presenter mPresenter;
    private View mSwitchLayout;
    private Switch mEmailSwitch;
    private EditText mServerEdit;
    private EditText mPortEdit;
    private CheckBox mSslCheckBox;
    private EditText mSenderEdit;
    private EditText mNicknameEdit;
    private EditText mPasswordEdit;
    private EditText mReceiver1Edit;
    private EditText mReceiver2Edit;
    private EditText mReceiver3Edit;
    private TextView mAttachText;
    private View mIntervalLayout;
    private TextView mIntervalText;
    private View mScheduleLayout;
    private LoadingDialog mLoadingDialog;
    /**
     * True only while fillFields writes the bean into the fields; the watchers and the SSL
     * listener skip their writes then.
     */
    private boolean mIsFilling;

    /**
     * Turning on is refused on the page when details are missing, and the switch is put back
     * without calling this listener again. Otherwise the switch is disabled until
     * setUiAfterSetEmailSwitch enables it, so a second tap can't send while the first is waiting.
     */
    private final CompoundButton.OnCheckedChangeListener mSwitchListener = (buttonView, isChecked) -> {
        if (isChecked && !checkCanSend()) {
            setSwitchSilently(false);
            return;
        }
        mEmailSwitch.setEnabled(false);
        mPresenter.setEmailSwitch(isChecked);
    };

    @Override
    public int getLayoutRes() {
        return R.layout.remote_email_home_fragment;
    }

    @Override
    public void initView(View rootView) {
        mNavigationBar.setTitle(R.string.email_settings_page_title);
        mNavigationBar.showRightTextView(Utility.getResString(R.string.common_dialog_save_button));
        mSwitchLayout = rootView.findViewById(R.id.email_switch_layout);
        mEmailSwitch = rootView.findViewById(R.id.email_switch);
        mServerEdit = rootView.findViewById(R.id.email_server_edit);
        mPortEdit = rootView.findViewById(R.id.email_port_edit);
        mSslCheckBox = rootView.findViewById(R.id.email_ssl_check);
        mSenderEdit = rootView.findViewById(R.id.email_sender_edit);
        mNicknameEdit = rootView.findViewById(R.id.email_nickname_edit);
        mPasswordEdit = rootView.findViewById(R.id.email_password_edit);
        mReceiver1Edit = rootView.findViewById(R.id.email_receiver1_edit);
        mReceiver2Edit = rootView.findViewById(R.id.email_receiver2_edit);
        mReceiver3Edit = rootView.findViewById(R.id.email_receiver3_edit);
        mAttachText = rootView.findViewById(R.id.email_attach_text);
        mIntervalLayout = rootView.findViewById(R.id.email_interval_layout);
        mIntervalText = rootView.findViewById(R.id.email_interval_text);
        mScheduleLayout = rootView.findViewById(R.id.email_schedule_layout);
    }

    @Override
    public void initData(Bundle bundle) {
        // The presenter is created and given the view before any request, so its callbacks have
        // somewhere to go.
        mPresenter = new RemoteEmailHomePresenterImpl();
        mPresenter.setView(this);
        // Loading shows until loadDataSuccessfully calls stopLoading; on failure the retry
        // listener repeats these two steps.
        startLoading();
        mPresenter.getEmailData();
    }

    @Override
    public void initListener() {
        mNavigationBar.setLeftClickListener(v -> onBackPressed());
        mNavigationBar.setRightTextViewListener(v -> saveEmailInfo());
        mLoadDataView.setRetryListener(v -> {
            startLoading();
            mPresenter.getEmailData();
        });
        mEmailSwitch.setOnCheckedChangeListener(mSwitchListener);
        // Each watcher writes its field's trimmed text into one bean setter, so a value typed with
        // a trailing space is stored without it while the field still shows the space.
        watch(mServerEdit, (info, text) -> info.setSMTPServer(text));
        watch(mPortEdit, (info, text) -> info.setSMTPPort(text));
        watch(mSenderEdit, (info, text) -> info.setSenderAddress(text));
        watch(mNicknameEdit, (info, text) -> info.setSenderNickname(text));
        watch(mPasswordEdit, (info, text) -> info.setPassword(text));
        watch(mReceiver1Edit, (info, text) -> info.setRecAdd1(text));
        watch(mReceiver2Edit, (info, text) -> info.setRecAdd2(text));
        watch(mReceiver3Edit, (info, text) -> info.setRecAdd3(text));
        // Same guard as the watchers: no write while filling or while the bean is not loaded.
        mSslCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            EmailInfo info = mPresenter.getEmailBean();
            if (!mIsFilling && info != null) {
                info.setIsEnableSSl(isChecked);
            }
        });
        // Attachment type and test-mail rows are looked up here, since initView does not keep
        // them.
        getView().findViewById(R.id.email_attach_layout).setOnClickListener(v -> chooseAttachment());
        mIntervalLayout.setOnClickListener(v -> chooseInterval());
        mScheduleLayout.setOnClickListener(v -> goToSchedule());
        getView().findViewById(R.id.email_test_button).setOnClickListener(v -> sendTestEmail());
    }

    private interface FieldSetter {
        void set(EmailInfo info, String text);
    }

    /**
     * Only afterTextChanged does work. The bean is fetched on every change, so edits follow
     * whatever bean the presenter holds, and nothing is written while it is null.
     */
    private void watch(EditText editText, FieldSetter setter) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                EmailInfo info = mPresenter.getEmailBean();
                if (!mIsFilling && info != null) {
                    setter.set(info, s.toString().trim());
                }
            }
        });
    }

    private void fillFields() {
        EmailInfo info = mPresenter.getEmailBean();
        if (info == null) {
            return;
        }
        // Without this flag each setText would fire a watcher and write the text back trimmed,
        // turning a null field into an empty string and making the bean differ from what was
        // loaded.
        mIsFilling = true;
        mServerEdit.setText(info.getSMTPServer());
        mPortEdit.setText(info.getSMTPPort());
        // Anything but true leaves the box unchecked.
        mSslCheckBox.setChecked(Boolean.TRUE.equals(info.getIsEnableSSl()));
        mSenderEdit.setText(info.getSenderAddress());
        mNicknameEdit.setText(info.getSenderNickname());
        mPasswordEdit.setText(info.getPassword());
        mReceiver1Edit.setText(info.getRecAdd1());
        mReceiver2Edit.setText(info.getRecAdd2());
        mReceiver3Edit.setText(info.getRecAdd3());
        // Attachment and interval texts come from the bean here; loadDataSuccessfully may
        // overwrite them with the presenter's strings.
        mAttachText.setText(mPresenter.getEmailContentString(info));
        mIntervalText.setText(DeviceRemoteManager.getEmailIntervalString(info.getInterval()));
        mIsFilling = false;
    }

    /**
     * Detaching the listener keeps a change made in code from sending setEmailSwitch to the
     * device.
     */
    private void setSwitchSilently(boolean isOn) {
        mEmailSwitch.setOnCheckedChangeListener(null);
        mEmailSwitch.setChecked(isOn);
        mEmailSwitch.setOnCheckedChangeListener(mSwitchListener);
    }

    /**
     * The device needs a server and port, a sender and a receiver to send any mail; an empty one
     * is named to the user and nothing is sent.
     */
    private boolean checkCanSend() {
        // Checks run in this order and stop at the first missing part, so only one tip is shown at
        // a time.
        if (mPresenter.isEmailInfoNull()) {
            Utility.showToast(R.string.common_failed_to_get_info);
            return false;
        }
        // Server and port share one tip.
        if (mPresenter.isServerEmpty() || mPresenter.isPortEmpty()) {
            Utility.showToast(R.string.email_settings_page_server_empty_tip);
            return false;
        }
        if (mPresenter.isSenderEmpty()) {
            Utility.showToast(R.string.email_settings_page_sender_empty_tip);
            return false;
        }
        if (mPresenter.isRecipientEmpty()) {
            Utility.showToast(R.string.email_settings_page_receiver_empty_tip);
            return false;
        }
        return true;
    }

    private void showLoadingDialog() {
        // Created on first use and reused for save and test.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getContext());
        }
        mLoadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // Dismissing only a showing dialog lets a late or repeated callback pass without effect.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void saveEmailInfo() {
        hideSoftInput();
        if (!checkCanSend()) {
            return;
        }
        showLoadingDialog();
        // Sends the edited bean itself. The answer comes to saveEmailInfoSuccessfully or
        // saveEmailInfoFailed, and both close the dialog.
        mPresenter.setEmailInfo(mPresenter.getEmailBean());
    }

    private void sendTestEmail() {
        hideSoftInput();
        if (!checkCanSend()) {
            return;
        }
        showLoadingDialog();
        // The answer comes to onEmailTestCallback, which closes the dialog.
        mPresenter.sendEmailTest();
    }

    private void chooseAttachment() {
        EmailInfo info = mPresenter.getEmailBean();
        if (info == null) {
            return;
        }
        // Each choice is an attach type and picture attach type pair, and the pair {1, 0} is
        // offered only when the bean supports the text type.
        boolean isSupportText = info.getIsSupportTextType();
        // attach type, picture attach type
        final int[][] choices = isSupportText
                ? new int[][]{{0, 0}, {1, 0}, {1, 1}, {2, 0}}
                : new int[][]{{0, 0}, {1, 1}, {2, 0}};
        String[] texts = new String[choices.length];
        for (int i = 0; i < choices.length; i++) {
            // Each label is made by formatting a clone set to that pair, so it reads as the page
            // would after choosing, while the real bean stays unchanged until a row is picked.
            EmailInfo sample = (EmailInfo) info.clone();
            sample.setAttachType(choices[i][0]);
            sample.setPictureAttachType(choices[i][1]);
            texts[i] = mPresenter.getEmailContentString(sample);
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.email_settings_page_attachment)
                .setItems(texts, (dialog, which) -> {
                    // The pick changes only the cached bean; it reaches the device on Save.
                    info.setAttachType(choices[which][0]);
                    info.setPictureAttachType(choices[which][1]);
                    mAttachText.setText(texts[which]);
                })
                .show();
    }

    private void chooseInterval() {
        EmailInfo info = mPresenter.getEmailBean();
        if (info == null) {
            return;
        }
        String[] texts = new String[INTERVALS.length];
        for (int i = 0; i < INTERVALS.length; i++) {
            texts[i] = DeviceRemoteManager.getEmailIntervalString(INTERVALS[i]);
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.email_settings_page_interval)
                .setItems(texts, (dialog, which) -> {
                    // Stored in the bean only; Save sends it.
                    info.setInterval(INTERVALS[which]);
                    mIntervalText.setText(texts[which]);
                })
                .show();
    }

    private void goToSchedule() {
        // The presenter decides which schedule page this device uses.
        if (mPresenter.getIsNewScheduleVersion()) {
            goToSubFragment(NewVersionBaseScheduleFragment.newInstance(
                    Utility.getResString(R.string.common_view_schedule), NewVersionBaseScheduleFragment.TYPE_EMAIL));
        } else {
            goToSubFragment(new EmailNewScheduleFragment());
        }
    }

    @Override
    public void loadDataSuccessfully(boolean isShowEmail, boolean isEmailOpen, boolean isOutputDevice,
                                     String emailAttach, boolean isSupportInterval, String interval,
                                     boolean isIpcDevice) {
        // Callbacks may come from another thread, so the work moves to the UI thread and is
        // skipped if the view is already gone.
        runOnUiThread(() -> {
            if (getView() == null) {
                return;
            }
            // Fields are filled first, so the non-empty attach and interval strings below can
            // replace the bean-derived texts.
            fillFields();
            mSwitchLayout.setVisibility(mPresenter.getIsShowEmailSwitch() ? View.VISIBLE : View.GONE);
            // When the switch row is shown its state comes from the presenter; otherwise the
            // isEmailOpen argument is used.
            setSwitchSilently(mPresenter.getIsShowEmailSwitch() ? mPresenter.getIsEmailSwitchOpen() : isEmailOpen);
            if (!TextUtils.isEmpty(emailAttach)) {
                mAttachText.setText(emailAttach);
            }
            mIntervalLayout.setVisibility(isSupportInterval ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(interval)) {
                mIntervalText.setText(interval);
            }
            mScheduleLayout.setVisibility(mPresenter.getIsShowEmailSchedule() ? View.VISIBLE : View.GONE);
            stopLoading();
        });
    }

    @Override
    public void loadDataFailed() {
        loadFailed();
    }

    @Override
    public void setUiAfterSetEmailSwitch(boolean isOpen, boolean isSuccess) {
        runOnUiThread(() -> {
            if (getView() == null) {
                return;
            }
            // Undoes the disable from the switch listener and shows the state passed in, without
            // sending it again.
            mEmailSwitch.setEnabled(true);
            setSwitchSilently(isOpen);
            if (!isSuccess) {
                Utility.showToast(R.string.common_operate_failed);
            }
        });
    }

    @Override
    public void saveEmailInfoSuccessfully() {
        runOnUiThread(() -> {
            dismissLoadingDialog();
            Utility.showToast(R.string.email_settings_page_save_succeeded);
        });
    }

    @Override
    public void saveEmailInfoFailed() {
        runOnUiThread(() -> {
            dismissLoadingDialog();
            Utility.showToast(R.string.common_operate_failed);
        });
    }

    @Override
    public void onEmailTestCallback(boolean isSuccess, int rspCode) {
        runOnUiThread(() -> {
            dismissLoadingDialog();
            if (isSuccess) {
                Utility.showToast(R.string.email_settings_page_test_succeeded);
            } else {
                // The server's response code is formatted into the failure message.
                Utility.showToast(String.format(Utility.getResString(R.string.email_settings_page_test_failed), rspCode));
            }
        });
    }

    @Override
    public void removeAllCallback() {
        // Null when initData never ran, so there is nothing to detach.
        if (mPresenter != null) {
            mPresenter.removeCallback();
        }
    }

    @Override
    public boolean onBackPressed() {
        hideSoftInput();
        backToLastFragment();
        return true;
    }
}
