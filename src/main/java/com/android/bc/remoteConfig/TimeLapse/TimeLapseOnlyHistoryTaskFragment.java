/*
 * Shows one time-lapse task page. It loads the device's task list, picks the task whose id matches
 * the TimeLapse given to newInstance (else the one with the latest start time), fetches that
 * task's cover or thumbnail, and fills in its name, start time and, for video tasks, total size
 * and duration. onViewCreated binds the views and calls setupView, which wires the navigation bar
 * and then calls getFileInfo; the retry listener reruns setupView. The picked task is kept in
 * mTaskData, which setFileSizeView and the centre click both read, so that click does nothing
 * until a task has been picked.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.Model.TimeLapseAlbumModel;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.TimeLapseSceneFragment;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.util.Utility;
import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TimeLapseOnlyHistoryTaskFragment extends BCFragment implements View.OnClickListener {
    private BCNavigationBar nav;
    private ImageView imSnap;
    private TextView tvTitle;
    private TextView tvStart;
    private FrameLayout frForVideo;
    private TextView tvDuration;
    private TextView tvSize;
    /**
     * Task picked by getFileInfo, null until a list arrives that holds a usable task. It is not
     * cleared before a retry, so an earlier pick stays when no id matches.
     */
    private TimeLapseTaskData mTaskData;
    private LoadDataView loadData;
    private Device mDevice;
    /**
     * Set only by newInstance. getFileInfo reads its id as soon as a non-empty list arrives, so
     * the fragment has to be created through newInstance.
     */
    private TimeLapse mTimeLapse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tl_only_history_task, container, false);
    }

    /**
     * Hands the TimeLapse straight to the field, which is then used for id matching and for
     * opening the settings page.
     */
    public static TimeLapseOnlyHistoryTaskFragment newInstance(TimeLapse timeLapse){
        TimeLapseOnlyHistoryTaskFragment fragment = new TimeLapseOnlyHistoryTaskFragment();
        fragment.mTimeLapse = timeLapse;
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nav = view.findViewById(R.id.nav);
        imSnap = view.findViewById(R.id.im_snap);
        tvTitle = view.findViewById(R.id.tv_title);
        tvStart = view.findViewById(R.id.tv_start);
        frForVideo = view.findViewById(R.id.fr_for_video);
        tvDuration = view.findViewById(R.id.tv_duration);
        tvSize = view.findViewById(R.id.tv_size);
        loadData = view.findViewById(R.id.load_data);
        // Retry shows the loader again and repeats the whole setup, including a fresh task-list
        // request.
        loadData.setRetryListener(v -> {
            loadData.setLoading();
            setupView();
        });
        loadData.setLoading();
        setupView();
        view.findViewById(R.id.card_new).setOnClickListener(this);
        view.findViewById(R.id.tv_center).setOnClickListener(this);

        imSnap.setColorFilter(Color.argb(136, 0, 0, 0));//透明度50%
        TextView tvTitleH = view.findViewById(R.id.tv_start_h);
        TextView tvDurationH = view.findViewById(R.id.tv_duration_h);
        TextView tvSizeH = view.findViewById(R.id.tv_size_h);
        // Each header label gets one colon appended to whatever text the layout gave it.
        addColon(tvTitleH);
        addColon(tvDurationH);
        addColon(tvSizeH);
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();

    }

    /**
     * Appends rather than replaces, so the colon follows the label's current text.
     */
    private void addColon(TextView textView) {
        String text = textView.getText().toString();
        textView.setText(text + ":");
    }

    private void setupView() {
        nav.setTitle(R.string.timelapse_name);
        nav.showChannelSelView(R.drawable.timelapse_album_selector);
        // The channel-select slot of the navigation bar serves as the album button.
        nav.setChannelSelectClickListener(v -> goToAlbum());
        nav.setRightButtonBackground(R.drawable.timelapse_setting_selector);
        nav.getRightButton().setOnClickListener(view -> goToTimeLapseSettings());
        nav.setLeftClickListener(view -> onBackPressed());
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        getFileInfo(channel, SimpleDateFormat.getInstance());
    }

    private void getFileInfo(Channel channel, DateFormat dateFormat) {
        TimeLapseAlbumModel timeLapseAlbumModel = new TimeLapseAlbumModel();
        timeLapseAlbumModel.getTimeLapseTaskInfo(new M2PCallback<ArrayList<TimeLapseTaskData>>() {
            @Override
            public void onSuccess(ArrayList<TimeLapseTaskData> timeLapseTaskDataList) {
                //完美实现优先用id判断是否为同一任务
                if(timeLapseTaskDataList!=null&&timeLapseTaskDataList.size()>0){
                    // TextUtils.equals treats two nulls as equal, so a TimeLapse with a null id
                    // matches the first task whose id is also null.
                    for (TimeLapseTaskData data:timeLapseTaskDataList) {
                        if(TextUtils.equals(mTimeLapse.id,data.getId())){
                            mTaskData = data;
                            break;
                        }
                    }
                }
                //没有匹配到相同id,才找最大时间尺寸大的
                if (mTaskData == null && timeLapseTaskDataList != null && timeLapseTaskDataList.size() > 0) {
                    // Because the search starts at 0, tasks whose start time is 0 or negative are
                    // never picked. The strict > keeps the first of tied tasks, e.g. start times
                    // 100, 300, 300 pick the second entry.
                    long maxTime = 0;
                    for (TimeLapseTaskData data : timeLapseTaskDataList) {
                        long startTime = data.getStartTimeMillisFormProperty();
                        if (startTime > maxTime) {
                            mTaskData = data;
                            maxTime = startTime;
                        }
                    }
                }
                // No task yet is no failure: the page says so (and offers a new one). Reached also
                // when no task could be chosen.
                if (mTaskData == null) {
                    if (timeLapseTaskDataList == null || timeLapseTaskDataList.isEmpty()) {
                        loadData.setLoadFailedWithErrorImg(R.string.time_lapse_album_page_empty, 0);
                        return;
                    }
                    loadData.setLoadFailedState(R.string.common_failed_to_get_info);
                    return;
                }
                // Video tasks are shown by a decoded cover frame and photo tasks by a thumbnail
                // file. Both paths, and both failure paths, end in setFileSizeView.
                if (mTaskData.isVideoType()) {
                    TimeLapseAlbumModel timeLapseAlbumModel = new TimeLapseAlbumModel();
                    timeLapseAlbumModel.getVideoFileInfoAndImage(mTaskData, new M2PCallback<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            // With no cover data nothing here touches the view, so the loader
                            // stays visible.
                            if (mTaskData.getVideoCoverYUV() != null) {
                                // The cover is decoded at imSnap's current pixel size before
                                // posting. View.post then runs the view changes on the main
                                // thread.
                                Bitmap bitmap = mTaskData.getVideoCoverYUV().getRgb565Bitmap(imSnap.getWidth(),imSnap.getHeight());
                                imSnap.post(() -> {
                                    loadData.setVisibility(View.GONE);
                                    Glide.with(imSnap).load(bitmap).into(imSnap);
                                    timeLapseAlbumModel.removeAllCallback();
                                    setFileSizeView(mTaskData);
                                });
                            }
                        }

                        @Override
                        public void onFailed(int what) {
                            // A failed or timed-out cover fetch still shows the task's text
                            // details, only without an image.
                            onGetFileFail(timeLapseAlbumModel,mTaskData);
                        }

                        @Override
                        public void onTimeout(int what) {
                            onGetFileFail(timeLapseAlbumModel,mTaskData);
                        }
                    });
                } else {
                    TimeLapseAlbumModel timeLapseAlbumModel = new TimeLapseAlbumModel();
                    timeLapseAlbumModel.getPhotoFileInfoAndImage(mTaskData, new M2PCallback<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            // An empty thumbnail path likewise leaves the loader in place.
                            if (!TextUtils.isEmpty(mTaskData.getThumbnailImagePath())) {
                                imSnap.post(() -> {
                                    loadData.setVisibility(View.GONE);
                                    Glide.with(imSnap).load(new File(mTaskData.getThumbnailImagePath())).into(imSnap);
                                    setFileSizeView(mTaskData);
                                    timeLapseAlbumModel.removeAllCallback();
                                });
                            }
                        }

                        @Override
                        public void onFailed(int what) {
                            onGetFileFail(timeLapseAlbumModel,mTaskData);
                        }

                        @Override
                        public void onTimeout(int what) {
                            onGetFileFail(timeLapseAlbumModel,mTaskData);
                        }
                    });
                }
            }

            @Override
            public void onFailed(int what) {
                // Only a failure of the task-list request itself shows the generic failure message
                // instead of any task.
                loadData.setLoadFailedState(R.string.common_failed_to_get_info);
            }

            @Override
            public void onTimeout(int what) {
                loadData.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        });
    }

    /**
     * Shared fallback for both media paths. It hides the loader and fills the text fields through
     * UIHandler, just as the success paths post through imSnap.
     */
    private void onGetFileFail(TimeLapseAlbumModel timeLapseAlbumModel,TimeLapseTaskData timeLapseTaskData) {
        UIHandler.post(()->{
            loadData.setVisibility(View.GONE);
            setFileSizeView(timeLapseTaskData);
            timeLapseAlbumModel.removeAllCallback();
        });
    }

    /**
     * Sums size and duration over every file of the task, so getFileInfoList must not return null.
     * Type and name are read from mTaskData rather than the argument, which is the same object in
     * every call shown.
     */
    private void setFileSizeView(TimeLapseTaskData timeLapseTaskData) {
        ArrayList<FileInfo> fileInfoList = timeLapseTaskData.getFileInfoList();
        long fileSize = 0;
        long videoDuration = 0;
        for (int i = 0; i < fileInfoList.size(); i++) {
            FileInfo fileInfo = fileInfoList.get(i);
            fileSize+=fileInfo.getFileSize();
            videoDuration+=fileInfo.getVideoDuration();
        }
        // The title is the part of the property after its last underscore, e.g. "a_b_c" gives
        // index 3 and the text "c". Without an underscore, index -1 selects the whole property.
        int i = mTaskData.getProperty().lastIndexOf("_");
        // The size and duration block is shown only for video tasks, so for photo tasks those two
        // texts are never set.
        frForVideo.setVisibility(mTaskData.isVideoType()?View.VISIBLE:View.GONE);
        if(mTaskData.isVideoType()) {
            tvSize.setText(Utility.convertCapacity(fileSize));
            tvDuration.setText(Utility.getFileTimeStrFromSecond(videoDuration));
        }
        tvTitle.setText(TimeLapse.reverseConvertName(mTaskData.getProperty().substring(i==-1?0:i+1)));
        tvStart.setText(timeLapseTaskData.getStartTimeFormProperty(false));

    }

    @Override
    public boolean onBackPressed() {
        backToBottomFragment();
        return true;
    }

    private void goToTimeLapseSettings() {
        goToSubFragment(TimeLapseSettingsFragment.getInstance(mTimeLapse));
    }

    private void goToAlbum() {
        goToSubFragment(new TimeLapseAlbumFragment());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.card_new) {
            goToSubFragment(new TimeLapseSceneFragment());
        } else if (v.getId() == R.id.tv_center) {
            // Ignored until getFileInfo has picked a task.
            if(mTaskData==null)return;
            // The task is stored on the current global channel before the player or photo album is
            // opened.
            GlobalAppManager.getInstance().getCurrentGlobalChannel().setCurrentTimeLapseTask(mTaskData);
            goToSubFragment(mTaskData.isVideoType() ? new TimeLapseVideoPlayerFragment() : new TimeLapsePhotoAlbumFragment());
        }
    }


}
