/*
 * Binds the album bean's file list to a RecyclerView, creating a date-header holder or a thumbnail
 * holder from each entry's type. Thumbnails are loaded through Glide and show a formatted duration
 * for videos, plus a selection marker while the bean is in select mode. A tap either toggles that
 * file's selection and adjusts the bean's selected count, or asks the delegate to open a preview.
 * The hosting fragment supplies the delegate and reacts to both calls.
 */
package com.android.bc.album;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.album.bean.AlbumInfoBean;
import com.android.bc.album.bean.FileInfoBean;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AlbumListAdapter extends RecyclerView.Adapter {

    private Fragment mFragment;
    private AlbumInfoBean mAlbumInfoBean;
    private BCSYSGeneral.BC_DATE_TYPE_E mDateFormat;


    AlbumListAdapter(Fragment fragment, AlbumInfoBean albumInfoBean, GoPreviewDelegate goPreviewDelegate) {
        mFragment = fragment;
        mAlbumInfoBean = albumInfoBean;
        // Binding and item counts read this list reference taken from the bean.
        mFileInfoList = mAlbumInfoBean.getFileInfoList();
        mGoPreviewDelegate = goPreviewDelegate;
        // The system date format is read once here, so a later change only shows after a new
        // adapter is created.
        mDateFormat = BCSYSGeneral.getSystemDateFormat();
    }

    private ArrayList<FileInfoBean> mFileInfoList;

    private GoPreviewDelegate mGoPreviewDelegate;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        RecyclerView.ViewHolder viewHolder;
        // type 2 is a date header
        if (FileInfoBean.TYPE_DATE == viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.album_index_item, parent, false);
            viewHolder = new AlbumDateHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.album_normal_item, parent, false);
            viewHolder = new AlbumListHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileInfoBean fileInfoBean = mFileInfoList.get(position);
        // 判断是否是日期格式
        if (FileInfoBean.TYPE_DATE == getItemViewType(position)) {
            AlbumDateHolder albumDateHolder = (AlbumDateHolder) holder;
            // Unpadded year/month/day is the fallback; the three known formats reorder the fields
            // and pad each to two digits, e.g. month 3 and day 7 become "03" and "07".
            String dateString = fileInfoBean.getAddYear() + "/" + fileInfoBean.getAddMouth() + "/" + fileInfoBean.getAddDay();
            if (BCSYSGeneral.BC_DATE_TYPE_E.E_BC_OSD_YMD == mDateFormat) {
                dateString = String.format("%02d/%02d/%02d", fileInfoBean.getAddYear(), fileInfoBean.getAddMouth(), fileInfoBean.getAddDay());
            } else if (BCSYSGeneral.BC_DATE_TYPE_E.E_BC_OSD_MDY == mDateFormat) {
                dateString = String.format("%02d/%02d/%02d", fileInfoBean.getAddMouth(), fileInfoBean.getAddDay(), fileInfoBean.getAddYear());
            } else if (BCSYSGeneral.BC_DATE_TYPE_E.E_BC_OSD_DMY == mDateFormat) {
                dateString = String.format("%02d/%02d/%02d", fileInfoBean.getAddDay(), fileInfoBean.getAddMouth(), fileInfoBean.getAddYear());
            }
            albumDateHolder.mDateTv.setText(dateString);
        } else {
            AlbumListHolder albumListHolder = (AlbumListHolder) holder;
            // The duration label appears only for videos with a positive duration; other items
            // hide it, because holders are reused.
            if (fileInfoBean.getType() == FileInfoBean.TYPE_VIDEO && fileInfoBean.getDuration() > 0) {
                albumListHolder.mTv.setVisibility(View.VISIBLE);
                albumListHolder.mTv.setText(getDurationTime(fileInfoBean.getDuration()));
            } else {
                albumListHolder.mTv.setVisibility(View.GONE);
            }
            Glide.with(mFragment).load(fileInfoBean.getPath())
                    .fitCenter()
                    .placeholder(R.color.black)
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The size check covers the list shrinking before an asynchronous load
                            // fails. Returning true stops Glide's own failure handling, so a
                            // failed video shows the empty-file image and any other item keeps the
                            // black placeholder.
                            if (mFileInfoList.size() > position && FileInfoBean.TYPE_VIDEO == mFileInfoList.get(position).getType()) {
                                ((AlbumListHolder) holder).mImageView.setImageResource(R.drawable.rewind_file_empty);
                            }
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide place the loaded drawable into the view
                            // as usual.
                            return false;
                        }
                    })
                    .into(albumListHolder.mImageView);

            // The marker is set on every bind because recycled holders may carry an earlier item's
            // state.
            if (mAlbumInfoBean.isSelectMode()) {
                albumListHolder.mSelectButton.setVisibility(View.VISIBLE);
                albumListHolder.mSelectButton.setSelected(fileInfoBean.isSelected());
            } else {
                albumListHolder.mSelectButton.setVisibility(View.GONE);
            }

            // In select mode a tap flips the item's selection and moves the bean's count by one,
            // so the fragment's select-all check can compare counts. getAdapterPosition is used
            // because the position captured at bind time may be stale.
            albumListHolder.mImageView.setOnClickListener(view -> {
                if (mAlbumInfoBean.isSelectMode()) {
                    albumListHolder.mSelectButton.setSelected(!fileInfoBean.isSelected());
                    fileInfoBean.setIsSelected(!fileInfoBean.isSelected());
                    if (fileInfoBean.isSelected()) {
                        mAlbumInfoBean.setSelectedFileCount(mAlbumInfoBean.getSelectedFileCount() + 1);
                    } else {
                        mAlbumInfoBean.setSelectedFileCount(mAlbumInfoBean.getSelectedFileCount() - 1);
                    }
                    notifyItemChanged(holder.getAdapterPosition());
                    if (mGoPreviewDelegate != null)
                        mGoPreviewDelegate.onFileSelected();
                } else {
                    if (mGoPreviewDelegate != null)
                        mGoPreviewDelegate.onGoPicturePreviewDelegate(holder.getAdapterPosition());
                }
            });
        }
    }

    /**
     * Splits milliseconds into fields, padding minutes and seconds but not hours: 3725000 ms gives
     * "1:02:05", while 65000 ms gives "01:05".
     */
    private String getDurationTime(long duration) {
        StringBuilder builder = new StringBuilder();
        DecimalFormat decimalFormat = new DecimalFormat("00");
        long hour = duration / (60 * 60 * 1000);
        long minute = duration / (60 * 1000) % 60;
        long second = duration / 1000 % 60;
        if (hour > 0) {
            builder.append(hour);
            builder.append(":");
        }
        builder.append(decimalFormat.format(minute));
        builder.append(":");
        builder.append(decimalFormat.format(second));
        return builder.toString();
    }

    @Override
    public int getItemCount() {
        return mFileInfoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end returns 0, which onCreateViewHolder treats as a non-date item
        // and gives a thumbnail holder.
        return mFileInfoList.size() > position ? mFileInfoList.get(position).getType() : 0;
    }

    /**
     * Implemented by the hosting fragment: one call opens a preview at a position, the other
     * reports a change in selection.
     */
    interface GoPreviewDelegate {
        void onGoPicturePreviewDelegate(int position);

        void onFileSelected();
    }


    /**
     * Holds the single text view for a date header row.
     */
    static class AlbumDateHolder extends RecyclerView.ViewHolder {
        private TextView mDateTv;

        AlbumDateHolder(View itemView) {
            super(itemView);
            mDateTv = itemView.findViewById(R.id.album_date_tv);
        }
    }

    /**
     * Holds the thumbnail, the selection marker and the duration label for one file.
     */
    static class AlbumListHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        private ImageView mSelectButton;
        private TextView mTv;

        AlbumListHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.album_normal_image_view);
            mSelectButton = itemView.findViewById(R.id.album_select_button);
            mTv = itemView.findViewById(R.id.album_type_tv);
        }
    }
}
