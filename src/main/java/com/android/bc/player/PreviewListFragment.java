/*
 * Shows the channels picked for preview as a vertical list and passes item clicks, current-item
 * changes and back requests to a PreviewListDelegate that the host sets. The list data is
 * GlobalAppManager's preview-selected channels. Each time the fragment becomes visible it sets
 * every one of those channels to stream type 0, then reloads the adapter. A tap on the container
 * reveals a back button, which a handler-posted runnable hides 3 seconds later.
 * previewVisibleChannel uses the layout manager's first and last visible positions to decide which
 * channels PreviewCenter should start and which it should stop.
 */
package com.android.bc.player;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.PreviewCenter;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class PreviewListFragment extends BCFragment {
    private static final String TAG = "PreviewListFragment";
    private PreviewListRecyclerViewAdapter mPreviewListAdapter;

    private RecyclerView mPreviewListRecyclerView;
    private View backBtn;

    private PreviewListDelegate mDelegate;

    /**
     * Created on the thread that builds the fragment and used only for hideBack, so
     * removeCallbacks on it can cancel a pending hide.
     */
    private final Handler mHandler = new Handler();

    /**
     * The last clicked index. It outlives the view, so an adapter rebuilt in onViewCreated starts
     * on that item.
     */
    private int mCurrentChannelIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preview_list_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Built after initView because the RecyclerView field is set there.
        mPreviewListAdapter = new PreviewListRecyclerViewAdapter(mCurrentChannelIndex);
        mPreviewListAdapter.setAdapterDelegate(new PreviewListRecyclerViewAdapter.AdapterDelegate() {
            @Override
            public void onCurrentItemChange(int currentIndex) {
                mDelegate.onPreviewListCurrentItemChange(currentIndex);
            }

            @Override
            public void onItemClick(int currentIndex) {
                // Stored before the delegate is told, so the index is kept even when no delegate
                // is set.
                mCurrentChannelIndex = currentIndex;
                if (mDelegate != null) {
                    mDelegate.onPreviewListItemClick(currentIndex);
                }
            }
        });
        mPreviewListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mPreviewListRecyclerView.setAdapter(mPreviewListAdapter);
        mPreviewListRecyclerView.addItemDecoration(new SpacesItemDecoration());
    }

    private void initView(View view) {
        mPreviewListRecyclerView = view.findViewById(R.id.preview_list_recycler_view);

        PreviewListContainer previewListContainer = view.findViewById(R.id.preview_list_container);
        // The container reports scrolls as a go-back request. Its click callback returns true only
        // when this tap revealed the hidden back button.
        previewListContainer.setDelegate(new PreviewListContainer.ContainerDelegate() {
            @Override
            public void onScroll() {
                if (mDelegate != null) {
                    mDelegate.onPreviewListGoBack();
                }
            }

            @Override
            public boolean onClick() {
                if (backBtn.getVisibility() == View.VISIBLE) {
                    return false;
                } else {
                    backBtn.setVisibility(View.VISIBLE);
                    hideBackButtonIn3s();
                    return true;
                }
            }
        });

        backBtn = view.findViewById(R.id.im_back);
        backBtn.setOnClickListener(v -> {
            if (mDelegate != null) {
                mDelegate.onPreviewListGoBack();
            }
        });

        // The button starts out visible and is hidden 3 seconds after the view is created unless a
        // tap restarts the timer.
        hideBackButtonIn3s();
    }

    /**
     * Removing the pending runnable first keeps at most one hide queued. Each tap therefore moves
     * the hide to 3 seconds after the latest tap.
     */
    private void hideBackButtonIn3s() {
        mHandler.removeCallbacks(hideBack);
        mHandler.postDelayed(hideBack, 3000);
    }

    /**
     * Held in a field so the same instance can be both posted and removed.
     */
    private final Runnable hideBack = () -> {
        if (backBtn != null) {
            backBtn.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Stream types are set before reloadData so the rebuilt rows see the new values.
        setFluentStream();

        if (mPreviewListAdapter != null) {
            mPreviewListAdapter.reloadData();
            mPreviewListAdapter.notifyDataSetChanged();
            mPreviewListAdapter.setVisible(true);
        }
    }

    @Override
    public void onFragmentInVisible() {
        super.onFragmentInVisible();

        if (mPreviewListAdapter != null) {
            mPreviewListAdapter.setVisible(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mDelegate != null) {
            mDelegate.onPreviewListGoBack();
        }
        // Always consumes the back press, even when no delegate is set.
        return true;
    }

    private void setFluentStream() {
        List<Channel> channelList = GlobalAppManager.getInstance().getPreviewSelChannels();
        // Only channels whose type is not already 0 are written.
        for (Channel channel : channelList) {
            if (channel.getStreamType() != 0) {
                channel.setStreamType(0);
            }
        }
    }

    /**
     * Maps each visible adapter position, first through last inclusive, to the same index in the
     * preview-selected list. For example, positions 2..4 give three channels. This relies on
     * adapter order matching that list.
     */
    public List<Channel> getLiveChannels() {
        List<Channel> liveChannels = new ArrayList<>();
        int[] positions = getVisiblePositions();
        List<Channel> channelList = GlobalAppManager.getInstance().getPreviewSelChannels();
        for (int j = positions[0]; j <= positions[1]; j++) {
            liveChannels.add(channelList.get(j));
        }
        return liveChannels;
    }

    private int[] getVisiblePositions() {
        int[] positions = new int[2];
        // The cast holds because onViewCreated installs a LinearLayoutManager.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mPreviewListRecyclerView.getLayoutManager();
        int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
        positions[0] = firstPosition;
        positions[1] = lastPosition;
        return positions;
    }

    public List<Channel> getVisibleChannels() {
        List<Channel> visibleChannels = new ArrayList<>();
        // Returns an empty list while the fragment is not visible.
        if (isVisible()) {
            List<Channel> liveChannels = getLiveChannels();
            int[] positions = getVisiblePositions();
            for (int j = positions[0]; j <= positions[1]; j++) {
                Channel channel = liveChannels.get(j);
                if (channel != null) {
                    visibleChannels.add(channel);
                }
            }
        }
        return visibleChannels;
    }

    public void previewVisibleChannel() {
        if (isDetached()) {
            return;
        }
        // Shows the back button and restarts its 3-second hide timer.
        UIHandler.removeCallbacks(hideBack);
        hideBackButtonIn3s();
        backBtn.setVisibility(View.VISIBLE);
        int[] positions = getVisiblePositions();
        List<Channel> channels = getLiveChannels();
        List<Channel> startChannels = new ArrayList<>();
        List<Channel> stopChannels = new ArrayList<>();
        // A channel outside the visible range goes to the stop list. One inside it is started
        // unless its device is showing the setup wizard.
        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            if (i < positions[0] || i > positions[1]) {
                stopChannels.add(channel);
            } else if (!channel.getDevice().getIsShowSetupWizard()) {
                startChannels.add(channel);
            }
        }

        PreviewCenter.getInstance().start(startChannels, 0);
        PreviewCenter.getInstance().stop(stopChannels);
    }

    public void setPreviewListDelegate(PreviewListDelegate delegate) {
        this.mDelegate = delegate;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mPreviewListAdapter != null) {
            // The adapter is released on detach, not when the view is destroyed.
            mPreviewListAdapter.recycle();
        }
    }

    /**
     * Adds a dp_5 top gap above every row except the first. Rows with no adapter position (-1) get
     * no gap either.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int adapterDatePosition = parent.getChildAdapterPosition(view);
            if (adapterDatePosition > 0) {
                outRect.top = (int) Utility.getResDimention(R.dimen.dp_5);
            }
        }
    }

    public interface PreviewListDelegate {
        void onPreviewListGoBack();

        void onPreviewListItemClick(int position);

        void onPreviewListCurrentItemChange(int currentIndex);
    }
}
