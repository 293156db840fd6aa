/*
 * Runs a local HTTP server that echoes each request's method, X-Test header, Content-Type header
 * and body, joined by bars, and answers 500 on /fail. Against it the tests check NetRequest's GET,
 * text POST and multipart POST, including what each returns on an error status. They also check
 * that HttpStreams.readAll returns the whole stream, or null when reading throws.
 */
package org.dalneza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NetRequestTest {
    /**
     * Shared by all tests, started once before them and stopped once after them.
     */
    private static HttpServer server;
    private static String base;

    /** Answers with the method, the headers asked for and the body it got; /fail answers 500. */
    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which base then reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // A missing header is concatenated as the text null.
            String text = exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("X-Test") + "|"
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "|" + new String(body, StandardCharsets.UTF_8);
            byte[] out = text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void getAndPostTextAndErrorStatus() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Test", "h");
        headers.put("Content-Type", "text/plain");
        assertEquals("GET|h|text/plain|", NetRequest.get(base + "/ok", 3000, headers));
        // The Chinese body shows the text is sent and read back as UTF-8.
        assertEquals("POST|h|text/plain|数据", NetRequest.postString(base + "/ok", "数据", 3000, headers));
        // On a 500 status, get returns an empty string while postString returns error.
        assertEquals("", NetRequest.get(base + "/fail", 3000, headers));
        assertEquals("error", NetRequest.postString(base + "/fail", "x", 3000, headers));
    }

    @Test
    public void multipartSendsFieldsAndFiles() {
        Map<String, Object> fields = new HashMap<>();
        fields.put("uid", "42");
        Map<String, byte[]> file = Collections.singletonMap("a.log", "LOG".getBytes());
        Map<String, Map<String, byte[]>> files = Collections.singletonMap("logFile", file);
        // No headers are passed, so X-Test echoes as null and the Content-Type comes from the
        // multipart code with its fixed boundary.
        String result = NetRequest.postMultipartText(base + "/up", new HashMap<String, String>(), fields, files, 3000);
        String boundary = "----WebKitFormBoundary7MA4YWxkTrZu0gW";
        // The field part comes first, then the file part, whose Content-Type is the form field
        // name, and the body ends on the closing boundary with no trailing CRLF.
        assertEquals("POST|null|multipart/form-data;boundary=" + boundary + "|"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"uid\"\r\n\r\n42\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"logFile\"; filename=\"a.log\"\r\n"
                + "Content-Type:logFile\r\n\r\nLOG\r\n--" + boundary + "--", result);
        // On a 500 status, the multipart post returns an empty string.
        assertEquals("", NetRequest.postMultipartText(base + "/fail", new HashMap<String, String>(), fields, files, 3000));
    }

    @Test
    public void readAllReadsEverythingOrNullOnError() {
        byte[] data = new byte[3000];
        // The non-zero last byte shows that the whole stream was read and not just a prefix.
        data[2999] = 7;
        assertArrayEquals(data, HttpStreams.readAll(new ByteArrayInputStream(data)));
        // A stream that throws on its first read makes readAll return null.
        assertNull(HttpStreams.readAll(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("broken");
            }
        }));
    }
}
