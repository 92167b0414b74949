package com.android.bc.Zxing.decoding;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR helpers of the add-device pages: reading a code from a picture, and making the code a new
 * device shows for its UID (with the model and UID written under it) so that the app can add it by
 * scanning.
 */
public final class QrCodeUtils {
    private static final String TAG = "QrCodeUtils";
    /**
     * Pictures are scaled down to at most this many pixels on a side before decoding.
     */
    private static final int MAX_DECODE_SIZE = 1024;

    private QrCodeUtils() {
    }

    /**
     * The text of the QR code in the picture, or null when there is none or it can't be read.
     */
    public static Result scanningImage(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        Bitmap bitmap;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            while (options.outWidth / sample > MAX_DECODE_SIZE || options.outHeight / sample > MAX_DECODE_SIZE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            Log.e(TAG, "scanningImage: " + e.getMessage());
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(binaryBitmap, hints);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text of a device's add code: the UID with the flag that allows adding it, in the form the
     * scan page reads ("&lt;S&gt;" codes). Empty for an empty UID.
     */
    public static String generateScanCodeString(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        return "<S><UID>" + uid + "</UID><OPE>1</OPE></S>";
    }

    /**
     * A size x size QR code of content with two lines under it: the model (if any) and the UID.
     */
    public static Bitmap createQRCodeWithDescribe(String content, String modelName, String uid, int size) throws WriterException {
        Bitmap qrCode = EncodeHandler.createQRCode(content, size);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(size / 14f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        int lines = (TextUtils.isEmpty(modelName) ? 0 : 1) + (TextUtils.isEmpty(uid) ? 0 : 1);
        int textHeight = (int) Math.ceil(lines * lineHeight + lineHeight / 2);
        Bitmap result = Bitmap.createBitmap(size, size + textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(qrCode, 0, 0, null);
        float baseline = size - fm.ascent;
        if (!TextUtils.isEmpty(modelName)) {
            canvas.drawText(modelName, size / 2f, baseline, paint);
            baseline += lineHeight;
        }
        if (!TextUtils.isEmpty(uid)) {
            canvas.drawText(uid, size / 2f, baseline, paint);
        }
        return result;
    }

    /**
     * Saves the picture to the phone's pictures, named after the UID. Returns false when it can't.
     */
    public static boolean saveBmp2Gallery(Context context, Bitmap bitmap, String uid) {
        if (context == null || bitmap == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "QR_" + uid + "_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            Log.e(TAG, "saveBmp2Gallery: " + e.getMessage());
            return false;
        }
    }
}
