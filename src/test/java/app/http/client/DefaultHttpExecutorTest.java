/*
 * Sends a GET and a form POST through DefaultHttpExecutor, and a POST through OkHttpStack, to the
 * echo server. From each echoed request it checks that the path, query, headers and body arrived
 * as sent.
 */
package app.http.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import app.http.request.BytesPostRequest;
import app.http.request.GetRequest;
import app.http.response.HttpResponse;
import app.net.client.OkHttpStack;
import app.net.request.PostRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultHttpExecutorTest {

    /**
     * Reads the stream to its end in 1 KiB blocks and decodes the result as UTF-8; read returns -1
     * only at end of stream.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    @Test
    public void getAndPostReachLoopbackWithHeadersAndBody() throws Exception {
        // An empty file is enough because no request here goes to /file, so every reply is an
        // echo.
        LoopbackServer server = new LoopbackServer(new byte[0]);
        DefaultHttpExecutor executor = HttpClientFactory.createClient(RuntimeEnvironment.getApplication(), false);

        GetRequest get = new GetRequest(server.url("/info?id=7"));
        get.addHeader("X-Client", "kaihu");
        HttpResponse getResp = executor.execute(get);
        assertEquals(200, getResp.getStatusCode());
        String echoed = read(getResp.getInputStream());
        // The echo begins with the request line, so this checks method, path, query and protocol
        // together.
        assertTrue(echoed, echoed.startsWith("GET /info?id=7 HTTP/1.1"));
        assertTrue(echoed, echoed.contains("X-Client: kaihu"));

        BytesPostRequest post = new BytesPostRequest(server.url("/submit"), "name=li&age=30".getBytes("UTF-8"));
        post.addHeader("Content-Type", "application/x-www-form-urlencoded");
        HttpResponse postResp = executor.execute(post);
        assertTrue(postResp.isSuccess());
        String posted = new String(postResp.getData(), postResp.getCharset());
        assertTrue(posted, posted.startsWith("POST /submit HTTP/1.1"));
        assertTrue(posted, posted.contains("Content-Type: application/x-www-form-urlencoded"));
        // The echoed body follows the blank line that ends the head, so endsWith checks that the
        // body arrived whole and unchanged.
        assertTrue(posted, posted.endsWith("\r\n\r\nname=li&age=30"));

        // The other stack (OkHttpStack) posts its body the same way.
        OkHttpStack stack = app.net.client.HttpClientFactory.createClient(RuntimeEnvironment.getApplication(), false);
        PostRequest post2 = new PostRequest(server.url("/p2"), "k=v".getBytes("UTF-8"));
        post2.addHeader("X-Sign", "abc");
        // The server also reassembles chunked bodies, so this check holds whether the stack sends
        // a Content-Length or chunked encoding.
        String posted2 = new String(stack.execute(post2).getData(), "UTF-8");
        assertTrue(posted2, posted2.contains("X-Sign: abc") && posted2.endsWith("k=v"));
        server.socket.close();
    }
}
