/*
 * Drives the playback control panel under the player: a date picker with record-day marks, a
 * timeline seek bar of remote files, an optional two-column cover grid, an alarm-type filter, and
 * loading and storage-error views. It gets the playback controller in onActivityCreated, then
 * finds views, wires listeners and registers two delegates through which the controller pushes
 * file lists, the current file and refresh states back here. User actions (picking a day, toggling
 * filters, selecting on the bar or grid) go back to the controller as picked dates, type masks and
 * selected indexes. Record days for a month are fetched from the device asynchronously through a
 * command subscription that is replaced on each query and dropped when the panel is hidden.
 */
package com.android.bc.player.consolefragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDatePicker;
import com.android.bc.component.FileListSeekBar;
import com.android.bc.component.PlaybackGuideView;
import com.android.bc.deviceList.viewholder.PlaybackFileListModeWithCoverHolder;
import com.android.bc.devicemanager.ALARM_DEF;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.playback.PlaybackController;
import com.android.bc.playback.PlaybackFileTableAdapter;
import com.android.bc.player.GetSdCardSlotImageUrl;
import com.android.bc.player.HddErrorTipsDialog;
import com.android.bc.player.IPlaybackController;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.HDDFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.PlaybackCoverHelper;
import com.android.bc.util.PlaybackGifCacheHelper;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

/**
 * Console panel for playback; its views come from getLayoutID, and its state is set up across
 * onActivityCreated and onFragmentVisible.
 */
public class ConsolePlaybackFragment extends ConsoleFragment {
    private static final String TAG = "ConsolePlaybackFragment";
    public static final String THE_TIME_TO_SEEK = "THE_TIME_TO_SEEK";

    public static final int CONSOLE_PLAYBACK_UNFOLD_HEIGHT =
            (int) Utility.getResDimention(R.dimen.dp_290);
    public static final int CONSOLE_PLAYBACK_FOLD_HEIGHT =
            (int) Utility.getResDimention(R.dimen.dp_190);

    /**
     * Set at the start of onActivityCreated; almost every method dereferences it without a null
     * check, so none of them may run before that point.
     */
    private IPlaybackController mPlaybackController;
    /**
     * True when the arguments carry OPEN_BASE_STATION_PLAYBACK; it switches the player bar to base
     * mode and hides the picker's title and cancel button.
     */
    private boolean mIsWorkingForBase;
    /**
     * Both delegates are created and registered in initViewData and removed in onDestroy; the same
     * instances must be kept so that removal matches.
     */
    private FilesUIDelegate mFilesUIDelegate;
    private EventUIDelegate mEventUIDelegate;

    /**
     * Last mode passed to updateFileState; updateProgressBarVisible reads it, and
     * onConfigurationChanged applies it again when leaving landscape.
     */
    private PlaybackController.REFRESH_MODE mFileRefreshMode =
            PlaybackController.REFRESH_MODE.DEFAULT;

    private AlarmFileFilter mFileFilter;
    private BCDatePicker mDatePicker;

    private FileListSeekBar mFileListSeekBar;

    private RecyclerView mPlaybackListModeRecyclerView;
    /**
     * Built lazily the first time list mode is switched on, so every use outside
     * initPlaybackListModeRecyclerView checks it for null.
     */
    private PlaybackFileTableAdapter mPlaybackListModeRecyclerAdapter;


    private View mContainerException;
    private TextView mTvException;
    private TextView mBtnFormat;

    private LoadDataView mLoadView;
    private View mFoldView;

    /**
     * Set first in onDestroy so that the final updateProgressBarVisible call reports the progress
     * bar as hidden.
     */
    private boolean mIsOnDestroyed;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPlaybackController = getPlayerStateProvider().getPlaybackController();
        mIsWorkingForBase = getArguments() != null &&
                getArguments().getBoolean("OPEN_BASE_STATION_PLAYBACK");
        findView();
        initViewData();
        initEvent();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        boolean showCalendar = mPlayerStateProvider.getShowPlaybackCover();
        mDatePicker.setModeListButtonVisibility(showCalendar ? View.VISIBLE : View.GONE);
        updateFileFilterVisibility();
        resetFilterTypesView();

        Calendar date = mPlaybackController.getPickedDate();
        if (date != null) {
            // A clone is passed so that the picker cannot change the controller's own calendar.
            mDatePicker.setCurrentDate((Calendar) date.clone());
        }

        // Only on the first visit does the month query also pick the last recorded day and start a
        // file search; later visits just refresh the enabled days.
        getRecordDatesOfSelectedMonth(CalendarDay.from(date), mIsFirstTimeComing);

        mIsFirstTimeComing = false;

