/*
 * Shows a URL in a web-view fragment. onCreate adds the fragment and wires its close callback to
 * finish(). onStart reads the URL, an optional language value and the title from intent extras and
 * loads them. After a load the intent is cleared, so a later onStart does not reload the page.
 */
package com.android.bc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.android.bc.component.BCFragment;
import com.android.bc.component.BaseWebViewFragment;

public class WebViewActivity extends BaseActivity {
    /**
     * Extra keys for the URL, the title and the language value passed to the fragment.
     */
    public static final String WEB_URL_KEY = "WebViewActivity_URL_KEY";
    public static final String WEB_TITLE_KEY = "WebViewActivity_TITLE_KEY";
    public static final String WEB_URL_WITH_LANGUAGE = "WEB_URL_WITH_LANGUAGE";
    private static final String TAG = "WebViewActivity";
    BaseWebViewFragment mWebViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        initFragments();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, after onCreate has added the fragment.
        parseIntent();
    }

    @Override
    public void onBackPressed() {
        mWebViewFragment.onBackPressed();
    }

    protected void initFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager == null) {
            return;
        }

        mWebViewFragment = new BaseWebViewFragment();

        BCFragment.addFragmentToContainer(fragmentManager, R.id.settings_container, mWebViewFragment);

        mWebViewFragment.setWebViewCloseListener(
                new BaseWebViewFragment.WebViewCloseListener() {
                    @Override
                    public void onWebViewClose() {
                        finish();
                    }
                }
        );
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        String url = bundle.getString(WEB_URL_KEY);
        // A missing URL stops parsing: nothing loads, no title is set and the intent is kept.
        if (url == null) {
            return;
        }

        String webUrlWithLanguage = bundle.getString(WEB_URL_WITH_LANGUAGE);
        // A null or empty language value falls back to plain loading, so url "x" with language ""
        // calls loadWebViewWithURL("x").
        if(!TextUtils.isEmpty(webUrlWithLanguage)){
            mWebViewFragment.loadUrlWithLanguage(url, webUrlWithLanguage);
        }else {
            mWebViewFragment.loadWebViewWithURL(url);
        }

        String title = bundle.getString(WEB_TITLE_KEY);
        // The title is null when the extra is absent.
        mWebViewFragment.setWebViewTitle(title);

        // Clearing the intent makes the next parseIntent return at its null check.
        setIntent(null);
    }
}
