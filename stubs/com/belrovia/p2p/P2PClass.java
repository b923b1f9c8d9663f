/*
 * Stand-in for the native P2P download and stream engine, which can't be had. A task fetches its
 * link's file over HTTP (an ftp:// link is read as http:// on the same host and path) into
 * SDCardUtils.getSavePath, one thread per task. The file grows as "name.tmp" and takes its name
 * once complete. A task's id comes from its link, so the same link keeps the same id. The engine's
 * local stream (http://127.0.0.1:8083/<name>, which the player is given) is not served.
 */
package com.belrovia.p2p;

import android.content.Context;
import android.net.Uri;

import com.belrovia.media.utils.NetworkUtils;
import com.belrovia.media.utils.SDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class P2PClass {

	private final Map<String, Task> tasks = new ConcurrentHashMap<String, Task>();

	/** Starts or resumes the link's task; -1 when its file is already complete. */
	public synchronized int startTask(byte[] url) {
		Task task = task(url);
		if (task.file.exists()) {
			return -1;
		}
		task.start();
		return task.id;
	}

	/** Stops the link's task; the bytes fetched so far stay in its partial file. */
	public synchronized void pauseTask(byte[] url) {
		task(url).pause();
	}

	/** Stops the link's task and removes its partial file. */
	public synchronized void deleteTask(byte[] url) {
		Task task = task(url);
		task.pause();
		task.part.delete();
		tasks.remove(task.link);
	}

	/** Removes the finished file of the link. */
	public synchronized void deleteRecord(byte[] url) {
		Task task = task(url);
		task.pause();
		task.file.delete();
		tasks.remove(task.link);
	}

	public long getDownloadedSize(int tid) {
		Task task = byId(tid);
		return task == null ? 0 : task.downloaded;
	}

	/** 0 until the size is known. */
	public long getTotalSize(int tid) {
		Task task = byId(tid);
		return task == null ? 0 : task.total;
	}

	public long getFileSize(int tid) {
		return getTotalSize(tid);
	}

	/** Bytes per second. */
	public long getSpeed(int tid) {
		Task task = byId(tid);
		return task == null ? 0 : task.speed;
	}

	public static boolean isWifiConnected(Context context) {
		return NetworkUtils.isWIFIConn(context);
	}

	private Task task(byte[] url) {
		String link;
		try {
			link = new String(url, "GBK");
		} catch (UnsupportedEncodingException e) {
			link = new String(url);
		}
		Task task = tasks.get(link);
		if (task == null) {
			task = new Task(link);
			tasks.put(link, task);
		}
		return task;
	}

	private Task byId(int tid) {
		for (Task task : tasks.values()) {
			if (task.id == tid) {
				return task;
			}
		}
		return null;
	}

	private static class Task implements Runnable {
		final String link;
		final int id;
		final File file;
		final File part;
		volatile long downloaded;
		volatile long total;
		volatile long speed;
		volatile boolean running;
		Thread thread;

		Task(String link) {
			this.link = link;
			id = link.hashCode() & 0x7fffffff;
			file = new File(SDCardUtils.getSavePath("download/" + Uri.parse(link).getLastPathSegment()));
			part = new File(file.getPath() + ".tmp");
			downloaded = file.exists() ? file.length() : part.length();
			total = file.exists() ? file.length() : 0;
		}

		void start() {
			if (running) {
				return;
			}
			pause();
			running = true;
			thread = new Thread(this, "p2p-" + id);
			thread.start();
		}

		void pause() {
			running = false;
			if (thread != null) {
				try {
					thread.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				thread = null;
			}
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				part.getParentFile().mkdirs();
				long start = part.length();
				conn = (HttpURLConnection) new URL(link.replaceFirst("^ftp://", "http://")).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				if (start > 0) {
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}
				int code = conn.getResponseCode();
				String range = conn.getHeaderField("Content-Range");
				if (code == HttpURLConnection.HTTP_PARTIAL && range != null) {
					total = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
				} else if (code == HttpURLConnection.HTTP_OK) {
					start = 0;
					String length = conn.getHeaderField("Content-Length");
					total = length == null ? 0 : Long.parseLong(length.trim());
				} else if (code == 416) {
					// the partial file already holds every byte
					total = downloaded = start;
					part.renameTo(file);
					return;
				} else {
					return;
				}
				downloaded = start;
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(part, start > 0);
				byte[] buf = new byte[8192];
				long markTime = System.currentTimeMillis();
				long markBytes = start;
				int n;
				while (running && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					downloaded += n;
					long now = System.currentTimeMillis();
					if (now - markTime >= 1000) {
						speed = (downloaded - markBytes) * 1000 / (now - markTime);
						markTime = now;
						markBytes = downloaded;
					}
				}
				out.close();
				in.close();
				if (running && (total == 0 || downloaded == total)) {
					total = downloaded;
					part.renameTo(file);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				running = false;
				speed = 0;
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
