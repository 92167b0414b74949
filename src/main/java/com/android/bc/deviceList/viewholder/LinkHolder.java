/*
 * Renders an add-link row whose text is drawn in the blue text color when the item is enabled and
 * in the disabled color otherwise. Partial payload binds and detachment do nothing.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.LinkItem;
import com.android.bc.util.Utility;

public class LinkHolder extends AbsViewHolder<LinkItem>
{
    public LinkHolder( View itemView )
    {
        super( itemView );
    }

    @Override
    public void bindViewData( LinkItem data )
    {
        ((TextView) getView( R.id.tv_add )).setTextColor(data.isEnable() ? Utility.getResColor( R.color.common_blue_text ) : Utility.getResColor( R.color.text_disable ));
    }

    @Override
    public void bindViewData( LinkItem data, Payload payload )
    {

    }

    @Override
    public void onViewDetachedFromWindow( LinkItem data )
    {

    }
}
