/*
 * Lists the names of an artist's top tracks. setSource must supply the artist before loadData
 * runs. loadData sends the artist's id with the top-tracks request, and showNames turns each
 * returned track's name into a row.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.galsaza.action.musicapi.ApiCallbacks.ListCallback;
import com.galsaza.cavalier.R;
import com.galsaza.model.rhapsody.ArtistInfo;
import com.galsaza.model.rhapsody.TrackInfo;
import com.galsaza.musicapi.MusicServiceApi;

import java.util.ArrayList;
import java.util.List;

/** The Tracks tab of PopularTabsFragment: the artist's top tracks. */
public class TracksFragment extends NameListFragment {
    private ArtistInfo source;

    public void setSource(ArtistInfo source) {
        this.source = source;
    }

    @Override
    protected String getTitle() {
        return resources.getString(R.string.Tracks);
    }

    @Override
    protected void loadData() {
        // With no artist set there is nothing to request, so the list stays as it is.
        if (source == null) {
            return;
        }
        MusicServiceApi.getArtistTopTracks(source.id, 20, 0, new ListCallback<TrackInfo>() {
            @Override
            public void onSuccess(List<TrackInfo> items) {
                List<String> names = new ArrayList<String>();
                // A null list is treated as empty, so showNames then gets no names.
                for (int i = 0; items != null && i < items.size(); i++) {
                    names.add(items.get(i).name);
                }
                showNames(names);
            }

            @Override
            public void onFailure(Throwable e) {
            }
        });
    }
}
