/*
 * Tests single bits in the FeatureFlags words and turns hex strings or mode names into numbers.
 * Bit positions of 32 or more read as unset, and isPlmSet also needs feature bit 19.
 */
package com.galsaza.model.flags;

import com.galsaza.model.menu.MusicSourceManager;

public class BitmaskUtils {

	static boolean isFeatureSet(FeatureFlags flags, int bit) {
		if (bit >= 32) {
			return false;
		}
		// The mask has one bit, so the test holds exactly when that bit is set; bit 31 yields the
		// sign bit and still works.
		int mask = (1 << bit);
		return (flags.featureBits & mask) == mask;
	}

	public static boolean isSupportSet(FeatureFlags flags, int bit) {
		if (bit >= 32) {
			return false;
		}
		int mask = (1 << bit);
		return (flags.supportBits & mask) == mask;
	}

	public static boolean isPlmSet(FeatureFlags flags, int bit) {
		// the extended bits only count when feature bit 19 is set
		if (bit >= 32) {
			return false;
		}
		if (!isFeatureSet(flags, 19)) {
			return false;
		}
		int mask = (1 << bit);
		return (flags.extendedBits & mask) == mask;
	}

	public static boolean isFlagSet(FeatureFlags flags, int bit) {
		if (bit >= 32) {
			return false;
		}
		int mask = (1 << bit);
		return (flags.flagBits & mask) == mask;
	}

	public static long parseHexMask(String hexMask) {
		// This fallback is returned whenever parsing throws, null input included. Example: "0x1F"
		// gives 31, and "FFFFFFFF" parses to 4294967295, which the final mask cuts to 0x7FFFFFFF.
		long value = 0x7ffffffe;
		try {
			String trimmed = hexMask.replaceAll("^0[x|X]", "").replaceAll("\"", "");
			value = Long.parseLong(trimmed, 16);
		} catch(Exception e) {
		}
		return value & ((long) 0x7FFFFFFF);
	}

	public static int toSourceId(String mode) {
		// Starts at the state's default, -1 as shown, and keeps it for null or unmatched modes;
		// matching ignores case, so "Bluetooth" gives 2.
		int sourceId = MusicSourceManager.getInstance().getState().defaultValue();
		if (mode == null) {
			return sourceId;
		}
		String lcMode = mode.toLowerCase();
		if (lcMode.equals("line-in")) {
			sourceId = 1;
		} else if (lcMode.equals("bluetooth")) {
			sourceId = 2;
		}
		if (lcMode.equals("secord_linein")) {
			sourceId = 8;
		}
		if (lcMode.equals("fm")) {
			sourceId = 7;
		}
		if (lcMode.equals("songlist-local")) {
			sourceId = 3;
		}
		if (lcMode.equals("songlist-local_tf")) {
			sourceId = 5;
		}
		if (lcMode.equals("optical")) {
			sourceId = 4;
		}
		return sourceId;
	}
}
