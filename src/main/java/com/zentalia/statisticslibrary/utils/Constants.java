/*
 * Shared string keys, the SQL for the two local SQLite tables, and the service URLs used by the
 * statistics code.
 */
package com.zentalia.statisticslibrary.utils;

import android.os.Environment;

public class Constants {

    public static final String CONFIRMATIONID = "confirmationID";
    public static final String APPCONFIG = "EVENT_CONFIG";
    public static final String APPCONFIG1 = "LOCAL_CONFIG";
    public static final String EMAIL_MSG = "EMAIL_MSG";
    public static final String AWS_MSG = "AWS_MSG";
    public static final String SDK_VERSION = "SDK_VERSION";
    public static final String DEVICELIST = "DEVICELIST";
    public static final String DEVICELIST_KEY = "DEVICELIST_KEY";
    public static final String UUID_KEY = "UUID_KEY";
    //创建表
    public static String Create_Report = "create table if not exists tb_statistics(" +
            "id int auto_increment primary key," +
            "report_content text," +
            "report_date text," +
            "report_type text)";
    /**
     * Second table created next to tb_statistics by DBHelper; each row keeps a file path and its
     * parameters as text.
     */
    public static String Create_Upload = "create table if not exists tb_uploadnew(" +
            "id int auto_increment primary key," +
            "upload_file_path text," +
            "upload_params text)";


    //删除表
    public static final String Delete_Report = "drop table if exists tb_statistics";
    /**
     * Both drop statements use if exists, so DBHelper can run them even when a table is absent.
     */
    public static final String Delete_Upload = "drop table if exists tb_uploadnew";
    /**
     * Passed as the origin by StatisticModel, so it becomes part of the signed headers and the
     * signing key.
     */
    public static final String OSTYPE = "android";
    public static final String FILE_PATH = "FILE_PATH";


    /**
     * Resolved once, when this class is first loaded, as the absolute path of external storage.
     */
    static public final String AppDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * The base is read from the cavalier.stats.url system property at class load, falling back to
     * a built-in default; the path is appended directly, so an override has to end with a slash.
     */
    public static final String URL_UP_DEVICEINFO1 = System.getProperty("cavalier.stats.url", "https://api.stats-service.example/") + "datav2/app/device/info";
    public static final int FORMATVERSION = 1;

    /**
     * Uses the same base as URL_UP_DEVICEINFO1, so one property override moves both endpoints.
     */
    public static final String GET_UPLOAD_MSG_URL = System.getProperty("cavalier.stats.url", "https://api.stats-service.example/") + "datav2/log/upload";


}
