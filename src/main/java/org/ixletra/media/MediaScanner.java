/*
 * Reads audio rows from the Android MediaStore through the application's ContentResolver and turns
 * them into AlbumInfo records. browseTracks and queryTracksByIds also build cling MusicTrack
 * objects and register each accepted row in ItemCache and in the store of ItemCache.current(), so
 * calling them changes shared cache state. getTracksByIds splits a large id set into batches and
 * passes each batch to queryTracksByIds, while loadTracks returns lighter per-file records with
 * folder details. The row scans share one filter: a MIME type without "audio" is rebuilt from the
 * file extension, then isAudioMimeType decides whether the row is kept. Each scan closes its
 * cursor in finally and, on an exception, returns whatever it had collected so far.
 */
package org.ixletra.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.status.DeviceStatus;
import com.galsaza.model.status.FolderQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.MusicTrack;

/**
 * Has only static methods and no fields, so the only state they share is ItemCache and the current
 * folder's store.
 */
public class MediaScanner {
    /**
     * tk.mode picks the column: 0 is artist, 1 is album and 2 is a comma-separated _id list.
     * tk.filtered decides whether tk.value narrows the rows or, for modes 0 and 1, whether rows
     * are grouped one per artist or album. Mode 2 without a filter, or any other mode, matches
     * every audio row. The result has one entry per MediaStore _id and comes back in HashMap
     * order, not in the cursor's _id desc order.
     */
    public static Collection<AlbumInfo> browseTracks(final TrackQuery tk){
        Map<String, AlbumInfo> results = new HashMap<String, AlbumInfo>();
        // Taken once before the scan starts; every accepted row below is appended to this folder's
        // store.
        final CachedItem currentFolder = ItemCache.current();
        Container resultContainer = new Container("2","0","Audios","GNaP MediaServer",new org.teleal.cling.support.model.DIDLObject.Class("object.container"),0);
        resultContainer.a(true);
        resultContainer.a(WriteStatus.NOT_WRITABLE);

        String [] projection = new String[]
                {
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.MIME_TYPE,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.TRACK,
                };
        Cursor best = null;
        // Only the unfiltered artist listing gets a count: together with the artist GROUP BY built
        // below, COUNT(ARTIST) gives the number of tracks in each artist group.
        boolean isArtistCount = tk.countByArtist &&tk.mode==0&&!tk.filtered;
        if ( isArtistCount ){
            // add the artist count column
            String [] ps_COUNT = new String[projection.length+1];
            // Copies the base columns into an array one slot longer, so the count expression goes
            // last.
            for(int i=0; i< projection.length;i++){
                ps_COUNT[i] = projection[i];
            }
            // The alias COUNT_ARTIST is the name read back from the cursor when isArtistCount
            // holds.
            ps_COUNT[projection.length] = "COUNT("+ MediaStore.Audio.Media.ARTIST+") as COUNT_ARTIST";
            projection  = ps_COUNT;
        }
        // Pages start at 1, and a page of 0 or less is treated as page 1. For example, page 3 with
        // pageSize 20 gives offset (3-1)*20 = 40, which yields "_id desc limit 40,20".
        int limit =tk.page;
        if ( limit<=1)limit=1;
        int offset_limit = (limit-1)*tk.pageSize;
        // not applied: the query below sorts without paging
        String sortOrder = "  _id desc limit "+offset_limit+","+tk.pageSize;

        String groupBy="";
        String selection=null;
        String[] selectionArgs = null;

        if (tk.mode == 1){
            if ( tk.filtered){
                String item = tk.value;
                // The value is bound through selectionArgs, not spliced into the SQL, and " 0==0 "
                // closes the trailing "and" so the clause stays valid.
                selection = MediaStore.Audio.Media.ALBUM+"= ?  and ";
                selection+=" 0==0 ";
                selectionArgs = new String[]{String.valueOf(item)};
            }else {
                // groupBy starts empty, so after this line it holds just the column name.
                groupBy+=MediaStore.Audio.Media.ALBUM;
                // closes the provider's WHERE clause to append a GROUP BY
                selection =" 0==0 ) group by ("+groupBy;
            }
        }else if ( tk.mode == 0){
            if (( tk.filtered)){
                String item = tk.value;
                selection = MediaStore.Audio.Media.ARTIST+"= ?  and ";
                selection+=" 0==0 ";
                selectionArgs = new String[]{String.valueOf(item)};
            }else {
                groupBy+=MediaStore.Audio.Media.ARTIST;
                // closes the provider's WHERE clause to append a GROUP BY
                selection =" 0==0 ) group by ("+groupBy;
            }
        }else if ( tk.mode == 2){
            if ( tk.filtered){
                String id = tk.value;
                // A null value gives no parts. For example, "12, 7,,30" splits into "12", " 7", ""
                // and "30"; after trimming, the empty part is skipped, which gives placeholders
                // "?,?,?" and arguments 12, 7 and 30.
                String[] idParts = id == null ? new String[0] : id.split(",");
                List<String> idArgs = new ArrayList<String>();
                StringBuilder placeholders = new StringBuilder();
                for (String part : idParts) {
                    String value = part.trim();
                    if (value.length() == 0) continue;
                    if (placeholders.length() > 0) placeholders.append(",");
                    placeholders.append("?");
                    idArgs.add(value);
                }
                // Placeholders and arguments are added in the same loop step, so their counts
                // always match.
                selection = MediaStore.Audio.Media._ID+" IN ("+placeholders+")";
                selectionArgs = idArgs.toArray(new String[0]);
            }
        }


        try {
            ContentResolver cr = WAApplication.instance.getContentResolver();
            // Rows arrive newest _id first. A null cursor leaves results empty.
            best = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, "_id desc");
            if (best != null) {
                while (best.moveToNext()) {
                    // The numeric id becomes songId, and "audio-item-" plus the same id is the key
                    // used for the map, the cache and the URLs.
                    int id = best.getInt(best.getColumnIndex(MediaStore.Audio.Media._ID));
                    String displayName = "audio-item-" + best.getInt(best.getColumnIndex(MediaStore.Audio.Media._ID));
                    String title = best.getString(best.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String author = best.getString(best.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    String data = best.getString(best.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    String mimeType = best.getString(best.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                    long size = best.getLong(best.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    long duration = best.getLong(best.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    String album = best.getString(best.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    String albumid = best.getString(best.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    String track = best.getString(best.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK));
                    String type = "";
                    String subtype = "";
                    // "audio/mpeg" gives type "audio" and subtype "mpeg". A value with no slash
                    // becomes the whole type, which may be null, with an empty subtype. Both parts
                    // come from the MIME value as read, before the extension fallback below
                    // changes mimeType.
                    if (mimeType != null && mimeType.contains("/")) {
                        type = mimeType.substring(0, mimeType.indexOf("/"));
                        try {
                            subtype = mimeType.substring(mimeType.indexOf('/') + 1);
                        } catch (Exception e) {

                        }
                    } else {
                        type = mimeType;
                        subtype = "";
                    }
                    // The extension fallback runs only when the MIME type is null or lacks
                    // "audio". For example, DATA "/x/song.MP3" gives ".MP3", which
                    // isAudioExtension accepts after lowercasing, so mimeType becomes "audio/.MP3"
                    // and passes the check below.
                    if (mimeType != null && mimeType.contains("audio") ) {

                    }else {
                        //关键扩展,mimetype 值没有的情况下，仍然需要播放，扫描不到的情况
                        int point = data.lastIndexOf(".");
                        if (point > -1) {
                            String lastPtxt = data.substring(point);
                            if (isAudioExtension(lastPtxt)) mimeType = "audio/" + lastPtxt;
                        }
                    }
                    // Rows whose MIME type, after the fallback, fails isAudioMimeType add nothing
                    // to the store, the cache or the results.
                    if (isAudioMimeType(mimeType)) {
                        org.teleal.a.c.e protocol = new org.teleal.a.c.e(type, subtype);
                        Long length = new Long(size);
                        String url = "http://#IP_Param#" + displayName;
                        PersonWithRole performer = new PersonWithRole(author, "Performer");
                        Res resource = new Res(protocol, length, url);
                        // Converts milliseconds to hours:minutes:seconds without zero padding. For
                        // example, 3,725,000 ms gives 1, then 125,000 / 60,000 = 2, then 5,000 /
                        // 1,000 = 5, so the string is "1:2:5".
                        String durationStr = duration / (60 * 60 * 1000) + ":" + (duration % (60 * 60 * 1000)) / (60 * 1000) + ":" + (duration % (60 * 1000)) / 1000;
                        resource.a(durationStr);
                        MusicTrack track2 = new MusicTrack(displayName, "2", title, author, album, performer, resource);

                        // Each accepted row adds one track to the current folder's store and
                        // raises its count by one, so repeated calls keep adding to the same
                        // store.
                        currentFolder.getStore().add(track2);
                        currentFolder.getStore().setCount(currentFolder.getStore().getCount()+1);
                        // The cache entry is built from the key, the MusicTrack and the file path
                        // from DATA.
                        CachedItem receivedObject = new CachedItem(displayName, track2, data);
                        // cache item
                        ItemCache.put(displayName, receivedObject);



                        // A DeviceStatus is stored as an AlbumInfo. Null album, artist and title
                        // become empty strings, and singer copies artist.
                        AlbumInfo info = new DeviceStatus();
                        info.sourceType = org.teleal.cling.support.b.a.e.a_2.b;
                        info.album = album == null ? "" : album;
                        info.songId = id;
                        // A non-numeric ALBUM_ID makes parseInt throw, which ends the scan through
                        // the outer catch.
                        info.albumId = albumid==null? 0:Integer.parseInt(albumid);
                        info.genre = "";
                        info.artist = author ==null?"":author;
                        info.singer = info.artist;
                        info.playUri = "http://##:" + ServerConfig.port + "/" + displayName;
                        info.filePath = displayName;
                        info.title = title == null ? "" : title;
                        info.duration = duration;
                        // A null, blank or "0" track number (" 0 " included, since it is trimmed)
                        // becomes "2147483647". The blank case of the second test is already
                        // covered by the first.
                        if ( track == null || track.trim().length()==0){
                            track = Integer.MAX_VALUE+"";
                        }
                        if ( track.trim().equals("0")||track.trim().equals("")){
                            track = Integer.MAX_VALUE+"";
                        }
                        info.track = track;

                        // COUNT_ARTIST exists only when isArtistCount is true, and
                        // getColumnIndexOrThrow would throw for it otherwise. Both branches store
                        // under the same key.
                        if( isArtistCount ){// Artist count
                            int count = best.getInt(best.getColumnIndexOrThrow("COUNT_ARTIST"));
                            info.count = count;
                            results.put(displayName, info);
                        }else {
                            results.put(displayName, info);
                        }

                    }
                }
            }
        }catch (Exception e ){
            // Any failure stops the loop; the finally block still closes the cursor, and the rows
            // put so far are returned.
            e.printStackTrace();
        }
        finally {
            if ( best!=null){
                best.close();
            }
        }

        // Returns the map's value view, with entries in HashMap order.
        return results.values();
    }
    @Deprecated
    public static int countAudioFiles(){
        int count = 0 ;
        Cursor best = null;


        try {
            String [] projection = new String[]
                    {
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.MIME_TYPE,
                    };

            ContentResolver cr = WAApplication.instance.getApplicationContext().getContentResolver();
            best = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if (best != null) {
                while (best.moveToNext()) {
                    String mimeType = best.getString(best.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));

                    String subtype = "";
                    // Problems inside this block are skipped for that row only, and counting
                    // continues with the next row.
                    try {
                        if (mimeType != null && mimeType.contains("/")) {
                              subtype = mimeType.substring(mimeType.indexOf('/') + 1);
                        }
                        if (isAudioExtension(subtype)) {
                            count++;
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }catch (Exception e ){
            // the count gathered so far is returned
        }
        finally {
            if ( best!=null){
                best.close();
            }
        }
        return count;
    }
    /**
     * Matches every audio row in ascending _id order, with no selection. Each kept row becomes a
     * DeviceStatus holding the id, the full path, the parent directory and the immediate folder
     * name. Unlike browseTracks, it does not touch ItemCache or any folder store.
     */
    public static Collection<AlbumInfo> loadTracks(final FolderQuery query) {
        Map<String, AlbumInfo> results = new HashMap<String, AlbumInfo>();
        Container resultContainer = new Container("2","0","Audios","GNaP MediaServer",new org.teleal.cling.support.model.DIDLObject.Class("object.container"),0);
        resultContainer.a(true);
        resultContainer.a(WriteStatus.NOT_WRITABLE);

        String [] projection = new String[]
                {
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.MIME_TYPE,
                };
        Cursor best = null;


        int limit =query.page;
        int pageSize =query.pageSize;
        String sortOrder = "  _id ";

        String selection=null;
        String[] selectionArgs = null;




        try {
            ContentResolver cr = WAApplication.instance.getContentResolver();
            String data;
            best = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
            if (best != null) {
                while (best.moveToNext()) {
                    int _id = best.getInt(best.getColumnIndex(MediaStore.Audio.Media._ID));
                    String displayName = "audio-item-" + _id;
                    // The same DATA path feeds the extension fallback and the label and title2
                    // fields below.
                    data = best.getString(best.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    String mimeType = best.getString(best.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                    //关键扩展,mimetype 值没有的情况下，仍然需要播放，扫描不到的情况
                    if (mimeType != null && mimeType.contains("audio") ) {

                    }else {

                        // Same fallback as in browseTracks: a null DATA here throws and ends the
                        // scan with the rows gathered so far.
                        int point = data.lastIndexOf(".");
                        if (point > -1) {
                            String lastPtxt = data.substring(point);
                            if (isAudioExtension(lastPtxt)) mimeType = "audio/" + lastPtxt;
                        }
                    }

                    if (isAudioMimeType(mimeType)) {

                        DeviceStatus info = new DeviceStatus();
                        info.sourceId=_id;
                        info.url = data;
                        // For "/storage/Music/Rock/a.mp3", label is "/storage/Music/Rock" and
                        // title2 is "Rock".
                        info.label = parentPath(data);
                        info.title2 = parentFolderName(data);
                        results.put(displayName, info);

                    }
                }
            }
        }catch (Exception e ){
            e.printStackTrace();
        }
        finally {
            if ( best!=null){
                best.close();
            }
        }

        return results.values();

    }

    /**
     * Returns everything before the last slash, or "" for null, empty or slash-free input. For
     * example, "/a.mp3" gives "" because the part before index 0 is empty.
     */
    private static String parentPath(String path) {
        if (path == null || path.length() <= 0) {
            return "";
        }

        int index = path.lastIndexOf("/");
        if ( index==-1 )return "";

        String aa = path.substring(0, index);
        if (aa == null || aa.length() <= 0) {
            return "";
        }

        return aa;
    }
    /**
     * Returns the last segment of the parent directory. For example, "/Rock/a.mp3" gives "Rock",
     * while "Rock/a.mp3" gives "" because the parent "Rock" has no slash.
     */
    private static String parentFolderName(String path) {
        if (path == null || path.length() <= 0) {
            return "";
        }

        int index = path.lastIndexOf("/");
        if ( index==-1 )return "";
        String aa = path.substring(0, index);
        if (aa == null || aa.length() <= 0) {
            return "";
        }else {
            // folder path
            int index2 = aa.lastIndexOf("/");
            if ( index2==-1 )return "";
            String aa2 = aa.substring(index2+1);
            if ( aa2 ==null || aa2.length()<=0){
                return "";
            }

            return aa2;

        }

    }

    /**
     * Matches a substring anywhere in the lowercased input, not an exact extension, so ".FLAC",
     * "mp3" and a whole MIME value like "audio/mpeg" all pass. Null returns false.
     */
    private static boolean isAudioExtension(final String type) {
        if (type != null) {
            String extension = type.toLowerCase();
            if (extension.contains("aac") || extension.contains("m4a") || extension.contains("mp3") || extension.contains("flac") || extension.contains("ape")
                    || extension.contains("wma") || extension.contains("mpeg") || extension.contains("mp4") || extension.contains("ogg") || extension.contains("wav")
                    || extension.contains("monkeys")) {
                return true;
            }
        }
        return false;

    }
    /**
     * Needs "audio" in the lowercased value and none of the excluded tokens. For example,
     * "audio/mpeg" passes, while "audio/midi", "audio/x-aiff" and "audio/x-realaudio" are
     * rejected. Null returns false.
     */
    private static boolean isAudioMimeType(final String mimeType) {
        if (mimeType != null) {
            String mime = mimeType.toLowerCase();
            if (mime.contains("audio")) {
                if (mime.contains("mid") || mime.contains("basic") || mime.contains("aiff") || mime.contains("real") || mime.contains("scpls") ||
                        mime.contains("musicnet") || mime.contains("liquid")) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        return false;
    }

    public static List<AlbumInfo> getTracksByIds(Set<String> ids) {
        // Returns null, not an empty list, for a null or empty set.
        if ( ids==null||ids.size()==0 ) return null;

        List<AlbumInfo> list = new ArrayList<>();
        // Each query's IN list holds at most this many placeholders.
        int max = 200; // MAX LENGTH

        // query the ids in batches of at most max
        int total = ids.size();
        int size = total/max ;  //分割的组数
        List<String> tmp = new ArrayList<>();
        tmp.addAll(ids);
        // Runs total/max + 1 times. For example, 450 ids give the ranges [0,200), [200,400) and
        // [400,450). With 400 ids, the last range is [400,400), which the size check below skips.
        for(int i= 0; i<=size ; i++){
            int indexBegin = i*max ;
            int indexEnd = (i+1)*max ;
            if ( indexEnd>total){
                //数据太大
                indexEnd = total;
            }
            try {
                List<String> block = tmp.subList(indexBegin,indexEnd); //动态分割数组

                if ( block.size()>0) {
                    // A TreeSet orders the ids as strings, so "10" sorts before "9".
                    Set<String> listFix = new TreeSet<>(block);
                    Collection<AlbumInfo> newResults = queryTracksByIds(listFix);
                    if ( newResults!=null && newResults.size()>0){
                        list.addAll(newResults);
                    }
                }
            }catch (Exception e){
                // A failed batch is printed, and the later batches still run.
                e.printStackTrace();
            }
        }

        return list;
    }
    /**
     * Queries one batch by _id and builds the same MusicTrack, cache and folder-store entries as
     * browseTracks. The records here are plain AlbumInfo objects without songId, albumId or count.
     */
    private static Collection<AlbumInfo> queryTracksByIds(Set<String> ids) {
        if ( ids==null||ids.size()==0 ) return null;
        StringBuffer stringBuffer = new StringBuffer();
        final int idCount = ids.size();
        stringBuffer.append("(");
        // Writes one "?," per id, and the trailing comma is then removed. For example, three ids
        // give "(?,?,?)".
        for(int i=0;i<idCount;i++){
            stringBuffer.append("?,");
        }
        stringBuffer.deleteCharAt(stringBuffer.length()-1);
        stringBuffer.append(")");

        String TAG ="mediaScanner";
        Map<String, AlbumInfo> results = new HashMap<String, AlbumInfo>();
        final CachedItem currentFolder = ItemCache.current();
        Container resultContainer = new Container("2","0","Audios","GNaP MediaServer",new org.teleal.cling.support.model.DIDLObject.Class("object.container"),0);
        resultContainer.a(true);
        resultContainer.a(WriteStatus.NOT_WRITABLE);

        String [] projection = new String[]
                {
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.MIME_TYPE,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.TRACK,
                };
        Cursor best = null;


        String selection=" _id  in " + stringBuffer.toString();
        // The arguments come from the same set as the placeholder count, so there is one argument
        // per "?".
        String[] selectionArgs = ids.toArray(new String[0]);




        try {
            ContentResolver cr = WAApplication.instance.getContentResolver();
            best = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            if (best != null) {
                while (best.moveToNext()) {
                    // The album id read on this line is not stored, so the records from this
                    // method have no albumId.
                    best.getInt(best.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    String displayName = "audio-item-" + best.getInt(best.getColumnIndex(MediaStore.Audio.Media._ID));
                    String title = best.getString(best.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String author = best.getString(best.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    String data = best.getString(best.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    String mimeType = best.getString(best.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                    long size = best.getLong(best.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    long duration = best.getLong(best.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    String album = best.getString(best.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    String track = best.getString(best.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK));
                    String type = "";
                    String subtype = "";
                    if (mimeType != null && mimeType.contains("/")) {
                        type = mimeType.substring(0, mimeType.indexOf("/"));
                        try {
                            subtype = mimeType.substring(mimeType.indexOf('/') + 1);
                        } catch (Exception e) {

                        }
                    } else {
                        type = mimeType;
                        subtype = "";
                    }
                    if (mimeType != null && mimeType.contains("audio")) {

                    } else {
                        //关键扩展,mimetype 值没有的情况下，仍然需要播放，扫描不到的情况
                        int point = data.lastIndexOf(".");
                        if (point > -1) {
                            String lastPtxt = data.substring(point);
                            if (isAudioExtension(lastPtxt)) mimeType = "audio/" + lastPtxt;
                        }
                    }
                    // The same MIME filter and extension fallback as in browseTracks decide which
                    // rows are kept.
                    if (isAudioMimeType(mimeType)) {
                        org.teleal.a.c.e protocol = new org.teleal.a.c.e(type, subtype);
                        Long length = new Long(size);
                        String url = "http://#IP_Param#" + displayName;
                        PersonWithRole performer = new PersonWithRole(author, "Performer");
                        Res resource = new Res(protocol, length, url);
                        String durationStr = duration / (60 * 60 * 1000) + ":" + (duration % (60 * 60 * 1000)) / (60 * 1000) + ":" + (duration % (60 * 1000)) / 1000;
                        resource.a(durationStr);
                        MusicTrack track2 = new MusicTrack(displayName, "2", title, author, album, performer, resource);
                        currentFolder.getStore().add(track2);
                        currentFolder.getStore().setCount(currentFolder.getStore().getCount() + 1);
                        CachedItem receivedObject = new CachedItem(displayName, track2, data);
                        // cache item
                        ItemCache.put(displayName, receivedObject);


                        AlbumInfo info = new AlbumInfo();
                        info.sourceType = org.teleal.cling.support.b.a.e.a_2.b;
                        info.album = album == null ? "" : album;
                        info.genre = "";
                        info.artist = author == null ? "" : author;
                        info.singer = info.artist;
                        info.playUri = "http://##:" + ServerConfig.port + "/" + displayName;
                        info.filePath = displayName;
                        info.title = title == null ? "" : title;
                        info.duration = duration;
                        // Null, blank and "0" track numbers become "2147483647", as in
                        // browseTracks.
                        if ( track == null || track.trim().length()==0){
                            track = Integer.MAX_VALUE+"";
                        }
                        if ( track.trim().equals("0")||track.trim().equals("")){
                            track = Integer.MAX_VALUE+"";
                        }
                        info.track = track;
                        results.put(displayName, info);

                    } else {
                        // Rejected rows are logged under the tag "mediaScanner" with their
                        // subtype, MIME type and path.
                        Log.e(TAG, subtype + " ;mimeType:" + mimeType + "; filepath=" + data);
                    }
                }
            }
        }catch (Exception e ){
            e.printStackTrace();
        }
        finally {
            if ( best!=null){
                best.close();
            }
        }

        return results.values();
    }
}
