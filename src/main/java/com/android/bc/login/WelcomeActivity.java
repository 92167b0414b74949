/*
 * Acts as a splash screen: it waits one second, then picks a single screen to launch and finishes
 * itself. A build flag selects between two decision branches. One branch shows a guide page on
 * first run and otherwise requires the stored statement agreement; the other requires a
 * differently keyed agreement flag. If agreement is missing, the statement dialog is shown, and
 * its dismiss listener runs the decision again. Once past that gate, a set local password leads to
 * the lock screen. Otherwise the stored last device leads to the player or to the device list, and
 * mTriggered lets only one launch happen.
 */
package com.android.bc.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.android.bc.BaseActivity;
import com.android.bc.BuildConfig;
import com.android.bc.ForegroundLockActivity;
import com.android.bc.MainActivity;
import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.component.StatementDialog;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.util.Utility;

/**
 * Main welcome interface.
 */
public class WelcomeActivity extends BaseActivity {
    /**
     * Shared-file key whose stored value defaults to true when missing, so a fresh install shows
     * the guide.
     */
    private static final String SHOW_APP_GUIDE_PAGE = "SHOW_APP_GUIDE_PAGE";

    /* Tag */
    public static final String TAG = "WelcomeActivity";

    /**
     * to make sure WelcomeActivity only startActivity once
     */
    private boolean mTriggered;

    @Override
    protected boolean shouldShowApWizardDialog() {
        return false;
    }

    @Override
    protected boolean shouldShowUpdateDialog() {
        return false;
    }

    @Override
    protected boolean shouldShowBatteryErrorDialog() {
        return false;
    }

    /**
     * The empty body means the splash screen shows nothing for this base-class hook.
     */
    @Override
    protected void showDarkToast() {

    }

    @Override
    protected boolean shouldHandlePush() {
        return false;
    }

    @Override
    protected boolean shouldFinishAfterHandlePush() {
        return true;
    }

    /**
     * onCreate
     *
     * @param savedInstanceState Last time Activity saved information
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);
        startLoadingActivity();
    }

    @Override
    protected void initImmersive() {
        ImmersiveEffectUtil.transparentStatusAndLiftContent(getWindow());
    }

    /**
     * Closes this page and exits the application.
     */
    @Override
    public void onBackPressed() {
        // Back on the splash screen closes the whole application instead of just this activity.
        WelcomeActivity.this.finish();
        GlobalApplication.getInstance().exit();
    }
    
    /**
     * Begin to load main page activity.
     */
    public void startLoadingActivity() {
        // The decision runs 1000 ms later rather than inside onCreate.
        UIHandler.postDelayed(this::realStartLoadingActivity, 1000L);
    }

    private void realStartLoadingActivity() {
        // This method can be re-entered from a statement dialog dismissal or a repeated delayed
        // post. After one launch, every later call returns here.
        if (mTriggered) {
            return;
        }
        Intent intent = new Intent();
        boolean isSetPassword = GlobalApplication.getInstance().getLocalPasswordManager().getIsSetPassword();
        if(BuildConfig.CHINA_VERSION)
        {
            Log.d(TAG, "realStartLoadingActivity() china version");
            // first launch the app, it shows the guide page. But if the user is not agree the statement, it just show the statement dialog and user can't use the app until they agree the statement.
            Boolean needShowGuide = (Boolean)Utility.getShareFileData(this, SHOW_APP_GUIDE_PAGE, true);
            Boolean isAgreeStatement = (Boolean)Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), GlobalApplication.SHARE_FILE_KEY_IS_AGREE_STATEMENT_NEW, false);
            // Example: the guide was already seen (false) and agreement is not stored (false), so
            // the dialog opens. Each dismissal runs this method again and reopens the dialog until
            // agreement is stored.
            if(!needShowGuide && !isAgreeStatement)
            {
                StatementDialog.setGlobalDismissListener(v -> realStartLoadingActivity());

                StatementDialog statementDialog = new StatementDialog(WelcomeActivity.this);
                statementDialog.show();
                return;
            }

