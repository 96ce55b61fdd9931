package com.galsaza.storage2;

/**
 * Table names and create statements of SavedConfig.db. Every statement uses "if not exists",
 * because DatabaseHelper runs some of them on each open.
 */
public class DbConstants {

    /** searchurl -> content cache of SearchCache, created on every open. */
    public static final String searchCacheTable = "tb_niheartradio";

    public static final String CREATE_TABLE_ON_OPEN = "create table if not exists " + searchCacheTable
            + "(id integer primary key autoincrement, searchurl text, content blob)";

    /** The Rhapsody response cache of RhapsodyCache, created only when AppConfig enables it. */
    public static final String CREATE_OPTIONAL_TABLE = "create table if not exists tb_rhapsody"
            + "(id integer primary key autoincrement, searchurl text, content blob, username text)";

    public static final String CREATE_TB_ALIAS_DEVICE = "create table if not exists tb_alias_device"
            + "(id integer primary key autoincrement, uuid text, alias text)";

    public static final String CREATE_TB_MUSIC_COLLECTION = "create table if not exists tb_music_collection"
            + "(id integer primary key autoincrement, title text, album text, artist text, albumarturi text,"
            + " playuri text, duration integer, sourcetype text)";

    public static final String CREATE_TB_NET_RADIO = "create table if not exists tb_net_radio"
            + "(id integer primary key autoincrement, title text, playuri text, albumarturi text, sourcetype text)";

    public static final String CREATE_TB_ALBUM_INFO = "create table if not exists tb_album_info"
            + "(id integer primary key autoincrement, title text, album text, artist text, albumarturi text)";

    public static final String CREATE_TB_MUSIC_FOLDER = "create table if not exists tb_music_folder"
            + "(id integer primary key autoincrement, path text, name text)";

    public static final String CREATE_TB_SEARCH_HISTORY = "create table if not exists tb_search_history"
            + "(id integer primary key autoincrement, keyword text)";

    /** Columns read and written by LastPlayedBackup. */
    public static final String CREATE_TB_LAST_PLAYED = "create table if not exists tb_last_played"
            + "(id integer primary key autoincrement, title text, album text, artist text, albumarturi text,"
            + " playuri text, duration integer, sourcetype text, track text)";

    public static final String CREATE_TB_TIDAL_ETAG = "create table if not exists tb_tidal_etag"
            + "(id integer primary key autoincrement, url text, etag text)";

    /** SettingsDao: one row with the date of the last upgrade notice. */
    public static final String CREATE_TB_SOFTUPGRADE = "create table if not exists tb_softupgrade"
            + "(id integer primary key autoincrement, notifydate text)";

    /** PinyinDao: hanzi -> pinyin. */
    public static final String CREATE_TB_PINYIN = "create table if not exists tb_pinyin"
            + "(id integer primary key autoincrement, hanzi text, pinyin text)";

    /** SettingsDao: one row with the Spotify-help flag ("1"/"0"). */
    public static final String CREATE_TB_APPSETTING = "create table if not exists tb_appsetting"
            + "(id integer primary key autoincrement, spotifyhelpshow text)";
}
