/*
 * Keeps the time-lapse picture cache folder under a size cap by deleting its oldest files.
 * deleteFileIfCacheOversize adds up the sizes of the folder's direct files and, when the total is
 * over the cap, collects files sorted by last-modified time, oldest first, until the collected
 * size passes the excess, then deletes them. Subfolders are neither counted nor deleted.
 * isHaveCache reports whether a given cache file exists and has readable bytes.
 */
package com.android.bc.remoteConfig.TimeLapse;

import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>图片管理，主要管理缓存大小，当缓存超过300M时，按最后修改时间删除较早的图片</p>
 */
public class TimeLapsePictureCacheHelper
{
    /**
     * 缓存文件夹上限, 300M
     */
    private static final int MAX_SIZE = 300 * 1024 * 1024;

    /**
     * <p>按最后修改时间升序排序缓存目录下的文件</p>
     */
    private static List<File> listFileSortByModifyTime()
    {
        // Only the folder's direct files are listed; getFiles does not walk into subfolders.
        String fileDirPath = GlobalAppManager.getInstance().getTimeLapsePictureCacheDir(GlobalApplication.getInstance());
        List<File> list = getFiles(fileDirPath, new ArrayList<File>());
        if (null == list || list.size() <= 0)
        {
            return list;
        }
        // Ties in modified time compare equal, so files of the same age keep their listed order
        // because the sort is stable.
        Collections.sort(list, new Comparator<File>()  //对文件进行升序排列
        {
            @Override
            public int compare(File file, File newFile)
            {
                //按文件的最后修改时间升序
                if (file.lastModified() < newFile.lastModified())
                {
                    return -1;
                }
                else if (file.lastModified() == newFile.lastModified())
                {
                    return 0;
                }
                else
                {
                    return 1;
                }
            }
        });
        return list;
    }

    /**
     * <p>通过文件夹路径获取文件夹下的所有文件</p>
     *
     * @param realPath 指定一个缓存文件夹路径
     * @param files    需要填充的空文件列表
     */
    private static List<File> getFiles(String realPath, List<File> files)
    {
        File realFile = new File(realPath);
        if (realFile.isDirectory())
        {
            File[] subFiles = realFile.listFiles();
            // Directories are skipped, so the result holds plain files only.
            for (File file : subFiles)
            {
                if (file.isFile())
                {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * <p>检查当前缓存文件夹总空间，大于MAX_SIZE时，删除文件列表中早期的文件</p>
     */
    public static void deleteFileIfCacheOversize()
    {
        try
        {
            String fileDirPath = GlobalAppManager.getInstance().getTimeLapsePictureCacheDir(GlobalApplication.getInstance());
            File cacheDir = new File(fileDirPath);
            long mCacheFolderSize = getCurrentFolderSize(cacheDir);
            // With the cap of 314,572,800 bytes, nothing happens until the folder is strictly
            // larger.
            if (MAX_SIZE < mCacheFolderSize)
            {
                List<File> file = listFileSortByModifyTime();
                long needDelSizeTemp = mCacheFolderSize - MAX_SIZE; // 需要删除的文件夹大小
                int needDelSize = 0;
                ArrayList<File> fileArrayList = new ArrayList<>();
                // Files are collected oldest first until their sizes add up to more than the
                // excess. For example, a folder 10 MB over the cap with oldest files of 4 MB each
                // collects three files (12 MB) and stops.
                for (File temFile : file)
                {
                    fileArrayList.add(temFile);
                    needDelSize = (int) (needDelSize + temFile.length());
                    if (needDelSize > needDelSizeTemp)
                    {
                        break;
                    }
                }
                // Deletion happens only after collection, and a file that is no longer a plain
                // file by then is skipped.
                for (File f : fileArrayList)
                {
                    if (f.isFile())
                    {
                        f.delete();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure while measuring or deleting is only logged, so a partial cleanup is
            // possible.
            e.printStackTrace();
        }
    }

    /**
     * <p>获取指定文件夹的大小，不含子文件夹</p>
     *
     * @param folder 文件夹
     */
    private static long getCurrentFolderSize(File folder)
    {
        long size = 0;
        try
        {
            File[] fileList = folder.listFiles();
            // Only entries that are not directories are counted, matching the files getFiles
            // collects.
            for (int i = 0; i < fileList.length; i++)
            {
                if (!fileList[i].isDirectory())
                {
                    size = size + fileList[i].length();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Returns true only when the file exists and available() reports more than zero bytes; a
     * missing file, an empty file or any exception gives false.
     */
    public static boolean isHaveCache(String fileCachePath)
    {
        try
        {
            File file = new File(fileCachePath);
            if (file.exists())
            {
                FileInputStream fis = new FileInputStream(file);
                try
                {
                    int length = fis.available();
                    if (0 < length)
                    {
                        return true;
                    }
                }
                finally
                {
                    // The stream is closed even when the method returns from inside the try.
                    fis.close();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
}
