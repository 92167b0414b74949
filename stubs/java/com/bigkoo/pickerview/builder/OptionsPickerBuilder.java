// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry here serves.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

/**
 * Collects the settings of an option picker and creates it with {@link #build()}.
 */
public class OptionsPickerBuilder {

    private final Context mContext;
    private final OnOptionsSelectListener mOptionsSelectListener;
    private String mSubmitText;
    private String mCancelText;
    private int mOption1;
    private int mOption2;
    private int mLayoutRes;
    private CustomListener mCustomListener;
    private int mBgColor = Color.WHITE;
    private int mTextColorOut = 0xFFA8A8A8;
    private int mTextColorCenter = 0xFF2A2A2A;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        mContext = context;
        mOptionsSelectListener = listener;
    }

    public OptionsPickerBuilder setSubmitText(String text) {
        mSubmitText = text;
        return this;
    }

    public OptionsPickerBuilder setCancelText(String text) {
        mCancelText = text;
        return this;
    }

    public OptionsPickerBuilder setSelectOptions(int option1, int option2) {
        mOption1 = option1;
        mOption2 = option2;
        return this;
    }

    /**
     * Replaces the default title bar with the caller's layout; the wheels are placed below it.
     */
    public OptionsPickerBuilder setLayoutRes(int res, CustomListener listener) {
        mLayoutRes = res;
        mCustomListener = listener;
        return this;
    }

    public OptionsPickerBuilder setBgColor(int color) {
        mBgColor = color;
        return this;
    }

    public OptionsPickerBuilder setTextColorOut(int color) {
        mTextColorOut = color;
        return this;
    }

    public OptionsPickerBuilder setTextColorCenter(int color) {
        mTextColorCenter = color;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        OptionsPickerView<T> pickerView = new OptionsPickerView<>(mContext, mOptionsSelectListener,
                mLayoutRes, mCustomListener, mSubmitText, mCancelText, mBgColor, mTextColorOut, mTextColorCenter);
        pickerView.setSelectOptions(mOption1, mOption2);
        return pickerView;
    }
}
