/*
 * A single global switch, false until some code sets it.
 */
package com.galsaza.musicapi;

public class RhapsodyFlags {
	public static boolean enabled = false;
}
