/*
 * Shows album names: the list set through setAlbums if there is one, otherwise up to 20 top albums
 * of the source artist fetched from MusicServiceApi. Nothing is shown when neither is set or the
 * fetch fails.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.galsaza.action.musicapi.ApiCallbacks.ListCallback;
import com.galsaza.cavalier.R;
import com.galsaza.model.rhapsody.AlbumInfo;
import com.galsaza.model.rhapsody.ArtistInfo;
import com.galsaza.musicapi.MusicServiceApi;

import java.util.ArrayList;
import java.util.List;

/** The Albums tab of PopularTabsFragment: the albums given, else the artist's top albums. */
public class AlbumsFragment extends NameListFragment {
    private ArtistInfo source;
    private List<AlbumInfo> albums;

    public void setSource(ArtistInfo source) {
        this.source = source;
    }

    public void setAlbums(List<AlbumInfo> albums) {
        this.albums = albums;
    }

    @Override
    protected String getTitle() {
        return resources.getString(R.string.Albums);
    }

    @Override
    protected void loadData() {
        // Given albums win over the source, so no request is made when both are set.
        if (albums != null) {
            showAlbums(albums);
        } else if (source != null) {
            // Asks for at most 20 albums of the artist's id.
            MusicServiceApi.getArtistTopAlbums(source.id, 20, new ListCallback<AlbumInfo>() {
                @Override
                public void onSuccess(List<AlbumInfo> items) {
                    showAlbums(items);
                }

                @Override
                public void onFailure(Throwable e) {
                }
            });
        }
    }

    private void showAlbums(List<AlbumInfo> items) {
        List<String> names = new ArrayList<String>();
        // A null list yields no names, which clears the rows rather than failing.
        for (int i = 0; items != null && i < items.size(); i++) {
            names.add(items.get(i).name);
        }
        showNames(names);
    }
}
