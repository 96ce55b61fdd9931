/*
 * Loads track lists from MediaScanner on a new background thread for each request, sorts them,
 * gives each item a section initial and passes the result to a callback on that same worker
 * thread. The title, artist, folder and keyword loads all follow one path: browse with a
 * TrackQuery, fill the static sortKeys cache from PinyinDao or CipherUtil.toPinyin, sort with a
 * comparator that reads that cache, then call assignSectionLetters. The playlist load instead
 * keeps items with unseen urls, merges items that share a label and renames clashing title2 values
 * with a numeric suffix. sortKeys is shared by every thread and every load, keyed by the raw field
 * string whatever field it came from.
 */
package com.galsaza.custom.ihome.command;

import com.galsaza.custom.ihome.callback.ListCallback;
import com.galsaza.custom.ihome.callback.ListLoadCallback;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.status.DeviceStatus;
import com.galsaza.model.status.FolderQuery;
import com.galsaza.storage2.PinyinDao;
import com.galsaza.utils.crypto.CipherUtil;
import com.galsaza.utils.crypto.PinyinComparator;
import org.ixletra.media.MediaScanner;
import org.ixletra.media.TrackQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class has no instance fields, so each load keeps its state in its own thread object.
 */
public class MusicLoader {

    /**
     * 排序键缓存
     */
    public static final Map<String, String> sortKeys = Collections.synchronizedMap(new HashMap<>());
    /**
     * 加载器
     */
    private static MusicLoader instance = new MusicLoader();

    /**
     * Returns the instance created when the class loads; the null branch builds a new one only if
     * that static field has been set to null.
     */
    public static MusicLoader getInstance() {
        if (instance == null) {
            instance = new MusicLoader();
        }
        return instance;
    }

    /**
     * 加载默认（Title升序）
     *
     * @param callback 回调
     */
    public void loadDefault(final ListCallback callback) {
        // Each call starts a fresh thread, so overlapping calls run side by side, their callbacks
        // may arrive in any order, and each callback runs on the worker thread, not the caller's.
        final RecentQueryThread thread = new RecentQueryThread(callback);
        thread.start();
    }

    /**
     * 加载艺术家
     *
     * @param callback 回调
     */
    public void loadArtists(final ListCallback callback) {
        final ArtistQueryThread thread = new ArtistQueryThread(callback);
        thread.start();
    }

    /**
     * 加载文件夹
     */
    public void loadFolders(final ListCallback callback) {
        final FolderQueryThread thread = new FolderQueryThread(callback);
        thread.start();
    }

    /**
     * 加载播放列表
     *
     * @param callback 回调
     */
    public void loadPlaylists(final ListLoadCallback callback) {
        // A new PlaylistLoader per call means its collected and unique lists start empty, so
        // nothing is deduplicated against earlier playlist loads.
        final PlaylistLoader loader = new PlaylistLoader(callback);
        loader.start();
    }

    /**
     * 按查询条件加载
     *
     * @param query    查询条件
     * @param callback 回调
     */
    public void loadWithQuery(TrackQuery query, ListCallback callback) {
        SortedQueryThread thread = new SortedQueryThread(query, callback);
        thread.start();
    }

    /**
     * 按关键字加载
     *
     * @param keyword  关键字
     * @param type     2-按艺术家查询,3-按专辑查询
     * @param callback 回调
     */
    public void loadByKeyword(String keyword, final int type, ListCallback callback) {
        // Only type 2 or 3 yields a query; any other value sends a null query to
        // MediaScanner.browseTracks, still sorts by title, and uses type as the category, which
        // gives "#" initials unless it is 1 or 4.
        KeywordQueryThread thread = new KeywordQueryThread(keyword, type, callback);
        thread.start();
    }

    /**
     * 按列收集值
     */
    public List<String> collectValues(List<AlbumInfo> list, String column) {
        List<String> collector = new ArrayList<>();
        // A null or empty list yields a new empty list, never null.
        if (list == null || list.size() <= 0) {
            return collector;
        }
        for (int i = 0; i < list.size(); i++) {
            // Every element must be a DeviceStatus or the cast throws ClassCastException, and
            // matching is an exact, case-sensitive equals on label.
            DeviceStatus entity = (DeviceStatus) list.get(i);
            if (entity.label.equals(column)) {
                // sourceId is turned into text by string concatenation, so a sourceId of 7 becomes
                // "7".
                collector.add(entity.sourceId + "");
            }
        }
        return collector;
    }

