// Phone stand-in (test support): the phone's media store, a content provider for authority "media" filled by scanning a music folder and reading each MP3 file's tags.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Answers the queries of content://media/external/audio/media (the audio table: _id, title,
 * title_key, _data, artist, album, album_id, track, duration, _size, mime_type) and
 * .../audio/albums/<id> (album_art), and opens .../audio/albumart/<album id> and
 * .../audio/media/<id>/albumart. As on a phone, the selection goes in parentheses in the WHERE
 * clause. A missing title is the file's name, a missing artist or album "<unknown>".
 */
public class PhoneMusic extends ContentProvider {

    /** The folder the next provider scans; null for no songs. */
    public static File folder;

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, _data TEXT, artist TEXT,"
                + " album TEXT, album_id INTEGER, track INTEGER, duration INTEGER, _size INTEGER, mime_type TEXT)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT UNIQUE, album_art TEXT)");
        if (folder != null) {
            try {
                scan(folder);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    private void scan(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else if (file.getName().toLowerCase().endsWith(".mp3")) {
                add(file, Mp3Tags.read(file));
            }
        }
    }

    private void add(File file, Mp3Tags tags) throws IOException {
        String name = file.getName().substring(0, file.getName().length() - 4);
        String title = blank(tags.title) ? name : tags.title;
        String album = blank(tags.album) ? "<unknown>" : tags.album;
        Cursor row = db.rawQuery("SELECT _id FROM albums WHERE album = ?", new String[]{album});
        long albumId = row.moveToFirst() ? row.getLong(0) : -1;
        row.close();
        if (albumId < 0) {
            ContentValues values = new ContentValues();
            values.put("album", album);
            albumId = db.insert("albums", null, values);
        }
        if (tags.picture != null) {
            File art = File.createTempFile("albumart", ".img");
            art.deleteOnExit();
            Files.write(art.toPath(), tags.picture);
            ContentValues values = new ContentValues();
            values.put("album_art", art.getAbsolutePath());
            db.update("albums", values, "_id = ? AND album_art IS NULL", new String[]{String.valueOf(albumId)});
        }
        ContentValues values = new ContentValues();
        values.put("title", title);
        // The title key is the title in plain lower case here, unlike the phone's media store,
        // which stores a collation key built by MediaStore.Audio.keyFor (leading articles such as
        // "the" are dropped and the rest is turned into sort-key characters), so sorting or
        // matching on title_key can order rows differently than on a phone.
        values.put("title_key", title.toLowerCase());
        values.put("_data", file.getAbsolutePath());
        values.put("artist", blank(tags.artist) ? "<unknown>" : tags.artist);
        values.put("album", album);
        values.put("album_id", albumId);
        values.put("track", tags.track == null || !tags.track.matches("\\d+(/\\d*)?") ? 0 : Integer.parseInt(tags.track.split("/")[0]));
        values.put("duration", tags.duration);
        values.put("_size", file.length());
        values.put("mime_type", "audio/mpeg");
        db.insert("audio", null, values);
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        List<String> args = new ArrayList<String>();
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        String table;
        if (path.equals(Arrays.asList("external", "audio", "media"))) {
            table = "audio";
        } else if (path.size() == 4 && path.subList(0, 3).equals(Arrays.asList("external", "audio", "albums"))) {
            table = "albums";
            selection = "_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
            args.add(0, path.get(3));
        } else {
            return null;
        }
        StringBuilder sql = new StringBuilder("SELECT ")
                .append(projection == null ? "*" : String.join(", ", projection)).append(" FROM ").append(table);
        if (selection != null) sql.append(" WHERE (").append(selection).append(")");
        if (sortOrder != null) sql.append(" ORDER BY ").append(sortOrder);
        return db.rawQuery(sql.toString(), args.toArray(new String[0]));
    }

    /** The album art of .../audio/albumart/<album id> or .../audio/media/<id>/albumart. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        String sql;
        if (path.size() == 4 && path.get(2).equals("albumart")) {
            sql = "SELECT album_art FROM albums WHERE _id = ?";
        } else if (path.size() == 5 && path.get(4).equals("albumart")) {
            sql = "SELECT album_art FROM albums, audio WHERE albums._id = audio.album_id AND audio._id = ?";
        } else {
            throw new FileNotFoundException(uri.toString());
        }
        Cursor row = db.rawQuery(sql, new String[]{path.get(3)});
        String art = row.moveToFirst() ? row.getString(0) : null;
        row.close();
        if (art == null) throw new FileNotFoundException("no album art for " + uri);
        return ParcelFileDescriptor.open(new File(art), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI has no MIME type in this stub, unlike the phone's media provider, which
        // answers types such as vnd.android.cursor.dir/audio for the audio table.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The phone's media store accepts inserts, updates and deletes from apps that hold the
        // needed permission; this stub throws for all three, so only the folder scanned in
        // onCreate fills it.
        throw new UnsupportedOperationException("the phone's media store is read here");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the phone's media store is read here");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the phone's media store is read here");
    }

    /**
     * Writes the default songs into dir: "Alpha Song" and "Beta Tune" (Bee Band, "Cold Album",
     * whose tags carry a cover) in dir/Music, "Gamma Ray" (Guns N' Roses, "Desert Days") in
     * dir/Download and "Delta Wave" (Quiet Owls, "Night Drive") in dir/Podcasts.
     */
    public static void writeDefaultSongs(File dir) throws IOException {
        byte[] cover = png();
        Mp3Tags.write(new File(dir, "Music/alpha-song.mp3"), "Alpha Song", "Bee Band", "Cold Album", 1, 125, cover);
        Mp3Tags.write(new File(dir, "Music/beta-tune.mp3"), "Beta Tune", "Bee Band", "Cold Album", 2, 201, cover);
        Mp3Tags.write(new File(dir, "Download/gamma-ray.mp3"), "Gamma Ray", "Guns N' Roses", "Desert Days", 1, 250, null);
        Mp3Tags.write(new File(dir, "Podcasts/delta-wave.mp3"), "Delta Wave", "Quiet Owls", "Night Drive", 1, 163, null);
    }

    /** A small blue square as PNG. */
    private static byte[] png() throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) image.setRGB(x, y, 0x3366cc);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
