/*
 * Shows the time-lapse pictures of the current global channel's selected calendar day in a
 * swipeable pager, and lets the user share, save to the phone or delete the picture on screen.
 * onViewCreated finds the views, reads the calendar info, its file list and the start index, then
 * builds the pager adapter and wires the buttons, in that order. Every button turns the pager
 * position into a list index by counting back from the calendar's file total. Deletion is an
 * asynchronous device command; its response callback edits the channel's shared calendar data and
 * refreshes the pager, and onDestroy unsubscribes that callback.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.android.bc.R;
import com.android.bc.album.photoview.PhotoViewPager;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCToast;
import com.android.bc.component.LoadingDialog;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.remoteConfig.Model.TimeLapsePhotoSearchQueue;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片浏览器
 */
public class TimeLapsePhotoViewFragment extends BCFragment
{
    private static final String TAG = "TimeLapsePhotoViewFragment";
    /**
     * Argument key shared by newInstance, which writes the start page, and getData, which reads it
     * back.
     */
    private static final String SELECTED_FILE_INDEX = "SELECTED_FILE_INDEX";

    /**
     * Starts empty so the adapter has a list even if getData returns early; otherwise it is
     * replaced by the calendar info's own file list.
     */
    private ArrayList<FileInfo> mFileInfoArrayList = new ArrayList<>();
    private TimeLapseTaskData.CalenderInfo mCalendarInfo;
    private Channel mChannel;
    /**
     * Pager page to open first, taken from the fragment arguments.
     */
    private int mCurrentPosition;