    /**
     * Fills sortKeys for the field chosen by query.mode: 2 uses title, 0 uses artist and 1 uses
     * album, and any other mode caches nothing. Callers pass a non-null collection, and a null
     * query makes every item skip.
     */
    private void cacheSortKeys(TrackQuery query, final Collection<AlbumInfo> tracks) {
        for (final AlbumInfo status : tracks) {
            if (query == null || status == null) {
                continue;
            }
            String key = null;
            int column = query.mode;
            if (column == 2) {
                key = status.title;
            } else if (column == 0) {
                key = status.artist;
            } else if (column == 1) {
                key = status.album;
            }
            if (key == null) {
                continue;
            }
            // Strings already in the map are not looked up again, and because the map is static, a
            // key cached by an artist load is reused by a title lookup for the same string.
            if (sortKeys.containsKey(key)) {
                continue;
            }
            // Lookup goes from memory to the key saved by PinyinDao, then to a fresh
            // CipherUtil.toPinyin result that is saved back, so later loads skip the conversion.
            String pinyinKey = PinyinDao.getPinyin(key);
            if (pinyinKey == null) {
                //未缓存则重新生成
                pinyinKey = CipherUtil.toPinyin(key, "");
                if (pinyinKey != null) {
                    //缓存本次
                    PinyinDao.savePinyin(key, pinyinKey);
                }
            }
            // A key that still could not be produced is left out, and the comparators fall back to
            // PinyinComparator for that string.
            if (pinyinKey != null) {
                sortKeys.put(key, pinyinKey);
            }
        }
    }

    /**
     * 对音频列表进行分列
     */
    public List<AlbumInfo> assignSectionLetters(final List<AlbumInfo> source, int category) {
        // Changes the given list in place and returns that same list; null in gives null out.
        if (source == null) {
            return null;
        }
        for (int i = 0; i < source.size(); i++) {
            AlbumInfo entity = source.get(i);
            // sortTitle is always set from title, whatever field category selects for the initial.
            entity.setSortTitle(source.get(i).getTitle());
            String key = "";
            // Category picks the source field: 1 is title, 2 artist, 3 album and 4 title2, which
            // needs the item to be a DeviceStatus; any other category leaves key empty.
            switch (category) {
                case 1:
                    key = CipherUtil.toPinyin(source.get(i).getTitle());
                    break;
                case 2:
                    key = CipherUtil.toPinyin(source.get(i).getArtist());
                    break;
                case 3:
                    key = CipherUtil.toPinyin(source.get(i).getAlbum());
                    break;
                case 4:
                    key = CipherUtil.toPinyin(((DeviceStatus) source.get(i)).title2);
                    break;
                default:
                    break;
            }
            // Only the first character counts: a key of "zhou" gives "Z", "123" gives "1", and an
            // empty key gives "#".
            String letter = key.isEmpty() ? "#" : key.substring(0, 1).toUpperCase();
            //严格判断大写字母
            if (letter.matches("[A-Z]")) {
                entity.setInitial(letter.toUpperCase());
            } else {
                entity.setInitial("#");
            }
        }
        return source;
    }

    /**
     * 音频列表比较器<br>
     * 按Title升序
     */
    protected Comparator<AlbumInfo> titleComparator() {
        // Cached keys are used only when both titles are in sortKeys, and they are compared
        // without case; if either is missing, that pair goes to PinyinComparator on the raw
        // titles, so each pair is decided by whichever path applies to it.
        return new Comparator<AlbumInfo>() {

            @Override
            public int compare(final AlbumInfo arg0, final AlbumInfo arg1) {
                String aSort = sortKeys.get(arg0.title);
                String bSort = sortKeys.get(arg1.title);
                if (aSort != null && bSort != null) {
                    return aSort.compareToIgnoreCase(bSort);
                }
                return PinyinComparator.compare(arg0.title, arg1.title);
            }
        };
    }

