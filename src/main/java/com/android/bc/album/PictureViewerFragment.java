/*
 * Shows album pictures and videos full-screen in a swipeable pager, with share, open-with and
 * delete actions. A fragment is built either from an album bean plus a starting index, which fills
 * the pager at once, or from a single file path, which PictureViewerBean queries; the pager is
 * then built in onQueryComplete. The adapter sends taps back through ViewPagerAdapterDelegate,
 * either to toggle the top bar or to open VideoViewerFragment. Deleting goes from a confirmation
 * dialog to storage permission request code 2 to deleteWithPath on the bean, whose
 * onDeleteSuccessfully callback trims the lists and leaves the viewer once none remain. The share
 * and more popups are built once and reused.
 */
package com.android.bc.album;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.android.bc.R;
import com.android.bc.ShareVideoActivity;
import com.android.bc.album.bean.AlbumInfoBean;
import com.android.bc.album.bean.FileInfoBean;
import com.android.bc.album.bean.PictureViewerBean;
import com.android.bc.album.photoview.PhotoViewPager;
import com.android.bc.component.BCBubblePopupWindow;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCToast;
import com.android.bc.database.DBManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;
import com.bc.greendao.DBFileInfo;

import java.io.File;

public class PictureViewerFragment extends BCFragment implements PictureViewerViewPagerAdapter.ViewPagerAdapterDelegate, AlbumSqlCompleteDelegate {

    private final static String TAG = "PictureViewerFragment";

    private PhotoViewPager mViewPager;
    private PictureViewerViewPagerAdapter mViewPagerAdapter;
    private ImageView mBackButton, mShareButton, mMoreButton;
    private BCBubblePopupWindow mShareItemBubblePopupWindow;
    private BCBubblePopupWindow mMoreItemBubblePopupWindow;
    private PictureViewerBean mPictureViewerBean;
    private AlbumInfoBean mAlbumBean;
    /**
     * True only for the path-based factory; onViewCreated uses it to choose between querying the
     * bean and building the pager from the album list directly.
     */
    private boolean mIsNeedToQuery;
    /**
     * Page index shown first when built from an album; the path route leaves it at 0 and lets the
     * bean decide.
     */
    private int mFirstPosition;
    private String mFilePath;
    private LinearLayout mNavigationBar;
    /**
     * Created on the first delete request and kept, so onRequestPermissionsResult can send the
     * system's answer to the same callbacks.
     */
    private PermissionUtils.PermissionGrant mWritePermissionGrant;

    public PictureViewerFragment() {
    }

    /**
     * Album route: pages come straight from the album's file list, starting at index, with no
     * query needed.
     */
    public static PictureViewerFragment newInstance(AlbumInfoBean albumBean, int index) {
        PictureViewerFragment fragment = new PictureViewerFragment();
        fragment.mAlbumBean = albumBean;
        fragment.mIsNeedToQuery = false;
        fragment.mFirstPosition = index;
        return fragment;
    }

