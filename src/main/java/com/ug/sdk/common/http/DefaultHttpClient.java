/*
 * Runs each request on the caller's thread and calls the listener before returning: onSuccess with
 * a non-null response, onFail on null. A null listener means the result is dropped.
 */
package com.ug.sdk.common.http;

import com.ug.sdk.common.http.entity.IHttpEntity;
import com.ug.sdk.common.http.methods.HttpGet;
import com.ug.sdk.common.http.methods.HttpPost;

import java.util.List;
import java.util.Map;

public class DefaultHttpClient implements IHttpClient {

	public DefaultHttpClient() {
		
	}
	
	@Override
	public void get(String url, final IHttpClientListener listener) {
		// Blocks here until HttpGet returns a response or null.
		String response = new HttpGet(url).execute();
		if (listener != null) {					
			if (response != null) {
				listener.onSuccess(response);
			} else {
				listener.onFail();
			}
		}
	}

	@Override
	public void get(String url, final Map<String, String> params,
			final IHttpClientListener listener) {
		String response = new HttpGet(url, params).execute();
		if (listener != null) {
			if (response != null) {
				listener.onSuccess(response);
			} else {
				listener.onFail();
			}
		}
	}

	/**
	 * Always false, because every request has finished by the time its method returns.
	 */
	@Override
	public boolean isWaiting() {
		return false;
	}

	@Override
	public void post(List<String> params,
			final IHttpClientListener listener) {
		String response = new HttpPost(params).execute();
		if (listener != null) {					
			if (response != null) {
				listener.onSuccess(response);
			} else {
				listener.onFail();
			}
		}
	}

	@Override
	public void post(List<String> params, IHttpEntity entity,
			IHttpClientListener listener) {
		// Hands the params list and the entity to HttpPost. The result is reported the same way as
		// the other methods.
		String response = new HttpPost(params, entity).execute();
		if (listener != null) {					
			if (response != null) {
				listener.onSuccess(response);
			} else {
				listener.onFail();
			}
		}
	}

	@Override
	public void post(List<String> params,
			Map<String, String> properties,
			final IHttpClientListener listener) {
		String response = new HttpPost(params, properties).execute();
		if (listener != null) {					
			if (response != null) {
				listener.onSuccess(response);
			} else {
				listener.onFail();
			}
		}
	}
}
