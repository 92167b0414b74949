/*
 * Shows the cloud and smart-home entry cards and routes a tap on each through the account state.
 * initView sets which cards are visible from the build flags and BCNavigationController.showCloud,
 * and initListener then attaches this fragment as their click handler, so it must run after
 * initView has filled the fields. onClick sends a logged-out user to LoginAccountActivity and
 * re-requests account data when none is held. Otherwise it pushes a sub-fragment onto the parent
 * fragment: the cloud guide, the email verification page, or one reused SmartHomeFragment.
 */
package com.android.bc.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.android.bc.BuildConfig;
import com.android.bc.R;
import com.android.bc.account.AccountManager;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCToast;
import com.android.bc.navigation.BCNavigationController;

public class CloudFragment extends BCFragment implements View.OnClickListener
{
    private CardView mInternalCloudCard;
    private CardView mOverseaCloudCard;
    private LinearLayout cardOfSmartHome;
    /**
     * Created on the first smart-home tap that passes every check, then kept, so later taps push
     * the same instance again.
     */
    private SmartHomeFragment mSmartHomeFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.cloud_fragment, container, false);

        initView(view);
        initListener();
        return view;
    }

    private void initListener()
    {
        mOverseaCloudCard.setOnClickListener(this);
        mInternalCloudCard.setOnClickListener(this);
        cardOfSmartHome.setOnClickListener(this);
    }

    private void initView(View rootView)
    {
        mInternalCloudCard = rootView.findViewById(R.id.cloud_card_internal);
        mOverseaCloudCard = rootView.findViewById(R.id.cloud_card);
        cardOfSmartHome = rootView.findViewById(R.id.smart_home_card);

        boolean isShowCloud = BCNavigationController.showCloud();
        // Each cloud card needs showCloud to be true and its own build flag set, while the
        // smart-home card below depends only on the overseas flag.
        mInternalCloudCard.setVisibility(isShowCloud && BuildConfig.CHINA_VERSION ? View.VISIBLE : View.GONE);
        mOverseaCloudCard.setVisibility(isShowCloud && BuildConfig.OVERSEA_VERSION ? View.VISIBLE : View.GONE);
        cardOfSmartHome.setVisibility(BuildConfig.OVERSEA_VERSION ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onFragmentVisible()
    {
        super.onFragmentVisible();
    }

    @Override
    public void onClick(View v)
    {
        // Both cloud cards share one flow, and its checks run in order, so account data and email
        // state are only read for a logged-in user.
        if(v == mOverseaCloudCard || v == mInternalCloudCard)
        {
            if(!checkIsLogin())
            {
                // Request code 101 is the same one the smart-home branch below uses for its login
                // screen.
                startActivityForResult(new Intent(getContext(), LoginAccountActivity.class), 101);
            }
            else if(!AccountManager.getInstance().getIsHasAccountData())
            {
                // This tap does not navigate: the refresh gets a null callback, so the user has to
                // tap again once the data has arrived.
                BCToast.showToast(getContext(), R.string.common_failed_to_get_info);
                // get data again
                AccountManager.getInstance().refreshAccount(null);
            }
            else if(!BuildConfig.OVERSEA_VERSION || AccountManager.getInstance().isEmailVerified())
            {
                ((BCFragment)getParentFragment()).goToSubFragment(new CloudGuideFragment());
            }
            else
            {
                ((BCFragment)getParentFragment()).goToSubFragment(new VerifyFragment());
            }
        }
        // Mirrors the cloud flow, except that a verified email is required in every build, not
        // only when OVERSEA_VERSION is set.
        if(v == cardOfSmartHome){
            if (!checkIsLogin()){
                startActivityForResult(new Intent(getContext(), LoginAccountActivity.class), 101);
            }else if (!AccountManager.getInstance().getIsHasAccountData()){
                BCToast.showToast(getContext(), R.string.common_failed_to_get_info);
                // get data again
                AccountManager.getInstance().refreshAccount(null);
            }else if (AccountManager.getInstance().isEmailVerified()){
                goToSmartHomeFragment();
            }else {
                ((BCFragment)getParentFragment()).goToSubFragment(new VerifyFragment());
            }
        }
    }

    private boolean checkIsLogin()
    {
        return AccountManager.getInstance().isLogin();
    }
    private void goToSmartHomeFragment(){
        if (mSmartHomeFragment == null) {
            mSmartHomeFragment = new SmartHomeFragment();
        }
        ((BCFragment)getParentFragment()).goToSubFragment(mSmartHomeFragment);
    }
}
