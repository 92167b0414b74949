package com.android.bc.account.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BasicPlan.BasicPlanFragment;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;

/**
 * Shown after a plan was bought: offers to put a camera into the plan, or to finish and go back to
 * the page the shop was opened from.
 */
public class CloudBuySuccessFragment extends BCFragment {
    private static final String TAG = "CloudBuySuccessFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cloud_buy_success_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BCNavigationBar nav = view.findViewById(R.id.nav);
        nav.setTitle(R.string.cloud_buy_success_page_title);
        nav.hideRightTextView();
        nav.getRightButton().setVisibility(View.INVISIBLE);
        nav.setLeftClickListener(v -> onBackPressed());

        TextView tip = view.findViewById(R.id.tv_content);
        tip.setText(R.string.cloud_buy_success_tip);

        view.findViewById(R.id.btn_next).setOnClickListener(v -> {
            if (getActivity() != null) {
                new AddCloudDeviceDialog(getActivity()).show();
            }
        });
        view.findViewById(R.id.cloud_buy_success_finish_btn).setOnClickListener(v -> onBackPressed());
        // The plan changed, so the account data (cloud enabled) is read again.
        AccountManager.getInstance().refreshAccount(null);
    }

    /**
     * Back to the plan page, which then loads the new plan, or to the bottom page when the shop was
     * opened from elsewhere.
     */
    @Override
    public boolean onBackPressed() {
        String planTag = BasicPlanFragment.class.getName();
        if (getFragmentManager() != null && getFragmentManager().findFragmentByTag(planTag) instanceof BasicPlanFragment) {
            ((BasicPlanFragment) getFragmentManager().findFragmentByTag(planTag)).setIsLoadData(true);
            backToFragment(planTag, false);
        } else {
            backToBottomFragment();
        }
        return true;
    }
}
