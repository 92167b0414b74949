/*
 * Hosts the account screen: onCreate sets the layout, calls adaptStatusLight with false on the
 * window, then places a new AccountDetailFragment into the container view.
 */
package com.android.bc.account.view;

import android.os.Bundle;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.ImmersiveEffectUtil;

public class AccountCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acount_activity);
        ImmersiveEffectUtil.adaptStatusLight(getWindow(), false);
        initFragments();
    }

    private void initFragments() {
        // With no fragment manager returned, no fragment is added and the container stays empty.
        if (getSupportFragmentManager() == null) {
            return;
        }
        BCFragment.addFragmentToContainer(getSupportFragmentManager(), R.id.container_layout_login_account,
                new AccountDetailFragment());
    }
}
