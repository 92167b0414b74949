/*
 * Edit page for renaming one cloud video, built on BaseEditFragment, which supplies the
 * text-editing screen. The file id and current name come from fragment arguments read in
 * getValidContentToFillIn. onSave rejects an empty name, shows the nav progress indicator and
 * sends a ModifyUserVideoInfoRequest asynchronously, reusing one request object across saves.
 * TaskCallback parses the JSON reply; if the returned id matches, it renames the matching entry in
 * the list supplied by CloudVideoListFetcher and goes back, otherwise it reports failure. The
 * pending request is cancelled when the page is destroyed.
 */
package com.android.bc.CloudStorage;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.CloudStorage.bean.CloudVideoInfo;
import com.android.bc.CloudStorage.bean.RenameVideoResultBean;
import com.android.bc.R;
import com.android.bc.URLRequest.VideoCloud.ModifyUserVideoInfoRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.component.BaseEditFragment;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.util.List;

public class RenameVideoFragment extends BaseEditFragment {
    /**
     * Argument keys the caller must put into the fragment's Bundle: a long file id and the current
     * title string.
     */
    public final static String FILE_ID = "FILE_ID";
    public final static String VIDEO_NAME = "VIDEO_NAME";

    /**
     * Filled only by getValidContentToFillIn; it stays 0 if the arguments are missing.
     */
    private long mFileId;

    @Override
    protected void onSave(String saveContent) {
        // An empty name is rejected before any progress indicator or request starts.
        if (saveContent == null || TextUtils.isEmpty(saveContent)) {
            Log.e(getClass().getName(), "(onSave) --- saveContent is null");
            showFailed(R.string.common_name_can_not_be_blank);
            return;
        }
        setNavProgress(true);

        if (mTaskCallback == null) {
            mTaskCallback = new TaskCallback();
        }
        // The request is built once and only its parameters change on later saves, so
        // removeCallbacksOnDestroy cancels the single in-flight request.
        if (mModifyUserVideoInfoRequest == null) {
            mModifyUserVideoInfoRequest = new ModifyUserVideoInfoRequest(mTaskCallback, saveContent, mFileId);
        } else {
            mModifyUserVideoInfoRequest.setParams(saveContent, mFileId);
        }
        mModifyUserVideoInfoRequest.sendRequestAsync();
    }

    @Override
    protected void callGetDataOnEnterPage() {

    }

    @Override
    protected int getTitleTextRes() {
        return R.string.sidebar_cloud_video_edit_page_title;
    }

    @Override
    protected String getEditHintStr() {
        return Utility.getResString(R.string.sidebar_cloud_video_edit_page_name_placeholder);
    }

    @Override
    protected String getEditTitleStr() {
        return Utility.getResString(R.string.common_view_name);
    }

    @Override
    protected int getMaxLength() {
        // Names are limited to 127 characters in the editor.
        return 127;
    }

    @Override
    protected String getValidContentToFillIn() {
        String validContent = "";
        // Any exception is ignored and the method falls back to returning the empty string. If
        // VIDEO_NAME is absent, getString returns null instead.
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mFileId = bundle.getLong(FILE_ID);
                validContent = bundle.getString(VIDEO_NAME);
            }
        } catch (Exception e) {
        }

        return validContent;
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        if (mModifyUserVideoInfoRequest != null) {
            mModifyUserVideoInfoRequest.cancelTask();
        }
    }


    private class TaskCallback implements BaseRequest.Delegate {
        @Override
        public void onConfirm(String result) {
            try {
                RenameVideoResultBean userBean = new Gson().fromJson(result, RenameVideoResultBean.class);
                // The reply must name the same video, e.g. renaming id 42 but receiving id 7
                // counts as a failure; a null parse result fails too.
                if (userBean == null || userBean.id != mFileId) {
                    Log.d(getClass().getName(), "fortest (onConfirm) --- userBean.id != (mFileId)");
                    onSaveFailed();
                    return;
                }
                // Titles in the shared list are updated in place, so the list owner sees the new
                // name without refetching. mValidContent changes only when a matching entry is
                // found.
                if (mCloudVideoListFetcher != null && mCloudVideoListFetcher.getCloudVideoInfoList() != null) {
                    for (CloudVideoInfo cloudVideoInfo : mCloudVideoListFetcher.getCloudVideoInfoList()) {
                        if (cloudVideoInfo.id == mFileId) {
                            cloudVideoInfo.title = mTempEditContent;
                            mValidContent = mTempEditContent;
                            break;
                        }
                    }
                }
                setNavProgress(false);
                // Calls the base class's backToLastFragment directly, skipping any override in
                // this class.
                RenameVideoFragment.super.backToLastFragment();
            } catch (Exception e) {
                // Malformed JSON or any other exception while handling the reply ends as a save
                // failure.
                onSaveFailed();
            }
        }

        @Override
        public void onReject(int rspCode, String result) {
            onSaveFailed();
        }
    }

    /**
     * Hides the progress indicator and shows the edit-failed message; the page stays open so the
     * user can try again.
     */
    private void onSaveFailed() {
        setNavProgress(false);
        showFailed(R.string.sidebar_cloud_video_edit_page_edit_failed);
    }

    private TaskCallback mTaskCallback;
    private ModifyUserVideoInfoRequest mModifyUserVideoInfoRequest;

    public void setCloudVideoListFetcher(CloudVideoListFetcher mCloudVideoListFetcher) {
        this.mCloudVideoListFetcher = mCloudVideoListFetcher;
    }

    private CloudVideoListFetcher mCloudVideoListFetcher;

    /**
     * Supplies the cached video list whose entry is renamed after a successful save.
     */
    public interface CloudVideoListFetcher {
        List<CloudVideoInfo> getCloudVideoInfoList();
    }
}
