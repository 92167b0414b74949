/*
 * Lists the cameras whose cloud videos the account can see and pages through the chosen camera's
 * videos, with a drawer for picking a camera and dates and an edit mode for renaming and deleting.
 * The page first shows the static lists kept from the last visit; then loadDevices fetches the
 * cameras and starts loadVideos for the selected one. Drawer listeners drive the other queries.
 * Each answer updates mDeviceList or mVideoList and copies it into the static lists, and adapter
 * rows map to mVideoList by position. Each request lives in a field, so a new call cancels the
 * pending one.
 */
package com.android.bc.account.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.BaseActivity;
import com.android.bc.CloudStorage.CloudVideoAdapter;
import com.android.bc.CloudStorage.CloudVideoItemData;
import com.android.bc.CloudStorage.DownloadDialog;
import com.android.bc.CloudStorage.RenameVideoFragment;
import com.android.bc.CloudStorage.VideoSelectDrawer;
import com.android.bc.CloudStorage.bean.CloudVideoInfo;
import com.android.bc.R;
import com.android.bc.ShareVideoActivity;
import com.android.bc.URLRequest.VideoCloud.DeleteUserVideoRequest;
import com.android.bc.URLRequest.VideoCloud.GetDailyVideoNumRequest;
import com.android.bc.URLRequest.VideoCloud.GetDownloadUrlRequest;
import com.android.bc.URLRequest.VideoCloud.GetHasVideoDeviceListReq;
import com.android.bc.URLRequest.VideoCloud.QueryUserVideoListRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BasicPlan.BasicPlanFragment;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.util.Utility;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The cloud video page: the cameras whose videos the account can see (its own and those shared
 * with it), the videos of the chosen camera and days, and playing, downloading, sharing, renaming
 * and deleting them. With no such camera it shows the guide to the cloud plans instead.
 */
public class CloudGuideFragment extends BCFragment {
    private static final String TAG = "CloudGuideFragment";

    /**
     * Videos per page; an answer shorter than this tells loadVideos there is nothing more to load.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The cloud keeps videos for at most this many days, so the date lists cover them.
     */
    private static final int KEEP_DAYS = 30;

    /**
     * Kept across visits of the page so it shows at once; cleared on logout.
     */
    private static final List<VideoSelectDrawer.DeviceInfo> sDeviceList = new ArrayList<>();
    /**
     * Rewritten from mVideoList after every load and delete, and locked on the list itself, as in
     * clearCloudVideoData.
     */
    private static final List<CloudVideoInfo> sVideoList = new ArrayList<>();

    private BCNavigationBar mNav;
    private VideoSelectDrawer mDrawer;
    private RecyclerView mVideoRecyclerView;
    private TextView mEmptyTv;
    private View mVideoContentLayout;
    private View mGuideLayout;
    private View mEditBar;
    private View mRenameBtn;
    private View mDeleteBtn;
    private View mPlayLayout;
    private VideoView mVideoView;

    private CloudVideoAdapter mAdapter;
    /**
     * The page's own copies; positions reported by the adapter index mVideoList, and device
     * indexes from the drawer index mDeviceList.
     */
    private final List<CloudVideoInfo> mVideoList = new ArrayList<>();
    private final List<VideoSelectDrawer.DeviceInfo> mDeviceList = new ArrayList<>();

    /**
     * Index into mDeviceList; whenever there is more than one camera, index 0 is the all-cameras
     * entry, whose uid is null.
     */
    private int mSelectedDeviceIndex;
    /**
     * Bounds of what the drawer lets the user pick; they are set once for each view in
     * initTimeRange.
     */
    private Calendar mRangeStart;
    private Calendar mRangeEnd;
    /**
     * Bounds sent with each page query; they start equal to the range, and a date choice in the
     * drawer replaces them.
     */
    private Calendar mQueryStart;
    private Calendar mQueryEnd;
    /**
     * Offset of the next page: the number of videos loaded so far, lowered by deletes so that it
     * keeps matching the server's shortened list.
     */
    private long mNextIndex;

    private GetHasVideoDeviceListReq mDeviceListRequest;
    private QueryUserVideoListRequest mVideoListRequest;
    private QueryUserVideoListRequest mDayVideoRequest;
    private GetDailyVideoNumRequest mDailyVideoNumRequest;
    private GetDownloadUrlRequest mDownloadUrlRequest;
    private DeleteUserVideoRequest mDeleteRequest;
    private Call mDownloadCall;
    private DownloadDialog mDownloadDialog;
    /**
     * Set before the rename page opens, so the rows are rebuilt once this page shows again.
     */
    private boolean mIsRefreshOnVisible;

