package com.android.bc.album;

/**
 * Told when a media query of the album has finished, and how a delete of album files ended. Called
 * on the main thread.
 */
public interface AlbumSqlCompleteDelegate {
    void onQueryComplete();

    void onDeleteSuccessfully();

    void onDeleteFail();
}
