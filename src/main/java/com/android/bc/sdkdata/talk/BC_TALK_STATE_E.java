/*
 * Maps each of the six talk states to a fixed integer code from 0 to 5. getEnumByValue turns a
 * code back into its constant and falls back to NOTREADY when no constant matches, so both 7 and
 * -1 give NOTREADY.
 */
package com.android.bc.sdkdata.talk;

public enum BC_TALK_STATE_E {

    NOTREADY(0),
    OPENING(1),
    OPENSUCCESS(2),
    OPENFAILED(3),
    OPENTIMEOUT(4),
    CLOSED(5),
    ;


    private int mValue;

    BC_TALK_STATE_E(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static BC_TALK_STATE_E getEnumByValue(int code) {
        BC_TALK_STATE_E result = NOTREADY;
        for (BC_TALK_STATE_E result_e: BC_TALK_STATE_E.values()) {
            if(code == result_e.getValue()) {
                result = result_e;
                break;
            }
        }
        return result;
    }
}
