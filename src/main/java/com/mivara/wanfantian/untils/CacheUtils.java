/*
 * Locates the app's external storage folder and a camera subfolder under it. It also measures a
 * single file or a whole directory tree and reports the size in B, KB, MB or GB, rounded to two
 * decimals. getFileSize chooses recursive directory summing or single-file measuring, then passes
 * the byte count to formatSize for conversion.
 */
package com.mivara.wanfantian.untils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CacheUtils
{
    /**
    * 获取应用在存储卡上的目录(外部缓存目录的上一级)。
    */
    public static File getExternalRootDir(Context context)
    {
        // getExternalCacheDir() can return null when storage is unavailable, and this method then
        // returns null.
        File cacheDir = context.getExternalCacheDir();
        return cacheDir == null ? null : cacheDir.getParentFile();
    }

    public static File getCameraDir(Context context)
    {
        // If getExternalRootDir returns null, new File(null, "camer") treats the name as a
        // relative path rather than placing it under external storage.
        File file = new File(getExternalRootDir(context), "camer");
        if (!file.exists())
        {
            // The result of mkdirs is not checked; the File is returned whether or not the folder
            // now exists.
            file.mkdirs();
        }
        return file;
    }

    /**
    * 获取文件的大小
    * @param fileSysPath
    *            地址.
    * @param sizeType
    *            sizeType 获取大小的类别1为B、2为KB、3为MB、4为GB
    * @return double值的大小
    */
    public static double getFileSize(String fileSysPath, int sizeType)
    {

        File file = new File(fileSysPath);
        long size = 0;
        try
        {
            // A path that does not exist is not a directory, so it goes to getFileLength, which
            // creates an empty file there and reports 0.
            if (file.isDirectory())
            {
                size = getDirLength(file);
            }
            else
            {
                size = getFileLength(file);
            }
        }
        catch (Exception e)
        {
            // Any exception leaves size at 0, so the method returns a formatted 0 instead of
            // throwing.
            e.printStackTrace();
        }
        return formatSize(size, sizeType);
    }

    /**
    * 获得文件的长度,文件不存在时创建该文件
    */
    private static long getFileLength(File file) throws IOException
    {

        long size = 0;
        if (file.exists())
        {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            try
            {
                // available() serves as the length; for a regular file just opened, it reports the
                // unread bytes as an int.
                size = fis.available();
            }
            finally
            {
                fis.close();
            }
        }
        else
        {
            file.createNewFile();
        }
        return size;
    }

    /**
    * 获得目录的长度
    */
    private static long getDirLength(File dir) throws IOException
    {
        long size = 0;
        File[] files = dir.listFiles();
        // listFiles returns null when dir can't be listed; the resulting NullPointerException
        // reaches the catch in getFileSize.
        for (int i = 0; i < files.length; i++)
        {
            if (files[i].isDirectory())
            {
                size += getDirLength(files[i]);
            }
            else
            {
                size += getFileLength(files[i]);
            }
        }
        return size;
    }

    /**
    * 对获取的文件的大小进行格式化
    */
    private static double formatSize(long fileLength, int sizeType)
    {
        double value = 0;
        // Locale.US forces '.' as the decimal separator, so Double.valueOf can parse the text
        // under any device locale. Example: 1536 bytes with sizeType 2 gives 1.5, formatted as
        // "1.50", parsed back to 1.5.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));

        // A sizeType outside 1 to 4 matches no case and returns 0.
        switch (sizeType)
        {
            case 1:
                value = Double.valueOf(df.format((double) fileLength));
                break;
            case 2:
                value = Double.valueOf(df.format((double) fileLength / 1024));
                break;
            case 3:
                value = Double.valueOf(df.format((double) fileLength / 1048576));
                break;
            case 4:
                value = Double.valueOf(df.format((double) fileLength / 1073741824));
                break;
        }
        return value;
    }
}
