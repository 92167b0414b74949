/*
 * Searches the dates of the channel's current task first, then works through a queue of those
 * days, fetching each day's photos in turn. mIsLoadingDay marks a fetch in flight, mDaysToLoad
 * holds the days still due, and a null mModel halts the walk. Each finished day redraws only its
 * own row, whose strip lays its photos out in a six-column grid. Opening a day halts the walk and
 * hands the task and day to the one-day page through the global channel. Coming back rebuilds the
 * model, and the walk continues with the days not yet fetched.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.Model.TimeLapseAlbumModel;
import com.android.bc.remoteConfig.Model.TimeLapsePictureDownLoadCommandQueue;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The photo album of the channel's current time-lapse task: one row per day that holds photos,
 * latest day first, each with a strip of its first photos. The days' photos are searched one day
 * after another, as the device keeps one photo search open at a time. Tapping a day opens all of
 * its photos.
 */
public class TimeLapsePhotoAlbumFragment extends BCFragment {
    private static final String TAG = "TimeLapsePhotoAlbumFragment";

    private Channel mChannel;
    private TimeLapseTaskData mTask;
    private BCNavigationBar mNav;
    private LoadDataView mLoadDataView;
    private RecyclerView mRecyclerView;
    /**
     * Rows bind by index into this list, which keeps the order in which the task's calendar list
     * gives the days.
     */
    private final ArrayList<TimeLapseTaskData.CalenderInfo> mDays = new ArrayList<>();
    private final DayAdapter mAdapter = new DayAdapter();
    private TimeLapseAlbumModel mModel;
    /**
     * Days still waiting for a photo search, taken from the front one at a time.
     */
    private final LinkedList<TimeLapseTaskData.CalenderInfo> mDaysToLoad = new LinkedList<>();
    /**
     * True while one day's search is out. loadNextDay returns early while it is set, which keeps
     * the searches one after another.
     */
    private boolean mIsLoadingDay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.time_lapse_photo_album_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mTask = mChannel == null ? null : mChannel.getCurrentTimeLapseTask();
        mNav = view.findViewById(R.id.time_lapse_photo_album_nav);
        mNav.setTitle(R.string.time_lapse_photo_album_page_title);
        mNav.hideRightButton();
        mNav.setLeftClickListener(v -> onBackPressed());
        mLoadDataView = view.findViewById(R.id.time_lapse_photo_album_load_view);
        mLoadDataView.setRetryListener(v -> loadDays());
        mRecyclerView = view.findViewById(R.id.time_lapse_photo_album_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        loadDays();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Photos deleted in the viewer change the days' counts.
        mAdapter.notifyDataSetChanged();
        // On the first display mDays is still empty, and loadDays starts the walk itself. After
        // openDay has set mModel to null, this rebuilds the model and queues every day again;
        // loadNextDay then skips the days already fetched.
        if (mModel == null && !mDays.isEmpty()) {
            // Resume the preview searches stopped when a day was opened.
            mModel = new TimeLapseAlbumModel();
            mIsLoadingDay = false;
            mDaysToLoad.clear();
            mDaysToLoad.addAll(mDays);
            loadNextDay();
        }
    }

    private void loadDays() {
        // Without a task there is nothing to search; the failed state's retry comes back here.
        if (mTask == null) {
            mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            return;
        }
        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading();
        if (mModel != null) {
            mModel.removeAllCallback();
        }
        mModel = new TimeLapseAlbumModel();
        // The flag is reset so the new walk is not blocked by a search of the previous model,
        // whose callbacks were just removed.
        mIsLoadingDay = false;
        mDaysToLoad.clear();
        mModel.searchTaskDates(mTask, new M2PCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                UIHandler.post(() -> {
                    mDays.clear();
                    // The date search fills the task's calendar list, which is copied here once it
                    // succeeds.
                    mDays.addAll(mTask.getCalenderInfoList());
                    mAdapter.notifyDataSetChanged();
                    if (mDays.isEmpty()) {
                        mLoadDataView.setLoadFailedState(R.string.time_lapse_photo_album_page_empty);
                        return;
                    }
                    mLoadDataView.loadSuccess();
                    mLoadDataView.setVisibility(View.GONE);
                    // The queue is started only after the rows exist, so the row indices used in
                    // loadNextDay are valid.
                    mDaysToLoad.addAll(mDays);
                    loadNextDay();
                });
            }

            @Override
            public void onFailed(int what) {
                UIHandler.post(() -> mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info));
            }

