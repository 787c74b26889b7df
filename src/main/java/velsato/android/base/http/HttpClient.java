/*
 * Wraps an Apache DefaultHttpClient to send GET, POST and DELETE requests and turns non-200
 * answers into typed exceptions. Each public call goes through connect, which builds the request
 * with getRequest, executes it, and wraps the raw answer in this package's HttpResponse. When a
 * response exists, connect then hands the status code to handleHttpResponseStatusCode, which
 * returns normally only for 200. The client is built once in the constructor and reused for every
 * request on this instance. Default parameters set through setDefaultAuthMap are merged into POST
 * bodies only, never into GET or DELETE query strings.
 */
package velsato.android.base.http;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import velsato.android.base.exception.HttpAuthException;
import velsato.android.base.exception.HttpException;
import velsato.android.base.exception.HttpRefusedException;
import velsato.android.base.exception.HttpResponseException;
import velsato.android.base.exception.HttpServerException;

/**
 * 网络访问工具类
 * 将GET,POST，DELET请求进行封装
 */
public class HttpClient {

	private static final String TAG = "HttpClient";
	/**
	 * 默认{@link SOCKET_BUFFER_SIZE}设置{@link HttpConnectionParams#setSocketBufferSize(HttpParams, int)}
	 */
	private static final int SOCKET_BUFFER_SIZE = 8192;
	/**
	 * 默认{@link CONNECTION_TIMEOUT_MS}设置{@link HttpConnectionParams#setConnectionTimeout(HttpParams, int)}
	 */
	private static final int CONNECTION_TIMEOUT_MS = 20000;
	/**
	 * 默认{@link SOCKET_TIMEOUT_MS}设置{@link HttpConnectionParams#setSoTimeout(HttpParams, int)}
	 */
	private static final int SOCKET_TIMEOUT_MS = 20000;

	/**
	 * Created by initClient from the constructor. getClient exposes this same object, so changes
	 * made to it affect all later requests.
	 */
	private DefaultHttpClient client;
	/**
	 * Null until setDefaultAuthMap is called. The caller's map is stored by reference, so later
	 * edits to it show up in following POSTs.
	 */
	private Map<String, String> defaultAuthParam;

	
	public DefaultHttpClient getClient() {
		return client;
	}

	public HttpClient() {
		this.initClient();
	}


	
	/**
	 * GET请求
	 * @param url
	 * @return {@link velsato.android.base.http.HttpResponse}
	 * @throws HttpException
	 * @throws IOException
	 */
	public HttpResponse get(String url) throws HttpException, IOException {
		return connect(url, null, "GET");
	}
	/**
	 * GET with params
	 * @param url
	 * @return {@link velsato.android.base.http.HttpResponse}
* @param params 要传递的参数
	 */
	public HttpResponse get(String url, Map<String, String> params) throws HttpException,IOException {
		return connect(url, params, "GET");
	}
	/**
	 * POST请求
	 * @param url
	 * @return {@link velsato.android.base.http.HttpResponse}
	 */
	public HttpResponse post(String url) throws HttpException, IOException {
		return connect(url, null, "POST");
	}
	/**
	 * POST with params
	 * @param url
	 * @return {@link velsato.android.base.http.HttpResponse}
	 */
	public HttpResponse post(String url, Map<String, String> params) throws HttpException,IOException {
		return connect(url, params, "POST");
	}
	
