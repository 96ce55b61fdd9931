package com.galsaza.action.musicapi;

import java.util.List;

/**
 * Result callbacks of the music-service web calls. The "WithTag" forms hand back the tag (search
 * type or item id) the call was made with, so a caller with several calls open can match them.
 */
public class ApiCallbacks {

    public interface ItemCallback<T> {
        void onSuccess(T item);

        void onFailure(Throwable e);
    }

    public interface ListCallback<T> {
        void onSuccess(List<T> items);

        void onFailure(Throwable e);
    }

    public interface ItemWithTagCallback<T> {
        void onSuccess(T item, String tag);

        void onFailure(Throwable e, String tag);
    }

    public interface ListWithTagCallback<T> {
        void onSuccess(List<T> items, String tag, String searchString);

        void onFailure(Throwable e, String tag);
    }
}
