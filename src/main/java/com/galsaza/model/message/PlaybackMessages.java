/*
 * Wraps one message string set at construction, beside two shared static message texts.
 */
package com.galsaza.model.message;

public class PlaybackMessages {

	private String message;

	public static String playingAllMessage = "switchedto playing all ";
	public static String pauseAllMessage = "switched to pause all";

	public PlaybackMessages(String pmessage) {
		this.message = pmessage;

	}

}
