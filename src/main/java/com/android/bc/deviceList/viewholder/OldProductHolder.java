/*
 * Shows a legacy product row with name, model, UID and a device image. The image uses
 * ProductHolder's NVR or IPC image options depending on the item type, and is drawn at half
 * opacity.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.OldProductItem;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OldProductHolder extends AbsViewHolder<OldProductItem>
{
    private ImageView imDevice;
    private TextView tvName;
    private TextView tvModel;
    private TextView tvUid;

    public OldProductHolder( View itemView )
    {
        super( itemView );
        imDevice = (ImageView) itemView.findViewById( R.id.im_device );
        tvName = (TextView) itemView.findViewById( R.id.tv_name );
        tvModel = (TextView) itemView.findViewById( R.id.tv_model );
        tvUid = (TextView) itemView.findViewById( R.id.tv_uid );

        // Set once in the constructor rather than per bind, so it holds for every item this holder
        // later shows.
        imDevice.setAlpha( 0.5f );

    }

    @Override
    public void bindViewData( OldProductItem data )
    {
        tvName.setText( data.getName() );
        tvModel.setText( data.getModel() );
        tvUid.setText( data.getUid() );
        ImageLoader.getInstance().displayImage(
                data.getImDevice(), imDevice, data.isNvr() ? ProductHolder.DISPLAY_IMAGE_OPTION_NVR : ProductHolder.DISPLAY_IMAGE_OPTION_IPC, null
        );
    }

    @Override
    public void bindViewData( OldProductItem data, Payload payload )
    {

    }

    @Override
    public void onViewDetachedFromWindow( OldProductItem data )
    {

    }
}
