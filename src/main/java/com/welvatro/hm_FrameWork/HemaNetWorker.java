/*
 * Sends HemaNetTasks as HTTP POSTs on a shared daemon thread pool and hands each outcome back to
 * the main thread. executeTask calls onPreExecute at once; a pool thread then runs post and
 * task.parse and posts deliver to the main Handler. deliver always calls onPostExecute first and
 * then exactly one outcome callback. The pool and BOUNDARY are static and shared by every worker;
 * the listener belongs to one worker and is read only at delivery.
 */
package com.welvatro.hm_FrameWork;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

import xtom.frame.exception.DataParseException;

/**
 * Runs HemaNetTasks: posts the task's parameters to its endpoint (form-encoded, or multipart when
 * it has files) on a background thread and parses the answer there. The listener hears of it on
 * the main thread: onPreExecute at once; when done onPostExecute, then onServerSuccess or
 * onServerFailed after the envelope's success flag, or onExecuteFailed with FAILED_HTTP (no
 * connection, an HTTP error status) or FAILED_DATAPARSE (an answer that cannot be read).
 */
public class HemaNetWorker {
	/** The request did not reach the server or the server answered with an HTTP error. */
	public static final int FAILED_HTTP = 1;
	/** The answer was not the expected JSON. */
	public static final int FAILED_DATAPARSE = 2;

	/**
	 * A cached pool adds a thread per concurrent request and reuses idle ones; the threads are
	 * daemons, so they do not keep the process's JVM alive.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HemaNetWorker");
			thread.setDaemon(true);
			return thread;
		}
	});
	/**
	 * Separates the multipart parts; its bytes must not appear inside any part, or the server
	 * would split the body wrongly.
	 */
	private static final String BOUNDARY = "----HemaNetWorkerBoundary7d4a6d158c9";

	protected Context mContext;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnTaskExecuteListener onTaskExecuteListener;

	public HemaNetWorker(Context context) {
		this.mContext = context;
	}

	public void setOnTaskExecuteListener(OnTaskExecuteListener listener) {
		this.onTaskExecuteListener = listener;
	}

	/** Call from the main thread. */
	public void executeTask(final HemaNetTask task) {
		// onPreExecute runs on the caller's thread before the request is queued.
		if (onTaskExecuteListener != null)
			onTaskExecuteListener.onPreExecute(this, task);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HemaBaseResult result = null;
				// If parse returns null without throwing, failedType stays 0 and deliver calls
				// onExecuteFailed with 0.
				int failedType = 0;
				try {
					String answer = post(task);
					result = task.parse(new JSONObject(answer));
				} catch (IOException e) {
					Log.w("HemaNetWorker", task.getHttpInformation().getDescription() + ": " + e);
					failedType = FAILED_HTTP;
				} catch (JSONException | DataParseException | RuntimeException e) {
					Log.w("HemaNetWorker", task.getHttpInformation().getDescription() + ": " + e);
					failedType = FAILED_DATAPARSE;
				}
				final HemaBaseResult done = result;
				final int type = failedType;
				handler.post(new Runnable() {
					@Override
					public void run() {
						deliver(task, done, type);
					}
				});
			}
		});
	}

	private void deliver(HemaNetTask task, HemaBaseResult result, int failedType) {
		// The listener is read now, not when the task was started: with none set, the result is
		// dropped and not even onPostExecute runs.
		OnTaskExecuteListener listener = onTaskExecuteListener;
		if (listener == null)
			return;
		listener.onPostExecute(this, task);
		// An HTTP 200 whose envelope reports failure reaches onServerFailed, not onExecuteFailed.
		if (result == null)
			listener.onExecuteFailed(this, task, failedType);
		else if (result.isSuccess())
			listener.onServerSuccess(this, task, result);
		else
			listener.onServerFailed(this, task, result);
	}

	private static String post(HemaNetTask task) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(
				task.getHttpInformation().getUrlPath()).openConnection();
		try {
			// 10 s to connect and 30 s per read; exceeding either throws an IOException, which is
			// reported as FAILED_HTTP.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			HashMap<String, String> files = task.getFiles();
			// An empty files map is sent as a plain form too; only a non-empty map switches to
			// multipart.
			if (files == null || files.isEmpty()) {
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				// For example, {a=1, b=x y} becomes a=1&b=x+y, with pairs in the map's iteration
				// order.
				out.write(form(task.getParams()).getBytes("UTF-8"));
				out.close();
			} else {
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				DataOutputStream out = new DataOutputStream(connection.getOutputStream());
				multipart(out, task.getParams(), files);
				out.close();
			}
			int code = connection.getResponseCode();
			// Any other status, even another 2xx, counts as a transport failure, and its body is
			// not read.
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				body.write(buffer, 0, n);
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/** A null value is sent as an empty one. */
	private static String form(Map<String, String> params) throws IOException {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (builder.length() > 0)
				builder.append('&');
			String value = entry.getValue() == null ? "" : entry.getValue();
			builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		return builder.toString();
	}

	private static void multipart(DataOutputStream out, Map<String, String> params,
			Map<String, String> files) throws IOException {
		// Text fields are written before the files. Each part is the boundary line, a
		// Content-Disposition header, a blank line, the value and CRLF.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String value = entry.getValue() == null ? "" : entry.getValue();
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
					+ entry.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
			out.write(value.getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		for (Map.Entry<String, String> entry : files.entrySet()) {
			// Each value is a local path; the server sees only its last name segment as the
			// filename.
			File file = new File(entry.getValue());
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
					+ entry.getKey() + "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter, the boundary followed by "--", marks the last part as complete.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}

	/** Hears of a task's progress, always on the main thread. */
	public interface OnTaskExecuteListener {
		void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask);

		void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask);

		void onServerSuccess(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult);

		void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult);

		/**
		 * failedType is FAILED_HTTP or FAILED_DATAPARSE, or 0 when parse returned null.
		 */
		void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType);
	}
}
