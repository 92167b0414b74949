/*
 * Shows a share-video fragment in the shared settings layout. It copies the SHARE_PATH and model
 * extras from the launching intent into the fragment's arguments before adding it to the
 * container. Back presses go to the fragment, and no close listener is registered here.
 */
package com.android.bc;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.android.bc.component.BCFragment;
import com.android.bc.deviceconfig.ShareVideoFragment;

public class ShareVideoActivity extends BaseActivity {
    ShareVideoFragment mWebViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        initFragments();
    }

    @Override
    public void onBackPressed() {
        // Back is forwarded to the fragment, and this method does not finish the activity itself.
        mWebViewFragment.onBackPressed();
    }

    protected void initFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager == null) {
            return;
        }

        mWebViewFragment = new ShareVideoFragment();
        Bundle bundle = new Bundle();
        // Extras are copied by key, and a missing extra is stored as null in the argument bundle.
        bundle.putString("SHARE_PATH", getIntent().getStringExtra("SHARE_PATH"));
        bundle.putString("model", getIntent().getStringExtra("model"));
        mWebViewFragment.setArguments(bundle);

        BCFragment.addFragmentToContainer(fragmentManager, R.id.settings_container, mWebViewFragment);
    }
}
