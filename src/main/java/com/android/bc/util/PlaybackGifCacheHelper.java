/*
 * Encodes lists of decoded video frames into looping animated GIFs, stores them in one shared
 * on-disk LRU cache keyed by a caller-supplied name, and later shows cached GIFs in image views.
 * Writers and readers both call initDiskLruCache first, so the static cache is opened on first use
 * and reopened after close(). setGifToImageView shows a placeholder at once and reads the cache on
 * the cover worker thread. On a hit it posts the GIF bytes back to the view for Glide to decode;
 * on a miss it asks the file info to queue a command.
 */
package com.android.bc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.android.bc.R;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.cache.disklrucache.DiskLruCache;
import com.android.bc.global.cache.disklrucache.Util;
import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class PlaybackGifCacheHelper {

    /**
     * Cache capacity in bytes: 100 * 1024 * 1024 = 104,857,600 (100 MiB), passed to
     * DiskLruCache.open as the size limit.
     */
    private final static int MAX_SIZE = 100 * 1024 * 1024;
    /**
     * Shared by every method here; it is null until the first init and is replaced when found
     * closed.
     */
    private static DiskLruCache mDiskLruCache;
    private static String TAG = "PlaybackGifCacheHelper";

    //初始化 DiskLruCache
    private static void initDiskLruCache() throws Exception {
        // Reopens the cache after close() as well as on first use.
        if (mDiskLruCache == null || mDiskLruCache.isClosed()) {
            String rootPath = GlobalAppManager.getInstance().getPlaybackPreviewGifCacheDir(GlobalApplication.getInstance());
            File rootFile = new File(rootPath);
            if (!rootFile.exists()){
                if (!rootFile.mkdirs()) {
                    // Callers catch this and skip their work when the cache directory cannot be
                    // created.
                    throw new Exception();
                }
            }
            // A value count of 1 means each key holds a single stream, always read and written at
            // index 0.
            mDiskLruCache = DiskLruCache.open(rootFile, Util.getAppVersion(GlobalApplication.getInstance()), 1, MAX_SIZE);
        }
    }

    public static void getGifBytesFormYuvList(String fileName, List<YUVFrameData> mYuvFrameDatas){

        Log.d(TAG, "getGifBytesFormYuvList: fileName = "+fileName);

        try {
            // If the cache cannot be opened, no GIF is built at all.
            initDiskLruCache();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // A null frame list stores nothing; the GIF is only written to the cache, never returned.
        if (mYuvFrameDatas == null)
            return;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        AnimatedGifEncoder e = new AnimatedGifEncoder();
        e.start(bos);

        // Repeat 0 makes the GIF loop endlessly, and each frame shows for 1000 ms, so five frames
        // play in five seconds.
        e.setRepeat(0);
        e.setDelay(1000);

        for (YUVFrameData frameData : mYuvFrameDatas) {
            e.addFrame(frameData.getRgb565Bitmap((int) Utility.getResDimention(R.dimen.dp_112), (int) Utility.getResDimention(R.dimen.dp_64)));
        }

        // finish must run before saveInCache so the cached bytes form a complete GIF.
        e.finish();

        saveInCache(fileName, bos);
    }

    // 将数据存储到缓存中
    private static void saveInCache(String fileName, ByteArrayOutputStream bos){
        Log.d(TAG, "saveInCache: ");
        try {
            // The cache may have been closed since initDiskLruCache ran; the save is then dropped
            // silently.
            if (mDiskLruCache.isClosed()) return;
            // edit returns null while another edit of the same key is open, and nothing is written
            // in that case.
            DiskLruCache.Editor editor = mDiskLruCache.edit(fileName);
            if (editor != null) {
                OutputStream outputStream = editor.newOutputStream(0);
                try {
                    // Commit publishes the entry and abort discards the partial write, so readers
                    // never see a half-written GIF.
                    if (writeDataToOutPutStream(bos,outputStream)) {
                        editor.commit();
                    } else {
                        editor.abort();
                    }
                    // Flushing persists the journal so the committed entry survives a restart.
                    mDiskLruCache.flush();
                } finally {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 通过缓存获取
    private static byte[] getFromCache(String fileName){

        ByteArrayOutputStream outputStream = null;
        byte[] gifData = null;

        try {
            outputStream = new ByteArrayOutputStream();
            initDiskLruCache();

            Log.d(TAG, "getFromCache: fileName = "+fileName);
            // A missing key gives a null snapshot, and the method then returns an empty array, not
            // null. Null comes back only when an exception is thrown, and setGifToImageView treats
            // both as a miss.
            DiskLruCache.Snapshot snapShot = mDiskLruCache.get(fileName);

            if (snapShot != null){
                InputStream inputStream = snapShot.getInputStream(0);
                try {
                    // Copies the stream in 1024-byte chunks into memory.
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1){
                        outputStream.write(buffer,0,len);
                    }
                } finally {
                    inputStream.close();
                }
            }

            gifData = outputStream.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return gifData;
    }

    // 是否已经创建缓存
    public static boolean isHaveCache(String fileName){
        // Checks the file directly without opening the cache; DiskLruCache keeps committed value 0
        // of a key in a file named key plus ".0".
        String rootPath = GlobalAppManager.getInstance().getPlaybackPreviewGifCacheDir(GlobalApplication.getInstance());
        File file = new File(rootPath,fileName + ".0");
        return file.exists();
    }

    // 写入缓存
    private static boolean writeDataToOutPutStream(ByteArrayOutputStream bos, OutputStream outputStream){
        try {
            // Any failure while copying becomes false, which makes saveInCache abort the edit.
            bos.writeTo(outputStream);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 以最省内存的方式读取本地资源的图片
     * @param context
     * @param resId
     * @return
     */
    private static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving the decoded size.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is,null,opt);
    }

    /**
     * 使用MD5算法对传入的key进行加密并返回。
     */
    private static String getCacheKeyFromName(String name) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the key depends on it for non-ASCII
            // names.
            mDigest.update(name.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // Falls back to the decimal hashCode when MD5 is unavailable.
            cacheKey = String.valueOf(name.hashCode());
        }
        return cacheKey;
    }

    /**
     * 将字节数组转换为十六进制字符串。
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0..255: byte -1 becomes "ff", and byte 10 becomes
            // "a", which is padded to "0a". A 16-byte MD5 digest therefore gives 32 hex
            // characters.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static void setGifToImageView(final RemoteFileInfo info,final ImageView gifImageView){
        // The placeholder is set on the caller's thread right away and stays if the cache has no
        // entry.
        Glide.with(GlobalApplication.getInstance()).load(R.drawable.rewind_file_empty).into(gifImageView);
        PlaybackCoverHelper.getInstance().runOnCoverThread(new Runnable() {
            @Override
            public void run() {
                if (info == null)
                    return;

                byte[] mediaData = null;
                try {
                    mediaData = getFromCache(info.getCacheFileName());
                    if(mediaData == null || mediaData.length == 0) {
                        // On a miss the view keeps the placeholder, and the file info is asked to
                        // queue a command instead.
                        info.addCommandToTheQueue();
                        Log.d(TAG, "setGifToImageView: "+info.getFileName());
                        return;
                    }else {
                        final byte[] finalMediaData = mediaData;
                        // Glide's into() has to run on the main thread, so the load is posted to
                        // the view.
                        gifImageView.post(() -> {
                            Glide.with(GlobalApplication.getInstance()).asGif().load(finalMediaData).into(gifImageView);
                            Log.d(TAG, "run: set image from cache "+info.getFileName());
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    // 关闭缓存
    public static boolean close(){
        // Returns false if the cache was never opened and true after a successful close. The next
        // cache access reopens it.
        if (mDiskLruCache == null)
            return false;

        boolean result = false;
        try {
            mDiskLruCache.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }


}
