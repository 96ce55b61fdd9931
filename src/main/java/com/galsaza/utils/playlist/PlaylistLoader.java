package com.galsaza.utils.playlist;

import android.app.Activity;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.iheart.station.StationItem;
import com.galsaza.service.ControllerRegistry;
import com.galsaza.service.DeviceController;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.PlaylistCallbacks.DlnaCallback;
import com.galsaza.service.PlaylistCallbacks.PlaylistCallback;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.support.b.a.c.b_2;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The speaker's presets. The speaker keeps them as a key list, read and written whole through its
 * PlayQueue service:
 * {@code <KeyList><Key><Index>1</Index><Name>..</Name><Source>..</Source><Url>..</Url></Key>..</KeyList>}.
 */
public class PlaylistLoader {

    /** Where a new preset went: its slot counted from 0, and the preset list after adding it. */
    public interface IndexCallback {
        void onIndexed(int index, List<b_2> items);
    }

    /** Reads the presets of the current speaker. */
    public static void loadPresets(final PlaylistCallback callback) {
        DeviceController controller = controllerOf(WAApplication.instance.currentDevice);
        if (controller == null) {
            callback.onFailure(new IllegalStateException("no speaker selected"));
            return;
        }
        controller.getKeyMapping(new DlnaCallback() {
            @Override
            public void onSuccess(Map result) {
                List<Preset> presets;
                try {
                    presets = parse(result);
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(entries(presets));
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    /** Saves what the current speaker plays now as a new preset. */
    public static void savePreset(Activity activity, DlnaCallback callback) {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) {
            callback.onFailure(new IllegalStateException("no speaker selected"));
            return;
        }
        AlbumInfo playing = device.playerState.getAlbumInfo();
        addPreset(device, playing.title, device.playerState.getTrackSource(), device.playerState.getTrackUri(), callback, null);
    }

    /** Saves this item as a new preset of the speaker with this uuid; an iHeartRadio station by its address. */
    public static void loadPlaylist(AlbumInfo item, String uuid, DlnaCallback callback, IndexCallback indexCallback) {
        DeviceItem device = DeviceManager.getInstance().findDevice(uuid);
        if (device == null) {
            callback.onFailure(new IllegalStateException("unknown speaker " + uuid));
            return;
        }
        if (item instanceof StationItem) {
            addPreset(device, item.title, "iHeartRadio", ((StationItem) item).stationUrl, callback, indexCallback);
            return;
        }
        addPreset(device, item.title, item.sourceType, item.playUri, callback, indexCallback);
    }

    private static void addPreset(DeviceItem device, final String name, final String source, final String url,
                                  final DlnaCallback callback, final IndexCallback indexCallback) {
        final DeviceController controller = controllerOf(device);
        controller.getKeyMapping(new DlnaCallback() {
            @Override
            public void onSuccess(Map result) {
                final List<Preset> presets;
                try {
                    presets = parse(result);
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                Preset added = new Preset();
                added.index = presets.isEmpty() ? 1 : presets.get(presets.size() - 1).index + 1;
                added.name = name;
                added.source = source;
                added.url = url;
                presets.add(added);
                if (indexCallback != null) indexCallback.onIndexed(added.index - 1, entries(presets));
                controller.setKeyMapping(toXml(presets), callback);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    private static DeviceController controllerOf(DeviceItem device) {
        return device == null ? null : ControllerRegistry.getInstance().obtain(device);
    }

    private static class Preset {
        int index;
        String name = "";
        String source = "";
        String url = "";
    }

    private static List<Preset> parse(Map result) throws Exception {
        List<Preset> presets = new ArrayList<Preset>();
        Object context = result.get("QueueContext");
        if (context == null || context.toString().trim().length() == 0) return presets;
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(context.toString().getBytes("UTF-8")));
        NodeList keys = doc.getElementsByTagName("Key");
        for (int i = 0; i < keys.getLength(); i++) {
            Element key = (Element) keys.item(i);
            Preset preset = new Preset();
            preset.index = Integer.parseInt(text(key, "Index"));
            preset.name = text(key, "Name");
            preset.source = text(key, "Source");
            preset.url = text(key, "Url");
            presets.add(preset);
        }
        return presets;
    }

    private static List<b_2> entries(List<Preset> presets) {
        List<b_2> items = new ArrayList<b_2>();
        for (Preset preset : presets) {
            b_2 item = new b_2();
            item.a = preset.name;
            item.b = preset.url;
            item.e_3 = preset.source;
            item.g = preset.index;
            items.add(item);
        }
        return items;
    }

    private static String toXml(List<Preset> presets) {
        StringBuilder xml = new StringBuilder("<KeyList>");
        for (Preset preset : presets) {
            xml.append("<Key><Index>").append(preset.index).append("</Index><Name>").append(escape(preset.name))
                    .append("</Name><Source>").append(escape(preset.source)).append("</Source><Url>")
                    .append(escape(preset.url)).append("</Url></Key>");
        }
        return xml.append("</KeyList>").toString();
    }

    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    private static String escape(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
