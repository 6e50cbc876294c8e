package com.mivara.wanfantian.activity;

import android.media.ExifInterface;
import android.os.Handler;
import android.os.Message;

import com.mivara.wanfantian.untils.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;

class PhotoGalleryExifHandler extends Handler {
	final PhotoGalleryActivity activity;

	PhotoGalleryExifHandler(PhotoGalleryActivity activity) {
		this.activity = activity;
	}

	/**
	 * Shows msg.obj as a toast, then writes the current time in seconds into the EXIF datetime tag
	 * of the file at pageTitle.
	 */
	@Override
	public void handleMessage(Message msg) {
		ToastUtil.showToast(activity.getApplicationContext(), msg.obj.toString());
		try {
			// pageTitle is used as the file path. An IOException, for example from a missing file,
			// is only logged.
			ExifInterface exifInterface = new ExifInterface(activity.pageTitle);
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			System.out.println("TAG_DATETIME" + exifInterface.getAttribute(ExifInterface.TAG_DATETIME));
			exifInterface.setAttribute(ExifInterface.TAG_DATETIME, String.valueOf(System.currentTimeMillis() / 1000));
			// saveAttributes rewrites the file on disk.
			exifInterface.saveAttributes();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
