/*
 * Shows the names of the artists similar to the source artist, fetched from MusicServiceApi.
 * Nothing is loaded without a source, and a failure leaves the list as it was.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.galsaza.action.musicapi.ApiCallbacks.ItemCallback;
import com.galsaza.cavalier.R;
import com.galsaza.model.rhapsody.ArtistInfo;
import com.galsaza.model.rhapsody.SimilarArtists;
import com.galsaza.musicapi.MusicServiceApi;

import java.util.ArrayList;
import java.util.List;

/** The Artists tab of PopularTabsFragment: the artists similar to the source. */
public class ArtistsFragment extends NameListFragment {
    private ArtistInfo source;

    public void setSource(ArtistInfo source) {
        this.source = source;
    }

    @Override
    protected String getTitle() {
        return resources.getString(R.string.Artists);
    }

    @Override
    protected void loadData() {
        // Without a source no request is made and the list stays empty.
        if (source == null) {
            return;
        }
        MusicServiceApi.getSimilarArtists(source.id, new ItemCallback<SimilarArtists>() {
            @Override
            public void onSuccess(SimilarArtists item) {
                List<String> names = new ArrayList<String>();
                // A null result shows no names. A non-null result must have a non-null artists
                // list.
                for (int i = 0; item != null && i < item.artists.size(); i++) {
                    names.add(item.artists.get(i).name);
                }
                showNames(names);
            }

            @Override
            public void onFailure(Throwable e) {
            }
        });
    }
}
