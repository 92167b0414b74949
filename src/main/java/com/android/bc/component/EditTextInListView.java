package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that keeps its touches while it sits in a scrolling list: the list would otherwise
 * take a drag inside the field as a scroll, and the cursor could not be moved.
 */
public class EditTextInListView extends AppCompatEditText {

    public EditTextInListView(Context context) {
        super(context);
    }

    public EditTextInListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextInListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        if (parent != null) {
            int action = event.getActionMasked();
            boolean keep = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
            parent.requestDisallowInterceptTouchEvent(keep && hasFocus());
        }
        return super.dispatchTouchEvent(event);
    }
}
