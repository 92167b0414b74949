/*
 * Shows a password lock screen that must be passed before the app goes on. findView reads two
 * intent extras: a fresh-launch flag and an optional next-activity class name. setListener wires
 * the password field and the unlock button. On a correct entry, a fresh launch goes to the player
 * or the device list; otherwise the named activity, if it resolves, is started, and the lock
 * finishes in both cases. Typing clears the error tip, and this screen turns off the back key,
 * push handling and several base-class dialogs.
 */
package com.android.bc;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.bc.component.EditLocalPasswordItem;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

public class ForegroundLockActivity extends BaseActivity {
    public static final String IS_APP_JUST_LAUNCH_KEY = "IS_APP_JUST_LAUNCH_KEY";
    public static final String IS_APP_NEXT_ACTIVITY_KEY = "IS_APP_NEXT_ACTIVITY_KEY";
    /**
     * When true, unlocking picks its destination from the application's go-to-player flag and
     * ignores mNextActivityName.
     */
    private boolean mIsAppJustLaunch;
    /**
     * Fully qualified class name, resolved by reflection on unlock; null when the extra is absent.
     */
    private String mNextActivityName;
    private View mTipContainer;
    private TextView mTipTextView;
    private Button mUnlockButton;
    private EditLocalPasswordItem mUnlockItem;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.foreground_lock_layout);
        findView();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Placed in onStart, not onCreate, so it runs again each time this screen returns to the
        // foreground.
        GlobalAppManager.getInstance().closeAllBatteryDevices();
    }

    private void setListener() {
        this.mUnlockItem.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the error tip left by a failed attempt.
                ForegroundLockActivity.this.hideTip();
            }
        });
        this.mUnlockButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                String localPassword = GlobalApplication.getInstance().getLocalPasswordManager().getLocalPassword();
                // The typed text is hashed and compared with the stored value. An empty entry is
                // still hashed and compared, and a null stored value never matches.
                if (!Utility.getMD5(mUnlockItem.getEditText().getText().toString()).equals(localPassword))
                {
                    showTip(R.string.sidebar_settings_password_error_tip);
                    return;
                }
                // The application is told of the unlock before any navigation starts.
                GlobalApplication.getInstance().onGotoForegroundUnlock();
                Log.d(ForegroundLockActivity.this.getClass().getName(), "fortest (onClick) --- mIsAppJustLaunch = " + mIsAppJustLaunch);
                if (mIsAppJustLaunch)
                {
                    Intent intent = new Intent();
                    if (GlobalApplication.getInstance().getIsGoToPlayer())
                    {
                        intent.setClass(ForegroundLockActivity.this, PlayerActivity.class);
                        reportEvent("player", "LaunchToPlayer");
                    }
                    else
                    {
                        reportEvent("DeviceList", "LaunchToDeviceList");
                        intent.setClass(ForegroundLockActivity.this,
                                MainActivity.class);
                    }
                    startActivity(intent);
                    ForegroundLockActivity.this.finish();
                    return;
                }
                if (mNextActivityName != null)
                {
                    Class<?> next = null;
                    // If the name does not resolve, the stack trace is printed, nothing is
                    // started, and the lock still finishes below.
                    try
                    {
                        next = Class.forName(mNextActivityName);
                    }
                    catch (ClassNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    if (next != null)
                    {
                        ForegroundLockActivity.this.startActivity(
                                new Intent(ForegroundLockActivity.this, next));
                    }
                }
                // Reached on every successful unlock that is not a fresh launch, whether or not a
                // next activity was started.
                ForegroundLockActivity.this.finish();
            }
        });
    }

    private void showTip(int tipResId) {
        this.mTipTextView.setText(tipResId);
        this.mTipContainer.setVisibility(View.VISIBLE);
    }

    private void hideTip() {
        this.mTipContainer.setVisibility(View.INVISIBLE);
    }

    private void findView() {
        this.mUnlockItem = (EditLocalPasswordItem) findViewById(R.id.unlock_item);
        this.mUnlockItem.getEditText().setHint(Utility.getResString(R.string.app_launch_pw_hint));
        this.mTipContainer = findViewById(R.id.container_tip);
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so nothing shifts when
        // showTip makes it visible.
        this.mTipContainer.setVisibility(View.INVISIBLE);
        this.mTipTextView = (TextView) findViewById(R.id.tv_tip);
        this.mUnlockButton = (Button) findViewById(R.id.unlock_button);
        try {
            // Defaults to true when the extra is missing. Any exception while reading the intent
            // also falls back to fresh-launch behaviour, leaving the next-activity name null.
            this.mIsAppJustLaunch = getIntent().getBooleanExtra(IS_APP_JUST_LAUNCH_KEY, true);
            this.mNextActivityName = getIntent().getStringExtra(IS_APP_NEXT_ACTIVITY_KEY);
        } catch (Exception unused) {
            this.mIsAppJustLaunch = true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Swallow the back key so the lock screen cannot be dismissed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * On this screen push handling is off, and the update, AP wizard and battery error dialogs
     * from the base class are not shown.
     */
    @Override
    protected boolean shouldHandlePush() {
        return false;
    }

    @Override
    protected boolean shouldFinishAfterHandlePush() {
        return true;
    }

    @Override
    protected boolean shouldShowUpdateDialog() {
        return false;
    }

    @Override
    protected boolean shouldShowApWizardDialog() {
        return false;
    }

    @Override
    protected boolean shouldShowBatteryErrorDialog() {
        return false;
    }
}
