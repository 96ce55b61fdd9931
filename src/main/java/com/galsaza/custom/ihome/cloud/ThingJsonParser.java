/*
 * Converts cloud JSON into the app's data objects and back. parseThings splits an array and hands
 * each element to parseThing, which fills a Thing from top-level fields, customFields, tags,
 * properties and identifiers. It passes the string-encoded rule array to parseRules, which stores
 * each rule in a button slot on the same Thing. parseButtonConfig and toJson convert between a
 * five-button JSON object and an AudioSettings, reusing BandSetting fields for per-button values.
 * JSON errors are caught inside each method, so callers get null or partly filled objects instead
 * of exceptions.
 */
package com.galsaza.custom.ihome.cloud;

import android.text.TextUtils;

import com.galsaza.custom.ihome.data.Album;
import com.galsaza.custom.ihome.data.AudioSettings;
import com.galsaza.custom.ihome.data.BandSetting;
import com.galsaza.custom.ihome.data.Playlist;
import com.galsaza.custom.ihome.data.Thing;
import com.galsaza.custom.ihome.data.Track;
import com.galsaza.feedback.upload.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThingJsonParser {

    /**
     * Returns null when jsonData is not a JSON array. If an element is not an object, the list
     * built so far is returned.
     */
    public static List<Thing> parseThings(String jsonData) {
        List<Thing> things = null;
        JSONArray jsonArray = null;

        try {
            jsonArray = new JSONArray(jsonData);
            int length = jsonArray.length();
            things = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                // Each element goes through toString and is parsed again, so parseThing works on
                // its own copy, and that string always parses, so the result is never null.
                Thing thing = parseThing(jsonObj.toString());
                // A Thing whose parse stopped midway is still added, so when every element is an
                // object the list has one entry per element.
                things.add(thing);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return things;
    }

    /**
     * id, createdAt, updatedAt, name and product are required: a missing one throws, the catch
     * swallows it, and the Thing is returned with only the fields read before that point. Example:
     * with no "name", id, createdAt, customFields, tags and updatedAt are set, but name, product,
     * properties and identifiers are not. Only invalid JSON returns null.
     */
    public static Thing parseThing(String jsonData) {
        Thing thing = null;
        try {
            JSONObject jObject = new JSONObject(jsonData);

            thing = new Thing();

            // getString converts non-string values, so a numeric id is stored as its text.
            thing.id = jObject.getString("id");
            thing.createdAt = jObject.getString("createdAt");
            // customFields and each of its keys are optional; absent keys leave the Thing's
            // defaults.
            if (jObject.has("customFields")) {
                JSONObject json = jObject.getJSONObject("customFields");
                if (json.has("initial_setup_app_version"))
                    thing.initialSetupAppVersion = json.getString("initial_setup_app_version");
                if (json.has("initial_setup_os"))
                    thing.initialSetupOs = json.getString("initial_setup_os");
                if (json.has("initial_setup_os_version"))
                    thing.initialSetupOsVersion = json.getString("initial_setup_os_version");
                if (json.has("room_name"))
                    thing.roomName = json.getString("room_name");
                if (json.has("service_type"))
                    thing.serviceType = json.getString("service_type");
            }
            if (jObject.has("tags")) {
                JSONArray jsonTags = jObject.getJSONArray("tags");
                // An empty tags array leaves thing.tags untouched instead of setting an empty
                // list.
                if (jsonTags != null && jsonTags.length() > 0) {
                    List<String> tags = new ArrayList<>();
                    for (int i = 0; i < jsonTags.length(); i++) {
                        // Each tag is read with getString, so non-string entries are stored as
                        // text.
                        tags.add(jsonTags.getString(i));
                    }
                    thing.tags = tags;
                }

            }
            // updatedAt is read as a long; a value that cannot be converted throws and ends
            // parsing here.
            thing.updatedAt = jObject.getLong("updatedAt");
            thing.name = jObject.getString("name");
            thing.product = jObject.getString("product");

            if (jObject.has("properties")) {
                // A properties value that is not an object throws here, so both properties and
                // identifiers are skipped.
                JSONObject jProperties = jObject.getJSONObject("properties");

                if (jProperties.has("appfwversion")) {
                    thing.appfwVersion = jProperties.getString("appfwversion");
                }
                if (jProperties.has("currentpowerstate1")) {
                    thing.currentPowerState1 = jProperties.getString("currentpowerstate1");
                }
                if (jProperties.has("deactive")) {
                    // getBoolean throws on a value it cannot convert, which also ends the whole
                    // parse.
                    thing.deactive = jProperties.getBoolean("deactive");
                }
                if (jProperties.has("energy_consumption")) {
                    thing.energyConsumption = jProperties.getString("energy_consumption");
                }
                if (jProperties.has("num_paired_buttons")) {
                    thing.numPairedButtons = jProperties.getString("num_paired_buttons");
                }
                if (jProperties.has("numoutlets")) {
                    thing.numOutlets = jProperties.getString("numoutlets");

                }
                if (jProperties.has("outletinuse1")) {
                    thing.outletInUse1 = jProperties.getString("outletinuse1");

                }
                if (jProperties.has("rf_pairing_status")) {
                    thing.rfPairingStatus = jProperties.getString("rf_pairing_status");

                }
                if (jProperties.has("schedule_version")) {
                    thing.scheduleVersion = jProperties.getString("schedule_version");

                }
                if (jProperties.has("timezone")) {
                    thing.timezone = jProperties.getString("timezone");

                }
                if (jProperties.has("connected")) {
                    thing.connected = jProperties.getBoolean("connected");

                }
                if (jProperties.has("rule")) {
                    // The rules arrive as a JSON array encoded in a string property
                    String rule = jProperties.getString("rule");
                    // The nested try means a malformed rule string loses only the rules;
                    // identifiers below are still read.
                    try {
                        JSONArray jsonArray = new JSONArray(rule);
                        parseRules(thing, jsonArray);
                    } catch (Exception e) {
                        // Only a rule string that is not a JSON array ends up here; errors inside
                        // the array are caught by parseRules.
                        AppLogger.info("MUZO-UI", "parse rule ex: " + e);
                    }
                }
            }
            if (jObject.has("identifiers")) {
                JSONObject jIdentifiers = jObject.getJSONObject("identifiers");

                // When identifiers exists, each missing key becomes an empty string; when it is
                // absent, these fields keep their defaults.
                if (jIdentifiers.has("firmware_version")) {
                    thing.firmwareVersion = jIdentifiers.getString("firmware_version");
                } else {
                    thing.firmwareVersion = "";
                }
                if (jIdentifiers.has("homekitid")) {
                    thing.homekitId = jIdentifiers.getString("homekitid");
                } else {
                    thing.homekitId = "";
                }
                if (jIdentifiers.has("owner")) {
                    thing.owner = jIdentifiers.getString("owner");
                } else {
                    thing.owner = "";
                }
                if (jIdentifiers.has("serial_num")) {
                    thing.serialNum = jIdentifiers.getString("serial_num");
                } else {
                    thing.serialNum = "";
                }
            }

        } catch (Exception e) {
        }

        return thing;
    }

    /**
     * Stores each rule as a Playlist: label becomes name, the integer enabled becomes size,
     * conditions become Albums and devices become Tracks. Any failure stops the loop, but slots
     * filled by earlier rules stay set.
     */
    private static void parseRules(Thing thing, JSONArray aRules) {
        try {
            if (aRules != null && aRules.length() > 0) {
                for (int i = 0; i < aRules.length(); i++) {
                    // A fresh Playlist per rule, so two slots never share an instance.
                    Playlist playlist = new Playlist();
                    JSONObject rule = aRules.getJSONObject(i);

                    // Stays null when conditions is missing or empty, so callers see null rather
                    // than an empty list.
                    List<Album> conditions = null;
                    if (rule.has("conditions")) {
                        JSONArray jsonArrayConditions = rule.getJSONArray("conditions");
                        if (jsonArrayConditions != null && jsonArrayConditions.length() > 0) {
                            conditions = new ArrayList<>();
                            for (int j = 0; j < jsonArrayConditions.length(); j++) {
                                JSONObject jCondition = jsonArrayConditions.getJSONObject(j);
                                Album condition = new Album();
                                // Each condition maps operator to title, property to artist and
                                // value to artUrl, and all three keys are required.
                                condition.title = jCondition.getString("operator");
                                condition.artist = jCondition.getString("property");
                                condition.artUrl = jCondition.getString("value");
                                conditions.add(condition);
                            }
                        }
                    }

                    List<Track> actions = null;
                    if (rule.has("devices")) {
                        JSONArray jsonArrayDevices = rule.getJSONArray("devices");
                        if (jsonArrayDevices != null && jsonArrayDevices.length() > 0) {
                            actions = new ArrayList<>();
                            for (int j = 0; j < jsonArrayDevices.length(); j++) {
                                JSONObject jCondition = jsonArrayDevices.getJSONObject(j);
                                Track action = new Track();
                                // Each device entry maps id to title and action to url.
                                action.title = jCondition.getString("id");
                                action.url = jCondition.getString("action");

                                actions.add(action);
                            }
                        }
                    }

                    // label and enabled are read after the lists, so a rule missing either throws
                    // and ends parsing of this and all later rules.
                    String label = rule.getString("label");
                    int enabled = rule.getInt("enabled");
                    // The label is kept as the name and also picks the slot below: matching is
                    // exact and case-sensitive, an unknown label is dropped, and a repeated label
                    // replaces the earlier rule.
                    playlist.name = label;
                    // enabled is kept as the raw integer in size, so any value passes through, not
                    // only 0 or 1.
                    playlist.size = enabled;

                    playlist.albums = conditions;
                    playlist.tracks = actions;

                    // The rule label decides which button slot it belongs to
                    if (label.equals("Button1 Short Press")) {
                        thing.button1ShortPress = playlist;
                    } else if (label.equals("Button1 Long Press")) {
                        thing.button1LongPress = playlist;
                    } else if (label.equals("Button2 Short Press")) {
                        thing.button2ShortPress = playlist;
                    } else if (label.equals("Button2 Long Press")) {
                        thing.button2LongPress = playlist;
                    } else if (label.equals("Sleep Button")) {
                        thing.sleepButton = playlist;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.info("MUZO-UI", "parse rule ex: " + e);
        }
    }

    /**
     * Each buttonactionN object fills one BandSetting: brightness goes to minValue, color_style to
     * maxValue, color to name, volume to defaultValue and action to stepValue. Buttons 1 to 5 land
     * in bassSetting, trebleSetting, balanceSetting, surroundSetting and loudnessSetting. A
     * missing button leaves its setting as AudioSettings initialised it.
     */
    public static AudioSettings parseButtonConfig(String jsonString) {
        AudioSettings audioSettings = null;

        try {
            JSONObject jObject = new JSONObject(jsonString);
            // Created only after the input parses as an object, so invalid JSON gives null and
            // valid JSON gives at least an empty AudioSettings.
            audioSettings = new AudioSettings();
            if (jObject.has("buttonaction1")) {
                JSONObject jsonObject = jObject.getJSONObject("buttonaction1");

                // A new BandSetting per button; keys absent from the JSON leave its fields at
                // their defaults.
                BandSetting bandSetting = new BandSetting();
                if (jsonObject.has("brightness")) {
                    int brightness = jsonObject.getInt("brightness");
                    bandSetting.minValue = brightness;
                }
                if (jsonObject.has("color_style")) {
                    int colorStyle = jsonObject.getInt("color_style");
                    bandSetting.maxValue = colorStyle;
                }
                if (jsonObject.has("color")) {
                    String color = jsonObject.getString("color");
                    bandSetting.name = color;
                }
                if (jsonObject.has("volume")) {
                    int volume = jsonObject.getInt("volume");
                    bandSetting.defaultValue = volume;
                }
                if (jsonObject.has("action")) {
                    int action = jsonObject.getInt("action");
                    bandSetting.stepValue = action;
                }
                audioSettings.bassSetting = bandSetting;
            }

            // Buttons 2 to 4 read the same five keys as button 1; only the target setting differs.
            if (jObject.has("buttonaction2")) {
                JSONObject jsonObject = jObject.getJSONObject("buttonaction2");

                BandSetting bandSetting = new BandSetting();
                if (jsonObject.has("brightness")) {
                    int brightness = jsonObject.getInt("brightness");
                    bandSetting.minValue = brightness;
                }
                if (jsonObject.has("color_style")) {
                    int colorStyle = jsonObject.getInt("color_style");
                    bandSetting.maxValue = colorStyle;
                }
                if (jsonObject.has("color")) {
                    String color = jsonObject.getString("color");
                    bandSetting.name = color;
                }
                if (jsonObject.has("volume")) {
                    int volume = jsonObject.getInt("volume");
                    bandSetting.defaultValue = volume;
                }
                if (jsonObject.has("action")) {
                    int action = jsonObject.getInt("action");
                    bandSetting.stepValue = action;
                }
                audioSettings.trebleSetting = bandSetting;
            }

            if (jObject.has("buttonaction3")) {
                JSONObject jsonObject = jObject.getJSONObject("buttonaction3");

                BandSetting bandSetting = new BandSetting();
                if (jsonObject.has("brightness")) {
                    int brightness = jsonObject.getInt("brightness");
                    bandSetting.minValue = brightness;
                }
                if (jsonObject.has("color_style")) {
                    int colorStyle = jsonObject.getInt("color_style");
                    bandSetting.maxValue = colorStyle;
                }
                if (jsonObject.has("color")) {
                    String color = jsonObject.getString("color");
                    bandSetting.name = color;
                }
                if (jsonObject.has("volume")) {
                    int volume = jsonObject.getInt("volume");
                    bandSetting.defaultValue = volume;
                }
                if (jsonObject.has("action")) {
                    int action = jsonObject.getInt("action");
                    bandSetting.stepValue = action;
                }
                audioSettings.balanceSetting = bandSetting;
            }

            if (jObject.has("buttonaction4")) {
                JSONObject jsonObject = jObject.getJSONObject("buttonaction4");

                BandSetting bandSetting = new BandSetting();
                if (jsonObject.has("brightness")) {
                    int brightness = jsonObject.getInt("brightness");
                    bandSetting.minValue = brightness;
                }
                if (jsonObject.has("color_style")) {
                    int colorStyle = jsonObject.getInt("color_style");
                    bandSetting.maxValue = colorStyle;
                }
                if (jsonObject.has("color")) {
                    String color = jsonObject.getString("color");
                    bandSetting.name = color;
                }
                if (jsonObject.has("volume")) {
                    int volume = jsonObject.getInt("volume");
                    bandSetting.defaultValue = volume;
                }
                if (jsonObject.has("action")) {
                    int action = jsonObject.getInt("action");
                    bandSetting.stepValue = action;
                }
                audioSettings.surroundSetting = bandSetting;
            }

            if (jObject.has("buttonaction5")) {
                JSONObject jsonObject = jObject.getJSONObject("buttonaction5");

                BandSetting bandSetting = new BandSetting();

                if (jsonObject.has("brightness")) {
                    int brightness = jsonObject.getInt("brightness");
                    bandSetting.minValue = brightness;
                }
                if (jsonObject.has("color_style")) {
                    int colorStyle = jsonObject.getInt("color_style");
                    bandSetting.maxValue = colorStyle;
                }
                // Only the fifth button reads sleep_delay, stored in value.
                if (jsonObject.has("sleep_delay")) {
                    int sleepDelay = jsonObject.getInt("sleep_delay");
                    bandSetting.value = sleepDelay;
                }
                if (jsonObject.has("color")) {
                    String color = jsonObject.getString("color");
                    bandSetting.name = color;
                }
                if (jsonObject.has("volume")) {
                    int volume = jsonObject.getInt("volume");
                    bandSetting.defaultValue = volume;
                }
                if (jsonObject.has("action")) {
                    int action = jsonObject.getInt("action");
                    bandSetting.stepValue = action;
                }
                audioSettings.loudnessSetting = bandSetting;
            }
        } catch (JSONException e) {
            // A later JSONException, for example from a non-numeric volume, leaves the object
            // partly filled, and it is still returned.
            e.printStackTrace();
        } finally {
            // Returning from finally also discards any runtime exception thrown in the try, so the
            // caller never sees one.
            return audioSettings;
        }

    }

    /**
     * Mirrors parseButtonConfig and writes the five buttonaction objects in order; color is
     * written only when non-empty and sleep_delay only for button 5. If audioSettings or one of
     * its settings is null, the exception is swallowed and the JSON built so far is returned: a
     * null trebleSetting gives only buttonaction1, and a null audioSettings gives "{}".
     */
    public static String toJson(AudioSettings audioSettings) {
        // Built outside the try so whatever was added before a failure is still serialised.
        JSONObject jRoot = new JSONObject();
        try {
            JSONObject json1 = new JSONObject();
            BandSetting bandSetting = audioSettings.bassSetting;

            json1.put("brightness", bandSetting.minValue);
            json1.put("color_style", bandSetting.maxValue);
            // An empty color leaves the key out, which parseButtonConfig reads as leaving name
            // unset.
            if (!TextUtils.isEmpty(bandSetting.name))
                json1.put("color", bandSetting.name);
            json1.put("volume", bandSetting.defaultValue);
            json1.put("action", bandSetting.stepValue);

            // Button 1 is added before button 2 is read, so a later null setting still leaves it
            // in the output.
            jRoot.put("buttonaction1", json1);

            JSONObject json2 = new JSONObject();
            BandSetting bandSetting2 = audioSettings.trebleSetting;

            json2.put("brightness", bandSetting2.minValue);
            json2.put("color_style", bandSetting2.maxValue);
            if (!TextUtils.isEmpty(bandSetting2.name))
                json2.put("color", bandSetting2.name);
            json2.put("volume", bandSetting2.defaultValue);
            json2.put("action", bandSetting2.stepValue);
            jRoot.put("buttonaction2", json2);

            JSONObject json3 = new JSONObject();
            BandSetting bandSetting3 = audioSettings.balanceSetting;

            json3.put("brightness", bandSetting3.minValue);
            json3.put("color_style", bandSetting3.maxValue);
            if (!TextUtils.isEmpty(bandSetting3.name))
                json3.put("color", bandSetting3.name);
            json3.put("volume", bandSetting3.defaultValue);
            json3.put("action", bandSetting3.stepValue);
            jRoot.put("buttonaction3", json3);

            JSONObject json4 = new JSONObject();
            BandSetting bandSetting4 = audioSettings.surroundSetting;

            json4.put("brightness", bandSetting4.minValue);
            json4.put("color_style", bandSetting4.maxValue);
            if (!TextUtils.isEmpty(bandSetting4.name))
                json4.put("color", bandSetting4.name);
            json4.put("volume", bandSetting4.defaultValue);
            json4.put("action", bandSetting4.stepValue);
            jRoot.put("buttonaction4", json4);

            JSONObject json5 = new JSONObject();
            BandSetting bandSetting5 = audioSettings.loudnessSetting;

            json5.put("brightness", bandSetting5.minValue);
            json5.put("color_style", bandSetting5.maxValue);
            // sleep_delay has no empty check, so button 5 always carries it.
            json5.put("sleep_delay", bandSetting5.value);
            if (!TextUtils.isEmpty(bandSetting5.name))
                json5.put("color", bandSetting5.name);
            json5.put("volume", bandSetting5.defaultValue);
            json5.put("action", bandSetting5.stepValue);
            jRoot.put("buttonaction5", json5);

        } catch (Exception e) {

        }

        // toString on a JSONObject does not throw, so the method never returns null.
        return jRoot.toString();
    }
}
