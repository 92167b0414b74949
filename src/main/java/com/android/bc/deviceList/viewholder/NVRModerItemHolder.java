/*
 * Shows an NVR model row: the product name as text and an image loaded through Universal Image
 * Loader from a path built from that name. Partial binds and detachment do nothing.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.NVRModelItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class NVRModerItemHolder extends AbsViewHolder<NVRModelItem>
{
    /**
     * Shared by every row: the common NVR/DVR picture stands in while loading, on failure and for
     * an empty URI. Images are cached in memory and on disk, downsampled by powers of two and
     * decoded as RGB_565. Since the view is not reset before loading, the previous image stays
     * until the new one arrives.
     */
    public static DisplayImageOptions DISPLAY_IMAGE_OPTION = new DisplayImageOptions.Builder()
            .showImageForEmptyUri( R.drawable.nvr_dvr_common_device_pic )
            .showImageOnFail( R.drawable.nvr_dvr_common_device_pic )
            .showImageOnLoading( R.drawable.nvr_dvr_common_device_pic )
            .imageScaleType( ImageScaleType.IN_SAMPLE_POWER_OF_2 )
            .cacheInMemory( true )
            .cacheOnDisk( true )
            .resetViewBeforeLoading( false )
            .bitmapConfig( Bitmap.Config.RGB_565 )
            .build();
    private ImageView im;
    private TextView tv;

    public NVRModerItemHolder( View itemView )
    {
        super( itemView );
        im = (ImageView) itemView.findViewById( R.id.im );
        tv = (TextView) itemView.findViewById( R.id.tv );
    }

    @Override
    public void bindViewData( NVRModelItem data )
    {
        tv.setText( data.getProduct() );
        // The product name becomes a folder holding light_off.png. For example, product X yields
        // "/app/nvr-product-images/X/light_off.png".
        String url = String.format( "%s/app/nvr-product-images/%s/%s", "", data.getProduct(), "light_off.png" );
        ImageLoader.getInstance().displayImage( url, im, DISPLAY_IMAGE_OPTION, null );
    }

    @Override
    public void bindViewData( NVRModelItem data, Payload payload )
    {

    }

    @Override
    public void onViewDetachedFromWindow( NVRModelItem data )
    {

    }
}
