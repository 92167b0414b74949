/*
 * Builds dialogs from a custom inflated layout instead of the stock AlertDialog views. The layout
 * is chosen once during construction from the vertical and left flags. Every setter writes
 * straight into the title, message and button views and returns the builder for chaining. Buttons
 * stay hidden until a positive or negative setter shows them; their click handlers call the
 * listener and then dismiss the dialog stored by create(). A layout listener picks centered or
 * start alignment depending on whether the texts fit on one line.
 */
package com.android.bc.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class BCDialogBuilder extends AlertDialog.Builder {

    private AlertDialog mDialog;
    private View containerView;
    private TextView cancelButton;
    private TextView saveButton;
    private TextView titleTv;
    private TextView messageTv;
    private boolean verticalButton;
    private boolean left;
    private boolean messageLeftAlign;
    /**
     * Confirm button text colour; a constructor argument or setConfirmColor can replace the blue
     * default, and initView applies it.
     */
    private int okColor = Utility.getResColor(R.color.common_blue_text);

    public BCDialogBuilder(Context context) {
        super(context);
        init();
    }

    public BCDialogBuilder(Context context, boolean verticalButton) {
        super(context);
        this.verticalButton = verticalButton;
        init();
    }

    public BCDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public BCDialogBuilder(Context context, boolean left, int okColor) {
        super(context);
        this.left = left;
        this.okColor = okColor;
        init();
    }

    /**
     * Vertical buttons take precedence over left alignment. Both flags must be set before this
     * runs, which is why the constructors assign them first.
     */
    private void init() {
        if (verticalButton) {
            containerView = LayoutInflater.from(getContext()).inflate(R.layout.common_dialog_layout_vertical, null);
        } else {
            containerView = LayoutInflater.from(getContext()).inflate(left ? R.layout.common_dialog_layout_left : R.layout.common_dialog_layout, null);
        }
        // Makes the base builder use this layout as the dialog's content.
        setView(containerView);
        initView(containerView);
    }

    private void initView(View containerView) {
        messageTv = (TextView) containerView.findViewById(R.id.message_tv);
        // Runs on every layout pass of the message view; titleTv is assigned further down but is
        // set before the listener can fire.
        messageTv.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            TextPaint messagePaint = messageTv.getPaint();
            messagePaint.setTextSize(messageTv.getTextSize());
            // Width of the whole text on one line, compared with the view's width: 300 px of text
            // in a 250 px view does not fit, so both views become start-aligned.
            int messageTextWidth = (int) messagePaint.measureText(messageTv.getText().toString());
            TextPaint titlePaint = titleTv.getPaint();
            titlePaint.setTextSize(titleTv.getTextSize());
            int titleTextWidth = (int) titlePaint.measureText(titleTv.getText().toString());
            if (messageTextWidth <= messageTv.getWidth() && titleTextWidth <= titleTv.getWidth()) {
                // When both fit, the title is centered, and the message is too unless
                // setMessageWithLeftAlign asked for start alignment.
                messageTv.setGravity(messageLeftAlign ? Gravity.START : Gravity.CENTER);
                titleTv.setGravity(Gravity.CENTER);
            } else {
                messageTv.setGravity(Gravity.START);
                titleTv.setGravity(Gravity.START);
            }
        });
        cancelButton = (TextView) containerView.findViewById(R.id.cancel_button);
        saveButton = (TextView) containerView.findViewById(R.id.sure_button);
        saveButton.setTextColor(okColor);
        titleTv = (TextView) containerView.findViewById(R.id.title);
        // Both buttons start hidden; only the button setters make them visible.
        cancelButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
    }

    public BCDialogBuilder setMovementMethod(MovementMethod movementMethod) {
        messageTv.setMovementMethod(movementMethod);
        return this;
    }

    public BCDialogBuilder setMessage(int messageId) {
        messageTv.setVisibility(View.VISIBLE);
        messageTv.setText(messageId);
        return this;
    }

    public BCDialogBuilder setMessage(int messageId, int color, boolean isBold) {
        messageTv.setVisibility(View.VISIBLE);
        messageTv.setText(messageId);
        messageTv.setTextColor(color);
        if (isBold) {
            messageTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        return this;
    }

    public BCDialogBuilder setMessage(CharSequence message, int unit, float size, int color) {
        messageTv.setVisibility(View.VISIBLE);
        messageTv.setText(message);
        messageTv.setTextSize(unit, size);
        messageTv.setTextColor(color);
        return this;
    }

    /**
     * Also updates okColor so that the stored value matches the button.
     */
    public BCDialogBuilder setConfirmColor(int color) {
        saveButton.setTextColor(color);
        okColor = color;
        return this;
    }

    public BCDialogBuilder setMessage(CharSequence message) {
        messageTv.setVisibility(View.VISIBLE);
        messageTv.setText(message);
        return this;
    }

    public BCDialogBuilder setMessageWithLeftAlign(CharSequence message) {
        messageTv.setVisibility(View.VISIBLE);
        messageTv.setText(message);
        messageTv.setGravity(Gravity.START);
        // The flag keeps the layout listener from re-centering the message.
        messageLeftAlign = true;
        return this;
    }

    public BCDialogBuilder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(text);
        // mDialog is null until create() runs, and the base Builder's show() goes through
        // create(). The listener runs before the dialog is dismissed.
        saveButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(mDialog, Dialog.BUTTON_POSITIVE);
            }
            if (mDialog != null) {
                mDialog.dismiss();
            }
        });
        return this;
    }

    public BCDialogBuilder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(textId);
        saveButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(mDialog, Dialog.BUTTON_POSITIVE);
            }
            if (mDialog != null) {
                mDialog.dismiss();
            }
        });
        return this;
    }

    public BCDialogBuilder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(textId);
        cancelButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(mDialog, Dialog.BUTTON_NEGATIVE);
            }
            if (mDialog != null) {
                mDialog.dismiss();
            }
        });
        return this;
    }

    public BCDialogBuilder setNegativeButton(int textId, final DialogInterface.OnClickListener listener, boolean defaultBlue) {
        // Applies the common blue colour, then uses the two-argument form for the text, visibility
        // and listener.
        cancelButton.setTextColor(Utility.getResColor(R.color.common_blue_text));
        return setNegativeButton(textId, listener);
    }

    /**
     * Takes a colour resource id and resolves it, unlike setConfirmColor, which takes a colour
     * value.
     */
    public BCDialogBuilder setNegativeColor(int color) {
        cancelButton.setTextColor(Utility.getResColor(color));
        return this;
    }

    public BCDialogBuilder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(text);
        cancelButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(mDialog, Dialog.BUTTON_NEGATIVE);
            }
            if (mDialog != null) {
                mDialog.dismiss();
            }
        });
        return this;
    }

    public BCDialogBuilder setTitle(int textId) {
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(textId);
        return this;
    }

    public BCDialogBuilder setTitle(int textId, int unit, float size, int color) {
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(textId);
        titleTv.setTextSize(unit, size);
        titleTv.setTextColor(color);
        return this;
    }


    public BCDialogBuilder setTitle(CharSequence title) {
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(title);
        return this;
    }

    @Override
    public AlertDialog create() {
        // A title left empty stays hidden, whatever visibility a setter gave it earlier.
        int visibility = TextUtils.isEmpty(titleTv.getText()) ? View.GONE : View.VISIBLE;
        titleTv.setVisibility(visibility);

        mDialog = super.create();
        // An empty ColorDrawable is transparent, so only the custom layout is drawn. The window
        // fills the screen, and taps outside do not cancel the dialog.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.setCanceledOnTouchOutside(false);
        return mDialog;
    }

    /**
     * Gives callers the message view for styling the setters do not cover.
     */
    public TextView getMessageTv() {
        return messageTv;
    }

    public BCDialogBuilder setSpanMessage(CharSequence message) {
        messageTv.setVisibility(View.VISIBLE);
        messageTv.setText(message);
        // LinkMovementMethod lets clickable spans in the message respond to taps.
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    public BCDialogBuilder setIsVertical(boolean isVertical) {
        verticalButton = isVertical;
        return this;
    }
}
