/*
 * Builds lists of SourceInfo entries, each with an id and visible and open flags, from XML. The
 * XML comes from a bundled asset file and from a per-user file in the app's files directory, which
 * saveUserSources rewrites. Every parser reads item elements that carry a visible attribute and
 * key and open children. The loaders then narrow the result through selectItems, which clears
 * visible on the shared SourceInfo objects it matches, so later passes over those objects see them
 * as hidden. Global AppConfig flags decide which extra filters and open-state overrides apply.
 */
package com.galsaza.model.source;

import android.text.TextUtils;
import android.util.Xml;

import com.galsaza.api.AudioConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.StateMapUtil;
import com.galsaza.custom.ihome.cloud.StringUtils;

import config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 加载assets中的xml文件给界面
 * 将源列表保存到本地
 */
public class SourceListStore {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process, so both
     * paths below are fixed once it is built.
     */
    private static SourceListStore sInstance;

    /**
     * Name of the read-only list inside the app assets; it is opened by loadAssetList and
     * loadAssetIntoManager.
     */
    private String assetFileName;
    /**
     * Absolute path of the writable list, built from the application's files directory, so it
     * needs WAApplication.instance to be set before the first getInstance call.
     */
    private String userFilePath;

    private SourceListStore() {
        assetFileName = "all_source.xml";
        userFilePath = WAApplication.instance.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "user_source.xml";
    }

    /**
     * @return 单例
     */
    public static SourceListStore getInstance() {
        if (sInstance == null) {
            sInstance = new SourceListStore();
        }
        return sInstance;
    }

    /**
     * Parses the asset list, drops id 10 and every hidden item, and applies applyDisplayRules
     * unless timedOut or active is set; returns null if opening or parsing fails.
     */
    public List<SourceInfo> loadAssetList() {
        List<SourceInfo> list = null;
        SourceInfo item = null;
        InputStream is = null;
        try {
            is = WAApplication.instance.getResources().getAssets().open(assetFileName);
            XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
            pullFactory.setNamespaceAware(true);
            XmlPullParser parser = pullFactory.newPullParser();
            parser.setInput(is, "utf-8");
            int eventType = parser.getEventType();

            // Pull loop: an item start tag opens a new SourceInfo, key and open children fill it,
            // and the item end tag commits it, so children outside an item are ignored because
            // item is null.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String elemname;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        elemname = parser.getName();
                        if (elemname.equalsIgnoreCase("root")) {
                            break;
                        }

                        if (elemname.equalsIgnoreCase("item")) {
                            item = new SourceInfo();
                            // A missing or non-numeric visible attribute makes this constructor
                            // throw NumberFormatException, which aborts the whole parse and makes
                            // the method return null.
                            int tempInt = new Integer(parser.getAttributeValue(
                                    null, "visible"));

                            if (tempInt == 1) {
                                item.visible = true;
                            } else {
                                item.visible = false;
                            }

                        } else {
                            if (item != null) {
                                if (elemname.equalsIgnoreCase("key")) {
                                    item.id = new Integer(parser.nextText());
                                }
                                else if (elemname.equalsIgnoreCase("open")) {
                                    int tempInt = new Integer(parser.nextText());
                                    item.open = tempInt == 1;
                                }
                            }

                        }
                        // The START_TAG branch has no break of its own and falls into this
                        // default, which ends the switch before the END_TAG code is reached.
                        default:
                            break;
                        case XmlPullParser.END_TAG:
                            elemname = parser.getName();
                            if (elemname.equalsIgnoreCase("item")) {
                                if (item != null) {
                                    list.add(item);
                                    // When timedOut is set, a hidden item is taken out again right
                                    // after being added, so it never enters the list.
                                    if (AppConfig.timedOut && !item.visible) {
                                        list.remove(item);
                                    }
                                    item = null;
                                }
                                break;
                            }
                }

                eventType = parser.next();
            }

            is.close();

