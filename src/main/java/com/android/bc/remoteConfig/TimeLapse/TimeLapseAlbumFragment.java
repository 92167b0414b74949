/*
 * Loads the channel's time-lapse tasks through a TimeLapseAlbumModel and shows them in a
 * RecyclerView backed by mTasks. Each load first drops the callbacks of the previous model and
 * then creates a fresh one. The result is sorted on the callback's thread and swapped into the
 * list on the UI thread. A tap stores the task on the current global channel and opens the next
 * page, which reads the task back from there; a long press asks for confirmation and deletes
 * through the same model, removing the row when the delete succeeds.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.Model.TimeLapseAlbumModel;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * Every time-lapse task found on the channel's storage, newest first. Tapping one opens its video
 * or its photo album; a long press offers to delete it.
 */
public class TimeLapseAlbumFragment extends BCFragment {
    private static final String TAG = "TimeLapseAlbumFragment";

    private BCNavigationBar mNav;
    private LoadDataView mLoadDataView;
    private RecyclerView mRecyclerView;
    /**
     * Read by the adapter and changed only inside runnables posted to the UI handler, the same
     * thread the adapter binds on.
     */
    private final ArrayList<TimeLapseTaskData> mTasks = new ArrayList<>();
    private final TaskAdapter mAdapter = new TaskAdapter();
    private TimeLapseAlbumModel mModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.time_lapse_album_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNav = view.findViewById(R.id.time_lapse_album_nav);
        mNav.setTitle(R.string.time_lapse_album_page_title);
        mNav.hideRightButton();
        mNav.setLeftClickListener(v -> onBackPressed());
        mLoadDataView = view.findViewById(R.id.time_lapse_album_load_view);
        mLoadDataView.setRetryListener(v -> loadTasks());
        mRecyclerView = view.findViewById(R.id.time_lapse_album_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        loadTasks();
    }

    private void loadTasks() {
        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading();
        if (mModel != null) {
            // Dropping the old model's callbacks stops a slow answer from an earlier attempt from
            // overwriting the newer result.
            mModel.removeAllCallback();
        }
        mModel = new TimeLapseAlbumModel();
        mModel.getTimeLapseTaskInfo(new M2PCallback<ArrayList<TimeLapseTaskData>>() {
            @Override
            public void onSuccess(ArrayList<TimeLapseTaskData> data) {
                // Sorting a copy leaves the list handed over by the model in its original order.
                ArrayList<TimeLapseTaskData> tasks = new ArrayList<>(data);
                // Sorts by descending start time, so tasks starting at 1000 and 2000 ms come out
                // as 2000 first, then 1000.
                tasks.sort((a, b) -> Long.compare(b.getStartTimeMillisFormProperty(), a.getStartTimeMillisFormProperty()));
                UIHandler.post(() -> {
                    mTasks.clear();
                    mTasks.addAll(tasks);
                    mAdapter.notifyDataSetChanged();
                    // An empty result reuses the failed state with an empty-album message, so its
                    // retry button reloads the list.
                    if (mTasks.isEmpty()) {
                        mLoadDataView.setLoadFailedState(R.string.time_lapse_album_page_empty);
                    } else {
                        mLoadDataView.loadSuccess();
                        mLoadDataView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailed(int what) {
                UIHandler.post(() -> mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info));
            }

            @Override
            public void onTimeout(int what) {
                // A timeout is treated exactly like a failure.
                onFailed(what);
            }
        });
    }

    /**
     * The chosen task is handed to the next page through the global channel; with no current
     * channel, nothing opens.
     */
    private void openTask(TimeLapseTaskData task) {
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        if (channel == null) {
            return;
        }
        channel.setCurrentTimeLapseTask(task);
        // The task's kind decides the page: a video task opens the player, and any other task
        // opens the photo album.
        goToSubFragment(task.isVideoType() ? new TimeLapseVideoPlayerFragment() : new TimeLapsePhotoAlbumFragment());
    }

    private void confirmDelete(TimeLapseTaskData task) {
        new BCDialogBuilder(getContext())
                .setTitle(R.string.common_view_delete_button)
                .setMessage(R.string.common_delete_file_check_dialog_msg)
                .setPositiveButton(R.string.common_view_delete_button, (dialog, which) -> deleteTask(task))
                .setNegativeButton(R.string.common_dialog_cancel_button, null)
                .create()
                .show();
    }

    private void deleteTask(TimeLapseTaskData task) {
        // The delete goes through the model made by the latest loadTasks, the same one whose
        // callbacks onDestroyView removes.
        mModel.deleteTask(task, new M2PCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                UIHandler.post(() -> {
                    // List.remove(Object) drops the first entry equal to the task. The full notify
                    // redraws all rows after it, since positions have shifted.
                    mTasks.remove(task);
                    mAdapter.notifyDataSetChanged();
                    Utility.showToast(R.string.common_delete_succeeded);
                });
            }

            @Override
            public void onFailed(int what) {
                UIHandler.post(() -> Utility.showToast(R.string.common_operate_failed));
            }

            @Override
            public void onTimeout(int what) {
                // A timeout is reported with the same toast as a failure.
                onFailed(what);
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (mModel != null) {
            mModel.removeAllCallback();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    private class TaskAdapter extends RecyclerView.Adapter<TaskHolder> {
        @NonNull
        @Override
        public TaskHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_lapse_album_task_item, parent, false);
            return new TaskHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TaskHolder holder, int position) {
            TimeLapseTaskData task = mTasks.get(position);
            String property = task.getProperty();
            // The displayed name is the part of the property after its last underscore, so
            // "abc_def" gives "def". With no underscore, lastIndexOf returns -1 and the whole
            // property is used.
            int i = property.lastIndexOf("_");
            holder.mName.setText(TimeLapse.reverseConvertName(property.substring(i == -1 ? 0 : i + 1)));
            holder.mStart.setText(task.getStartTimeFormProperty(false));
            holder.mType.setText(task.isVideoType() ? R.string.time_lapse_album_page_video_task
                    : R.string.time_lapse_album_page_photo_task);
            // Listeners are set again on every bind, so a recycled holder acts on the task now
            // bound to it and not on an earlier one.
            holder.itemView.setOnClickListener(v -> openTask(task));
            holder.itemView.setOnLongClickListener(v -> {
                confirmDelete(task);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return mTasks.size();
        }
    }

    private static class TaskHolder extends RecyclerView.ViewHolder {
        private final TextView mName;
        private final TextView mStart;
        private final TextView mType;

        TaskHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.time_lapse_album_task_name);
            mStart = itemView.findViewById(R.id.time_lapse_album_task_start);
            mType = itemView.findViewById(R.id.time_lapse_album_task_type);
        }
    }
}
