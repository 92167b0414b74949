package com.android.bc.azlist;

/**
 * An entry of an A-Z list: its value, a code (e.g. the country code) and the letter it is sorted and
 * grouped under.
 */
public class AZItemEntity<T> {
    private T value;
    private String code;
    private String sortLetters;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
