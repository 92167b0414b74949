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
import com.android.bc.global.GlobalApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The album's content: the app's pictures and videos, newest first, each day led by a date item.
 * It also keeps the edit mode's selection. The list object never changes, because the album's
 * adapter holds it.
 */
public class AlbumInfoBean implements AlbumAsyncQueryHandler.RefreshDelegate {
    private static final String TAG = "AlbumInfoBean";

    private final ArrayList<FileInfoBean> mFileInfoList = new ArrayList<>();
    private final AlbumUtil mAlbumUtil;
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    private AlbumSqlCompleteDelegate mDelegate;
    private boolean mIsSelectMode;
    private int mSelectedFileCount;

    public AlbumInfoBean(Context context) {
        mAlbumUtil = new AlbumUtil(context.getApplicationContext(), this);
    }

    public void setAlbumQueryCompleteDelegate(AlbumSqlCompleteDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Reloads the list from the media store. Where no media store answers (storage not mounted,
     * no provider), the app's own capture and record folders are listed instead.
     */
    public void queryImageAndVideo() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mAlbumUtil.getImageAndVideo();
        } else {
            loadFromAppFolders();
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
        if (cursor == null) {
            loadFromAppFolders();
            return;
        }
        List<FileInfoBean> files = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                FileInfoBean bean = FileInfoBean.fromCursor(cursor);
                if (!TextUtils.isEmpty(bean.getPath())) {
                    files.add(bean);
                }
            }
        } finally {
            cursor.close();
        }
        setFiles(files);
    }

    @Override
    public void onDeleteComplete(int token, int result) {
        if (AlbumUtil.DELETE_TOKEN != token) {
            return;
        }
        if (result > 0) {
            // Removing the media store row normally removes the file too; whatever is left goes.
            deleteSelectedFilesOnDisk();
            onDeleteFinished();
        } else if (mDelegate != null) {
            mDelegate.onDeleteFail();
        }
    }

    /**
     * Deletes every selected file: the media store rows through AlbumUtil, files that have no row
     * straight from disk. The delegate hears the outcome.
     */
    public void deleteSelectedPicture() {
        boolean hasIndexedFile = false;
        for (FileInfoBean bean : mFileInfoList) {
            if (bean.isSelected() && !TextUtils.isEmpty(bean.getId())) {
                hasIndexedFile = true;
                break;
            }
        }
        if (hasIndexedFile) {
            mAlbumUtil.deleteSelectedPictureInDb(this);
            return;
        }
        deleteSelectedFilesOnDisk();
        mUIHandler.post(this::onDeleteFinished);
    }

    /**
     * Drops one file that was deleted elsewhere (the full screen viewer) and tells the album that
     * its list changed.
     */
    public void deleteItem(FileInfoBean bean) {
        if (bean == null || !mFileInfoList.remove(bean)) {
            return;
        }
        removeEmptyDateItems();
        mSelectedFileCount = countSelectedFiles();
        if (mDelegate != null) {
            mDelegate.onQueryComplete();
        }
    }

    public ArrayList<FileInfoBean> getFileInfoList() {
        return mFileInfoList;
    }

    /**
     * Number of pictures and videos, date items not counted.
     */
    public int getFileCount() {
        int count = 0;
        for (FileInfoBean bean : mFileInfoList) {
            if (FileInfoBean.TYPE_DATE != bean.getType()) {
                count++;
            }
        }
        return count;
    }

    public int getSelectedFileCount() {
        return mSelectedFileCount;
    }

    public void setSelectedFileCount(int selectedFileCount) {
        mSelectedFileCount = selectedFileCount;
    }

    public boolean isSelectAllFile() {
        int fileCount = getFileCount();
        return fileCount > 0 && mSelectedFileCount == fileCount;
    }

    public boolean isSelectMode() {
        return mIsSelectMode;
    }

    public void setSelectMode(boolean isSelectMode) {
        mIsSelectMode = isSelectMode;
    }

    public void selectAllPicture() {
        for (FileInfoBean bean : mFileInfoList) {
            bean.setIsSelected(FileInfoBean.TYPE_DATE != bean.getType());
        }
        mSelectedFileCount = getFileCount();
    }

    public void selectNonePicture() {
        for (FileInfoBean bean : mFileInfoList) {
            bean.setIsSelected(false);
        }
        mSelectedFileCount = 0;
    }

    private void onDeleteFinished() {
        for (int i = mFileInfoList.size() - 1; i >= 0; i--) {
            if (mFileInfoList.get(i).isSelected()) {
                mFileInfoList.remove(i);
            }
        }
        removeEmptyDateItems();
        mSelectedFileCount = 0;
        if (mDelegate != null) {
            mDelegate.onDeleteSuccessfully();
        }
    }

    private void deleteSelectedFilesOnDisk() {
        for (FileInfoBean bean : mFileInfoList) {
            if (!bean.isSelected() || TextUtils.isEmpty(bean.getPath())) {
                continue;
            }
            File file = new File(bean.getPath());
            if (file.exists() && !file.delete()) {
                Log.e(TAG, "deleteSelectedFilesOnDisk: can not delete " + bean.getPath());
            }
        }
    }

    private int countSelectedFiles() {
        int count = 0;
        for (FileInfoBean bean : mFileInfoList) {
            if (bean.isSelected() && FileInfoBean.TYPE_DATE != bean.getType()) {
                count++;
            }
        }
        return count;
    }

    /**
     * A date item with no file after it (before the next date item or the end) goes.
     */
    private void removeEmptyDateItems() {
        for (int i = mFileInfoList.size() - 1; i >= 0; i--) {
            if (FileInfoBean.TYPE_DATE != mFileInfoList.get(i).getType()) {
                continue;
            }
            boolean isLast = i == mFileInfoList.size() - 1;
            if (isLast || FileInfoBean.TYPE_DATE == mFileInfoList.get(i + 1).getType()) {
                mFileInfoList.remove(i);
            }
        }
    }

    /**
     * Files must come newest first; each new day gets its date item.
     */
    private void setFiles(List<FileInfoBean> files) {
        mFileInfoList.clear();
        FileInfoBean lastFile = null;
        for (FileInfoBean file : files) {
            if (!file.isSameDay(lastFile)) {
                mFileInfoList.add(FileInfoBean.newDateItem(file));
            }
            mFileInfoList.add(file);
            lastFile = file;
        }
        mSelectedFileCount = 0;
        Log.d(TAG, "setFiles: " + files.size() + " files");
        if (mDelegate != null) {
            mDelegate.onQueryComplete();
        }
    }

    private void loadFromAppFolders() {
        new Thread(() -> {
            List<FileInfoBean> files = listAppFolders();
            mUIHandler.post(() -> setFiles(files));
        }, TAG).start();
    }

    /**
     * The folders the album's media query covers: the app's picture and movie folders (capture,
     * record, downloads) and its own sdcard folder.
     */
    private static List<FileInfoBean> listAppFolders() {
        GlobalApplication application = GlobalApplication.getInstance();
        List<File> roots = new ArrayList<>();
        try {
            roots.add(new File(application.getAppUserCaptureFolder()).getParentFile());
            roots.add(new File(application.getAppRecordFolder()).getParentFile());
            roots.add(new File(application.getAppSdcardPath()));
        } catch (Exception e) {
            Log.e(TAG, "listAppFolders: " + e.getMessage());
        }
        Set<String> paths = new HashSet<>();
        List<FileInfoBean> files = new ArrayList<>();
        for (File root : roots) {
            collectFiles(root, paths, files);
        }
        Collections.sort(files, (a, b) -> Long.compare(b.getAddTime(), a.getAddTime()));
        return files;
    }

    private static void collectFiles(File dir, Set<String> paths, List<FileInfoBean> files) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(child, paths, files);
            } else if (child.length() > 0 && FileInfoBean.isMediaName(child.getName())
                    && paths.add(child.getAbsolutePath())) {
                files.add(FileInfoBean.fromFile(child));
            }
        }
    }
}
