package com.android.bc;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.android.bc.component.BCFragment;
import com.android.bc.sysconfig.about.AboutFragment;

/**
 * Hosts the about page (version and upgrade check, diagnosis, follow us, terms). Its sub-pages
 * open in the same container.
 */
public class AboutActivity extends BaseActivity {
    private static final String TAG = "AboutActivity";

    AboutFragment mAboutFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        initFragments();
    }

    @Override
    public void onBackPressed() {
        // The about page itself leaves back to the activity, which then closes.
        if (mAboutFragment == null || !mAboutFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    protected void initFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mAboutFragment = new AboutFragment();
        BCFragment.addFragmentToContainer(fragmentManager, R.id.settings_container, mAboutFragment);
    }
}
