/*
 * Binds one row of a list of found devices to an AddDeviceItem1: its name, an optional error line,
 * and an add button whose look and clickability follow addStatus 0 to 4. setAddButton styles the
 * button for each code, then sets the dot colour, the mask and the click listener from the same
 * code. The item is stored as the button's tag alongside the listener.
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

public class AddDeviceHolder1 extends AbsViewHolder<AddDeviceItem1> {
    private ImageView mIconAddDevice;
    private TextView mTvName;
    private View mErrorView;
    private TextView mTvError;
    private View mVDot;
    private TextView mTvAdd;
    private AnimationDrawable mAnimationDrawable;
    private ImageView mImProgress;
    private View mMask;

    public AddDeviceHolder1(View v) {
        super(v);
        findViews(v);
    }

    @Override
    public void bindViewData(AddDeviceItem1 item) {
        setAddButton(item);
        mTvName.setText(item.getName());
        // An empty or null error hides the error row, so a reused holder drops an earlier message.
        boolean isError = !TextUtils.isEmpty(item.getError());
        mErrorView.setVisibility(isError ? View.VISIBLE : View.GONE);
        if (isError) {
            mTvError.setText(item.getError());
        }
    }

    private void setAddButton(AddDeviceItem1 item) {
        switch (item.getAddStatus()) {
            case 0:
                mTvAdd.setBackgroundResource(R.drawable.home_pir_div);
                mTvAdd.setTextColor(Utility.getResColor(R.color.white));
                mTvAdd.setText(R.string.add_device_page_add_by_ip);
                mTvAdd.setText(Utility.getResString(R.string.common_add));
                mImProgress.setVisibility(View.GONE);
                break;
            case 1:
                mTvAdd.setBackgroundResource(R.drawable.home_pir_boder);
                mTvAdd.setTextColor(Utility.getResColor(R.color.common_blue));
                mTvAdd.setText(Utility.getResString(R.string.common_add));
                mImProgress.setVisibility(View.GONE);
                break;
            // Code 2 shows the added label on a transparent background with day/night text colour;
            // code 3 shows an upgrade label in blue.
            case 2:
                mTvAdd.setBackgroundColor(Color.parseColor("#00000000"));
                mTvAdd.setTextColor(Utility.getIsNightMode()?0xffe1e1e1:0xff333333);
                mTvAdd.setText(Utility.getResString(R.string.common_added));
                mImProgress.setVisibility(View.GONE);
                break;
            case 3:
                mTvAdd.setBackgroundColor(Color.parseColor("#00000000"));
                mTvAdd.setTextColor(Utility.getResColor(R.color.common_blue_text));
                mTvAdd.setText(R.string.common_view_upgrade_button);
                mImProgress.setVisibility(View.GONE);
                break;
            // Code 4 blanks the text and shows the progress image; its text colour is not set, so
            // the last colour stays.
            case 4:
                mTvAdd.setBackgroundResource(R.drawable.home_pir_div);
                mTvAdd.setText("");
                mImProgress.setVisibility(View.VISIBLE);
                // Null when the progress image has no background; findViews casts whatever
                // background it has.
                if (mAnimationDrawable != null) {
                    mAnimationDrawable.start();
                }
                break;
        }
        // Only code 1 gets the yellow dot and the mask over the row; every other value, including
        // unknown ones, gets the red dot and no mask.
        mVDot.setBackgroundResource(item.getAddStatus() == 1 ? R.drawable.yellow_circle_small : R.drawable.red_circle_small);
        mMask.setVisibility(1 == item.getAddStatus() ? View.VISIBLE: View.GONE);

        // Only codes 0 and 3 are clickable; other codes set the listener and tag to null, so a
        // reused row does not act for an earlier item.
        boolean show = item.getAddStatus() == 0
                || item.getAddStatus() == 3;
        mTvAdd.setOnClickListener(show ?item.getLisenter():null);
        mTvAdd.setTag(show ?item:null);
    }

    @Override
    public void bindViewData(AddDeviceItem1 item, Payload payload) {

    }


    private void findViews(View view) {
        mIconAddDevice = (ImageView) view.findViewById(R.id.icon_add_device);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mErrorView = view.findViewById(R.id.ll_error);
        mTvError = (TextView) view.findViewById(R.id.tv_error);
        mVDot = view.findViewById(R.id.v_dot);
        mTvAdd = (TextView) view.findViewById(R.id.tv_add);
        mImProgress = (ImageView) view.findViewById(R.id.im_progress);
        mAnimationDrawable = (AnimationDrawable) mImProgress.getBackground();
        mMask = view.findViewById(R.id.mask);
        // The mask is half-transparent (alpha 0x88), black at night and white by day, chosen once
        // when the holder is created.
        mMask.setBackgroundColor(Utility.getIsNightMode()?0x88000000:0x88ffffff);
    }

    @Override
    public void onViewDetachedFromWindow(AddDeviceItem1 item) {

    }
}
