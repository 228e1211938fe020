/*
 * Sends a form-encoded or raw body by POST, falling back over a list of endpoints. The body and
 * content type are fixed in the constructor, so one instance can be executed again with the same
 * payload. request is the shared low-level step, also used by HttpGet, and it turns every failure
 * into a logged null instead of an exception. encode also builds HttpGet's query strings.
 */
package com.ug.sdk.common.http.methods;

import com.ug.sdk.common.http.entity.IHttpEntity;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ApkHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * POST to each URL of the list in turn until one answers; execute() gives that answer's text, or
 * null when none answers.
 */
public class HttpPost {
    private final List<String> urls;
    private final String contentType;
    private final byte[] body;

    public HttpPost(List<String> urls) {
        // The cast selects the Map constructor, so no params gives an empty form body that still
        // carries the form content type.
        this(urls, (Map<String, String>) null);
    }

    public HttpPost(List<String> urls, IHttpEntity entity) {
        this.urls = urls;
        this.contentType = entity == null ? null : entity.getContentType();
        // A null entity still sends an empty body with no Content-Type, because request skips
        // output only when body is null.
        this.body = entity == null ? new byte[0] : entity.getContent();
    }

    /**
     * params are sent form-encoded in UTF-8.
     */
    public HttpPost(List<String> urls, Map<String, String> params) {
        this.urls = urls;
        this.contentType = "application/x-www-form-urlencoded; charset=UTF-8";
        this.body = encode(params).getBytes(StandardCharsets.UTF_8);
    }

    public String execute() {
        // Tried in list order, each one only after the one before gave null; an empty list returns
        // null without any request.
        for (String url : urls) {
            String result = request(url, "POST", contentType, body);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    // Keys and values are form-encoded in UTF-8 and follow the map's iteration
                    // order, e.g. {"a b":"1&2"} gives "a+b=1%262".
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this is not expected; it is
            // rethrown unchecked so encode declares no checked exception.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * The body of a 200 answer, or null on any other answer or failure.
     */
    static String request(String url, String method, String contentType, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts are in milliseconds: 5 s to connect and 10 s for each read. An endpoint
            // that does not answer in time ends in null, and execute moves on to the next one.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method);
            // GET callers pass null, so no output stream is opened and the request has no body.
            if (body != null) {
                conn.setDoOutput(true);
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
                // The body is written before getResponseCode, which sends the request and waits
                // for the answer.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("UGSDK", "http " + method + " failed. url:" + url + "; code:" + conn.getResponseCode());
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return ApkHelper.readText(in);
            }
        } catch (Exception e) {
            // Malformed URLs, timeouts and I/O errors all end here and give null.
            Log.e("UGSDK", "http " + method + " failed. url:" + url, e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early returns above.
                conn.disconnect();
            }
        }
    }
}