            @Override
            public void onTimeout(int what) {
                onFailed(what);
            }
        });
    }

    private void loadNextDay() {
        // A call while a search is out, with nothing left in the queue, or after the walk was
        // halted returns without doing anything.
        if (mIsLoadingDay || mDaysToLoad.isEmpty() || mModel == null) {
            return;
        }
        TimeLapseTaskData.CalenderInfo day = mDaysToLoad.removeFirst();
        // A day that already holds a file list was fetched earlier, so it is skipped and the next
        // day is taken at once.
        if (day.getFileInfoList() != null) {
            loadNextDay();
            return;
        }
        mIsLoadingDay = true;
        M2PCallback<Object> onDone = new M2PCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                UIHandler.post(() -> {
                    mIsLoadingDay = false;
                    // Redraws only this day's row so its count and strip appear, then moves on to
                    // the next day.
                    mAdapter.notifyItemChanged(mDays.indexOf(day));
                    loadNextDay();
                });
            }

            @Override
            public void onFailed(int what) {
                // A failed day is not retried and its list stays null, so its row shows no count
                // and openDay ignores it. The walk still moves on.
                UIHandler.post(() -> {
                    mIsLoadingDay = false;
                    loadNextDay();
                });
            }

            @Override
            public void onTimeout(int what) {
                onFailed(what);
            }
        };
        mModel.loadDayPhotos(mTask, day, onDone);
    }

    private void openDay(TimeLapseTaskData.CalenderInfo day) {
        // A day that was not fetched, or that has zero photos, has nothing to open.
        if (day.getFileInfoList() == null || day.getFileTotalSize() == 0) {
            return;
        }
        // Stop the preview searches; the day page runs its own.
        if (mModel != null) {
            mModel.removeAllCallback();
            mModel = null;
        }
        // Cleared so the walk restarted by onFragmentVisible is not blocked by the search
        // abandoned here.
        mIsLoadingDay = false;
        mChannel.setCurrentTimeLapseTask(mTask);
        mChannel.getTimeLapseData().setCurrentCalenderInfo(day);
        goToSubFragment(new TimeLapsePhotoOneDayFragment());
    }

    @Override
    public void onDestroyView() {
        if (mModel != null) {
            mModel.removeAllCallback();
        }
        // Empties the shared picture download queue as this page's views go away.
        TimeLapsePictureDownLoadCommandQueue.getInstance().clear();
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    private class DayAdapter extends RecyclerView.Adapter<DayHolder> {
        @NonNull
        @Override
        public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_lapse_photo_album_day_item, parent, false);
            return new DayHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DayHolder holder, int position) {
            TimeLapseTaskData.CalenderInfo day = mDays.get(position);
            // The date is formatted in the device locale's medium date style.
            holder.mDate.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(day.getCalendar().getTime()));
            // A day not yet fetched shows no count rather than zero, which keeps it apart from a
            // day found to hold no photos.
            holder.mCount.setText(day.getFileInfoList() == null ? ""
                    : getString(R.string.time_lapse_photo_album_page_photo_count, day.getFileTotalSize()));
            holder.mImageAdapter.setData(day.getFileInfoList());
            // The row's listener is set again on every bind, so a recycled holder opens the day
            // now bound to it.
            holder.itemView.setOnClickListener(v -> openDay(day));
        }

        @Override
        public int getItemCount() {
            return mDays.size();
        }
    }

    private static class DayHolder extends RecyclerView.ViewHolder {
        private final TextView mDate;
        private final TextView mCount;
        private final TimeLapsePhotoAlbumItemImageAdapter mImageAdapter = new TimeLapsePhotoAlbumItemImageAdapter();

        DayHolder(View itemView) {
            super(itemView);
            mDate = itemView.findViewById(R.id.time_lapse_photo_album_day_date);
            mCount = itemView.findViewById(R.id.time_lapse_photo_album_day_count);
            RecyclerView images = itemView.findViewById(R.id.time_lapse_photo_album_day_images);
            // The strip lays the day's photos out six per line.
            images.setLayoutManager(new GridLayoutManager(itemView.getContext(), 6));
            images.setAdapter(mImageAdapter);
            // A tap on the strip counts as a tap on the row.
            images.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    itemView.performClick();
                }
                // Returning true consumes every touch, so the strip itself never scrolls or
                // handles taps; only the lift of a finger reaches the row, as a click.
                return true;
            });
        }
    }
}
