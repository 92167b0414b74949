/*
 * Opens the help page in a web-view fragment. The title comes from the TITLE_NAME intent extra and
 * the URL from ProductRelatedInfo.GetHelpURL(), and the fragment's close callback finishes the
 * activity. A Back key release is first offered to the fragment, with default handling only when
 * it declines, while onBackPressed simply finishes.
 */
package com.android.bc;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;

import com.android.bc.component.BCFragment;
import com.android.bc.component.BaseWebViewFragment;
import com.android.bc.info.ProductRelatedInfo;

public class SupportCentreActivity extends BaseActivity {
    private static final String TAG = "SettingsActivity";
    private BaseWebViewFragment mFragment;

    /**
     * Intent extra key for the title shown above the web view.
     */
    public static final String TITLE_NAME = "TITLE_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_center_activity);
        initFragments();
    }

    protected void initFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager == null) {
            return;
        }

        // The title stays empty only when there is no intent or reading it throws; an intent
        // without the extra yields null.
        String titleName = "";
        try {
            Intent intent = getIntent();
            if (intent != null) {
                titleName = intent.getStringExtra(TITLE_NAME);
            }
        } catch (Exception e) {
        }

        mFragment = new BaseWebViewFragment();
        BCFragment.addFragmentToContainer(fragmentManager, R.id.support_center_container, mFragment);

        mFragment.loadWebViewWithURL(ProductRelatedInfo.GetHelpURL());
        mFragment.setWebViewTitle(titleName);

        mFragment.setWebViewCloseListener(
                new BaseWebViewFragment.WebViewCloseListener() {
                    @Override
                    public void onWebViewClose() {
                        finish();
                    }
                }
        );
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The release of the Back key is consumed when the fragment's onBackPressed returns true,
        // otherwise the superclass handles the event.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mFragment.onBackPressed()) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Finishes at once rather than consulting the fragment.
        finish();
    }
}
