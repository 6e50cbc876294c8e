/*
 * Turns an image file into JPEG bytes. It decodes the file and reads its EXIF orientation through
 * readRotationDegree. It rotates the pixels upright and, if the side that ends up horizontal
 * exceeds 600 pixels, scales both axes by one factor so that side becomes 600. The result is
 * encoded at JPEG quality 100. Both bitmaps are recycled in finally, so the caller receives only
 * the byte array.
 */
package com.mivara.wanfantian.untils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapCompressor
{
    public static byte[] compressImage(String path)
    {
        byte[] buffer;
        Bitmap sourceBitmap = null;
        Bitmap desBitmap = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // 1、读取Exif, 并获取顺时针旋转的角度
        int degree = 0;
        // decodeFile yields null when the file can't be decoded; getWidth then throws
        // NullPointerException out of this method after the finally block has run.
        sourceBitmap = BitmapFactory.decodeFile(path);
        try
        {
            degree = readRotationDegree(path);
            // 2、获取图片的宽度
            int w = sourceBitmap.getWidth();
            int h = sourceBitmap.getHeight();
            Log.e("vincent", "sourceWidth: " + w + " sourceHeight： " + h);
            Log.e("vincent", "rotatedDegree: " + degree);
            int desWidth = 0;
            int desHeight = 0;
            Matrix matrix = new Matrix();
            // readRotationDegree returns only 0, 90, 180 or 270, and 0 adds no rotation.
            if (degree > 0)
            {
                matrix.postRotate(degree);
            }

            // degree / 90 % 2 is 0 for 0 and 180, where the width stays horizontal, and 1 for 90
            // and 270, where the height becomes the width. Example: a 3000x4000 photo tagged 90
            // takes the second branch with scale = 600/4000 = 0.15, giving 600x450 after rotation.
            if (degree / 90 % 2 == 0 && w > 600)
            {
                desWidth = 600;
                float scale = desWidth / (1.0f * w);
                matrix.postScale(scale, scale);
            }
            else if (degree / 90 % 2 == 1 && h > 600)
            {
                desHeight = 600;
                float scale = desHeight / (1.0f * h);
                matrix.postScale(scale, scale);
            }

            // postRotate followed by postScale applies the rotation first, then the scale, and
            // true enables filtering. With an identity matrix createBitmap can return the source
            // bitmap itself, which the isRecycled check below keeps from being recycled twice.
            desBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, w, h, matrix, true);
            Log.e("vincent", "desWidth: " + desBitmap.getWidth() + " desHeight: " + desBitmap.getHeight());

            // At quality 100 the only size reduction comes from the 600-pixel limit.
            desBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            buffer = byteArrayOutputStream.toByteArray();
        }
        finally
        {
            try
            {
                byteArrayOutputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            // desBitmap is null if an exception occurs before createBitmap, so each bitmap is
            // checked for null before it is recycled.
            if (sourceBitmap != null && !sourceBitmap.isRecycled())
            {
                sourceBitmap.recycle();
            }

            if (desBitmap != null && !desBitmap.isRecycled())
            {
                desBitmap.recycle();
            }
        }
        return buffer;

    }

    /**
     * Maps the EXIF orientation tag to a clockwise angle. Mirrored orientations, normal, a missing
     * tag and an unreadable file all give 0.
     */
    public static int readRotationDegree(String path)
    {
        int rotationDegree = 0;
        ExifInterface exif;
        try
        {
            exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationDegree = 270;
                    break;
                default:
                    break;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return rotationDegree;
    }
}
