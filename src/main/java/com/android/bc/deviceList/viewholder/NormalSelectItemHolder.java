/*
 * Binds a selectable option row with a title, an optional description and a check image.
 * Non-clickable items get a muted title and never show the check; clickable ones show it only when
 * selected. Tapping the row reports the item's tag through mListener, and only for clickable
 * items.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.NormalSelectItem;
import com.android.bc.util.Utility;

public class NormalSelectItemHolder extends RemoteViewHolder<NormalSelectItem>
{

    private View mContentView;

    private TextView mItemTitleTv;

    private TextView mItemDescriptionTv;

    private ImageView mItemSelectedImageView;

    public NormalSelectItemHolder( View itemView )
    {
        super( itemView );

        mContentView = itemView;

        mItemTitleTv = (TextView) itemView.findViewById( R.id.item_text_view );
        mItemDescriptionTv = (TextView) itemView.findViewById( R.id.item_description_text_view );
        mItemSelectedImageView = (ImageView) itemView.findViewById( R.id.item_selected_image_view );
    }

    @Override
    public void bindViewData( NormalSelectItem data )
    {
        mItemTitleTv.setText( data.getTitle() );

        mItemDescriptionTv.setText( data.getDescription() );
        // GONE for a null or empty description, so the row takes no space for it.
        if( TextUtils.isEmpty( data.getDescription() ))
        {
            mItemDescriptionTv.setVisibility( View.GONE );
        }
        else
        {
            mItemDescriptionTv.setVisibility( View.VISIBLE );
        }

        // Clickability wins over selection: a non-clickable item hides the check even when
        // selected. INVISIBLE keeps the check's space.
        if(!data.isIsClickable())
        {
            mItemTitleTv.setTextColor( Utility.getResColor( R.color.black_level_5_e1e1e1 ));
            mItemSelectedImageView.setVisibility( View.INVISIBLE );
        }
        else if( data.isIsSelected() )
        {
            mItemSelectedImageView.setVisibility( View.VISIBLE );
            mItemTitleTv.setTextColor( Utility.getResColor( R.color.mode_normal_color ));
        }
        else
        {
            mItemSelectedImageView.setVisibility( View.INVISIBLE );
            mItemTitleTv.setTextColor( Utility.getIsNightMode() ? Color.WHITE : 0xFF333333 );
        }

        // A new lambda capturing this item is set on every bind, so a recycled row reports the
        // current item's tag. Clickability and a non-null mListener are checked at tap time.
        mContentView.setOnClickListener( view -> {
            if( data.isIsClickable() && mListener != null)
            {
                mListener.onItemEvent( data.getTag(), false, null );
            }
        } );
    }
}
