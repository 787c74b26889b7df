/*
 * Stand-in for com.videogo.openapi.EZOpenSDK of the Ezviz video cloud SDK (com.videogo).
 * Only the members the app calls: it keeps the access token that the app got from the cloud.
 */
package com.videogo.openapi;

import com.videogo.openapi.bean.EZAccessToken;

public class EZOpenSDK {

	private String accessToken;

	public synchronized void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public synchronized EZAccessToken getEZAccessToken() {
		return new EZAccessToken(accessToken);
	}

}