    private PhotoViewPager mViewPager;
    private TLPhotoViewerViewPagerAdapter mViewPagerAdapter;
    private View mTopNavigationLayout;
    private View mBackButton;       // 返回按钮
    private View mShareButton;      // 分享
    private View mDownLoadButton;   // 下载
    private View mDeleteButton;     // 删除照片
    private LoadingDialog mLoadDialog;
    /**
     * Kept after a delete so onDestroy can unsubscribe the response callback.
     */
    private ICallbackDelegate mDeleteDelegate;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.time_lapse_photo_view_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initViews needs the data from getData, and initListener needs the
        // views from findViews.
        findViews(view);
        getData();
        initViews();
        initListener();
    }

    /**
     * The channel is read before the arguments are checked, so it is set even when no arguments
     * were passed.
     */
    private void getData()
    {
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        Bundle bundle = getArguments();
        if (bundle == null)
        {
            return;
        }

        mCalendarInfo = mChannel.getTimeLapseData().getCurrentCalenderInfo();
        mFileInfoArrayList = mChannel.getTimeLapseData().getCurrentCalenderInfo().getFileInfoList();
        // The value was stored with putInt, so the cast to Integer unboxes to the start page.
        mCurrentPosition = (Integer) bundle.get(SELECTED_FILE_INDEX);
    }

    private void initListener()
    {
        mBackButton.setOnClickListener((view) -> onBackPressed());
        mShareButton.setOnClickListener((view) -> {
            // Pager pages run opposite to the list: with a file total of 10, page 0 maps to index
            // 9 and page 9 to index 0. Anything outside the list, or a null entry, only shows the
            // failure toast.
            int modelPosition = (mCalendarInfo.getFileTotalSize() - 1 - mViewPager.getCurrentItem());
            if (modelPosition < 0 || modelPosition > mFileInfoArrayList.size() - 1
                    || (mFileInfoArrayList.get(modelPosition) == null))
            {
                BCToast.showToast(getContext(), R.string.common_operate_failed);
            }
            else
            {
                FileInfo fileInfo = mFileInfoArrayList.get(modelPosition);
                shareToOtherApp(fileInfo);
            }
        });

        // Saving copies the cached picture to its save path, so it works only when that cache file
        // is there.
        mDownLoadButton.setOnClickListener((view) -> {
            int modelPosition = (mCalendarInfo.getFileTotalSize() - 1 - mViewPager.getCurrentItem());
            if (modelPosition < 0 || modelPosition > mFileInfoArrayList.size() - 1
                    || (mFileInfoArrayList.get(modelPosition) == null))
            {
                BCToast.showToast(getContext(), R.string.common_operate_failed);
            }
            else
            {
                FileInfo fileInfo = mFileInfoArrayList.get(modelPosition);
                if (!Utility.copyFile(fileInfo.getPictureCacheFilePath(false), fileInfo.getPictureSavePath()))
                {
                    // 保存失败
                    BCToast.showToast(getContext(), R.string.common_operate_failed);
                    return;
                }

                // 通知系统更新相册
                Utility.notifyFileSysUpdate(getContext(), fileInfo.getPictureSavePath());
                BCToast.showToast(getContext(), R.string.timelapse_video_saved_phone_success);
            }
        });

        // Nothing is deleted until the user confirms in the dialog.
        mDeleteButton.setOnClickListener((view) -> {
            int confirmColor = Utility.getResColor(R.color.common_red_text);

            BCDialogBuilder dialog = new BCDialogBuilder(getContext());
            dialog.setTitle(R.string.common_view_delete_button)
                    .setMessage(R.string.common_delete_file_check_dialog_msg)
                    .setConfirmColor(confirmColor)
                    .setPositiveButton(R.string.common_view_delete_button, (dialog1, which) -> {
                        deletePicture();
                    })
                    .setNegativeButton(R.string.common_dialog_cancel_button, null)
                    .create()
                    .show();
        });
    }

    /**
     * Checks the channel, its device and the page index before any command is sent, and shows the
     * loading dialog only once all three pass.
     */
    private void deletePicture()
    {
        if (mChannel == null)
        {
            Utility.showErrorTag();
            return;
        }

        Device device = mChannel.getDevice();
        if (device == null)
        {
            Utility.showErrorTag();
            return;
        }

        // Computed once here; the command and its callback both use this index, even if the user
        // swipes while the request is running.
        int modelPosition = (mCalendarInfo.getFileTotalSize() - 1 - mViewPager.getCurrentItem());
        if (modelPosition < 0 || modelPosition > mFileInfoArrayList.size() - 1
                || (mFileInfoArrayList.get(modelPosition) == null))
        {
            BCToast.showToast(getContext(), R.string.common_operate_failed);
            return;
        }

        mLoadDialog = new LoadingDialog(getContext());
        mLoadDialog.show();
        // 调用文件删除接口
        device.postAsync(new Device.DeviceCommand()
        {
            @Override
            public int sendCommand()
            {
                // The delete call takes a list, so the single picture is wrapped in a one-item
                // list.
                ArrayList<FileInfo> list = new ArrayList<>();
                list.add(mFileInfoArrayList.get(modelPosition));
                return device.deleteTimeLapseFileJni(list, false);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode)
            {
                Log.d(TAG, "onFail: delete");
                mLoadDialog.dismiss();
                BCToast.showToast(getContext(), R.string.common_operate_failed);
            }
        }, BC_CMD_E.E_BC_CMD_TIMELAPSE_FIlE_DELETE, mDeleteDelegate = (msgId, rspCode, userData) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode)
            {
                mLoadDialog.dismiss();
                BCToast.showToast(getContext(), R.string.common_operate_failed);
                return;
            }
            reportEvent("videoFileDeleteSuccess");
            Log.d(TAG, "successCallback: delete");
            // 将删除的文件从列表中移除
            TimeLapseTaskData.CalenderInfo info = mChannel.getTimeLapseData().getCurrentCalenderInfo();
            // Removes the entry from the channel's stored calendar info and lowers its file total
            // by one, so the reverse page-to-index mapping stays in step.
            info.getFileInfoList().remove(modelPosition);
            int fileTotalSize = info.getFileTotalSize();
            info.setFileTotalSize(fileTotalSize - 1);
            ArrayList<TimeLapseTaskData.CalenderInfo> infoList = mChannel.getCurrentTimeLapseTask().getCalenderInfoList();

            // When the day is now empty, the fragment leaves: 3 is passed when no calendar day of
            // the task still has files, and 2 when at least one does.
            if (info.getFileInfoList().size() == 0)
            {
                if (infoList.size() == 0)
                {
                    backToMoreFragment(3);
                }
                else
                {
                    // A single day with files is enough, so the scan stops at the first one found.
                    boolean hasVideo = false;
                    for (TimeLapseTaskData.CalenderInfo calenderInfo : infoList)
                    {
                        if (calenderInfo.getFileTotalSize() > 0)
                        {
                            hasVideo = true;
                            break;
                        }
                    }
                    if (!hasVideo)
                    {
                        backToMoreFragment(3);
                    }
                    else
                    {
                        backToMoreFragment(2);
                    }
                }
            }
            // The pager is refreshed after the data change so it no longer shows the deleted page.
            mViewPagerAdapter.notifyDataSetChanged();
            mLoadDialog.dismiss();
            BCToast.showToast(getContext(), R.string.common_delete_succeeded);
        });
    }

    /**
     * Shares the cached copy of the picture, not the saved copy, and stops with a toast if that
     * cache file does not exist.
     */
    private void shareToOtherApp(FileInfo fileInfo)
    {
        FragmentActivity activity = getActivity();
        if (activity == null)
        {
            return;
        }

        if (!fileIsExists(fileInfo.getPictureCacheFilePath(false)))
        {
            BCToast.showToast(getContext(), R.string.common_operate_failed);
            return;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24)
        {
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            uri = FileProvider.getUriForFile(activity, "com.mcu.reolink.cn.fileProvider",
                    new File(fileInfo.getPictureCacheFilePath(false)));
        }
        else
        {
            uri = Uri.fromFile(new File(fileInfo.getPictureCacheFilePath(false)));
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser lets the user pick the app that receives the picture.
        activity.startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    /**
     * Returns false both when the file is absent and when building the File throws, for example on
     * a null path.
     */
    public boolean fileIsExists(String strFile)
    {
        try
        {
            File f = new File(strFile);
            if (!f.exists())
            {
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    private void findViews(View view)
    {
        mViewPager = view.findViewById(R.id.photo_viewer_view_pager);
        mTopNavigationLayout = view.findViewById(R.id.top_navigation_bar);
        mBackButton = view.findViewById(R.id.album_viewer_navigation_bar_left_button);
        mDownLoadButton = view.findViewById(R.id.download_button);
        mShareButton = view.findViewById(R.id.album_viewer_navigation_bar_share_button);
        mDeleteButton = view.findViewById(R.id.album_viewer_delete_button);
    }

    private void initViews()
    {
        // The search queue gets the calendar info straight from the channel and is handed to the
        // adapter with the same calendar info and file list held here.
        TimeLapsePhotoSearchQueue queue = new TimeLapsePhotoSearchQueue(
                mChannel.getTimeLapseData().getCurrentCalenderInfo(),
                mChannel);
        mViewPagerAdapter = new TLPhotoViewerViewPagerAdapter(
                mCalendarInfo,
                mFileInfoArrayList,
                new TLPhotoViewerViewPagerAdapter.ViewPagerAdapterDelegate()
                {
                    @Override
                    public void onPhotoViewClicked(int position)
                    {
                        // Tapping a picture switches the top bar between shown and hidden.
                        if (mTopNavigationLayout.getVisibility() == View.VISIBLE)
                        {
                            mTopNavigationLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            mTopNavigationLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, queue);

        mViewPager.setAdapter(mViewPagerAdapter);
        // Must run after setAdapter, or there are no pages to move to.
        mViewPager.setCurrentItem(mCurrentPosition);

        // Users without admin permission on the device never see the delete button.
        if (!(mChannel.getDevice().getHasAdminPermission()))
        {
            mDeleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFragmentVisible()
    {
        super.onFragmentVisible();
        // The system UI is hidden while this fragment is visible and shown again when it is not.
        hideSystemUI();
    }

    @Override
    protected void onFragmentInVisible()
    {
        super.onFragmentInVisible();
        showSystemUI();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Drops the delete response callback so it cannot run after the fragment is destroyed.
        CMDSubscriptionCenter.unsubscribe(mDeleteDelegate);
    }

    @Override
    public boolean onBackPressed()
    {
        // Goes back to the previous fragment before returning the base class result.
        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * The start page goes through the arguments bundle, which getData reads back under
     * SELECTED_FILE_INDEX.
     */
    public static TimeLapsePhotoViewFragment newInstance(int selectedPosition)
    {
        TimeLapsePhotoViewFragment fragment = new TimeLapsePhotoViewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SELECTED_FILE_INDEX, selectedPosition);
        fragment.setArguments(bundle);
        return fragment;
    }
}
