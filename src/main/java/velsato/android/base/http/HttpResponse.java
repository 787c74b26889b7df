/*
 * Wrapper over an Apache response that reads its entity as a stream, a string, or parsed JSON.
 * Parse and state failures are converted into HttpResponseException, while plain IOExceptions pass
 * through. asJSONObject and asJSONArray both read the body through asString before parsing.
 */
package velsato.android.base.http;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import velsato.android.base.exception.HttpResponseException;

public class HttpResponse {
	
	private static final String TAG = "http.Response";
	private final org.apache.http.HttpResponse response;
	
	public HttpResponse(org.apache.http.HttpResponse response){
		this.response = response;
	}

	public long getContentLength() {
		// Returns the entity's declared length, which is negative when the length is unknown.
		return this.response.getEntity().getContentLength();
	}

	/**
	 * @return 返回输入流
	 * @throws IOException
	 * @throws HttpResponseException
	 */
	public InputStream asStream() throws IOException, HttpResponseException {
		HttpEntity entity = response.getEntity();
		try {
			// An IllegalStateException from getContent is wrapped in HttpResponseException so
			// callers handle a single exception type.
			return entity.getContent();
		} catch (IllegalStateException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}
	
	public String asString() throws HttpResponseException, IOException {
		try {
			// EntityUtils decodes with the entity's declared charset, or ISO-8859-1 when none is
			// declared.
			return EntityUtils.toString(this.response.getEntity());
		} catch (ParseException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}
	
	public JSONObject asJSONObject() throws HttpResponseException, IOException {
		try {
			// Both malformed JSON and a body that is not an object, such as an array, raise
			// JSONException and are rethrown wrapped.
			return new JSONObject(this.asString());
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}
	
	public JSONArray asJSONArray() throws HttpResponseException, IOException {
		try {
			return new JSONArray(this.asString());
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}
}
