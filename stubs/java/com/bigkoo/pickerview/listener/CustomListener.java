// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry here serves.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Called once with the inflated custom layout so the caller can bind its own views.
 */
public interface CustomListener {
    void customLayout(View v);
}
