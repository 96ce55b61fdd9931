package com.galsaza.api;

import android.os.AsyncTask;

import com.galsaza.model.AlbumInfo;

/**
 * Looks up the album art URL of one item off the main thread (albumart.AlbumArtLoader's cache,
 * then its art services) and hands it to the listener on the main thread; null when none is
 * found.
 */
public class ArtFetchTask extends AsyncTask<Void, Void, String> {

    public interface ArtFetchListener {
        void onArtFetched(String url);
    }

    private final AlbumInfo item;

    private ArtFetchListener listener;

    public ArtFetchTask(AlbumInfo item) {
        this.item = item;
    }

    public void setListener(ArtFetchListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        return com.galsaza.albumart.AlbumArtLoader.resolveArtUrl(item);
    }

    @Override
    protected void onPostExecute(String url) {
        if (listener != null)
            listener.onArtFetched(url);
    }
}
