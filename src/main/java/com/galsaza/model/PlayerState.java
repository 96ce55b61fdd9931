/*
 * Keeps one speaker's playback state and turns each real change into notifications: volume,
 * channel, mute, play mode and status, position, track source and URI, album metadata, battery and
 * firmware. Setters return early when the value is unchanged; many also return early while a
 * Throttle has not expired, and Forced or apply variants restart or skip that gate.
 * broadcastUpdate sends changes to PlayerUpdateNotifier and an Android broadcast, but only for the
 * selected device. dispatchAction sends them to ActionBroadcaster for any device with a uuid.
 * updateSlaves reconciles a master's slave list with DeviceCache.
 */
package com.galsaza.model;

import android.content.Intent;
import android.util.Log;

import com.galsaza.app.WAApplication;
import com.galsaza.model.action.ActionBroadcaster;
import com.galsaza.model.action.DragData;
import com.galsaza.model.c.PlayerUpdateNotifier;
import com.galsaza.model.d.AlexaMedium;
import com.galsaza.model.f.IndexedModel;
import com.galsaza.model.flags.BitmaskUtils;
import com.galsaza.model.iheart.station.StationItem;
import com.galsaza.model.menu.MusicSourceManager;
import com.galsaza.model.ext.SpotifyMedium;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.service.DeviceCache;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.throttle.Throttle;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.BottomPlayerFragment;
import com.galsaza.api.deezer.DeezerParser;
import com.galsaza.api.spotify.SpotifyParser;
import com.galsaza.song.SongMetadataParser;
import com.galsaza.musicapi.RhapsodyParser;
import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerState implements Serializable {

    /**
     * When 1000 or more, the throttle checks in setPlayMode, setVolume, updateTickTime,
     * updateTickTimeThrottled and setPlayStatus no longer block updates.
     */
    public int initCount = 0;

    private String uuid = "";
    private long duration = 0;
    private long tickTime = 0;
    private int playMode = 0;
    private int volume = 1;
    /**
     * updateMetadata sets this from the parsed playUri; lastAlbumCover receives albumArtUri.
     */
    private String albumCover = "";
    private String mute = "0";
    private String lastAlbumCover = "";
    /**
     * Numeric string compared by updateChannelTimed and updateVolumeTimed; both share it, so an
     * accepted volume timestamp also orders later channel reports and vice versa.
     */
    String lastTimestamp = "0";
    private int channel = 0;
    private String playStatus = "STOPPED";
    /**
     * Depending on the parsed type, updateMetadata either replaces this reference with the
     * parser's object or copies into the existing one; see the branches there.
     */
    public AlbumInfo albumInfo = new AlbumInfo();
    public AlbumInfo pendingInfo = new AlbumInfo();
    private String trackSource = "UNKNOWN";
    private String trackUri = "";
    /**
     * setVolume is gated by this heartbeat throttle, not by volumeThrottle.
     */
    public Throttle heartbeatThrottle = new Throttle(15 * 1000); //15s
    public Throttle volumeThrottle = new Throttle(1 * 1000); //1s
    public Throttle channelThrottle = new Throttle(1 * 1000); //1s
    public Throttle statusThrottle = new Throttle(1500); //1.5s
    public Throttle playModeThrottle = new Throttle(1500); //1.5s
    /**
     * Reset when new metadata text arrives and started by setTickTimeForced. It gates
     * updateTickTime, and while active it blocks updateTickTimeThrottled.
     */
    public Throttle tickThrottle = new Throttle((int) 6 * 1000); //6s
    /**
     * Gates updateTickTimeThrottled in addition to tickThrottle.
     */
    public Throttle trackThrottle = new Throttle(1 * 1000);
    /**
     * Last raw slave-list JSON passed to updateSlaves; an identical string skips all
     * reconciliation.
     */
    private String slaveConfig = "";

    private int firmwareVersion = 0;
    private int batteryCharging = 0;
    private int batteryLevel = 0;

    private AtomicInteger counter = new AtomicInteger();

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public long getDuration() {
        return duration;
    }

    public long getTickTime() {
        return tickTime;
    }

    public int getPlayMode() {
        return playMode;
    }

    public int getVolume() {
        return volume;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public String getMute() {
        return mute;
    }

    public int getChannel() {
        return channel;
    }

    public String getPlayStatus() {
        return playStatus;
    }

    public AlbumInfo getAlbumInfo() {
        return albumInfo;
    }

    public String getTrackSource() {
        return trackSource;
    }

    public String getTrackUri() {
        return trackUri;
    }

    /**
     * 当前播放的数据发生了更新
     *
     * @param metaData
     */
    public void updateMetadata(String metaData) {
        //未在前台，不解析数据
        if (!WAApplication.instance.isAppInForeground()) {
            // metadataKey is left unchanged here, so the same metadata sent again once the app is
            // in the foreground is still parsed.
            return;
        }

        // Identical metadata text is ignored entirely, with no parsing or notifications;
        // tickThrottle is reset only for new text.
        if (!this.metadataKey.equals(metaData)) {
            tickThrottle.reset();
            this.metadataKey = metaData;

            AlbumInfo parsedAlbumInfo = null;
            // The parser is chosen by trackSource first (Spotify, Alexa), then by the trackUri
            // tests in this order, and the first match wins, so trackSource and trackUri should be
            // set before new metadata arrives. A parser exception leaves parsedAlbumInfo null; the
            // old albumInfo is kept but is still cached and dispatched below.
            if (isSpotify()) {
                try {
                    parsedAlbumInfo = SpotifyParser.parse(metaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (isAlexa()) {
                try {
                    parsedAlbumInfo = org.teleal.cling.support.b.a.b.b.a_2.a(metaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (getTrackUri().equals("Douban")) {
                try {
                    parsedAlbumInfo = org.teleal.cling.support.b.a.b.d.c_2.a(metaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (org.teleal.cling.support.b.a.e.b_2.e(getTrackUri())) {
                parsedAlbumInfo = SongMetadataParser.parseMetadata(metaData);
            } else if (org.teleal.cling.support.b.a.e.b_2.j(getTrackUri())) {
                parsedAlbumInfo = org.teleal.cling.support.b.a.e.d_2.b(metaData);
            } else if (org.teleal.cling.support.b.a.e.b_2.i(getTrackUri())) {
                try {
                    parsedAlbumInfo = org.teleal.cling.support.b.a.b.e.a_2.a(metaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (getTrackUri().contains("Rhapsody")) {
                try {
                    parsedAlbumInfo = RhapsodyParser.parseTrack(metaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (getTrackUri().contains("Deezer")) {
                try {
                    parsedAlbumInfo = DeezerParser.parse(metaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else { //other
                try {
                    parsedAlbumInfo = org.teleal.cling.support.b.a.e.d_2.a(metaData);
                } catch (Exception e) {

                    e.printStackTrace();
                    Log.v("UpdateUI 2", "update metadata parse  albumInfo failure: " + e.getMessage() + " ===" + metaData);
                }
            }

            //parsed album info
            if (parsedAlbumInfo != null) {
                Log.v("UpdateUI 2", "update metadata parse  albumInfo ok ");
                // A track change is detected by title plus artist concatenated, e.g. "Song" +
                // "Band" versus "Song" + "Band2"; a change in any other field does not count.
                String prevAlbumName = albumInfo.title + albumInfo.artist;
                String currAlbumName = parsedAlbumInfo.title + parsedAlbumInfo.artist;

                if (albumInfo != null) {
                    // When a TrackDetail result replaces a plain AlbumInfo, a new TrackDetail is
                    // built with copyFrom plus the three track fields. If albumInfo is already a
                    // TrackDetail, the parsed object is taken as is.
                    if (parsedAlbumInfo instanceof TrackDetail) {
                        if (!(albumInfo instanceof TrackDetail)) {
                            TrackDetail spoofedTrackDetail = new TrackDetail();
                            spoofedTrackDetail.copyFrom(parsedAlbumInfo);
                            TrackDetail trackDetail = (TrackDetail) parsedAlbumInfo;
                            spoofedTrackDetail.trackNote = trackDetail.trackNote;
                            spoofedTrackDetail.trackIndex = trackDetail.trackIndex;
                            spoofedTrackDetail.trackLabel = trackDetail.trackLabel;
                            albumInfo = spoofedTrackDetail;

                            albumInfo.sourceType = getTrackUri();
                        } else {
                            albumInfo = parsedAlbumInfo;
                            albumInfo.sourceType = getTrackUri();
                        }
                    } else if (parsedAlbumInfo instanceof StationItem) {
                        if (!(albumInfo instanceof StationItem)) {
                            StationItem spoofedStationItem = new StationItem();
                            spoofedStationItem.copyFrom(parsedAlbumInfo);
                            StationItem stationItem = (StationItem) parsedAlbumInfo;
                            spoofedStationItem.copyDetailsFrom(stationItem);
                            albumInfo = spoofedStationItem;

                            albumInfo.sourceType = getTrackUri();
                        } else {
                            albumInfo = parsedAlbumInfo;
                            albumInfo.sourceType = getTrackUri();
                        }
                    } else if (parsedAlbumInfo instanceof RhapsodyTrack) {
                        albumInfo = parsedAlbumInfo;
                        albumInfo.sourceType = getTrackUri();
                    } else if (parsedAlbumInfo instanceof IndexedModel) {
                        albumInfo = parsedAlbumInfo;
                        albumInfo.sourceType = getTrackUri();
                    } else if (parsedAlbumInfo instanceof AlexaMedium) {
                        albumInfo = parsedAlbumInfo;
                        albumInfo.sourceType = getTrackUri();
                    } else if (parsedAlbumInfo instanceof SpotifyMedium) {
                        albumInfo = parsedAlbumInfo;
                        albumInfo.sourceType = getTrackUri();
                    } else {
                        albumInfo.copyFrom(parsedAlbumInfo);
                        albumInfo.sourceType = getTrackUri();
                    }
                }

                //更新专辑信息和图片数据
                setAlbumCover(parsedAlbumInfo.playUri);
                // albumCover receives playUri and lastAlbumCover receives albumArtUri; each setter
                // ignores a value equal to the one stored.
                setLastAlbumCover(parsedAlbumInfo.albumArtUri);

                // The album-cover notifications fire only on a title/artist change, while the
                // album-info ones below fire for any new metadata text.
                if (!prevAlbumName.equals(currAlbumName)) {
                    broadcastUpdate("album cover update ");

                    //dispatch update by ActionBroadcaster
                    DragData d = new DragData();
                    d.uuid = this.getUuid();
                    dispatchAction("album cover update ", d);
                }
            }

            // Runs even when parsing failed, with the previous albumInfo.
            cacheAlbumInfo(albumInfo);

            //dispatch update by ActionBroadcaster
            DragData d = new DragData();
            d.uuid = this.getUuid();
            dispatchAction("Action_Update_DragUI_AlbumInfo", d);
            broadcastUpdate("album info update ");
        }
    }

    /**
     * Last metadata text seen in the foreground; it starts empty, so the first non-empty report
     * received in the foreground is parsed.
     */
    private String metadataKey = "";

    //设置当前播放的数据
    public void setAlbumCover(String albumCover) {
        // Duplicates are dropped, and this setter sends no notification even when the value
        // changes.
        if (this.albumCover.equals(albumCover)) {

            return;
        }

        this.albumCover = albumCover;
    }

    //设置播放的模式
    public void setPlayMode(int playMode) {
        // Reports are dropped while playModeThrottle has not expired; applyPlayMode below applies
        // without this check.
        if (!playModeThrottle.isExpired() && this.initCount < 1000) return;//block updates until the throttle times out

        //一致，不执行后续操作
        if (this.playMode == playMode) {

            return;
        }

        this.playMode = playMode;
        broadcastUpdate("play mode update ");
    }

    //执行播放模式的切换
    public void applyPlayMode(int playMode) {
        // Same change test and broadcast as setPlayMode, minus the throttle gate.
        if (this.playMode == playMode) {
            return;
        }

        this.playMode = playMode;
        broadcastUpdate("play mode update ");
    }

    //设置音量
    public synchronized void setVolume(int volume) {
        // Gated by heartbeatThrottle; a changed value is broadcast for the active device and
        // dispatched with d.volume filled in.
        if (!heartbeatThrottle.isExpired() && this.initCount < 1000) return;//block updates until the throttle times out
        if (this.volume == volume) return;

        this.volume = volume;
        broadcastUpdate("volume update ");

        //dispatch update by ActionBroadcaster
        DragData d = new DragData();
        d.uuid = this.getUuid();
        d.volume = this.volume;
        dispatchAction("Action_Update_DragUI_Volume", d);
    }

    /**
     * Rejects a channel report older than the last accepted one unless its timestamp is 0; a gap
     * of more than 60000 in either direction clears the stored timestamp first. Example: last
     * 5000, new 3000 is rejected; last 5000, new 70000 clears to 0 and is accepted. A non-numeric
     * timestamp makes Integer.parseInt throw NumberFormatException.
     */
    public synchronized void updateChannelTimed(int channel, String timestamp) {
        int t = Integer.parseInt(timestamp);
        int lt = Integer.parseInt(lastTimestamp);
        if (Math.abs(lt - t) > 60000) {//过时消息的判断：相差超过60s时清除上次的时间戳
            lastTimestamp = "0";
            lt = Integer.parseInt(lastTimestamp);
        }

        // lastTimestamp advances only when the channel actually changes, so a same-channel report
        // with a newer timestamp does not raise the bar.
        if (this.channel != channel && (t >= lt || t == 0)) {
            lastTimestamp = timestamp;
            this.channel = channel;
            broadcastUpdate("channel update ");

            //dispatch update by ActionBroadcaster
            DragData d = new DragData();
            d.uuid = this.getUuid();
            dispatchAction("Action_Update_DragUI_Channel", d);
        }
    }

    /**
     * Same timestamp ordering as updateChannelTimed, sharing lastTimestamp with it.
     */
    public synchronized void updateVolumeTimed(int volume, String timestamp) {
        int t = Integer.parseInt(timestamp);
        int lt = Integer.parseInt(lastTimestamp);
        if (Math.abs(lt - t) > 60000) {//过时消息的判断：相差超过60s时清除上次的时间戳
            lastTimestamp = "0";
            lt = Integer.parseInt(lastTimestamp);
        }
        if (this.volume != volume && (t >= lt || t == 0)) {
            lastTimestamp = timestamp;
            Log.i("min1", "valid message " + t + "||" + lt);
            this.volume = volume;
            broadcastUpdate("volume update ");

            //dispatch update by ActionBroadcaster
            DragData d = new DragData();
            d.uuid = this.getUuid();
            d.volume = this.volume;
            dispatchAction("Action_Update_DragUI_Volume", d);
        } else {
            Log.i("min1", "invalid message");
        }
    }

    /**
     * Lets callers seed or rewind the shared ordering stamp; it must be a numeric string, or the
     * timed updates throw on parse.
     */
    public synchronized void setLastTimestamp(String timestamp) {
        lastTimestamp = timestamp;
    }

    //立即执行
    public synchronized void applyVolume(int volume) {
        // No throttle check, unlike setVolume; on a change it also calls broadcastUuid, which
        // notifies ActionBroadcaster a second time through notifyDragUIAll.
        if (this.volume == volume) {

            return;
        }

        this.volume = volume;
        broadcastUpdate("volume update ");

        //dispatch update by ActionBroadcaster
        DragData d = new DragData();
        d.uuid = this.getUuid();
        dispatchAction("Action_Update_DragUI_Volume", d);

        broadcastUuid();
    }

    /**
     * Sends the full DragUI refresh for this speaker whether or not it is the active device.
     */
    public void broadcastUuid() {
        //check
        if (this.getUuid().length() == 0) {
            return;
        }

        //dispatch update by ActionBroadcaster
        DragData d = new DragData();
        d.uuid = this.getUuid();
        ActionBroadcaster.getInstance().notifyDragUIAll(d);
    }

    /**
     * Reconciles DeviceCache with the master's slave list in three passes between beginUpdate and
     * endUpdate. Every cached slave of this uuid is marked with checkState 1; each listed one has
     * the mark cleared and its player state refreshed; slaves still marked are removed. Example:
     * cached A and B, new list B and C gives A removed, B refreshed, C added. A slaves count of
     * zero leaves the new list empty, so every cached slave is removed.
     */
    public void updateSlaves(String config) {
        String oldConfig = slaveConfig;
        touchUuid(config);

        if (oldConfig.equals(config))
            return;
        // Stored before parsing, so a string that fails to parse is not retried until a different
        // string arrives.
        this.slaveConfig = config;
        try {
            JSONObject jsObj = new JSONObject(config);
            int count = jsObj.getInt("slaves");
            List<DeviceItem> newSlaves = new ArrayList<DeviceItem>();
            List<DeviceItem> needNotifyServiceListendSlaves = new ArrayList<DeviceItem>();
            boolean isGroupChanged = false;

            //parse slave list
            if (count >= 1) {
                JSONArray jsonArray = jsObj.getJSONArray("slave_list");
                for (int i = 0; i < jsonArray.length(); i += 1) {
                    DeviceItem item = DeviceItem.parseJson(jsonArray.getJSONObject(i));
                    item.router = this.uuid;
                    newSlaves.add(item);

                    // Every listed slave is subscribed, known or new, but only while wifiAvailable
                    // is set.
                    if (WAApplication.instance.wifiAvailable) {
                        WAApplication.serviceListener.subscribe(item.uuid);
                    }
                }
            }

            //mark all cached slaves as pending removal
            DeviceCache.getInstance().beginUpdate();
            List<DeviceItem> currentSlaves = DeviceCache.getInstance().getSlaves(this.uuid);
            for (int i = 0; i < currentSlaves.size(); i += 1) {
                DeviceItem slave = currentSlaves.get(i);
                slave.checkState = 1;
            }

            //match new slaves against the cached ones, cache the unknown ones
            for (int i = 0; i < newSlaves.size(); i += 1) {
                DeviceItem newSlave = newSlaves.get(i);
                boolean isExist = false;
                for (int j = 0; j < currentSlaves.size(); j += 1) {
                    DeviceItem current = currentSlaves.get(j);
                    if (current.uuid.equals(newSlave.uuid)) {
                        isExist = true;
                        current.maskState = newSlave.maskState;
                        // The DeviceManager copy is synced only without Wi-Fi; a mask change there
                        // sets isGroupChanged, which triggers requestSync after the passes.
                        if (!WAApplication.instance.wifiAvailable) {
                            DeviceItem d = DeviceManager.getInstance().findDevice(current.uuid);
                            if (d != null) {
                                if (!d.maskState.equals(current.maskState)) {
                                    isGroupChanged = true;
                                    d.maskState = current.maskState;
                                }
                                d.router = current.router;
                            }
                        }
                        // Refreshes go through the normal setters, so each change still broadcasts
                        // or dispatches for that slave; volume uses applyVolume to skip the
                        // heartbeat throttle.
                        current.playerState.setChannel(newSlave.playerState.getChannel());
                        current.playerState.applyVolume(newSlave.playerState.getVolume());
                        current.playerState.setMute(newSlave.playerState.getMute());
                        current.playerState.setBattery(newSlave.playerState.batteryCharging, newSlave.playerState.getBattery());
                        current.checkState = 0;
                        notifySlaveAdded(current.uuid);
                        break;
                    }
                }
                // A slave not yet cached is stored as parsed, with its router and player state
                // taken from the JSON.
                if (!isExist) {
                    DeviceCache.getInstance().put(newSlave.uuid, newSlave);
                    needNotifyServiceListendSlaves.add(newSlave);
                    notifySlaveUpdated(newSlave.uuid);
                }
            }
            //remove cached slaves that are no longer listed
            for (int i = 0; i < currentSlaves.size(); i += 1) {
                DeviceItem old = currentSlaves.get(i);
                if (old.checkState == 1) {
                    Log.d("slaveConfig", " isChecking ...devinfoExt remove #1" + old.ssid + ",uuid==>" + old.uuid);
                    DeviceCache.getInstance().remove(old.uuid);
                    notifySlaveRemoved(old.uuid);
                }
            }
            DeviceCache.getInstance().endUpdate();
            if (isGroupChanged) {
                requestSync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void touchUuid(String config) {
        String uuid = this.uuid;
    }

    /**
     * A duration change sends no notification.
     */
    public void setDuration(long duration) {
        if (this.duration == duration) return;
        this.duration = duration;
    }

    /**
     * Besides the throttle gate, the broadcast is skipped while
     * BottomPlayerFragment.isPanelCollapsed is true, though tickTime is still stored.
     */
    public synchronized void updateTickTime(long tickTime) {
        if (!tickThrottle.isExpired() && this.initCount < 1000) return;//block updates until the throttle times out

        if (this.tickTime == tickTime) {
            return;
        }

        this.tickTime = tickTime;

        if (!BottomPlayerFragment.isPanelCollapsed) {
            broadcastUpdate("tick time update ");
        }
    }

    public synchronized void updateTickTimeThrottled(long tickTime) {
        // Returns at once while tickThrottle.isActive() is true, then applies the trackThrottle
        // gate. Unlike updateTickTime, it broadcasts regardless of the panel state.
        if (tickThrottle.isActive()) return;
        if (!trackThrottle.isExpired() && this.initCount < 1000) return;//block updates until the throttle times out

        if (this.tickTime == tickTime) {
            return;
        }

        this.tickTime = tickTime;
        broadcastUpdate("tick time update ");

    }

    public synchronized void setTickTimeForced(long tickTime) {
        // tickThrottle.start() runs before the equality test, so the throttle restarts even when
        // the time is unchanged.
        tickThrottle.start();

        if (this.tickTime == tickTime) {
            return;
        }

        this.tickTime = tickTime;
        broadcastUpdate("tick time update ");
    }

    public void setPlayStatus(String playStatus) {
        if (playStatus == null) {
            return;
        }
        if (!statusThrottle.isExpired() && this.initCount < 1000) return;//block updates until the throttle times out

        if (this.playStatus.equals(playStatus)) {
            return;
        }

        // On a change: broadcast for the active device, dispatch to ActionBroadcaster (through
        // notifyDragUIAll, since dispatchAction has no case for this string), then call
        // MusicSourceManager.notifyFragmentHide.
        this.playStatus = playStatus;

        broadcastUpdate("play status update");

        //dispatch update by ActionBroadcaster
        DragData d = new DragData();
        d.uuid = this.getUuid();
        dispatchAction("play status update", d);

        MusicSourceManager.getInstance().notifyFragmentHide();
    }

    public void setPlayStatusForced(String playStatus) {

        // Restarts statusThrottle even when the status is unchanged, then follows the same change
        // path as setPlayStatus without its null or throttle checks.
        statusThrottle.start();

        if (this.playStatus.equals(playStatus)) {
            return;
        }
        this.playStatus = playStatus;

        broadcastUpdate("play status update");

        //dispatch update by ActionBroadcaster
        DragData d = new DragData();
        d.uuid = this.getUuid();
        dispatchAction("play status update", d);

        MusicSourceManager.getInstance().notifyFragmentHide();
    }

    public void setMute(String mute) {
        // Mute is a string, "0" by default; null is ignored, and a change is only broadcast for
        // the active device.
        if (mute == null || this.mute.equals(mute)) {
            return;
        }

        this.mute = mute;
        broadcastUpdate("mute update ");
    }

    /**
     * Stores the charging flag as given and caps the level at 100: 120 becomes 100, 55 stays 55, 0
     * stays 0, and values below 0 are stored unchanged. The battery action is dispatched unless
     * both level and charging are 0.
     */
    public void setBattery(int isCharging, int battery) {
        this.batteryCharging = isCharging;
        if (battery != 0) {
            int charging = this.batteryCharging;
            if (battery >= 100) {
                this.batteryLevel = 100;
            } else {
                this.batteryLevel = battery;
            }
        } else if (battery == 0) {
            this.batteryLevel = battery;
        }

        if (batteryLevel != 0 || batteryCharging != 0) {
            DragData d = new DragData();
            d.uuid = this.getUuid();
            dispatchAction("Action_Update_DragUI_Battery", d);
        }
    }

    public int getBattery() {
        return batteryLevel;
    }

    /**
     * Dispatches on every call, even with the same version: one notifyDragUIAll for the version
     * action and one notifyFirmwareUpdate.
     */
    public void setFirmwareVersion(int version) {
        this.firmwareVersion = version;

        //dispatch update by ActionBroadcaster
        DragData d = new DragData();
        d.uuid = this.getUuid();
        dispatchAction("Action_Update_DragUI_Version", d);
        dispatchAction("Update_Firmware_Fabriq", d);
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * The string is encoded to UTF-8 bytes and decoded with the platform default charset; a null
     * argument throws NullPointerException at getBytes.
     */
    public void setTrackSource(String trackSource) {
        String oldSource = this.trackSource;

        try {
            trackSource = new String(trackSource.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        // With an unchanged source nothing is broadcast, but for the active device
        // MusicSourceManager's state is reset if it differs. A new source is stored and broadcast,
        // and it is pushed to MusicSourceManager unconditionally when this uuid matches the
        // current device. Either way, a Spotify source on the active device is then posted as a
        // String event on the default EventBus.
        if (oldSource.equals(trackSource)) {
            //same track source, but might not be active device
            if (isActiveDevice()) {
                // compare, reset if changed
                int source2set = BitmaskUtils.toSourceId(trackSource);
                int uimusicplayStateSource = (MusicSourceManager.getInstance().getState().getValue());
                if (source2set != uimusicplayStateSource) {
                    MusicSourceManager.getInstance().getState().setValue(source2set);
                    MusicSourceManager.getInstance().refresh();
                    MusicSourceManager.getInstance().notifyLocMusicBars();
                }
            }
        } else {
            this.trackSource = trackSource;

            broadcastUpdate("tracksource update ");

            //sync to current device anyway
            if (currentDevice != null) {
                if (this.getUuid().length() != 0) {
                    if (this.getUuid().equals(currentDevice.uuid)) {
                        int source2set = BitmaskUtils.toSourceId(trackSource);
                        MusicSourceManager.getInstance().getState().setValue(source2set);
                        MusicSourceManager.getInstance().refresh();
                        MusicSourceManager.getInstance().notifyLocMusicBars();
                    }
                }
            }
        }

        //spotify
        if (isSpotify() && isActiveDevice())
            EventBus.getDefault().post(trackSource);
    }

    /**
     * Untimed counterpart of updateChannelTimed: applies any different channel and leaves
     * lastTimestamp alone.
     */
    public void setChannel(int channel) {
        if (this.channel == channel) {
            return;
        }

        this.channel = channel;
        broadcastUpdate("channel update ");

        //dispatch update by ActionBroadcaster
        DragData d = new DragData();
        d.uuid = this.getUuid();
        dispatchAction("Action_Update_DragUI_Channel", d);
    }

    /**
     * albumInfo.sourceType is overwritten before the equality test, so it follows the URI even
     * when nothing else changes. The URI also selects the metadata parser in updateMetadata.
     */
    public void setTrackUri(String trackUri) {
        String prevTrackUri = this.trackUri;

        albumInfo.sourceType = trackUri;
        if (prevTrackUri.equals(trackUri)) {
            return;
        }

        this.trackUri = trackUri;
        broadcastUpdate("tracksource update ");

    }

    /**
     * Like setAlbumCover, it stores the value without notifying.
     */
    public void setLastAlbumCover(String lastAlbumCover) {
        if (this.lastAlbumCover.equals(lastAlbumCover)) {
            return;
        }

        this.lastAlbumCover = lastAlbumCover;
    }

    //是否是活动设备
    boolean isActiveDevice() {
        // True only when a current device exists, this uuid is non-empty and both uuids are equal.
        DeviceItem currDev = WAApplication.instance.currentDevice;
        if (currDev == null) {
            return false;
        }

        if (this.getUuid().length() == 0) {
            return false;
        }

        if (!this.getUuid().equals(currDev.uuid)) {
            return false;
        }

        return true;
    }

    //广播更新信息
    private void broadcastUpdate(String action) {
        // Action strings must match exactly, including trailing spaces ("volume update " versus
        // "play status update"). Any other string goes to notifyAll. The same string becomes
        // the Intent action, with the uuid in the DeviceUUID extra.
        if (!isActiveDevice()) { //只有选中的设备，才进行广播更新
            // For any other device, the changes in this class go out only through dispatchAction
            // and direct ActionBroadcaster calls.
            return;
        }

        //dispatch to PlayerUpdateNotifier
        if (action.equals("play status update")) {
            PlayerUpdateNotifier.getInstance().notifyPlayStatus("");
        } else if (action.equals("tick time update ")) {
            PlayerUpdateNotifier.getInstance().notifySeekTime("");
        } else if (action.equals("volume update ")) {
            PlayerUpdateNotifier.getInstance().notifyVolume("");
        } else if (action.equals("play mode update ")) {
            PlayerUpdateNotifier.getInstance().notifyPlayMode("");
        } else if (action.equals("album info update ")) {
            PlayerUpdateNotifier.getInstance().notifyAlbumInfo("");
        } else if (action.equals("channel update ")) {
            PlayerUpdateNotifier.getInstance().notifyChannel("");
        } else {
            PlayerUpdateNotifier.getInstance().notifyAll("");
        }

        //send broadcast
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("DeviceUUID", this.getUuid());
        WAApplication.instance.sendBroadcast(intent);
    }

    public void dispatchAction(String action, DragData d) {
        // Unlike broadcastUpdate, this works for any device with a uuid. Only three action strings
        // have their own method; every other string, including the album, battery, version and
        // play status ones, goes to notifyDragUIAll.
        if (this.getUuid().length() == 0) {
            return;
        }

        if (action.equals("Action_Update_DragUI_Volume")) {

            ActionBroadcaster.getInstance().notifyDragUIVolume(d);
        } else if (action.equals("Action_Update_DragUI_Channel")) {

            ActionBroadcaster.getInstance().notifyDragUIChannel(d);
        } else if (action.equals("Update_Firmware_Fabriq")) {
            ActionBroadcaster.getInstance().notifyFirmwareUpdate(d);
        } else {
            ActionBroadcaster.getInstance().notifyDragUIAll(d);
        }
    }

    //dispatch update
    private void requestSync() {
        // Called from updateSlaves when an offline mask change was found; an empty uuid skips it.
        if (this.getUuid().length() == 0) {
            return;
        }

        //dispatch update by ActionBroadcaster
        DragData d = new DragData();
        d.uuid = this.getUuid();
        ActionBroadcaster.getInstance().notifySlaveAdded();
    }

    //从机连接后处理操作
    private void notifySlaveAdded(String uuid) {
        // Used for a listed slave already in the cache: a full DragUI refresh, then
        // notifyDragUISlaveAdded through notifySlaveChanged.
        if (uuid == null || uuid.length() == 0) return;

        DragData d = new DragData();
        d.uuid = uuid;
        ActionBroadcaster.getInstance().notifyDragUIAll(d);

        notifySlaveChanged(uuid);
    }

    //从机Changed状态下连接后处理操作
    private void notifySlaveChanged(String uuid) {
        if (uuid == null || uuid.length() == 0) return;

        DragData d = new DragData();
        d.uuid = uuid;
        ActionBroadcaster.getInstance().notifyDragUISlaveAdded(d);
    }

    //从机删除状态下连接后处理操作
    private void notifySlaveRemoved(String uuid) {
        if (uuid == null || uuid.length() == 0) return;

        DragData d = new DragData();
        d.uuid = uuid;
        ActionBroadcaster.getInstance().notifyDragUISlaveRemoved(d);
    }

    //从机更新状态下连接后处理操作
    private void notifySlaveUpdated(String uuid) {
        // Used for a slave that updateSlaves has just cached; it notifies through the
        // argument-less ActionBroadcaster.notifySlaveAdded.
        if (uuid == null || uuid.length() == 0) return;

        DragData d = new DragData();
        d.uuid = uuid;
        ActionBroadcaster.getInstance().notifySlaveAdded();
    }

    //缓存专辑信息
    private void cacheAlbumInfo(AlbumInfo info) {
        // Requires a non-blank playUri. valid becomes true if b_2.b, b_2.e or b_2.f accepts
        // sourceType; the non-short-circuit | evaluates all three. b_2.i then forces it false.
        if (info == null) return;
        if (info.playUri.trim().length() > 0) {
            String sourceType = info.getSourceType();

            boolean valid = false;
            valid = (org.teleal.cling.support.b.a.e.b_2.b(sourceType)) | (valid);
            valid = (org.teleal.cling.support.b.a.e.b_2.e(sourceType)) | (valid);
            valid = (org.teleal.cling.support.b.a.e.b_2.f(sourceType)) | (valid);

            if (org.teleal.cling.support.b.a.e.b_2.i(sourceType))
                valid = false;

            // Eviction runs before the validity test, so when the cache reports 100 or more items
            // the oldest one is removed even if this info is not added.
            if (StringUtils.getCacheSize() >= 100) {
                StringUtils.removeItem(StringUtils.getOldestItem());
            }

            //缓存
            if (valid) {
                StringUtils.addItem(info);
            }
        }
    }

    public boolean isSpotify() {
        if (trackSource == null) return false;
        // Trimmed and upper-cased, so " spotify " matches.
        if (trackSource.trim().toUpperCase().equals("SPOTIFY")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSpotifyShow() {
        if (trackSource == null || trackUri == null) return false;
        // Needs a Spotify source and a URI starting with spotify:show in any letter case, e.g.
        // "Spotify:Show:abc".
        if (trackSource.trim().toUpperCase().equals("SPOTIFY") && trackUri.trim().
                toUpperCase().startsWith("spotify:show".toUpperCase())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAlexa() {
        if (trackSource == null) return false;
        // Three accepted values, compared in the same trimmed, case-insensitive way.
        if (trackSource.trim().toUpperCase().equals("ALEXA") ||
                trackSource.trim().toUpperCase().equals("ALEXA_PANDORA") ||
                trackSource.trim().toUpperCase().equals("ALEXA_AUDIBLE")) {
            return true;
        } else {
            return false;
        }
    }
}