    /**
     * 音频列表比较器<br>
     * 按Album升序
     */
    protected Comparator<AlbumInfo> albumComparator() {
        // Follows the same two-path rule as titleComparator, applied to album strings.
        return new Comparator<AlbumInfo>() {

            @Override
            public int compare(final AlbumInfo arg0, final AlbumInfo arg1) {
                String aSort = sortKeys.get(arg0.album);
                String bSort = sortKeys.get(arg1.album);
                if (aSort != null && bSort != null) {
                    return aSort.compareToIgnoreCase(bSort);
                }
                return PinyinComparator.compare(arg0.album, arg1.album);
            }
        };
    }

    /**
     * 音频列表比较器<br>
     * 按Artist升序
     */
    protected Comparator<AlbumInfo> artistComparator() {
        // Follows the same two-path rule as titleComparator, applied to artist strings.
        return new Comparator<AlbumInfo>() {

            @Override
            public int compare(final AlbumInfo arg0, final AlbumInfo arg1) {
                String aSort = sortKeys.get(arg0.artist);
                String bSort = sortKeys.get(arg1.artist);
                if (aSort != null && bSort != null) {
                    return aSort.compareToIgnoreCase(bSort);
                }
                return PinyinComparator.compare(arg0.artist, arg1.artist);
            }
        };
    }

    /**
     * 排序查询线程<br>
     * 可以描述自定义查询条件
     */
    private class SortedQueryThread extends Thread {

        private ListCallback callback;
        private TrackQuery source;

        public SortedQueryThread(TrackQuery query, final ListCallback listener) {
            this.source = query;
            this.callback = listener;
        }

        @Override
        public void run() {
            try {
                // The caller's query is used as given, so its mode decides which field is cached,
                // while the sort below is always by title; a title gets a cached key only if that
                // same string was cached earlier.
                Collection<AlbumInfo> collection = MediaScanner.browseTracks(source);
                List<AlbumInfo> tracks = new ArrayList<>();

                if (collection != null) {
                    tracks.addAll(collection);
                    cacheSortKeys(source, collection);
                }
                Comparator<AlbumInfo> comparator = titleComparator();
                if (comparator != null) {
                    Collections.sort(tracks, comparator);
                }
                if (callback != null) {
                    // Initials always come from titles here, matching the title sort.
                    List<AlbumInfo> list = assignSectionLetters(tracks, 1);
                    callback.onListLoaded(list);
                }
            } catch (Exception e) {
                // Any exception from browsing, caching, sorting or from onListLoaded itself ends
                // here, and onError receives its message, which may be null.
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        }
    }

    /**
     * 按关键字查询线程
     */
    private class KeywordQueryThread extends Thread {

        private ListCallback callback;
        private String keyword;
        private int type;

        public KeywordQueryThread(final String keyword, final int type, final ListCallback listener) {
            this.keyword = keyword;
            this.type = type;
            this.callback = listener;
        }

