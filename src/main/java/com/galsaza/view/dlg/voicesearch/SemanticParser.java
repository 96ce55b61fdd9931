/*
 * Turns a JSON reply into a map with up to two keys: semantic.slots.artist becomes artist,
 * semantic.slots.song becomes songname, and when neither was set the top-level text is stored as
 * artist. Any parse or type error is printed and whatever was filled so far is returned, so
 * callers always get a non-null, possibly empty map.
 */
package com.galsaza.view.dlg.voicesearch;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SemanticParser {
	public static Map<String, String> parseSemantic(String str) {
		Map<String, String> data = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(str);
			if (json.has("semantic")) {
				JSONObject semantic = json.getJSONObject("semantic");
				if (semantic.has("slots")) {
					fillSlots(semantic.getJSONObject("slots"), data);
				}
			}
			// Example: a reply holding only text abc yields artist abc; a slot holding an empty
			// string still counts as set, so text is then not used.
			if (json.has("text") && data.get("artist") == null
					&& data.get("songname") == null) {
				data.put("artist", json.getString("text"));
			}
		} catch (Exception jse) {
			jse.printStackTrace();
		}
		return data;
	}

	private static void fillSlots(JSONObject slots, Map<String, String> map)
			throws JSONException {
		String value = null;

		value = map.get("artist");
		if ((null == value || value.trim().length() == 0) && slots.has("artist")) {
			map.put("artist", slots.getString("artist"));
		}

		value = map.get("songname");
		if ((null == value || value.trim().length() == 0) && slots.has("song")) {
			map.put("songname", slots.getString("song"));
		}
	}
}
