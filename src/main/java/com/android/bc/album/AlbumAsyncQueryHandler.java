package com.android.bc.album;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;

/**
 * Runs the album's media store queries and deletes off the main thread and hands the results back
 * on the thread that created it.
 */
public class AlbumAsyncQueryHandler extends AsyncQueryHandler {
    private static final String TAG = "AlbumAsyncQueryHandler";

    private RefreshDelegate mRefreshDelegate;

    public AlbumAsyncQueryHandler(ContentResolver cr) {
        super(cr);
    }

    public void setRefreshDelegate(RefreshDelegate delegate) {
        mRefreshDelegate = delegate;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        Log.d(TAG, "onQueryComplete: token = " + token + ", cursor = " + cursor);
        if (mRefreshDelegate == null) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // The delegate owns the cursor from here on and closes it.
        mRefreshDelegate.onQueryComplete(token, cursor);
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        Log.d(TAG, "onDeleteComplete: token = " + token + ", result = " + result);
        if (mRefreshDelegate != null) {
            mRefreshDelegate.onDeleteComplete(token, result);
        }
    }

    public interface RefreshDelegate {
        /**
         * The cursor is null when no media store answered.
         */
        void onQueryComplete(int token, Cursor cursor);

        /**
         * result is the number of rows deleted.
         */
        void onDeleteComplete(int token, int result);
    }
}
