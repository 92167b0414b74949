/*
 * Shows stored pictures and videos in a three-column grid with full-width date headers, and
 * switches between a preview mode, where a tap opens a picture viewer, and an edit mode, where
 * files can be picked and deleted. All data lives in one AlbumInfoBean created in onCreate. A
 * storage permission is requested before the bean is queried and again before it deletes. The bean
 * reports back through AlbumSqlCompleteDelegate when a query or delete ends. AlbumListAdapter
 * reads the same bean and reports taps through GoPreviewDelegate, after which the fragment
 * refreshes the delete button and the select-all label.
 */
package com.android.bc.album;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.bc.R;
import com.android.bc.album.bean.AlbumInfoBean;
import com.android.bc.album.bean.FileInfoBean;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;
import com.bumptech.glide.Glide;

public class AlbumFragment extends BCFragment implements AlbumSqlCompleteDelegate, AlbumListAdapter.GoPreviewDelegate {

    public static final String TAG = "AlbumFragment";
    public static final int SELECT_ALL = 3;
    /**
     * SELECT_NONE is also the request code for the read-permission request, and PREVIEW_TYPE the
     * code for the delete permission; onRequestPermissionsResult routes results by these two
     * values.
     */
    public static final int SELECT_NONE = 4;
    public static final int EDIT_TYPE = 1;
    public static final int PREVIEW_TYPE = 2;
    /**
     * Current mode; starts as preview and is changed only by showEditMode and showPreviewMode,
     * which the right navigation button toggles between.
     */
    private int mAlbumType = PREVIEW_TYPE;
    private RecyclerView mAlbumRecyclerView;
    private AlbumListAdapter mAlbumListAdapter;
    private BCNavigationBar mNavigationBar;
    private FrameLayout mDeleteButton;
    private TextView mDeleteTv;
    private View mNoFileLayout;
    private AlbumInfoBean mAlbumBean;

    private AlbumCloseListener mAlbumCloseListener;

