/*
 * Compares a server-side version list with the installed versionCode, downloads a package file to
 * a fixed folder, and opens the installer for it. checkUpdate and downloadPackage each run on a
 * new thread. They write the shared fields hasNewVersion, newVersion and progress, then post a
 * message to updateHandler, which reads those fields and calls UpdateCallback. The expected order
 * is: construct, checkUpdate, downloadPackage after a positive result, then update() after
 * downloadCompleted(true). cancelDownload sets a flag that the download loop checks after each
 * chunk.
 */
package com.fenreren.ars.sharedcar;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenreren.ars.sharedcar.util.LogUtil;
import com.fenreren.ars.sharedcar.util.NetHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateManager {

	// 用于检查新版本的URL
	public final static String UPDATE_CHECKURL = "http://www.rental.example/sharecarWebService/upload/update_version.txt";
	public final static String UPDATE_DOWNURL = "http://www.rental.example//sharecarWebService/upload/SharedCar.apk";
	public final static String UPDATE_APKNAME = "test.apk";
	public final static String UPDATE_SAVENAME = "updateapk.apk";
	private static final String TAG = "UpdateManager";
	private static final int UPDATE_CHECKCOMPLETED = 1;
	private static final int UPDATE_DOWNLOADING = 2;
	private static final int UPDATE_DOWNLOAD_ERROR = 3;
	private static final int UPDATE_DOWNLOAD_COMPLETED = 4;
	private static final int UPDATE_DOWNLOAD_CANCELED = 5;

	/**
	 * Set by cancelDownload and read by the download loop on its thread.
	 */
	private Boolean canceled;
	private Context ctx;
	private String newVersion;
	private String curVersion;
	private int newVersionCode;
	private int curVersionCode;
	private String updateInfo;
	private Boolean hasNewVersion;
	private int progress;
	private UpdateCallback callback;

	// 下载存放地址
	private String savefolder = "/mnt/sdcard";

	/**
	 * 
	 * 版本升级回调接口
	 */
	public interface UpdateCallback {
		/*
		 * 检查升级完成
		 * 
		 * @param hasNew true为发现新版本，false为没有新版本
		 * 
		 * @param newVerName 新版本名称
		 */
		public void checkUpdateCompleted(Boolean hasNew, CharSequence newVerName);

		/*
		 * 下载完成
		 * 
		 * @param succeed 下载成功为true，下载失败为false
		 * 
		 * @param errorMsg 下载失败时为下载错误信息
		 */
		public void downloadCompleted(Boolean succeed, CharSequence errorMsg);

		/*
		 * 下载进度更新
		 * 
		 * @param progress 进度
		 */
		public void downloadProgressChanged(int progress);

		public void downloadCanceled();
	}

	/**
	 * The installed version is read right away, so checkUpdate has something to compare against.
	 */
	public UpdateManager(Context context, UpdateCallback callback) {
		this.ctx = context;
		this.callback = callback;
		this.canceled = false;
		getCurVersion();
	}

	/*
	 * 新版本名称
	 */
	public String getNewVersionName() {
		return newVersion;
	}

	/*
	 * 检查升级时的提示信息
	 */
	public String getUpdateInfo() {
		return updateInfo;
	}

	/*
	 * 得到当前版本信息
	 */
	private void getCurVersion() {
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			curVersion = pInfo.versionName;
			curVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("update", e.getMessage());
			curVersion = "1.1.1000";
			curVersionCode = 111000;
		}
	}

	/*
	 * 检查升级
	 */
	public void checkUpdate() {
		// Reset before the fetch. It stays false if the fetch or parsing fails, and the completion
		// callback still fires.
		hasNewVersion = false;
		new Thread() {
			public void run() {
				LogUtil.e(TAG, "getServerVerCode== ");
				try {
					String versionInfo = NetHelper
							.httpStringGet(UPDATE_CHECKURL);
					LogUtil.e(TAG, versionInfo+"");

					// The reply must be a JSON array; only its first entry's verCode (parsed as an
					// int) and verName are used.
					JSONArray version = new JSONArray(versionInfo);
					if (version.length() > 0) {
						JSONObject obj = version.getJSONObject(0);
						try {
							newVersionCode = Integer.parseInt(obj
									.getString("verCode"));
							newVersion = obj.getString("verName");
							updateInfo = "";
							LogUtil.e("newVerCode", newVersionCode + "");
							LogUtil.e("newVerName", newVersion);

							// Only a strictly higher code counts as new. Server 112000 against
							// installed 111000 gives true; equal codes give false.
							if (newVersionCode > curVersionCode) {
								hasNewVersion = true;
							}
						} catch (Exception e) {
							// A malformed entry resets the version fields so the callback gets a
							// code of -1 and an empty name.
							newVersionCode = -1;
							newVersion = "";
							updateInfo = "";
						}
					}
				} catch (Exception e) {
					LogUtil.e(TAG, e.toString());
				}
				// Sent on every path, so the caller always receives checkUpdateCompleted.
				updateHandler.sendEmptyMessage(UPDATE_CHECKCOMPLETED);
			}
		}.start();
	}

	/**
	 * 启动安装
	 */
	public void update() {
		// Opens the installer for the file that downloadPackage saved under savefolder and
		// UPDATE_SAVENAME.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(
				Uri.fromFile(new File(savefolder, UPDATE_SAVENAME)),
				"application/vnd.android.package-archive");
		ctx.startActivity(i);
	}

	/**
	 * 从服务器上新版的软件下载安装包
	 */
	public void downloadPackage() {
		new Thread() {

			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					URL url = new URL(UPDATE_DOWNURL);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// The content length is the denominator for the percent. For example, 51200 of
					// 102400 bytes gives 50.
					int length = conn.getContentLength();
					is = conn.getInputStream();

					File ApkFile = new File(savefolder, UPDATE_SAVENAME);
					// Any earlier download is removed so the new file starts empty.
					if (ApkFile.exists()) {
						ApkFile.delete();
					}
					fos = new FileOutputStream(ApkFile);
					int count = 0;
					byte[] buf = new byte[512];
					// Each chunk posts a progress message. When read returns no bytes, the
					// completion message is sent and the loop ends.
					do {
						int numread = is.read(buf);
						count += numread;
						progress = (int) (((float) count / length) * 100);
						// 下载进度
						updateHandler.sendMessage(updateHandler
								.obtainMessage(UPDATE_DOWNLOADING));
						if (numread <= 0) {
							// 下载完成通知安装
							updateHandler
									.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!canceled);// 点击取消就停止下载.
					// Tells the caller the loop stopped because of the flag, not at the end of the
					// stream.
					if (canceled) {
						updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_CANCELED);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(
							UPDATE_DOWNLOAD_ERROR, e.getMessage()));
				} catch (IOException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(
							UPDATE_DOWNLOAD_ERROR, e.getMessage()));
				} finally {
					// Both streams are closed whether the download finished, failed or was
					// cancelled.
					try {
						if (fos != null) fos.close();
						if (is != null) is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}.start();

	}

	/*
	 * 取消下载
	 */
	public void cancelDownload() {
		canceled = true;
	}

	/*
	 * 消息处理更新UI
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_CHECKCOMPLETED:
				callback.checkUpdateCompleted(hasNewVersion, newVersion);
				break;

			case UPDATE_DOWNLOADING:
				callback.downloadProgressChanged(progress);
				break;

			case UPDATE_DOWNLOAD_COMPLETED:
				callback.downloadCompleted(true, "");
				break;

			case UPDATE_DOWNLOAD_ERROR:
				// For errors, msg.obj carries the exception message passed by downloadPackage.
				callback.downloadCompleted(false, msg.obj.toString());
				break;

			case UPDATE_DOWNLOAD_CANCELED:
				callback.downloadCanceled();
				break;
			}
		}
	};
}
