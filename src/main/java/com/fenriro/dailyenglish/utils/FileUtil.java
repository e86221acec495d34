/*
 * Provides static file helpers for the app's shared directory: creating its subdirectories,
 * emptying a directory tree, zipping a single file and deleting a path. None of them report
 * failure, because the results of mkdir, mkdirs and delete are ignored.
 */
package com.fenriro.dailyenglish.utils;

import com.fenriro.dailyenglish.GlobalVariable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {

	/**
	 * 创建共享目录及其资源、临时和录音目录
	 */
	public static void init(String shareDir) {
		// mkdirs creates the whole share path first, so each single-level mkdir below has a
		// parent. The subdirectory names are appended directly, with no separator added between
		// the two parts.
		new File(shareDir).mkdirs();
		new File(shareDir + GlobalVariable.ResDataDir).mkdir();
		new File(shareDir + GlobalVariable.ResTmpDir).mkdir();
		new File(shareDir + GlobalVariable.DataTmpDir).mkdir();
	}

	/**
	 * 删除目录下的全部文件和子目录
	 */
	public static void cleanfiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			// A directory's children are removed before the directory itself, because deleting a
			// directory fails while it still has contents. dir itself is emptied but kept.
			if (file.isDirectory())
				cleanfiles(file);
			file.delete();
		}
	}

	/**
	 * 把文件压缩成zip包
	 */
	public static void zipFiles(File resFile, File zipFile) throws IOException {
		ZipOutputStream zipout = new ZipOutputStream(new FileOutputStream(zipFile));
		InputStream in = new FileInputStream(resFile);
		try {
			// The entry is named by the file's base name only, so the zip holds one flat entry.
			zipout.putNextEntry(new ZipEntry(resFile.getName()));
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				zipout.write(buffer, 0, len);
			}
			zipout.closeEntry();
		} finally {
			in.close();
			zipout.close();
		}
	}

	public static void DeleteFile(String path) {
		File file = new File(path);
		if (file.exists())
			file.delete();
	}
}
