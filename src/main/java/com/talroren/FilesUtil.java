/*
 * Writes and reads whole text files in app-private storage as UTF-8. read also serves any
 * InputStream, such as asset files or the HTTP bodies that RequestTask receives.
 */
package com.talroren;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读写应用私有文件（UTF-8）
 */
public class FilesUtil {

	/**
	 * The mode goes to openFileOutput, so MODE_PRIVATE replaces the file and MODE_APPEND adds to
	 * it; failures are only printed.
	 */
	public static void writeFiles(Context c, String name, String content, int mode) {
		try {
			FileOutputStream out = c.openFileOutput(name, mode);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 文件不存在时返回 ""
	public static String readFiles(Context c, String name) {
		try {
			return read(c.openFileInput(name));
		} catch (Exception e) {
			return "";
		}
	}

	// 读出整个流（UTF-8）并关闭
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies in 1024-byte chunks. Decoding only after every byte is in keeps a multibyte UTF-8
		// character that is split across two chunks intact.
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
