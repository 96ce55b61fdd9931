package com.galsaza.view.pagesmsccontent.tidal.content;

import com.galsaza.cavalier.R;
import com.galsaza.model.data.TidalConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tracks of a Tidal album or playlist, each as its title (and artist, when asked for).
 */
public class TidalAlbumsFragment extends TidalListFragment<String> {

    private TidalConverter item;

    private String type;

    private boolean isPlaylist;

    private boolean withArtist;

    /**
     * type is the catalogue's name for the item kind ("albums"). A playlist is read by its
     * playlistId, an album by its albumId.
     */
    public void setData(TidalConverter item, String type, boolean isPlaylist, boolean withArtist) {
        this.item = item;
        this.type = type;
        this.isPlaylist = isPlaylist;
        this.withArtist = withArtist;
    }

    @Override
    protected String getTitle() {
        return item.album;
    }

    @Override
    protected String getPath() {
        return isPlaylist ? "playlists/" + item.playlistId + "/items" : type + "/" + item.albumId + "/tracks";
    }

    @Override
    protected String readItem(JSONObject json) throws JSONException {
        // Playlist entries wrap the track in "item".
        JSONObject track = json.has("item") ? json.getJSONObject("item") : json;
        String row = track.optString("title");
        JSONObject artist = track.optJSONObject("artist");
        if (withArtist && artist != null) {
            row += " - " + artist.optString("name");
        }
        return row;
    }

    @Override
    protected String getRowText(String row) {
        return row;
    }

    @Override
    protected int getFailureMessage() {
        return R.string.my_music_no_songs_label;
    }
}
