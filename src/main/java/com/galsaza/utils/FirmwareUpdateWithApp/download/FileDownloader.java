/*
 * Works out the size and file name of a remote file, checks for saved per-thread progress, and
 * runs a multi-threaded download with a polling supervisor. The constructor calls download(),
 * which connects once to read the length and name, loads any saved progress for the URL, and
 * computes each thread's block size. runDownload() must come after construction. It starts one
 * DownloadThread per block, polls them, replaces any that report failure, and reports progress to
 * the listener. Worker progress flows back through addDownloaded and saveProgress, which keep the
 * running total and the stored per-thread offsets.
 */
package com.galsaza.utils.FirmwareUpdateWithApp.download;

import android.content.Context;

import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.custom.ihome.cloud.StringUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件下载器
 * 首先通过请求所要下载文件的 url 得到一个{@link HttpURLConnection}
 */
public class FileDownloader {
	private Context context;
	private String url;
	/* 下载后文件 */
	private File targetFile;
	/* 已下载字节数 */
	private int downloaded = 0;
	/* 文件总大小 */
	private int fileSize = 0;
	/* 下载线程 */
	private DownloadThread[] threads;
	/* 缓存各线程下载的长度 */
	private Map<Integer, Integer> progressMap = new ConcurrentHashMap<Integer, Integer>();
	/* 每线程下载大小 */
	private int blockSize;
	/**
	 * Stores the per-thread offset map under the URL, so a later FileDownloader for the same URL
	 * can resume from it.
	 */
	private DownloadRecords records;
	/* Retries left after a failed start; past them the failure reaches the caller */
	private int retriesLeft = 2;

	/**
	 * 获取下载文件总大小
	 */
	public int getFileSize() {
		return fileSize;
	}

	/**
	 * Synchronized so that concurrent callers adding byte counts do not lose updates to the shared
	 * total.
	 */
	protected synchronized void addDownloaded(int readBytes) {
		downloaded += readBytes;
	}

	/**
	 * Writes the whole map, not just this entry, to the records, so the stored state always holds
	 * every thread's latest offset.
	 */
	protected synchronized void saveProgress(int threadId, int position) {
		progressMap.put(threadId, position);
		records.update(url, progressMap);
	}

	/**
	 * 文件下载构造方法
	 * 
	 * @param context
	 * @param url
	 *            请求地址
	 * @param savePath
	 *            文件保存地址
	 * @param threadCount
	 *            下载线程数
	 */
	public FileDownloader(Context context, String url, File savePath, int threadCount) {
		this.context = context;
		this.url = url;
		records = new DownloadRecords(this.context);
		// Construction does the network request itself, so it blocks and can throw a
		// RuntimeException once the retries run out.
		download(savePath, threadCount);
	}

	/**
	 * @param f
	 *            保存文件路径
	 * @param t
	 *            下载线程数
	 */
	private void download(File f, int t) {
		try {
			AppLogger.log("FIRMWARE-UPDATE", " FileDownloader---openConn开始,线程数目：" + t);
			URL httpUrl = new URL(url);

			// The save path is treated as a directory; the downloaded file is later created inside
			// it under the resolved file name.
			if (!f.exists()) {
				f.mkdirs();
			}
			// The array length fixes the thread count; progress entries use keys 1 to t, one per
			// thread.
			this.threads = new DownloadThread[t];
			HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
			conn.setConnectTimeout(60 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept",
					"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			conn.setRequestProperty("Accept-Language", "zh-CN");
			conn.setRequestProperty("Referer", url);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			conn.setRequestProperty("Connection", "Keep-Alive");
			// Asks the server not to compress the body, so Content-Length matches the bytes that
			// end up on disk.
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.connect();
			if (conn.getResponseCode() / 100 == 2) {
				fileSize = conn.getContentLength();
				// A missing length (-1) or zero is thrown here and caught below, so it is retried
				// like any network failure.
				if (fileSize <= 0) {
					throw new RuntimeException("Unknown file size!");
				}
				AppLogger.log("FIRMWARE-UPDATE", " 正在下载的文件大小：" + fileSize);
				String filename = getFileName(conn);
				String fname_u = (StringUtils.isEmpty(filename) ? "空文件名" : filename);
				AppLogger.log("FIRMWARE-UPDATE", " 正在下载的文件名：" + fname_u);
				this.targetFile = new File(f, filename);
				// 获取已经下载的文件长度
				Map<Integer, Integer> records2 = records.getData(url);
				if (records2.size() > 0) {
					AppLogger.log("FIRMWARE-UPDATE", " 存在下载记录");
					for (Map.Entry<Integer, Integer> entry : records2.entrySet()) {
						progressMap.put(entry.getKey(), entry.getValue());
					}
				}

				// The saved offsets are summed only when the record has one entry per thread;
				// otherwise downloaded stays 0 and runDownload resets the map.
				if (progressMap.size() == threads.length) {
					for (int i = 0; i < threads.length; i++) {
						downloaded += progressMap.get(i + 1);
					}
					AppLogger.log("FIRMWARE-UPDATE", " 已经下载的长度" + downloaded);

				}
				// 计算每条线程下载的数据长度
				blockSize = (fileSize % threads.length) == 0 ? fileSize / threads.length : fileSize / threads.length + 1;
				AppLogger.log("FIRMWARE-UPDATE", " 此线程下载的数据长度" + blockSize);

			} else {
				throw new RuntimeException("Server response: " + conn.getResponseCode());
			}
		} catch (Exception e) {

			AppLogger.log("FIRMWARE-UPDATE", " 下载异常" + e.getMessage());
			// With retriesLeft starting at 2, the first two failures retry (2, then 1) and the
			// third sees 0 and throws, so there are at most three attempts.
			if (retriesLeft-- == 0) {
				throw new RuntimeException(e);
			}
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				AppLogger.log("FIRMWARE-UPDATE", " 下载异常" + e.getMessage());
			}
			// The retry is recursive with the same arguments, after a 5 second pause that still
			// happens in full even if the sleep is interrupted.
			download(f, t);
		}
	}

