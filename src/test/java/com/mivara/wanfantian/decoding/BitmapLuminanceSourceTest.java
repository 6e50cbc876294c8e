/*
 * Checks that BitmapLuminanceSource feeds zxing correctly: a QR code drawn into an ARGB Bitmap
 * must decode back to its text. qrPicture encodes text with QRCodeWriter and copies the bit matrix
 * into pixels. read() decodes through a HybridBinarizer and QRCodeReader. A plain white picture
 * must fail with NotFoundException.
 */
package com.mivara.wanfantian.decoding;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** QR scanner (jobs Q1-Q3), picked picture: zxing reads a QR code from a Bitmap through BitmapLuminanceSource. */
@RunWith(RobolectricTestRunner.class)
public class BitmapLuminanceSourceTest {

	/**
	 * A set module becomes opaque black and any other pixel opaque white. Pixels are stored row by
	 * row at index y*size+x, and setPixels reads them with stride size.
	 */
	private static Bitmap qrPicture(String text, int size) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
		return bitmap;
	}

	/**
	 * NotFoundException propagates out of decode when no code is found, which the blank-picture
	 * test expects.
	 */
	private static Result read(Bitmap picture) throws Exception {
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(picture))));
	}

	@Test
	public void readsTheTextOfAQrPicture() throws Exception {
		String text = "http://web.service.example/web/redirect?uid=42";
		Result result = read(qrPicture(text, 240));
		assertEquals(text, result.getText());
		assertEquals(BarcodeFormat.QR_CODE, result.getBarcodeFormat());
	}

	@Test
	public void readsADigitCode() throws Exception {
		// A 12-digit payload in a smaller 200-pixel picture must also round-trip.
		assertEquals("123456789012", read(qrPicture("123456789012", 200)).getText());
	}

	@Test(expected = NotFoundException.class)
	public void findsNoCodeInABlankPicture() throws Exception {
		Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// A fully white picture has no finder patterns, so decoding must throw.
		blank.eraseColor(0xffffffff);
		read(blank);
	}
}
