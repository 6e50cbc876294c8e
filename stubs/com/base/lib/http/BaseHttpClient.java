/*
 * Replacement for the maker's HTTP client class (com.base.lib.http.BaseHttpClient), written for this
 * build: loopj's AsyncHttpClient (android-async-http 1.4.6) plus the few methods the app calls.
 * Setting: when system property wft.server names an origin (e.g. http://127.0.0.1:8080), every
 * request is sent there instead, keeping the URL's path and query; unset, URLs stay as they are.
 */
package com.base.lib.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class BaseHttpClient extends AsyncHttpClient {

	/** Returns url with its scheme, host and port replaced by the origin in wft.server, if set. */
	public static String toServer(String url) {
		String server = System.getProperty("wft.server");
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		int start = url.indexOf("://");
		if (start < 0) {
			return url;
		}
		int end = start + 3;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(end);
	}

	/** Every asynchronous request of AsyncHttpClient passes here. */
	@Override
	protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
		if (uriRequest instanceof HttpRequestBase) {
			((HttpRequestBase) uriRequest).setURI(URI.create(toServer(uriRequest.getURI().toString())));
		}
		// Each request gets its own context over the shared one: requests running at once otherwise read each
		// other's connection from it and fail ("Connection has been shut down").
		return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
	}

	/** Synchronous POST on the calling thread; the response body, or null on failure or an error status. */
	public byte[] postForBytes(String url, com.loopj.android.http.RequestParams params) {
		try {
			HttpPost post = new HttpPost(toServer(url));
			post.setEntity(params.getEntity(null));
			HttpResponse response = getHttpClient().execute(post);
			byte[] body = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
			return response.getStatusLine().getStatusCode() < 300 ? body : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** GET into the handler's file. */
	public RequestHandle download(String url, FileAsyncHttpResponseHandler handler) {
		return get(url, handler);
	}

	/** GET into the handler's file. */
	public RequestHandle downloadFile(String url, FileAsyncHttpResponseHandler handler) {
		return get(url, handler);
	}

	/** Cancels the requests started with this context. */
	public void cancelAll(Context context, boolean mayInterruptIfRunning) {
		cancelRequests(context, mayInterruptIfRunning);
	}
}
