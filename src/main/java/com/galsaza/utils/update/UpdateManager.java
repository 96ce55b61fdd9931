/*
 * Checks for a new app version and offers to install it. checkUpdate runs only on Wi-Fi and at
 * most once per day when asked to. It fetches and reads the version file through UpdateChecker,
 * stores the result in AppConfig flags, and posts a dialog to the main thread when an update is
 * found. Accepting the dialog shows a progress dialog and starts ApkDownloadTask. That task writes
 * the APK under external storage, reports progress, and on success opens the system package
 * installer.
 */
package com.galsaza.utils.update;

import config.AppConfig;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.galsaza.app.WAApplication;
import com.galsaza.storage2.SettingsDao;
import com.galsaza.cavalier.R;
import com.galsaza.utils.CoverCache;
import com.galsaza.utils.WifiUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

public class UpdateManager {

	/**
	 * The progress dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
	 */
	private static void downloadApk(final Context context, final String newapkurl) {

		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(context.getResources()
				.getString(R.string.app_version_downlaoding));
		progressDialog.show();

		new ApkDownloadTask(progressDialog).execute(newapkurl);
	}

	public static void checkUpdate(final Context context,
			boolean needcheck_today) {
		
		if(!WifiUtils.isWifiConnected()){
			return;
		}
		
		//每天检查一次更新
		final String today = new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date());
		// The stored date is written only when an update is offered, so a check that finds nothing
		// does not block another check the same day.
		if (needcheck_today) {
			if(SettingsDao.hasNotifyDate(today)){
				return;
			}
		}

		// This listener runs on UpdateChecker's background thread, which is why showUpdateDialog
		// posts to the main looper.
		UpdateChecker.fetchVersion(new UpdateChecker.UpdateListener() {
			@Override
			public void onSuccess(String result) {
				Map<String, String> info = UpdateChecker.parseIni(result);
				String isUpdate = "";
				String releaseDate = "";
				String versionCode = "";
				String[] items = result.split("\r\n");
				for (String item : items) {
					if (TextUtils.isEmpty(item)) {
						continue;
					}
					// Matching uses indexOf, so the key text can appear anywhere in a line. The
					// value is everything after the first '=', trimmed. The versionName value is
					// kept in versionCode.
					if (item.indexOf("isUpdate=") != -1) {
						isUpdate = item.split("=", 2)[1].trim();
					} else if (item.indexOf("releaseDate=") != -1) {
						releaseDate = item.split("=", 2)[1].trim();
					} else if (item.indexOf("versionName=") != -1) {
						versionCode = item.split("=", 2)[1].trim();
					}
				}

				if (TextUtils.isEmpty(isUpdate)) {
					return;
				}

				// Only an isUpdate value of exactly "1" goes on to the version comparison.
				if (!isUpdate.trim().equals("1")) {
					return;
				}
				
				String vercode = "" + WAApplication.instance.getAppVersionCode();
				AppConfig.checkSucceeded = true;
				// releaseDate and the app's version code are compared as strings; the notify date
				// and the new-version flags are set only on this branch.
				if (releaseDate.compareTo(vercode) >= 1) {
					//更新当天的日期标记
					SettingsDao.saveNotifyDate(today);
					
					AppConfig.hasNewVersion = true;
					AppConfig.newVersionName = versionCode;
					showUpdateDialog(context, info);
				} else {
					AppConfig.hasNewVersion = false;
				}
			}

			@Override
			public void onFailure() {
				AppConfig.checkSucceeded = false;
			}
		});
	}

	private static void showUpdateDialog(final Context context,
			final Map<String, String> info) {

		Handler handler = new Handler(context.getMainLooper());
		Runnable r = new Runnable() {
			@Override
			public void run() {
				String newversion = context.getResources().getString(
						R.string.app_version_new);

				String info2 = info.get("releaseNotes");
				// Turns literal backslash-r-backslash-n text in the release notes into real line
				// breaks; missing notes give an empty message.
				String alertinfo = info2 == null ? "" : info2.replaceAll("\\\\r\\\\n", "\r\n");

				String upgradestr = WAApplication.instance
						.getString(R.string.txt_upgrade);
				String cancelstr = WAApplication.instance
						.getString(R.string.app_version_cancel);
				final String newapkurl = info.get("newapkUrl");
				new AlertDialog.Builder(context).setTitle(newversion)
						.setMessage(alertinfo)
						.setPositiveButton(upgradestr, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								downloadApk(context, newapkurl);
							}
						}).setNegativeButton(cancelstr, null).create().show();
			}
		};
		handler.post(r);

	}

	private static class ApkDownloadTask extends AsyncTask<String, Integer, File> {

		private ProgressDialog progressDialog;

		public ApkDownloadTask(ProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
		}

		@Override
		protected File doInBackground(String... sArr) {

			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			BufferedInputStream bis = null;
			try {
				URL url = new URL(sArr[0]);
				conn = (HttpURLConnection) url.openConnection();
				// Anything but 200 is thrown as an error, and the catch block below turns it into
				// a null result.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new Exception(String.format("无法下载文件[%1$s],http错误代码[%2$s].", sArr[0],
							conn.getResponseCode()));
				}

				int length = conn.getContentLength();
				String sdpath = Environment.getExternalStorageDirectory()
						.getPath() + File.separator + "sampleco";
				// The base folder is passed to CoverCache.deleteFile first, and a new UUID-named
				// subfolder then holds the APK.
				CoverCache.deleteFile(new File(sdpath));
				String dirnamestr = sdpath + File.separator
						+ UUID.randomUUID().toString();
				File dirname = new File(dirnamestr);
				if (!dirname.exists()) {
					dirname.mkdirs();
				}
				File filePath = new File(dirname, "sampleco.apk");
				if (!filePath.exists()) {
					filePath.createNewFile();
				}

				is = conn.getInputStream();
				fos = new FileOutputStream(filePath);

				bis = new BufferedInputStream(is);
				byte[] bs = new byte[1024];
				int len;
				int current_len = 0;
				while ((len = bis.read(bs)) != -1) {
					fos.write(bs, 0, len);
					current_len += len;
					// Passes (total, bytes so far) through publishProgress; onProgressUpdate reads
					// them in that order as the dialog's max and progress.
					publishProgress(length, current_len);
				}
				return filePath;
			} catch (Exception e) {
				Log.e("[安装程序]下载文件失败.", "");
				return null;
			} finally {
				try {
					is.close();
					fos.close();
					bis.close();
				} catch (Exception e) {
					Log.e("[安装程序]流关闭异常.", "");
				}

				if (conn != null) {
					try {
						conn.disconnect();
					} catch (Exception e) {
					}
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... integers) {
			progressDialog.setMax(integers[0]);
			progressDialog.setProgress(integers[1]);
		}

		@Override
		protected void onPostExecute(File apkFile) {
			progressDialog.dismiss();
			// A null result means the download failed, and the user is shown a toast instead of
			// the installer.
			if (apkFile == null || !apkFile.exists()) {
				String downloadfail = WAApplication.instance
						.getString(R.string.app_version_downloaderror);
				WAApplication.instance.showToast(null, true, downloadfail);
				return;
			}
			try {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				// NEW_TASK is required because the activity is started from the application
				// context, not from an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				WAApplication.instance.startActivity(intent);
			} catch (Exception e) {
	        	e.printStackTrace();
	        }
		}
	}
}
