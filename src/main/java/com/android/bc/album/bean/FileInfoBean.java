package com.android.bc.album.bean;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import java.io.File;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

/**
 * One entry of the album list: a video (type 0), a picture (type 1), or the date header (type 2)
 * that starts the files of one day.
 */
public class FileInfoBean implements Serializable {
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_DATE = 2;

    /**
     * Media store row id as text; empty for a file that the media store does not know.
     */
    private String mId = "";
    private String mPath;
    private String mName;
    private long mAddTime;
    private long mDuration;
    private int mType;
    private int mAddYear;
    private int mAddMouth;
    private int mAddDay;
    private boolean mIsSelected;

    public FileInfoBean() {
    }

    /**
     * Reads the row the cursor stands on. The cursor holds the album query's projection: DATA,
     * DISPLAY_NAME, DATE_ADDED (seconds), _ID, DURATION (ms), MEDIA_TYPE.
     */
    public static FileInfoBean fromCursor(Cursor cursor) {
        FileInfoBean bean = new FileInfoBean();
        bean.mPath = getString(cursor, MediaStore.MediaColumns.DATA);
        bean.mName = getString(cursor, MediaStore.MediaColumns.DISPLAY_NAME);
        bean.mId = getString(cursor, MediaStore.MediaColumns._ID);
        if (bean.mId == null) {
            bean.mId = "";
        }
        int index = cursor.getColumnIndex(MediaStore.MediaColumns.DURATION);
        bean.mDuration = index >= 0 ? cursor.getLong(index) : 0;
        index = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
        int mediaType = index >= 0 ? cursor.getInt(index) : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        bean.mType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO == mediaType ? TYPE_VIDEO : TYPE_PICTURE;
        index = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
        long addSeconds = index >= 0 ? cursor.getLong(index) : 0;
        if (addSeconds <= 0 && bean.mPath != null) {
            addSeconds = new File(bean.mPath).lastModified() / 1000;
        }
        bean.setAddTime(addSeconds * 1000);
        if (bean.mName == null && bean.mPath != null) {
            bean.mName = new File(bean.mPath).getName();
        }
        return bean;
    }

    /**
     * A bean for a file found on disk, for when the media store has no row for it. The type comes
     * from the file name's extension.
     */
    public static FileInfoBean fromFile(File file) {
        FileInfoBean bean = new FileInfoBean();
        bean.mPath = file.getAbsolutePath();
        bean.mName = file.getName();
        bean.mType = isVideoName(bean.mName) ? TYPE_VIDEO : TYPE_PICTURE;
        bean.setAddTime(file.lastModified());
        if (TYPE_VIDEO == bean.mType) {
            bean.mDuration = readDuration(bean.mPath);
        }
        return bean;
    }

    /**
     * The header that starts the day of the given file.
     */
    public static FileInfoBean newDateItem(FileInfoBean file) {
        FileInfoBean bean = new FileInfoBean();
        bean.mType = TYPE_DATE;
        bean.mAddTime = file.mAddTime;
        bean.mAddYear = file.mAddYear;
        bean.mAddMouth = file.mAddMouth;
        bean.mAddDay = file.mAddDay;
        return bean;
    }

    public static boolean isMediaName(String name) {
        return isVideoName(name) || isPictureName(name);
    }

    private static boolean isVideoName(String name) {
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".3gp")
                || lower.endsWith(".mkv") || lower.endsWith(".avi");
    }

    private static boolean isPictureName(String name) {
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".bmp") || lower.endsWith(".webp") || lower.endsWith(".gif");
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    /**
     * True when both were added on the same calendar day.
     */
    public boolean isSameDay(FileInfoBean other) {
        return other != null && mAddYear == other.mAddYear && mAddMouth == other.mAddMouth
                && mAddDay == other.mAddDay;
    }

    public String getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }

    public String getName() {
        return mName;
    }

    public long getAddTime() {
        return mAddTime;
    }

    /**
     * Sets the time the file was added, in milliseconds, and the day it falls on in local time.
     */
    public void setAddTime(long addTime) {
        mAddTime = addTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(addTime);
        mAddYear = calendar.get(Calendar.YEAR);
        mAddMouth = calendar.get(Calendar.MONTH) + 1;
        mAddDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Video length in milliseconds, 0 when unknown or for pictures.
     */
    public long getDuration() {
        return mDuration;
    }

    public int getType() {
        return mType;
    }

    public int getAddYear() {
        return mAddYear;
    }

    public int getAddMouth() {
        return mAddMouth;
    }

    public int getAddDay() {
        return mAddDay;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }
}
