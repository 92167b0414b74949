package com.android.bc.api;

/**
 * Out parameter of the JniAPI queries that take an Object: the SDK writes the answer into it and
 * returns only a result code.
 */
public class JniRetData {
    private int mIntValue = 0;
    private String mStringValue = "";

    public JniRetData() {
    }

    public int intValue() {
        return mIntValue;
    }

    public boolean boolValue() {
        return mIntValue != 0;
    }

    public String stringValue() {
        return mStringValue;
    }

    // Called by the SDK side.
    public void setIntValue(int value) {
        mIntValue = value;
    }

    public void setBoolValue(boolean value) {
        mIntValue = value ? 1 : 0;
    }

    public void setStringValue(String value) {
        mStringValue = value == null ? "" : value;
    }

    @Override
    public String toString() {
        return "JniRetData{" + "mIntValue=" + mIntValue + ", mStringValue='" + mStringValue + '\'' + '}';
    }
}
