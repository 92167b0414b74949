/*
 * Supplies the viewer's pages, each a zoomable PhotoView loaded by Glide from the file path, with
 * a play button for anything that is not a picture. Views removed in destroyItem go into a queue
 * and are taken back out in instantiateItem, so inflation happens only when the queue is empty.
 * Taps go to a weakly held delegate, which decides between opening the video player and toggling
 * the bar.
 */
package com.android.bc.album;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.android.bc.R;
import com.android.bc.album.bean.FileInfoBean;
import com.android.bc.album.photoview.PhotoView;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

public class PictureViewerViewPagerAdapter extends PagerAdapter {

    private LinkedList<View> mImageViewCache = new LinkedList<>();
    private ArrayList<FileInfoBean> mFileInfoBeanList;
    /**
     * Held weakly so the adapter does not keep the delegate alive; once it is collected, the click
     * handlers do nothing.
     */
    private WeakReference<ViewPagerAdapterDelegate> mWeakDelegate;

    PictureViewerViewPagerAdapter(ArrayList<FileInfoBean> fileInfoBeanList, ViewPagerAdapterDelegate delegate) {
        mFileInfoBeanList = fileInfoBeanList;
        mWeakDelegate = new WeakReference<>(delegate);
    }

    @Override
    public int getCount() {
        return mFileInfoBeanList.size();
    }

    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        final FileInfoBean fileInfoBean = mFileInfoBeanList.get(position);
        // The delegate is read once per page, so pages built after it is collected get listeners
        // that do nothing.
        final ViewPagerAdapterDelegate delegate = mWeakDelegate.get();
        View view;
        ImageViewHolder holder;
        if (mImageViewCache.size() == 0) {
            view = View.inflate(container.getContext(), R.layout.picture_viewer_adater_item_layout, null);
            holder = new ImageViewHolder(view);
            view.setTag(holder);
        } else {
            // A reused view brings its holder through the view tag that was set when it was first
            // inflated.
            view = mImageViewCache.removeFirst();
            holder = (ImageViewHolder) view.getTag();
        }

        // The black placeholder covers the image left over from a reused view until the new one
        // loads.
        Glide.with(container).load(fileInfoBean.getPath()).placeholder(R.color.black).into(holder.mPhotoView);
        // type 1 is a picture; videos get a play button
        if (FileInfoBean.TYPE_PICTURE == fileInfoBean.getType()) {
            holder.mPlayButton.setVisibility(View.GONE);
        } else {
            holder.mPlayButton.setVisibility(View.VISIBLE);
            // The listener captures this page's position, which stays valid because every page is
            // rebuilt after a data change.
            holder.mPlayButton.setOnClickListener(v -> {
                if (delegate != null) {
                    delegate.goToVideoPlayerFragment(position);
                }
            });
        }

        holder.mPhotoView.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onPhotoViewClicked(position);
            }
        });

        container.addView(view);
        Log.d(this.getClass().toString(), "instantiateItem: position" + position);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so positions
        // captured in listeners never refer to removed items.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // The removed view is queued for reuse by the next instantiateItem.
        mImageViewCache.add((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    private static class ImageViewHolder {
        private PhotoView mPhotoView;
        private ImageView mPlayButton;

        private ImageViewHolder(View view) {
            mPhotoView = view.findViewById(R.id.picture_viewer_photo_view);
            mPlayButton = view.findViewById(R.id.video_viewer_play_button);
            // Allows pinch zoom up to six times the fitted size.
            mPhotoView.setMaximumScale(6);
        }
    }

    public interface ViewPagerAdapterDelegate {
        void goToVideoPlayerFragment(int position);

        void onPhotoViewClicked(int position);
    }
}
