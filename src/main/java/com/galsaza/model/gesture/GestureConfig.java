/*
 * Describes which command a tap gesture triggers and converts lists of such settings to and from
 * JSON arrays. The key, cmd_value and cmd_param members round-trip through JSON, while the label
 * fields are filled from string resources during parsing and in createDefaults, and presetIndex is
 * derived from cmd_param. parseList and createDefaults are instance methods, so callers need a
 * GestureConfig to call them. Resource lookups need WAApplication.resources to be available.
 */
package com.galsaza.model.gesture;

import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  GestureConfig {
    public String key = "";
    public String cmdValue = "";
    public String cmdParam = "";
    /**
     * Set only by parsing, from a numeric cmd_param when cmd_value is cmd_preset; toJson never
     * writes it, so cmdParam is what persists the preset.
     */
    public int presetIndex = 0;

    //non-json
    public String keyLabel = "";
    public String description = "";
    public String commandLabel = "";

    public List<GestureConfig> parseList(String jsonString) throws JSONException {
        List<GestureConfig> poList = new ArrayList<GestureConfig>();
        // Throws JSONException if the text is not a JSON array or an element is not an object, so
        // one bad entry fails the whole list.
        JSONArray array = new JSONArray(jsonString);
        for(int i=0; i<array.length(); i++) {
            GestureConfig vo = parseItem(array.getJSONObject(i));
            poList.add(vo);
        }
        return poList;
    }

    private GestureConfig parseItem(JSONObject jsonObject) throws JSONException {
        if(jsonObject == null)
            return null;

        GestureConfig vo = new GestureConfig();

        if(jsonObject.has("key")) {
            vo.key = jsonObject.getString("key");
            // Keys other than doubleTap and tripleTap leave keyLabel empty.
            if(vo.key.equals("doubleTap"))
                vo.keyLabel = WAApplication.resources.getString(R.string.settins_double_tap);
            else if(vo.key.equals("tripleTap"))
                vo.keyLabel = WAApplication.resources.getString(R.string.settins_triple_tap);
        }

        // cmd_param is read before cmd_value so the preset branch below can parse it; swapping
        // these blocks would leave presetIndex at 0.
        if(jsonObject.has("cmd_param"))
            vo.cmdParam = jsonObject.getString("cmd_param");

        if(jsonObject.has("cmd_value")) {
            vo.cmdValue = jsonObject.getString("cmd_value");
            if(vo.cmdValue.equals("cmd_next"))
                vo.commandLabel = WAApplication.resources.getString(R.string.settins_track_foward);
            else if(vo.cmdValue.equals("cmd_prev"))
                vo.commandLabel = WAApplication.resources.getString(R.string.settins_track_reverse);
            else if(vo.cmdValue.equals("cmd_preset")) {
                vo.commandLabel = "";
                String preset = vo.cmdParam;
                // Example: cmd_param "3" gives presetIndex 3, while an empty or non-numeric value
                // such as "x" leaves it at 0 because the parse failure is ignored.
                if(!TextUtils.isEmpty(preset)) {
                    try {
                        vo.presetIndex = Integer.parseInt(preset);
                    } catch (Exception e) {
                    }
                }
            }
        }

        return vo;
    }

    public static String toJsonString(List<GestureConfig> poList) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for(int i=0; i<poList.size(); i++) {
            JSONObject object = toJson(poList.get(i));
            // An empty list yields "[]".
            jsonArray.put(i, object);
        }
        return jsonArray.toString();
    }

    public static JSONObject toJson(GestureConfig vo) throws JSONException {
        if(vo == null)
            return null;

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("key", vo.key);
        jsonObject.put("cmd_value", vo.cmdValue);

        // Non-preset commands always write an empty cmd_param, so a leftover parameter is not
        // persisted.
        if(vo.cmdValue.equals("cmd_preset"))
            jsonObject.put("cmd_param", vo.cmdParam);
        else
            jsonObject.put("cmd_param", "");

        return jsonObject;
    }

    /**
     * Returns double tap mapped to cmd_next and triple tap to cmd_prev, with the same labels
     * parseItem would assign.
     */
    public List<GestureConfig> createDefaults() {
        List<GestureConfig> poList = new ArrayList<GestureConfig>();
        GestureConfig vo = new GestureConfig();
        vo.key = "doubleTap";
        vo.keyLabel = WAApplication.resources.getString(R.string.settins_double_tap);
        vo.cmdValue = "cmd_next";
        vo.commandLabel = WAApplication.resources.getString(R.string.settins_track_foward);
        vo.cmdParam = "";
        poList.add(vo);

        vo = new GestureConfig();
        vo.key = "tripleTap";
        vo.keyLabel = WAApplication.resources.getString(R.string.settins_triple_tap);
        vo.cmdValue = "cmd_prev";
        vo.commandLabel = WAApplication.resources.getString(R.string.settins_track_reverse);
        vo.cmdParam = "";
        poList.add(vo);

        return poList;
    }
}
