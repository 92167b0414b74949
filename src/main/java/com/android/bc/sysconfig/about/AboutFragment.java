/*
 * A fragment for the About settings page. It finds the rows in its layout, fills in their labels,
 * the installed app version and the update red dot, and wires each row to open a sub-page. The
 * about, terms and policy rows open a BaseWebViewFragment loaded from a ProductRelatedInfo URL,
 * and findViews and initViews hide those rows when their URL is empty. The red dot starts from
 * GlobalApplication's new-version flag and is refreshed by a callback that setListener subscribes
 * to NOTIFY_NEW_VERSION_STATE_CHANGE; onDestroyView and onDestroy remove it again. findViews must
 * run before setListener, because the listeners attach to the rows it caches.
 */
package com.android.bc.sysconfig.about;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BaseWebViewFragment;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sysconfig.SettingsItemLayout;
import com.android.bc.util.Utility;

public class AboutFragment extends BCFragment {

    private SettingsItemLayout mAppUpgradeLayout;
    private SettingsItemLayout mAboutItem;
    private SettingsItemLayout mFollowItemLayout;
    private SettingsItemLayout mDiagnoseItem;
    private SettingsItemLayout mTermsLayout;
    private SettingsItemLayout mPolicyLayout;

    private BCNavigationBar mNavigationLayout;
    private TextView mTitle;

    /**
     * Kept in a field so that onDestroyView can unsubscribe the same callback instance that
     * setListener registered.
     */
    private ICallbackDelegate mUpdateCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_about_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up here because findViews reaches them through getView(), which is only
        // available once onCreateView has returned the layout.
        super.onActivityCreated(savedInstanceState);
        findViews();
        setListener();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Drops the version-change callback together with the view, so it no longer touches rows
        // of a destroyed view.
        CMDSubscriptionCenter.unsubscribeAll(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE, mUpdateCallback);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void findViews() {
        // app upgrade
        mAppUpgradeLayout = getView().findViewById(R.id.app_version_item_layout);
        mAboutItem = getView().findViewById(R.id.about_item_layout);
        // hide the about item when no about url is configured
        if(TextUtils.isEmpty(ProductRelatedInfo.GetAboutURL())){
            mAboutItem.setVisibility(View.GONE);
        }else{
            mAboutItem.setVisibility(View.VISIBLE);
        }
        mFollowItemLayout = getView().findViewById(R.id.follow_item_layout);
        // hide the follow item when no follow link is configured
        if(TextUtils.isEmpty("") && TextUtils.isEmpty("") && TextUtils.isEmpty("") && TextUtils.isEmpty("")){
            mFollowItemLayout.setVisibility(View.GONE);
        }else {
            mFollowItemLayout.setVisibility(View.VISIBLE);
        }
        mDiagnoseItem =getView().findViewById(R.id.diagnosis_item_layout);
        mTermsLayout = getView().findViewById(R.id.terms_item_layout);
        mPolicyLayout = getView().findViewById(R.id.policy_item_layout);

        //navigationLayout
        mNavigationLayout = getView().findViewById(R.id.about_navigation_bar);
        // The title text view belongs to the navigation bar's own layout, so it is found through
        // the bar rather than the page.
        mTitle = mNavigationLayout.findViewById(R.id.base_navigationbar_title);
        ((Button) mNavigationLayout.findViewById(R.id.base_right_button)).setVisibility(View.INVISIBLE);

        initViews();
    }

    /**
     * Called at the end of findViews once every row is cached. It sets texts and visibility, and
     * the only listener it registers is the back button.
     */
    public void initViews(){
        mTitle.setText(R.string.about_page_title);

        mAppUpgradeLayout.setText(R.string.sidebar_about_app_version_page_title);
        String packageName = getContext().getPackageName();
        try{
            // versionName comes from the installed package's info. If the lookup throws, for
            // example with NameNotFoundException, the row hides its end text and shows no version.
            String versionName = getContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
            mAppUpgradeLayout.setEndText(versionName);
            mAppUpgradeLayout.showEndText();
        }catch (Exception e){
            e.printStackTrace();
            mAppUpgradeLayout.hideEndText();
        }
        // init red dot state
        if (GlobalApplication.getInstance().getIsHasNewVersionInSettings()) {
            mAppUpgradeLayout.showRedDot();
        } else {
            mAppUpgradeLayout.hideRedDot();
        }

        mAboutItem.setText(R.string.sidebar_about_page_app_about_us_item);

        mFollowItemLayout.setText(R.string.sidebar_follow_us_page_title);

        mDiagnoseItem.setText(R.string.settings_help_system_status_item_label);

        // There are four cases: with both URLs set both rows are labelled, with only one set the
        // other row is hidden, and with neither set both rows are hidden. For example, an empty
        // terms URL with a non-empty policy URL hides the terms row and labels only the policy
        // row.
        boolean hasTerms = !TextUtils.isEmpty(ProductRelatedInfo.GetTermsURL());
        boolean hasPolicy = !TextUtils.isEmpty(ProductRelatedInfo.GetPolicyURL());
        if(hasTerms && hasPolicy){
            mTermsLayout.setText(R.string.help_config_page_terms_item_label);
            mPolicyLayout.setText(R.string.help_config_page_privacy_policy_item_label);
        } else if(hasPolicy){
            mTermsLayout.setVisibility(View.GONE);
            mPolicyLayout.setText(R.string.help_config_page_privacy_policy_item_label);
        }else if(hasTerms){
            mTermsLayout.setText(R.string.help_config_page_terms_item_label);
            mPolicyLayout.setVisibility(View.GONE);
        }else {
            mTermsLayout.setVisibility(View.GONE);
            mPolicyLayout.setVisibility(View.GONE);
        }

        // The back button finishes the hosting activity and so leaves the About page altogether.
        mNavigationLayout.getLeftButton().setOnClickListener(v -> getActivity().finish());

    }

