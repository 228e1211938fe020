/*
 * Runs each GET or POST as a task on the supplied executor and reports back on the worker thread,
 * not the caller's. A non-null response goes to onSuccess and null goes to onFail. A volatile flag
 * is set when a request is submitted and cleared when a request finishes, just before the listener
 * is called.
 */
package com.ug.sdk.common.http;

import com.ug.sdk.common.http.entity.IHttpEntity;
import com.ug.sdk.common.http.methods.HttpGet;
import com.ug.sdk.common.http.methods.HttpPost;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class AsyncHttpClient implements IHttpClient {
	private ExecutorService executor;
	/**
	 * One flag shared by all requests, so it follows the latest submit or completion rather than
	 * counting pending requests.
	 */
	private volatile boolean isWaiting;

	public AsyncHttpClient(ExecutorService executor) {
		this.executor = executor;
	}

	@Override
	public void get(String url, final IHttpClientListener listener) {
		// Set before submitting, so isWaiting already reads true when get returns.
		isWaiting = true;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String responseJson = new HttpGet(url).execute();
				
				// Cleared before the listener runs, so isWaiting reads false inside the callbacks.
				isWaiting = false;
				if (listener != null) {
					if (responseJson != null) {
						listener.onSuccess(responseJson);
					} else {
						listener.onFail();
					}
				}
			}
		});
	}

	@Override
	public void get(String url, final Map<String, String> params,
			final IHttpClientListener listener) {
		isWaiting = true;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// In this variant, any exception from the request or from the listener is printed
				// and swallowed on the worker thread.
				try {
					String responseJson = new HttpGet(url, params).execute();
					
					isWaiting = false;
					if (listener != null) {
						if (responseJson != null) {
							listener.onSuccess(responseJson);
						} else {
							listener.onFail();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean isWaiting() {
		return isWaiting;
	}

	@Override
	public void post(final List<String> params, final IHttpClientListener listener) {
		isWaiting = true;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String responseJson = new HttpPost(params).execute();
				
				isWaiting = false;
				if (listener != null) {
					if (responseJson != null) {
						listener.onSuccess(responseJson);
					} else {
						listener.onFail();
					}
				}
			}
		});
	}

	/**
	 * Passes the urls list and the entity to HttpPost unchanged.
	 */
	@Override
	public void post(final List<String> urls, final IHttpEntity entity,
			final IHttpClientListener listener) {
		isWaiting = true;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String responseJson = new HttpPost(urls, entity).execute();
				
				isWaiting = false;
				if (listener != null) {
					if (responseJson != null) {
						listener.onSuccess(responseJson);
					} else {
						listener.onFail();
					}
				}
			}
		});
	}

	@Override
	public void post(final List<String> params,
			final Map<String, String> properties,
			final IHttpClientListener listener) {
		isWaiting = true;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String responseJson = new HttpPost(params, properties).execute();
				
				isWaiting = false;
				if (listener != null) {
					if (responseJson != null) {
						listener.onSuccess(responseJson);
					} else {
						listener.onFail();
					}
				}
			}
		});
	}
}
