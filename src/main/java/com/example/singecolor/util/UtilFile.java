/*
 * Copies an input stream into a file in 4 KB chunks, creating any missing parent folders first.
 */
package com.example.singecolor.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @explain 文件工具
 * 
 */
public class UtilFile {

	/**
	 * 把输入流写到文件，文件夹不存在时先创建；写完后关闭输入流
	 * 
	 * @param in
	 *            输入流
	 * @param path
	 *            文件路径
	 * @param append
	 *            true 追加到文件末尾，false 覆盖已有文件
	 */
	public static void saveFile(InputStream in, String path, boolean append) {
		File file = new File(path);
		File dir = file.getParentFile();
		// getParentFile is null for a bare file name; the file is then opened relative to the
		// working directory.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, append);
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
