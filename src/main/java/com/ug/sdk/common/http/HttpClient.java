/*
 * Singleton front end that forwards to the IHttpClient chosen by init: AsyncHttpClient on a thread
 * pool, or the blocking DefaultHttpClient. Until init runs, the request methods do nothing and no
 * listener is called. The tag argument of get is not forwarded.
 */
package com.ug.sdk.common.http;

import com.ug.sdk.common.http.entity.IHttpEntity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {
	private ExecutorService executor;
	private IHttpClient httpClient;
	private static HttpClient instance;

	public static HttpClient getInstance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}
	
	/**
	 * shutdownNow interrupts running tasks and drops queued ones, so their listeners may never be
	 * called.
	 */
	public void destroy() {
		// the executor only exists when initialized in async mode
		if (executor != null) {
			executor.shutdownNow();
		}
	}
	
	public void get(String tag,String url, IHttpClientListener listener) {
		if(httpClient != null) {
			httpClient.get(url, listener);		
		}
	}
	
	public void get(String tag,String url, Map<String,String> params, IHttpClientListener listener) {
		if(httpClient != null) {
			httpClient.get(url, params, listener);		
		}
	}
	
	public void init(boolean isAsync) {
		if (isAsync) {
			// Three worker threads, so at most three requests run at once and the rest wait in the
			// pool's queue.
			executor = Executors.newFixedThreadPool(3);	
			httpClient = new AsyncHttpClient(executor);
		} else {
			httpClient = new DefaultHttpClient();
		}
	}
	
	/**
	 * Depends on init having set httpClient.
	 */
	public boolean isWaiting(){
		return httpClient.isWaiting();
	}

	public void post(final List<String> urls, final IHttpClientListener listener) {
		if (httpClient != null) {
			httpClient.post(urls, listener);
		}
	}

	public void post(final List<String> urls, final IHttpEntity entity,
			final IHttpClientListener listener) {
		if (httpClient != null) {
			httpClient.post(urls, entity, listener);
		}
	}

	public void post(final List<String> urls, final Map<String, String> properties,
			final IHttpClientListener listener) {
		if (httpClient != null) {
			httpClient.post(urls, properties, listener);
		}
	}
}
