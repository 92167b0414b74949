/*
 * Binds a settings row meant for longer right-hand text, with the same title, divider,
 * explanation, left icon and copy-on-long-press handling as the short row, plus a red dot. Here
 * the arrow collapses with GONE, and a missing left icon only clears the image. The click listener
 * is set or cleared on every bind, so a recycled row does not keep the tap handler of an earlier
 * item.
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
import com.android.bc.deviceList.bean.RemoteSubItemWithLongContent;
import com.android.bc.global.GlobalApplication;

public class RemoteSubHolderWithLongContent extends RemoteViewHolder<RemoteSubItemWithLongContent> {

    private TextView mTvRemoteSub;
    private TextView mTvSubRight;
    private View mVRemoteSubLine;
    private final TextView mTvExplain;
    private final View mImRight;
    private ImageView mTextLeftImageView;

    public RemoteSubHolderWithLongContent(View itemView) {
        super(itemView);
        mTvRemoteSub = itemView.findViewById(R.id.tv_remote_sub);
        mTvSubRight = itemView.findViewById(R.id.tv_sub_right);
        mVRemoteSubLine = itemView.findViewById(R.id.v_remote_sub_line);
        mImRight = itemView.findViewById(R.id.right_image_button);
        mTvExplain = itemView.findViewById(R.id.tv_explain);
        mTextLeftImageView = itemView.findViewById(R.id.text_left_iamge_view);
    }

    @Override
    public void bindViewData(final RemoteSubItemWithLongContent data) {
        // Bottom Line
        mVRemoteSubLine.setBackgroundResource(
                data.isBottomLineFill() ? R.color.card_color_background : R.drawable.divide_line_setting);

        mTvRemoteSub.setText(data.getTitle());
        mTvSubRight.setText(data.getRightText());

        // Right normal image
        mImRight.setVisibility(data.isHideNext() ? View.GONE : View.VISIBLE);

        // With -1 the image is cleared, but the view's visibility is left unchanged.
        if(-1 != data.getTextLeftDrawable()) {
            mTextLeftImageView.setImageResource(data.getTextLeftDrawable());
        } else {
            mTextLeftImageView.setImageDrawable(null);
        }

        // Click listener
        if(null != mListener && !data.isHideNext()) {
            itemView.setOnClickListener(v -> mListener.onItemEvent(data.getTag(), false, null));
        } else {
            itemView.setOnClickListener(null);
        }

        // Explain content
        if (!TextUtils.isEmpty(data.getExplain())) {
            mTvExplain.setVisibility(View.VISIBLE);
            mTvExplain.setText(data.getExplain());
        } else {
            mTvExplain.setVisibility(View.GONE);
        }

        // A long press copies the current right-hand text as plain text with no label. Returning
        // false lets the view's default long-press handling continue after the copy.
        if(data.isCopy()) {
            mTvSubRight.setEnabled(true);
            mTvSubRight.setTextIsSelectable(true);
            mTvSubRight.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager administrationCode = (ClipboardManager) GlobalApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                    if(null != administrationCode) {
                        administrationCode.setPrimaryClip(ClipData.newPlainText(null,mTvSubRight.getText()));
                    }
                    return false;
                }
            });
        } else {
            mTvSubRight.setTextIsSelectable(false);
            mTvSubRight.setEnabled(false);
        }

        // The red-dot view is looked up on each bind rather than cached. INVISIBLE keeps its space
        // in the layout while it is hidden.
        View viewRed = itemView.findViewById(R.id.v_red);
        viewRed.setVisibility(data.isShowRedDot() ? View.VISIBLE : View.INVISIBLE);
    }

}
