/*
 * Hosts an urgent-upload upgrade fragment in the remote_activity layout. A restore flagged
 * needReLoadActivity finishes and starts RemoteActivity instead. Otherwise it creates the fragment
 * with setBackFinish(true) and adds it to fr_holder, and bottom-page back presses are answered by
 * that fragment.
 */
package com.android.bc;

import android.content.Intent;
import android.os.Bundle;

import com.android.bc.component.BCFragment;
import com.android.bc.remoteConfig.UrgentUploadUpgradeFragment;

public class UrgentUploadActivity extends BaseActivity {

    UrgentUploadUpgradeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On this path no layout is inflated and no fragment is created.
        if (savedInstanceState != null && savedInstanceState.getBoolean("needReLoadActivity")) {
            finish();
            startActivity(new Intent(this, RemoteActivity.class));
            return;
        }
        setContentView(R.layout.remote_activity);
        if (this.getFragmentManager() == null) {
            return;
        }
        fragment = new UrgentUploadUpgradeFragment();
        fragment.setBackFinish(true);
        BCFragment.addFragmentToContainer(getSupportFragmentManager(), R.id.fr_holder, fragment);
    }

    @Override
    protected boolean onBottomPageBackPressed() {
        // Returns the fragment's result so the caller knows whether back was handled.
        return fragment.onBackPressed();
    }
}
