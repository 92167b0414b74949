/*
 * Pairs each peer-to-peer type constant with an integer code and converts a code back to its
 * constant.
 */
package com.android.bc.api;

public enum BC_P2P_TYPE_E {

    UNKNOW(-1),
    NONE(0),
    IOTC(1),
    BC(2),
    SONG(3);

    private int mValue;
    private BC_P2P_TYPE_E(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static BC_P2P_TYPE_E getEnumByValue(int value){
        // Starts at UNKNOW, so an unmatched code such as 7 yields UNKNOW rather than null.
        BC_P2P_TYPE_E e = UNKNOW;
        for (BC_P2P_TYPE_E cmd : BC_P2P_TYPE_E.values()) {
            if(value == cmd.getValue()) {
                e = cmd;
                break;
            }
        }
        return e;
    }

}
