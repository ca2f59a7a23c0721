/*
 * Gives a fresh photo path on external storage and turns a photo file into Base64 JPEG text for
 * upload. File2String reads the whole file into memory, decodes it and passes the bitmap to
 * compressBitmap. compressBitmap may downscale licence photos, then lowers JPEG quality in steps
 * until the bytes fit. Both failure paths return "" instead of throwing.
 */
package com.fenreren.ars.sharedcar.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.kobjects.base64.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 拍照和上传照片用的工具
 */
public class CommonUtils {

	// 驾驶证照片（type "1"）压缩前缩到最长边不超过这个值
	private static final int LICENCE_MAX_SIDE = 1280;

	/**
	 * 返回一个新的照片路径（外部存储/sharecar/images/下），目录不存在时建立
	 */
	public static String buildFileName() {
		File dir = new File(Environment.getExternalStorageDirectory(), "sharecar/images");
		// Runs on every call and does nothing if the directory already exists.
		dir.mkdirs();
		// The name comes from the current millisecond, so two calls in the same millisecond get
		// the same path.
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}

	/**
	 * 读取照片文件，压缩到100K左右后转成Base64文本。文件读不出来时返回""。
	 */
	public static String File2String(String path, String type) {
		byte[] data;
		try {
			FileInputStream fis = new FileInputStream(path);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			fis.close();
			data = baos.toByteArray();
		} catch (IOException e) {
			return "";
		}
		// Returns null for bytes that are not a decodable image, which leads to the "" return
		// below.
		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bm == null) {
			return "";
		}
		return compressBitmap(bm, 100 * 1024f, type);
	}

	/**
	 * 把图片压成JPEG，逐步降低质量直到不超过maxBytes（最低质量10），返回Base64文本
	 */
	public static String compressBitmap(Bitmap bmp, float maxBytes, String type) {
		int side = Math.max(bmp.getWidth(), bmp.getHeight());
		if ("1".equals(type) && side > LICENCE_MAX_SIDE) {
			// Keeps the aspect ratio: a 4000x3000 photo gets scale 0.32 and becomes 1280x960.
			float scale = (float) LICENCE_MAX_SIDE / side;
			bmp = Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * scale),
					Math.round(bmp.getHeight() * scale), true);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality goes 90, 80, down to 10, so there are at most nine encodes. If quality 10 is
		// still over maxBytes, that last result is returned anyway.
		while (baos.size() > maxBytes && quality > 10) {
			quality -= 10;
			baos.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return Base64.encode(baos.toByteArray());
	}
}
