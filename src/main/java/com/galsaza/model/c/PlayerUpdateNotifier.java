/*
 * Broadcasts player, alarm and search changes to every registered java.util.Observer through one
 * process-wide instance. Each public notify method picks an UpdateType, wraps it with its payload
 * in a PlayStatusEvent and hands it to the observers, which run synchronously on the caller's
 * thread. The nested holder class builds the instance the first time getInstance is called.
 */
package com.galsaza.model.c;

import java.util.Map;
import java.util.Observable;

public class PlayerUpdateNotifier extends Observable {

    /**
     * Private so that getInstance is the only way to reach the shared instance.
     */
    private PlayerUpdateNotifier() {
    }

    public static PlayerUpdateNotifier getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void notifyCover(Object data) {
        dispatch(UpdateType.TYPE_UPDATE_COVER, data);
    }

    public void notifyAlbumInfo(Object data) {
        dispatch(UpdateType.TYPE_UPDATE_ALBUMINFO, data);
    }

    public void notifyVolume(Object data) {
        dispatch(UpdateType.TYPE_UPDATE_VOLUME, data);
    }

    public void notifySeekTime(Object data) {
        dispatch(UpdateType.TYPE_UPDATE_SEEKTIME, data);
    }

    public void notifyPlayStatus(Object data) {
        dispatch(UpdateType.TYPE_UPDATE_PLAYSTATUS, data);
    }

    public void notifyPlayMode(Object data) {
        dispatch(UpdateType.TYPE_UPDATE_PLAYMODE, data);
    }

    public void notifyChannel(Object data) {
        dispatch(UpdateType.TYPE_UPDATE_CHANNEL, data);
    }

    public void notifyCoverCommonBlurBg(Object data) {
        dispatch(UpdateType.TYPE_UPDATE_COVER_COMMON_BLURBG, data);
    }

    public void notifyAlarmContextChanged(Object data) {
        dispatch(UpdateType.TYPE_ALARM_CONTEXT_CHANGED, data);
    }

    public void notifyAlarmMainChanged() {
        dispatch(UpdateType.TYPE_ALARM_MAIN_CHANGED, null);
    }

    /**
     * Dispatch state change event to observers.
     */
    private void dispatch(UpdateType type, Object data) {
        // Observable ignores notifyObservers unless the changed flag is set first, and it clears
        // the flag after notifying, so each dispatch needs its own setChanged.
        setChanged();
        notifyObservers(new PlayStatusEvent(type, data));
    }

    /**
     * 音乐搜索列表
     */
    public void notifySearchMusics(Map<String, String> musics) {
        dispatch(UpdateType.TYPE_SEARCH_DOSSTINGBA_MUSICS, musics);
    }

    /**
     * 总体信息变化
     */
    public void notifyAll(Object data) {
        // This overload differs from Object's method only by its parameter; calling notifyAll()
        // with no argument still reaches Object's monitor method, not this dispatch.
        dispatch(UpdateType.TYPE_UPDATE_ALL, data);
    }

    /**
     * 别名变化
     */
    public void notifyAlias() {
        setChanged();
        notifyObservers(new PlayStatusEvent(UpdateType.TYPE_UPDATE_ALIAS, null));
    }

    /**
     * 播放状态变化
     */
    public void notifyPlayingState(boolean isPlaying) {
        setChanged();
        // true sends TYPE_PLAYING and false sends TYPE_PAUSE_BACK, both without a payload.
        if (isPlaying) {
            notifyObservers(new PlayStatusEvent(UpdateType.TYPE_PLAYING, null));
        } else {
            notifyObservers(new PlayStatusEvent(UpdateType.TYPE_PAUSE_BACK, null));
        }
    }

    /**
     * Singleton held reference.
     */
    private static final class InstanceHolder {
        public static final PlayerUpdateNotifier INSTANCE = new PlayerUpdateNotifier();
    }
}
