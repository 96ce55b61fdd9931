/*
 * Fetches a plain-text key=value version file over HTTP and parses it into a map. fetchVersion
 * reads the whole body on a new thread and passes it to the listener. Callers such as parseIni
 * then split it into entries. getUpdateUrl builds the request URL from the app's package name.
 */
package com.galsaza.utils.update;

import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.utils.AppPackageInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class UpdateChecker {

	public interface UpdateListener {
		void onSuccess(String result);
		void onFailure();
	}

	/**
	 * Lines are split on CRLF, and each line holding '=' is split at its first '=' only, so values
	 * may contain '='. Keys and values are not trimmed, and a repeated key keeps its last value.
	 */
	public static Map<String, String> parseIni(String result){
		Map<String, String> info = new HashMap<String, String>();
		if(TextUtils.isEmpty(result))
			return info;
		String[] items = result.split("\r\n");
		for(String item : items){
			if(TextUtils.isEmpty(item))
				continue;
			if(item.contains("=")){
				String[] kv = item.split("=", 2);
				info.put(kv[0], kv[1]);
			}
		}
		return info;
	}
	
	/**
	 * Callbacks run on the new background thread, not the caller's thread, so UI work in a
	 * listener must be posted to the main thread.
	 */
	public static void fetchVersion(final UpdateListener listener) {
		new Thread() {

			public void run() {
				String result = "";
				final String url = UpdateChecker.getUpdateUrl();
				try {
					HttpURLConnection httpConn = (HttpURLConnection) new URL(
							url).openConnection();
					if (httpConn == null) {
						if (listener != null) {
							listener.onFailure();
						}
						return;
					}
					InputStream in = httpConn.getInputStream();
					if (in == null) {
						httpConn.disconnect();
						return;
					}
					try {
						BufferedReader breader = new BufferedReader(
								new InputStreamReader(in, "utf-8"));
						String tmp = null;
						// Each line is rejoined with CRLF, which is the separator parseIni splits
						// on.
						while ((tmp = breader.readLine()) != null) {
							result += tmp + "\r\n";
						}
						breader.close();
					} catch (Exception e) {
						e.printStackTrace();
						if (listener != null) {
							listener.onFailure();
						}
						return;
					} finally {
						try {
							in.close();
						} catch (Exception ignored) {
						}
						httpConn.disconnect();
					}
					if (listener != null) {
						listener.onSuccess(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure();
					}
				}
			}
		}.start();
	}

	/**
	 * Uses the last segment of the package name, e.g. "a.b.demo" gives "demo". An empty segment or
	 * "galsaza" maps to "SampleApp".
	 */
	public static String getUpdateUrl(){
		String pname = AppPackageInfo.getPackageName(WAApplication.instance.getApplicationContext());
		String[] ps = pname.split("\\.");
		String name = ps[ps.length-1];
		if(!TextUtils.isEmpty(name)){
			if(name.equals("galsaza")){
				name = "SampleApp";
			}
		}else
			name = "SampleApp";
		// The base URL can be replaced through the "cavalier.update.url" system property; the
		// compiled-in default is used otherwise.
		return System.getProperty("cavalier.update.url", "http://203.0.113.10:8020/Android/update/") + name + "/app_release_version.ini";
	}
}