    /**
     * Each list is locked on its own monitor, as every other access in this class does.
     */
    public static void clearCloudVideoData() {
        synchronized (sDeviceList) {
            sDeviceList.clear();
        }
        synchronized (sVideoList) {
            sVideoList.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cloud_guide_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNav = view.findViewById(R.id.nav);
        mDrawer = view.findViewById(R.id.video_select_drawer);
        mVideoRecyclerView = view.findViewById(R.id.cloud_video_list);
        mEmptyTv = view.findViewById(R.id.cloud_video_empty_tv);
        mVideoContentLayout = view.findViewById(R.id.cloud_video_content);
        mGuideLayout = view.findViewById(R.id.cloud_guide_layout);
        mEditBar = view.findViewById(R.id.cloud_video_edit_bar);
        mRenameBtn = view.findViewById(R.id.cloud_video_rename_btn);
        mDeleteBtn = view.findViewById(R.id.cloud_video_delete_btn);
        mPlayLayout = view.findViewById(R.id.cloud_video_play_layout);
        mVideoView = view.findViewById(R.id.cloud_video_view);

        initNav();
        initTimeRange();
        initDrawer();
        initVideoList();

        view.findViewById(R.id.cloud_guide_plan_btn).setOnClickListener(v -> goToPlan());
        view.findViewById(R.id.cloud_video_select_all_btn).setOnClickListener(v -> mAdapter.selectOrCancelAll());
        mRenameBtn.setOnClickListener(v -> renameSelected());
        mDeleteBtn.setOnClickListener(v -> confirmDeleteSelected());
        view.findViewById(R.id.cloud_video_play_close).setOnClickListener(v -> stopPlay());

        // The cached lists are shown at once, before the server answers; loadDevices replaces them
        // later.
        synchronized (sDeviceList) {
            mDeviceList.addAll(sDeviceList);
        }
        synchronized (sVideoList) {
            mVideoList.addAll(sVideoList);
        }
        if (!mDeviceList.isEmpty()) {
            mDrawer.setModel(mDeviceList, new ArrayList<>(), true);
            mDrawer.setSelectedDevice(0);
            refreshVideoItems();
        }
        // Called even when nothing is cached, so the guide shows until the device answer says
        // otherwise.
        refreshPageMode();
        loadDevices();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Back from renaming: the titles were changed in mVideoList.
        if (mIsRefreshOnVisible && mAdapter != null) {
            mIsRefreshOnVisible = false;
            mAdapter.setIsInEditMode(false);
            refreshVideoItems();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the innermost layer first: the player, then edit mode, then the drawer, and
        // only then the page. It always reports the key as handled.
        if (mPlayLayout.getVisibility() == View.VISIBLE) {
            stopPlay();
            return true;
        }
        if (mAdapter != null && mAdapter.isInEditMode()) {
            mAdapter.setIsInEditMode(false);
            return true;
        }
        if (!mDrawer.getIsClosed()) {
            mDrawer.setDrawerMode(VideoSelectDrawer.DRAWER_MODE_E.CLOSED);
            return true;
        }
        backToLastFragment();
        return true;
    }

    @Override
    public void onDestroy() {
        // Without this, pending answers would arrive after the view is gone; getIsPageGone guards
        // any that still slip through.
        cancelRequests();
        if (mDownloadCall != null) {
            mDownloadCall.cancel();
        }
        if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
            mDownloadDialog.dismiss();
        }
        super.onDestroy();
    }

    private void cancelRequests() {
        if (mDeviceListRequest != null) {
            mDeviceListRequest.cancelTask();
        }
        if (mVideoListRequest != null) {
            mVideoListRequest.cancelTask();
        }
        if (mDayVideoRequest != null) {
            mDayVideoRequest.cancelTask();
        }
        if (mDailyVideoNumRequest != null) {
            mDailyVideoNumRequest.cancelTask();
        }
        if (mDownloadUrlRequest != null) {
            mDownloadUrlRequest.cancelTask();
        }
        if (mDeleteRequest != null) {
            mDeleteRequest.cancelTask();
        }
    }

    /**
     * Checked first in every callback, because requests can answer after the page was left, and
     * the views must not be touched then.
     */
    private boolean getIsPageGone() {
        return isDetached() || getView() == null || getContext() == null;
    }

    private void initNav() {
        mNav.setTitle(R.string.sidebar_cloud_video_page_title);
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.setLeftClickListener(v -> onBackPressed());
        showNavPlanButton();
    }

    private void showNavPlanButton() {
        mNav.showRightTextView(Utility.getResString(R.string.cloud_plan_page_title), v -> goToPlan());
    }

    private void goToPlan() {
        goToSubFragment(new BasicPlanFragment());
    }

    /**
     * From 00:00 KEEP_DAYS days ago to now.
     */
    private void initTimeRange() {
        // Example: opened at 15:20 on some day D, the range runs from 00:00:00.000 thirty days
        // before D up to D at 15:20. The query starts with the same bounds.
        mRangeEnd = Calendar.getInstance();
        mRangeStart = Calendar.getInstance();
        mRangeStart.add(Calendar.DATE, -KEEP_DAYS);
        mRangeStart.set(Calendar.HOUR_OF_DAY, 0);
        mRangeStart.set(Calendar.MINUTE, 0);
        mRangeStart.set(Calendar.SECOND, 0);
        mRangeStart.set(Calendar.MILLISECOND, 0);
        mQueryStart = (Calendar) mRangeStart.clone();
        mQueryEnd = (Calendar) mRangeEnd.clone();
    }

    private void initDrawer() {
        mDrawer.setTimeRange(mRangeStart, mRangeEnd);
        // A choice that cannot be selected, or that equals the current camera, does nothing;
        // otherwise the new camera's first page is loaded.
        mDrawer.setOnDeviceSelectDoneListener((selectedIndex, canSelect) -> {
            if (!canSelect || selectedIndex == mSelectedDeviceIndex) {
                return;
            }
            mSelectedDeviceIndex = selectedIndex;
            mDrawer.setSelectedDevice(selectedIndex);
            // The day counts belong to the camera chosen before.
            mDrawer.refreshYearDailyVideoNum(null);
            loadVideos(true);
        }, true);
        // Day counts are fetched only while the drawer reports no video data, so opening the
        // picker again after a successful fetch sends no request.
        mDrawer.setOnSelectTimeOpenListener(() -> {
            if (!mDrawer.getIsHasVideoData()) {
                loadDailyVideoNum();
            }
        });
        mDrawer.setOnRetryListener(this::loadDailyVideoNum);
        // A picked date range becomes the page query and reloads from the first page.
        mDrawer.setOnDateSelectDoneListener((startTime, endTime) -> {
            mQueryStart = startTime;
            mQueryEnd = endTime;
            loadVideos(true);
        });
        mDrawer.setOnDateSelectedListener(this::loadVideosOfDay);
    }

    private void initVideoList() {
        mAdapter = new CloudVideoAdapter(getContext(), PAGE_SIZE);
        mAdapter.listHorizonMargin = (int) (Utility.getResDimention(R.dimen.cloud_video_item_left_right_margin) * 2);
        // Two columns. Adapter positions equal mVideoList indexes, because refreshVideoItems
        // builds one row per video, in order.
        mVideoRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mVideoRecyclerView.setAdapter(mAdapter);
        mAdapter.setModel(new ArrayList<>());
        // Reaching the end of the list loads the page that starts at mNextIndex.
        mAdapter.setLoadMoreListener(() -> {
            loadVideos(false);
            return true;
        });
        mAdapter.setOnItemClickPlayListener((v, position) -> {
            CloudVideoInfo info = getVideoAt(position);
            if (info != null) {
                requestUrl(info, false);
            }
        });
        mAdapter.setOnDownloadClickListener(position -> {
            CloudVideoInfo info = getVideoAt(position);
            if (info != null) {
                requestUrl(info, true);
            }
        });
        // Entering edit mode shows the rename and delete bar and swaps the nav's plan button for a
        // finish button; leaving edit mode restores the plan button.
        mAdapter.setOnEditModeChangeListener(isInEditMode -> {
            mEditBar.setVisibility(isInEditMode ? View.VISIBLE : View.GONE);
            if (isInEditMode) {
                mNav.showRightTextView(Utility.getResString(R.string.common_view_finish),
                        v -> mAdapter.setIsInEditMode(false));
            } else {
                showNavPlanButton();
            }
            refreshEditButtons();
        });
        mAdapter.setOnSelectedItemChangeListener(selectedList -> refreshEditButtons());
    }

    /**
     * A position that is out of range gives null, and the click is then ignored.
     */
    private CloudVideoInfo getVideoAt(int position) {
        if (position < 0 || position >= mVideoList.size()) {
            return null;
        }
        return mVideoList.get(position);
    }

    /**
     * Rename needs exactly one selected video and delete needs at least one; a disabled button is
     * dimmed to 40% opacity.
     */
    private void refreshEditButtons() {
        int selected = mAdapter.getSelectedList().size();
        mRenameBtn.setEnabled(selected == 1);
        mRenameBtn.setAlpha(selected == 1 ? 1f : 0.4f);
        mDeleteBtn.setEnabled(selected > 0);
        mDeleteBtn.setAlpha(selected > 0 ? 1f : 0.4f);
    }

    /**
     * The guide shows only when no camera has videos for this account.
     */
    private void refreshPageMode() {
        boolean hasDevice = !mDeviceList.isEmpty();
        mGuideLayout.setVisibility(hasDevice ? View.GONE : View.VISIBLE);
        mVideoContentLayout.setVisibility(hasDevice ? View.VISIBLE : View.GONE);
    }

    // ---------------------------------------------------------------------------------------------
    // Cameras

    private void loadDevices() {
        mNav.showProgress();
        if (mDeviceListRequest != null) {
            mDeviceListRequest.cancelTask();
        }
        // Each call replaces the pending device request.
        mDeviceListRequest = new GetHasVideoDeviceListReq(new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String json) {
                if (getIsPageGone()) {
                    return;
                }
                mNav.stopProgress();
                List<VideoSelectDrawer.DeviceInfo> devices;
                try {
                    // A malformed answer is handled like a failed request, with the raw JSON
                    // logged as the message.
                    devices = parseDevices(json);
                } catch (Exception e) {
                    Log.e(TAG, "parse devices failed: " + e.getMessage());
                    onReject(-1, json);
                    return;
                }
                // The uid is read before the list is replaced, so the same camera stays selected
                // after a reload. If the uid is gone, or was the null uid of the all entry, the
                // selection falls back to 0. When a uid repeats, the last match wins.
                String selectedUid = getSelectedUid();
                mDeviceList.clear();
                mDeviceList.addAll(devices);
                synchronized (sDeviceList) {
                    sDeviceList.clear();
                    sDeviceList.addAll(devices);
                }
                mSelectedDeviceIndex = 0;
                for (int i = 0; i < mDeviceList.size(); i++) {
                    if (selectedUid != null && selectedUid.equalsIgnoreCase(mDeviceList.get(i).uid)) {
                        mSelectedDeviceIndex = i;
                    }
                }
                mDrawer.setModel(mDeviceList, new ArrayList<>(), true);
                if (!mDeviceList.isEmpty()) {
                    mDrawer.setSelectedDevice(mSelectedDeviceIndex);
                }
                refreshPageMode();
                // With no camera, the guide shows and no video query is made.
                if (!mDeviceList.isEmpty()) {
                    loadVideos(true);
                }
            }

            @Override
            public void onReject(int code, String msg) {
                if (getIsPageGone()) {
                    return;
                }
                mNav.stopProgress();
                Log.e(TAG, "load devices failed: " + code + " " + msg);
                // On failure the cached list stays on screen, and only a toast tells the user.
                Utility.showToast(R.string.common_failed_to_get_info);
            }
        });
        mDeviceListRequest.sendRequestAsync();
    }

    /**
     * The answer is {"devices":[{"uid","title","owner","ownerNickname","isBound","isInPlan",
     * "isShared"}]}. A first entry standing for all cameras is put in front when there is more
     * than one camera.
     */
    private List<VideoSelectDrawer.DeviceInfo> parseDevices(String json) {
        List<VideoSelectDrawer.DeviceInfo> devices = new ArrayList<>();
        // An answer that is not a JSON object throws, and loadDevices catches it; a missing
        // devices key gives an empty list.
        JsonArray array = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("devices");
        if (array == null) {
            return devices;
        }
        for (int i = 0; i < array.size(); i++) {
            JsonObject object = array.get(i).getAsJsonObject();
            String uid = getString(object, "uid");
            String title = getString(object, "title");
            String owner = getString(object, "owner");
            String ownerNickname = getString(object, "ownerNickname");
            boolean isShared = getBoolean(object, "isShared");
            // An untitled camera falls back to its uid. A shared camera with an owner nickname is
            // named through the resource format, with the name and then the nickname as arguments.
            String name = TextUtils.isEmpty(title) ? uid : title;
            if (isShared && !TextUtils.isEmpty(ownerNickname)) {
                name = String.format(Utility.getResString(R.string.cloud_video_shared_device_name), name, ownerNickname);
            }
            devices.add(new VideoSelectDrawer.DeviceInfo(name, getBoolean(object, "isBound"),
                    getBoolean(object, "isInPlan"), isShared, uid, owner, ownerNickname));
        }
        // Example: cameras A and B give [All, A, B], so index 1 is A. A single camera gets no All
        // entry and stays at index 0. While All is selected, queries pass a null uid and a null
        // owner.
        if (devices.size() > 1) {
            devices.add(0, new VideoSelectDrawer.DeviceInfo(Utility.getResString(R.string.common_view_all_button),
                    false, true, false, null, null, null));
        }
        return devices;
    }

    private static String getString(JsonObject object, String key) {
        // A missing key or a JSON null gives null; any other value is read as a string, which
        // throws for an object or an array.
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private static boolean getBoolean(JsonObject object, String key) {
        // A missing key or a JSON null counts as false.
        return object.has(key) && !object.get(key).isJsonNull() && object.get(key).getAsBoolean();
    }

    private VideoSelectDrawer.DeviceInfo getSelectedDevice() {
        // Guards against an index left over from a list of another size; an index out of range
        // gives null.
        if (mSelectedDeviceIndex < 0 || mSelectedDeviceIndex >= mDeviceList.size()) {
            return null;
        }
        return mDeviceList.get(mSelectedDeviceIndex);
    }

    private String getSelectedUid() {
        VideoSelectDrawer.DeviceInfo device = getSelectedDevice();
        return device == null ? null : device.uid;
    }

    /**
     * Only a camera shared by someone else is asked for with its owner; the account's own videos
     * need none.
     */
    private String getSelectedOwner() {
        VideoSelectDrawer.DeviceInfo device = getSelectedDevice();
        if (device == null || !device.isShareDevice) {
            return null;
        }
        return device.ownerId;
    }

    // ---------------------------------------------------------------------------------------------
    // Videos

    /**
     * Loads the first page again when fromStart is set, otherwise the page after the last one.
     */
    private void loadVideos(boolean fromStart) {
        // A fresh load also leaves edit mode, since selected positions would otherwise point at
        // other videos.
        if (fromStart) {
            mNextIndex = 0;
            mAdapter.setIsInEditMode(false);
        }
        // The request object is reused: a pending page is cancelled and its parameters replaced.
        if (mVideoListRequest == null) {
            mVideoListRequest = new QueryUserVideoListRequest();
        } else {
            mVideoListRequest.cancelTask();
        }
        // Captured per call, so the callback knows whether it answered a first page even after
        // mNextIndex has moved.
        final long startIndex = mNextIndex;
        mVideoListRequest.setParams(new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String json) {
                if (getIsPageGone()) {
                    return;
                }
                mNav.stopProgress();
                List<CloudVideoInfo> videos;
                try {
                    videos = parseVideos(json);
                } catch (Exception e) {
                    onReject(-1, json);
                    return;
                }
                // A first-page answer replaces the list and a later page appends to it. Example:
                // pages of 20, 20 and 7 give mNextIndex 20, 40 and 47; the 7-item page sets the
                // footer to NO_MORE.
                if (startIndex == 0) {
                    mVideoList.clear();
                }
                mVideoList.addAll(videos);
                mNextIndex = startIndex + videos.size();
                synchronized (sVideoList) {
                    sVideoList.clear();
                    sVideoList.addAll(mVideoList);
                }
                refreshVideoItems();
                mAdapter.setFooterLoadState(videos.size() < PAGE_SIZE
                        ? CloudVideoAdapter.FOOTER_STATE.NO_MORE : CloudVideoAdapter.FOOTER_STATE.MORE);
            }

            @Override
            public void onReject(int code, String msg) {
                if (getIsPageGone()) {
                    return;
                }
                mNav.stopProgress();
                Log.e(TAG, "load videos failed: " + code + " " + msg);
                // A failed first page shows the load-failed text, but only when no videos are
                // listed; a failed later page just ends the adapter's loading state.
                if (startIndex == 0) {
                    mEmptyTv.setText(R.string.common_load_failed);
                    mEmptyTv.setVisibility(mVideoList.isEmpty() ? View.VISIBLE : View.GONE);
                }
                mAdapter.stopLoading(false);
            }
        }, Utility.getUTC(mQueryStart), Utility.getUTC(mQueryEnd), startIndex, PAGE_SIZE,
                getSelectedUid(), getSelectedOwner());
        // Progress shows only for a first page.
        if (startIndex == 0) {
            mNav.showProgress();
        }
        mVideoListRequest.sendRequestAsync();
    }

    /**
     * The answer is {"videos":[...]} with the fields of CloudVideoInfo.
     */
    private static List<CloudVideoInfo> parseVideos(String json) {
        // Gson maps the keys onto CloudVideoInfo fields. A null bean or a missing videos key gives
        // an empty list, and malformed JSON throws to the caller.
        VideoListBean bean = new Gson().fromJson(json, VideoListBean.class);
        List<CloudVideoInfo> videos = new ArrayList<>();
        if (bean != null && bean.videos != null) {
            videos.addAll(bean.videos);
        }
        return videos;
    }

    private static class VideoListBean {
        List<CloudVideoInfo> videos;
    }

    private void refreshVideoItems() {
        List<CloudVideoItemData> items = new ArrayList<>();
        for (CloudVideoInfo info : mVideoList) {
            // An untitled video shows its local creation time instead. expireAt is multiplied by
            // 1000, so it is taken as seconds and passed on as milliseconds.
            String name = TextUtils.isEmpty(info.title) ? getDefaultTitle(info) : info.title;
            items.add(new CloudVideoItemData(name, info.coverUrl, (int) info.size,
                    info.deviceName == null ? "" : info.deviceName, info.expireAt * 1000L));
        }
        mAdapter.setModel(items);
        mAdapter.notifyDataSetChanged();
        // The empty text is reset here because a failed load may have replaced it.
        mEmptyTv.setText(R.string.cloud_video_no_video);
        mEmptyTv.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static String getDefaultTitle(CloudVideoInfo info) {
        // Calendar.MONTH counts from 0, hence the +1: a month field of 2 is printed as 03.
        Calendar calendar = Utility.getLocalTime(info.createdAt);
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
    }

    /**
     * The videos of one day, drawn on the drawer's time slider.
     */
    private void loadVideosOfDay(int year, int month, int day) {
        // month arrives counting from 1 and is turned into Calendar's 0-based month; the day runs
        // from 00:00:00 to 23:59:59 local time.
        Calendar start = Calendar.getInstance();
        start.set(year, month - 1, day, 0, 0, 0);
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        if (mDayVideoRequest == null) {
            mDayVideoRequest = new QueryUserVideoListRequest();
        } else {
            mDayVideoRequest.cancelTask();
        }
        // Index 0 and a null page size ask for the whole day's list. A failure only logs, and the
        // slider is left as it was.
        mDayVideoRequest.setParams(new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String json) {
                if (getIsPageGone()) {
                    return;
                }
                try {
                    mDrawer.setTimeSliderVideos(parseVideos(json));
                } catch (Exception e) {
                    Log.e(TAG, "parse videos of day failed: " + e.getMessage());
                }
            }

            @Override
            public void onReject(int code, String msg) {
                Log.e(TAG, "load videos of day failed: " + code + " " + msg);
            }
        }, Utility.getUTC(start), Utility.getUTC(end), 0L, null, getSelectedUid(), getSelectedOwner());
        mDayVideoRequest.sendRequestAsync();
    }

    /**
     * The answer is {"quantity":[n0, n1, ...]}: the videos of each day from the range start on.
     */
    private void loadDailyVideoNum() {
        // The drawer shows its loading state until either the counts or a failure arrive.
        mDrawer.setDrawerMode(VideoSelectDrawer.DRAWER_MODE_E.GETTING_DATES_TYPE);
        if (mDailyVideoNumRequest != null) {
            mDailyVideoNumRequest.cancelTask();
        }
        mDailyVideoNumRequest = new GetDailyVideoNumRequest(Utility.getUTC(mRangeStart),
                Utility.getUTC(mRangeEnd), getSelectedUid(), getSelectedOwner(), new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String json) {
                if (getIsPageGone()) {
                    return;
                }
                Map<Integer, Integer> datesVideoNum = new HashMap<>();
                try {
                    JsonArray quantity = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("quantity");
                    // Example: quantity [0, 3, 1] gives {0:0, 1:3, 2:1}, keyed by the day offset
                    // from mRangeStart.
                    for (int i = 0; quantity != null && i < quantity.size(); i++) {
                        datesVideoNum.put(i, quantity.get(i).getAsInt());
                    }
                } catch (Exception e) {
                    onReject(-1, json);
                    return;
                }
                mDrawer.refreshYearDailyVideoNum(datesVideoNum);
            }

            @Override
            public void onReject(int code, String msg) {
                if (getIsPageGone()) {
                    return;
                }
                // The failed state is set only while the drawer is still loading, so a failure
                // that arrives after it left that state changes nothing.
                if (mDrawer.getIsLoading()) {
                    mDrawer.setDrawerMode(VideoSelectDrawer.DRAWER_MODE_E.GET_DATES_FAILED_TYPE);
                }
            }
        });
        mDailyVideoNumRequest.sendRequestAsync();
    }

    // ---------------------------------------------------------------------------------------------
    // Play, download and share

    /**
     * The answer is {"url": "..."}; a play address is played here, a download address fetched.
     */
    private void requestUrl(CloudVideoInfo info, boolean isDownload) {
        // Play and download share one request field, so starting either one cancels the other's
        // pending address request.
        if (mDownloadUrlRequest != null) {
            mDownloadUrlRequest.cancelTask();
        }
        mNav.showProgress();
        mDownloadUrlRequest = new GetDownloadUrlRequest(String.valueOf(info.id), new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String json) {
                if (getIsPageGone()) {
                    return;
                }
                mNav.stopProgress();
                String url;
                try {
                    // A missing url key or an answer that is not an object throws, and is reported
                    // as a failure.
                    url = JsonParser.parseString(json).getAsJsonObject().get("url").getAsString();
                } catch (Exception e) {
                    onReject(-1, json);
                    return;
                }
                if (isDownload) {
                    download(info, url);
                } else {
                    // Playback goes through HttpClientFactory.redirect, while download uses the
                    // address as given.
                    play(Uri.parse(HttpClientFactory.redirect(url)));
                }
            }

            @Override
            public void onReject(int code, String msg) {
                if (getIsPageGone()) {
                    return;
                }
                mNav.stopProgress();
                Utility.showToast(isDownload ? R.string.common_view_download_failed : R.string.common_load_failed);
            }
        }, isDownload, info.owner != null && !info.owner.equals(AccountManager.getInstance().getID()) ? info.owner : null);
        mDownloadUrlRequest.sendRequestAsync();
    }

    private void play(Uri uri) {
        mPlayLayout.setVisibility(View.VISIBLE);
        mVideoView.setVideoURI(uri);
        // Any player error shows a toast and closes the player; returning true marks the error as
        // handled.
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            Utility.showToast(R.string.common_load_failed);
            stopPlay();
            return true;
        });
        mVideoView.start();
    }

    private void stopPlay() {
        mVideoView.stopPlayback();
        mPlayLayout.setVisibility(View.GONE);
    }

    private File getDownloadFile(CloudVideoInfo info) {
        // App-specific external storage is used when it is available, and internal files
        // otherwise. A failed mkdirs is only logged; the download then fails when it opens the
        // file.
        File dir = getContext().getExternalFilesDir("CloudVideo");
        if (dir == null) {
            dir = new File(getContext().getFilesDir(), "CloudVideo");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "can not make " + dir);
        }
        String name = TextUtils.isEmpty(info.title) ? String.valueOf(info.id) : info.title;
        // Characters not allowed in file names become underscores, and the id is appended so that
        // videos with the same title get different files. Example: title a/b with id 42 gives
        // a_b_42.mp4.
        return new File(dir, name.replaceAll("[\\\\/:*?\"<>|]", "_") + "_" + info.id + ".mp4");
    }

    private void download(CloudVideoInfo info, String url) {
        // Downloads need a BaseActivity host; with any other host the tap does nothing.
        if (!(getActivity() instanceof BaseActivity)) {
            return;
        }
        final File file = getDownloadFile(info);
        final String title = file.getName();
        // One dialog is reused across downloads, and its listeners are replaced each time so that
        // they refer to this video and file.
        if (mDownloadDialog == null) {
            mDownloadDialog = new DownloadDialog(getActivity(), false);
        }
        // Retry runs the whole download again with the same address.
        mDownloadDialog.setOnRetryListener(() -> download(info, url));
        mDownloadDialog.setCallback(new DownloadDialog.Callback() {
            @Override
            public void onShareToWebClick() {
                Intent intent = new Intent(getActivity(), ShareVideoActivity.class);
                intent.putExtra("SHARE_PATH", file.getAbsolutePath());
                intent.putExtra("model", info.deviceName);
                startActivity(intent);
            }

            @Override
            public void onViewFileClick() {
                play(Uri.fromFile(file));
            }

            @Override
            public void onShareToOthers() {
                Intent intent = new Intent(getActivity(), ShareVideoActivity.class);
                intent.putExtra("SHARE_PATH", file.getAbsolutePath());
                intent.putExtra("model", info.deviceName);
                startActivity(intent);
            }
        });
        mDownloadDialog.show(DownloadDialog.DOWNLOADING, title);

        Request request = new Request.Builder().url(url).build();
        mDownloadCall = HttpClientFactory.create().newCall(request);
        // These callbacks run on OkHttp's thread, so every UI change is posted to mUIHandler.
        mDownloadCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "download failed: " + e.getMessage());
                mUIHandler.post(() -> onDownloadResult(false, file, title));
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean isSuccess = false;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        long total = body.contentLength();
                        long done = 0;
                        int lastProgress = -1;
                        byte[] buffer = new byte[8192];
                        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                                done += read;
                                // Example: 1,250,000 of 5,000,000 bytes gives 25. An unknown
                                // length (-1) keeps progress at 0. Only a changed percentage is
                                // posted.
                                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                                if (progress != lastProgress) {
                                    lastProgress = progress;
                                    final int finalProgress = progress;
                                    mUIHandler.post(() -> {
                                        if (mDownloadDialog != null) {
                                            mDownloadDialog.setProgress(finalProgress);
                                        }
                                    });
                                }
                            }
                        }
                        // Reached only after the whole body was copied and both streams were
                        // closed.
                        isSuccess = true;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "download write failed: " + e.getMessage());
                }
                final boolean finalIsSuccess = isSuccess;
                // Success and failure both end in onDownloadResult on the UI thread.
                mUIHandler.post(() -> onDownloadResult(finalIsSuccess, file, title));
            }
        });
    }

    private void onDownloadResult(boolean isSuccess, File file, String title) {
        // The page or the dialog may be gone by the time the result is posted.
        if (getIsPageGone() || mDownloadDialog == null) {
            return;
        }
        // On failure the partial file is removed, so a broken file is not left behind.
        if (!isSuccess && file.exists() && !file.delete()) {
            Log.e(TAG, "can not delete " + file);
        }
        mDownloadDialog.setPath(file.getAbsolutePath());
        mDownloadDialog.show(isSuccess ? DownloadDialog.DOWNLOAD_SUCCEEDED : DownloadDialog.DOWNLOAD_FAILED, title);
    }

    // ---------------------------------------------------------------------------------------------
    // Rename and delete

    private void renameSelected() {
        List<Integer> selected = mAdapter.getSelectedList();
        if (selected.size() != 1) {
            return;
        }
        CloudVideoInfo info = getVideoAt(selected.get(0));
        if (info == null) {
            return;
        }
        RenameVideoFragment fragment = new RenameVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(RenameVideoFragment.FILE_ID, info.id);
        bundle.putString(RenameVideoFragment.VIDEO_NAME, info.title);
        fragment.setArguments(bundle);
        // The rename page gets this list itself, and onFragmentVisible rebuilds the rows from it
        // afterwards.
        fragment.setCloudVideoListFetcher(() -> mVideoList);
        mIsRefreshOnVisible = true;
        goToSubFragment(fragment);
    }

    private void confirmDeleteSelected() {
        final List<Long> ids = new ArrayList<>();
        // Selected positions are turned into ids before the dialog opens, so the ids to delete are
        // fixed even if the list reloads while the dialog is open.
        for (Integer position : mAdapter.getSelectedList()) {
            CloudVideoInfo info = getVideoAt(position);
            if (info != null) {
                ids.add(info.id);
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setMessage(String.format(Utility.getResString(R.string.cloud_video_delete_dialog_message), ids.size()))
                .setPositiveButton(R.string.common_dialog_ok_button, (dialog, which) -> deleteVideos(ids))
                .setNegativeButton(R.string.common_dialog_cancel_button, null)
                .show();
    }

    private void deleteVideos(List<Long> ids) {
        mNav.showProgress();
        // The request is built once and later calls replace its parameters; any pending delete is
        // cancelled first.
        if (mDeleteRequest == null) {
            mDeleteRequest = new DeleteUserVideoRequest(null, ids);
        } else {
            mDeleteRequest.cancelTask();
        }
        mDeleteRequest.setParams(new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String json) {
                if (getIsPageGone()) {
                    return;
                }
                mNav.stopProgress();
                // Deleted videos are dropped locally instead of the list being reloaded. Example:
                // with 40 loaded and 3 deleted, 37 remain and mNextIndex moves from 40 to 37, so
                // the next page starts where the server's list now continues.
                List<CloudVideoInfo> left = new ArrayList<>();
                for (CloudVideoInfo info : mVideoList) {
                    if (!ids.contains(info.id)) {
                        left.add(info);
                    }
                }
                mNextIndex -= mVideoList.size() - left.size();
                mVideoList.clear();
                mVideoList.addAll(left);
                synchronized (sVideoList) {
                    sVideoList.clear();
                    sVideoList.addAll(mVideoList);
                }
                mAdapter.setIsInEditMode(false);
                refreshVideoItems();
                // Day counts are cleared because the deletions changed them.
                mDrawer.refreshYearDailyVideoNum(null);
            }

            @Override
            public void onReject(int code, String msg) {
                if (getIsPageGone()) {
                    return;
                }
                mNav.stopProgress();
                Utility.showToast(R.string.common_operate_failed);
            }
        }, ids);
        mDeleteRequest.sendRequestAsync();
    }
}