        mPlaybackController.onPlayBackShow();
    }

    @Override
    public void onDestroy() {
        // The flag is set before updateProgressBarVisible so that the panel's teardown hides the
        // player progress bar.
        mIsOnDestroyed = true;
        updateProgressBarVisible();
        // The delegates are removed before onPlaybackDestroy, so the controller no longer calls
        // back into this fragment while it shuts down.
        mPlaybackController.removeFileDelegate(mFilesUIDelegate);
        mPlaybackController.removeUIDelegate(mEventUIDelegate);

        mPlaybackController.onPlaybackDestroy();

        PlaybackGifCacheHelper.close();
        super.onDestroy();
    }


    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Unsubscribing the record-date command makes a month query still in flight drop its
        // result instead of touching views while hidden.
        mPlaybackController.onPlayBackHide();
        CMDSubscriptionCenter.unsubscribe(BC_CMD_E.E_BC_CMD_GET_RECFILEDATE);
        PlaybackCoverHelper.getInstance().clearTheQueue();

    }


    @Override
    public boolean onBackPressed(){
        Log.d(TAG, "onBackPressed");
        backToLastFragment();
        return true;
    }


    /**
     * Registers the delegates, tells the controller playback was created, and shows the error UI
     * or the normal UI for the current channel before any file arrives.
     */
    private void initViewData() {
        getPlayerStateProvider().playerBarSwitchBaseMode(mIsWorkingForBase);
        mFilesUIDelegate = new FilesUIDelegate();
        mEventUIDelegate = new EventUIDelegate();
        mPlaybackController.addFileDelegate(mFilesUIDelegate);
        mPlaybackController.addEventUIDelegate(mEventUIDelegate);

        mPlaybackController.onPlaybackCreated();
        updatePlaybackMode(getPlayerChannelProvider().getCurrentChannel());
        if (mFileListSeekBar != null) {
            // Colours each bar segment: no info gives transparent, type 0 gives the alarm colour,
            // any bit outside the timing bit gives the alarm colour, and otherwise the timing
            // colour. For example, timing plus motion is drawn as alarm, and timing alone as
            // timing.
            mFileListSeekBar.setColorCapture(info -> {
                if (info == null) {
                    return Utility.getResColor(R.color.transparent);
                } else {
                    if (0 == info.getFileType()) {
                        return Utility.getResColor(R.color.playback_alarm_type_color);
                    } else if (info.fileTypeIsContain(~ALARM_DEF.BC_ALARM_IN_TIMING)) {
                        return Utility.getResColor(R.color.playback_alarm_type_color);
                    } else {
                        // File type is timing
                        return Utility.getResColor(R.color.playback_timing_type_file);
                    }
                }
            });
        }
    }


    /**
     * Looks up all views and attaches their listeners; it returns early without a root view,
     * leaving the fields null.
     */
    private void findView() {
        View parentView = getView();
        if (parentView == null){
            return;
        }

        // Turns the filter's six switches into one type mask for the controller. With alarm-only
        // off, it starts from BC_ALARM_IN_ALL, and each switch then reports true, so every type
        // bit is set. With alarm-only on, it starts from the current mask with the timing bit
        // cleared, then sets or clears one bit per switch; for example md true and people false
        // sets the MD bit and clears PEOPLE.
        mFileFilter = new AlarmFileFilter(parentView, (alarmOnly, md, people,
                                                       vehicle, dogCat, other) -> {

            int fileType = mPlaybackController.getCurrentSelectedType();

            fileType = alarmOnly
                    ? (fileType & (~ALARM_DEF.BC_ALARM_IN_TIMING))
                    : ALARM_DEF.BC_ALARM_IN_ALL;

            fileType = md
                    ? (fileType | ALARM_DEF.BC_ALARM_IN_MD)
                    : (fileType & (~ALARM_DEF.BC_ALARM_IN_MD));

            fileType = people
                    ? (fileType | ALARM_DEF.BC_ALARM_IN_PEOPLE)
                    : (fileType & (~ALARM_DEF.BC_ALARM_IN_PEOPLE));

            fileType = vehicle
                    ? (fileType | ALARM_DEF.BC_ALARM_IN_VEHICLE)
                    : (fileType & (~ALARM_DEF.BC_ALARM_IN_VEHICLE));

            fileType = dogCat
                    ? (fileType | ALARM_DEF.BC_ALARM_IN_DOG_CAT)
                    : (fileType & (~ALARM_DEF.BC_ALARM_IN_DOG_CAT));

            fileType = other
                    ? fileType | ALARM_DEF.BC_ALARM_IN_AI_OTHER
                    : fileType & (~ALARM_DEF.BC_ALARM_IN_AI_OTHER);

            mPlaybackController.setCurrentSelectedTypes(fileType);

        });


        // Init File Seek bar
        mFileListSeekBar = parentView.findViewById(R.id.playback_tools_time_seek_bar);

        // The byUser flag is ignored, so programmatic and user selections both select the file in
        // the controller, scroll the grid, and redraw the grid's selection through the
        // onlySetSelect payload.
        mFileListSeekBar.setSelectedListener((pos, byUser) -> {

            mPlaybackController.setSelectedFile(pos);
            moveListModeRecyclerViewToPosition(pos);

            if (mPlaybackListModeRecyclerAdapter != null) {
                mPlaybackListModeRecyclerAdapter.notifyItemRangeChanged(0, mFileListSeekBar.getFlies().size(), "onlySetSelect");
            }
        });

        mFileListSeekBar.setPreloadCount(3);
        mFileListSeekBar.addScrollListener();

        // Init List mode datePicker
        mDatePicker = parentView.findViewById(R.id.date_picker);
        mDatePicker.setDelegate(new DatePickerDelegate());
        // INVISIBLE keeps the title's space in the layout while hiding it for base stations.
        mDatePicker.setTitleTextViewVisibility(mIsWorkingForBase ? View.INVISIBLE : View.VISIBLE);
        if (mIsWorkingForBase) {
            mDatePicker.hideCancel();
        }

        //Init list mode view
        mPlaybackListModeRecyclerView = parentView.findViewById(R.id.playback_list_mode_recycler_view);

        mFoldView = parentView.findViewById(R.id.playback_folder);

        // Init Error UI
        mContainerException =  parentView.findViewById(R.id.ll_container_exception);
        mTvException = parentView.findViewById(R.id.tv_exception);
        mBtnFormat = parentView.findViewById(R.id.tv_format);

        // Init Loading UI
        mLoadView = parentView.findViewById(R.id.playback_load_view);
    }

    /**
     * Turns both smooth and nested scrolling of the seek bar's scroll view on or off together; it
     * does nothing when the view or the scroll view is absent.
     */
    public void setFileSeekBarVerticalScrollingEnabled(boolean enabled) {
        View parentView = getView();
        if (parentView == null) {
            return;
        }
        NestedScrollView scrollView = parentView.findViewById(R.id.seek_bar_scroll_view);
        if (scrollView == null) {
            return;
        }
        scrollView.setSmoothScrollingEnabled(enabled);
        scrollView.setNestedScrollingEnabled(enabled);
    }

    /**
     * The click listener is set even when the fold control is hidden.
     */
    public void setPlaybackFolder(boolean visible, View.OnClickListener listener) {
        if (mFoldView == null) {
            return;
        }
        mFoldView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mFoldView.setOnClickListener(listener);
    }

    /**
     * Folded means the fold control is visible and not selected, matching setIsFold, which selects
     * it when unfolding; a hidden control counts as unfolded.
     */
    private boolean getIsFold() {
        if (mFoldView == null || mFoldView.getVisibility() != View.VISIBLE) {
            return false;
        }

        return !mFoldView.isSelected();
    }

    /**
     * Folding hides the date list and puts the seek bar in simple mode, and unfolding reverses
     * both. hideErrorUi reads the fold state back through getIsFold so it does not reopen the date
     * list while folded.
     */
    public void setIsFold(boolean isFold) {
        if (mFoldView != null) {
            mFoldView.setSelected(!isFold);
        }
        if (isFold) {
            if (mDatePicker != null) {
                mDatePicker.hideDateList();
            }
            if (mFileListSeekBar != null) {
                mFileListSeekBar.setSimpleMode(true);
            }
            return;
        }

        if (mDatePicker != null) {
            mDatePicker.showDateList();
        }
        if (mFileListSeekBar != null) {
            mFileListSeekBar.setSimpleMode(false);
        }
    }

    private void initEvent() {
        // In binocular mode, every current channel is set to playback stream selection 0 before
        // any search starts.
        if (mPlayerStateProvider.getIsBinocularMode()) {
            for (Channel channel : getPlayerChannelProvider().getCurrentChannels()) {
                channel.setPlaybackStreamSel(0);
            }
        }

        // Retry re-reads the month's record days without picking a day, then forces a new file
        // search.
        mLoadView.setRetryListener(view -> {
            getRecordDatesOfSelectedMonth(CalendarDay.from(mPlaybackController.getPickedDate()), false);
            Log.d(getClass().getName(), "playbackFilesSearch ------------------------------ 2");
            mPlaybackController.playbackFilesSearch(true);
        });
    }

    /**
     * Sets up the cover grid, whose positions the click handler treats as indexes into the seek
     * bar's file list.
     */
    private void initPlaybackListModeRecyclerView() {
        mPlaybackListModeRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Without an item animator, the frequent whole-range notifyItemRangeChanged calls redraw
        // items without change animations.
        mPlaybackListModeRecyclerView.setItemAnimator(null);

        mPlaybackListModeRecyclerView.addItemDecoration(new PlaybackFileListModeWithCoverHolder.MyItemDecoration());

        mPlaybackListModeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The adapter is told whenever the list is moving, so it can act differently
                // during a scroll than at rest.
                mPlaybackListModeRecyclerAdapter.setIsScrolling(newState != RecyclerView.SCROLL_STATE_IDLE);
            }
        });

        mPlaybackListModeRecyclerAdapter = new PlaybackFileTableAdapter(mFileListSeekBar.getFlies(), true);
        mPlaybackListModeRecyclerAdapter.setPreloadCount(6);
        setListModePlayBackObserver(mFileListSeekBar.getFlies());

        mPlaybackListModeRecyclerAdapter.setOnItemClickListener((view, position) -> {
            // The grid position is used both as the controller's file index and as an index into
            // the seek bar's list, so both lists must stay in the same order.
            mPlaybackController.setSelectedFile(position);
            updateFileTableSelectedFile(mFileListSeekBar.getFlies().get(position));
        });

        mPlaybackListModeRecyclerView.setAdapter(mPlaybackListModeRecyclerAdapter);
        // Starts the grid at the file under the current time on the seek bar.
        moveListModeRecyclerViewToPosition(mFileListSeekBar.getCurrentTimeFileInfoIndex());
    }


    /**
     * Gives each file a covers delegate bound to its grid position, so a cover that arrives later
     * refreshes just that item. indexOf returns the first equal entry, so files that compare equal
     * share one position.
     */
    private void setListModePlayBackObserver(List<? extends RemoteFileInfo> files) {
        if (files != null && !files.isEmpty()) {
            for (RemoteFileInfo file : files) {
                file.setListModePlayBackCoversDelegateDelegate(new CoversDelegate(mPlaybackListModeRecyclerAdapter, files.indexOf(file)));
            }
        }
    }

    /**
     * MD is offered only when the channel lacks AI-other support (and setFilterTypes further
     * requires some AI type); the other buttons follow the channel's AI abilities.
     */
    private void resetFilterTypesView() {
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if(channel == null){
            return;
        }
        mFileFilter.setFilterTypes(
                !channel.getIsSupportAiOther(),
                channel.getIsSupportAiPeople(),
                channel.getIsSupportAiVehicle(),
                channel.getCanUseAiDogCat(),
                channel.getIsSupportAiOther());
    }

    /**
     * Prepares the device's remote managers, puts a clone of the device and the current channel
     * into the global edit slots, switches the player to live, and opens the storage settings
     * page.
     */
    public void onGoToFormat() {
        Channel currentChannel = getPlayerChannelProvider().getCurrentChannel();
        if(currentChannel == null){
            return;
        }
        Device device = currentChannel.getDevice();
        if(device == null){
            return;
        }

        device.initRemoteManagerOfDeviceAndChannels();
        Device clone = (Device) device.clone();

        GlobalAppManager.getInstance().setEditDevice(clone);
        GlobalAppManager.getInstance().setEditChannel(currentChannel);

        getPlayerStateProvider().gotoLive();
        // Goto remote setting hdd fragment
        HDDFragment hddFragment = HDDFragment.newInstance(true);
        getPlayerStateProvider().getFragment().goToSubFragment(hddFragment);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            updateFileState(mFileRefreshMode);
            initFileModeViews();
        }
        updateProgressBarVisible();
    }

    /**
     * Moves the picked date to the chosen day while keeping the time of day. For example, if day 3
     * at 14:30 was picked, tapping day 17 gives day 17 at 14:30. It then sets the playback time,
     * updates the progress display, forces a file search, and reselects the controller's showing
     * file. It returns if either date is missing.
     */
    private void refreshDatePicked(CalendarDay date){
        if (date == null){
            return;
        }

        Calendar from = mPlaybackController.getPickedDate();
        if (from == null){
            return;
        }

        Calendar to = date.getCalendar();

        Calendar newValue = (Calendar) from.clone();

        newValue.set(Calendar.YEAR, to.get(Calendar.YEAR));
        newValue.set(Calendar.MONTH, to.get(Calendar.MONTH));
        newValue.set(Calendar.DAY_OF_MONTH, to.get(Calendar.DAY_OF_MONTH));

        mPlaybackController.setPickedDate(newValue);
        mPlaybackController.setCurrentTime(newValue);
        updateViewCurrentTime();
        mPlaybackController.playbackFilesSearch(true);
        updateFileTableSelectedFile(mPlaybackController.getCurrentShowingFile());
    }


    private void updateViewCurrentTime() {
        // Pushes the controller's progress within the current file to the player's progress
        // display.
        getPlayerStateProvider().onPlayerProgressUpdated(mPlaybackController.getCurrentFilePlayProgress());
    }

    /**
     * Posted to the UI thread because it is reached from controller callbacks. It decides whether
     * the filter is shown and whether the dog/cat button is shown, then re-syncs the selected file
     * and time.
     */
    private void updateFileFilterVisibility(){
        runOnUiThread(()->{
            Channel currentChannel = mPlayerChannelProvider.getCurrentChannel();
            if(currentChannel == null){
                return;
            }
            boolean filterVisible = true;
            // HDD state 1 is the same no-storage state that updatePlaybackMode handles, so no
            // filter is shown then; channels with AI support always keep it visible.
            if (currentChannel.getDevice().getPlaybackHddState() == 1){
                filterVisible = false;

            } else if (!currentChannel.getIsSupportAi()){
                final List<RemoteFileInfo> alarmFiles = mPlaybackController.getAllAlarmFiles();
                if (alarmFiles != null && alarmFiles.size() > 0){
                    filterVisible = true;
                } else {
                    // No filter for a camera without AI support that has only one type of file
                    final List<RemoteFileInfo> allFiles = mPlaybackController.getAllFileList();
                    if (allFiles != null && !allFiles.isEmpty()) {
                        // Counts distinct type bits from bit 1 upward among all files and stops at
                        // the second one found. Files typed only 1<<1 give a count of 1, so the
                        // filter is hidden; files typed 1<<1 and 1<<3 give 2, so it is shown. Bit
                        // 0 is never counted.
                        int typeCount = 0;
                        for (int i = 1; i < 32; ++i) {
                            int typeValue = 1 << i;
                            boolean isExist = allFiles.stream()
                                    .anyMatch(it -> (it.getFileType() & typeValue) > 0);

                            if (isExist) {
                                typeCount++;
                                if (typeCount > 1) {
                                    break;
                                }
                            }
                        }

                        filterVisible = typeCount > 1;
                    } else {
                        filterVisible = false;
                    }
                }
            }

            // Passing reset=true means that hiding the filter also restores all switches and
            // notifies the controller, so no stale narrow mask stays applied.
            mFileFilter.setVisible(filterVisible, true);

            final Channel channel = mPlayerChannelProvider.getCurrentChannel();
            if(channel == null){
                return;
            }

            // Update dog/cat button
            boolean hasDogCatFile = false;
            // Dog/cat files are searched in the alarm list when it has entries, otherwise in the
            // full list; no storage or no dog/cat support always gives false.
            if (channel.getDevice().getPlaybackHddState() == 1
                    || !channel.getIsSupportAiDogCat()) {
                hasDogCatFile = false;
            } else {
                final List<RemoteFileInfo> alarmFiles = mPlaybackController.getAllAlarmFiles();

                if (Utility.isEmpty(alarmFiles)) {
                    final List<RemoteFileInfo> allFiles = mPlaybackController.getAllFileList();

                    if (Utility.isEmpty(allFiles)) {
                        hasDogCatFile = false;
                    } else {
                        hasDogCatFile = allFiles.stream().anyMatch(RemoteFileInfo::isDogCatAlarm);
                    }
                } else {
                    hasDogCatFile = alarmFiles.stream().anyMatch(RemoteFileInfo::isDogCatAlarm);
                }
            }

            mFileFilter.setHasDogCatFile(hasDogCatFile);
            initFileModeViews();
        });
    }


    /**
     * Shows the one-time playback guide over the whole window about one second after files arrive.
     * By then the panel must still be visible, not loading, with the seek bar shown and a non-zero
     * progress bar location.
     */
    private void checkShowGuide() {
        Log.d(TAG, "checkShowGuide: start");

        mFileListSeekBar.postDelayed(() -> {
            FragmentActivity activity = getActivity();
            if (activity == null || !isVisible()) {
                return;
            }

            if (mLoadView.getIsLoading()) {
                return;
            }

            if (mFileListSeekBar.getVisibility() != View.VISIBLE) {
                return;
            }

            int[] location = getPlayerStateProvider().getProgressBarLocation();
            if (location[0] == 0 && location[1] == 0) {
                return;
            }

            if (Utility.getShareFileData(activity,
                    "SHARE_FILE_KEY_IS_PLAYBACK_GUIDE_SHOWN", false)) {
                return;
            }

            ViewGroup parent = (ViewGroup) getActivity().getWindow().getDecorView();
            int[] guideRect = mFileListSeekBar.getGuideRect();

            // The shared flag is written before the view is added, so the guide appears at most
            // once; binocular arguments skip both the flag and the guide.
            if(getArguments() == null || !getArguments().getBoolean("isBinocular")){
                Utility.setShareFileData(activity, "SHARE_FILE_KEY_IS_PLAYBACK_GUIDE_SHOWN",true);
                parent.addView(new PlaybackGuideView(getActivity(), location, guideRect),
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }, 1000);

    }

    /**
     * Jumps the grid to a position without animation, posted so it runs after pending layout, and
     * only while the grid is visible.
     */
    public void moveListModeRecyclerViewToPosition(int index) {

        if (mPlaybackListModeRecyclerView.getVisibility() == View.VISIBLE) {
            mPlaybackListModeRecyclerView.post(() -> mPlaybackListModeRecyclerView.scrollToPosition(index));
        }
    }

    /**
     * The progress bar is shown only after a successful file refresh, with a selected file, in
     * portrait, and before destruction.
     */
    private void updateProgressBarVisible() {
        boolean landscape = Utility.getIsLandscape();
        RemoteFileInfo currentFile = getCurrentFile();
        boolean visible = mFileRefreshMode == PlaybackController.REFRESH_MODE.REFRESH_SUCCEED
                && currentFile != null && !landscape && !mIsOnDestroyed;

        getPlayerStateProvider().onProgressVisibilityUpdated(visible);
    }

    /**
     * Marks the file on the seek bar without scrolling it, then smooth-scrolls the grid to the
     * selected file. The index comes from getCurrentFile rather than the argument, and nothing
     * happens when no file is selected.
     */
    private void updateFileTableSelectedFile(RemoteFileInfo file) {
        updateFileTableSelectedFile(file, false);
        if (mPlaybackListModeRecyclerView.getVisibility() == View.VISIBLE) {

            int index = mFileListSeekBar.getFlies().indexOf(getCurrentFile());
            if (-1 != index) {
                mPlaybackListModeRecyclerView.post(() -> mPlaybackListModeRecyclerView.smoothScrollToPosition(index));
            }
        }
    }

    /**
     * Selects the file on the seek bar (scrolling it only when needScroll is true), updates the
     * progress bar, redraws grid selection through the onlySetSelect payload, and scrolls the grid
     * only for needScroll.
     */
    private void updateFileTableSelectedFile(RemoteFileInfo file, boolean needScroll) {

        mFileListSeekBar.setSelectedFile(file, needScroll);
        updateProgressBarVisible();
        if (mPlaybackListModeRecyclerAdapter != null) {
            mPlaybackListModeRecyclerAdapter.notifyItemRangeChanged(0, mFileListSeekBar.getFlies().size(), "onlySetSelect");
        }
        if (needScroll) {

            int index = mFileListSeekBar.getFlies().indexOf(getCurrentFile());
            if (mPlaybackListModeRecyclerView.getVisibility() == View.VISIBLE && -1 != index) {
                mPlaybackListModeRecyclerView.post(() -> mPlaybackListModeRecyclerView.smoothScrollToPosition(index));
            }
        }

    }

    private void initFileModeViews(){
        // Re-syncs both the selected file and the displayed time with the controller.
        updateFileTableSelectedFile(mPlaybackController.getCurrentShowingFile());
        updateViewCurrentTime();
    }

    /**
     * Asks the device which days of the given month have recordings and marks them on the picker.
     * When needRefreshDatePicked is true, it shows loading and afterwards selects the last marked
     * day, which starts a file search. Missing date, channel or device shows an error tag; a share
     * device without privilege, or a device without playback, ability data or usable storage,
     * returns silently.
     */
    private void getRecordDatesOfSelectedMonth(CalendarDay date,boolean needRefreshDatePicked) {

        if (date == null) {
            Utility.showErrorTag();
            return;
        }

        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if(channel == null){
            Utility.showErrorTag();
            return;
        }

        Device device = channel.getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return;
        }

        if (device.getIsShareDevice() && !device.getIsSupportCloudReplayPrivilege()) {
            return;
        }

        boolean isNotSupportPlayback = !device.getIsSupportPlayback();
        boolean hasNoData = !device.isHasAbilityData();
        boolean isNoHdd = 1 == device.getPlaybackHddState();
        boolean isNotFormat = 2 == device.getPlaybackHddState();

        if(isNotSupportPlayback || hasNoData
                || isNoHdd || isNotFormat){
            return;
        }

        // The range runs from the month's first to its last day and keeps the time of day from the
        // given calendar; for a 30-day month that is day 1 to day 30.
        Calendar endDate = (Calendar) date.getCalendar().clone();
        endDate.set(Calendar.DAY_OF_MONTH, endDate.getActualMaximum(Calendar.DAY_OF_MONTH));

        Calendar startTime = (Calendar) date.getCalendar().clone();
        startTime.set(Calendar.DAY_OF_MONTH, endDate.getActualMinimum(Calendar.DAY_OF_MONTH));

        if (needRefreshDatePicked){
            updateFileState(PlaybackController.REFRESH_MODE.REFRESHING);
        }

        // Dropping the previous subscription first means only the latest month query's callback
        // runs, so quick month changes cannot apply an older answer.
        CMDSubscriptionCenter.unsubscribe(BC_CMD_E.E_BC_CMD_GET_RECFILEDATE);

        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {

                // Base-station devices are queried with the channel's binding UID; other devices
                // are queried with an empty UID.
                boolean success = device.getRecordFileDayInfo(channel.getChannelId(), startTime, endDate, device.getIsBaseStationDevice() ? channel.getBaseBindingChannelUID() : "");

                return success ? 0 : -1;
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E res, int errorCode) {
                updateFileState(PlaybackController.REFRESH_MODE.REFRESH_FAILED);
            }

        }, BC_CMD_E.E_BC_CMD_GET_RECFILEDATE, 0, device, (cmdSender, code, msg) -> {

            // Responses from any other device are ignored.
            if (cmdSender != device) {
                return;
            }

            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                updateFileState(PlaybackController.REFRESH_MODE.REFRESH_FAILED);
                return;
            }

            // Update Date Picker
            List<CalendarDay> enabledDates = channel.getRecordFileDayList();
            // A null list leaves the picker's enabled dates untouched, while an empty list clears
            // them; both report no files.
            if (enabledDates == null) {
                updateFileState(PlaybackController.REFRESH_MODE.NO_FILE);
                return;
            }
            mDatePicker.setEnabledDates(enabledDates);
            if (enabledDates.isEmpty()) {
                updateFileState(PlaybackController.REFRESH_MODE.NO_FILE);
                return;
            }

            // Plain month browsing stops here with only the enabled days updated; picking a day is
            // reserved for first entry and channel changes.
            if (!needRefreshDatePicked){
                return;
            }

            // Pick the last day of the month that has records
            CalendarDay day = enabledDates.get(enabledDates.size() - 1);
            mDatePicker.setCurrentDate(day.getCalendar());
            refreshDatePicked(enabledDates.get(enabledDates.size() - 1));
        }, -1, false);
    }

    /**
     * Stores the mode and drives the load view from it. Null is ignored, and unlisted modes are
     * stored without any view change.
     */
    private void updateFileState(PlaybackController.REFRESH_MODE refreshMode) {
        if (refreshMode == null) {
            return;
        }

        mFileRefreshMode = refreshMode;

        switch (refreshMode) {
            case REFRESH_SUCCEED -> {
                // Make load view invisible if has record files
                mLoadView.setVisibility(View.GONE);
            }
            case REFRESHING -> {
                mLoadView.setVisibility(View.VISIBLE);
                mLoadView.setLoading(R.string.remote_playback_getting_files);
            }
            case REFRESH_FAILED -> {
                mLoadView.setVisibility(View.VISIBLE);
                mLoadView.setLoadFailedState(R.string.remote_playback_failed_to_get_files);
            }
            case NO_FILE -> {
                mLoadView.setVisibility(View.VISIBLE);
                // The no-file message depends on the picker's own no-file state, and the image
                // follows night mode.
                mLoadView.setLoadFailedWithErrorImg(mDatePicker.isNoFile()
                                ?
                                R.string.remote_playback_choose_file_bar_refresh_no_file_this_month
                                : R.string.remote_playback_choose_file_bar_refresh_no_file
                        , Utility.getIsNightMode() ?
                                R.drawable.position_delete_failed_d
                                :
                                R.drawable.position_delete_failed);
            }
            case HDD_ERROR ->  {
                // A storage error re-runs the mode check, which shows the matching error UI, so
                // the loading view is hidden.
                updatePlaybackMode(getPlayerChannelProvider().getCurrentChannel());
                mLoadView.setVisibility(View.GONE);
            }
            default -> {
            }
        }
    }

    /**
     * Chooses the panel's main state in priority order: share device without privilege (which also
     * hides the filter), no playback support or no ability data, HDD state 1 (no storage, checked
     * asynchronously), HDD state 2 (not formatted, offers format), and otherwise the normal UI.
     */
    private void updatePlaybackMode(Channel channel){
        if(channel == null){
            return;
        }
        Device device = channel.getDevice();
        if(device== null){
            return;
        }

        boolean isNotSupportPlayback = !device.getIsSupportPlayback();
        boolean hasNoData = !device.isHasAbilityData();
        boolean isNoHdd = 1 == device.getPlaybackHddState();
        boolean isNotFormat = 2 == device.getPlaybackHddState();


        if (device.getIsShareDevice() && !device.getIsSupportCloudReplayPrivilege()) {
            showErrorUi();
            mTvException.setText(R.string.remote_playback_enter_not_support);
            mBtnFormat.setVisibility(View.GONE);
            mFileFilter.setVisible(false);
            return;
        }

        if(isNotSupportPlayback || hasNoData){
            showErrorUi();
            mTvException.setText(R.string.remote_playback_enter_not_support);
            mBtnFormat.setVisibility(View.GONE);

        } else if(isNoHdd){

            checkSdCardAndShowTips();

        } else if(isNotFormat){
            showErrorUi();
            // Base stations get their own tip with a fixed storage name filled in; SD-card devices
            // and other devices get their own not-formatted texts.
            if(device.getIsBaseStationDevice()){
                //The base station show special text
                mTvException.setText(String.format(Utility.getResString(R.string.playback_base_no_storage_tip),
                        "Sample Storage"));
            } else if(device.getIsSupportSDCard()){
                mTvException.setText(Utility.getResString(R.string.remote_playback_setting_menu_sd_card_not_formatted_tip));
            } else {
                mTvException.setText(Utility.getResString(R.string.live_hdd_not_formatted_tip));
            }
            mBtnFormat.setVisibility(View.VISIBLE);
            mBtnFormat.setText(R.string.common_Format);
            mBtnFormat.setOnClickListener(v -> {
                onGoToFormat();
            });
        } else {
            hideErrorUi();
        }
    }

    /**
     * Shows loading, then fetches the device's storage-slot image. Both outcomes show the same
     * no-storage text and end in REFRESH_SUCCEED to hide the loader; only a loaded image adds a
     * help button that opens the image in a dialog.
     */
    private void checkSdCardAndShowTips() {
        updateFileState(PlaybackController.REFRESH_MODE.REFRESHING);

        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        Device device = channel.getDevice();

        ImageLoader.getInstance().loadImage(GetSdCardSlotImageUrl.getImageUrl(channel.getDevice()),
                GetSdCardSlotImageUrl.getImageOption(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // If the user switched channels while the image loaded, the result belongs
                        // to another channel and is dropped.
                        if(!channel.equals(getPlayerChannelProvider().getCurrentChannel())){
                            return;
                        }
                        showErrorUi();
                        mContainerException.setVisibility(View.VISIBLE);
                        mTvException.setText(device.getIsBaseStationDevice() ?
                                R.string.live_base_no_storage_tip
                                : device.getIsSupportSDCard() ?
                                R.string.live_no_sd_card_tip
                                : R.string.remote_playback_setting_menu_no_hdd_tip);
                        mBtnFormat.setVisibility(View.GONE);
                        updateFileState(PlaybackController.REFRESH_MODE.REFRESH_SUCCEED);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if(!channel.equals(getPlayerChannelProvider().getCurrentChannel())){
                            return;
                        }
                        showErrorUi();
                        mContainerException.setVisibility(View.VISIBLE);
                        mTvException.setText(device.getIsBaseStationDevice() ?
                                R.string.live_base_no_storage_tip
                                : device.getIsSupportSDCard() ?
                                R.string.live_no_sd_card_tip
                                : R.string.remote_playback_setting_menu_no_hdd_tip);
                        mBtnFormat.setVisibility(View.VISIBLE);
                        mBtnFormat.setText(R.string.common_click_for_help);
                        mBtnFormat.setOnClickListener(v -> {
                            showHddErrorDialog(loadedImage);
                        });
                        updateFileState(PlaybackController.REFRESH_MODE.REFRESH_SUCCEED);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
    }

    /**
     * Locks the screen to portrait while the dialog is open and hands orientation back to the user
     * when it closes.
     */
    private void showHddErrorDialog(Bitmap bitmap) {

        if(getContext() == null){
            return;
        }

        //Set orientation to portrait while dialog is displaying
        if(getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        HddErrorTipsDialog dialog = new HddErrorTipsDialog(getContext(), bitmap, () -> {
            //Recover orientation after dialog is closed
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }, false);
        dialog.show();
    }

    /**
     * Error state hides the seek bar, loader and both date views so only the exception text and
     * button remain.
     */
    private void showErrorUi(){
        mContainerException.setVisibility(View.VISIBLE);
        mFileListSeekBar.setVisibility(View.GONE);
        mLoadView.setVisibility(View.GONE);
        mDatePicker.hideDate();
        mDatePicker.hideDateList();
    }

    /**
     * Restores the seek bar and date, reopening the date list only when not folded; the load view
     * is left to updateFileState.
     */
    private void hideErrorUi(){
        mFileListSeekBar.setVisibility(View.VISIBLE);
        mDatePicker.showDate();
        if(!getIsFold()) {
            mDatePicker.showDateList();
        }

        mContainerException.setVisibility(View.GONE);
    }

    /**
     * Returns the first file flagged selected in the seek bar's list, or null when there is no
     * bar, no list, an empty list or no selection.
     */
    private RemoteFileInfo getCurrentFile() {
        if (mFileListSeekBar == null || mFileListSeekBar.getFlies() == null
                || mFileListSeekBar.getFlies().size() == 0) {
            return null;
        }

        for (RemoteFileInfo file : mFileListSeekBar.getFlies()) {

            if (file.isSelected()) {
                return file;
            }
        }
        return null;
    }

    /**
     * True until the first onFragmentVisible finishes; it makes only that first month query pick a
     * day, and it keeps onChannelChange from querying before the panel has been shown.
     */
    private boolean mIsFirstTimeComing = true;


    @Override
    int getLayoutID() {
        return R.layout.playback_menu_layout;
    }

    @Override
    public String getModuleName() {
        return "playerPlayback";
    }

    /**
     * The buttons' selected flags are the filter's whole state; every change is reported as six
     * booleans through the delegate.
     */
    private static class AlarmFileFilter implements View.OnClickListener {

        public interface IFilterDelegate {
            void filterStateChanged(boolean alarmOnly, boolean md, boolean people, boolean vehicle, boolean dogCat, boolean other);
        }

        /**
         * True when any AI type is offered; the AI sub-layout is only shown when this and
         * alarm-only are both set.
         */
        private boolean mHasAI = false;
        private final View mFilterLayout;
        private final View mAlarmOnlyButton;
        private final View mAIAlarmLayout;
        private final View mMDAlarmButton;
        private final View mPeopleAlarmButton;
        private final View mVehicleAlarmButton;
        private final View mDogCatAlarmButton;
        private final View mOtherAlarmButton;

        private final IFilterDelegate mDelegate;


        public AlarmFileFilter(View parent, IFilterDelegate delegate) {
            mFilterLayout = parent.findViewById(R.id.alarm_filter_layout);
            mAlarmOnlyButton = parent.findViewById(R.id.alarm_only_layout);
            mAIAlarmLayout = parent.findViewById(R.id.alarm_ai_layout);
            mMDAlarmButton = parent.findViewById(R.id.alarm_md_layout);
            mPeopleAlarmButton = parent.findViewById(R.id.alarm_human_layout);
            mVehicleAlarmButton = parent.findViewById(R.id.alarm_car_layout);
            mDogCatAlarmButton = parent.findViewById(R.id.alarm_dog_cat_layout);
            mOtherAlarmButton = parent.findViewById(R.id.alarm_other_layout);
            // The AI sub-layout starts hidden, and reset sets alarm-only off with every type on;
            // the constructor does not notify the delegate.
            mAIAlarmLayout.setVisibility(View.GONE);
            mDelegate = delegate;

            addListeners();
            reset();
        }

        private void addListeners() {
            mAlarmOnlyButton.setOnClickListener(this);
            mMDAlarmButton.setOnClickListener(this);
            mPeopleAlarmButton.setOnClickListener(this);
            mVehicleAlarmButton.setOnClickListener(this);
            mDogCatAlarmButton.setOnClickListener(this);
            mOtherAlarmButton.setOnClickListener(this);
        }

        private void onFilterStateChanged() {
            if (mDelegate != null) {
                mDelegate.filterStateChanged(isAlarmOnly(), isMDChecked(), isPeopleChecked(), isVehicleChecked(), isDogCatChecked(), isOtherChecked());
            }
        }

        @Override
        public void onClick(View v) {
            // Every tap toggles the tapped button. Turning alarm-only on reveals the AI types when
            // offered; turning it off resets all types so the next activation starts with
            // everything selected. The delegate is notified after each tap.
            v.setSelected(!v.isSelected());
            if (v == mAlarmOnlyButton) {
                mAIAlarmLayout.setVisibility(mHasAI && isAlarmOnly() ? View.VISIBLE : View.GONE);
                if (!isAlarmOnly()) {
                    reset();
                }
            }

            onFilterStateChanged();
        }

        public void setVisible(boolean visible) {
            setVisible(visible, false);
        }

        /**
         * Only hiding with reset=true restores defaults and notifies; showing, or hiding without
         * reset, leaves the state and the controller untouched.
         */
        public void setVisible(boolean visible, boolean reset) {
            mFilterLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (reset && !visible) {
                reset();
                onFilterStateChanged();
            }
        }

        /**
         * MD is shown only alongside some AI type, and dog/cat appears if supported or if dog/cat
         * files were found. It always notifies the delegate, which writes a fresh type mask to the
         * controller.
         */
        public void setFilterTypes(boolean showMD, boolean showPeople, boolean showVehicle, boolean showDogCat, boolean showOther) {
            mShouldShowDogCat = showDogCat;
            mHasAI = showPeople
                    || showVehicle
                    || showDogCat
                    || showOther;
            mAIAlarmLayout.setVisibility(mHasAI && isAlarmOnly() ? View.VISIBLE : View.GONE);
            mMDAlarmButton.setVisibility(mHasAI && showMD ? View.VISIBLE : View.GONE);
            mPeopleAlarmButton.setVisibility(showPeople ? View.VISIBLE : View.GONE);
            mVehicleAlarmButton.setVisibility(showVehicle ? View.VISIBLE : View.GONE);
            mDogCatAlarmButton.setVisibility((showDogCat || mHasDogCatFile) ? View.VISIBLE : View.GONE);
            mOtherAlarmButton.setVisibility(showOther ? View.VISIBLE : View.GONE);
            onFilterStateChanged();
        }

        private boolean mShouldShowDogCat = false;
        private boolean mHasDogCatFile = false;

        /**
         * Changes only the dog/cat button's visibility and does not notify; a hidden button then
         * reads as unchecked on the next change.
         */
        public void setHasDogCatFile(boolean hasDogCatFile) {
            mHasDogCatFile = hasDogCatFile;
            mDogCatAlarmButton.setVisibility((mShouldShowDogCat || mHasDogCatFile) ? View.VISIBLE : View.GONE);
        }

        private void reset() {
            mAlarmOnlyButton.setSelected(false);
            mMDAlarmButton.setSelected(true);
            mPeopleAlarmButton.setSelected(true);
            mVehicleAlarmButton.setSelected(true);
            mDogCatAlarmButton.setSelected(true);
            mOtherAlarmButton.setSelected(true);
        }

        public boolean isAlarmOnly() {
            return mAlarmOnlyButton.isSelected();
        }

        /**
         * MD counts as checked whenever alarm-only is off, or when no AI type exists, because it
         * is then the only alarm kind. For example, on a non-AI channel with alarm-only on, MD
         * reads true and the hidden AI types read false, so only the MD bit stays set.
         */
        public boolean isMDChecked() {

            if (!isAlarmOnly()) {
                return true;
            }

            if (!mHasAI) {
                return true;
            }

            if (mMDAlarmButton.getVisibility() != View.VISIBLE) {
                return false;
            }

            return mMDAlarmButton.isSelected();
        }

        /**
         * Like the other AI types, a hidden button reads as unchecked while alarm-only is on, so
         * its bit is cleared from the mask.
         */
        public boolean isPeopleChecked() {

            if (!isAlarmOnly()) {
                return true;
            }

            if (mPeopleAlarmButton.getVisibility() != View.VISIBLE) {
                return false;
            }

            return mPeopleAlarmButton.isSelected();
        }

        public boolean isVehicleChecked() {
            if (!isAlarmOnly()) {
                return true;
            }

            if (mVehicleAlarmButton.getVisibility() != View.VISIBLE) {
                return false;
            }

            return mVehicleAlarmButton.isSelected();
        }

        public boolean isDogCatChecked() {
            if (!isAlarmOnly()) {
                return true;
            }

            if (mDogCatAlarmButton.getVisibility() != View.VISIBLE) {
                return false;
            }

            return mDogCatAlarmButton.isSelected();
        }

        public boolean isOtherChecked() {
            if (!isAlarmOnly()) {
                return true;
            }

            if (mOtherAlarmButton.getVisibility() != View.VISIBLE) {
                return false;
            }

            return mOtherAlarmButton.isSelected();
        }
    }

    private class DatePickerDelegate implements BCDatePicker.Delegate {
        @Override
        public void onDatePicked(CalendarDay date) {
            Calendar from = mPlaybackController.getPickedDate();
            if (from == null){
                return;
            }

            Calendar to = date.getCalendar();

            if ((from.get(Calendar.YEAR) != to.get(Calendar.YEAR))
                    ||
                    (from.get(Calendar.DAY_OF_YEAR) != to.get(Calendar.DAY_OF_YEAR))
            ) {
                refreshDatePicked(date);
            }else {
                //do nothing , User click the same date
                return;
            }
            PlaybackCoverHelper.getInstance().clearTheQueue();
            reportEvent("playbackDate");
            Log.d(TAG, "onDatePicked: refreshDatePicked");
        }

        @Override
        public void onMonthChanged(CalendarDay month) {
            if (month == null) {
                return;
            }

            PlaybackCoverHelper.getInstance().clearTheQueue();

            mUIHandler.postDelayed(() -> {

                getRecordDatesOfSelectedMonth(month, false);

            }, 200);

        }

        @Override
        public void onCancelButtonClick() {
            backToLastFragment();
        }

        @Override
        public void onCalendarOpen() {
            reportEvent("playbackCalendar");
        }

        @Override
        public void onModeListButtonClick(boolean playbackListMode) {

            mFileListSeekBar.setVisibility(playbackListMode ? View.GONE : View.VISIBLE);
            mPlaybackListModeRecyclerView.setVisibility(playbackListMode ? View.VISIBLE : View.GONE);

            if (playbackListMode) {

                if (mPlaybackListModeRecyclerAdapter == null) {
                    initPlaybackListModeRecyclerView();
                }

                int index = mFileListSeekBar.getFlies().indexOf(getCurrentFile());
                if (index >= 0 && mFileListSeekBar.getFlies().size() > index) {
                    moveListModeRecyclerViewToPosition(index);
                }
            } else {
                Log.d(TAG, "onModeListButtonClick: refreshSelectedUI getCurrentFile() = " + getCurrentFile());
                mFileListSeekBar.setSelectedFile(getCurrentFile(), true);
            }
        }
    }


    /***
     * Save RecyclerAdapter to weak references
     *
     * implement interface for subscriptions.
     */
    private static class CoversDelegate implements RemoteFileInfo.PlaybackCoversDelegate {

        private final WeakReference<PlaybackFileTableAdapter> mRecyclerAdapter;
        private final int mPosition;

        CoversDelegate(PlaybackFileTableAdapter recyclerAdapter, int position) {

            mRecyclerAdapter = new WeakReference<>(recyclerAdapter);
            mPosition = position;
        }

        @Override
        public void notifyPlaybackCovers() {
            // Cover notifications may arrive off the UI thread, so the item refresh is posted to
            // the UI handler.
            UIHandler.post(() -> {

                if (mRecyclerAdapter.get() == null) { // avoid recyclerAdapter has been released when notifying
                    return;
                }

                mRecyclerAdapter.get().notifyItemChanged(mPosition);
            });

        }
    }

    /**
     * Reacts to channel-level events from the controller.
     */
    private class EventUIDelegate implements PlaybackController.IEventUIDelegate {
        @Override
        public void onCameraUnbind() {
            // After an unbind, the mode check switches the panel to whatever error UI now applies.
            updatePlaybackMode(getPlayerChannelProvider().getCurrentChannel());
        }

        @Override
        public void onChannelChange() {

            // A channel switch resets the filter and list mode, rebuilds the filter types and the
            // error UI, and shows the new channel's cached record days. After the first visit, it
            // also re-queries the month and picks its last recorded day. Binocular mode keeps the
            // picker's list-mode state but still unselects its button.
            mFileFilter.setVisible(false, true);
            mDatePicker.setModeListButtonVisibility(View.GONE);
            resetFilterTypesView();
            updatePlaybackMode(getPlayerChannelProvider().getCurrentChannel());
            PlaybackCoverHelper.getInstance().clearTheQueue();

            if (!mPlayerStateProvider.getIsBinocularMode()) {
                mDatePicker.setPlaybackListMode(false);
            }
            mDatePicker.setModeListButtonSelected(false);

            mPlaybackListModeRecyclerView.setVisibility(View.GONE);

            mDatePicker.setEnabledDates(getPlayerChannelProvider().getCurrentChannel().getRecordFileDayList());

            if (!mIsFirstTimeComing) {
                getRecordDatesOfSelectedMonth(CalendarDay.from(mPlaybackController.getPickedDate()), true);
            }
        }
    }

    /**
     * Receives file-level updates from the controller and applies them on the UI thread, except
     * the two-argument onCurrentFileChange, which runs on the caller's thread.
     */
    private class FilesUIDelegate implements PlaybackController.IFilesUIDelegate {
        @Override
        public void onUpdateCurrentTime(Calendar time, int secondOfDay) {
            updateViewCurrentTime();
        }


        @Override
        public void onCurrentFileChange(RemoteFileInfo file) {
            runOnUiThread(() -> updateFileTableSelectedFile(file));
        }

        @Override
        public void onUpdateFilesInfo(List<RemoteFileInfo> files, List<RemoteFileInfo> pretreatedFilesForPlay, Calendar currentTime) {
            runOnUiThread(() -> {
                // The seek bar is filled while holding the current channel object's monitor. The
                // filter is re-evaluated only after both the file search and the alarm search have
                // finished, since it inspects both lists.
                synchronized (getPlayerChannelProvider().getCurrentChannel()) {
                    mFileListSeekBar.setFilesInfo(files, pretreatedFilesForPlay, currentTime);
                    if (mPlaybackController.getIsFileSearchFinish() && mPlaybackController.getIsAlarmSearchFinish()
                    ) {
                        updateFileFilterVisibility();
                    }
                }

                // The grid is reloaded only if it has been built; its cover delegates are re-bound
                // to the new positions.
                if (mPlaybackListModeRecyclerAdapter != null) {
                    mPlaybackListModeRecyclerAdapter.loadData(files);
                    setListModePlayBackObserver(files);
                }


                if ((files != null) && (files.size() > 0)) {
                    checkShowGuide();
                }
            });

        }

        @Override
        public void onFileStateChanged(PlaybackController.REFRESH_MODE newMode) {

            Log.d(TAG, "onFileStateChanged: mode = " + newMode);

            // Refresh states go through updateFileState; on success the filter is also
            // re-evaluated against the new files.
            runOnUiThread(() -> {
                updateFileState(newMode);
                if (newMode == PlaybackController.REFRESH_MODE.REFRESH_SUCCEED) {
                    updateFileFilterVisibility();
                }
            });
        }

        @Override
        public void onCurrentFileChange(RemoteFileInfo file, boolean needScroll) {
            //Set both time bar and grid view current file.
            Log.d(TAG, "onCurrentFileChange: ");
            // Runs directly on the calling thread, unlike the one-argument variant, which posts to
            // the UI thread.
            updateFileTableSelectedFile(file, needScroll);
        }


    }
}
