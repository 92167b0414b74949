/*
 * Queries and deletes the app's images and videos in MediaStore's external files table. The static
 * check runs a blocking query and only reports whether any matching row exists. The instance
 * methods pass their queries and deletes to an AlbumAsyncQueryHandler built in the constructor,
 * which is wired to the given RefreshDelegate. Every query uses the same projection in the same
 * column order and filters to the video or image media types. The two tokens mark each operation
 * as a query or a delete.
 */
package com.android.bc.album;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.album.bean.AlbumInfoBean;
import com.android.bc.album.bean.FileInfoBean;
import com.android.bc.global.GlobalApplication;

import java.util.ArrayList;
import java.util.List;

public class AlbumUtil {
    public static final String TAG = "AlbumUtil";

    /**
     * Each operation is started with one of these tokens so that its completion can be told apart
     * as a query or a delete.
     */
    public static final int QUERY_TOKEN = 0x65;//101
    public static final int DELETE_TOKEN = 0x66;//102

    /**
     * Created once in the constructor; every instance query and delete goes through it rather than
     * running on the caller's thread.
     */
    private AlbumAsyncQueryHandler mAlbumAsyncQueryHandler;

    /**
     * The context is used only for its content resolver. The delegate is attached before any query
     * can start.
     */
    public AlbumUtil(Context context, AlbumAsyncQueryHandler.RefreshDelegate delegate) {
        mAlbumAsyncQueryHandler = new AlbumAsyncQueryHandler(context.getContentResolver());
        mAlbumAsyncQueryHandler.setRefreshDelegate(delegate);
    }

