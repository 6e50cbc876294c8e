package com.mivara.wanfantian.activity;

import android.media.ExifInterface;
import android.os.Handler;
import android.os.Message;

import com.mivara.wanfantian.untils.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

class PhotoGalleryExifHandler extends Handler {
	final PhotoGalleryActivity activity;

	PhotoGalleryExifHandler(PhotoGalleryActivity activity) {
		this.activity = activity;
	}

	/**
	 * Shows msg.obj as a toast, then writes the current time as an EXIF date into the EXIF datetime tag
	 * of the file at pageTitle.
	 */
	@Override
	public void handleMessage(Message msg) {
		ToastUtil.showToast(activity.getApplicationContext(), msg.obj.toString());
		try {
			// pageTitle is used as the file path. An IOException, for example from a missing file,
			// is only logged.
			ExifInterface exifInterface = new ExifInterface(activity.pageTitle);
			SimpleDateFormat sd = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
			System.out.println("TAG_DATETIME" + exifInterface.getAttribute(ExifInterface.TAG_DATETIME));
			exifInterface.setAttribute(ExifInterface.TAG_DATETIME, sd.format(new Date()));
			// saveAttributes rewrites the file on disk.
			exifInterface.saveAttributes();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
