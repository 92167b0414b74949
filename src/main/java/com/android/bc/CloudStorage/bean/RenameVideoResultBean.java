package com.android.bc.CloudStorage.bean;

/**
 * The video API's answer to a rename: the video's id and its new title.
 */
public class RenameVideoResultBean {
    public long id;
    public String title;
}
