/*
 * Binds an EditItem to a settings row with a title, an edit field, an optional red dot and a
 * bottom line. Each bind creates two text watchers and stores them on the item. An earlier bind's
 * watchers can then be removed before the stored text is written back, and the focus listener can
 * detach them later. The watchers are attached only while the field has focus, so typing reports
 * the text to the shared item listener under the TEXT key and saves it into the item.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.TextWatcher.PwSingleByteFilterWatcher;
import com.android.bc.deviceList.bean.EditItem;
import com.android.bc.util.Utility;

public class EditItemHolder extends RemoteViewHolder<EditItem> {
    /**
     * Bundle key under which the field's whole current text is sent with each item event.
     */
    public static final String TEXT = "TEXT";
    private TextView mTvRemoteEdit;
    private View mEditLinearLayout;
    private EditText mEdtRemoteCommon;
    private TextView mTvRedDot;
    private View mRlRemoteEditBg;
    private View bottomLineView;

    private EditItem mData;
    /**
     * Set from the adapter position each time the field gains focus.
     */
    private int focusPosition;

    public EditItemHolder(View itemView) {
        super(itemView);
        findView(itemView);
    }

    @Override
    public void bindViewData(EditItem data) {
        mData = data;
        bottomLineView.setBackgroundResource(data.isBottomLineFill() ? R.color.card_color_background:R.drawable.divide_line_setting);
        // With the flag off, the background is left as the layout or an earlier bind set it.
        if(data.isBgOpaque()){
            mRlRemoteEditBg.setBackgroundColor(Utility.getIsNightMode() ? 0xFF2A2A2B : Color.WHITE);
        }
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Fires on every edit and reports the full text, not the changed range, with the
            // item's tag; the false flag is passed unchanged.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("onTextChanged", "length = " + s.length());

                Bundle args = new Bundle();
                args.putString(TEXT, s.toString());
                Log.d("data = ", data.getIndex() + "");
                mListener.onItemEvent(data.getTag(), false, args);
            }

            // Saving the text into the item is what lets a later bind restore it.
            @Override
            public void afterTextChanged(Editable s) {

                data.setInputText(s.toString());
            }

        };

        // Limits input through PwSingleByteFilterWatcher using the item's maximum length. Reports
        // of illegal content are ignored here.
        TextWatcher textWatcher2 = new PwSingleByteFilterWatcher(data.getMaxLen()) {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
            }

            @Override
            public void onShowIllegalContent(boolean isLong, String toastMsg, boolean isContainIllegalByte) {
                // Nothing to do
            }
        };

        // Removing the watchers from the earlier bind first means the restoring setText below is
        // not echoed back as a user edit.
        if (data.getWatcher() instanceof TextWatcher) {
            mEdtRemoteCommon.removeTextChangedListener((TextWatcher) data.getWatcher());
        }
        if (data.getWatcher2() instanceof TextWatcher) {
            mEdtRemoteCommon.removeTextChangedListener((TextWatcher) data.getWatcher2());
        }
        mEdtRemoteCommon.setText(TextUtils.isEmpty(data.getInputText()) ? "" : data.getInputText());
        // Stored so that focus loss, or the next bind of this item, can find and remove exactly
        // these watchers.
        data.setWatcher(textWatcher);
        mData.setWatcher2(textWatcher2);
        // A rebind while the field already has focus gets no new focus event, so the watchers are
        // attached here instead.
        if (mEdtRemoteCommon.hasFocus()) {
            mEdtRemoteCommon.addTextChangedListener(textWatcher);
            mEdtRemoteCommon.addTextChangedListener(textWatcher2);
        }

        // Built once per bind; it is used only when the item's filter is non-null, and an empty
        // array clears all filters.
        InputFilter[] inputFilters = new InputFilter[]{data.getInputFilter()};
        mEdtRemoteCommon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (data.getInputFilter() != null) {
                        mEdtRemoteCommon.setFilters(inputFilters);
                    } else {
                        mEdtRemoteCommon.setFilters(new InputFilter[0]);
                    }

                    focusPosition = getAdapterPosition();
                    if (focusPosition == getAdapterPosition()) {
                        mEdtRemoteCommon.setSelection(mEdtRemoteCommon.getText().length());
                    }

                    // Attached on each focus gain and removed on focus loss, so only one pair is
                    // active per focus period.
                    mEdtRemoteCommon.addTextChangedListener(textWatcher);
                    mEdtRemoteCommon.addTextChangedListener(textWatcher2);
                } else {
                    // Filters apply only while editing, and removing the watchers stops later
                    // programmatic text changes from raising events.
                    mEdtRemoteCommon.setFilters(new InputFilter[0]);

                    if (data.getWatcher() instanceof TextWatcher) {
                        mEdtRemoteCommon.removeTextChangedListener((TextWatcher) data.getWatcher());
                    }
                    if (data.getWatcher2() instanceof TextWatcher) {
                        mEdtRemoteCommon.removeTextChangedListener((TextWatcher) data.getWatcher2());
                    }
                }

                // The outer listener hears both gain and loss of focus, after the watchers are
                // updated.
                if(mFocusChangeListener != null){
                    mFocusChangeListener.onFocusChange(hasFocus);
                }
            }
        });

        mTvRemoteEdit.setText(mData.getTitle());

        // Passwords are masked, number items get a numeric keyboard, and other text is shown
        // unmasked with the visible-password variation.
        if (data.isPassword()) {
            mEdtRemoteCommon.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else if(data.isNumberType()) {
            mEdtRemoteCommon.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            mEdtRemoteCommon.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        mEdtRemoteCommon.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);

        mEdtRemoteCommon.setHint(data.getHint());
        // A forbidden item keeps showing its text but cannot be focused or edited.
        mEdtRemoteCommon.setEnabled(!data.isForbidEdit());

        // Puts the caret after the restored text, for example at 5 for a five-character value.
        mEdtRemoteCommon.setSelection(mEdtRemoteCommon.getText().length());

        mTvRedDot.setVisibility(data.isShowRedDot() ? View.VISIBLE : View.GONE);

        // Taps on the row container go to the item's own click listener, apart from the field's
        // focus handling.
        mEditLinearLayout.setOnClickListener(data.getOnClickListener());
    }

    private void findView(View itemView) {
        mEditLinearLayout = itemView.findViewById(R.id.remote_edit_ll);
        mRlRemoteEditBg = itemView.findViewById(R.id.rl_remote_edit_bg);
        mTvRemoteEdit = (TextView) itemView.findViewById(R.id.tv_remote_edit);
        mTvRedDot = (TextView) itemView.findViewById(R.id.tv_remote_edit_red_dot);
        mEdtRemoteCommon = (EditText) itemView.findViewById(R.id.edt_remote_common);
        bottomLineView = itemView.findViewById(R.id.v_remote_edt_line);
    }
}
