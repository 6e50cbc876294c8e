/*
 * Receives the path chosen in a FileChooserDialog and reads the whole file into memory. It
 * Base64-encodes the bytes and hands them to the page by calling setFileVal in the web view owned
 * by the ShowDialogTask's WebJsInterface. A missing or unreadable file only prints a stack trace,
 * and the page gets no call.
 */
package com.mivara.wanfantian.untils;

import android.util.Base64;

import com.mivara.wanfantian.view.FileChooserDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.util.ByteArrayBuffer;

class FileEncodeCallback implements FileChooserDialog.OnFileSelectedListener {

	final ShowDialogTask task;

	FileEncodeCallback(ShowDialogTask task) {

		this.task = task;

	}

	@Override

	public void onRecordFinished(String path, long fileLength) {

		File originalFile = new File(path);

		int buffer = 0, current = 0;

		try {

			FileInputStream fis = new FileInputStream(originalFile);

			try {

			ByteArrayBuffer baf = new ByteArrayBuffer(4096);

			byte[] tempBuffer = new byte[4096];

			// Reads 4 KB at a time until -1; the buffer grows to hold the entire file.
			while ((buffer = fis.read(tempBuffer)) != -1) {

				current += buffer;

				baf.append(tempBuffer, 0, buffer);

			}

			// NO_WRAP keeps the output on one line inside the quoted script string.
			String base64 = Base64.encodeToString(baf.toByteArray(),
					Base64.NO_WRAP);

			task.instance.webView.loadUrl("javascript:setFileVal('" + base64
					+ "')");

			} finally {

				// Closes the stream whether the encoding and the script call succeed or throw.
				fis.close();

			}

		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}

	}

}
