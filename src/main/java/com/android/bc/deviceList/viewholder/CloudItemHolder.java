/*
 * Binds a cloud file row. It loads a thumbnail from the item's URL into a CloudSnapImageView using
 * shared display options, shows the item's time text, and copies the item's selection state onto
 * the image. Both partial-bind overloads ignore their payload and repeat the full bind.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.CloudSnapImageView;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.CloudFileItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class CloudItemHolder extends AbsViewHolder<CloudFileItem> {

    private CloudSnapImageView mIm;
    private TextView mTv;

    /**
     * Static, so every holder shares the same options. An empty URI or a failed load shows
     * rewind_file_icon. Images are cached in memory and on disk and sampled down by powers of two.
     * RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4. With resetViewBeforeLoading false,
     * a reused view keeps its old image until the new one arrives.
     */
    private static DisplayImageOptions DISPLAY_IMAGE_OPTION1 = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.rewind_file_icon)
            .showImageOnFail(R.drawable.rewind_file_icon)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public CloudItemHolder(View itemView) {
        super(itemView);
        initView();
    }

    private void initView() {
        mIm = getView(R.id.im_snap);
        mTv = getView(R.id.tv_time);
    }

    @Override
    public void bindViewData(CloudFileItem bean) {
        // Passes no loading listener, so nothing here reacts to load success or failure beyond
        // what the options define.
        ImageLoader.getInstance().displayImage(bean.getImgUrl(), mIm, DISPLAY_IMAGE_OPTION1, null);

        mTv.setText(bean.getTime());

        // The selected state is set on every bind, so a reused holder does not keep an earlier
        // item's selection.
        mIm.setSelected(bean.isSelected());
    }

    @Override
    public void bindViewData(CloudFileItem bean, Payload payloads) {
        // The payload is ignored; every field is rebound.
        bindViewData(bean);
    }

    @Override
    public void bindViewData(CloudFileItem bean, Object payload) {
        // This overload ignores the payload in the same way.
        bindViewData(bean);
    }

    @Override
    public void onViewDetachedFromWindow(CloudFileItem bean) {

    }


}
