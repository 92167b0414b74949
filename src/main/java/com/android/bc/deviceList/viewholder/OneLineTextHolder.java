/*
 * Shows a single line of text. Without link text, the plain text is set, with an optional size in
 * dp. With link text, Utility builds a clickable link in the blue text color that reports to the
 * item's listener.
 */
package com.android.bc.deviceList.viewholder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.OneLineTextItem;
import com.android.bc.util.Utility;

public class OneLineTextHolder extends AbsViewHolder<OneLineTextItem>
{
    private final TextView mTv;

    public OneLineTextHolder( View itemView )
    {
        super( itemView );

        mTv = (TextView) itemView.findViewById( R.id.tv );
    }

    @Override
    public void bindViewData( OneLineTextItem data )
    {
        if( TextUtils.isEmpty(data.getTextLink())){
            mTv.setText( data.getText() );
            // A size of 0 leaves the current text size unchanged.
            if(data.getSize() != 0f){
                mTv.setTextSize( TypedValue.COMPLEX_UNIT_DIP, data.getSize());
            }
        }else{
            Utility.buildLinkTextView( mTv, data.getText(), data.getTextLink(), R.color.common_blue_text, data.getListener() );
        }

    }

    @Override
    public void bindViewData( OneLineTextItem data, Payload payload )
    {

    }

    @Override
    public void onViewDetachedFromWindow( OneLineTextItem data )
    {

    }
}
