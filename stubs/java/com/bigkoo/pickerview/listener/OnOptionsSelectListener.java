// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry here serves.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Receives the selected index of each column when the picker hands back its data.
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
