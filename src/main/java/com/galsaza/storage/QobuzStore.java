/*
 * Persists per-device streaming account credentials, a genre selection and a streaming quality
 * setting in Android shared preferences, behind an eagerly built singleton. Account methods either
 * take a device id or derive it from the application's current device, returning early or null
 * when there is none. Each device gets two preference files: one holding only username and
 * password, and one also holding auth token and guid. Genres are flattened into indexed keys plus
 * a count, and each nested helper reopens its file on every call.
 */
package com.galsaza.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alarm.AccountInfo;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qobuz.genre.GenreDetail;
import com.galsaza.custom.ihome.cloud.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class QobuzStore {

    private static final QobuzStore instance = new QobuzStore();

    private QobuzStore() {
    }

    public static QobuzStore getInstance() {
        return instance;
    }

    /**
     * save the full account (username, password, auth token and guid) for the given device
     *
     * @param user
     * @param deviceId
     */
    public void saveLoginInfo(AccountInfo user, String deviceId) {
        // Writes all four fields to the per-device user-info file; saveUserInfo instead writes
        // only username and password to the separate login-info file.
        LoginPrefs.saveUserInfo(user, deviceId);
    }

    public void saveLogin(AccountInfo user) {
        // With no current device, or one whose uuid is null or empty, nothing is saved and the
        // call returns silently.
        DeviceItem dev = WAApplication.instance.currentDevice;
        if (dev == null) {
            return;
        }

        String deviceId = dev.uuid;

        if (deviceId == null || deviceId.length() == 0) {
            return;
        }

        saveLoginInfo(user, deviceId);
    }

    /**
     * load the full account (username, password, auth token and guid) of the current device
     *
     * @return
     */
    public AccountInfo loadLogin() {
        DeviceItem dev = WAApplication.instance.currentDevice;
        if (dev == null) {
            return null;
        }

        String deviceId = dev.uuid;

        if (deviceId == null || deviceId.length() == 0) {
            return null;
        }

        // Reads the full-account file written by saveLogin and saveLoginInfo, not the two-field
        // file used by saveUserInfo and loadUser.
        return readUserInfo(deviceId);
    }

    /**
     * load the full account (username, password, auth token and guid) of the given device
     *
     * @return
     */
    public AccountInfo readUserInfo(String deviceId) {
        return LoginPrefs.loadUserInfo(deviceId);
    }

    public void saveUserInfo(AccountInfo user) {
        DeviceItem dev = WAApplication.instance.currentDevice;
        if (dev == null) {
            return;
        }

        String deviceId = dev.uuid;

        if (deviceId == null || deviceId.length() == 0) {
            return;
        }

        // Writes only username and password, into the login-info file that loadUser reads.
        LoginPrefs.saveLoginInfo(user, deviceId);
    }

    public AccountInfo loadUser() {
        DeviceItem dev = WAApplication.instance.currentDevice;
        if (dev == null) {
            return null;
        }

        String deviceId = dev.uuid;

        if (deviceId == null || deviceId.length() == 0) {
            return null;
        }

        // Only username and password are read here; authToken and guid are not loaded from
        // storage.
        return LoginPrefs.loadLoginInfo(deviceId);
    }

    public List<ListItem> getGenres() {
        return GenrePrefs.loadGenres();
    }

    public String getGenreIds() {
        return GenrePrefs.loadGenreIds();
    }

    /**
     * save all the genres, replacing the stored list
     *
     * @param genres
     */
    public void saveGenres(List<ListItem> genres) {
        GenrePrefs.saveGenres(genres);
    }

    private static class GenrePrefs {

        /**
         * Shared by all GenrePrefs methods and reassigned at the start of each, so no method
         * depends on another having run first.
         */
        private static SharedPreferences prefs;

        public static List<ListItem> loadGenres() {
            prefs = WAApplication.instance.getSharedPreferences("genres", Context.MODE_PRIVATE);
            List<ListItem> genres = new ArrayList<ListItem>();
            // The stored count drives the loop: a count of 3 reads the genre_*_0 through genre_*_2
            // keys.
            int length = prefs.getInt("genreids_size", 0);

            if (length <= 0) {
                // An empty or never-saved list yields null, not an empty list, so callers must
                // check for null.
                return null;
            }

            for (int i = 0; i < length; i++) {
                GenreDetail genre = new GenreDetail();

                genre.name = prefs.getString("genre_name_" + i, "");
                genre.id = prefs.getString("genre_id_" + i, "");
                // A missing checked flag reads as true here, whereas loadCheckedGenres reads it as
                // false.
                genre.checked = prefs.getBoolean("genre_checked_" + i, true);
                String pathstr = prefs.getString("genre_path_" + i, "");

                // The path is stored as comma-joined integers, so "3,14" becomes [3, 14]. An empty
                // string splits to one empty token, which the isEmpty check skips, leaving the
                // path empty.
                String[] tmps = pathstr.split(",");
                if (tmps == null || tmps.length <= 0) {
                    continue;
                }

                for (int j = 0; j < tmps.length; j++) {
                    if (StringUtils.isEmpty(tmps[j])) {
                        continue;
                    }

                    // A token that is not an integer makes parseInt throw NumberFormatException,
                    // ending the whole load.
                    int num = Integer.parseInt(tmps[j]);
                    genre.path.add(num);
                }

                genres.add(genre);
            }

            return genres;
        }

        /**
         * ids of the checked genres joined by commas; empty when none or all are checked
         */
        public static String loadGenreIds() {
            prefs = WAApplication.instance.getSharedPreferences("genres", Context.MODE_PRIVATE);
            int length = prefs.getInt("genreids_size", 0);
            StringBuffer buf = new StringBuffer();

            List<ListItem> genres = loadCheckedGenres();

            if (genres == null || genres.size() == 0) {
                return "";
            }

            int size = genres.size();

            // Example: with 5 stored genres of which ids 12 and 7 are checked, size 2 is below 5
            // and the loop yields "12,7". With all 5 checked, size equals length and the result is
            // empty.
            if (size >= length) {
                return "";
            }

            for (int i = 0; i < size; i++) {
                GenreDetail genre = (GenreDetail) genres.get(i);

                buf.append(genre.id);
                if (i < size - 1) {
                    buf.append(",");
                }
            }

            return buf.toString();
        }

        /**
         * Rebuilds only the genres whose stored flag is true, in stored order, parsing name, id
         * and path as loadGenres does; returns null when no count is stored.
         */
        private static List<ListItem> loadCheckedGenres() {
            prefs = WAApplication.instance.getSharedPreferences("genres", Context.MODE_PRIVATE);
            List<ListItem> genres = new ArrayList<ListItem>();
            int length = prefs.getInt("genreids_size", 0);

            if (length <= 0) {
                return null;
            }

            for (int i = 0; i < length; i++) {
                GenreDetail genre = new GenreDetail();

                genre.checked = prefs.getBoolean("genre_checked_" + i, false);
                if (!genre.checked) {
                    continue;
                }

                genre.name = prefs.getString("genre_name_" + i, "");
                genre.id = prefs.getString("genre_id_" + i, "");
                String pathstr = prefs.getString("genre_path_" + i, "");

                String[] tmps = pathstr.split(",");
                if (tmps == null || tmps.length <= 0) {
                    continue;
                }

                for (int j = 0; j < tmps.length; j++) {
                    if (StringUtils.isEmpty(tmps[j])) {
                        continue;
                    }

                    int num = Integer.parseInt(tmps[j]);
                    genre.path.add(num);
                }

                genres.add(genre);
            }

            return genres;
        }

        public static void saveGenres(List<ListItem> genres) {
            prefs = WAApplication.instance.getSharedPreferences("genres", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Clearing first removes every key from an earlier, longer list, so no stale genre_*_i
            // entries survive past the new count.
            editor.clear();

            // genres must not be null, since its size is read before any entry is written.
            editor.putInt("genreids_size", genres.size());

            for (int i = 0; i < genres.size(); i++) {
                // Each element is cast to GenreDetail, so any other ListItem type throws
                // ClassCastException.
                GenreDetail genre = (GenreDetail) genres.get(i);
                editor.putString("genre_name_" + i, genre.name);
                editor.putString("genre_id_" + i, genre.id);
                editor.putBoolean("genre_checked_" + i, genre.checked);
                List<Integer> nums = genre.path;
                StringBuffer buf = new StringBuffer();
                // Joins the path back into the comma form that loadGenres parses: [3, 14] becomes
                // "3,14" and an empty path becomes "".
                for (int j = 0; j < nums.size(); j++) {
                    buf.append(nums.get(j).intValue());
                    if (j < nums.size() - 1) {
                        buf.append(",");
                    }
                }

                editor.putString("genre_path_" + i, buf.toString());
            }

            editor.commit();
        }
    }

    public int getStreamingQuality() {
        return QualityPrefs.loadQuality();
    }

    public void setStreamingQuality(int quality) {
       QualityPrefs.saveQuality(quality);
    }

    private static class QualityPrefs {
        private static SharedPreferences prefs;

        public static int loadQuality() {
            prefs = WAApplication.instance.getSharedPreferences("Qobuz_Streaming_Quality", Context.MODE_PRIVATE);

            // Falls back to quality 2 when none has been saved.
            return prefs.getInt("streaming_quality", 2);
        }

        public static void saveQuality(int quality) {
            prefs = WAApplication.instance.getSharedPreferences("Qobuz_Streaming_Quality", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.putInt("streaming_quality", quality);
            editor.commit();
        }
    }

    /**
     * load/save user information.
     */
    private static class LoginPrefs {

        private static SharedPreferences prefs;

        public static AccountInfo loadLoginInfo(String deviceId) {
            AccountInfo user = null;
            // The file name is the device id prefixed to a fixed suffix, giving each device its
            // own credentials. An id with nothing saved yields empty-string username and password.
            prefs = WAApplication.instance.getSharedPreferences(deviceId + "local qobuz login info", Context.MODE_PRIVATE);
            user = new AccountInfo();
            user.username = prefs.getString("username", "");
            user.password = prefs.getString("password", "");

            return user;
        }

        public static void saveLoginInfo(AccountInfo user, String deviceId) {
            prefs = WAApplication.instance.getSharedPreferences(deviceId + "local qobuz login info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.putString("username", user.username);
            editor.putString("password", user.password);

            editor.commit();
        }

        public static AccountInfo loadUserInfo(String deviceId) {
            AccountInfo user = null;
            prefs = WAApplication.instance.getSharedPreferences(deviceId + "local qobuz user info", Context.MODE_PRIVATE);
            user = new AccountInfo();
            user.username = prefs.getString("username", "");
            user.password = prefs.getString("password", "");
            // Each absent field reads as an empty string, so a device with nothing saved gets an
            // account of four empty strings.
            user.authToken = prefs.getString("auth_token", "");
            user.guid = prefs.getString("guid", "");

            return user;
        }

        public static void saveUserInfo(AccountInfo user, String deviceId) {
            prefs = WAApplication.instance.getSharedPreferences(deviceId + "local qobuz user info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.putString("username", user.username);
            editor.putString("password", user.password);
            // putString with a null value removes the key, which a later load then reads back as
            // an empty string.
            editor.putString("auth_token", user.authToken);
            editor.putString("guid", user.guid);

            editor.commit();
        }
    }
}
