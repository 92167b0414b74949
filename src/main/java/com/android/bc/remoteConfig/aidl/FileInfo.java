package com.android.bc.remoteConfig.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One file of a time-lapse task on the device's storage: a photo (jpg) or a video (mp4), as found
 * by Channel.timeLapseFileSearchCallback. Parcelable so the download service can take a list of
 * them. Photos are cached by identity in the app's time-lapse picture cache, the thumbnail apart
 * from the full picture.
 */
public class FileInfo implements Parcelable {
    // The recording times in a device file name: "..._HHMMSS_HHMMSS..." (start and end).
    private static final Pattern TIME_SPAN_PATTERN = Pattern.compile("(\\d{2})(\\d{2})(\\d{2})_(\\d{2})(\\d{2})(\\d{2})");

    private final int mIsDel;
    // The name the device knows the file by; download requests name it.
    private final String mDeviceFileName;
    private final String mIdentity;
    private final int mIs720p;
    private final boolean mIsLock;
    private final String mFilePath;
    // The plain name (e.g. "xxx.mp4"), used for the local copy.
    private final String mFileName;
    private final int mIndex;
    // The size in KB as the search reports it.
    private final int mSizeKB;
    private final long mFileSize;

    public FileInfo(int isDel, String deviceFileName, String identity, int is720p, boolean isLock, String filePath,
                    String fileName, int index, int sizeKB, long fileSize) {
        mIsDel = isDel;
        mDeviceFileName = deviceFileName;
        mIdentity = identity;
        mIs720p = is720p;
        mIsLock = isLock;
        mFilePath = filePath;
        mFileName = fileName;
        mIndex = index;
        mSizeKB = sizeKB;
        mFileSize = fileSize;
    }

    protected FileInfo(Parcel in) {
        mIsDel = in.readInt();
        mDeviceFileName = in.readString();
        mIdentity = in.readString();
        mIs720p = in.readInt();
        mIsLock = in.readInt() == 1;
        mFilePath = in.readString();
        mFileName = in.readString();
        mIndex = in.readInt();
        mSizeKB = in.readInt();
        mFileSize = in.readLong();
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mIsDel);
        dest.writeString(mDeviceFileName);
        dest.writeString(mIdentity);
        dest.writeInt(mIs720p);
        dest.writeInt(mIsLock ? 1 : 0);
        dest.writeString(mFilePath);
        dest.writeString(mFileName);
        dest.writeInt(mIndex);
        dest.writeInt(mSizeKB);
        dest.writeLong(mFileSize);
    }

    public int getIsDel() {
        return mIsDel;
    }

    public String getDeviceFileName() {
        return mDeviceFileName;
    }

    public String getIdentity() {
        return mIdentity;
    }

    public boolean getIs720p() {
        return mIs720p == 1;
    }

    public boolean getIsLock() {
        return mIsLock;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getFileName() {
        return mFileName;
    }

    public int getIndex() {
        return mIndex;
    }

    public long getFileSize() {
        return mFileSize;
    }

    /**
     * Seconds between the start and the end time in the device file name; 0 when the name holds no
     * times. A span past midnight counts on into the next day.
     */
    public long getVideoDuration() {
        String name = mDeviceFileName != null ? mDeviceFileName : mFileName;
        if (name == null) {
            return 0;
        }
        Matcher matcher = TIME_SPAN_PATTERN.matcher(name);
        if (!matcher.find()) {
            return 0;
        }
        long start = Integer.parseInt(matcher.group(1)) * 3600L + Integer.parseInt(matcher.group(2)) * 60L
                + Integer.parseInt(matcher.group(3));
        long end = Integer.parseInt(matcher.group(4)) * 3600L + Integer.parseInt(matcher.group(5)) * 60L
                + Integer.parseInt(matcher.group(6));
        return end >= start ? end - start : end + 24 * 3600L - start;
    }

    private String getCacheName() {
        String key = mIdentity != null ? mIdentity : String.valueOf(mFileName);
        return key.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * Where the photo is cached: the small picture when isThumbnail, the full picture otherwise.
     */
    public String getPictureCacheFilePath(boolean isThumbnail) {
        String dir = GlobalAppManager.getInstance().getTimeLapsePictureCacheDir(GlobalApplication.getInstance());
        return dir + getCacheName() + (isThumbnail ? "_thumbnail.jpg" : ".jpg");
    }

    public String getPictureThumbnailCachePath() {
        return getPictureCacheFilePath(true);
    }

    public String getPictureOriginalCachePath() {
        return getPictureCacheFilePath(false);
    }

    /**
     * Where "save to phone" copies the full picture.
     */
    public String getPictureSavePath() {
        String name = mFileName != null && mFileName.length() > 0 ? mFileName : getCacheName() + ".jpg";
        if (!name.toLowerCase().endsWith(".jpg")) {
            name = name + ".jpg";
        }
        return GlobalAppManager.getInstance().getTimeLapsePictureSaveDir() + File.separator + new File(name).getName();
    }

    @Override
    public String toString() {
        return "FileInfo{" + "mIdentity='" + mIdentity + '\'' + ", mFileName='" + mFileName + '\'' + ", mIndex="
                + mIndex + ", mFileSize=" + mFileSize + '}';
    }
}
