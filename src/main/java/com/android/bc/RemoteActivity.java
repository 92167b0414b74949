/*
 * Hosts RemoteNewSettingFragment in fr_holder and keeps battery-sleep protection on for the
 * current device while the activity lives. Any recreation from saved state is replaced by a fresh
 * launch, and a touch-down hides the soft keyboard.
 */
package com.android.bc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteNewSettingFragment;

public class RemoteActivity extends BaseActivity {

    private static final String TAG = "RemoteActivity";

    /**
     * Holds the device protected in onCreate, so onDestroy clears protection on that same device
     * even if the current device has changed since.
     */
    private Device mProtectedDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onSaveInstanceState always writes this flag, so every restore finishes and starts a new
        // instance with no extras instead of restoring the fragments.
        if (savedInstanceState != null && savedInstanceState.getBoolean("needReLoadActivity")) {
            finish();
            Intent intent = new Intent(this, RemoteActivity.class);
            startActivity(intent);
            return;
        }
        setContentView(R.layout.remote_activity);

        if (getFragmentManager() == null) {
            return;
        }

        RemoteNewSettingFragment remoteNewSettingFragment = new RemoteNewSettingFragment();
        // To be finish or back to the previous configuration page of BCFragmentManager
        remoteNewSettingFragment.setBackFinish(true);
        BCFragment.addFragmentToContainer(getSupportFragmentManager(), R.id.fr_holder,
                remoteNewSettingFragment);

        // Sleep protection is on for the current device while this activity lives. onDestroy turns
        // it off for the device protected here.
        Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (device != null) {
            device.setProtectForBatteryDeviceSleep(true);
            mProtectedDevice = device;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Device device = mProtectedDevice;
        if (device != null) {
            device.setProtectForBatteryDeviceSleep(false);
            mProtectedDevice = null;
        }
    }

    /**
     * A touch-down that reaches the activity hides the keyboard when the focused view has a window
     * token.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "onTouchEvent");
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so that it is part of the saved state the next onCreate checks.
        outState.putBoolean("needReLoadActivity", true);
        super.onSaveInstanceState(outState);
    }
}
