package com.ug.sdk.common.http;

import com.ug.sdk.common.http.entity.IHttpEntity;

import java.util.List;
import java.util.Map;

/**
 * Each request ends in onSuccess with the response text or onFail when there is none. Which thread
 * calls the listener depends on the implementation.
 */
public interface IHttpClient {
	/**
	 * isWaiting.<br/>
	 * 
	 * 同步执行时，当前是否正在等待结果返回</br>
	 * 异步执行时，反馈内容同上。
	 */
	public boolean isWaiting();

	/**
	 * get().<br/>
	 * 
	 * get请求。
	 * 
	 * @param uri
	 * @param listener
	 */
	public void get(String uri, IHttpClientListener listener);

	/**
	 * get().<br/>
	 * 
	 * get请求。
	 * 
	 * @param params
	 * @param property
	 * @param listener
	 */
	public void get(String params, Map<String,String> property, IHttpClientListener listener);
	
	/**
	 * post().<br/>
	 * 
	 * post请求。
	 * 
	 * @param params
	 * @param listener
	 */
	public void post(final List<String> params, final IHttpClientListener listener);

	/**
	 * post().<br/>
	 * 
	 * post请求。
	 * 
	 * @param params
	 * @param entity
	 * @param listener
	 */
	public void post(final List<String> params, final IHttpEntity entity, final IHttpClientListener listener);
	
	/**
	 * post().<br/>
	 * 
	 * post请求。
	 * 
	 * @param params
	 * @param properties
	 * @param listener
	 */
	public void post(final List<String> params, final Map<String,String> properties, final IHttpClientListener listener);
}
