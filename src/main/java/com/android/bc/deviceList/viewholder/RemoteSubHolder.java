/*
 * Binds a settings row from the item: title, right-hand text, optional left icon, explanation,
 * divider style, next arrow and beta badge. Taps report the item's tag through the listener
 * inherited from the base holder. When the item allows copying, a long press on the right-hand
 * text puts that text on the system clipboard.
 */
package com.android.bc.deviceList.viewholder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.global.GlobalApplication;

public class RemoteSubHolder extends RemoteViewHolder<RemoteSubItem> {

    private final View mImRight;
    private TextView mTvRemoteSub;
    private View mRlRemoteEditBg;
    private TextView mTvSubRight;
    private View mVRemoteSubLine;
    private final TextView mTvExplain;
    private ImageView mTextLeftImageView;
    private View mBetaView;

    public RemoteSubHolder(View itemView) {
        super(itemView);
        mTvRemoteSub = itemView.findViewById(R.id.tv_remote_sub);
        mRlRemoteEditBg = itemView.findViewById(R.id.rl_remote_sub_bg);
        mTvSubRight = itemView.findViewById(R.id.tv_sub_right);
        mVRemoteSubLine = itemView.findViewById(R.id.v_remote_sub_line);
        mImRight = itemView.findViewById(R.id.right_image_button);
        mTvExplain = itemView.findViewById(R.id.tv_explain);
        mTextLeftImageView = itemView.findViewById(R.id.text_left_image_view);
        mBetaView = itemView.findViewById(R.id.remote_toggle_beta_icon);
    }

    @Override
    public void bindViewData(final RemoteSubItem data) {
        // Bottom Line
        mVRemoteSubLine.setBackgroundResource(
                data.isBottomLineFill() ? R.color.card_color_background : R.drawable.divide_line_setting);

        mTvRemoteSub.setText(data.getTitle());
        mTvSubRight.setText(data.getRightText());

        // Right normal image
        mImRight.setVisibility(data.isHideNext() ? View.INVISIBLE : View.VISIBLE);

        // -1 is the item's marker for no left icon and collapses the view with GONE. Any other
        // value is used directly as a drawable resource id.
        if(-1 != data.getTextLeftDrawable()) {
            mTextLeftImageView.setVisibility(View.VISIBLE);
            mTextLeftImageView.setImageResource(data.getTextLeftDrawable());
        }else {
            mTextLeftImageView.setVisibility(View.GONE);
        }

        // Click listener
        if(null != mListener) {
            itemView.setOnClickListener(v -> mListener.onItemEvent(data.getTag(), false, null));
        }

        // Explain content
        if (!TextUtils.isEmpty(data.getExplain())) {
            mTvExplain.setVisibility(View.VISIBLE);
            mTvExplain.setText(data.getExplain());
        } else {
            mTvExplain.setVisibility(View.GONE);
        }

        // Copy rows are made enabled and selectable. The long-click handler returns false, which
        // leaves the event unconsumed so the view's own long-press handling can still run after
        // the copy.
        if(data.isCopy()) {
            mTvSubRight.setTextIsSelectable(true);
            mTvSubRight.setEnabled(true);
            mTvSubRight.setOnLongClickListener(v -> {
                // The clipboard comes from the application context. The null check skips the copy
                // when the service is not available.
                ClipboardManager administrationCode = (ClipboardManager) GlobalApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                if(null != administrationCode) {
                    administrationCode.setPrimaryClip(ClipData.newPlainText(null,mTvSubRight.getText()));
                }
                return false;
            });
        } else {
            mTvSubRight.setTextIsSelectable(false);
            mTvSubRight.setEnabled(false);
        }

        // The beta badge may be absent from the layout, so it is only touched when it was found.
        if(mBetaView != null){
            mBetaView.setVisibility(data.isBeta() ? View.VISIBLE : View.GONE);
        }
    }

}
