/*
 * Small file helpers based on the external storage root: find the root, make a folder under it,
 * create an empty file in a folder, and empty a folder recursively.
 */
package com.obtetro.app.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 文件操作工具包：SD 卡路径、保存目录、创建与清除文件
 */
public class FileUtils {

	/** SD 卡根目录的绝对路径 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** SD 卡上的保存目录，不存在时创建 */
	public static File getSaveFolder(String folderName) {
		File file = new File(getSDCardPath() + File.separator + folderName + File.separator);
		// mkdirs also creates missing parent folders and does nothing when the folder already
		// exists.
		file.mkdirs();
		return file;
	}

	/** 在目录 dirPath 下创建文件 fileName（目录不存在时一并创建） */
	public static File createFile(String dirPath, String fileName) throws IOException {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		if (!file.exists()) {
			// An existing file is returned as it is, with its contents kept.
			file.createNewFile();
		}
		return file;
	}

	/** 删除目录 filePath 下的全部文件和子目录，目录本身保留 */
	public static void clearFileWithPath(String filePath) {
		File[] files = new File(filePath).listFiles();
		// A null result covers a path that is not a directory or cannot be listed, and in that
		// case nothing is deleted.
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				// Subfolders are emptied first because delete removes a directory only when it is
				// empty.
				clearFileWithPath(f.getAbsolutePath());
			}
			f.delete();
		}
	}
}
