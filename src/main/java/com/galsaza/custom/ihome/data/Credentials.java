/*
 * Mutable holder of nine credential strings, each set and read through a plain accessor with no
 * checks, so every field starts null until its setter runs.
 */
package com.galsaza.custom.ihome.data;

public class Credentials {
	private String createdAt;
	private String apiKey;
	private String userId;
	private String sessionId;
	private String clientId;
	private String token;
	private String secret;
	private String region;
	private String refreshToken;

	public String getToken() {
		return token;
	}

	public void setUserId(String user) {
		userId = user;
	}

	public String getUserId() {
		return userId;
	}

	public void setToken(String _token) {
		token = _token;
	}

	public void setCreatedAt(String at) {
		createdAt = at;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String token) {
		refreshToken = token;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String s) {
		secret = s;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String id) {
		clientId = id;
	}

	public void setApiKey(String key) {
		apiKey = key;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setRegion(String _region) {
		region = _region;
	}

	public String getRegion() {
		return region;
	}

	public void setSessionId(String _sessionId) {
		sessionId = _sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Output covers only token, userId and apiKey, written in full; a null field prints as null.
	 */
	@Override
	public String toString() {
		return "[token = " + getToken() + ", userId = " + getUserId()
				+ ", apiKey = " + getApiKey() + "]";
	}
}