    /**
     * Both grants are built on first request and kept, so onRequestPermissionsResult can hand the
     * same callback back to PermissionUtils.
     */
    private PermissionUtils.PermissionGrant mReadPermissionGrant; // 6.0读写内存权限;
    private PermissionUtils.PermissionGrant mWritePermissionGrant; // 6.0读写内存权限;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.album_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initViews uses the views found here, and the permission request comes
        // last so the adapter already exists when a query completes.
        findViews(view);
        initViews();
        requestPermissionAndGetData();
    }


    /**
     * Asks for storage access under code SELECT_NONE; once granted, the bean starts its query,
     * whose end arrives in onQueryComplete. On denial the empty layout is shown, plus a toast when
     * the user chose never to ask again.
     */
    public void requestPermissionAndGetData() {
        if (mReadPermissionGrant == null) {
            mReadPermissionGrant = new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    Log.d(getClass().getName(), "fortest (onPermissionGranted) --- ");
                    switch (requestCode) {
                        case SELECT_NONE:
                            mAlbumBean.queryImageAndVideo();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onPermissionDenied(int requestCode, boolean isNeverAsk) {
                    switch (requestCode) {
                        case SELECT_NONE:
                            if (isNeverAsk) {
                                BCToast.showToast(getContext(), R.string.common_capture_sdcard_unavailable);
                            }
                            showNoFileLayout(true);
                            break;

                        default:
                            break;
                    }
                }
            };

        }
        PermissionUtils.requestPermission(this, SELECT_NONE, mReadPermissionGrant);
    }

    /**
     * Runs after the delete dialog is confirmed. Once granted, the bean deletes the selected files
     * and the screen returns to preview mode; on denial the screen stays in edit mode.
     */
    public void requestStoragePermissionAndDelete() {
        if (mWritePermissionGrant == null) {
            mWritePermissionGrant = new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    Log.d(getClass().getName(), "fortest (onPermissionGranted) --- ");
                    switch (requestCode) {
                        case PREVIEW_TYPE:
                            mAlbumBean.deleteSelectedPicture();
                            showPreviewMode();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onPermissionDenied(int requestCode, boolean isNeverAsk) {
                    switch (requestCode) {
                        case PREVIEW_TYPE:
                            if (isNeverAsk) {
                                BCToast.showToast(getContext(), R.string.common_capture_sdcard_unavailable);
                            }
                            break;

                        default:
                            break;
                    }
                }
            };

        }
        PermissionUtils.requestPermission(this, PREVIEW_TYPE, mWritePermissionGrant);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == SELECT_NONE) {
            PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions, grantResults, mReadPermissionGrant);
        } else if (requestCode == PREVIEW_TYPE) {
            PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions, grantResults, mWritePermissionGrant);
        }
    }

    private void initViews() {
        mNavigationBar.setTitle(R.string.my_album_item);
        mNavigationBar.hideRightButton();

        mNavigationBar.setLeftClickListener(view -> onBackPressed());
        // The right navigation button toggles modes: in preview it enters edit mode, otherwise it
        // returns to preview.
        View.OnClickListener showEditClick = view -> {
            if (PREVIEW_TYPE == mAlbumType) {
                // when In preview mode,show Edit mode
                showEditMode();
            } else {
                showPreviewMode();
            }
        };

        // If every file is already selected, e.g. 5 of 5, all are cleared and the label becomes
        // "select all"; otherwise, e.g. 3 of 5, all are selected and the label becomes "unselect
        // all".
        View.OnClickListener selectAllClick = view -> {
            if (mAlbumBean.getSelectedFileCount() == mAlbumBean.getFileCount()) {
                mNavigationBar.showLeftTextView(Utility.getResString(R.string.player_views_channel_selection_page_select_all));
                selectNonePicture();
            } else {
                mNavigationBar.showLeftTextView(Utility.getResString(R.string.player_views_channel_selection_page_unselect_all));
                selectAllPicture();
            }
        };

        mNavigationBar.getLeftTv().setOnClickListener(selectAllClick);

        mNavigationBar.showRightTextView(Utility.getResString(R.string.common_view_edit_button), showEditClick);

        // Deletion is confirmed first; only the positive button goes on to the permission request,
        // and a touch outside the dialog cannot dismiss it.
        mDeleteButton.setOnClickListener(view -> {
            AlertDialog alertDialog = new BCDialogBuilder(getContext())
                    .setTitle(R.string.common_view_delete_button)
                    .setMessage(R.string.common_whether_sure_delete_selected_file)
                    .setPositiveButton(R.string.common_dialog_yes_button, (dialog, which) -> requestStoragePermissionAndDelete())
                    .setNegativeButton(R.string.common_dialog_no_button, null)
                    .create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        });


        //设置相册展示
        mAlbumListAdapter = new AlbumListAdapter(this, mAlbumBean, this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        // Each row has 3 spans: a date header takes all 3 so it fills the row, and every other
        // item takes 1, giving three thumbnails per row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // date headers span the whole row
                return FileInfoBean.TYPE_DATE == mAlbumBean.getFileInfoList().get(position).getType() ? 3 : 1;
            }
        });
        mAlbumRecyclerView.setLayoutManager(gridLayoutManager);

        mAlbumRecyclerView.setAdapter(mAlbumListAdapter);

        ((SimpleItemAnimator) mAlbumRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    /**
     * Swaps the grid and the empty-state layout, so exactly one of the two is visible.
     */
    private void showNoFileLayout(boolean isShow) {
        if (isShow) {
            mNoFileLayout.setVisibility(View.VISIBLE);
            mAlbumRecyclerView.setVisibility(View.GONE);
        } else {
            mNoFileLayout.setVisibility(View.GONE);
            mAlbumRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bean is created here, before onViewCreated, so initViews can pass it to the adapter;
        // registering the delegate lets the bean's query and delete results reach this fragment.
        if (getContext() == null) return;
        mAlbumBean = new AlbumInfoBean(getContext());
        mAlbumBean.setAlbumQueryCompleteDelegate(this);


    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    private void showEditMode() {
        mNavigationBar.showRightTextView(Utility.getResString(R.string.common_dialog_cancel_button));
        mNavigationBar.showLeftTextView(Utility.getResString(R.string.player_views_channel_selection_page_select_all));
        setSelectMode(true);
        mAlbumType = EDIT_TYPE;
        mDeleteButton.setVisibility(View.VISIBLE);
        // Clears any selection left from an earlier edit session, which also leaves the delete
        // button dimmed and unclickable.
        selectNonePicture();
        refreshDeleteButtonBySelectedFileCount();
    }

    private void showPreviewMode() {
        mNavigationBar.showRightTextView(Utility.getResString(R.string.common_view_edit_button));
        // Restores the back button in place of the select-all text shown during edit mode.
        mNavigationBar.showLeftButton();

        setSelectMode(false);
        mDeleteButton.setVisibility(View.GONE);
        mAlbumType = PREVIEW_TYPE;

    }

    /**
     * The bean holds the select-mode flag that the adapter reads while binding, so a full rebind
     * is needed to show or hide every selection marker.
     */
    private void setSelectMode(boolean isCheckMode) {
        mAlbumBean.setSelectMode(isCheckMode);
        mAlbumListAdapter.notifyDataSetChanged();
    }

    /**
     * The delete button is refreshed from the bean's new selected count before the grid is
     * rebound.
     */
    private void selectAllPicture() {
        mAlbumBean.selectAllPicture();
        refreshDeleteButtonBySelectedFileCount();
        mAlbumListAdapter.notifyDataSetChanged();
    }

    private void selectNonePicture() {
        mAlbumBean.selectNonePicture();
        refreshDeleteButtonBySelectedFileCount();
        mAlbumListAdapter.notifyDataSetChanged();
    }


    private void findViews(View view) {
        mAlbumRecyclerView = view.findViewById(R.id.album_recyclerView);
        mNavigationBar = view.findViewById(R.id.album_fragment_navigation_bar);
        mDeleteButton = view.findViewById(R.id.album_delete_button);
        mNoFileLayout = view.findViewById(R.id.no_file_layout);
        mDeleteTv = view.findViewById(R.id.album_delete_tv);
    }

    /**
     * Called by the bean, possibly off the main thread, so all view work is posted to the UI
     * thread. The empty layout is updated at once, while the grid is rebound after a 250 ms delay
     * and only when there are files.
     */
    @Override
    public void onQueryComplete() {
        runOnUiThread(() -> {
            // The fragment may have been detached while the query was running.
            if (isDetached()) return;
            int fileSize = mAlbumBean.getFileInfoList().size();
            boolean hasFiles = fileSize > 0;
            //Set timer to show info
            if (hasFiles) {
                mUIHandler.postDelayed(() -> {
                    if (isDetached()) return;
                    mAlbumListAdapter.notifyDataSetChanged();
                }, 250);
            }
            showNoFileLayout(!hasFiles);
        });
    }

    @Override
    public void onDeleteSuccessfully() {
        if (isDetached()) return;
        BCToast.showToast(getContext(), R.string.common_delete_succeeded);
        showPreviewMode();
        mAlbumListAdapter.notifyDataSetChanged();
        showNoFileLayout(mAlbumBean.getFileInfoList().size() == 0);
    }

    @Override
    public void onDeleteFail() {

    }

    /**
     * The back press is always reported as consumed; closing is left to the listener, and nothing
     * happens if none is set.
     */
    @Override
    public boolean onBackPressed() {
        if (mAlbumCloseListener != null) {
            mAlbumCloseListener.onAlbumClose();
        }
        return true;
    }

    /**
     * Frees Glide's in-memory thumbnail cache once the album is gone.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (getContext() == null) return;
        Glide.get(getContext()).clearMemory();
    }

    @Override
    public void onGoPicturePreviewDelegate(int position) {
        PictureViewerFragment pictureViewerFragment = PictureViewerFragment.newInstance(mAlbumBean, position);
        goToSubFragment(pictureViewerFragment);
    }

    @Override
    public void onFileSelected() {
        refreshDeleteButtonBySelectedFileCount();
        refreshSelectAllOrNoneButtonBySelectedFileCount();
    }

    /**
     * The label shows the action a tap would do next: "unselect all" when everything is selected,
     * otherwise "select all".
     */
    private void refreshSelectAllOrNoneButtonBySelectedFileCount() {
        Log.d(TAG, "refreshSelectAllOrNoneButtonBySelectedFileCount: " + mAlbumBean.getSelectedFileCount() + " " + mAlbumBean.getFileInfoList().size());
        if (mAlbumBean.isSelectAllFile()) {
            mNavigationBar.showLeftTextView(Utility.getResString(R.string.player_views_channel_selection_page_unselect_all));
        } else {
            mNavigationBar.showLeftTextView(Utility.getResString(R.string.player_views_channel_selection_page_select_all));
        }
    }

    /**
     * With nothing selected, the delete label is drawn at half opacity and the button ignores
     * taps.
     */
    private void refreshDeleteButtonBySelectedFileCount() {
        if (mAlbumBean.getSelectedFileCount() > 0) {
            mDeleteTv.setAlpha(1f);
            mDeleteButton.setClickable(true);
        } else {
            mDeleteTv.setAlpha(0.5f);
            mDeleteButton.setClickable(false);
        }
    }

    /**
     * The listener is told when the user backs out of the album.
     */
    public void setAlbumCloseListener(AlbumCloseListener albumCloseListener) {
        mAlbumCloseListener = albumCloseListener;
    }

    public interface AlbumCloseListener {
        void onAlbumClose();
    }
}
