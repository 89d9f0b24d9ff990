/*
 * Checks that TcpRequest reports each result as a TcpRequestMessage posted on the default
 * EventBus. Code 1 means a reply arrived and -1 means the request failed. It covers two
 * transports: a raw socket when TcpRequest gets a host and port, and HTTP when it gets a URL and
 * port 0. In HTTP mode the static messtype chooses whether the message goes in a form body or in a
 * requestType header. Each test sends one request and waits for the event through next().
 */
package com.welvatro.hxl.Sshua.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.welvatro.hxl.Sshua.entity.PosDayRequest;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TcpRequestTest {

    /**
     * Events arrive on whatever thread posts them, so a blocking queue hands them to the test
     * thread.
     */
    private final BlockingQueue<TcpRequest.TcpRequestMessage> results = new LinkedBlockingQueue<TcpRequest.TcpRequestMessage>();
    private HttpServer http;

    @Before
    public void setUp() {
        // The test object subscribes itself, and onEvent is the method EventBus calls; tearDown
        // must unregister it or later tests receive stale events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (http != null) {
            http.stop(0);
        }
    }

    public void onEvent(TcpRequest.TcpRequestMessage message) {
        results.add(message);
    }

    @Test
    public void socketModePostsTheReply() throws Exception {
        // Port 0 lets the system pick a free loopback port; a backlog of one is enough for the
        // single client.
        try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = host.accept()) {
                    byte[] buffer = new byte[256];
                    int n = socket.getInputStream().read(buffer);
                    // The reply is the request upper-cased, so the final assertion only matches if
                    // TcpRequest joined the two segments into one message.
                    byte[] reply = new String(buffer, 0, n).toUpperCase().getBytes();
                    // The reply comes in two segments, the second after the client has read the first.
                    socket.getOutputStream().write(reply, 0, 5);
                    // The one-second pause makes the first five bytes arrive on their own, before
                    // the rest.
                    Thread.sleep(1000);
                    socket.getOutputStream().write(reply, 5, reply.length - 5);
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();
            new TcpRequest("127.0.0.1", host.getLocalPort()).request(new PosDayRequest("sign").getMessage());
            TcpRequest.TcpRequestMessage reply = next();
            assertEquals(1, reply.getCode());
            assertEquals("{\"REQUESTTYPE\":\"SIGN\"}", new String(reply.getTcpRequestMessage()));
        }
    }

    @Test
    public void socketModeReportsAnUnreachableHost() throws Exception {
        int port;
        // The port is bound and then released, so nothing listens on it and the connection in the
        // next line is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        new TcpRequest("127.0.0.1", port).request("x");
        assertEquals(-1, next().getCode());
    }

    @Test
    public void httpModesSendTheMessageAsFormOrHeaders() throws Exception {
        String url = startHttp(200);
        String message = new PosDayRequest("sign").getMessage();
        // With messtype at 0 the message is sent as a form body, and the endpoint echoes that body
        // back under "form".
        new TcpRequest(url, 0).request(message);
        TcpRequest.TcpRequestMessage form = next();
        assertEquals(1, form.getCode());
        assertEquals("requestType=sign", form.getTcpRequestJosnMessage().getString("form"));

        // messtype is static and shared by every TcpRequest, so it is put back to 0 at once,
        // leaving later requests in form mode.
        TcpRequest.messtype = 1;
        new TcpRequest(url, 0).request(message);
        TcpRequest.messtype = 0;
        TcpRequest.TcpRequestMessage headers = next();
        assertEquals(1, headers.getCode());
        assertEquals("sign", headers.getTcpRequestJosnMessage().getString("header"));
    }

    @Test
    public void httpModeReportsAnErrorStatus() throws Exception {
        TcpRequest.messtype = 1;
        // The endpoint answers 500 with no body; the expected result is code -1.
        new TcpRequest(startHttp(500), 0).request(new PosDayRequest("sign").getMessage());
        TcpRequest.messtype = 0;
        assertEquals(-1, next().getCode());
    }

    /** An endpoint that answers with the form body and the requestType header it got. */
    private String startHttp(int status) throws IOException {
        // Bound to port 0 on loopback; the field is kept so tearDown can stop the server.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/pos", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String header = exchange.getRequestHeaders().getFirst("requestType");
            byte[] reply = ("{\"form\":\"" + form + "\",\"header\":\"" + header + "\"}").getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer the response has no body, which is why the body is
            // written only for 200.
            exchange.sendResponseHeaders(status, status == 200 ? reply.length : -1);
            if (status == 200) {
                exchange.getResponseBody().write(reply);
            }
            exchange.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/pos";
    }

    private TcpRequest.TcpRequestMessage next() throws InterruptedException {
        // Waits up to 20 seconds; a missing event fails the test here rather than hanging it.
        TcpRequest.TcpRequestMessage message = results.poll(20, TimeUnit.SECONDS);
        assertNotNull(message);
        return message;
    }
}
