/*
 * Stand-in for com.videogo.openapi.bean.EZAccessToken of the Ezviz video cloud SDK (com.videogo).
 * Only the member the app calls, plus the constructor EZOpenSDK uses.
 */
package com.videogo.openapi.bean;

public class EZAccessToken {

	private final String accessToken;

	public EZAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

}
