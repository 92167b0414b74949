package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BaseCancelProgressbar;
import com.android.bc.util.Utility;

/**
 * Base of the numbered steps of the setup wizard (password, name and time, first frame, Wi-Fi,
 * disk): each page gives its layout and fills it in init(). The step numbers count the numbered
 * pages as they are first shown; InitFragment resets the count when the wizard closes.
 */
public abstract class InitStepBaseFragment extends InitStepRootFragment {

    static int mStepNum = 0;

    /**
     * Progress shown over the page while a setting is sent to the device.
     */
    protected BaseCancelProgressbar mProgressBar;

    private int mStepIndex = -1;
    private View mTouchBlockView;

    protected abstract int getContainerLayoutRes();

    /**
     * Called once the page's views exist; the page finds its views and loads its data here.
     */
    protected abstract void init();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        inflater.inflate(getContainerLayoutRes(), root, true);
        // Laid over the page while a setting is being saved, so nothing can be changed meanwhile.
        mTouchBlockView = new View(inflater.getContext());
        mTouchBlockView.setVisibility(View.GONE);
        mTouchBlockView.setOnTouchListener((v, event) -> true);
        root.addView(mTouchBlockView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressBar = new BaseCancelProgressbar(inflater.getContext());
        mProgressBar.setVisibility(View.GONE);
        root.addView(mProgressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mStepIndex < 0) {
            mStepIndex = ++mStepNum;
        }
        init();
        if (getView() != null) {
            setHideKeyboardListener(getView());
        }
    }

    /**
     * "Step n/m": n is this page's number, m the number of numbered pages of this wizard run.
     */
    protected String getCurrentStepString() {
        int stepCount = 0;
        for (InitStepRootFragment page : mPageNameList) {
            if (page instanceof InitStepBaseFragment) {
                stepCount++;
            }
        }
        stepCount = Math.max(stepCount, mStepIndex);
        return String.format(Utility.getResString(R.string.device_init_setup_wizard_step_format),
                mStepIndex, stepCount);
    }

    protected void setIsBlockTouchEvent(boolean isBlock) {
        runOnUiThread(() -> {
            if (mTouchBlockView != null) {
                mTouchBlockView.setVisibility(isBlock ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Called just before another page opens over this one (e.g. to close the keyboard).
     */
    protected void onWillGoToSubFragment() {
    }

    @Override
    public void goToSubFragment(BCFragment fragment) {
        onWillGoToSubFragment();
        super.goToSubFragment(fragment);
    }
}