        @Override
        public void run() {
            //构造查询条件
            TrackQuery query = null;
            switch (type) {
                case 2:
                    // The keyword is bound as an argument as it is. Type 2 queries column 0
                    // (artist) and type 3 queries column 1 (album); any other type leaves query null.
                    query = new TrackQuery(true, 50, 1, 0, keyword, true);
                    break;
                case 3:
                    query = new TrackQuery(true, 50, 1, 1, keyword, true);
                    break;
                default:
                    break;
            }
            try {
                // When type was neither 2 nor 3 the query is still null here, and cacheSortKeys
                // then skips every item.
                Collection<AlbumInfo> collection = MediaScanner.browseTracks(query);
                List<AlbumInfo> list = new ArrayList<>();
                if (collection != null) {
                    List<AlbumInfo> temp = new ArrayList<>();
                    temp.addAll(collection);
                    list.addAll(temp);
                    cacheSortKeys(query, collection);
                }
                // Results are sorted by title even though the keys just cached come from artist or
                // album strings.
                Comparator<AlbumInfo> comparator = titleComparator();
                if (comparator != null) {
                    Collections.sort(list, comparator);
                }
                if (callback != null) {
                    // type doubles as the category, so type 2 takes initials from artist and type
                    // 3 from album, which need not follow the title order just applied.
                    List<AlbumInfo> sortedList = assignSectionLetters(list, type);
                    callback.onListLoaded(sortedList);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        }
    }

    /**
     * 播放列表加载器
     */
    private class PlaylistLoader extends Thread {

        /**
         * Every item kept by collectNew, compared by url; this list is also passed to onLoaded as
         * the second argument.
         */
        private List<AlbumInfo> collected = new ArrayList<>();
        /**
         * Serves as the starting result of removeDuplicates only when it already holds items.
         */
        private List<AlbumInfo> unique = new ArrayList<>();
        private ListLoadCallback callback;

        public PlaylistLoader(ListLoadCallback listener) {
            callback = listener;
        }

        @Override
        public void run() {
            FolderQuery query = new FolderQuery(true, 0, 1);
            try {
                // Uses loadTracks with a FolderQuery rather than browseTracks, and this load
                // caches no sort keys and applies no sort.
                Collection<AlbumInfo> collection = MediaScanner.loadTracks(query);
                List<AlbumInfo> artistIds;
                if (collection != null) {
                    artistIds = removeDuplicates(collection);
                } else {
                    artistIds = new ArrayList<>();
                }
                if (callback != null) {
                    // Passes the merged list and the list of url-new items; with a null collection
                    // both are empty.
                    callback.onLoaded(artistIds, collected);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        }

        /**
         * 去除重复项
         *
         * @return 返回去重后的子集
         */
        private List<AlbumInfo> removeDuplicates(Collection<AlbumInfo> source) {
            // Items whose url was already collected are dropped first, and whatever remains is
            // merged into punked.
            List<AlbumInfo> target = collectNew(source);
            List<AlbumInfo> punked = new ArrayList<>();
            // punked is the same list object as unique when unique has items, so additions below
            // then land in unique as well.
            if (unique != null && unique.size() > 0) {
                punked = unique;
            }
            if (target == null || target.size() <= 0) {
                return punked;
            }
            for (int i = 0; i < target.size(); i++) {
                AlbumInfo marked = target.get(i);
                if (marked == null) {
                    continue;
                }
                boolean finished = false;
                DeviceStatus status = (DeviceStatus) marked;
                // key starts as the item's own title2 and gets a numeric suffix each time it
                // clashes.
                String key = status.title2;
                int bin = 0;
                // Each pass scans punked from the start; a pass repeats only after a rename, and
                // the loop ends once the item is merged or added.
                while (!finished) {
                    boolean keep = false;
                    boolean repeat = false;
                    for (int j = 0; j < punked.size(); j++) {
                        AlbumInfo existing = punked.get(j);
                        if (existing == null) {
                            continue;
                        }
                        DeviceStatus reserved = (DeviceStatus) existing;
                        // On each entry the label test runs before the name test, so whichever
                        // matching entry comes first in punked decides between merging and
                        // renaming; a matching label raises that entry's volume by one and drops
                        // the new item.
                        if (status.label.equals(reserved.label)) {
                            //音量加一
                            reserved.volume++;
                            keep = true;
                            break;
                        } else if (key.equals(reserved.title2)) {
                            //重名，换名后重新比对
                            repeat = true;
                            // The suffix is added to the original title2, not to the last try: if
                            // "Mix" and "Mix1" are both taken under other labels, the item becomes
                            // "Mix2", not "Mix11".
                            bin = bin + 1;
                            key = status.title2 + bin;
                            break;
                        }
                    }
                    if (repeat) {
                        continue;
                    }
                    // A newly added item raises its own volume by one and keeps the suffixed name,
                    // and each later item merged into it adds one more.
                    if (!keep) {
                        status.volume++;
                        status.title2 = key;
                        punked.add(marked);
                    }
                    finished = true;
                }
            }
            return punked;
        }

        /**
         * 返回当前集合之外新项目集
         */
        private List<AlbumInfo> collectNew(Collection<AlbumInfo> source) {
            // A null source returns null, which removeDuplicates treats as nothing to add.
            if (source == null) {
                return null;
            }
            List<AlbumInfo> list = new ArrayList<>(source);
            List<AlbumInfo> newList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                AlbumInfo item = list.get(i);
                boolean have = false;
                // Items are matched by url only against items collected before this call;
                // collected is extended only after the loop, so repeated urls within one source
                // all pass through.
                for (int j = 0, size = collected.size(); j < size; j++) {
                    if (collected.get(j) == null) {
                        continue;
                    }
                    if (((DeviceStatus) item).url.equals(((DeviceStatus) collected.get(j)).url)) {
                        have = true;
                        break;
                    }
                }
                if (!have) {
                    newList.add(item);
                }
            }
            collected.addAll(newList);
            return newList;
        }
    }

    /**
     * 文件夹查询线程<br>
     * 按Album升序
     */
    private class FolderQueryThread extends Thread {

        ListCallback callback;

        public FolderQueryThread(final ListCallback listener) {
            this.callback = listener;

        }

        @Override
        public void run() {
            //构造查询条件
            TrackQuery query = new TrackQuery(true, 50, 1, 1);
            try {
                // cacheSortKeys caches album strings only when query.mode is 1, which is the field
                // albumComparator below reads; this query passes 1 where the artist load passes 0.
                Collection<AlbumInfo> collection = MediaScanner.browseTracks(query);
                List<AlbumInfo> list = new ArrayList<>();
                if (collection != null) {
                    List<AlbumInfo> temp = new ArrayList<>();
                    temp.addAll(collection);
                    list.addAll(temp);
                    cacheSortKeys(query, collection);
                }
                Comparator<AlbumInfo> comparator = albumComparator();
                if (comparator != null) {
                    Collections.sort(list, comparator);
                }
                if (callback != null) {
                    // Category 3 takes initials from album, matching the album sort.
                    List<AlbumInfo> sortedList = assignSectionLetters(list, 3);
                    callback.onListLoaded(sortedList);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }

        }

    }

    /**
     * 艺术家查询线程<br>
     * 按Artist升序
     */
    private class ArtistQueryThread extends Thread {

        ListCallback callback;

        public ArtistQueryThread(final ListCallback listener) {
            this.callback = listener;
        }

        @Override
        public void run() {
            //构造查询条件
            TrackQuery query = new TrackQuery(true, 50, 1, 0);
            try {
                // This follows the same steps as the folder load, except that the query passes 0,
                // artist strings are cached when the mode is 0, and the list is sorted by artist.
                Collection<AlbumInfo> collection = MediaScanner.browseTracks(query);
                List<AlbumInfo> list = new ArrayList<>();
                if (collection != null) {
                    List<AlbumInfo> temp = new ArrayList<>();
                    temp.addAll(collection);
                    list.addAll(temp);
                    cacheSortKeys(query, collection);
                }
                Comparator<AlbumInfo> comparator = artistComparator();
                if (comparator != null) {
                    Collections.sort(list, comparator);
                }
                if (callback != null) {
                    // Category 2 takes initials from artist, matching the artist sort.
                    List<AlbumInfo> sortedList = assignSectionLetters(list, 2);
                    callback.onListLoaded(sortedList);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        }
    }

    /**
     * 默认查询线程<br>
     * 按Title升序
     */
    private class RecentQueryThread extends Thread {

        ListCallback callback;

        public RecentQueryThread(final ListCallback listener) {
            this.callback = listener;

        }

        @Override
        public void run() {
            // The file count is passed where the other loads pass 50, and it is read before the
            // try, so an exception here is not reported through onError.
            int limit = MediaScanner.countAudioFiles();
            //构造查询条件
            TrackQuery query = new TrackQuery(true, limit, 1, 2);
            try {
                // Title strings are cached when the mode is 2, matching titleComparator and the
                // category 1 initials below.
                Collection<AlbumInfo> collection = MediaScanner.browseTracks(query);
                List<AlbumInfo> list = new ArrayList<>();
                if (collection != null) {
                    List<AlbumInfo> temp = new ArrayList<>();
                    temp.addAll(collection);
                    list.addAll(temp);
                    cacheSortKeys(query, collection);
                }
                Comparator<AlbumInfo> comparator = titleComparator();
                if (comparator != null) {
                    Collections.sort(list, comparator);
                }
                if (callback != null) {
                    List<AlbumInfo> sortedList = assignSectionLetters(list, 1);
                    callback.onListLoaded(sortedList);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        }
    }
}
