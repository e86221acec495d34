/*
 * Provides static helpers: a network check, an error toast for failed server requests, an
 * edit-distance similarity score, and the handling of a homework's AMR recordings in the folder
 * ShareDir + DataTmpDir + "/{jobId}/". The recording helpers are meant to be used together.
 * changeToValidVoce keeps one recording per sentence. PreCombineVoice removes the previous
 * combined file, after which CombineVoice is called once per sentence to append that sentence's
 * recording to {jobId}.amr.
 */
package com.fenriro.dailyenglish.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.fenriro.dailyenglish.GlobalVariable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {
	/**
	 * These six bytes start every AMR file. A combined file keeps a single copy of them at its
	 * front.
	 */
	private static final String AMR_HEADER = "#!AMR\n";

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Both a missing active network (null) and one that is not connected give false.
		return info != null && info.isConnected();
	}

	/**
	 * 服务器返回错误码时提示
	 */
	public static void HttpRespone(int resp_code, Context context) {
		Toast.makeText(context, "请求失败，错误码：" + resp_code, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 两个字符串的相似度（0~1），由编辑距离算出
	 */
	public static float getSimilarityRatio(String str, String target) {
		int n = str.length();
		int m = target.length();
		// When either string is empty, two empty strings score 1 and an empty string against a
		// non-empty one scores 0. Returning here also avoids dividing by zero below.
		if (n == 0 || m == 0)
			return n == m ? 1 : 0;
		// d[i][j] holds the edit distance between the first i characters of str and the first j
		// characters of target. Row 0 and column 0 hold the distances to an empty string.
		int[][] d = new int[n + 1][m + 1];
		for (int i = 0; i <= n; i++)
			d[i][0] = i;
		for (int j = 0; j <= m; j++)
			d[0][j] = j;
		for (int i = 1; i <= n; i++) {
			for (int j = 1; j <= m; j++) {
				int cost = str.charAt(i - 1) == target.charAt(j - 1) ? 0 : 1;
				d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1),
						d[i - 1][j - 1] + cost);
			}
		}
		// The distance is scaled by the longer length, and the comparison is case-sensitive. For
		// example, "yellow" against "hello" has a distance of 2 (drop the w, change y to h),
		// giving 1 − 2/6 ≈ 0.67.
		return 1 - (float) d[n][m] / Math.max(n, m);
	}

	private static String jobDir(String jobId) {
		return GlobalVariable.ShareDir + GlobalVariable.DataTmpDir + "/" + jobId + "/";
	}

	/**
	 * 最高得分的录音（30_2.amr）改名为句子的有效录音（30.amr）
	 */
	public static void changeToValidVoce(String amrName, String jobId) {
		// The name is cut at its first "_", so "30_2" becomes 30.amr. Any older valid file is
		// deleted first so that the rename replaces it.
		File valid = new File(jobDir(jobId) + amrName.split("_")[0] + ".amr");
		if (valid.exists())
			valid.delete();
		new File(jobDir(jobId) + amrName + ".amr").renameTo(valid);
	}

	/**
	 * 合并前删除旧的作业录音
	 */
	public static void PreCombineVoice(String jobId) {
		FileUtil.DeleteFile(jobDir(jobId) + jobId + ".amr");
	}

	/**
	 * 把句子的有效录音接到作业录音（{jobId}.amr）后面，AMR头只写一次
	 */
	public static void CombineVoice(String detailId, String jobId) throws IOException {
		// Prefers the sentence's valid recording {detailId}.amr and falls back to
		// {detailId}_1.amr. If neither exists, the sentence adds nothing to the combined file.
		File voice = new File(jobDir(jobId) + detailId + ".amr");
		if (!voice.exists())
			voice = new File(jobDir(jobId) + detailId + "_1.amr");
		if (!voice.exists())
			return;
		File combined = new File(jobDir(jobId) + jobId + ".amr");
		// Whether the file exists must be checked before opening it, because the append-mode
		// stream creates the file.
		boolean isNew = !combined.exists();
		OutputStream out = new FileOutputStream(combined, true);
		InputStream in = new FileInputStream(voice);
		try {
			if (isNew)
				out.write(AMR_HEADER.getBytes());
			// Skips each source file's own header so that only its body is appended. For example,
			// "#!AMR\nhello" followed by "#!AMR\nhi i am tom" gives "#!AMR\nhellohi i am tom".
			in.skip(AMR_HEADER.length());
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
