/*
 * Binds a switch row: title colored by night mode and disabled state, switch image, divider, beta
 * badge, explanation, and a loading spinner shown while the item is processing. A tap on the
 * switch of an item that is not disabled flips the item's toggled flag, redraws the switch, and
 * reports the tag with the new state to the item-event listener.
 */
package com.android.bc.deviceList.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.LoadingImage;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.util.Utility;

public class ToggleItemHolder extends RemoteViewHolder<ToggleItem> {

    private TextView mTvRemoteToggle;
    private ImageView mImRemoteToggle;
    private ImageView mImBetaIcon;
    private TextView mTvExplain;
    private LoadingImage mLoadView;
    private View mVRemoteToggleLine;

    public ToggleItemHolder(View itemView) {
        super(itemView);

        findViews(itemView);
    }

    private void findViews(View itemView) {
        mTvRemoteToggle = (TextView) itemView.findViewById(R.id.tv_remote_toggle);
        mImRemoteToggle = (ImageView) itemView.findViewById(R.id.im_remote_toggle);
        mVRemoteToggleLine = (View) itemView.findViewById(R.id.v_remote_toggle_line);
        mLoadView = (LoadingImage) itemView.findViewById(R.id.load_view);
        mTvExplain = itemView.findViewById(R.id.tv_explain);
        mImBetaIcon = itemView.findViewById(R.id.remote_toggle_beta_icon);
    }

    @Override
    public void bindViewData(final ToggleItem data) {
        if (Utility.getIsNightMode()) {
            mTvRemoteToggle.setTextColor(data.isDisabled() ? 0xFF424242 : 0xFFe1e1e1);
        } else {
            mTvRemoteToggle.setTextColor(data.isDisabled() ? 0xFF7f7f7f : 0xFF333333);
        }

        mTvRemoteToggle.setText(data.getTitle());

        setToggle(data.isToggled());
        mVRemoteToggleLine.setBackgroundResource(
                data.isBottomLineFill() ? R.color.card_color_background : R.drawable.divide_line_setting);

        mImBetaIcon.setVisibility(data.isBeta() ? View.VISIBLE : View.GONE);

        // While the item is processing, the spinner runs and the switch is disabled so taps do not
        // reach its listener. The other branch stops the animation, which matters when a recycled
        // holder was still animating for an earlier item.
        if (data.isProcessing()) {
            mLoadView.setVisibility(View.VISIBLE);
            mLoadView.startAnimation();
            mImRemoteToggle.setEnabled(false);
        } else {
            mLoadView.setVisibility(View.GONE);
            mLoadView.stopAnimation();
            mImRemoteToggle.setEnabled(true);
        }

        // Disabled items get a null listener, so a recycled holder does not keep the handler of an
        // earlier enabled item.
        if (!data.isDisabled()) {
            mImRemoteToggle.setOnClickListener(v -> {
                // The item is updated before the listener runs, so the event carries the new
                // state. For example, a switch showing off reports true after the tap.
                data.setIsToggled(!data.isToggled());
                setToggle(data.isToggled());

                if (null != mListener) {
                    mListener.onItemEvent(data.getTag(), data.isToggled(), null);
                }
            });
        } else {
            mImRemoteToggle.setOnClickListener(null);
        }
        // Explain content
        if (!TextUtils.isEmpty(data.getExplain())) {
            mTvExplain.setVisibility(View.VISIBLE);
            mTvExplain.setText(data.getExplain());
        } else {
            mTvExplain.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the toggled flag to the on or off switch image. It is used both on bind and after a
     * tap, so the image and the item stay in step.
     */
    private void setToggle(boolean isToggle) {
        mImRemoteToggle.setImageResource(isToggle ? R.drawable.switch_on : R.drawable.switch_off);
    }
}
