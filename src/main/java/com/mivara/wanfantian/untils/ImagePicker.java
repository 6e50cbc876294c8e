/*
 * Starts the system camera or an image picker for one activity with startActivityForResult. The
 * captured or picked image comes back in that activity's onActivityResult under the caller's
 * request code. Camera photos are written to files in the directory CacheUtils returns for that
 * activity.
 */
package com.mivara.wanfantian.untils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.mivara.wanfantian.activity.PhotoAlbumActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 拍照或者从相册选择图片工具类
 *
 */
public class ImagePicker {

    private final Activity activity;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * 调用系统相机照相，使用带时间戳的名字创建文件
     *
     * @param requestCode
     * @return 照片文件路径
     */
    public String takePhotoWithUniqueFile(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // A millisecond prefix gives each capture its own file. The returned path is the only
        // record of where the camera will write, so the caller must keep it until the result
        // arrives.
        File file = new File(CacheUtils.getCameraDir(activity).getPath()
                + "/" + System.currentTimeMillis() + "tempcomer.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
        return file.getPath();
    }

    /**
     * 调用系统相机照相，保存到固定的临时文件
     *
     * @param requestCode
     */
    public void takePhotoToTempFile(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // Every call targets the same file name, so each new capture overwrites the last.
        File file = new File(CacheUtils.getCameraDir(activity).getPath()
                + "/tempcomer.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 调用系统相册来选择图片 或者用自定义的相册来选择图片
     *
     * @param requestCode
     * @param comer       1 ：自定义相册 其他：系统相册
     */
    public void pickImage(int requestCode, int comer, ArrayList list) {
        Intent intent = new Intent();
        // comer 1 opens PhotoAlbumActivity with the current list and a limit of 9; any other value
        // uses the system picker and ignores list.
        if (comer == 1) {
            intent.setClass(activity, PhotoAlbumActivity.class);
            intent.putStringArrayListExtra("list", list);
            intent.putExtra("maxLength", 9);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }

        activity.startActivityForResult(intent, requestCode);
    }

}
