/*
 * Launches the system image picker and crop screen for an activity, and turns a returned Uri into
 * a file path. The request code chosen by selectPicture tells the caller whether the result is a
 * plain content Uri or a document Uri; either kind can go to cropPicture or getPath. getPath
 * resolves document Uris by their provider. Other Uris are resolved by querying the media data
 * column or by reading a file path directly.
 */
package com.melvozo.miaosi.Utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 选图和裁剪。结果回到调用的 Activity 的 onActivityResult：
 * 0 相册（4.4 以下），1 相册（4.4 及以上，文档 Uri），2 裁剪后的图片（data 里的 Bitmap）。
 */
public class UpImgUtils {

	private static final int REQUEST_PICK = 0;
	private static final int REQUEST_PICK_DOCUMENT = 1;
	private static final int REQUEST_CROP = 2;

	private static UpImgUtils instance;

	private UpImgUtils() {
	}

	/**
	 * synchronized so two threads cannot each create an instance; the object holds no state either
	 * way.
	 */
	public static synchronized UpImgUtils getInstance() {
		if (instance == null) {
			instance = new UpImgUtils();
		}
		return instance;
	}

	/**
	 * 从相册选一张图片
	 */
	public void selectPicture(Activity activity) {
		Intent intent = new Intent();
		intent.setType("image/*");
		// Below Android 4.4 the older get-content action is used; from 4.4 on, the document picker
		// is used. The two request codes let the caller tell which kind of Uri came back.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent.setAction(Intent.ACTION_GET_CONTENT);
			activity.startActivityForResult(intent, REQUEST_PICK);
		} else {
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			activity.startActivityForResult(intent, REQUEST_PICK_DOCUMENT);
		}
	}

	/**
	 * 按 1:1 裁剪成 320x320，裁剪结果以 Bitmap 放在返回的 data 里
	 */
	public void cropPicture(Activity activity, Uri uri) {
		// Asks any app that handles the crop action. If none does, startActivityForResult throws
		// ActivityNotFoundException.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		// return-data makes the cropped image come back as a Bitmap in the result extras instead
		// of being written to a file.
		intent.putExtra("return-data", true);
		intent.putExtra("scale", true);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * 取 Uri 对应的文件路径，取不到时返回 null
	 */
	public String getPath(Context context, Uri uri) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// Document ids have the form "type:rest". Example: "primary:DCIM/a.jpg" splits into
			// "primary" and "DCIM/a.jpg".
			String[] split = docId.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				if ("primary".equalsIgnoreCase(split[0])) {
					// With that example, the result is the external storage root followed by
					// "/DCIM/a.jpg". A volume other than primary falls through and returns null.
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(authority)) {
				Uri contentUri = null;
				// Example: "image:42" selects the images table and queries for the row whose _ID
				// is 42.
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				// Types other than image, video and audio leave contentUri null, and getDataColumn
				// answers that with null.
				return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
						new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			// A file Uri already holds the path.
			return uri.getPath();
		}
		return null;
	}

	private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		if (uri == null) {
			return null;
		}
		// The DATA column holds the file's path on storage.
		String column = MediaStore.MediaColumns.DATA;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection,
					selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Only the first matching row is read.
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} finally {
			// Closed in finally, so the cursor is released on every return path, including a
			// thrown exception.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
