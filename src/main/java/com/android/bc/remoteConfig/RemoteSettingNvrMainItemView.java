/*
 * Shows one section of a settings page in one of four states, chosen by the mode of a
 * RemoteSettingNvrPagerBean: loading, retry, filled list or nothing. Inflation builds a
 * RecyclerView backed by BCRemoteRecyclerAdapter and a RemoteConfigLoadView. notifyView picks the
 * state, and the data state swaps the adapter's list and refreshes it. Taps on the load view reach
 * the delegate from setListener only while that view is in retry mode, and list item events go to
 * the listener passed to setRecyclerViewListener. The container has a fixed height while loading
 * and goes back to wrap_content for the retry and data states.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.OnItemEventListener;

import java.util.ArrayList;

public class RemoteSettingNvrMainItemView extends LinearLayout {
    private static final String TAG = "RemoteSettingNvrMainItemView";
    interface RemoteSettingNvrMainItemViewDelegate {
        void onRetryButtonClick();
    }
    private View mContainer;
    private RecyclerView mRecyclerView;
    private RemoteConfigLoadView mRetryView;
    private RemoteSettingNvrMainItemViewDelegate mDelegate;
    private String mDeviceTypeString;
    private BCRemoteRecyclerAdapter mRecyclerViewAdapter;

    public RemoteSettingNvrMainItemView(Context context, String deviceTypeString) {
        super(context);
        mDeviceTypeString = deviceTypeString;
        initView(context);
        initListener();
        // Only this constructor sets mDeviceTypeString and the 100 px height; the two XML
        // constructors leave the string null.
        setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
    }

    public RemoteSettingNvrMainItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initListener();
    }

    public RemoteSettingNvrMainItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initListener();
    }

    private void initView(Context context) {
        // With attachToRoot true the returned view is this layout, so the lookups search the
        // freshly inflated children.
        View v = LayoutInflater.from(context).inflate(R.layout.remote_setting_nvr_main_item_view, this, true);
        mContainer = v.findViewById(R.id.container);
        mRecyclerView = v.findViewById(R.id.remote_setting_nvr_main_item_recycler_view);
        mRetryView = v.findViewById(R.id.remote_setting_nvr_main_item_reload_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Starts with an empty list so the adapter exists before any data arrives; initViewByData
        // replaces the list later.
        mRecyclerViewAdapter = new BCRemoteRecyclerAdapter(new ArrayList<>());
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        // Nested scrolling is off so scrolling is left to an enclosing scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRetryView.setBottomLineVisible(false);
    }
    private void initListener() {
        mRetryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps in loading mode are ignored, and so are taps made before any delegate has
                // been set.
                if (mRetryView.isRetryMode() && null != mDelegate) {
                    mDelegate.onRetryButtonClick();
                }
            }
        });

    }

    public void notifyView(RemoteSettingNvrPagerBean bean, int height) {
        // Modes outside 0 to 3 match no case and leave the view as it is.
        switch (bean.getMode()){
            case 0:
                // loading
                showLoadingProgress(height);
                break;
            case 1:
                // retry
                showRetryButton();
                break;
            case 2:
                initViewByData(bean);
                Log.d(TAG, "notifyView: initViewByData");
                // success
                break;
            case 3:
                // nothing
                showNoUi();
                break;
        }
    }
    public void setListener(RemoteSettingNvrMainItemViewDelegate delegate){
        mDelegate = delegate;
    }

    private void showNoUi() {
        // Leaves the container's layout params as they were.
        mRecyclerView.setVisibility(GONE);
        mRetryView.setVisibility(GONE);
    }


    public void initViewByData(RemoteSettingNvrPagerBean bean) {
        mRecyclerView.setVisibility(VISIBLE);
        // Resets the container to wrap_content so the list sizes itself instead of keeping the
        // fixed loading height.
        mContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // stop loading animation;
        mRetryView.stopLoading();
        // The new list must be set before notifyDataSetChanged for the rebind to show it.
        mRecyclerViewAdapter.setData(bean.getItemList());
        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    public void showLoadingProgress(int height) {
        // loading mode
        mRetryView.setVisibility(VISIBLE);
        mRetryView.setMode(0);
        mRecyclerView.setVisibility(GONE);
        // linear layout
        LinearLayout.LayoutParams lo = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
        if (null == lo) {
            lo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);

        } else {
            lo.height = height;
        }
        mContainer.setLayoutParams(lo);
        Log.d(TAG, "showLoadingProgress: ");
    }

    public void showRetryButton() {
        // Wrap_content lets the retry view set the height; mDeviceTypeString, which is null when
        // built from XML, is passed on to it.
        mContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // retry mode
        mRetryView.setMode(1, false, mDeviceTypeString);
        mRecyclerView.setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setRecyclerViewListener(OnItemEventListener event) {
        // The adapter is created during construction, so this can be called before any data is
        // shown.
        mRecyclerViewAdapter.setOnItemEventListener(event);
    }
}
