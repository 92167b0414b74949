/*
 * Lists every photo of one calendar day of a time-lapse task in reverse list order: adapter
 * position p shows file getFileTotalSize() - 1 - p. Each bind first shows the default square, then
 * either loads the cached picture with Glide or puts a download command for that file on the
 * shared TimeLapsePictureDownLoadCommandQueue. Detaching a cell removes that file's command again.
 * Taps go to the delegate with the adapter position.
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
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class TimeLapsePhotoOneDayDetailAdapter extends RecyclerView.Adapter<TimeLapsePhotoOneDayDetailAdapter.TimeLapsePhotoOneDayDetailAdapterHolder> {
    private static final String TAG = "TimeLapsePhotoFOneDayDetailAdapter";
    /**
     * Must be set through setData before the list is laid out, since getItemCount and the bind
     * path read it without a null check.
     */
    private TimeLapseTaskData.CalenderInfo mCalenderInfo;
    private TimeLapsePictureDownLoadCommandQueue mCommandQueue;
    private TimeLapsePhotoOneDayDetailAdapterDelegate mDelegate;

    public TimeLapsePhotoOneDayDetailAdapter(TimeLapsePhotoOneDayDetailAdapterDelegate adapterDelegate) {
        mDelegate = adapterDelegate;
        mCommandQueue = TimeLapsePictureDownLoadCommandQueue.getInstance();
    }

    @Override
    public TimeLapsePhotoOneDayDetailAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_lapse_photo_one_day_detail_item_layout, parent, false);
        return new TimeLapsePhotoOneDayDetailAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(TimeLapsePhotoOneDayDetailAdapterHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: hzq postion = " + position);
        // The placeholder replaces any image left over in a recycled holder while the real picture
        // is looked up.
        Glide.with(holder.mImageView).load(R.drawable.timelapsealbum_defaultphoto_square).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.mImageView);
        holder.seq = position;
        holder.mImageView.setOnClickListener(v -> {
            if (mDelegate != null) {
                // The delegate gets the adapter position, not the list index; getModelIndex
                // converts between them.
                mDelegate.onItemClick(holder.getAdapterPosition());
            }
        });
        if (holder.getAdapterPosition() < 0) {
            return;
        }
        // A null file entry leaves the placeholder in place.
        if (mCalenderInfo.getFileInfoList().get(getModelIndex(holder.getAdapterPosition())) == null) {
            return;
        }
        if (TimeLapsePictureCacheHelper.isHaveCache(mCalenderInfo.getFileInfoList().get(getModelIndex(holder.getAdapterPosition())).getPictureCacheFilePath(true))) {
            Log.d(TAG, "onBindViewHolder: Glide index = " + position);
            Glide.with(holder.mImageView).
                    load(new File(mCalenderInfo.getFileInfoList().get(getModelIndex(holder.getAdapterPosition())).getPictureCacheFilePath(true))).
                    diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.mImageView);
        } else {
            Log.d(TAG, "onBindViewHolder: command index = " + position);
            // seq is the bound position, handed to the command together with the holder it should
            // fill.
            TimeLapsePictureDownLoadCommand downLoadCommand = new TimeLapsePictureDownLoadCommand(holder,
                    GlobalAppManager.getInstance().getCurrentGlobalChannel(),
                    holder.seq,
                    mCalenderInfo.getFileInfoList().get(getModelIndex(holder.getAdapterPosition())),
                    true
            );
            mCommandQueue.addCommandToTheQueue(downLoadCommand);
        }

    }


    /**
     * Reverses the order: with 5 files, position 0 maps to index 4 and position 4 to index 0.
     * Positions at or beyond the total give negative indexes.
     */
    public int getModelIndex(int holderIndex) {
        return mCalenderInfo.getFileTotalSize() - 1 - holderIndex;
    }

    /**
     * Nothing extra happens on attach, because loading is done in onBindViewHolder.
     */
    @Override
    public void onViewAttachedToWindow(TimeLapsePhotoOneDayDetailAdapterHolder holder) {
        super.onViewAttachedToWindow(holder);

    }

    @Override
    public void onViewDetachedFromWindow(TimeLapsePhotoOneDayDetailAdapterHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Skips unbound holders, negative indexes and null entries before touching the queue.
        if (holder.getAdapterPosition() < 0 || (getModelIndex(holder.getAdapterPosition()) < 0) || mCalenderInfo.getFileInfoList().get(getModelIndex(holder.getAdapterPosition())) == null) {
            return;
        }
        mCommandQueue.removeCommand(mCalenderInfo.getFileInfoList().get(getModelIndex(holder.getAdapterPosition())));
    }

    @Override
    public int getItemCount() {
        // getFileInfoList must hold at least this many entries, or get() throws during binding.
        return mCalenderInfo.getFileTotalSize();
    }

    public void setData(TimeLapseTaskData.CalenderInfo fileInfoList) {
        // Replaces the whole day's data and rebinds every cell.
        mCalenderInfo = fileInfoList;
        notifyDataSetChanged();
    }

    public static class TimeLapsePhotoOneDayDetailAdapterHolder extends TimeLapseBaseImageHolder<ImageView> {
        public TimeLapsePhotoOneDayDetailAdapterHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.time_lapse_photo_one_day_detail_image_view);
        }
    }

    /**
     * Receives cell taps and may be null, in which case taps are ignored.
     */
    public interface TimeLapsePhotoOneDayDetailAdapterDelegate {
        void onItemClick(int currentIndex);
    }
}
