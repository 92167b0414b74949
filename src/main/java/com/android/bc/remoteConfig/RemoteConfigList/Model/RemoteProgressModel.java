/*
 * Slider list row holding a title, a description, an integer range from start to end, the current
 * progress value, and whether a right-side button is shown. The constructor tags it with the
 * progress holder-type code. A single listener receives both progress changes and taps on that
 * right button.
 */
package com.android.bc.remoteConfig.RemoteConfigList.Model;

public class RemoteProgressModel extends RemoteListAbstractModel {

    private int mStart;
    private int mEnd;
    private int mProgress;
    private String mDescription;
    private boolean mIsNeedRightButton;

    public RemoteProgressModelListener getListener() {
        return mListener;
    }

    public void setListener(RemoteProgressModelListener mListener) {
        this.mListener = mListener;
    }

    private RemoteProgressModelListener mListener;

    /**
     * The isNeedBrightSync argument is stored as mIsNeedRightButton, so it is the same flag that
     * isIsNeedRightButton returns.
     */
    public RemoteProgressModel(String title, String description, int start, int end,
                               int progress, boolean isBottomItem,
                               boolean isNeedBrightSync, RemoteProgressModelListener listener) {
        this.setHolderType(REMOTE_PROGRESS_HOLDER);
        this.setTitle(title);
        this.mStart = start;
        this.mEnd = end;
        this.mProgress = progress;
        this.setIsBottomItem(isBottomItem);
        this.mDescription = description;
        this.mIsNeedRightButton = isNeedBrightSync;
        this.mListener = listener;
    }

    public int getStart() {
        return mStart;
    }

    public void setStart(int mStart) {
        this.mStart = mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public void setEnd(int mEnd) {
        this.mEnd = mEnd;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * The value is stored as given, with no clamping to the start–end range; setStart and setEnd
     * do not recheck it either.
     */
    public void setProgress(int mProgress) {
        this.mProgress = mProgress;
    }



    public interface RemoteProgressModelListener {
        /**
         * This receives the raw progress integer; mProgress is not changed by this callback.
         */
        void onProgress(int progress);
        void onBrightSyncClick();
    }


    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public boolean isIsNeedRightButton() {
        return mIsNeedRightButton;
    }

    public void setIsNeedRightButton(boolean mIsNeedRightButton) {
        this.mIsNeedRightButton = mIsNeedRightButton;
    }
}
