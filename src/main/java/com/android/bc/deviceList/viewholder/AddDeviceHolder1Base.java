/*
 * Binds one add-device row: a name, an optional error line and an action button whose look, text
 * and enabled state follow the item's add status. bindViewData fills in the texts and hands off to
 * setAddButton, which styles the button for each status and then sets the progress image, dot
 * colour, row enablement and mask together. textBeforeProcessing keeps the button label across
 * binds, so a label blanked while the progress animation shows can be restored later.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.AddDeviceItem1;
import com.android.bc.util.Utility;

public class AddDeviceHolder1Base extends AbsViewHolder<AddDeviceItem1> {

    private View mVDot;
    private View mLlError;

    private TextView mTvName;
    private TextView mTvError;
    private TextView mTvAdd;

    private ImageView mImProgress;
    private AnimationDrawable mAnimationDrawable;

    private View mMask;

    /**
     * Holds the label that status 4 blanks from the button; status 1 reads it back when the item
     * gives no button name and the button is still empty.
     */
    private CharSequence textBeforeProcessing;

    public AddDeviceHolder1Base(View itemView) {
        super(itemView);
        findViews(itemView);
    }

    @Override
    public void bindViewData(AddDeviceItem1 data) {
        setAddButton(data);
        mTvName.setText(data.getName());


        // A null or empty error hides the error row; otherwise the row's text is replaced, so a
        // recycled row does not keep an older message.
        boolean bNeedError = !TextUtils.isEmpty(data.getError());
        mLlError.setVisibility(bNeedError ? View.VISIBLE : View.GONE);
        if (bNeedError) {
            mTvError.setText(data.getError());
        }
    }

    @Override
    public void bindViewData(AddDeviceItem1 model, Payload payload) {
    }

    /**
     * Only statuses 0 to 4 restyle the button; any other value keeps its previous look but still
     * runs the shared updates after the switch.
     */
    private void setAddButton(AddDeviceItem1 data) {
        int state = data.getAddStatus();
        switch (state) {
            case 0:
                mTvAdd.setBackgroundResource(R.drawable.round_corner_button_gradient_blue);
                mTvAdd.setTextColor(Utility.getResColor(R.color.white));
                mTvAdd.setText(R.string.add_device_page_add_by_ip);
                mTvAdd.setText(Utility.getResString(R.string.common_bind_view));
                break;
            case 1:
                String btnName = data.getBtnName();
                if (!TextUtils.isEmpty(btnName)) {
                    mTvAdd.setText(btnName);
                } else if (TextUtils.isEmpty(mTvAdd.getText()) && !TextUtils.isEmpty(textBeforeProcessing)) {
                    mTvAdd.setText(textBeforeProcessing);
                }
                break;
            case 2:
                mTvAdd.setBackgroundColor(Color.parseColor("#00000000"));
                mTvAdd.setTextColor(Utility.getIsNightMode()
                        ? 0xffe1e1e1
                        : 0xff333333);
                mTvAdd.setText(Utility.getResString(R.string.base_bind_camera_camera_bound_state));

                break;
            case 4:
                mTvAdd.setBackgroundResource(R.drawable.round_corner_button_gradient_blue);
                // Only non-empty text is saved, so binding status 4 twice does not overwrite the
                // saved label with the blank one.
                CharSequence text = mTvAdd.getText();
                if(!TextUtils.isEmpty(text)){
                    textBeforeProcessing = text;
                    mTvAdd.setText("");
                }

                if (null != mAnimationDrawable)
                    mAnimationDrawable.start();
                break;
            case 3:
                mTvAdd.setBackgroundResource(R.drawable.round_corner_ring_blue);
                mTvAdd.setTextColor(Utility.getResColor(R.color.common_blue_text));
                mTvAdd.setText(R.string.common_view_upgrade_button);
                break;
            default:
                break;
        }


        mImProgress.setVisibility(state == 4 ? View.VISIBLE : View.GONE);


        mVDot.setBackgroundResource(state == 1 ? R.drawable.yellow_circle_small : R.drawable.red_circle_small);

        // Only statuses 0 and 3 leave the row clickable; status 1 also lays the mask over it and
        // turns the dot yellow.
        mItemView.setEnabled(state == 0 || state == 3);
        mMask.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
    }

    private void findViews(View view) {
        mVDot = view.findViewById(R.id.v_dot);
        mLlError = view.findViewById(R.id.ll_error);
        mTvName = view.findViewById(R.id.tv_name);
        mTvError = view.findViewById(R.id.tv_error);
        mTvAdd = view.findViewById(R.id.tv_add);

        mImProgress = view.findViewById(R.id.im_progress);
        // The cast requires the progress image's background in the layout to be an
        // AnimationDrawable; otherwise the constructor throws ClassCastException.
        mAnimationDrawable = (AnimationDrawable) mImProgress.getBackground();

        mMask = view.findViewById(R.id.mask);
        // The mask colour is chosen once, when the holder is created: semi-transparent dark in
        // night mode and semi-transparent light otherwise.
        mMask.setBackgroundColor(Utility.getIsNightMode()
                ? 0x88000000
                : 0x88FFFFFF);
    }

    @Override
    public void onViewDetachedFromWindow(AddDeviceItem1 model) {
    }
}
