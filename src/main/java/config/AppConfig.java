package config;

import android.os.Environment;

/**
 * Build-wide switches and settings. The flags are static so any class can read them; the values
 * are the ones this app's screens and sources need. Some are also set at run time (the update
 * check and the source list write theirs back here).
 */
public class AppConfig {

    /**
     * The speaker's own address while the phone is joined to the speaker's hotspot. A setting
     * (system property cavalier.hotspot.address) so tests and the start can point it elsewhere.
     */
    public static String hotspotAddress = System.getProperty("cavalier.hotspot.address", "10.10.10.254");

    /**
     * Where downloaded firmware files are kept and served from for the speaker to fetch.
     */
    public static String UPGRADE_FILE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cavalier/firmware";

    // Voice search (floating window and the speech SDK) is off: nothing opens the voice dialog.
    public static boolean voiceEnabled = false;
    // Usage statistics: the install is registered at start unless the setting cavalier.stats.enabled
    // is "false"; reports go to the statistics service only with cavalier.stats.upload=true, else
    // to the helpdesk through LogCleaner.
    public static boolean statisticsEnabled = !"false".equals(System.getProperty("cavalier.stats.enabled"));
    public static boolean useStatisticUpload = Boolean.getBoolean("cavalier.stats.upload");
    // Speaker commands go over plain http unless the speaker asks for https.
    public static boolean forceHttps = false;

    // Side menu and source list.
    public static boolean hideSearch = false;
    public static boolean hideFavourite = false;
    public static boolean plmDisabled = false;
    public static boolean lineInSupported = false;
    public static boolean bluetoothDisabled = false;
    public static boolean alternateSourceList = false;
    public static boolean localSourceOnly = false;
    public static boolean deviceSourcesEnabled = false;
    public static boolean showAmazon = false;
    public static boolean showAddButton = true;
    public static boolean channelMode = false;
    public static boolean enabled = false;
    public static boolean restartUpnp = false;
    public static boolean timedOut = false;
    public static boolean active = false;
    // Set by SourceListStore when it meets their sources.
    public static boolean ttOptionA = false;
    public static boolean ttOptionB = false;
    public static boolean ttOptionC = false;

    // Music sources and Alexa, as the main screens offer them.
    public static boolean iHeartEnabled = true;
    public static boolean alexaEnabled = true;
    public static boolean alexaSupported = true;
    public static boolean alexaLinkEnabled = false;
    public static boolean alexaRename = false;

    // Player and list screens.
    public static boolean globalVersion = false;
    public static boolean hideMoreIcon = false;
    public static boolean hidePreset = false;
    public static boolean hidePresetButton = false;
    public static boolean noPreset = false;
    public static boolean restrictBrowse = false;
    public static boolean searchEnabled = true;
    public static boolean themeEnabled = false;
    public static int maxPresets = 6;

    // Speaker information screen.
    public static boolean compactLayout = false;
    public static boolean renameEnabled = true;
    public static boolean legacyLanguageDialog = false;
    public static boolean hideDeviceName = false;

    // The Rhapsody (Napster) response cache's table, which the Napster pages read and write.
    public static boolean ENABLE_OPTIONAL_TABLE = true;

    // App update check results, written by UpdateManager.
    public static boolean checkSucceeded = false;
    public static boolean hasNewVersion = false;
    public static String newVersionName = "";
}