	/**
	 * 连接网络
	 * @param url
	 * @param params
	 * @param method
	 * @return {@link velsato.android.base.http.HttpResponse}
	 * @throws IOException
	 * @throws HttpException
	 */
	public HttpResponse connect(String url, Map<String, String> params, String method) throws IOException,HttpException {
		// Building the request can itself throw HttpResponseException, for example when UTF-8
		// encoding of parameters fails.
		HttpUriRequest request = this.getRequest(url, params, method);
		HttpResponse rsp;
		org.apache.http.HttpResponse httpResponse;
		// Only ClientProtocolException is converted here. An IOException from execute, such as a
		// timeout, passes straight to the caller.
		try {
			httpResponse = client.execute(request);
			rsp = new HttpResponse(httpResponse);
		} catch (ClientProtocolException e) {
			Log.e(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
		// For a received response, any status other than 200 throws, so an rsp returned after this
		// check always carries status 200.
		if (null != httpResponse) {
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			this.handleHttpResponseStatusCode(statusCode, rsp);
		} else {
			Log.e(TAG, "HttpHttpResponse is null!");
		}
		return rsp;
	}

	/**
	 * 生成要请求的网络，这里对DefaultHttpClient 进行参数配置
	 */
	protected void initClient() {
		// Allows at most 5 connections in total, uses HTTP/1.1 with UTF-8 content, and gives both
		// connect and socket reads a 20000 ms (20 s) timeout with an 8192-byte socket buffer.
		HttpParams params = new BasicHttpParams();
		ConnManagerParams.setMaxTotalConnections(params, 5);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		// With stale checking off, a pooled connection is reused without first being probed.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);
		HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);
		// Redirects are not followed, so a 3xx answer reaches the status handler and throws
		// HttpException.
		HttpClientParams.setRedirecting(params, false);
		client = new DefaultHttpClient(params);
	}

	protected HttpUriRequest getRequest(String url, Map<String, String> params, String method) throws HttpException {
		// A null map becomes an empty one, so the loops below simply do nothing. A non-null map
		// passed in may be modified, because the POST branch puts default entries into it.
		if (null == params) {
			params = new HashMap<String, String>();
		}
		HttpUriRequest request = null;
		// The method name is compared without case, and anything other than POST or DELETE is
		// built as a GET.
		if (method.equalsIgnoreCase("POST")) {
			List<NameValuePair> pparams = new ArrayList<NameValuePair>();
			if (null != this.defaultAuthParam && !this.defaultAuthParam.isEmpty()) {
				for (String key : this.defaultAuthParam.keySet()) {
					// Caller values win, because a default is added only for a missing key.
					// Example: defaults {token=a} with params {token=b, id=1} post token=b and
					// id=1.
					if (!params.containsKey(key)) {
						params.put(key, defaultAuthParam.get(key));
					}
				}
			}
			for (String key : params.keySet()) {
				pparams.add(new BasicNameValuePair(key, params.get(key)));
			}
			try {
				// All pairs are form-encoded in UTF-8 into the request body; an empty map gives an
				// empty body.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pparams, "UTF-8");
				request = new HttpPost(url);
				((HttpPost) request).setEntity(entity);
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, e.getMessage(), e);
				throw new HttpResponseException(e.getMessage(), e);
			}
		} else {
			try {
				for (String key : params.keySet()) {
					// Pairs are appended in the map's iteration order, with ? before the first
					// pair and & before the rest. Only values are URL-encoded; keys go in as
					// given. Example: /list with {q=a b} becomes /list?q=a+b, and /list?x=1
					// becomes /list?x=1&q=a+b.
					url += (url.contains("?") ? "&" : "?") + key + "=" + URLEncoder.encode(params.get(key), "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, e.getMessage(), e);
				throw new HttpResponseException(e.getMessage(), e);
			}
			if (method.equalsIgnoreCase("DELETE")) {
				request = new HttpDelete(url);
			} else {
				request = new HttpGet(url);
			}
		}
		return request;
	}

	protected void handleHttpResponseStatusCode(int statusCode, HttpResponse rsp) throws HttpException,IOException {
		
		// The message is built before the switch, even for 200, but it is used only on the
		// throwing branches.
		String message = getCause(statusCode) + "\n";
		// 304, 400, 404, 406 and any unlisted code throw HttpException with the response body
		// appended. 401 throws HttpAuthException with the body. 403 throws HttpRefusedException,
		// and 500, 502 and 503 throw HttpServerException; both of those omit the body.
		switch (statusCode) {
		case HttpURLConnection.HTTP_OK:
			return;
		case HttpURLConnection.HTTP_NOT_MODIFIED:
		case HttpURLConnection.HTTP_BAD_REQUEST:
		case HttpURLConnection.HTTP_NOT_FOUND:
		case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
			throw new HttpException(message + rsp.asString(),statusCode);
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			throw new HttpAuthException(message + rsp.asString(), statusCode);
		case HttpURLConnection.HTTP_FORBIDDEN:
			throw new HttpRefusedException(message, statusCode);
		case HttpURLConnection.HTTP_INTERNAL_ERROR:
		case HttpURLConnection.HTTP_BAD_GATEWAY:
		case HttpURLConnection.HTTP_UNAVAILABLE:
			throw new HttpServerException(message, statusCode);
		default:
			throw new HttpException(message+ rsp.asString(),statusCode);
		}
	}

	private static String getCause(int statusCode) {
		// The result is the code, a colon, then the text. 304 leaves cause null, so string
		// concatenation yields 304:null, while an unlisted code such as 418 yields 418: with empty
		// text.
		String cause = null;
		switch (statusCode) {
		case HttpURLConnection.HTTP_NOT_MODIFIED:
			break;
		case HttpURLConnection.HTTP_BAD_REQUEST:
			cause = "The request was invalid.  An accompanying error message will explain why. This is the status code will be returned during rate limiting.";
			break;
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			cause = "Authentication credentials were missing or incorrect.";
			break;
		case HttpURLConnection.HTTP_FORBIDDEN:
			cause = "The request is understood, but it has been refused.  An accompanying error message will explain why.";
			break;
		case HttpURLConnection.HTTP_NOT_FOUND:
			cause = "The URI requested is invalid or the resource requested, such as a user, does not exists.";
			break;
		case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
			cause = "Returned by the Search API when an invalid format is specified in the request.";
			break;
		case HttpURLConnection.HTTP_INTERNAL_ERROR:
			cause = "Something is broken.  Please post to the group so the webmaster team can investigate.";
			break;
		case HttpURLConnection.HTTP_BAD_GATEWAY:
			cause = "Server is down or being upgraded.";
			break;
		case HttpURLConnection.HTTP_UNAVAILABLE:
			cause = "Service Unavailable: The servers are up, but overloaded with requests. Try again later. The search and trend methods use this to indicate when you are being rate limited.";
			break;
		default:
			cause = "";
		}
		return statusCode + ":" + cause;
	}
	/**
	 * 设置默认的授权参数
	 * 
	 * @param defaultAuthMap
	 */
	public void setDefaultAuthMap(Map<String, String> defaultAuthMap) {
		// Passing null or an empty map turns off the default merging in getRequest.
		this.defaultAuthParam = defaultAuthMap;
	}

}
