// Stand-in for the uCrop library (com.yalantis.ucrop), which no registry here serves.
package com.yalantis.ucrop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picture at once, without a screen of its own: the largest centred part with the asked
 * aspect ratio, scaled down to the largest size, written as JPEG to the output. Answers RESULT_OK
 * with the output Uri, or RESULT_CANCELED when the picture can't be read or written.
 */
public class UCropActivity extends Activity {
    private static final String TAG = "UCropActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finishWith(RESULT_CANCELED, null);
            return;
        }
        Uri input = extras.getParcelable(UCrop.EXTRA_INPUT_URI);
        Uri output = extras.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        float ratioX = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int maxX = extras.getInt(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxY = extras.getInt(UCrop.EXTRA_MAX_SIZE_Y, 0);
        if (input == null || output == null) {
            finishWith(RESULT_CANCELED, null);
            return;
        }
        try {
            Bitmap source;
            try (InputStream in = openInput(input)) {
                source = BitmapFactory.decodeStream(in);
            }
            if (source == null) {
                finishWith(RESULT_CANCELED, null);
                return;
            }
            Bitmap cropped = crop(source, ratioX, ratioY);
            Bitmap scaled = scaleDown(cropped, maxX, maxY);
            try (OutputStream out = openOutput(output)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            finishWith(RESULT_OK, output);
        } catch (Exception e) {
            Log.e(TAG, "crop failed: " + e.getMessage());
            finishWith(RESULT_CANCELED, null);
        }
    }

    // File Uris are read and written directly; others go through the content resolver.
    private InputStream openInput(Uri uri) throws java.io.IOException {
        if ("file".equals(uri.getScheme())) {
            return new java.io.FileInputStream(uri.getPath());
        }
        return getContentResolver().openInputStream(uri);
    }

    private OutputStream openOutput(Uri uri) throws java.io.IOException {
        if ("file".equals(uri.getScheme())) {
            return new java.io.FileOutputStream(uri.getPath());
        }
        return getContentResolver().openOutputStream(uri);
    }

    private static Bitmap crop(Bitmap source, float ratioX, float ratioY) {
        if (ratioX <= 0 || ratioY <= 0) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = Math.round(width * ratioY / ratioX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * ratioX / ratioY);
        }
        return Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
    }

    private static Bitmap scaleDown(Bitmap bitmap, int maxX, int maxY) {
        if (maxX <= 0 || maxY <= 0 || (bitmap.getWidth() <= maxX && bitmap.getHeight() <= maxY)) {
            return bitmap;
        }
        float scale = Math.min(maxX / (float) bitmap.getWidth(), maxY / (float) bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Every failure comes here with RESULT_CANCELED and no error extra; uCrop answers a failure
     * with UCrop.RESULT_ERROR (96) and the Throwable under its error extra, so a caller's
     * RESULT_ERROR branch never runs with this stub.
     */
    private void finishWith(int resultCode, Uri output) {
        android.content.Intent data = new android.content.Intent();
        // The result holds only the output Uri; uCrop also returns the crop's aspect ratio, width,
        // height and offsets.
        if (output != null) {
            data.putExtra(UCrop.EXTRA_OUTPUT_URI, output);
        }
        setResult(resultCode, data);
        finish();
    }
}
