/*
 * Runs the connecting screen shown after a battery camera has been given Wi-Fi. It starts a
 * 60-second countdown and, one second later, tries to bring the edited device online. It adds the
 * device to the SDK and the local database, resets its login to admin with the default password,
 * and reopens it inside device.post. Results come back on the UI thread through mUIHandler.
 * Success leads to the setup wizard or live view, a password error leaves the flow, and any other
 * state removes the device and tries again. The retries stop only once mIsCountDownFinish is true,
 * which the timer's onFinish or onDestroy sets.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BaseWebViewFragment;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.WifiHelpUrlUtil;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.devicemanager.CloudDeviceManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

public class OnConnectWithSoundFragment extends PlayTipsSoundFragment {
    private static final String TAG = "OnConnectWithSoundFragment";

    /**
     * Kept in a field so onDestroy can dismiss the dialog if it is still showing.
     */
    private WifiTestHelpDialog mWifiTestHelpDialog;

    private ImageView mErrorImageView;

    private TextView mCountDownTv;
    private TextView mCountDownTipsTv;
    private TextView mRouterFailedTips;
    private TextView mConnectedDeviceFailedTips;
    private View mHelpLayout;

    /**
     * The button in the failed layout and the one in the countdown tips (next field) both toggle
     * the same failure sound. The failure player's completion listener clears both.
     */
    private PlaySoundAnimationImageView mRouterFailedSoundButton;
    private PlaySoundAnimationImageView mCountDownRoutelFailedSoundButton;

    private CountDownTimer mCountDownTimer;

    private BCNavigationBar mNavigationBar;

    private View mCountDownLayout;
    private TextView mStateTv;
    private View mMakeSureTv;

    /**
     * Read before every connection attempt. It is false while the countdown runs and true once the
     * timer finishes or the fragment is destroyed, which stops the delayed first attempt and the
     * retry loop in loginFailed.
     */
    private boolean mIsCountDownFinish;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.connect_with_sound_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initEvent();
    }

    /**
     * Must run before initEvent, because the timer and listeners set up there write to these
     * views.
     */
    private void initView(View view){
        mNavigationBar = view.findViewById(R.id.connect_with_sound_navigation_bar);
        mStateTv = view.findViewById(R.id.connect_with_sound_state_tv);
        mCountDownLayout = view.findViewById(R.id.count_down_layout);
        mCountDownTv = view.findViewById(R.id.connect_with_sound_count_tv);
        mCountDownTipsTv = view.findViewById(R.id.go_scan_failed_help_tv);
        mRouterFailedTips = view.findViewById(R.id.connect_failed_layout_tv1);
        mConnectedDeviceFailedTips = view.findViewById(R.id.connect_failed_layout_tv2);
        mRouterFailedSoundButton = view.findViewById(R.id.router_failed_sound_button);
        mCountDownRoutelFailedSoundButton = view.findViewById(R.id.count_down_router_failed_sound_button);
        mMakeSureTv = view.findViewById(R.id.make_sure_close_tv);
        mErrorImageView = view.findViewById(R.id.error_tips_image_view);
        mHelpLayout=view.findViewById(R.id.connect_with_sound_help_layout);

        mNavigationBar.getRightButton().setVisibility(View.GONE);
        mStateTv.setText(Utility.getResString(R.string.common_Connecting));

        // Both help texts are built once here, and only their visibility changes later.
        initRouterFailedTv();
        initDeviceConnectFailedTv();

    }

    /**
     * Loads both sounds before setting the completion listeners, because those setters ignore a
     * player that is still null.
     */
    private void initEvent() {
        Log.d(TAG, "initEvent: ");
        initMediaPlayer(R.raw.z_consucc, R.raw.z_confail);
        // 60000 ms in total with a 1000 ms tick. onFinish and onDestroy end the retries
        // started by loginFailed.
        mCountDownTimer=new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, so 45999 ms left shows "45".
                mCountDownTv.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                // Switches the screen from the countdown to the failed state by hiding the
                // countdown views and showing the error image and help layout.
                mMakeSureTv.setVisibility(View.GONE);
                mStateTv.setText(R.string.common_connection_failed);
                mErrorImageView.setVisibility(View.VISIBLE);
                mCountDownLayout.setVisibility(View.GONE);
                mCountDownTv.setVisibility(View.GONE);
                mHelpLayout.setVisibility(View.VISIBLE);
                mIsCountDownFinish = true;
                reportEvent("QRCodeConfigWiFi", "clickEnterAutoLoginFailedPage");
            }
        };
        // Cleared before start so a fresh countdown allows connection attempts again.
        mIsCountDownFinish = false;
        mCountDownTimer.start();

        mNavigationBar.setLeftClickListener(v -> onBackPressed());
        mCountDownRoutelFailedSoundButton.setOnClickListener(v -> {
            // The selected state is flipped before toggling playback, so the button's look follows
            // the sound.
            mCountDownRoutelFailedSoundButton.setSelected(!mCountDownRoutelFailedSoundButton.isSelected());
            playOrStopTheFailedSound();
        });
        mRouterFailedSoundButton.setOnClickListener(v -> {
            mRouterFailedSoundButton.setSelected(!mRouterFailedSoundButton.isSelected());
            playOrStopTheFailedSound();
        });

        // When the failure sound ends by itself, both buttons go back to unselected so neither
        // looks like it is playing.
        setFailedMediaPlayerCompletionListener(mp -> {
            mCountDownRoutelFailedSoundButton.setSelected(false);
            mRouterFailedSoundButton.setSelected(false);
        });

        setMediaPlayerCompletionListener(mp -> {});

        // The first attempt waits 1000 ms and is skipped if the countdown already finished or the
        // fragment was destroyed meanwhile.
        UIHandler.postDelayed(() -> {
            if (!mIsCountDownFinish) {
                onDeviceConnect();
            }
        },1000);
    }

    private void showWifiHelpDialog() {
        // Returns without a dialog when the fragment is detached, since the dialog needs a
        // context.
        if (this.getContext()==null){
            return;
        }

        // The dialog's delegate opens the web help page.
        WifiTestHelpDialog.WifiTestHelpDialogDelegate delegate=()->goToMoreHelpFragment();
        mWifiTestHelpDialog =new WifiTestHelpDialog(getContext(),this,delegate);
        mWifiTestHelpDialog.show();
    }

    /**
     * Builds "2." plus the formatted tip, then a link label. The bold span covers the first match
     * of the fail-sound text inside tip2. The clickable span covers only the label, from
     * tip2.length() to the end: with a 40-char tip and a 10-char label it spans 40 to 50.
     */
    private void initDeviceConnectFailedTv() {
        SpannableStringBuilder connectDeviceSSB=new SpannableStringBuilder();
        String failSound=Utility.getResString(R.string.smart_config_fail_sound);
        String tip2=
                "2."+String.format(Utility.getResString(R.string.smart_config_heard_no_sound_when_connecting),failSound);
        String lable2=Utility.getResString(R.string.smart_config_click_here_for_help);
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                goToSubFragment(new ConnectFailFragment());
                reportEvent("QRCodeConfigWiFi", "clickNoFailedSoundHelpAfterAutoLoginFailed");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor( Utility.getResColor(R.color.hyperlink_text_color) );
                ds.setUnderlineText(false);
            }
        };
        connectDeviceSSB.append(tip2).append(lable2);
        connectDeviceSSB.setSpan(new StyleSpan(Typeface.BOLD),tip2.indexOf(failSound), tip2.indexOf(failSound)+failSound.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        connectDeviceSSB.setSpan(cs, tip2.length(), connectDeviceSSB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan gets no taps. The transparent highlight
        // hides the tint shown on press.
        mConnectedDeviceFailedTips.setMovementMethod(LinkMovementMethod.getInstance());
        mConnectedDeviceFailedTips.setHighlightColor(Utility.getResColor(R.color.transparent));
        mConnectedDeviceFailedTips.setText(connectDeviceSSB);
    }

    /**
     * Builds the "1." tip for the failed layout, then clears the same builder and refills it for
     * the countdown tip. Both links open the same help dialog but report different events, so
     * clicks during the countdown can be told apart from clicks after the failure.
     */
    private void initRouterFailedTv(){
        SpannableStringBuilder routerSSB = new SpannableStringBuilder();
        String heardFailedSound = Utility.getResString(R.string.smart_config_fail_sound);
        String tip1 = "1."+String.format(Utility.getResString(R.string.smart_config_ask_if_heard_some_sound), heardFailedSound);
        String lable1 = Utility.getResString(R.string.smart_config_click_here_for_help);
        ClickableSpan router = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showWifiHelpDialog();
                reportEvent("QRCodeConfigWiFi", "clickFailedSoundHelpAfterAutoLoginFailed");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor( Utility.getResColor(R.color.hyperlink_text_color) );
                ds.setUnderlineText(false);
            }
        };
        routerSSB.append(tip1).append(lable1);
        // Same span layout as the "2." tip: bold over the fail-sound words, and a link over the
        // appended label only.
        routerSSB.setSpan(new StyleSpan(Typeface.BOLD),tip1.indexOf(heardFailedSound), tip1.indexOf(heardFailedSound)+heardFailedSound.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        routerSSB.setSpan(router, tip1.length(), routerSSB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRouterFailedTips.setMovementMethod(LinkMovementMethod.getInstance());
        mRouterFailedTips.setHighlightColor(Utility.getResColor(R.color.transparent));
        mRouterFailedTips.setText(routerSSB);

        String autoLoginFailSound = Utility.getResString(R.string.smart_config_fail_sound);
        String countDownTips = String.format(Utility.getResString(R.string.smart_config_scan_faild), autoLoginFailSound);
        String countDownClickHere=Utility.getResString(R.string.smart_config_click_here_for_help);
        routerSSB.clear();
        routerSSB.append(countDownTips).append(countDownClickHere);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showWifiHelpDialog();
                reportEvent("QRCodeConfigWiFi", "clickFailedSoundHelpWhenAutoLogining");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor( Utility.getResColor(R.color.hyperlink_text_color) );
                ds.setUnderlineText(false);
            }
        };

        routerSSB.setSpan(new StyleSpan(Typeface.BOLD),countDownTips.indexOf(autoLoginFailSound), countDownTips.indexOf(autoLoginFailSound)+autoLoginFailSound.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        routerSSB.setSpan(span, countDownTips.length(), routerSSB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCountDownTipsTv.setMovementMethod(LinkMovementMethod.getInstance());
        mCountDownTipsTv.setHighlightColor(Utility.getResColor(R.color.transparent));
        mCountDownTipsTv.setText(routerSSB);
    }

    /**
     * Pushes the web view first and then configures it. Its confirm button calls
     * backToMoreFragment(4), and closing the web view returns to this fragment's previous screen.
     * The help URL comes from the edited device.
     */
    private void goToMoreHelpFragment() {
        BaseWebViewFragment webViewFragment=new BaseWebViewFragment();

        goToSubFragment(webViewFragment);

        webViewFragment.setNavigationConfirmText(Utility.getResString(R.string.common_view_reconfig), (v) -> {
            backToMoreFragment(4);
        });

        webViewFragment.setNavigationBarRightTextSize(Utility.getResDimention(R.dimen.dp_13));
        webViewFragment.loadWebViewWithURL(WifiHelpUrlUtil.getConnectRouterFailedHelpWebUrl(GlobalAppManager.getInstance().getEditDevice()));
        webViewFragment.setWebViewCloseListener(()->backToLastFragment());
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        mIsCountDownFinish = true;
        mCountDownTimer.cancel();
        if (mWifiTestHelpDialog!=null&&mWifiTestHelpDialog.isShowing()){
            mWifiTestHelpDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Does nothing without an edited device. Each retry from loginFailed comes back here and
     * re-adds the device that loginFailed removed.
     */
    public void onDeviceConnect() {
        Log.d(TAG, "onDeviceConnect: ");
        if (GlobalAppManager.getInstance().getEditDevice() == null) {
            return;
        }
        // release temp memory
        WifiSettingsFragment.setWifiSettingSSID("");
        WifiSettingsFragment.setWifiSettingSSIDPassword("");
        Device device = GlobalAppManager.getInstance().getEditDevice();

        // Add to SDK and local database then change the user name and the password to default
        DeviceManager.getInstance().addDeviceToSdk(device);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);

        // The credentials are changed in memory here and written to the database and SDK by
        // modifyDeviceInDBAndSDK inside the posted task.
        device.setUserName("admin");
        device.setPassword(device.getDefaultPassword());
        device.post(() -> {
            // close the current connection
            device.closeDevice();
            // save default password to local database
            if(!GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(device)) {
                // update device info into SDK failed
                mUIHandler.post(() -> loginFailed());
            } else {
                // try to do login again
                doLogin(device);
            }
        });
    }

    /**
     * Called from the device.post task and reads the state after openDevice. On success it adds
     * the device to the cloud and, on the UI thread, opens the setup wizard or live view. On a
     * password error it leaves the flow without retrying. Any other state goes to loginFailed,
     * which retries.
     */
    private void doLogin(Device device) {
        Log.d(TAG, " doLogin: ");
        device.openDevice();
        BC_DEVICE_STATE_E deviceState = device.getDeviceState();
        if(deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            CloudDeviceManager.addLocalDeviceToCloud(device);
            mUIHandler.post(() -> {
                Log.d(TAG, "run:  BC_DEVICE_STATE_OPEN_SUCCEED");
                // The setup wizard flag decides between device initialization and going straight
                // to the device list or player.
                if (Boolean.valueOf(device.getIsShowSetupWizard())) {
                    goInitProcess(device);
                } else {
                    Log.d(TAG, "run: not default password");
                    // open device success, and not default password, go to LiveView page
                    backToBottomFragment();

                    // Devices whose P2P type is BASE return to the bottom fragment without opening
                    // the player.
                    if(BC_SONG_P2P_TYPE_E.BASE != device.getSongP2PType()) {
                        // The fragment may be detached by the time this runs on the UI thread.
                        if (getActivity() != null) {
                            ((MainActivity)getActivity()).gotoPlayerActivity(device);
                        }
                    }
                }
            });
        } else if(deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
            mUIHandler.post(() -> {
                backToBottomFragment();
                Log.d(TAG, "run: BC_DEVICE_STATE_PASSWORD_ERROR");
            });
        } else {
            mUIHandler.post(this::loginFailed);
        }
    }

    /**
     * Needs a context to build the intent. It passes the device under "DEVICE_OBJ", then unwinds
     * this flow with backToBottomFragment.
     */
    private void goInitProcess(Device device) {
        if (this.getContext()==null){
            Log.d(TAG, "goInitProcess: crash happen");
            return;
        }
        Intent intent = new Intent(getContext(), InitDeviceActivity.class);
        intent.putExtra("DEVICE_OBJ", device);
        startActivity(intent);
        backToBottomFragment();
    }

    /**
     * Removes the device that onDeviceConnect added to the database and device manager, then
     * starts a new attempt while the countdown is still running. It has no wait of its own between
     * attempts.
     */
    private void loginFailed() {
        Device editDevice = GlobalAppManager.getInstance().getEditDevice();
        GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(editDevice.getDeviceId());
        if(!mIsCountDownFinish) {
            onDeviceConnect();
        }
    }
}
