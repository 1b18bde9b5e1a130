package com.dorritec.hrvv.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP client of the search performers: it runs on the caller's thread and throws
 * IOException on transport errors and on non-2xx answers without a body; the body of any other
 * answer goes to the caller, which reads the server's code and info from it.
 */
public class HttpFetcher {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;

    private final String url;

    public HttpFetcher(String url) {
        this.url = url;
    }

    public byte[] fetch() throws IOException {
        HttpURLConnection conn = open();
        try {
            conn.setRequestMethod("GET");
            return readResponse(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * POSTs body (the JSON params) encoded in charset as application/json.
     */
    public byte[] post(String body, String charset) throws IOException {
        // A null body is sent as an empty POST.
        byte[] data = body == null ? new byte[0] : body.getBytes(charset);
        HttpURLConnection conn = open();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=" + charset);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            // The request body is fully written and closed before the response is read.
            return readResponse(conn);
        } finally {
            conn.disconnect();
        }
    }

    private HttpURLConnection open() throws IOException {
        // The whole URL is escaped, but '%' is kept, so sequences that are already encoded pass
        // through unchanged.
        HttpURLConnection conn = (HttpURLConnection) new URL(escape(url)).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    /**
     * Percent-encodes (UTF-8) spaces, controls and non-ASCII characters, which callers put into GET
     * queries unencoded, as Android's own HTTP stack does.
     */
    private static String escape(String url) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); ) {
            int cp = url.codePointAt(i);
            // charCount steps over both halves of a surrogate pair, so a supplementary character
            // becomes one four-byte UTF-8 sequence.
            i += Character.charCount(cp);
            // Only printable ASCII 0x21 to 0x7E is kept as is; e.g. "a b" becomes "a%20b" and "é"
            // becomes "%C3%A9".
            if (cp > 0x20 && cp < 0x7f) {
                sb.appendCodePoint(cp);
            } else {
                for (byte b : new String(Character.toChars(cp)).getBytes("UTF-8")) {
                    // Each byte is masked to 0..255 and written as two uppercase hex digits.
                    sb.append('%').append(String.format("%02X", b & 0xff));
                }
            }
        }
        return sb.toString();
    }

    private static byte[] readResponse(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // For non-2xx answers the error stream is read, so the server's body still reaches the
        // caller.
        InputStream in = code < 200 || code >= 300 ? conn.getErrorStream() : conn.getInputStream();
        // getErrorStream() returns null when the error answer has no body.
        if (in == null) {
            throw new IOException("HTTP " + code + " from " + conn.getURL());
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