            if(needShowGuide)
            {
                // The flag is cleared before leaving, so the next launch skips the guide. The
                // guide page then shows the statement dialog itself.
                Utility.setShareFileData(this, SHOW_APP_GUIDE_PAGE, false);
                intent.setClass(WelcomeActivity.this, GuidePageActivity.class);
            }
            else
            {
                if(isSetPassword)
                {
                    intent.setClass(WelcomeActivity.this, ForegroundLockActivity.class);
                    intent.putExtra("IS_APP_JUST_LAUNCH_KEY", true);
                }
                else
                {
                    if (GlobalApplication.getInstance().getIsGoToPlayer()) {
                        // When no device is stored, -1 is the default. If the lookup returns null,
                        // the flow falls through to the device list.
                        Integer selectedDeviceId = (Integer) Utility.getShareFileData(WelcomeActivity.this, "SHARE_FILE_KEY_SELECTED_DEVICE", -1);
                        Device device = DeviceManager.getInstance().getDeviceByDeviceID(selectedDeviceId);
                        // A base-station device never opens the player from launch; it goes to the
                        // device list like a missing device.
                        if (device != null && !device.getIsBaseStationDevice()) {
                            reportEvent("player", "LaunchToPlayer");
                            intent.setClass(WelcomeActivity.this, PlayerActivity.class);
                        } else {
                            reportEvent("DeviceList", "LaunchToDeviceList");
                            intent.setClass(WelcomeActivity.this, MainActivity.class);
                        }
                    } else {
                        reportEvent("DeviceList", "LaunchToDeviceList");
                        intent.setClass(WelcomeActivity.this, MainActivity.class);
                    }
                }
            }
        }
        else
        {
            Log.d(TAG, "realStartLoadingActivity() oversea version");
            // This branch reads a different shared-file key from the other branch, with a default
            // of false, so a first run always hits the dialog below.
            Boolean isFirstUse = (Boolean)Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_IS_AGREE_STATEMENT", false);
            if(!isFirstUse)
            {
                StatementDialog.setGlobalDismissListener(v -> realStartLoadingActivity());

                StatementDialog statementDialog = new StatementDialog(WelcomeActivity.this);
                statementDialog.show();
                return;
            }

            if(isSetPassword)
            {
                intent.setClass(WelcomeActivity.this, ForegroundLockActivity.class);
                intent.putExtra("IS_APP_JUST_LAUNCH_KEY", true);
            }
            else
            {
                if (GlobalApplication.getInstance().getIsGoToPlayer()) {
                    Integer selectedDeviceId = (Integer) Utility.getShareFileData(WelcomeActivity.this, "SHARE_FILE_KEY_SELECTED_DEVICE", -1);
                    Device device = DeviceManager.getInstance().getDeviceByDeviceID(selectedDeviceId);
                    if (device != null && !device.getIsBaseStationDevice()) {
                        reportEvent("player", "LaunchToPlayer");
                        // Only this branch adds these extras. A binocular device in binocular mode
                        // gets ACTION, its DEVICE_ID and channels 0 and 1.
                        if (device.getIsBinocularDevice() && device.getShowBinocularMode()) {
                            intent.putExtra("ACTION", 1);
                            intent.putExtra("DEVICE_ID", selectedDeviceId);
                            intent.putExtra("CHANNELS", new int[]{0, 1});
                        }
                        intent.setClass(WelcomeActivity.this, PlayerActivity.class);
                    } else {
                        reportEvent("DeviceList", "LaunchToDeviceList");
                        intent.setClass(WelcomeActivity.this, MainActivity.class);
                    }
                } else {
                    reportEvent("DeviceList", "LaunchToDeviceList");
                    intent.setClass(WelcomeActivity.this, MainActivity.class);
                }
            }
        }


        // The flag is set before starting the activity, so any run still queued returns at the
        // guard.
        mTriggered = true;
        startActivity(intent);
        // Finishing here removes the splash screen from the back stack, so Back from the next
        // screen does not return to it.
        WelcomeActivity.this.finish();
    }
}
