/*
 * Wraps an EditText with a clear button that is visible only while the text is non-empty and
 * empties the field when tapped. A text watcher also cuts the text back to mMaxNum characters
 * after each change. Both constructors inflate the layout and attach the listeners, and setMaxNum
 * applies only to later edits.
 */
package com.android.bc.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.bc.R;

public class BaseClearEdit extends LinearLayout {

    public static final String TAG = "BaseClearEdit";
    private EditText mEditText;
    private ImageView mClearImageView;
    /**
     * Maximum number of characters kept by the watcher; 31 by default.
     */
    private int mMaxNum = 31;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public BaseClearEdit(Context context) {
        super(context);
        this.mContext = context;
        findViews();
    }

    public BaseClearEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        findViews();
    }

    public void findViews() {

        mLayoutInflater = LayoutInflater.from(mContext);
        // Inflated without a parent and then added with MATCH_PARENT params, so the wrapper sets
        // the child's size.
        LinearLayout inflayout = (LinearLayout) mLayoutInflater.inflate(R.layout.base_with_clear_edit_layout, null, false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(inflayout, layoutParams);

        mEditText = inflayout.findViewById(R.id.clearedit_item_edit);
        mClearImageView = inflayout.findViewById(R.id.clearedit_item_clear_button);

        setListener();

    }

    public void setListener() {

        mClearImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also triggers onTextChanged, which hides the button as well.
                mEditText.setText("");
                mClearImageView.setVisibility(View.INVISIBLE);
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp = "";
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!mEditText.getText().toString().equals("")) {
                    mClearImageView.setVisibility(View.VISIBLE);
                } else {
                    mClearImageView.setVisibility(View.INVISIBLE);
                }
                // Keeps the new text so afterTextChanged can measure it.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = mEditText.getSelectionStart();
                selectionEnd = mEditText.getSelectionEnd();
                // Example with 31 as the limit: pasting up to 40 characters deletes characters 31
                // to 39, puts the text back and moves the cursor to position 31; the setText call
                // re-enters this watcher, but the length is then within the limit, so it stops
                // there.
                if (temp.length() > mMaxNum) {
                    s.delete(mMaxNum, temp.length());
                    mEditText.setText(s);
                    int tempSelection = s.length();
                    mEditText.setSelection(tempSelection);
                }
            }
        });

    }

    public EditText getEditText() {

        return mEditText;
    }


    public ImageView getClearImageView() {

        return mClearImageView;
    }

    public void setMaxNum(int maxNum) {

        mMaxNum = maxNum;
    }

    public int getMaxNum() {

        return mMaxNum;
    }

}