    /**
     * 只要有一个多媒体，就返回true
     */
    public static boolean checkIsHaveImageOrVideo(Context context) {
        // A null context yields false, the same answer as finding no media.
        if (context == null) {
            return false;
        }

        Uri queryUri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DURATION,
                MediaStore.Files.FileColumns.MEDIA_TYPE};
        String selection;
        // relative_path is only queryable from Android Q on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Before Q, the two public folders are matched by substring on the absolute DATA path,
            // and the app's own sdcard path is matched the same way. Zero-byte rows are excluded
            // by the size filter.
            selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                    + " or " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + ")"
                    + " and (" + MediaStore.MediaColumns.DATA + " like '%" + Environment.DIRECTORY_PICTURES
                    + "/Reolink%' or " + MediaStore.MediaColumns.DATA + " like '%"
                    + Environment.DIRECTORY_MOVIES + "/Reolink%' or " + MediaStore.MediaColumns.DATA + " like '%"
                    + GlobalApplication.getInstance().getAppSdcardPath() + "%')"
                    + " and " + MediaStore.MediaColumns.SIZE + ">0";
        } else {
            // From Q on, the public folders are matched on RELATIVE_PATH instead, but the app
            // sdcard path is still matched against DATA because it is an absolute path.
            selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                    + " or " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + ")"
                    + " and (" + MediaStore.MediaColumns.RELATIVE_PATH + " like '%" + Environment.DIRECTORY_PICTURES
                    + "/Reolink%' or " + MediaStore.MediaColumns.RELATIVE_PATH + " like '%"
                    + Environment.DIRECTORY_MOVIES + "/Reolink%' or " + MediaStore.MediaColumns.DATA + " like '%"
                    + GlobalApplication.getInstance().getAppSdcardPath() + "%')"
                    + " and " + MediaStore.MediaColumns.SIZE + ">0";
        }
        String[] selectionArgs;
        // These bind to the two media-type placeholders in order, video then image. Because the
        // two are OR'ed, swapping them would not change the result.
        selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
        };

        // No sort order is given because only the row count is used.
        Cursor c = context.getContentResolver().query(queryUri, projection, selection,
                selectionArgs, null);
        if (c == null) {
            return false;
        }

        // The cursor is closed on both paths before returning, so no branch leaks it.
        if (c.getCount() > 0) {
            c.close();
            return true;
        }

        c.close();
        return false;
    }

    /**
     * 查询数据库获取图片和视频
     */
    public void getImageAndVideo() {
        // When external storage is not mounted, the method returns without starting a query, so
        // the delegate gets no refresh at all.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        //content://media/external/file
        Uri queryUri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DURATION,
                MediaStore.Files.FileColumns.MEDIA_TYPE};
        String selection;
        // relative_path is only queryable from Android Q on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Same selection as the static check, so the list shown and the "has media" answer
            // agree on which files count.
            selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                    + " or " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + ")"
                    + " and (" + MediaStore.MediaColumns.DATA + " like '%" + Environment.DIRECTORY_PICTURES
                    + "/Reolink%' or " + MediaStore.MediaColumns.DATA + " like '%"
                    + Environment.DIRECTORY_MOVIES + "/Reolink%' or " + MediaStore.MediaColumns.DATA + " like '%"
                    + GlobalApplication.getInstance().getAppSdcardPath() + "%')"
                    + " and " + MediaStore.MediaColumns.SIZE + ">0";
        } else {
            selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                    + " or " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + ")"
                    + " and (" + MediaStore.MediaColumns.RELATIVE_PATH + " like '%" + Environment.DIRECTORY_PICTURES
                    + "/Reolink%' or " + MediaStore.MediaColumns.RELATIVE_PATH + " like '%"
                    + Environment.DIRECTORY_MOVIES + "/Reolink%' or " + MediaStore.MediaColumns.DATA + " like '%"
                    + GlobalApplication.getInstance().getAppSdcardPath() + "%')"
                    + " and " + MediaStore.MediaColumns.SIZE + ">0";
        }
        String[] selectionArgs;

        selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
        };
        // The null cookie means no extra state travels with the result. Newest items come first
        // because DATE_ADDED is sorted descending.
        mAlbumAsyncQueryHandler.startQuery(QUERY_TOKEN, null, queryUri, projection, selection,
                selectionArgs, MediaStore.MediaColumns.DATE_ADDED + " DESC");
    }

    public void getImageAndVideoByPath(String path) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        //content://media/external/file
        Uri queryUri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DURATION,
                MediaStore.Files.FileColumns.MEDIA_TYPE};
        // Uses exact equality on DATA rather than LIKE, so the path must be the full stored path.
        // Unlike the other queries, there is no size filter, so a zero-byte file at that path
        // still matches.
        String selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                + " or " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + ")"
                + " and " + MediaStore.MediaColumns.DATA + "=?";
        String[] selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), path};
        Log.d(TAG, "getImageAndVideoByPath:  path = " + path);
        mAlbumAsyncQueryHandler.startQuery(QUERY_TOKEN, null, queryUri, projection, selection,
                selectionArgs, MediaStore.MediaColumns.DATE_ADDED + " DESC");
    }

    public void deleteSelectedPictureInDb(AlbumInfoBean albumInfoBean) {
        Uri imageUrl = MediaStore.Files.getContentUri("external");
        List<String> whereArgList = new ArrayList<>();
        StringBuilder modifyBuilder = new StringBuilder();
        // Only files flagged as selected contribute an id, so the delete touches nothing else in
        // the album.
        for (FileInfoBean fileInfoBean : albumInfoBean.getFileInfoList()) {
            if (fileInfoBean.isSelected()) {
                whereArgList.add(fileInfoBean.getId());
            }
        }

        // Builds one placeholder per id joined by "or". For example, three selected ids give
        // "_id=? or _id=? or _id=?", with no trailing "or" after the last.
        for (int i = 0; i < whereArgList.size(); i++) {
            if (i != whereArgList.size() - 1) {
                modifyBuilder.append(MediaStore.Images.ImageColumns._ID).append("=? or ");
            } else {
                modifyBuilder.append(MediaStore.Images.ImageColumns._ID).append("=?");
            }
        }
        String[] whereArgs = whereArgList.toArray(new String[whereArgList.size()]);
        // With nothing selected, the clause would be empty, which could match every row, so no
        // delete is started.
        if (whereArgs.length > 0) {
            mAlbumAsyncQueryHandler.startDelete(DELETE_TOKEN, null, imageUrl, modifyBuilder.toString(), whereArgs);
            Log.d(TAG, "deleteSelectedPictureInDb: start image delete");
        }
    }

    public void deleteWithPathInDB(FileInfoBean info) {
        String id = info.getId();
        // A null or empty id cannot identify a row, so the file is just deselected and no delete
        // is issued.
        if (TextUtils.isEmpty(id)) {
            info.setIsSelected(false);
            return;
        }

        Uri imageUrl = MediaStore.Files.getContentUri("external");
        String[] whereArgs = {id};
        // Deletes the single row by _id from the files table. The Images column constant names the
        // same _id column used there.
        mAlbumAsyncQueryHandler.startDelete(DELETE_TOKEN, null, imageUrl, MediaStore.Images.ImageColumns._ID + " =?", whereArgs);
    }
}
