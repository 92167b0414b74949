/*
 * Pager adapter for a full-screen time-lapse photo viewer that walks the file list backwards, so
 * page 0 shows the last entry. Each page reuses a pooled view, shows a cached original or
 * thumbnail, and queues device downloads for whichever of the two is missing. A null file entry
 * starts a search batch instead. A successful search refreshes the adapter, and since
 * getItemPosition returns POSITION_NONE, every page is rebuilt and reads the list again.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.android.bc.R;
import com.android.bc.album.photoview.PhotoView;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.Model.TimeLapsePhotoSearchQueue;
import com.android.bc.remoteConfig.Model.TimeLapsePictureDownLoadCommand;
import com.android.bc.remoteConfig.Model.TimeLapsePictureDownLoadCommandQueue;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

public class TLPhotoViewerViewPagerAdapter extends PagerAdapter {

    /**
     * Entries may be null; instantiateItem then starts a search rather than loading an image.
     */
    private ArrayList<FileInfo> mFileInfoList;

    private TimeLapseTaskData.CalenderInfo mCalendarInfo;

    private LinkedList<View> mImageViewCache = new LinkedList<>();

    private TimeLapsePictureDownLoadCommandQueue mDownloadQueue;

    /**
     * The delegate is held weakly, so it may be null when a page is built; clicks are then
     * ignored.
     */
    private WeakReference<ViewPagerAdapterDelegate> mWeakDelegate;

    private TimeLapsePhotoSearchQueue mSearchFileQueue;

    TLPhotoViewerViewPagerAdapter(TimeLapseTaskData.CalenderInfo calenderInfo,
                                  ArrayList<FileInfo> fileInfoList,
                                  ViewPagerAdapterDelegate delegate, TimeLapsePhotoSearchQueue searchQueue) {
        mCalendarInfo = calenderInfo;
        mFileInfoList = fileInfoList;
        mWeakDelegate = new WeakReference<>(delegate);
        mSearchFileQueue = searchQueue;
        mDownloadQueue = TimeLapsePictureDownLoadCommandQueue.getInstance();
    }

    @Override
    public int getCount() {
        // The count comes from the calendar total, not mFileInfoList.size(), so the list must hold
        // at least this many entries.
        return mCalendarInfo.getFileTotalSize();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {


        // Since the index in viewpager and the fileInfoList is reverse.
        // So we make it reverse back
        // [ BEGIN
        final int fileInfoIndex = mCalendarInfo.getFileTotalSize() - 1 - position;
        // Example: with 10 files, page 0 maps to index 9 and page 9 maps to index 0.
        FileInfo info = mFileInfoList.get(fileInfoIndex);
        // END ]

        View itemView;
        ImageViewHolder mHolder;

        final ViewPagerAdapterDelegate delegate = mWeakDelegate.get();


        // A view is inflated only when the pool filled by destroyItem is empty. Otherwise a pooled
        // view is taken and its holder is recovered from the view tag set at inflation.
        if (mImageViewCache.size() == 0) {
            itemView = View.inflate(container.getContext(), R.layout.picture_viewer_adater_item_layout, null);
            mHolder = new ImageViewHolder(itemView);
            itemView.setTag(mHolder);
        } else {
            itemView = mImageViewCache.removeFirst();
            mHolder = (ImageViewHolder) itemView.getTag();
        }

        // The download commands below take this holder and this seq value, which records the page
        // they were created for.
        mHolder.seq = position;
        // A reused view may still show the previous page's image.
        Glide.with(mHolder.mImageView).clear(mHolder.mImageView);
        mHolder.mImageView.setImageDrawable(null);

        if (info == null) {

            /**  search for the file starting 15 items before this index
             *   to reduce the commands sent to the device.
             */

            int start = fileInfoIndex - 15 < 0 ? 0 : fileInfoIndex - 15;
            // The batch starts 15 entries below the missing index, clamped at 0: index 40 starts
            // at 25, and index 7 starts at 0.
            this.mSearchFileQueue.addCommand(start, new M2PCallback<Object>() {
                @Override
                public void onSuccess(Object o) {
                    // Failure and timeout do nothing, so the page stays blank.
                    TLPhotoViewerViewPagerAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onFailed(int what) {

                }

                @Override
                public void onTimeout(int what) {

                }
            });

        } else {
            // The original is preferred, and the thumbnail shows only when no original is cached;
            // if neither file exists, nothing loads yet.
            if (TimeLapsePictureCacheHelper.isHaveCache(info.getPictureOriginalCachePath())) {
                Glide.with(mHolder.mImageView)
                        .load(new File(info.getPictureOriginalCachePath()))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(mHolder.mImageView);
            } else if (TimeLapsePictureCacheHelper.isHaveCache(info.getPictureThumbnailCachePath())) {
                Glide.with(mHolder.mImageView)
                        .load(new File(info.getPictureThumbnailCachePath()))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(mHolder.mImageView);
            }

            // The two checks are independent. A page with neither file cached therefore queues the
            // thumbnail command (true) first and then the original command (false).
            if (!TimeLapsePictureCacheHelper.isHaveCache(info.getPictureThumbnailCachePath())) {
                TimeLapsePictureDownLoadCommand thumbnailCommand =
                        new TimeLapsePictureDownLoadCommand(mHolder,
                                GlobalAppManager.getInstance().getCurrentGlobalChannel(),
                                mHolder.seq,
                                info, true);
                this.mDownloadQueue.addCommandToTheQueue(thumbnailCommand);
            }

            if (!TimeLapsePictureCacheHelper.isHaveCache(info.getPictureOriginalCachePath())) {
                TimeLapsePictureDownLoadCommand command = new TimeLapsePictureDownLoadCommand(mHolder,
                        GlobalAppManager.getInstance().getCurrentGlobalChannel(), mHolder.seq, info, false);
                this.mDownloadQueue.addCommandToTheQueue(command);
            }


            // The listener reports the page position, not the file index, and is attached only
            // when file info exists.
            mHolder.mImageView.setOnClickListener(v-> {

                if (delegate != null) {
                    delegate.onPhotoViewClicked(position);
                }
            });


        }

        container.addView(itemView);
        Log.d(this.getClass().toString(), "instantiateItem: position" + position);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View v = (View) object;
        container.removeView(v);
        // The removed view returns to the pool. Its old image stays until the next instantiateItem
        // clears it.
        mImageViewCache.add(v);
    }

    /**
     * show the currentview when datasetChanged
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE for every object makes notifyDataSetChanged destroy and
        // re-instantiate every live page.
        return POSITION_NONE;
    }

    /**
     * Page holder built around a PhotoView that hides the layout's play button and allows zoom up
     * to 6.
     */
    private static class ImageViewHolder extends TimeLapseBaseImageHolder<PhotoView> {

        private ImageViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.picture_viewer_photo_view);
            itemView.findViewById(R.id.video_viewer_play_button).setVisibility(View.GONE);
            mImageView.setMaximumScale(6);
        }
    }

    public interface ViewPagerAdapterDelegate {
        void onPhotoViewClicked(int position);
    }
}
