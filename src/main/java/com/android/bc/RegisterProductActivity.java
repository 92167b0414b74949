/*
 * Hosts ProductRegisterFragment in its container. When the back press reaches the bottom page, it
 * stores Integer.MAX_VALUE under the product-register disallow key and finishes.
 */
package com.android.bc;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.android.bc.component.BCFragment;
import com.android.bc.deviceList.ProductRegisterFragment;
import com.android.bc.util.Utility;

public class RegisterProductActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_product_activity);
        initFragments();
    }

    protected void initFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // If there is no fragment manager, the content is left empty.
        if (fragmentManager == null) {
            return;
        }

        BCFragment.addFragmentToContainer(
                fragmentManager, R.id.fr_container, new ProductRegisterFragment());
    }

    @Override
    protected boolean onBottomPageBackPressed() {
        // Written before finish, so the stored value persists even though the activity closes.
        Utility.setShareFileData(this, "SHARE_FILE_KEY_IS_PRODUCT_REGISTER_DISALLOW",
                Integer.valueOf(Integer.MAX_VALUE));

        finish();
        return true;
    }
}
