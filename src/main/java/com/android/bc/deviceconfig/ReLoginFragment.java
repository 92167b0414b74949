/*
 * Lets the user re-enter credentials for GlobalAppManager's edit device and logs in again with
 * them. On creation it fills the fields from the device and clears the password when the reason
 * argument is a wrong-password tip. For super-admin devices whose stored password is not the
 * default, it then quietly tries the default password and offers the setup wizard if that
 * succeeds. Pressing next saves the credentials and runs LoginDeviceProcessor with its own dialogs
 * and navigation off. It then routes on the device state: navigation on success, an inline error
 * on a wrong password, or a sliding tip banner otherwise.
 */
package com.android.bc.deviceconfig;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.account.view.BaseGuideFragment;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.ResetDeviceFragment;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.devicemanager.CloudDeviceManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.info.AppClient;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

public class ReLoginFragment extends BCFragment implements View.OnClickListener {
    private static final String TAG = "ReLoginFragment";

    /**
     * Holds a tip string. When it equals one of the wrong-password tips, the stored password is
     * cleared and loginQuietly is allowed to run.
     */
    public static final String ARGUMENT_KEY_REASON = "ARGUMENT_KEY_REASON";
    public static final String ARGUMENT_KEY_ONLY_LOGIN = "ARGUMENT_KEY_ONLY_LOGIN";
    /**
     * True when the current login is triggered by adding a new device.
     */
    public static final String IS_NEW_ADDING_DEVICE = "IS_NEW_ADDING_DEVICE";
    /**
     * Only when {@code ReLoginFragment.IS_NEW_ADDING_DEVICE} is true, user will see
     * a dialog when try to back. If user confirms going back, the device is kept.
     */
    public static final String KEEP_DEVICE_WHEN_BACK = "KEEP_DEVICE_WHEN_BACK";
    /**
     * Read only on back when IS_NEW_ADDING_DEVICE is set and KEEP_DEVICE_WHEN_BACK is not; it
     * removes the device from the DB and the device manager.
     */
    public static final String REMOVE_DEVICE_WHEN_FAIL = "REMOVE_DEVICE_WHEN_FAIL";

    private LoginInputView mIDEdtView;
    private LoginInputView mPasswordEdtView;
    private TextView mTvTip;
    private View mTipContainer;
    private BCNavigationBar mNavigation;
    private BCLoadButton mBtnNext;
    /**
     * Y positions of the tip banner when hidden (one banner height above its laid-out top) and
     * when shown; both are computed in onResume.
     */
    private float tipFrom;
    private float tipTo;
    /**
     * The current tip animation. It is replaced on each showTip and cancelled when a login starts.
     */
    private ValueAnimator animator;
    
    /**
     * True from the animator's start to its end. ValueAnimator.cancel also calls onAnimationEnd,
     * so a cancel resets this flag too.
     */
    private boolean onTipAnimate = false;
    /**
     * Guards against overlapping manual logins. It is set in login and cleared on every early exit
     * and in the result callback.
     */
    private boolean mOnLogin;

    /**
     * Also used by OperationProcessor. The reason-string equality checks below depend on both
     * sides resolving the same resources.
     */
    public static String getErrorTip() {
        return Utility.getResString(R.string.device_list_login_page_connection_failed_no_wifi);
    }

    public static String getPasswordUsernameWrongTip() {
        return Utility.getResString(R.string.common_login_passowrd_or_usernam_error);
    }
    public static String getPasswordWrongTip() {
        return Utility.getResString(R.string.common_password_error);
    }

