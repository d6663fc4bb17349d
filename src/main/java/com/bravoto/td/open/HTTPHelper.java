/*
 * Sends HTTP requests with HttpURLConnection and returns the whole response body as bytes, with
 * optional proxy, timeout and manual 301/302 redirect following. postJSON serialises a JSONObject,
 * hands it to post and parses the reply back into JSON. post accepts only a 200 reply, while
 * simpleInvoke sends any method and returns the status code alongside the body. Both loop over
 * connections: each redirect opens a fresh connection to the Location URL and sends the request
 * again. Both then read the body the same way, by Content-Length when it is known and otherwise
 * until end of stream.
 */
package com.bravoto.td.open;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONObject;

public class HTTPHelper {

    /**
     * Milliseconds, applied to both the connect and the read timeout whenever the caller passes
     * zero or a negative timeout; 120000 is two minutes.
     */
    public static final int DEFAULT_TIMEOUT = 120000;
    /**
     * Hop limit: the redirect counter is compared against this constant even when the caller
     * passes its own positive maxRedirect.
     */
    public static final int MAX_REDIRECT = 16;

    public static JSONObject postJSON(URL url, JSONObject json) {
        // The -1 arguments select DEFAULT_TIMEOUT and MAX_REDIRECT, and null means a direct
        // connection.
        return postJSON(url, json, -1, null, -1);
    }

