/*
 * Stores one int used as a bit mask of types; a type counts as selected when it shares any set bit
 * with the stored value.
 */
package com.android.bc.playback;

import java.io.Serializable;

public class SelectedTypeModel implements Serializable {

    /**
     * current type
     */
    private int type;

    public SelectedTypeModel(int type) {
        this.type = type;
    }

    public void setValue(int value) {
        this.type = value;
    }

    public int getValue() {
        return type;
    }

    public boolean isSelectedType(int selectedType){
        // Example: stored 6 matches 2 or 4 but not 1, and a query of 0 never matches.
        return (selectedType & type)!=0;
    }
}
