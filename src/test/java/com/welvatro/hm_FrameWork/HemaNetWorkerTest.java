/*
 * Tests HemaNetWorker against an HTTP server on a free loopback port, started once for the whole
 * class and stopped after it. Each test points an HemaNetTask at one of the server's contexts and
 * runs it through run(), which records the listener's callbacks in order. The tests cover a parsed
 * page reaching onServerSuccess and a refusal reaching onServerFailed. They also cover a multipart
 * upload and three failures sent to onExecuteFailed: a closed port, an HTTP 500 and a non-JSON
 * body. The last test checks HemaAdapter's empty view and isNull.
 */
package com.welvatro.hm_FrameWork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;

import xtom.frame.exception.DataParseException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HemaNetWorkerTest {
	/**
	 * Shared by every test; the port is only known after create(), so url() reads it from the
	 * server.
	 */
	private static HttpServer server;

	/** Answers in the envelope; /list echoes the posted "name" as a page of one item. */
	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 lets the system pick a free port; backlog 0 leaves the queue length to the system
		// default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/list", exchange -> {
			String name = null;
			// Splitting on a raw '&' only works because the client form-encodes values; the test
			// name "小区 & 商店" contains '&' and a space, so it is recovered only if both were
			// escaped on the way out.
			for (String pair : read(exchange).split("&"))
				if (pair.startsWith("name="))
					name = URLDecoder.decode(pair.substring(5), "UTF-8");
			// The total of 7 is fixed while items holds one entry, so the test can tell the page's
			// total from its item count.
			answer(exchange, 200, "{\"success\":true,\"msg\":\"\",\"error_code\":0,\"infor\":{\"total\":7,\"items\":["
					+ "{\"name\":" + JSONObject.quote(name) + "}]}}");
		});
		server.createContext("/refuse", exchange -> answer(exchange, 200,
				"{\"success\":false,\"msg\":\"wrong password\",\"error_code\":1}"));
		server.createContext("/upload", exchange -> {
			String body = read(exchange);
			// Passes only if the request is multipart, has a part named temp_file carrying the
			// file's text, and has a token part whose value starts with abc; otherwise it answers
			// success false.
			boolean ok = exchange.getRequestHeaders().getFirst("Content-Type").startsWith("multipart/form-data")
					&& body.contains("name=\"temp_file\"") && body.contains("picture bytes")
					&& body.contains("name=\"token\"\r\n\r\nabc");
			answer(exchange, 200, "{\"success\":" + ok + ",\"msg\":\"\",\"error_code\":0}");
		});
		// A 200 status with a body that is not JSON, to reach the parse-failure path.
		server.createContext("/garbled", exchange -> answer(exchange, 200, "<html>busy</html>"));
		// The body is valid JSON, so a failure here comes from the 500 status alone.
		server.createContext("/broken", exchange -> answer(exchange, 500, "{}"));
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static String read(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}

	/**
	 * The exact length goes out in the headers before the body is written; closing the stream ends
	 * the exchange.
	 */
	private static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * Fixed id 1; isRootPath false with a full URL as the path.
	 */
	private static HemaHttpInfomation endpoint(final String url) {
		return new HemaHttpInfomation() {
			public int getId() { return 1; }
			public String getUrlPath() { return url; }
			public String getDescription() { return url; }
			public boolean isRootPath() { return false; }
		};
	}

	private static String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Runs the task and returns the listener's calls in order, each result kept in results. */
	private List<String> run(HemaNetTask task, final List<HemaBaseResult> results) throws InterruptedException {
		// Filled by the listener on the main looper and read here after each idle.
		final List<String> calls = new ArrayList<String>();
		HemaNetWorker worker = new HemaNetWorker(RuntimeEnvironment.getApplication());
		worker.setOnTaskExecuteListener(new HemaNetWorker.OnTaskExecuteListener() {
			public void onPreExecute(HemaNetWorker w, HemaNetTask t) { calls.add("pre"); }
			public void onPostExecute(HemaNetWorker w, HemaNetTask t) { calls.add("post"); }
			public void onServerSuccess(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) { calls.add("success"); results.add(r); }
			public void onServerFailed(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) { calls.add("failed"); results.add(r); }
			public void onExecuteFailed(HemaNetWorker w, HemaNetTask t, int type) { calls.add("error " + type); }
		});
		worker.executeTask(task);
		// onPreExecute must be called synchronously inside executeTask, before any network work.
		assertEquals("pre comes at once", "[pre]", calls.toString());
		// Ten-second deadline; on timeout the partial list is returned, so the caller's
		// assertEquals fails with what did arrive.
		long end = System.currentTimeMillis() + 10000;
		// Three calls means pre, post and one outcome; idling the main looper runs callbacks the
		// worker posted there.
		while (calls.size() < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return calls;
	}

	@Test
	public void pageOfItemsReachesServerSuccess() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", "小区 & 商店");
		// The first page, numbered from 0.
		params.put("page", "0");
		HemaNetTask task = new HemaNetTask(endpoint(url("/list")), params) {
			@Override
			public HemaBaseResult parse(JSONObject json) throws DataParseException {
				return new HemaPageArrayResult<String>(json) {
					@Override
					public String parse(JSONObject item) throws DataParseException {
						try {
							// A missing name throws JSONException, which is wrapped so it reaches
							// the worker as a parse failure.
							return get(item, "name");
						} catch (org.json.JSONException e) {
							throw new DataParseException(e);
						}
					}
				};
			}
		};
		List<HemaBaseResult> results = new ArrayList<HemaBaseResult>();
		assertEquals("[pre, post, success]", run(task, results).toString());
		HemaPageArrayResult<?> page = (HemaPageArrayResult<?>) results.get(0);
		assertEquals(7, page.getTotal());
		assertEquals("[小区 & 商店]", page.getObjects().toString());
	}

	@Test
	public void refusalReachesServerFailedWithItsMessage() throws Exception {
		List<HemaBaseResult> results = new ArrayList<HemaBaseResult>();
		// A null parameter map is accepted.
		assertEquals("[pre, post, failed]", run(new HemaNetTask(endpoint(url("/refuse")), null), results).toString());
		assertEquals("wrong password", results.get(0).getMsg());
		assertEquals(1, results.get(0).getError_code());
	}

	@Test
	public void filesGoAsMultipart() throws Exception {
		File file = File.createTempFile("upload", ".jpg");
		FileWriter writer = new FileWriter(file);
		writer.write("picture bytes");
		writer.close();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", "abc");
		HashMap<String, String> files = new HashMap<String, String>();
		// The key is the form field name and the value is the local path of the file to send.
		files.put("temp_file", file.getPath());
		assertEquals("[pre, post, success]",
				run(new HemaNetTask(endpoint(url("/upload")), params, files), new ArrayList<HemaBaseResult>()).toString());
	}

	@Test
	public void networkHttpAndParseErrorsReachExecuteFailed() throws Exception {
		// Binding and closing at once leaves a port that is known to be free, so the connection is
		// refused.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		List<HemaBaseResult> none = new ArrayList<HemaBaseResult>();
		assertEquals("[pre, post, error 1]",
				run(new HemaNetTask(endpoint("http://127.0.0.1:" + closedPort + "/x"), null), none).toString());
		assertEquals("[pre, post, error 1]", run(new HemaNetTask(endpoint(url("/broken")), null), none).toString());
		// Type 2 is expected for the unparsable body, while the refused connection and the 500
		// both give type 1.
		assertEquals("[pre, post, error 2]", run(new HemaNetTask(endpoint(url("/garbled")), null), none).toString());
	}

	@Test
	public void emptyAdapterShowsItsEmptyString() {
		HemaAdapter adapter = new HemaAdapter(RuntimeEnvironment.getApplication()) {
			// getCount is 1 but isEmpty is true, so getView takes the empty-view branch.
			public int getCount() { return 1; }
			public Object getItem(int position) { return null; }
			public long getItemId(int position) { return 0; }
			public boolean isEmpty() { return true; }
			public View getView(int position, View convertView, ViewGroup parent) {
				return isEmpty() ? getEmptyView(parent) : null;
			}
		};
		adapter.setEmptyString("没有聊天记录");
		View view = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("没有聊天记录", ((TextView) view).getText().toString());
		// "null" and a blank string count as null; "0" does not.
		assertTrue(adapter.isNull("null") && adapter.isNull(" ") && !adapter.isNull("0"));
	}
}