    /**
     * Path route: only the path is kept; queryByPath in onViewCreated fills the list and
     * onQueryComplete builds the pager.
     */
    public static PictureViewerFragment newInstance(String filePath) {
        PictureViewerFragment fragment = new PictureViewerFragment();
        fragment.mIsNeedToQuery = true;
        fragment.mFilePath = filePath;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.picture_viewer_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();

        // With neither a path nor an album, for example after the no-argument constructor, nothing
        // is loaded and the pager gets no adapter.
        if (mFilePath != null || mAlbumBean != null) {
            if (mIsNeedToQuery) {
                mPictureViewerBean = new PictureViewerBean(getContext());
                mPictureViewerBean.queryByPath(mFilePath);
            } else {
                mPictureViewerBean = new PictureViewerBean(mAlbumBean.getFileInfoList(), mFirstPosition, getContext());
                setViewPager();
            }
            // Registers this fragment for the bean's results, which arrive in onQueryComplete,
            // onDeleteSuccessfully and onDeleteFail below.
            mPictureViewerBean.setAlbumQueryCompleteDelegate(this);
            FragmentActivity activity = getActivity();
            if (activity != null) {
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        Log.d(TAG, "onConfigurationChanged: ");
        super.onConfigurationChanged(config);
        // Rotation is allowed while the viewer is visible, so the system UI is hidden again after
        // each configuration change.
        hideSystemUI();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Lets the content rotate with the device while this viewer is on screen.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        hideSystemUI();
        // Closes popups still open from before, for example when coming back from the video
        // player.
        hideAllPopupWindow();
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Brings back the system UI that onFragmentVisible hid.
        showSystemUI();
    }

    private void initViews() {
        // Both buttons do nothing while the list is missing or empty, for example before the path
        // query returns. The guards protect the get(getCurrentItem()) calls that follow.
        mMoreButton.setOnClickListener(v -> {
            if (mPictureViewerBean == null || mPictureViewerBean.getmFileInfoList() == null
                    || mPictureViewerBean.getmFileInfoList().size() == 0) {
                return;
            }
            showMorePopupButton();
        });

        mBackButton.setOnClickListener(v -> {
            onBackPressed();
        });

        mShareButton.setOnClickListener(v -> {
            if (mPictureViewerBean == null || mPictureViewerBean.getmFileInfoList() == null
                    || mPictureViewerBean.getmFileInfoList().size() == 0) {
                return;
            }
            // The pager's current item is used directly as a list index because the adapter pages
            // over this same list.
            FileInfoBean fileInfoBean = mPictureViewerBean.getmFileInfoList().get(mViewPager.getCurrentItem());
            // type 1 is a picture, anything else is a video
            if (fileInfoBean.getType() == FileInfoBean.TYPE_PICTURE) {
                shareToOtherApp(fileInfoBean);
            } else {
                showShareVideoPopupWindow(fileInfoBean);
            }
        });
    }

    /**
     * Returns false both when the file is absent and when building the File or calling exists()
     * throws; for example a null path makes new File throw NullPointerException, which is caught
     * here.
     */
    public boolean fileIsExists(String filepath) {
        try {
            File f = new File(filepath);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Videos get a choice between sharing to the web and sharing to another app. The popup and its
     * listeners are built on the first call and then reused. The listeners read the current page
     * when clicked, so the passed fileInfoBean is only checked for existence.
     */
    private void showShareVideoPopupWindow(final FileInfoBean fileInfoBean) {
        if (getActivity() == null) {
            return;
        }
        if (!fileIsExists(fileInfoBean.getPath())) {
            BCToast.showToast(getContext(), R.string.common_operate_failed);
            return;
        }
        // The display width is measured again on each call so the popup matches the current
        // orientation.
        final WindowManager windowManager = getActivity().getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int width = point.x;
        if (mShareItemBubblePopupWindow == null) {
            mShareItemBubblePopupWindow = new BCBubblePopupWindow(getContext());
            View activityView = LayoutInflater.from(getContext()).inflate(R.layout.picture_viewer_share_bubble_view, mShareItemBubblePopupWindow.getBubbleLayout(), false);
            mShareItemBubblePopupWindow.setChildView(activityView);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            mShareItemBubblePopupWindow.setBackgroundDrawable(dw);
            if (getActivity() == null) {
                return;
            }
            final View shareToWebButton = activityView.findViewById(R.id.picture_viewer_bubble_share_web_button);
            final View shareToAppButton = activityView.findViewById(R.id.picture_viewer_bubble_share_app3_button);
            // The web-share entry is shown only when the AppClient check passes.
            if (!AppClient.getIsReolinkClient()) {
                shareToWebButton.setVisibility(View.GONE);
            }
            ((TextView)activityView.findViewById(R.id.tv_share_des)).setText(String.format(Utility.getResString(GlobalApplication.getInstance().isCaptureSalesOn() ?
                            R.string.capture_video_share_description : R.string.capture_video_share_description_no_gift),
                    AppClient.getAppName()));
            shareToWebButton.setOnClickListener(v -> {
                shareToWeb(mPictureViewerBean.getmFileInfoList().get(mViewPager.getCurrentItem()));
                mShareItemBubblePopupWindow.dismiss();
            });
            shareToAppButton.setOnClickListener(v -> {
                shareToOtherApp(mPictureViewerBean.getmFileInfoList().get(mViewPager.getCurrentItem()));
                mShareItemBubblePopupWindow.dismiss();
            });
        }
        mShareItemBubblePopupWindow.show(mShareButton, Gravity.BOTTOM, width);
    }

    /**
     * Rejects missing files, and files that Utility.isHighQuality judges low resolution, before
     * opening ShareVideoActivity with the file path.
     */
    private void shareToWeb(FileInfoBean fileInfoBean) {
        if (!fileIsExists(fileInfoBean.getPath())) {
            BCToast.showToast(getContext(), R.string.common_operate_failed);
            return;
        }
        if (!Utility.isHighQuality(fileInfoBean.getPath())) {
            Utility.showToast(R.string.capture_video_share_to_web_function_low_resolution, Toast.LENGTH_LONG);
            return;
        }
        Intent intent = new Intent(getActivity(), ShareVideoActivity.class);
        intent.putExtra("SHARE_PATH", fileInfoBean.getPath());

        // The database record is looked up by path. The "model" extra is always set, to an empty
        // string when there is no record or no device type.
        DBFileInfo info = DBManager.getInstance().getVideoFileInfoByFileId(fileInfoBean.getPath());
        if (info != null && !TextUtils.isEmpty(info.getDeviceType())) {
            intent.putExtra("model", info.getDeviceType());
        } else {
            intent.putExtra("model", "");
        }
        startActivity(intent);

    }

    private void shareToOtherApp(FileInfoBean fileInfoBean) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!fileIsExists(fileInfoBean.getPath())) {
            BCToast.showToast(getContext(), R.string.common_operate_failed);
            return;
        }
        final Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        final String type = fileInfoBean.getType() == FileInfoBean.TYPE_VIDEO ? "video/*" : "image/*";
        share.setType(type);
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            imageUri = FileProvider.getUriForFile(activity, "com.mcu.reolink.cn.fileProvider", new File(fileInfoBean.getPath()));
        } else {
            imageUri = Uri.fromFile(new File(fileInfoBean.getPath()));
        }
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        activity.startActivity(Intent.createChooser(share, "Share to"));
    }

    /**
     * Dismisses only the popups that have been created and are showing.
     */
    private void hideAllPopupWindow() {
        if (mShareItemBubblePopupWindow != null && mShareItemBubblePopupWindow.isShowing()) {
            mShareItemBubblePopupWindow.dismiss();
        }
        if (mMoreItemBubblePopupWindow != null && mMoreItemBubblePopupWindow.isShowing()) {
            mMoreItemBubblePopupWindow.dismiss();
        }
    }

    /**
     * Request code 2 marks the storage request, and both callbacks ignore any other code. When
     * permission is granted, the file on the pager's current page is deleted through the bean,
     * which reports back via onDeleteSuccessfully or onDeleteFail. The delete action of
     * VideoViewerFragment also calls this method.
     */
    public void requestStoragePermissionAndDelete() {
        if (mWritePermissionGrant == null) {
            mWritePermissionGrant = new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted(int permissionCode) {
                    Log.d( getClass().getName() , "fortest (onPermissionGranted) --- "  );
                    switch (permissionCode) {
                        case 2:
                            FileInfoBean fileInfoBean = mPictureViewerBean.getmFileInfoList().get(mViewPager.getCurrentItem());
                            if (fileInfoBean == null) {
                                return;
                            }
                            if (mPictureViewerBean != null) {
                                mPictureViewerBean.deleteWithPath(fileInfoBean);
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onPermissionDenied(int permissionCode, boolean isAlwaysDenied) {
                    switch (permissionCode) {
                        case 2:
                            if (isAlwaysDenied) {
                                BCToast.showToast(getContext(), R.string.common_capture_sdcard_unavailable);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        PermissionUtils.requestPermission(this, 2, mWritePermissionGrant);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the system result on to PermissionUtils together with the stored grant, so the
        // callbacks above run.
        PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions, grantResults, mWritePermissionGrant);
    }

    /**
     * Builds the more popup once, with delete and open entries, and shows it full width under the
     * more button on each call.
     */
    private void showMorePopupButton() {
        if (getActivity() == null) {
            return;
        }
        final WindowManager windowManager = getActivity().getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int width = point.x;
        if (mMoreItemBubblePopupWindow == null) {
            mMoreItemBubblePopupWindow = new BCBubblePopupWindow(getContext());
            View activityView = LayoutInflater.from(getContext()).inflate(R.layout.picture_viewer_more_bubble_view, mMoreItemBubblePopupWindow.getBubbleLayout(), false);
            mMoreItemBubblePopupWindow.setChildView(activityView);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            mMoreItemBubblePopupWindow.setBackgroundDrawable(dw);
            if (getActivity() == null) {
                return;
            }
            final View removeButton = activityView.findViewById(R.id.picture_viewer_bubble_delete_button);
            final View shareButton = activityView.findViewById(R.id.picture_viewer_bubble_share_button);
            removeButton.setOnClickListener(v -> {
                showDeleteDialog();
                mMoreItemBubblePopupWindow.dismiss();
            });
            shareButton.setOnClickListener(v -> {
                mMoreItemBubblePopupWindow.dismiss();

                FileInfoBean fileInfoBean = mPictureViewerBean.getmFileInfoList().get(mViewPager.getCurrentItem());
                if (fileInfoBean == null) {
                    return;
                }
                Intent shareIntent = new Intent(Intent.ACTION_VIEW);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri imageUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    imageUri  = FileProvider.getUriForFile(getActivity(), "com.mcu.reolink.cn.fileProvider", new File(fileInfoBean.getPath()));
                } else {
                    imageUri = Uri.fromFile(new File(fileInfoBean.getPath()));
                }
                if (FileInfoBean.TYPE_PICTURE == fileInfoBean.getType()) {
                    shareIntent.setDataAndType(imageUri, "image/*");
                } else {
                    shareIntent.setDataAndType(imageUri, "video/*");
                }
                startActivity(shareIntent);
            });
        }
        mMoreItemBubblePopupWindow.show(mMoreButton, Gravity.BOTTOM, width);
    }

    /**
     * Yes starts the permission request and then the deletion, and no just closes the dialog.
     * Tapping outside does not dismiss it.
     */
    private void showDeleteDialog() {
        AlertDialog dialog = new BCDialogBuilder(getContext())
                .setTitle(R.string.common_view_delete_button)
                .setMessage(R.string.common_whether_sure_delete_this_file)
                .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestStoragePermissionAndDelete();
                    }
                })
                .setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Needs the bean's list to be ready, so it is called from onViewCreated on the album route and
     * from onQueryComplete on the path route.
     */
    private void setViewPager() {
        mViewPagerAdapter = new PictureViewerViewPagerAdapter(mPictureViewerBean.getmFileInfoList(), this);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setCurrentItem(mPictureViewerBean.getFirstSelectedPosition());
    }

    private void findViews(View rootView) {
        mViewPager = rootView.findViewById(R.id.picture_viewer_view_pager);
        mBackButton = rootView.findViewById(R.id.album_viewer_navigation_bar_left_button);
        mShareButton = rootView.findViewById(R.id.album_viewer_navigation_bar_share_button);
        mMoreButton = rootView.findViewById(R.id.album_viewer_navigation_bar_more_button);
        mNavigationBar = rootView.findViewById(R.id.top_navigation_bar);
    }

    @Override
    public boolean onBackPressed() {
        // Returns to the previous fragment first, then lets the base class report whether the
        // press was handled.
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void goToVideoPlayerFragment(int position) {
        // position is the adapter's page index. The video fragment's delete request reuses this
        // fragment's permission flow, which deletes the item on the pager's current page.
        VideoViewerFragment videoViewerFragment
                = VideoViewerFragment.newInstance(mPictureViewerBean.getmFileInfoList().get(position));
        videoViewerFragment.setDelegate(() -> requestStoragePermissionAndDelete());
        goToSubFragment(videoViewerFragment);
    }

    @Override
    public void onPhotoViewClicked(int position) {
        // Each tap on a photo toggles the top navigation bar between shown and hidden.
        if (mNavigationBar.getVisibility() == View.VISIBLE) {
            mNavigationBar.setVisibility(View.GONE);
        } else {
            mNavigationBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onQueryComplete() {
        setViewPager();
    }

    @Override
    public void onDeleteSuccessfully() {
        // The album list is updated first, while the current page still points at the deleted
        // file; after deleteSelectedItem that index would refer to a different item.
        if (mAlbumBean != null) {
            mAlbumBean.deleteItem(mPictureViewerBean.getmFileInfoList().get(mViewPager.getCurrentItem()));
        }
        mPictureViewerBean.deleteSelectedItem();
        // The adapter's getItemPosition returns POSITION_NONE, so this rebuilds every page instead
        // of leaving a stale one.
        mViewPagerAdapter.notifyDataSetChanged();
        // For example, deleting the only remaining file leaves size 0, and the viewer closes.
        if (mPictureViewerBean.getmFileInfoList() == null || mPictureViewerBean.getmFileInfoList().size() == 0) {
            onBackPressed();
        }
    }

    @Override
    public void onDeleteFail() {
        // On failure the lists stay unchanged and only a toast is shown.
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

}
