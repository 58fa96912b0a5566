/*
 * Runs one blocking HTTP request per call on the caller's thread. httpGet and httpPost both go
 * through request, where a null body means a plain GET and any other body is posted as UTF-8 JSON.
 * The answer's body comes back as a UTF-8 string. A status outside 2xx, a timeout or a connection
 * error throws IOException, and the connection is closed in every case.
 */
package com.fenredor.data.client.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {
    /**
     * Applied separately as the connect timeout and the read timeout, so each phase may wait up to
     * 10 000 ms.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    public static String httpGet(String url) throws IOException {
        return request(url, null);
    }

    /**
     * Posts body as UTF-8 JSON and returns the answer's body.
     */
    public static String httpPost(String url, String body) throws IOException {
        return request(url, body);
    }

    // A status outside 2xx throws, so a failed request never reads as an answer.
    private static String request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // With no body, the method stays the default GET and nothing is written.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request and waits for the status line before anything is
            // read.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                // Copies the stream in 4096-byte chunks until read returns -1, so an empty body
                // yields an empty string.
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
