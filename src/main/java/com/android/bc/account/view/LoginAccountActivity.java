/*
 * Hosts sign-in by placing the phone-number login fragment in its container and passing along
 * whether it was opened from device configuration. It closes itself whenever it resumes while an
 * account is already logged in. At the bottom page, leaving the app takes a second back press
 * within two seconds, and the e-mail link swaps in the e-mail login fragment.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.account.AccountManager;
import com.android.bc.account.LoginWithTelNumberFragment;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCToast;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.global.GlobalApplication;

import java.util.Timer;
import java.util.TimerTask;

public class LoginAccountActivity extends BaseActivity {

    public static final String IS_FROM_DEVICE_CONFIG = "IS_FROM_DEVICE_CONFIG";

    private static final String TAG = "LoginAccountActivity";

    /**
     * Written from the Timer thread and read on the UI thread, hence volatile.
     */
    private volatile boolean mBackKeyPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_acount_activity);
        initFragments();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (AccountManager.getInstance().isLogin()) {
            Log.d(TAG, "onResume account is logged in");
            finish();
        }
    }

    @Override
    protected void initImmersive() {
        ImmersiveEffectUtil.transparentStatusAndLiftContent(getWindow());
    }

    @Override
    protected boolean onBottomPageBackPressed() {
        // The first press only warns and opens a two-second window; the Timer then clears the flag
        // and cancels itself. A second press inside the window exits the whole application. Both
        // branches return true, so the press is always consumed.
        if (!mBackKeyPressed) {
            BCToast.showToast(this, R.string.exit_dialog_tip);
            mBackKeyPressed = true;
            final Timer timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    mBackKeyPressed = false;
                    timer.cancel();
                }
            }, 2000);
            return true;
        } else {
            GlobalApplication.getInstance().exit();
            return true;
        }
    }

    /**
     * The "log in with e-mail" link of the phone login page, which also leads to the e-mail
     * sign-up.
     */
    public void onLoginWithEmailClick(View view) {
        // Nothing happens unless the fragment currently in the container is a BCFragment.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container_layout_login_account);
        if (current instanceof BCFragment) {
            ((BCFragment) current).goToSubFragment(new LoginWithEmailFragment());
        }
    }

    private void initFragments() {
        if (getSupportFragmentManager() == null) {
            return;
        }
        LoginWithTelNumberFragment loginWithTelNumberFragment = new LoginWithTelNumberFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_FROM_DEVICE_CONFIG,
                getIntent().getBooleanExtra(IS_FROM_DEVICE_CONFIG, false));
        loginWithTelNumberFragment.setArguments(bundle);
        BCFragment.addFragmentToContainer(getSupportFragmentManager(),
                R.id.container_layout_login_account, loginWithTelNumberFragment);
    }
}
