/*
 * Pairs a session id with a profile id and prints both in toString.
 */
package com.galsaza.model.iheart;

public class LoginItem {
	private static LoginItem instance;

	public String sessionId;
	public String profileId;

	@Override
	public String toString() {
		return "IHRLoginItem [sessionId=" + sessionId + ", profileId="
				+ profileId + "]";
	}

}
