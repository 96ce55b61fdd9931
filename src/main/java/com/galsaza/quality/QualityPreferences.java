/*
 * Reads and writes one quality choice, stored as the ordinal of an a_2 value under qualityIndex in
 * the qualityName preferences file.
 */
package com.galsaza.quality;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.utils.NetworkUtils;

/**
 *
 * Quality Preference 管理
 *
 */
public class QualityPreferences {

	/**
	 * 获取Quality
	 */
	public static org.teleal.cling.support.b.a.d.a_2 getQuality(Context mContext) {
		// Returned only when there is no context or no preferences object.
		org.teleal.cling.support.b.a.d.a_2 result = org.teleal.cling.support.b.a.d.a_2.FLUENCY_DEFINITION;

		if (mContext == null) {
			return result;
		}

		SharedPreferences sp = mContext.getSharedPreferences("qualityName", Context.MODE_PRIVATE);
		if (sp == null) {
			return result;
		}

		// The first read chooses by screen: SUPER_DEFINITION if NetworkUtils.isLargeScreen is
		// true, otherwise HIGH_DEFINITION. It saves that choice, so later reads take the stored
		// branch.
		if (!sp.contains("qualityIndex")) {
			if (NetworkUtils.isLargeScreen()) {
				sp.edit().putInt("qualityIndex", org.teleal.cling.support.b.a.d.a_2.SUPER_DEFINITION.ordinal()).commit();
				return org.teleal.cling.support.b.a.d.a_2.SUPER_DEFINITION;
			} else {
				sp.edit().putInt("qualityIndex", org.teleal.cling.support.b.a.d.a_2.HIGH_DEFINITION.ordinal()).commit();
				return org.teleal.cling.support.b.a.d.a_2.HIGH_DEFINITION;
			}
		} else {
			int nQualityIndex = sp.getInt("qualityIndex", org.teleal.cling.support.b.a.d.a_2.HIGH_DEFINITION.ordinal());
			// The stored number indexes values() directly, so reordering the a_2 constants changes
			// what saved settings mean.
			result = org.teleal.cling.support.b.a.d.a_2.values()[nQualityIndex];
			return result;
		}
	}

	/**
	 * 存储 Quality
	 */
	public static void saveQuality(Context mContext, org.teleal.cling.support.b.a.d.a_2 qualityIndex) {

		if (mContext == null) {
			return;
		}

		SharedPreferences sp = mContext.getSharedPreferences("qualityName", Context.MODE_PRIVATE);
		if (sp == null) {
			return;
		}

		// commit writes synchronously, and its boolean result is not checked.
		sp.edit().putInt("qualityIndex", qualityIndex.ordinal()).commit();
		return;
	}

}
