/*
 * Binds a scene tile, setting its icon and title from the item, with both views looked up once in
 * the constructor. The payload bind and the detach callback are empty.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.SceneItem;

public class SceneHolder extends AbsViewHolder<SceneItem> {

    private ImageView imIcon;
    private TextView tvTitle;
    public SceneHolder(View itemView) {
        super(itemView);

        imIcon = (ImageView) itemView.findViewById(R.id.im_icon);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
    }

    @Override
    public void bindViewData(SceneItem data) {
        // getIconRes must return a valid drawable resource id, because it is passed straight to
        // setImageResource.
        imIcon.setImageResource(data.getIconRes());
        tvTitle.setText(data.getTitle());
    }

    @Override
    public void bindViewData(SceneItem data, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(SceneItem data) {

    }
}
