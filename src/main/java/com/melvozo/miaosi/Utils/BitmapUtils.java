/*
 * Encodes a bitmap into an in-memory PNG byte array, optionally freeing the bitmap afterwards.
 */
package com.melvozo.miaosi.Utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {

	/**
	 * 把图片压成 PNG 字节，needRecycle 为 true 时随后回收这张图片
	 */
	public static byte[] bitmapToByteArray(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the platform ignores the quality argument 100.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling comes after compress, because the encoded bytes are already in the stream.
			// The caller must not use the bitmap afterwards.
			bitmap.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
