/*
 * Builds an AlertDialog holding two BaseClearEdit fields, a tip text and a description text, and
 * passes OK and Cancel taps to an EditDialogDelegate. The constructor inflates the content and
 * creates the dialog with no button handlers. findViews then masks the second field, sets
 * 31-character limits and empties the hints and tip. showDialog clears the fields and attaches the
 * button handlers after show, because AlertDialog buttons exist only once shown. Replacing those
 * handlers stops the dialog from closing on its own, so the delegate decides when to call
 * hideDialog. mData is a caller-owned payload.
 */
package com.android.bc.component;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.bc.R;

public class BaseEditDialogControl {

    /**
     * Mode values accepted by setEditTextType.
     */
    public static final int Edit_Mode_NORMAL = 0;
    public static final int Edit_Mode_PASSWORD = 1;
    private String TAG = "BaseEditDialogControl";
    protected View mContentLayout;
    protected BaseClearEdit mEditText1;
    protected BaseClearEdit mEditText2;
    protected TextView mTipTextView;
    protected TextView mDescriptTextView;
    private EditDialogDelegate mDelegate;
    protected Context mContext;
    /**
     * Opaque data for callers, set and read only through setData and getData.
     */
    protected Object mData;
    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;

    public BaseEditDialogControl(Context context) {

        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mContentLayout = inflater.inflate(R.layout.base_password_dailog, null);

        builder = new AlertDialog.Builder(mContext);
        builder.setTitle("");
        // Null listeners create the buttons; the real handlers are attached in showDialog.
        builder.setPositiveButton(R.string.common_dialog_ok_button, null);
        builder.setNegativeButton(R.string.common_dialog_cancel_button, null);
        alertDialog = builder.create();
        alertDialog.setView(mContentLayout);

        findViews();

    }

    public void showDialog() {

        mEditText1.getEditText().setText("");
        mEditText2.getEditText().setText("");
        mDescriptTextView.setText("");
        // After the clearing above both strings are empty, so the cursors go to position 0.
        String str1 = mEditText1.getEditText().getText().toString();
        String str2 = mEditText2.getEditText().getText().toString();
        mEditText1.getEditText().setSelection(str1.length());
        mEditText2.getEditText().setSelection(str2.length());

        alertDialog.show();

        // This listener replaces the dialog's own, so OK does not dismiss; with no delegate set,
        // OK does nothing and the dialog stays open.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (mDelegate != null) {

                // Clears the last message before the delegate checks the input again.
                mDescriptTextView.setText("");
                mDelegate.okClick(v);
            }
        });

        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
            if (mDelegate != null) {
                mDelegate.cancelClick(v);
            }
        });
    }

    public void setEditDialogDelegate(EditDialogDelegate delegate) {

        mDelegate = delegate;
    }

    public void hideDialog() {

        alertDialog.dismiss();
    }

    private void findViews() {

        mTipTextView = mContentLayout.findViewById(R.id.password_dialog_tip_textview);
        mEditText1 = mContentLayout.findViewById(R.id.password_dialog_new_editText);
        mEditText2 = mContentLayout.findViewById(R.id.password_dialog_confirm_editText);
        mDescriptTextView = mContentLayout.findViewById(R.id.password_dialog_descript_textview);

        mEditText1.getEditText().setTypeface(Typeface.SANS_SERIF);
        mEditText2.getEditText().setTypeface(Typeface.SANS_SERIF);
        // Only the second field is masked; the first keeps the input type from the layout.
        setEditTextType(mEditText2.getEditText(), Edit_Mode_PASSWORD);
        setEditText1Hint("");
        setEditText1MaxNum(31);
        setEditText2Hint("");
        setEditText2MaxNum(31);
        setTip("");

    }

    /**
     * Modes other than the two constants leave the input type unchanged.
     */
    public void setEditTextType(EditText editText, int mode) {

        if (mode == Edit_Mode_NORMAL) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (Edit_Mode_PASSWORD == mode) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    public void setEditText1MaxNum(int num) {

        mEditText1.setMaxNum(num);
    }

    public void setEditText1Hint(int resId) {

        // The span sets 12 dip over the whole hint, so only the hint is shrunk and typed text
        // keeps its size.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
        String str = mContext.getResources().getString(resId);
        SpannableString ss = new SpannableString(str);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditText1.getEditText().setHint(ss);
    }

    public void setEditText1Hint(String hint) {

        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
        SpannableString ss = new SpannableString(hint);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditText1.getEditText().setHint(ss);
    }

    public void setEditText2MaxNum(int num) {

        mEditText2.setMaxNum(num);
    }

    public void setEditText2Hint(int resId) {

        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
        String str = mContext.getResources().getString(resId);
        SpannableString ss = new SpannableString(str);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditText2.getEditText().setHint(ss);
        // The hint setters for the second field also reset its limit to 31, so setEditText2MaxNum
        // must be called after them to keep another value.
        mEditText2.setMaxNum(31);
    }

    public void setEditText2Hint(String hint) {

        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
        SpannableString ss = new SpannableString(hint);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditText2.getEditText().setHint(ss);
        mEditText2.setMaxNum(31);

    }

    public void setTip(int resId) {

        mTipTextView.setText(resId);
    }

    public void setTip(String tip) {

        mTipTextView.setText(tip);
    }

    public void setTitle(int resId) {

        alertDialog.setTitle(resId);
    }

    public void setTitle(String title) {

        alertDialog.setTitle(title);
    }

    public EditText getEditText1() {

        return mEditText1.getEditText();
    }

    public TextView getTipTextView() {

        return mTipTextView;
    }

    public EditText getEditText2() {

        return mEditText2.getEditText();
    }

    public TextView getDescriptTextView() {

        return mDescriptTextView;
    }

    /**
     * getButton gives the button only once the dialog has been shown.
     */
    public Button getOkButton() {

        return alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
    }

    public Button getCancelButton() {

        return alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
    }

    public AlertDialog getAlertDialog() {

        return alertDialog;
    }

    public Object getData() {

        return mData;
    }

    public void setData(Object data) {

        mData = data;
    }

    public interface EditDialogDelegate {

        public void okClick(View v);

        public void cancelClick(View v);
    }

}