    private void setListener() {
        mAppUpgradeLayout.setOnClickListener(v -> {
            gotoUpgradeFragment();
        });

        mDiagnoseItem.setOnClickListener(v -> {
            gotoDiagnoseFragment();
        });

        mAboutItem.setOnClickListener(v -> {
            gotoAboutFragment();
        });
        mFollowItemLayout.setOnClickListener(v -> {
            goToSubFragment(new FollowFragment());
        });

        mTermsLayout.setOnClickListener(v -> {
            gotoTermsFragment();
        });

        mPolicyLayout.setOnClickListener(v -> {
            gotoPolicyFragment();
        });

        // Runs on each version-state notification. Any code other than E_BC_RSP_OK is ignored;
        // otherwise the red dot is set again from the global flag, by the same rule initViews
        // applies at start.
        mUpdateCallback = (sender, msgType, param) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != msgType) {
                return ;
            }

            // set red dot show info
            if (GlobalApplication.getInstance().getIsHasNewVersionInSettings()) {
                // red dot show
                mAppUpgradeLayout.showRedDot();
            } else {
                // red dot hide
                mAppUpgradeLayout.hideRedDot();
            }
        };
        // Registered after mUpdateCallback is assigned, so the reference kept for unsubscribing is
        // the one actually registered.
        CMDSubscriptionCenter.subscribe(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE,
                mUpdateCallback);
    }

    @Override
    public void onDestroy() {
        // Removes the subscription for the command by name alone when the fragment itself is
        // destroyed, after onDestroyView has already removed the callback.
        CMDSubscriptionCenter.unsubscribe(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE);
        super.onDestroy();
    }

    //  fragment jump
    public void gotoUpgradeFragment() {
        goToSubFragment(new AppUpgradeFragment());
    }

    public void gotoDiagnoseFragment() {
        goToSubFragment(new DiagnoseFragment());
    }

    /**
     * Each web page follows the same steps: create a fresh BaseWebViewFragment, push it with
     * goToSubFragment, then set its title, its URL and a close listener that returns here through
     * backToLastFragment.
     */
    public void gotoHelpFragment() {
        BaseWebViewFragment baseWebViewFragment = new BaseWebViewFragment();
        goToSubFragment(baseWebViewFragment);
        baseWebViewFragment.setWebViewTitle(Utility.getResString(R.string.common_view_help));
        baseWebViewFragment.loadWebViewWithURL(ProductRelatedInfo.GetHelpURL());
        baseWebViewFragment.setWebViewCloseListener(() -> backToLastFragment());
    }

    public void gotoAboutFragment(){
        BaseWebViewFragment baseWebViewFragment = new BaseWebViewFragment();
        goToSubFragment(baseWebViewFragment);
        baseWebViewFragment.setWebViewTitle(Utility.getResString(R.string.sidebar_about_page_app_about_us_item));
        // The about row is shown only when this URL is non-empty, as checked in findViews.
        baseWebViewFragment.loadWebViewWithURL(ProductRelatedInfo.GetAboutURL());
        baseWebViewFragment.setWebViewCloseListener(() -> backToLastFragment());
    }

    public void gotoTermsFragment(){
        BaseWebViewFragment webViewFragment = new BaseWebViewFragment();
        goToSubFragment(webViewFragment);
        webViewFragment.setWebViewTitle(Utility.getResString(R.string.help_config_page_terms_item_label));
        // initViews hides the terms and policy rows when their URL is empty, so this row is only
        // reachable when GetTermsURL returns a non-empty URL.
        webViewFragment.loadWebViewWithURL(ProductRelatedInfo.GetTermsURL());
        webViewFragment.setWebViewCloseListener(() -> backToLastFragment());
    }

    public void gotoPolicyFragment(){
        BaseWebViewFragment webViewFragment = new BaseWebViewFragment();
        goToSubFragment(webViewFragment);
        webViewFragment.setWebViewTitle(Utility.getResString(R.string.help_config_page_privacy_policy_item_label));
        webViewFragment.loadWebViewWithURL(ProductRelatedInfo.GetPolicyURL());
        webViewFragment.setWebViewCloseListener(() -> backToLastFragment());
    }

}
