/*
 * Fetches an application package from a URL into external storage and hands it to the system
 * installer, with dialogs around each step. showUpdateDialog asks first; its confirm either shows
 * showUpdatePrompt or, when forceUpdate is set, goes straight to showDownloadDialog, which starts
 * DownloadThread. downloadApk runs on that thread and talks back only through handler: message 1
 * refreshes progressBar from progress, and message 2 calls installApk. The cancel button sets
 * cancelled, which is checked after each chunk.
 */
package com.teltenix.network;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.teltenix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class AppUpdater {
	
	private Context context = null;
	private String apkUrl = null;
	private Dialog progressDialog;
	ProgressBar progressBar;
	private String apkDir;
	private String apkFileName;
	
	/**
	 * Download percentage, set on the download thread before message 1 and read by UpdateHandler.
	 */
	int progress;
	boolean cancelled = false;
	boolean forceUpdate = false;
	
	/**
	 * Built during construction, so the updater must be created on a thread with a Looper; the
	 * progress and install steps then run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new UpdateHandler(this);

	public AppUpdater(Context context, String url, boolean forceUpdate) {
		this.context = context;
		apkUrl = url;
		this.forceUpdate = forceUpdate;
	}

	final void showUpdatePrompt() {
		new AlertDialog.Builder(this.context)
				.setTitle(R.string.version_update_title)
				.setMessage(R.string.version_update_prompt)
				.setIcon(R.drawable.more_help)
				.setPositiveButton(R.string.button_ok,
				// 开始下载apk
						new StartDownloadListener(this))
				.setNegativeButton(R.string.button_cancel, null).show();
	}

	/*
	 * 显示下载apk进度
	 */
	@SuppressLint("InflateParams")
	final void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(R.string.version_update_downloading);
		View downloadingView = LayoutInflater.from(this.context).inflate(
				R.layout.download, null);
		this.progressBar = (ProgressBar) downloadingView
				.findViewById(R.id.id_progress);
		builder.setView(downloadingView);
		builder.setNegativeButton(R.string.button_cancel,
				new CancelDownloadListener(this));
		this.progressDialog = builder.create();
		this.progressDialog.show();
		// The download starts only after progressBar is assigned, because its progress messages
		// update that bar.
		this.startDownload();
	}

	private void startDownload() {
		new DownloadThread(this).start();
	}

	/*
	 * 从服务器下载apk
	 */
	final void downloadApk() {
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String root = Environment.getExternalStorageDirectory() + "/";
				apkDir = root + "download";
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// 获取文件大小
				int length = conn.getContentLength();
				// 创建输入流
				InputStream is = conn.getInputStream();

				File updateDir = new File(this.apkDir);
				if (!updateDir.exists()) {
					updateDir.mkdir();
				}
				// A random number up to 9999999 names the file, e.g. dialer4821.apk in the
				// download folder; installApk rebuilds the same path from apkDir and apkFileName.
				long c = Math.round(Math.random() * 9999999.0);
				apkFileName = "dialer" + String.valueOf(c) + ".apk";
				File file = new File(this.apkDir, apkFileName);
				if (file.exists()) {
					file.delete();
				}

				FileOutputStream fos = new FileOutputStream(file);

				int count = 0;
				// 缓存
				byte buf[] = new byte[1024];

				do {
					int numread = is.read(buf);
					// The count and the reported content length give the percentage, e.g. 51200 of
					// 102400 bytes gives 50, which is sent as message 1 for the bar.
					count += numread;
					// 计算进度条位置
					progress = (int) (((float) count / length) * 100);

					this.handler.sendEmptyMessage(1);
					// A read of zero or less ends the loop and sends message 2 to install;
					// cancelling instead leaves the loop with no install.
					if (numread <= 0) {
						// 下载完成
						this.handler.sendEmptyMessage(2);
						break;
					}
					// 写入文件
					fos.write(buf, 0, numread);
				} while (!this.cancelled);

				fos.close();
				is.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after completion, cancel, unmounted storage or a caught IO error, so the
		// progress dialog closes in each of these cases.
		this.progressDialog.dismiss();
	}

	/*
	 * 安装下载的apk
	 */
	final void installApk() {
		// Installs only an existing file that passes isSameSignedPackage; a mismatched archive is
		// deleted rather than offered to the installer.
		File apkfile = new File(this.apkDir, this.apkFileName);
		if (!apkfile.exists()) {
			return;
		}
		if (!isSameSignedPackage(apkfile)) {
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}
	
	/**
	 * True only when the archive declares this app's package name and its signature array equals
	 * the installed one element by element; an unreadable archive, no signatures or no installed
	 * package gives false.
	 */
	private boolean isSameSignedPackage(File apkfile) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void showUpdateDialog() {
		new AlertDialog.Builder(context)
				.setTitle(R.string.version_update_title)
				.setMessage(R.string.version_update_prompt)
				.setIcon(R.drawable.more_help)
				.setPositiveButton(R.string.version_update_ok,
						new UpdatePromptListener(this))
				.setNegativeButton(R.string.version_update_cancel, null).show();
	}
		
}