            // Id 10 is hidden here, and selectItems also drops every item whose visible flag was
            // already false in the XML.
            List<SourceInfo> out = selectItems(false, "10", list);

            // With timedOut or active set, the caller gets the list without applyDisplayRules, so
            // ids 21, 29, 101 and 28 stay in and the open flags are left as parsed.
            if (AppConfig.timedOut) {
                return out;
            } else if (AppConfig.active) {
                return out;
            }
            return applyDisplayRules(out);
        }
        catch (Exception e) {
            // Any failure, including a bad number in the XML, lands here; the stream is closed and
            // the method falls through to return null.
            try {
                is.close();
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hides ids 21, 29, 101 and 28, plus 10, 11, 15, 14 and 3 in channel mode. It may then force
     * every remaining open flag, and returns the surviving items minus id 10. For example, with
     * ids [3, 10, 21, 28, 101] all visible and channelMode off: the 21/29 pass gives [3, 10, 28,
     * 101], the 101 pass gives [3, 10, 28], and the 28 pass marks 28 hidden. The final pass over
     * [3, 10, 28] therefore skips 28, hides 10 and returns [3].
     */
    public static List<SourceInfo> applyDisplayRules(List<SourceInfo> list) {
        List<SourceInfo> original = new ArrayList<>();
        original.addAll(list);

        // The inner call runs first, so id 21 is hidden before id 29; both passes return new lists
        // but mark the matched SourceInfo objects hidden in place.
        list = selectItems(false, "29", selectItems(false, "21", list));


        List<SourceInfo> selected = new ArrayList<>();
        selected.addAll(list);

        // list is reassigned at each step, so the final return is built from this narrowed list
        // and not from sources.
        list = selectItems(false, "101", list);

        if (AppConfig.channelMode) {
            list = selectItems(false, "10,11,15,14,3", list);
        }

        // sources is not used as the result; the id 28 items are still in list but now carry
        // visible false, so the last selectItems call drops them too.
        List<SourceInfo> sources = selectItems(false, "28", list);

        // The selected snapshot is taken after the "21" and "29" passes but before the "101"
        // and "28" passes.
        List<SourceInfo> out = filterByKeys(sources, selected);

        // out is the same list object as sources because filterByKeys returns its first argument,
        // and it shares SourceInfo objects with list, so the open flags set here show up in the
        // returned list.
        if (AppConfig.enabled && AudioConfig.isEnabled()) {
            setAllOpen(false, out);
        }

        // Runs after the previous check, so when both flags are set every item ends up open.
        if (AppConfig.restartUpnp) {
            setAllOpen(true, out);
        }

        // Returns the items still marked visible in list after hiding id 10; for the example above
        // this is [3].
        return selectItems(false, "10", list);
    }

    /**
     * Overlays open flags saved on the current device onto freshly parsed items, then hides id 21,
     * the channel-mode ids when channelMode is set, and id 10.
     */
    private List<SourceInfo> applySavedStates(List<SourceInfo> parsed) {
        // Reads the device status of the current device, so WAApplication.instance.currentDevice
        // and its status must be set before this runs.
        String keysStr = WAApplication.instance.currentDevice.status.sourceKeys;
        HashMap<Integer, Boolean> savedStates = StateMapUtil.toStateMap(keysStr);

        // Only ids present in the saved map are changed; items without an entry keep the open
        // value read from the XML.
        for (int i = 0; i < parsed.size(); i++) {
            SourceInfo parsedInfo = parsed.get(i);
            if (savedStates.containsKey(parsedInfo.id)) {
                parsedInfo.open = savedStates.get(parsedInfo.id);
            }
        }

        // Unlike applyDisplayRules, this path hides only 21, the channel-mode ids and 10, so ids
        // 29, 101 and 28 stay visible.
        List<SourceInfo> selectedList = selectItems(false, "21", parsed);

        if (AppConfig.channelMode) {
            selectedList = selectItems(false, "10,11,15,14,3", selectedList);
        }

        return selectItems(false, "10", selectedList);
    }


    /**
     * Because keysStr is fixed to "unconfiged", every call returns src unchanged and never reads
     * saved.
     */
    public static List<SourceInfo> filterByKeys(List<SourceInfo> src, List<SourceInfo> saved) {
        String keysStr = "unconfiged";
        if (keysStr.equals("unconfiged")) {
            return src;
        }
        else {
            if (TextUtils.isEmpty(keysStr) || TextUtils.isEmpty(keysStr.trim()))
                return src;

            Map<String, Integer> map = new HashMap<>();
            map.put("TI", 16);
            map.put("HR", 17);
            map.put("TD", 18);
            map.put("SP", 22);
            map.put("XM", 15);
            map.put("QT", 14);
            map.put("QQ", 3);
            map.put("DB", 11);
            map.put("NPT", 23);

            String keys = "TI,HR,TD,SP,XM,QT,QQ,DB,NPT";
            String[] parts = keysStr.trim().split(",");

            for (String x : parts) {
                if(!StringUtils.isEmpty(x)) {
                    keys = keys.replaceAll(x.trim(),"").replaceAll(",,",",");
                }
            }

            if (keys.endsWith(",")) {
                keys = keys.substring(0, keys.length() - 1);
            }

            if (keys.startsWith(",")) {
                keys = keys.substring(1);
            }

            if (keys.contains("TT")) {
                AppConfig.ttOptionA = true;
                AppConfig.ttOptionB = true;
                AppConfig.ttOptionC = true;
            }

            for (String key : map.keySet()) {
                keys = keys.replaceAll(key, "" + map.get(key));
            }

            return selectItems(false, keys, saved);
        }
    }

    /**
     * Returns a new list of the non-null items that are visible after matching ids in the
     * comma-separated IDStr have had visible set to hasTempModified. For example, IDStr "10,11"
     * with ids 3 (visible), 10 (visible) and 12 (hidden) and hasTempModified false gives [3] and
     * leaves item 10 marked hidden.
     */
    public static List<SourceInfo> selectItems(boolean hasTempModified,
            String IDStr, List<SourceInfo> list) {
        List<SourceInfo> newList = new ArrayList<>();
        // A null list yields an empty list rather than null, so callers can chain calls without
        // null checks.
        if(list == null) {
            return newList;
        }
        String[] temp = null;
        // A null or empty IDStr matches nothing, so the call only drops items that are already
        // hidden or null.
        if (IDStr != null && IDStr.length() > 0) {
            temp = IDStr.split(",");
        }

        int listSize = list.size();

        for (int i = 0; i < listSize; i++) {
            SourceInfo item = list.get(i);
            if (item == null) {
                continue;
            }

            int size2 = temp != null ? temp.length : 0;
            for (int j = 0; j < size2; j++) {
                // Each part is parsed with Integer.parseInt without trimming, so a part with
                // spaces such as " 11" throws NumberFormatException.
                if (item.id == Integer.parseInt(temp[j])) {
                    // This writes to the shared SourceInfo object, so the change outlives this
                    // call and affects every other list holding the same item.
                    item.visible = hasTempModified;
                    break;
                }
            }

            if (item.visible) {
                newList.add(item);
            }
        }
        return newList;
    }

    /**
     * Sets open on every entry; a null or empty list is a no-op, and the list must not contain
     * null entries.
     */
    public static void setAllOpen(boolean isOpen, List<SourceInfo> newList) {
        if (newList == null || newList.isEmpty()) {
            return;
        }
        for (int i = 0; i < newList.size(); i++) {
            newList.get(i).open = isOpen;
        }
    }


    /**
     * True only when the user file exists and loading it gives at least one item after filtering,
     * so a file whose items are all hidden counts as no user source.
     */
    public boolean hasUserSource() {
        if (new File(userFilePath).exists()) {
            List<SourceInfo> infoList = loadUserSources();
            if (infoList != null && !infoList.isEmpty()) {
                return true;
            }
        }
        return false;
    }


    // fill the mgr
    public void loadAssetIntoManager() {
        // Parses the asset list with no filtering, keeping hidden items and id 10, and passes the
        // full list to ChannelTable.getInstance().buildMatrix; if parsing fails, buildMatrix is
        // never called.
        List<SourceInfo> list = null;
        SourceInfo item = null;
        InputStream is = null;
        try {
            is = WAApplication.instance.getResources().getAssets().open(assetFileName);
            XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
            pullFactory.setNamespaceAware(true);
            XmlPullParser parser = pullFactory.newPullParser();
            parser.setInput(is, "utf-8");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String elemname;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        elemname = parser.getName();
                        if (elemname.equalsIgnoreCase("root")) {
                            break;
                        }

                        if (elemname.equalsIgnoreCase("item")) {
                            item = new SourceInfo();
                            int tempInt = new Integer(parser.getAttributeValue(
                                    null, "visible"));

                            if (tempInt == 1) {
                                item.visible = true;
                            } else {
                                item.visible = false;
                            }

                        } else {
                            if (item != null) {
                                if (elemname.equalsIgnoreCase("key")) {
                                    item.id = new Integer(parser.nextText());
                                } else if (elemname.equalsIgnoreCase("open")) {
                                    int tempInt = new Integer(parser.nextText());
                                    item.open = tempInt == 1;
                                }
                            }

                        }
                    default:
                        break;
                    case XmlPullParser.END_TAG:
                        elemname = parser.getName();
                        if (elemname.equalsIgnoreCase("item")) {
                            if (item != null) {
                                list.add(item);
                                item = null;
                            }
                            break;
                        }
                }

                eventType = parser.next();
            }

            is.close();

            // Runs only after the whole document is parsed and the stream closed, so buildMatrix
            // sees every item at once.
            ChannelTable.getInstance().buildMatrix(list);
        }
        catch (Exception e) {
            try {
                is.close();
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * Parses the user file, creating an empty one first if it is missing. It hides id 10 and
     * hidden items, then applies applyDisplayRules unless active is set. It returns null if the
     * file cannot be opened or parsed.
     */
    public List<SourceInfo> loadUserSources()
    {
        File file = new File(userFilePath);
        InputStream is = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            is = new FileInputStream(userFilePath);
            XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
            pullFactory.setNamespaceAware(true);
            XmlPullParser parser = pullFactory.newPullParser();
            parser.setInput(is, "utf-8");
            int eventType = parser.getEventType();

            List<SourceInfo> list = null;
            SourceInfo item = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String elemname;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<>();
                        break;
                    // There is no root check here; the root tag is not item and no item is open
                    // yet, so it is skipped.
                    case XmlPullParser.START_TAG:
                        elemname = parser.getName();
                        if (elemname.equalsIgnoreCase("item")) {
                            item = new SourceInfo();
                            int tempInt = new Integer(parser.getAttributeValue(
                                    null, "visible"));

                            if (tempInt == 1) {
                                item.visible = true;
                            } else {
                                item.visible = false;
                            }

                        } else if (item != null) {
                            // Only key and open are read, so the empty enable element that
                            // saveUserSources writes is ignored.
                            if (elemname.equalsIgnoreCase("key")) {
                                item.id = new Integer(parser.nextText());
                            } else if (elemname.equalsIgnoreCase("open")) {
                                int tempInt = new Integer(parser.nextText());
                                item.open = tempInt == 1;
                            }

                        }
                        break;
                    default:
                        break;
                    case XmlPullParser.END_TAG:
                        elemname = parser.getName();
                        if (elemname.equalsIgnoreCase("item")) {
                            if (item != null) {
                                list.add(item);
                                item = null;
                            }
                            break;
                        }
                }

                eventType = parser.next();
            }

            is.close();

            List<SourceInfo> out = selectItems(false, "10", list);

            // Unlike loadAssetList, timedOut is not checked here, so only active skips
            // applyDisplayRules.
            if (AppConfig.active) {
                return out;
            }
            return applyDisplayRules(out);
        }
        catch (Exception e) {
            try {
                is.close();
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the user file like loadUserSources, but applies the device's saved open states
     * through applySavedStates instead of applyDisplayRules; returns null on failure.
     */
    public List<SourceInfo> loadUserSourcesWithState() {
        File file = new File(userFilePath);
        InputStream is = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            is = new FileInputStream(userFilePath);
            XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
            pullFactory.setNamespaceAware(true);
            XmlPullParser parser = pullFactory.newPullParser();
            parser.setInput(is, "utf-8");
            int eventType = parser.getEventType();

            List<SourceInfo> list = null;
            SourceInfo item = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String elemname;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        elemname = parser.getName();
                        if (elemname.equalsIgnoreCase("item")) {
                            item = new SourceInfo();
                            int tempInt = new Integer(parser.getAttributeValue(
                                    null, "visible"));

                            if (tempInt == 1) {
                                item.visible = true;
                            } else {
                                item.visible = false;
                            }

                        } else if (item != null) {
                            if (elemname.equalsIgnoreCase("key")) {
                                item.id = new Integer(parser.nextText());
                            } else if (elemname.equalsIgnoreCase("open")) {
                                int tempInt = new Integer(parser.nextText());
                                item.open = tempInt == 1;
                            }

                        }
                        break;
                    default:
                        break;
                    case XmlPullParser.END_TAG:
                        elemname = parser.getName();
                        if (elemname.equalsIgnoreCase("item")) {
                            if (item != null) {
                                list.add(item);
                                item = null;
                            }
                            break;
                        }
                }

                eventType = parser.next();
            }

            is.close();

            // The raw parsed list, still including id 10 and hidden items, goes to
            // applySavedStates, which does all the filtering.
            return applySavedStates(list);
        }
        catch (Exception e) {
            try {
                is.close();
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Overwrites the user file with one item per entry in list, in list order, using the same
     * element layout the loaders read; synchronized so two saves do not interleave their writes.
     */
    public synchronized void saveUserSources(List<SourceInfo> list) {
            File file = new File(userFilePath);
            OutputStream out = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }

                // FileOutputStream truncates the existing file, so the previous contents are
                // replaced, not appended to.
                out = new FileOutputStream(userFilePath);
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(out, "UTF-8");
                String ns = null;
                serializer.startDocument("UTF-8", true);

                serializer.startTag(ns, "root");
                for (SourceInfo si : list) {
                    serializer.startTag(ns, "item");
                    // visible and open are stored as "1" or "0", the only values the loaders treat
                    // as true and false respectively.
                    String visibleString = si.visible ? "1" : "0";
                    serializer.attribute(ns, "visible", visibleString);
                    serializer.startTag(ns, "key");
                    serializer.text("" + si.id);
                    serializer.endTag(ns, "key");
                    serializer.startTag(ns, "open");
                    String openString = si.open ? "1" : "0";
                    serializer.text(openString);
                    serializer.endTag(ns, "open");
                    // An empty enable element is written for each item; none of the loaders here
                    // read it.
                    serializer.startTag(ns, "enable");
                    serializer.endTag(ns, "enable");
                    serializer.endTag(ns, "item");
                }
                serializer.endTag(ns, "root");
                serializer.endDocument();
                out.flush();
                out.close();
            }
            catch (Exception e) {
                e.printStackTrace();
                // On a failed write the partly written file is only marked for deletion when the
                // JVM exits, so it stays on disk until then.
                file.deleteOnExit();
            }
            finally {
                // After a successful write the stream is closed a second time here; a close
                // failure is only logged.
                if (out != null) {
                    try {
                        out.close();
                    }
                    catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
    }
}
