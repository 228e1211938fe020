/*
 * Builds the full request URL once in the constructor and leaves the network work to
 * HttpPost.request, which opens no output stream for GET.
 */
package com.ug.sdk.common.http.methods;

import java.util.Map;

/**
 * GET of the url, with params (when given) as its query string; execute() gives the answer's
 * text, or null on failure.
 */
public class HttpGet {
    private final String url;

    public HttpGet(String url) {
        this.url = url;
    }

    public HttpGet(String url, Map<String, String> params) {
        String query = HttpPost.encode(params);
        // Appends with '&' when the url already has a query, e.g. "a?x=1" with y=2 gives
        // "a?x=1&y=2"; a null or empty map leaves the url as it is.
        this.url = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
    }

    public String execute() {
        return HttpPost.request(url, "GET", null, null);
    }
}
