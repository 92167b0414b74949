/*
 * Hosts a settings fragment full-screen: onCreate inflates the layout, then builds the fragment,
 * points its close callback at finish(), and adds it to the settings container. Back presses are
 * handed to the fragment instead of closing the activity directly.
 */
package com.android.bc;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.android.bc.component.BCFragment;
import com.android.bc.sysconfig.settings.SettingsFragment;

public class SettingsActivity extends BaseActivity {
    SettingsFragment mSettingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        initFragments();
    }

    @Override
    public void onBackPressed() {
        // Back is delegated to the fragment, and the activity finishes through the close listener
        // set in initFragments.
        mSettingsFragment.onBackPressed();
    }

    protected void initFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();


        mSettingsFragment = new SettingsFragment();
        mSettingsFragment.setSettingCloseListener(
                new SettingsFragment.SettingCloseListener() {
                    @Override
                    public void onSettingClose() {
                        finish();
                    }
                }
        );

        BCFragment.addFragmentToContainer(fragmentManager, R.id.settings_container, mSettingsFragment);
    }
}
