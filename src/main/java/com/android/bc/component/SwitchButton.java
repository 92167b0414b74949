/*
 * Implements an on/off switch as an image whose background drawable shows the state, with an
 * optional listener told about taps. Taps flip the state and call onOpen or onClose, while
 * setState changes the state and drawable without calling the listener.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.bc.R;

public class SwitchButton extends LinearLayout {
    /**
     * Starts false, so each constructor's init shows switch_off.
     */
    private boolean state = false;
    private ImageView switchButton;
    private SwitchButtonListener delegate;
    public SwitchButton(Context context) {
        super(context);
        // Inflating with this as parent attaches the layout and returns this, which init then
        // searches.
        init(LayoutInflater.from(context).inflate(R.layout.switch_button, this));
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(LayoutInflater.from(context).inflate(R.layout.switch_button, this));
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(LayoutInflater.from(context).inflate(R.layout.switch_button, this));
    }

    private void init(View view){
        switchButton = (ImageView) view.findViewById(R.id.switch_button);
        if(!state){
            switchButton.setBackgroundResource(R.drawable.switch_off);
        }else {
            switchButton.setBackgroundResource(R.drawable.switch_on);
        }
        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!state){
                    // The listener is called before the state flips, so getState inside onOpen or
                    // onClose still returns the old value.
                    if (delegate != null){
                        delegate.onOpen();
                    }
                    state = true;
                    switchButton.setBackgroundResource(R.drawable.switch_on);
                }else {
                    if (delegate != null){
                        delegate.onClose();
                    }
                    state = false;
                    switchButton.setBackgroundResource(R.drawable.switch_off);
                }
            }
        });
    }

    public boolean getState() {
        return state;
    }

    /**
     * Changes made here skip the listener, so onOpen and onClose fire only from clicks on the
     * image.
     */
    public void setState(boolean state) {
        this.state = state;
        if(state){
            switchButton.setBackgroundResource(R.drawable.switch_on);
        }else {
            switchButton.setBackgroundResource(R.drawable.switch_off);
        }
    }

    /**
     * There is a single listener, and setting another replaces it. Null turns callbacks off, since
     * the click handler checks for it.
     */
    public void setSwitchButtonListener(SwitchButtonListener delegate){
        this.delegate =  delegate;
    }
    public interface SwitchButtonListener{
        void onOpen();
        void onClose();
    }
}
