package com.android.bc.album.bean;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.album.AlbumAsyncQueryHandler;
import com.android.bc.album.AlbumSqlCompleteDelegate;
import com.android.bc.album.AlbumUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The files that the full screen viewer pages through, without date items, and the page it opens
 * on. It either takes them from the album's list or looks up one file by its path.
 */
public class PictureViewerBean implements AlbumAsyncQueryHandler.RefreshDelegate {
    private static final String TAG = "PictureViewerBean";

    private final ArrayList<FileInfoBean> mFileInfoList = new ArrayList<>();
    private final AlbumUtil mAlbumUtil;
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    private AlbumSqlCompleteDelegate mDelegate;
    private int mFirstSelectedPosition;
    private String mQueryPath;

    /**
     * For a single file; its entry is filled in by queryByPath.
     */
    public PictureViewerBean(Context context) {
        mAlbumUtil = new AlbumUtil(context.getApplicationContext(), this);
    }

    /**
     * Takes the files of the album's list. albumPosition indexes that list, date items included;
     * the viewer opens on the file at (or, for a date item, after) it.
     */
    public PictureViewerBean(ArrayList<FileInfoBean> albumList, int albumPosition, Context context) {
        this(context);
        mFirstSelectedPosition = -1;
        for (int i = 0; i < albumList.size(); i++) {
            FileInfoBean bean = albumList.get(i);
            if (FileInfoBean.TYPE_DATE == bean.getType()) {
                continue;
            }
            if (i >= albumPosition && mFirstSelectedPosition < 0) {
                mFirstSelectedPosition = mFileInfoList.size();
            }
            mFileInfoList.add(bean);
        }
        if (mFirstSelectedPosition < 0) {
            mFirstSelectedPosition = Math.max(0, mFileInfoList.size() - 1);
        }
    }

    public void setAlbumQueryCompleteDelegate(AlbumSqlCompleteDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Looks the file up in the media store; a file the media store does not know is shown from
     * disk. The delegate's onQueryComplete follows in either case.
     */
    public void queryByPath(String path) {
        mQueryPath = path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mAlbumUtil.getImageAndVideoByPath(path);
        } else {
            mUIHandler.post(() -> onQueryComplete(AlbumUtil.QUERY_TOKEN, null));
        }
    }

    @Override
    public void onQueryComplete(int token, Cursor cursor) {
        if (AlbumUtil.QUERY_TOKEN != token) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        mFileInfoList.clear();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    mFileInfoList.add(FileInfoBean.fromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        if (mFileInfoList.isEmpty() && !TextUtils.isEmpty(mQueryPath) && new File(mQueryPath).exists()) {
            mFileInfoList.add(FileInfoBean.fromFile(new File(mQueryPath)));
        }
        mFirstSelectedPosition = 0;
        Log.d(TAG, "onQueryComplete: " + mFileInfoList.size() + " files for " + mQueryPath);
        if (mDelegate != null) {
            mDelegate.onQueryComplete();
        }
    }

    /**
     * Deletes one file and marks it, so that deleteSelectedItem drops it once the delegate has
     * heard of the success.
     */
    public void deleteWithPath(FileInfoBean info) {
        info.setIsSelected(true);
        if (TextUtils.isEmpty(info.getId())) {
            boolean isDeleted = deleteFile(info);
            mUIHandler.post(() -> onDeleteComplete(AlbumUtil.DELETE_TOKEN, isDeleted ? 1 : 0));
            return;
        }
        mAlbumUtil.deleteWithPathInDB(info);
    }

    @Override
    public void onDeleteComplete(int token, int result) {
        if (AlbumUtil.DELETE_TOKEN != token) {
            return;
        }
        if (result > 0) {
            for (FileInfoBean bean : mFileInfoList) {
                if (bean.isSelected()) {
                    // Removing the media store row normally removes the file too.
                    deleteFile(bean);
                }
            }
            if (mDelegate != null) {
                mDelegate.onDeleteSuccessfully();
            }
        } else {
            for (FileInfoBean bean : mFileInfoList) {
                bean.setIsSelected(false);
            }
            if (mDelegate != null) {
                mDelegate.onDeleteFail();
            }
        }
    }

    /**
     * Drops the files marked by deleteWithPath.
     */
    public void deleteSelectedItem() {
        for (int i = mFileInfoList.size() - 1; i >= 0; i--) {
            FileInfoBean bean = mFileInfoList.get(i);
            if (bean.isSelected()) {
                bean.setIsSelected(false);
                mFileInfoList.remove(i);
            }
        }
    }

    public ArrayList<FileInfoBean> getmFileInfoList() {
        return mFileInfoList;
    }

    public int getFirstSelectedPosition() {
        return mFirstSelectedPosition;
    }

    private static boolean deleteFile(FileInfoBean bean) {
        if (TextUtils.isEmpty(bean.getPath())) {
            return false;
        }
        File file = new File(bean.getPath());
        return !file.exists() || file.delete();
    }
}