	/**
	 * 获取文件名
	 */
	private String getFileName(HttpURLConnection conn) {
		// Takes the last URL path segment, e.g. ".../fw/v2.bin" gives "v2.bin"; a URL ending in
		// '/' gives an empty name.
		String filename = url.substring(url.lastIndexOf('/') + 1);

		if (StringUtils.isEmpty(filename)) {
			// Header indices are walked until getHeaderField returns null, which marks the end of
			// the headers.
			for (int i = 0;; i++) {
				String mine = conn.getHeaderField(i);
				if (mine == null) {
					break;
				}
				String key = conn.getHeaderFieldKey(i);
				if (key != null && "content-disposition".equals(key.toLowerCase())) {
					// The header value is lowercased and the group keeps everything after
					// "filename=", including any quotes or trailing parameters.
					Matcher m = Pattern.compile(".*filename=(.*)").matcher(mine.toLowerCase());
					if (m.find()) {
						return m.group(1);
					}
				}
			}
			// With no usable name from either source, a random ".tmp" name is used so the target
			// file still has a name.
			filename = UUID.randomUUID() + ".tmp";

		}
		return filename;
	}

	/**
	 * 开始下载文件
	 * 
	 * @param listener
	 *            监听下载数量的变化,如果不需要了解实时下载的数量,可以设置为null
	 * @return 已下载文件大小
	 */
	public int runDownload(String dltype, String deviceIP, ProgressListener listener) {
		try {
			long localfileSize = new File(this.targetFile, "rw").length();
			URL httpUrl = new URL(url);

			// Unless the loaded record covers every thread, all offsets restart at 0.
			if (progressMap.size() != threads.length) {
				progressMap.clear();
				for (int i = 0; i < threads.length; i++) {
					progressMap.put(i + 1, 0);
				}
			}

			for (int i = 0; i < threads.length; i++) {
				// 该线程未完成下载时,继续下载
				if (localfileSize < blockSize && downloaded < fileSize) {
					// The thread id i + 1 matches its progressMap key, and its start offset is
					// read from that entry.
					threads[i] = new DownloadThread(this, httpUrl, this.targetFile, blockSize, progressMap.get(i + 1), (i + 1));
					threads[i].setPriority(7);
					threads[i].start();
				} else {
					threads[i] = null;
					AppLogger.log("FIRMWARE-UPDATE", " 下载完成");
				}
			}
			// Saving here creates the URL's record before any progress arrives through
			// saveProgress.
			records.save(url, progressMap);
			boolean isrunning = true;
			// The loop polls every 900 ms and ends only when every slot is null or finished.
			while (true == isrunning) {
				Thread.sleep(900);
				isrunning = false;
				for (int i = 0; i < threads.length; i++) {
					if (threads[i] != null && !threads[i].isFinished()) {
						isrunning = true;
						// 如果下载失败,再重新下载
						if (threads[i].getDownloadLength() == -1) {
							AppLogger.log("FIRMWARE-UPDATE", " 下载失败，创建线程重新下载");
							threads[i] = new DownloadThread(this, httpUrl, this.targetFile, blockSize,
									progressMap.get(i + 1), (i + 1));
							threads[i].setPriority(7);
							threads[i].start();
						}
					}
				}
				if (listener != null)
					listener.onProgress(downloaded);
			}

			if (listener != null)
				listener.onComplete(dltype, deviceIP);
			// The record is removed after completion, so a new download of the same URL starts
			// from zero.
			records.delete(url);
		} catch (Exception e) {
			// Failures are logged, not rethrown, and the caller gets whatever byte count had been
			// reached.
			logError("file download fail" + e.getMessage());
		}
		return downloaded;
	}

	private static void logError(String info) {
		AppLogger.log("FIRMWARE-UPDATE", info);
	}
}
