package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.util.Utility;

/**
 * Base of the newer settings pages: a navigation bar on top, the page's own layout below it and a
 * load view laid over the page while its data loads. Subclasses find their views in initView,
 * read their arguments in initData and wire their listeners in initListener, in that order.
 */
public abstract class BaseLoadingFragment extends BCFragment {
    private static final String TAG = "BaseLoadingFragment";

    protected BCNavigationBar mNavigationBar;
    protected LoadDataView mLoadDataView;
    protected View mContentView;

    public abstract int getLayoutRes();

    public abstract void initView(View rootView);

    public abstract void initData(Bundle bundle);

    public abstract void initListener();

    // Drops every command subscription of the page; called when the page goes away.
    public abstract void removeAllCallback();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Utility.getResColor(R.color.common_page_gray_bg));
        root.setClickable(true);

        mNavigationBar = new BCNavigationBar(inflater.getContext());
        mNavigationBar.setId(R.id.base_navigation_bar);
        root.addView(mNavigationBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout body = new FrameLayout(inflater.getContext());
        root.addView(body, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mContentView = inflater.inflate(getLayoutRes(), body, false);
        body.addView(mContentView);

        // The load view covers the page until the page reports its data.
        mLoadDataView = new LoadDataView(inflater.getContext());
        mLoadDataView.setBackgroundColor(Utility.getResColor(R.color.white));
        mLoadDataView.setClickable(true);
        body.addView(mLoadDataView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLoadDataView.setLoading();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(mContentView);
        initData(getArguments());
        initListener();
    }

    public void startLoading() {
        runOnUiThread(() -> {
            if (mLoadDataView == null) {
                return;
            }
            mLoadDataView.setVisibility(View.VISIBLE);
            mLoadDataView.setLoading();
        });
    }

    public void stopLoading() {
        runOnUiThread(() -> {
            if (mLoadDataView == null) {
                return;
            }
            mLoadDataView.loadSuccess();
            mLoadDataView.setVisibility(View.GONE);
        });
    }

    // The data is in: same as stopLoading, for pages that report success by that name.
    public void loadSuccess() {
        stopLoading();
    }

    public void loadFailed() {
        runOnUiThread(() -> {
            if (mLoadDataView == null) {
                return;
            }
            mLoadDataView.setVisibility(View.VISIBLE);
            mLoadDataView.setLoadFailedState(R.string.common_load_failed);
        });
    }

    @Override
    public boolean onBackPressed() {
        hideSoftInput();
        return true;
    }

    @Override
    public void onDestroyView() {
        removeAllCallback();
        super.onDestroyView();
    }
}
