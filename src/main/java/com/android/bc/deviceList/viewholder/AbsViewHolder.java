/*
 * Base for the device list's RecyclerView holders, each bound to one item type T. Subclasses bind
 * full data through bindViewData(T) and partial updates through bindViewData(T, Payload). getView
 * looks up child views by id and keeps each one found in a per-holder SparseArray. The class also
 * holds two shared Universal Image Loader option sets and a night-mode-aware loading drawable.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public abstract class AbsViewHolder<T> extends RecyclerView.ViewHolder{
    View mItemView;
    SparseArray<View> mViews;
    /**
     * Both option sets cache in memory and on disk, downsample by powers of two and decode to
     * RGB_565 (two bytes per pixel, no alpha). They differ only in the placeholder shown for an
     * empty URI or a failed load: light here, dark for night mode.
     */
    public static DisplayImageOptions DISPLAY_IMAGE_OPTION = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.homepage_mask_ipc)
            .showImageOnFail(R.drawable.homepage_mask_ipc)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public static DisplayImageOptions DISPLAY_IMAGE_OPTION_NIGHT_MODE = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.homepage_mask_dark_ipc)
            .showImageOnFail(R.drawable.homepage_mask_dark_ipc)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    public abstract void bindViewData(T item);

    public AbsViewHolder(View v) {
        super(v);
        this.mItemView = v;
        mViews = new SparseArray<>();
    }

    /**
     * A null lookup is stored, but SparseArray.get also returns null for it, so a missing id is
     * searched again on each call. The unchecked cast throws ClassCastException at the caller if V
     * does not match the view's class.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mItemView.findViewById(id);
            mViews.put(id, view);
        }
        return (V) view;
    }

    public void bindViewData(T item, Object extra) {

    }

    public void onViewAttachedToWindow(T item) {

    }

    public abstract void onViewDetachedFromWindow(T item);

    public abstract void bindViewData(T item, Payload payload);

    public Drawable getLoadingDrawable() {
        Drawable drawable;
        if (Utility.getIsNightMode()) {
            drawable = ContextCompat.getDrawable(GlobalApplication.getInstance().getApplicationContext(),
                    R.drawable.loading_anim_white_list);
        } else {
            drawable = ContextCompat.getDrawable(GlobalApplication.getInstance().getApplicationContext(),
                    R.drawable.loading_anim_gray_light_list);
        }
        return drawable;
    }

}