    /**
     * Every exception, whether I/O, a non-200 status or an unparsable reply, is printed and turned
     * into a null return, so callers must check for null instead of catching.
     */
    public static JSONObject postJSON(URL url, JSONObject json, int timeout, Proxy proxy, int maxRedirect) {
        JSONObject object;
        byte[] data;

        object = null;
        try {
            data = post(url, "application/json; UTF-8", json.toString().getBytes("UTF-8"), timeout, proxy, maxRedirect);
            if (data == null)
                return null;
            object = new JSONObject(new String(data, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    public static byte[] post(URL url, String contentType, byte[] outdata, int timeout, Proxy proxy, int maxRedirect) throws IOException {
        HttpURLConnection http;
        int code = 0;
        int redirect = 0;

        // Only a negative value picks the default; zero disables redirect following, so a 301 or
        // 302 falls through to the status check below and is thrown as BAD RPC.
        if (maxRedirect < 0)
            maxRedirect = MAX_REDIRECT;

        while (true) {
            if (proxy == null) {
                http = (HttpURLConnection)url.openConnection();
            } else {
                http = (HttpURLConnection)url.openConnection(proxy);
            }
            if (timeout <= 0)
                timeout = DEFAULT_TIMEOUT;
            http.setRequestMethod("POST");
            http.setInstanceFollowRedirects(false); // redirects are followed below, posting outdata again
            http.setRequestProperty("Content-Type", contentType);
            http.setRequestProperty("Content-Length", "" + outdata.length);
            http.setDoOutput(true);
            http.setDoInput(true);
            http.setConnectTimeout(timeout);
            http.setReadTimeout(timeout);
            http.connect();

            OutputStream outs = http.getOutputStream();
            outs.write(outdata);
            outs.close();

            code = http.getResponseCode();
            // Only 301 and 302 are followed, and each hop sends the same outdata again as a POST
            // to the new URL.
            if (maxRedirect > 0 && (code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP)) {
                redirect++;
                // The seventeenth consecutive redirect throws; for example, a chain of 16
                // redirects ending in 200 still succeeds.
                if (redirect > MAX_REDIRECT)
                    throw new IOException("MAX REDIRECT EXCEED " + MAX_REDIRECT);
                url = new URL(http.getHeaderField("Location").trim());
                continue;
            } else {
                break;
            }
        }

        // Any final status other than 200, including other 2xx codes, is an error here; the
        // message carries the last URL tried.
        if (code != HttpURLConnection.HTTP_OK)
            throw new IOException("BAD RPC '" + url + "': " + code);

        InputStream stream = http.getInputStream();
        try {
            int len = http.getContentLength();
            // A known length is read exactly: with len 10000 the reads return at most 4096, 4096
            // and 1808 bytes, and a stream ending early throws rather than returning a short body.
            if (len >= 0) {
                // Capacity is capped at 4096 so that a large declared length does not allocate its
                // full size up front.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(len, 4096));
                byte[] buffer = new byte[4096];
                int off = 0;
                while (off < len) {
                    int r = stream.read(buffer, 0, Math.min(buffer.length, len - off));
                    if (r < 0)
                        throw new IOException();
                    baos.write(buffer, 0, r);
                    off += r;
                }
                baos.close();
                return baos.toByteArray();
            } else {
                // A length of -1, as with chunked replies, falls back to reading until end of
                // stream.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int r;
                while ((r = stream.read(buffer, 0, buffer.length)) >= 0) {
                    baos.write(buffer, 0, r);
                }
                baos.close();
                return baos.toByteArray();
            }
        } finally {
            stream.close();
        }
    }

    /**
     * Holds the status of the last response followed; data stays null when that status is 404.
     */
    public static class SimpleHTTPResult {

        public int		code;
        public byte[]	data;

    }

    public static SimpleHTTPResult simpleInvoke(String method, String url_, String contentType, byte[] outdata) throws IOException {
        return simpleInvoke(method, url_, contentType, outdata, -1, null, -1);
    }

    /**
     * Unlike post, this accepts any method and a null body, and returns non-200 codes to the
     * caller instead of throwing on them.
     */
    public static SimpleHTTPResult simpleInvoke(String method, String url_, String contentType, byte[] outdata, int timeout, Proxy proxy, int maxRedirect) throws IOException {
        SimpleHTTPResult	res;
        HttpURLConnection http;
        int redirect = 0;

        res = new SimpleHTTPResult();
        if (maxRedirect < 0)
            maxRedirect = MAX_REDIRECT;

        while (true) {
            if (proxy == null) {
                http = (HttpURLConnection)new URL(url_).openConnection();
            } else {
                http = (HttpURLConnection)new URL(url_).openConnection(proxy);
            }
            if (timeout <= 0)
                timeout = DEFAULT_TIMEOUT;
            http.setRequestMethod(method);
            if (contentType != null)
                http.setRequestProperty("Content-Type", contentType);
            if (outdata != null)
                http.setRequestProperty("Content-Length", Integer.toString(outdata.length));
            // Without a body the connection is not put into output mode and nothing is written,
            // which suits GET or DELETE.
            http.setDoOutput(outdata != null);
            http.setDoInput(true);
            http.setConnectTimeout(timeout);
            http.setReadTimeout(timeout);
            http.connect();

            if (outdata != null) {
                OutputStream outs = http.getOutputStream();
                outs.write(outdata);
                outs.close();
            }

            res.code = http.getResponseCode();
            // A 404 is returned before the body is read, so the caller gets the code with null
            // data instead of an exception from getInputStream.
            if (res.code == HttpURLConnection.HTTP_NOT_FOUND) {
                return res;
            }
            if (maxRedirect > 0 && (res.code == HttpURLConnection.HTTP_MOVED_PERM || res.code == HttpURLConnection.HTTP_MOVED_TEMP)) {
                redirect++;
                if (redirect > MAX_REDIRECT)
                    throw new IOException("MAX REDIRECT EXCEED " + MAX_REDIRECT);
                url_ = http.getHeaderField("Location").trim();
                continue;
            } else {
                break;
            }
        }

        // Other error statuses, such as 500, reach this call, where HttpURLConnection throws an
        // IOException for them.
        InputStream stream = http.getInputStream();
        try {
            byte[] data;
            int len = http.getContentLength();
            if (len >= 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(len, 4096));
                byte[] buffer = new byte[4096];
                int off = 0;
                // The same exact-length read as in post: a stream ending before len bytes throws.
                while (off < len) {
                    int r = stream.read(buffer, 0, Math.min(buffer.length, len - off));
                    if (r < 0)
                        throw new IOException();
                    baos.write(buffer, 0, r);
                    off += r;
                }
                baos.close();
                data = baos.toByteArray();
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int r;
                while ((r = stream.read(buffer, 0, buffer.length)) >= 0) {
                    baos.write(buffer, 0, r);
                }
                baos.close();
                data = baos.toByteArray();
            }
            res.data = data;
        } finally {
            stream.close();
        }

        return res;
    }

}
