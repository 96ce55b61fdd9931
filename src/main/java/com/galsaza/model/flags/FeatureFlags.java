/*
 * Holds four 32-bit flag words read by BitmaskUtils; the three-argument constructor leaves
 * flagBits zero and the one-argument one leaves the other three zero.
 */
package com.galsaza.model.flags;

public class FeatureFlags {
	public int flagBits;
	public int featureBits;
	public int extendedBits;
	public int supportBits;

	public FeatureFlags() {
	}

	public FeatureFlags(int feature, int extended, int support) {
		this.featureBits = feature;
		this.extendedBits = extended;
		this.supportBits = support;
	}

	public FeatureFlags(int flags) {
		this.flagBits = flags;
	}
}
