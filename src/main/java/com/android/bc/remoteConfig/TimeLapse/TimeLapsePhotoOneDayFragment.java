/*
 * Shows one day's time-lapse photos in a three-column grid and fills in the ones not known yet by
 * asking the device page by page. The channel and day come from the app's global current channel,
 * and the adapter reads the day's file list, where a null entry is a photo still to be searched.
 * Searches run one at a time: each page's callback posts back to the UI thread, refreshes the grid
 * and starts the next page, so pages are walked in order from zero. Destroying the view empties
 * the search queue and the picture download queue and nulls the adapter, which ends the chain at
 * its next callback.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Model.TimeLapsePhotoSearchQueue;
import com.android.bc.remoteConfig.Model.TimeLapsePictureDownLoadCommandQueue;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;

import java.text.DateFormat;

/**
 * All photos of one day of the current time-lapse task, latest first, searched page by page.
 * Tapping a photo opens the full-screen viewer at it.
 */
public class TimeLapsePhotoOneDayFragment extends BCFragment {
    private static final String TAG = "TimeLapsePhotoOneDayFragment";

    private Channel mChannel;
    private TimeLapseTaskData.CalenderInfo mDay;
    private TimeLapsePhotoOneDayDetailAdapter mAdapter;
    /**
     * Built only once a day with a file list is known, so it stays null when the page opened
     * without one; onDestroyView checks for that.
     */
    private TimeLapsePhotoSearchQueue mSearchQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.time_lapse_photo_one_day_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mDay = mChannel == null ? null : mChannel.getTimeLapseData().getCurrentCalenderInfo();
        BCNavigationBar nav = view.findViewById(R.id.time_lapse_photo_one_day_nav);
        nav.hideRightButton();
        nav.setLeftClickListener(v -> onBackPressed());
        // Without a day or its file list there is nothing to show or search, so the page keeps a
        // generic title and no adapter or queue is made; later null checks on mAdapter rely on
        // this.
        if (mDay == null || mDay.getFileInfoList() == null) {
            nav.setTitle(R.string.time_lapse_photo_album_page_title);
            return;
        }
        nav.setTitle(DateFormat.getDateInstance(DateFormat.MEDIUM).format(mDay.getCalendar().getTime()));

        RecyclerView recyclerView = view.findViewById(R.id.time_lapse_photo_one_day_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The viewer is opened with the grid position of the tapped photo.
        mAdapter = new TimeLapsePhotoOneDayDetailAdapter(position ->
                goToSubFragment(TimeLapsePhotoViewFragment.newInstance(position)));
        mAdapter.setData(mDay);
        recyclerView.setAdapter(mAdapter);

        mSearchQueue = new TimeLapsePhotoSearchQueue(mDay, mChannel);
        searchFrom(0);
    }

    /**
     * Searches the photos not found yet, a page at a time, from start on.
     */
    private void searchFrom(int start) {
        // Ends the chain once start reaches the day's total count; if PAGE_SIZE were 20 and the
        // total 50, pages would start at 0, 20 and 40, and 60 would stop.
        if (start >= mDay.getFileTotalSize()) {
            return;
        }
        // A page whose entries are all filled is skipped without a device call and the walk moves
        // straight on to the next page.
        if (!hasMissingFile(start)) {
            searchFrom(start + TimeLapsePhotoSearchQueue.PAGE_SIZE);
            return;
        }
        mSearchQueue.addCommand(start, new M2PCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // The result may arrive off the UI thread, so the work is posted; a null adapter
                // there means the view is gone and the chain stops.
                UIHandler.post(() -> {
                    if (mAdapter == null) {
                        return;
                    }
                    mAdapter.notifyDataSetChanged();
                    searchFrom(start + TimeLapsePhotoSearchQueue.PAGE_SIZE);
                });
            }

            @Override
            public void onFailed(int what) {
                UIHandler.post(() -> {
                    if (mAdapter == null) {
                        return;
                    }
                    // A failed or timed-out page is not retried; the next page is still searched
                    // so that one bad page does not stall the rest.
                    searchFrom(start + TimeLapsePhotoSearchQueue.PAGE_SIZE);
                });
            }

            @Override
            public void onTimeout(int what) {
                onFailed(what);
            }
        });
    }

    private boolean hasMissingFile(int start) {
        // The end is clamped to the list's length, so a last partial page, or a list shorter than
        // the total, is never indexed past its end.
        int end = Math.min(start + TimeLapsePhotoSearchQueue.PAGE_SIZE, mDay.getFileInfoList().size());
        for (int i = start; i < end; i++) {
            if (mDay.getFileInfoList().get(i) == null) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // The viewer may have deleted photos of this day.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        if (mSearchQueue != null) {
            mSearchQueue.removeAllCommand();
        }
        // The picture download queue is a shared singleton; clearing it here ends its pending
        // downloads along with this page.
        TimeLapsePictureDownLoadCommandQueue.getInstance().clear();
        // Pending search callbacks check this field, so nulling it is what stops them from
        // touching the grid or searching further.
        mAdapter = null;
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }
}
