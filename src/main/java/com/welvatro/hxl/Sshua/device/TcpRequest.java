/*
 * Sends one request string to a server, either over a raw TCP socket or by HTTP POST, and reports
 * the outcome asynchronously. The constructor chooses the mode by whether the host starts with
 * "http". Each call to request() starts a new worker thread. That thread fills a TcpRequestMessage
 * with code 1 and the reply (plus the parsed JSON for HTTP), or code -1 on failure, and posts it
 * on the default EventBus. For HTTP, the static messtype picks a form-encoded body or header
 * parameters. In both HTTP forms, Jsonparse first turns the request string into key/value pairs.
 */
package com.welvatro.hxl.Sshua.device;

import android.annotation.SuppressLint;
import android.os.StrictMode;

import com.welvatro.hxl.Sshua.net.json.Jsonparse;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class TcpRequest {
    private static final int SO_TIMEOUT = 5000;
    private static final int REQUEST_TIMEOUT = 1000;
    /**
     * Created only in TCP mode, so it stays null for HTTP hosts. The TCP worker connects it and
     * closes it in its finally block.
     */
    private Socket socket;
    private InetSocketAddress inetAddress;
    private EventBus eventBus;
    private int ConnectType = 0 ;// 0:TCP socket 1://Http
    /**
     * Per instance, so each instance's HTTP thread posts to the host given to its own constructor.
     */
    private String hostUrlName = "" ;
    /**
     * Static, so one setting applies to every instance. It is read when request() builds an HTTP
     * thread and set back to 0 after each TCP exchange.
     */
    public static int messtype = 0 ;   //0:表单POST 1:参数放在请求头的POST
    public TcpRequest(String host, int port) {
        hostUrlName = host ;
        hostUrlName = hostUrlName.toLowerCase();
        this.ConnectType = 0 ;
        if(hostUrlName.substring(0,4).equals("http"))
        {
            this.ConnectType = 1 ;//http
        }
        if(this.ConnectType == 0 )
        {
            // The socket is created unconnected; the worker thread connects it later. port is used
            // only in TCP mode.
            socket = new Socket();
            inetAddress = new InetSocketAddress(host, port);
        }

        // Restores the caller's original spelling, so the HTTP URL keeps its case after the
        // lower-cased test.
        hostUrlName = host ;
        eventBus = EventBus.getDefault();
    }

    /**
     * Points the existing socket at the backup pair HOST1/PORT1 and connects on the caller's
     * thread, blocking until connect returns. A failure is only printed.
     */
    public void tryotherpoint()
    {
        inetAddress = new InetSocketAddress(Construction.HOST1, Construction.PORT1);
        try {
            socket.connect(inetAddress);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once; the result arrives later as a TcpRequestMessage event posted from the
     * worker thread.
     */
    public void request(String message) {
        if(ConnectType == 0)
        {
            CheckResponseThread commThread = new CheckResponseThread(message);
            commThread.start();
        }else
        {
            // messtype is copied here, so changing it after this call does not affect this
            // request.
            CheckResponseUrlThread commUrlThread = new CheckResponseUrlThread(message,messtype);
            commUrlThread.start();
        }

    }

    private class CheckResponseUrlThread extends Thread {
        private String message;
        private int messagetype = 0 ;
        public CheckResponseUrlThread(String message,int nmesagetype) {

            this.message = message;
            this.messagetype = nmesagetype ;
        }

        @Override
        public void run() {
            super.run();
            TcpRequestMessage tcpRequestMessage = new TcpRequestMessage();
            JSONObject Josn = new JSONObject();
            try
            {
                // Type 0 sends the pairs as a form body; any other value sends them as request
                // headers.
                if(this.messagetype == 0 )
                {
                    Josn =SendJosnParmPostServer(hostUrlName,message.toString());
                }
                else
                {
                    Josn =SendJosnPostServer(hostUrlName,message.toString());
                }

            }
            catch (ClientProtocolException e) {
                e.printStackTrace();
                tcpRequestMessage.setCode(-1);
                eventBus.post(tcpRequestMessage);
                return;
            }catch (JSONException e) {
                e.printStackTrace();
                tcpRequestMessage.setCode(-1);
                eventBus.post(tcpRequestMessage);
                return;
            }catch (Exception e)
            {
                e.printStackTrace();
                tcpRequestMessage.setCode(-1);
                eventBus.post(tcpRequestMessage);
                return;
            }

            // Null means the header method got a status other than 200, or the form method got an
            // empty body.
            if(Josn == null)
            {
                tcpRequestMessage.setCode(-1);
                eventBus.post(tcpRequestMessage);
            }
            else
            {
                try {
                    // Keeps both the UTF-8 bytes of the JSON text and the JSONObject itself for
                    // listeners.
                    tcpRequestMessage.setTcpRequestMessage(Josn.toString().getBytes("utf-8"));
                    tcpRequestMessage.setTcpRequestaJosn(Josn);
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a standard charset on every Java platform, so this branch is not
                    // expected to run.
                    e.printStackTrace();
                }
                tcpRequestMessage.setCode(1);
                eventBus.post(tcpRequestMessage);
            }

        }
    }



    private class CheckResponseThread extends Thread {
        private String message;
        public CheckResponseThread(String message) {
            this.message = message;
        }
        @Override
        public void run() {
            super.run();
            TcpRequestMessage tcpRequestMessage = new TcpRequestMessage();
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                //设置读取时限
                socket.setSoTimeout(10000);
                //连接
                socket.connect(inetAddress);
                //得到数据格式流，准备发送和读取
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                // getBytes uses the platform default charset, which decides the bytes the server
                // receives.
                outputStream.write(message.getBytes());
                //清缓存并输出消息
                outputStream.flush();
                //读取返回数据
                byte[] data = read(inputStream);
                // data is always 3072 bytes long; the zero padding is stripped later in
                // getTcpRequestMessage.
                tcpRequestMessage.setTcpRequestMessage(data);
                tcpRequestMessage.setCode(1);
            } catch (IOException e) {
                e.printStackTrace();
                tcpRequestMessage.setCode(-1);
            } catch (InterruptedException e) {
                e.printStackTrace();
                tcpRequestMessage.setCode(-1);
            } finally {
                // The streams and socket are closed first, and then exactly one event is posted.
                // An unchecked exception skips both catch blocks, so that event carries code 0.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                eventBus.post(tcpRequestMessage);
            }
            // Runs only when no unchecked exception escapes, so after such a failure messtype
            // keeps its old value.
            messtype = 0 ;
        }

        /**
         * 读取返回数据：先读1字节，再读其余部分，合并到3072字节的缓冲区
         */
        private byte[] read(InputStream inputStream) throws IOException, InterruptedException {
            boolean off = true;
            byte[] b;
            byte[] b1;
            b = new byte[1];
            b1 = new byte[3071];
            int i;

            byte[] resp;
            resp = new byte[3072];
            // off is cleared at the end of the first pass, so the body runs exactly once.
            while (off) {
                // Waits 500 ms, then reads the first byte; a connection closed without a reply
                // throws. The rest is read until the peer closes, so a reply that comes in several
                // segments is whole; a response holds at most 3072 bytes. The array is always
                // 3072 long: a 20-byte reply leaves 3052 trailing zeros.
                Thread.sleep(500);
                i = inputStream.read(b);
                if (i == -1) {
                    throw new IOException("connection closed without reply");
                }
                //读取其余数据
                int n = 0;
                // Reading stops when 3071 bytes have arrived or the peer closes. A peer that stays
                // open with a shorter reply lets the 10 s read timeout fire, and the exchange ends
                // as code -1.
                while (n < b1.length && (i = inputStream.read(b1, n, b1.length - n)) != -1) {
                    n += i;
                }
                //复制数据
                System.arraycopy(b, 0, resp, 0, b.length);
                System.arraycopy(b1, 0, resp, b.length, b1.length);
                off = false;
            }
            return resp;
        }
    }

    /**
     * Lifts StrictMode limits for the calling thread, then sends each pair as a header with no
     * body. It uses a fresh client with a 1 s connect timeout and a 5 s read timeout. If parsing
     * fails, data stays null, entrySet throws, and run() reports code -1.
     */
    @SuppressLint("NewApi")
    private JSONObject SendJosnPostServer(String strUrl,String strContonut) throws org.json.JSONException, ClientProtocolException, IOException {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        HttpPost request = new HttpPost(strUrl);
        JSONObject result = null;
        int i = 0;
        HashMap<String, String> data =null ;
        try {
            data =  new Jsonparse().parse(strContonut);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Set<Map.Entry<String, String>> set = data.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // Only the value is URL-encoded: key "amt" with value "1 0" becomes header amt: 1+0.
            request.setHeader(entry.getKey(), URLEncoder.encode(entry.getValue(),  "UTF-8"));
            i++;
        }
        // 发送请求
        HttpClient httpclient = getHttpClient();
        HttpResponse httpResponse = httpclient.execute(request);
        // 判断是否请求成功
        if (httpResponse.getStatusLine().getStatusCode() == 200) {
            String retSrc = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
            // 生成 JSON 对象
            result = new JSONObject(retSrc);
        }
        return result;
    }

    /**
     * Posts the pairs as an application/x-www-form-urlencoded body and parses the whole reply text
     * as one JSONObject. The connection is opened before the request string is parsed.
     */
    private JSONObject SendJosnParmPostServer(String strUrl,String strContonut) throws org.json.JSONException, ClientProtocolException, IOException {

        URL postUrl = new  URL(strUrl);
        HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        connection.connect();

        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        String content = "";//定义content
        JSONObject result = null;//定义JSON类型为result
        BufferedReader in = null; //获取返回请求
        int i = 0;
        HashMap<String, String> data = null;  //定义MAP 类型

        try {
            data =  new Jsonparse().parse(strContonut); //获取参数
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        Set<Map.Entry<String, String>> set = data.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();//参数设置

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // The first pair has no leading "&". For {a=1, b=x y} the body is "a=1&b=x+y", with
            // pairs in HashMap iteration order, so their order is not fixed.
            if (i == 0)
                content = entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
            else
                content += "&" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
            i++;
        }
        // writeBytes writes the low byte of each char, which is exact here because URL-encoded
        // values are ASCII.
        out.writeBytes(content);//写主体内容
        out.flush();
        out.close();//关闭
        in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String  responmsg = "" ;
        String line = "";

        while ( ( line = in.readLine() ) != null) {
            System.out.println(line);
            responmsg += line ;
        }
        in.close();
        connection.disconnect();//关闭连接
        // An empty body returns null instead of a JSONObject.
        if(responmsg.length()>0)
        {
            result = new JSONObject(responmsg);
        }

        return result;
    }

    /**
     * Builds a new client on every call, with a connect timeout of REQUEST_TIMEOUT (1000 ms) and a
     * read timeout of SO_TIMEOUT (5000 ms).
     */
    private HttpClient getHttpClient() {
        // 连接参数
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        HttpClient httpclient = new DefaultHttpClient(httpParams);
        return httpclient;
    }

    /**
     * An inner class, so getTcpRequestMessage reads ConnectType from the TcpRequest that created
     * it.
     */
    public class TcpRequestMessage {
        private int code;
        private byte[] tcpRequestMessage;
        private JSONObject josn;
        public int getCode() {
            return code;
        }
        public void setCode(int code) {
            this.code = code;
        }
        /**
         * Decodes the stored bytes with the default charset, trims them and re-encodes them. trim
         * drops leading and trailing characters up to space, including NUL, so a 20-byte TCP reply
         * padded to 3072 comes back as 20 bytes. The bytes must have been set, which happens only
         * on success.
         */
        public byte[] getTcpRequestMessage() {
            byte[] resultbuf ;
            if(ConnectType == 0)
            {
                String  buf = new String(tcpRequestMessage);
                resultbuf = buf.trim().getBytes();
            }
            else
            {
                try {
                    String  buf = new String(tcpRequestMessage);
                    resultbuf = buf.trim().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    resultbuf = tcpRequestMessage;
                    e.printStackTrace();
                }
            }
            return resultbuf;
        }
        public void setTcpRequestMessage(byte[] tcpRequestMessage) {
            this.tcpRequestMessage = tcpRequestMessage;
        }

        /**
         * Set only after a successful HTTP request; it is null for TCP results and failures.
         */
        public JSONObject getTcpRequestJosnMessage() {
            return josn;
        }
        public void setTcpRequestaJosn(JSONObject josndata) {
            this.josn = josndata;
        }
    }

}
