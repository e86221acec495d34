/*
 * Downloads a new APK and hands it to the package installer. showDownloadDialog shows a dialog
 * with a horizontal progress bar, names the target file in the share directory after the URL's
 * last path segment, and starts a background thread. That thread streams the download and posts
 * progress and completion to mHandler, which updates the bar and, when the download is done,
 * dismisses the dialog and starts the installer. The dialog's cancel button sets cancelUpdate,
 * which the download loop checks before each read.
 */
package com.fenriro.dailyenglish.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.fenriro.dailyenglish.GlobalVariable;
import com.fenriro.dailyenglish.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新：下载新版本APK并交给安装程序
 */
public class UpdateManager {
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;

	private Context mContext;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	private File apkFile;
	/**
	 * This flag is set on the UI thread and read by the download thread. Nothing in this class
	 * sets it back to false, so once it is set, any later download through the same object stops
	 * at its first check.
	 */
	private boolean cancelUpdate = false;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * The handler is created in a field initializer, so it binds to the looper of the thread that
	 * constructs the UpdateManager. That thread must be the UI thread for the progress bar and
	 * dialog calls to be allowed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	/**
	 * Returns the installed versionCode as a string, or "0" if the package cannot be found.
	 */
	public String getVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "0";
		}
	}

	/**
	 * 显示下载对话框并开始下载
	 */
	public void showDownloadDialog(final String downloadUrl) {
		mProgress = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleHorizontal);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_updating)
				.setView(mProgress)
				.setNegativeButton(R.string.soft_update_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								cancelUpdate = true;
							}
						}).create();
		mDownloadDialog.show();
		// The target file is named after the URL's last path segment; for example, a URL ending in
		// /dl/app.apk is saved as app.apk in ShareDir.
		apkFile = new File(GlobalVariable.ShareDir,
				Uri.parse(downloadUrl).getLastPathSegment());
		new Thread() {
			public void run() {
				downloadApk(downloadUrl);
			}
		}.start();
	}

	private void downloadApk(String downloadUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl)
					.openConnection();
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			int count = 0;
			byte[] buf = new byte[1024];
			int numread;
			while (!cancelUpdate && (numread = is.read(buf)) != -1) {
				fos.write(buf, 0, numread);
				count += numread;
				// Reports the percentage of bytes read so far against the Content-Length; for
				// example, 512000 of 2048000 bytes gives 25.
				mHandler.obtainMessage(DOWNLOAD, count * 100 / length, 0)
						.sendToTarget();
			}
			fos.close();
			is.close();
			// A cancelled download sends no finish message, so the installer is not started and
			// the file keeps whatever was written.
			if (!cancelUpdate)
				mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安装APK，安装界面返回后由启动界面继续
	 */
	private void installApk() {
		// mContext must be an Activity here, because the installer is started for a result with
		// request code 0, and that activity receives the result when the installer returns.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		((Activity) mContext).startActivityForResult(intent, 0);
	}
}
