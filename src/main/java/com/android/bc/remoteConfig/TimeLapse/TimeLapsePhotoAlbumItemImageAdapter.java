/*
 * Drives a grid that always has six cells, filled with the first six photos of a time-lapse task.
 * Images are loaded when a cell is attached, not when it is bound. A cached picture file is shown
 * directly with Glide; otherwise a download command for that cell goes on the shared
 * TimeLapsePictureDownLoadCommandQueue, and detaching the cell removes that file's command again.
 * Cells with no matching photo show the default square image.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.Model.TimeLapsePictureDownLoadCommand;
import com.android.bc.remoteConfig.Model.TimeLapsePictureDownLoadCommandQueue;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

public class TimeLapsePhotoAlbumItemImageAdapter extends RecyclerView.Adapter<TimeLapsePhotoAlbumItemImageAdapter.ImageHolder> {
    private static final String TAG = "TimeLapsePhotoAlbumItemImageAdapter";
    /**
     * Holds at most six entries and is never null after construction.
     */
    private ArrayList<FileInfo> mFileInfoList;
    /**
     * Singleton queue, the same instance the one-day detail adapter uses.
     */
    private TimeLapsePictureDownLoadCommandQueue mDownLoadPictureQueue;

    public TimeLapsePhotoAlbumItemImageAdapter(){
        mFileInfoList = new ArrayList<>();
        mDownLoadPictureQueue = TimeLapsePictureDownLoadCommandQueue.getInstance();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_photo_album_item_image_layout, parent, false);
        ImageHolder holder = new ImageHolder(item);

        return holder;
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        // Binding only records the position in seq, which the download command receives. The image
        // itself is loaded in onViewAttachedToWindow.
        holder.seq = position;
    }

    @Override
    public void onViewAttachedToWindow(ImageHolder holder) {
        super.onViewAttachedToWindow(holder);
        int index = holder.getAdapterPosition();
        // Cancels whatever Glide was loading into this recycled view, so an old photo cannot land
        // in a new cell.
        Glide.with(holder.mImageView).clear(holder.mImageView);
        // Positions past the data show the default image, e.g. position 4 when only 3 photos were
        // set.
        if (index < 0 || (mFileInfoList.size() - 1 < index)){
            holder.mImageView.setImageResource(R.drawable.timelapsealbum_defaultphoto_square);
            return;
        }
        if (TimeLapsePictureCacheHelper.isHaveCache(mFileInfoList.get(index).getPictureCacheFilePath(true))) {
            Log.d(TAG, "onBindViewHolder: glide path = " + mFileInfoList.get(index).getPictureCacheFilePath(true));
            // DiskCacheStrategy.NONE makes Glide read the picture file itself each time instead of
            // keeping its own disk copy.
            Glide.with(holder.mImageView).
                load(new File(mFileInfoList.get(index).getPictureCacheFilePath(true))).
                diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.mImageView);
        } else {
            TimeLapsePictureDownLoadCommand downLoadCommand = new TimeLapsePictureDownLoadCommand(holder,
                GlobalAppManager.getInstance().getCurrentGlobalChannel(), holder.seq, mFileInfoList.get(index), true);
            mDownLoadPictureQueue.addCommandToTheQueue(downLoadCommand);
        }
    }

    @Override
    public void onViewDetachedFromWindow(ImageHolder holder) {
        super.onViewDetachedFromWindow(holder);
        int index = holder.getAdapterPosition();
        if (index < 0 ||(mDownLoadPictureQueue.getQueueSize() - 1 < index) || (mFileInfoList.size() - 1 < index)) {
            return;
        }
        // Removes this file's pending command from the shared queue once its cell leaves the
        // window.
        mDownLoadPictureQueue.removeCommand(mFileInfoList.get(holder.getAdapterPosition()));
    }

    public void setData(ArrayList<FileInfo> fileInfoList) {
        if (mFileInfoList != null){
            mFileInfoList.clear();
        }
        // A null list leaves the grid empty but returns before notifyDataSetChanged.
        if (fileInfoList == null){
            return;
        }
        int count = 0;
        for (FileInfo info : fileInfoList) {
            // Only the first six files are kept, e.g. ten files give six entries.
            if(count >= 6) {
                break;
            } else {
                mFileInfoList.add(info);
                count++;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Fixed at six whatever setData received, so missing photos become default-image cells.
        return 6;
    }

    public static class ImageHolder extends TimeLapseBaseImageHolder<ImageView> {

        public ImageHolder(View view) {
            super(view);
            mImageView = (ImageView)view.findViewById(R.id.tp_photo_album_image_view);
        }
    }
}
