/*
 * Tags each PlayStatusEvent that PlayerUpdateNotifier sends, so observers of its single event
 * stream can branch on the kind of change.
 */
package com.galsaza.model.c;

public enum UpdateType {
    TYPE_UPDATE_COVER,
    TYPE_UPDATE_ALBUMINFO,
    TYPE_UPDATE_CHANNEL,
    TYPE_UPDATE_PLAYSTATUS,
    TYPE_UPDATE_PLAYMODE,
    TYPE_UPDATE_SEEKTIME,
    TYPE_UPDATE_VOLUME,
    TYPE_UPDATE_COVER_COMMON_BLURBG,
    TYPE_SEARCH_DOSSTINGBA_BOOKS,// 搜索类类型
    TYPE_SEARCH_DOSSTINGBA_MUSICS,
    TYPE_ALARM_CONTEXT_CHANGED,// alarm单个变化
    TYPE_ALARM_MAIN_CHANGED,
    TYPE_SLIDE_TO_DEVICELIST,
    TYPE_UPDATE_ALIAS,// 别名改变
    TYPE_PLAYING,
    TYPE_PAUSE_BACK,
    TYPE_UPDATE_ALL,// 总体更新数据
}
