/*
 * Binds a device row in a selection list. The row has a name whose color and weight depend on the
 * item's text style and on night mode, an optional message line, an optional divider, and a select
 * button whose look follows the item's select type. The item is stored on bind so that a row tap,
 * handled by this holder, goes to the item's listener only when the item is selectable.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.SelDeviceItem;
import com.android.bc.util.Utility;

public class SelDeviceHolder extends AbsViewHolder<SelDeviceItem> implements View.OnClickListener {

    private View selBtn;
    private SelDeviceItem data;

    public SelDeviceHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindViewData(SelDeviceItem data) {
        this.data = data;

        selBtn = getView(R.id.sel_device_btn);
        ((View) getView(R.id.item_divide)).setVisibility(data.isHasDivide() ? View.VISIBLE : View.GONE);

        itemView.setOnClickListener(this);

        setSelBtnView(data);

        TextView name = (TextView) getView(R.id.sel_device_name);
        setTextViewStyle(data, name);
        name.setText(data.name);
        TextView tvItemMsg = (TextView) getView(R.id.tv_item_msg);
        // A null or empty message collapses the message line with GONE.
        if(TextUtils.isEmpty(data.getMsg())){
            tvItemMsg.setVisibility(View.GONE);
        }else{
            tvItemMsg.setVisibility(View.VISIBLE);
            tvItemMsg.setText(data.getMsg());
        }

    }

    @Override
    public void bindViewData(SelDeviceItem data, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(SelDeviceItem data) {

    }

    // Select types: 2 hides the button, -1 disabled, 0 not selected, 1 selected
    private void setSelBtnView(SelDeviceItem data) {
        // A hidden button uses INVISIBLE, so the row keeps the button's space. The early return
        // skips the background switch below.
        if(data.getSelectType() == SelDeviceItem.SELECT_TYPE_HIDE){
            selBtn.setVisibility(View.INVISIBLE);
            return;
        }

        selBtn.setVisibility(View.VISIBLE);
        // A select type that matches none of these cases leaves the background unchanged, which on
        // a recycled holder is whatever the previous item set.
        switch (data.getSelectType()){
            case SelDeviceItem.SELECT_TYPE_DISABLE:
                selBtn.setBackgroundResource(R.drawable.sel_device_disabled);
                break;
            case SelDeviceItem.SELECT_TYPE_UNSELECTED:
                selBtn.setBackgroundResource(R.drawable.hdd_disselected);
                break;

            case SelDeviceItem.SELECT_TYPE_SELECTED:
                selBtn.setBackgroundResource(R.drawable.hdd_selected);
                break;
        }

    }

    private void setTextViewStyle(SelDeviceItem data, TextView name) {
        // Light black and gray share one color pair. Gray dark is lighter than gray by day
        // (0xFFCCCCCC against 0xFF777777) but darker at night (0xFF777777 against 0xFF999999). A
        // style that matches no case keeps the previous color and typeface.
        switch (data.getTextStyle()){
            case SelDeviceItem.TEXTMATE_BOLD:
                name.setTextColor(Utility.getIsNightMode() ? 0xFFe1e1e1 : 0xFF333333);
                name.setTypeface(null, Typeface.BOLD);
                break;

            case SelDeviceItem.TEXTMATE_LIGHT_BLACK:
            case SelDeviceItem.TEXTMATE_GRAY:
                name.setTextColor(Utility.getIsNightMode() ? 0xFF999999 : 0xFF777777);
                name.setTypeface(null, Typeface.NORMAL);
                break;

            case SelDeviceItem.TEXTMATE_GRAY_DARK:
                name.setTextColor(Utility.getIsNightMode() ? 0xFF777777 : 0xFFCCCCCC);
                name.setTypeface(null, Typeface.NORMAL);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on rows that are not selectable are ignored, even though the click listener is
        // attached.
        if(data.isSelectable()){
            data.getListener().onClick(v);
        }
    }
}