    @Override
    public String getModuleName() {
        return "General";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.relogin_layout, container, false);
    }

    /**
     * findViews must run before initEditText and init, which use the views. init also looks up
     * mTipContainer, used by onResume and showTip. loginQuietly runs last, after the fields are
     * filled.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews();
        initEditText();
        init();
        setListener();
        loginQuietly();
    }
    
    private void findViews() {
        mIDEdtView = (LoginInputView) getView().findViewById(R.id.edit_name_view);
        mPasswordEdtView = (LoginInputView) getView().findViewById(R.id.edit_password_view);
        mPasswordEdtView.setIsPassword(true);
        mPasswordEdtView.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mBtnNext = (BCLoadButton) getView().findViewById(R.id.btn_next);
        View tvForgotPassword = getView().findViewById(R.id.tv_forgot_password);
        // INVISIBLE rather than GONE keeps the forgot-password link's layout space when it is
        // hidden.
        tvForgotPassword.setVisibility(AppClient.getIsReolinkClient() ? View.VISIBLE : View.INVISIBLE);
        tvForgotPassword.setOnClickListener(this);
    }

    private void initEditText() {
        mIDEdtView.setData("", Utility.getResString(R.string.common_username_description),
                31,
                7,
                R.drawable.admin_black);
        mIDEdtView.requestEditFocus();
        mIDEdtView.setDefaultAccountTipListener();

        mPasswordEdtView.setData("", Utility.getResString(R.string.device_pw_hint),
                31,
                5,
                R.drawable.password_black);
        mPasswordEdtView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mPasswordEdtView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        mPasswordEdtView.setTypeface(Typeface.SANS_SERIF);
        // This minimum appears only in the hint text; login does not check the password length.
        int devicePasswordMinimumLength = 6;
        String passwordMinimumLimitTip = String.format(Utility.getResString(R.string.common_view_string_length_minimum_limit),
                devicePasswordMinimumLength);
        String passwordCharTip = Utility.getResString(R.string.edit_rule_2);
        // Produces a two-line numbered hint: "1." with the minimum-length rule, then "2." with the
        // character rule.
        String tipText = "1." + passwordMinimumLimitTip + "\n" + "2." + passwordCharTip;
        mPasswordEdtView.setIsCanShowTipsButton(true, tipText);
    }

    @Override
    public void onResume() {
    	super.onResume();
        // Posted so the container has been laid out, since getTop and getHeight are 0 before
        // layout. Example: top 100 and height 40 give tipFrom 60 and tipTo 100. The banner is
        // parked at 60 before it is made visible.
        mTipContainer.post(() -> {
            tipFrom = mTipContainer.getTop() - mTipContainer.getHeight();
            tipTo = mTipContainer.getTop();
            mTipContainer.setY(tipFrom);
            mTipContainer.setVisibility(View.VISIBLE);
        });
    }

    private void init() {
        Bundle bundle = getArguments();
        Device device = GlobalAppManager.getInstance().getEditDevice();
        mTipContainer = getView().findViewById(R.id.container_tip);
        mTvTip = (TextView) getView().findViewById(R.id.tv_tip);

        mNavigation = (BCNavigationBar) getView().findViewById(R.id.nav);
        mNavigation.getRightButton().setVisibility(View.GONE);
        mNavigation.setDividerVisible(false);
        Device editDevice = GlobalAppManager.getInstance().getEditDevice();
        // Battery and base-station devices hide the username field, and login then sends "admin"
        // as the user name.
        if (editDevice.isBatteryDevice() || editDevice.getIsBaseStationDevice()) {
            mIDEdtView.setVisibility(View.GONE);
        } else {
            mIDEdtView.setVisibility(View.VISIBLE);
            mIDEdtView.initText(device.getUserName());
            mIDEdtView.setSelection();
        }
        mPasswordEdtView.initText(device.getPassword());

        if (bundle != null && bundle.getString(ARGUMENT_KEY_REASON) != null) {
            String reason = bundle.getString(ARGUMENT_KEY_REASON);
            // Only the two wrong-password tips clear the stored password; any other reason keeps
            // it in the field.
            if (getPasswordWrongTip().equals(reason) || getPasswordUsernameWrongTip().equals(reason)) {
                mPasswordEdtView.initText("");
            }
        }

        // With the username field hidden, the caret goes to the password field instead.
        if (mIDEdtView.getVisibility() == View.GONE && mPasswordEdtView.getText() != null) {
            mPasswordEdtView.setSelection();
        }
    }

    private void showTip(CharSequence tip) {
        mTvTip.setText(tip);
        // Plain tips stay fully shown for 3000 ms, plus 300 ms to slide in and 300 ms to slide
        // out.
        showTip(3000, 300);
    }

    private void showChangeWifiTip() {
        initChangeWifiTipText();
        // The switch-Wi-Fi tip stays for 8000 ms, with the same slide times.
        showTip(8000, 300);
    }

    private void initChangeWifiTipText(){
        String tip = Utility.getResString(R.string.device_list_login_page_connection_failed_with_wifi);
        String buttonName = Utility.getResString(R.string.device_list_login_page_switch_wifi);
        String fullText = String.format(tip, buttonName);
        SpannableString spannableString = new SpannableString(fullText);
        // Blue, underlined link text that opens ResetDeviceFragment when tapped.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                goToSubFragment(new ResetDeviceFragment());
            }
        };
        // The span starts three characters before the length of the unformatted template and runs
        // to the end of the formatted text. Example: a 40-character template formatted to 50
        // characters gives a span of 37 to 50.
        int start = tip.length() - 3;
        int end = fullText.length();
        spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvTip.setText(spannableString);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        mTvTip.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Animates a value from 0 to duration + 2 × animationTime and maps it to the banner's Y
     * position. Example: duration 3000 and animationTime 300 give 3600 ms. From 0 to 300 the
     * banner slides from tipFrom to tipTo, it holds until 3300, then it slides back by 3600.
     */
    private void showTip(int duration, int animationTime) {
        if (isDetached()) {
            return;
        }
        hideSoftInput();
        // Any loading state on the next button ends when a tip appears.
        mBtnNext.stopLoading();
        // Cancels a running tip so that only one animator moves the container.
        if (onTipAnimate) {
            animator.cancel();
        }
        int totalDuration = duration + animationTime * 2;
        animator = ValueAnimator.ofFloat(0, totalDuration);
        animator.setDuration(totalDuration);
        animator.addUpdateListener((animation) -> {
            float value = (float) animation.getAnimatedValue();
            float y;
            if (value < animationTime) {
                y = tipFrom + (value * (tipTo - tipFrom) / animationTime);
            } else if (value > (animationTime + duration)) {
                // Example, continuing the 3000/300 case: at value 3450 the banner is (3450 − 3300)
                // / 300, i.e. halfway back from tipTo toward tipFrom.
                y = tipTo + (value - animationTime - duration) * (tipFrom - tipTo)
                        / animationTime;
            } else {
                y = tipTo;
            }
            mTipContainer.setY(y);
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                onTipAnimate = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onTipAnimate = false;

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.start();
    }

    private void setListener() {
        mNavigation.getLeftButton()
                .setOnClickListener((view) -> onBackPressed());
        mBtnNext.setOnClickListener(ReLoginFragment.this);
    }

    @Override
    public void onClick(View v) {
        Device editDevice = GlobalAppManager.getInstance().getEditDevice();
        if (v.getId() == R.id.tv_forgot_password) {
            // The in-app reset flow is used only for IPC-type devices with at most two channels
            // and a non-empty model name. Everything else opens the "restore" web page.
            if(editDevice.getChannelCount() <= 2 && editDevice.getSongP2PType().getIsIPCType()
                    && !TextUtils.isEmpty(editDevice.getModelName())){
                goToSubFragment(new ForgetDevicePasswordFragment());
            } else {
                // go to web
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.gotoWebViewActivity("", "restore");
                }
            }
        } else {
            // The only other view registered with this listener is the next button.
            login(editDevice);
        }
    }

    /**
     * Runs only when the reason is a wrong-password tip, the device is super-admin and its stored
     * password differs from the default. Example: a super-admin device storing a password other
     * than the default, opened with the password tip, proceeds. If any of those three conditions
     * fails, it returns before changing the device.
     */
    private void loginQuietly() {
        Bundle bundle = getArguments();
        boolean onlyLogin = false;
        if (bundle != null && bundle.getString(ARGUMENT_KEY_REASON) != null) {
            String reason = bundle.getString(ARGUMENT_KEY_REASON);
            if (getPasswordWrongTip().equals(reason) || getPasswordUsernameWrongTip().equals(reason)) {
                onlyLogin = true;
            }
        }
        Device editDevice = GlobalAppManager.getInstance().getEditDevice();
        boolean isCloudUser = editDevice.getIsSuperAdmin();
        boolean isDefaultPw = editDevice.getPassword().equals(editDevice.getDefaultPassword());
        if (!isCloudUser || isDefaultPw || !onlyLogin) {
            return;
        }
        String defaultPassword = editDevice.getDefaultPassword();
        editDevice.setUserName("admin");
        editDevice.setPassword(defaultPassword);

        // When the device manager rejects the change, no login is attempted.
        if(!DeviceManager.getInstance().modifyDevice(editDevice)) {
            return;
        }

        LoginDeviceProcessor mGetResultProcessor = new LoginDeviceProcessor(this, editDevice);
        // All of the processor's dialogs and navigation are turned off, so this callback decides
        // what happens. The result is acted on only when the device opened.
        mGetResultProcessor.setShowConnectingDialog(false)
                .setShowRetryDialogWhenFailed(false)
                .setGotoReloginWhenNeed(false)
                .setGotoPlayerActivityWhenSucceed(false)
                .setShowInitProcessWhenNeed(false)
                .start(result -> {
                    if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED
                    	== editDevice.getDeviceState()) {
                    	GlobalAppManager.getInstance().updateDeviceInDB(editDevice);
                        // The callback can arrive after the fragment lost its context, so no
                        // dialog is shown then.
                        if (getContext() == null) {
                            return;
                        }
                        new BCDialogBuilder(getContext())
                                .setMessage(R.string.pw_error_page_detect_camera_just_reset)
                                .setPositiveButton(R.string.common_dialog_ok_button, (di, which) -> {
                                	goSetupWizard(editDevice);
                                    di.dismiss();
                                })
                                .setCancelable(false)
                                .show();
                    }
                }, 1);
    }

    private void login(Device editDevice) {
        if (mOnLogin) {
            return;
        }
        // Closes the current connection before the device is reconfigured with the new
        // credentials.
        editDevice.closeDeviceAsync();
        hideSoftInput();
        mOnLogin = true;
        if (animator != null) {
            animator.cancel();
        }
        // Cancels any tip and returns the banner straight to its hidden position.
        mTipContainer.setY(tipFrom);

        final String userName = mIDEdtView.getVisibility() != View.VISIBLE ? "admin" : getEditUserName();
        final String password = mPasswordEdtView.getText();
        
        // Only a blank user name is rejected; an empty password is sent as is.
        if(TextUtils.isEmpty(userName.trim())) {
            showTip(Utility.getResString(R.string.common_login_user_name_cannot_blank));
            mOnLogin = false;
            return;
        }
        
        mBtnNext.showLoading();
        editDevice.setUserName(userName);
        editDevice.setPassword(password);
        // Credentials are written to the DB and SDK before the login attempt. If that write fails,
        // the method aborts without logging in and re-enables the button.
        if (!GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(editDevice)) {
            Utility.showErrorTag();
            mBtnNext.stopLoading();
            mOnLogin = false;
            return;
        }

        LoginDeviceProcessor mGetResultProcessor = new LoginDeviceProcessor(this, editDevice);
        mGetResultProcessor.setShowConnectingDialog(false)
                .setShowRetryDialogWhenFailed(false)
                .setGotoReloginWhenNeed(false)
                .setGotoPlayerActivityWhenSucceed(false)
                .setShowInitProcessWhenNeed(false)
                .start(result -> {
                    // The flag and button are reset even when the fragment is no longer visible,
                    // so a later return can log in again.
                    mOnLogin = false;
                    mBtnNext.stopLoading();
                    if (!isVisible()) {
                        return;
                    }
                    if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == editDevice.getDeviceState()) {
                        handleLoginSuccess(editDevice);
                    } else if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == editDevice.getDeviceState()) {
                        if (editDevice.isBatteryDevice()) {
                            // A wrong password is shown inline under the password field, with the
                            // battery-device or regular wording.
                            mPasswordEdtView.setIllegalTipVisibility(true, getPasswordWrongTip(), false);
                        } else {
                            mPasswordEdtView.setIllegalTipVisibility(true, getPasswordUsernameWrongTip(), false);
                        }
                    } else {
                        // For devices that support QR codes, other failures show the tip with the
                        // switch-Wi-Fi link; all others get the generic connection tip.
                        if(editDevice.isSupportQRCode()){
                            showChangeWifiTip();
                        }else{
                            showTip(getErrorTip());
                        }
                    }
                }, 1);
    }

    /**
     * The username field can show "admin" followed by the default-account tip text. Any text
     * containing that combination is mapped back to plain "admin".
     */
    private String getEditUserName() {
        String userName = mIDEdtView.getText();
        if (userName.contains("admin" + Utility.getResString(R.string.device_default_account_tip))) {
            userName = "admin";
        }
        return userName;
    }
    
    @Override
    public void hideSoftInput() {
        if (getContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token is taken from the username view, which stays attached to the window
            // even when set to GONE.
            imm.hideSoftInputFromWindow(mIDEdtView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Reports an admin or non-admin login event, then opens the setup wizard if the device asks
     * for it. Otherwise it routes by hosting activity: MainActivity goes back, and for a newly
     * added device it also uploads the device to the cloud and opens the player.
     * InitDeviceActivity either shows BaseGuideFragment for a base station or finishes. Any other
     * activity just goes back.
     */
    private void handleLoginSuccess(Device editDevice) {
        String event = "admin".equals(editDevice.getUserName()) ? "deviceLogInAdmin" : "deviceLogInCommon";
        reportEvent(event);
        if (editDevice.getIsShowSetupWizard()) {
            goSetupWizard(editDevice);
            return;
        }
        if (getActivity() instanceof MainActivity) {
            if (editDevice.getIsBaseStationDevice()) {
                Log.d(TAG, "handleLoginSuccess is base");
                GlobalAppManager.getInstance().setEditDevice(editDevice);
                backToLastFragment();
                return;
            }
            Bundle bundle = getArguments();
            if (bundle != null && bundle.getBoolean(IS_NEW_ADDING_DEVICE)) {
                CloudDeviceManager.addLocalDeviceToCloud(editDevice);
                backToLastFragment();
                ((MainActivity) getActivity()).gotoPlayerActivity(editDevice);
            } else {
                backToLastFragment();
            }
        } else if (getActivity() instanceof InitDeviceActivity) {
            if (editDevice.getIsBaseStationDevice()) {
                backToLastFragment();
                GlobalAppManager.getInstance().setEditDevice(editDevice);
                goToSubFragment(new BaseGuideFragment());
            } else {
                getActivity().finish();
            }
        } else {
            backToLastFragment();
        }
    }

    @Override
    protected void onFragmentInVisible() {
    	// The keyboard is hidden whenever the fragment stops being visible.
    	super.onFragmentInVisible();
    	hideSoftInput();
    }

    @Override
    public boolean onBackPressed() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getBoolean(IS_NEW_ADDING_DEVICE)) {
            //If current login is triggered by adding new device, ask the user
            //before going back and keep the device.
            if (bundle.getBoolean(KEEP_DEVICE_WHEN_BACK)) {
                new BCDialogBuilder(getContext())
                        .setMessage(Utility.getResString(R.string.device_login_page_back_tip))
                        .setNegativeButton(Utility.getResString(R.string.common_dialog_cancel_button), null)
                        .setPositiveButton(Utility.getResString(R.string.common_dialog_ok_button),
                                (dialog, which) -> {
                                    backToLastFragment();
                                }).show();
                return true;
            } else if(bundle.getBoolean(REMOVE_DEVICE_WHEN_FAIL)) {
                Device device = GlobalAppManager.getInstance().getEditDevice();
                GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(device.getDeviceId());
            }
        }
        backToLastFragment();
        return true;
    }
    
    private void goSetupWizard(Device device) {
        if (isDetached()) {
            return;
        }
        // Clears the device list's pending operations before the wizard opens.
        DeviceListFragment.clearUndoneOperation();
        Intent initDeviceIntent = new Intent(getActivity(), InitDeviceActivity.class);
        initDeviceIntent.putExtra("DEVICE_OBJ", device);
        startActivityForResult(initDeviceIntent, 4);
        // After starting the wizard, the fragment stack is unwound to its bottom fragment.
        backToBottomFragment();
    }
}
