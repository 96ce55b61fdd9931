/*
 * Base for content fragments that show lists of items. The constructor sets up a shared image
 * loader with memory and disk caches and placeholder drawables. onAttach picks the device the
 * fragment works on, which depends on whether the host is the alarm music picker. Between onCreate
 * and onDestroy the fragment observes five app-wide observables. The many hook methods (onRetry,
 * onItemClicked, update, and others) do nothing here and are meant to be overridden. The
 * empty-state helpers look up fixed view ids under a given root, and each of them does nothing
 * when the root or the view is missing.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.PlayQueueRequest;
import com.galsaza.model.action.ActionBroadcaster;
import com.galsaza.model.c.PlayerUpdateNotifier;
import com.galsaza.model.data.event.EventBus;
import com.galsaza.model.menu.MusicSourceManager;
import com.galsaza.model.observable.shared.SharedObservable;
import com.galsaza.service.PlaybackService;
import com.galsaza.service.PlaylistCallbacks;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class BaseListFragment extends BaseContentFragment implements Observer {
    /**
     * Set in onAttach; true only when the host activity is an AlarmMusicSelectActivity.
     */
    protected boolean inAlarmMode = false;
    /**
     * Device uuid taken in onAttach, or null when the chosen device field is null at that moment.
     */
    protected String currentDeviceId = null;
    private Resources resources = null;
    private PlayQueueRequest currentItem = null;
    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    protected com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageListener;
    protected com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    /**
     * Every instance calls init on the same ImageLoader singleton, so the loader, listener and
     * display options are shared state rather than per-fragment state.
     */
    public BaseListFragment() {
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The memory cache is 2 * 1024 * 1024 = 2,097,152 bytes. The disk cache is capped at 50 MB
        // and also at 100 files, and whichever limit is reached first applies.
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(WAApplication.instance)
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .build();
        imageLoader.init(config);
        imageListener = new FadeInImageListener();
        // Runs inside the constructor, so a subclass override of getBannerRes, getLoadingRes or
        // getErrorRes runs before that subclass's own fields are initialized, and it must not read
        // them. The loading placeholder comes from getBannerRes and the empty-URI image from
        // getLoadingRes; all three return global_banner unless overridden. RGB_565 uses 2 bytes
        // per pixel instead of the 4 bytes that ARGB_8888 uses.
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(getBannerRes())
                .showImageForEmptyUri(getLoadingRes())
                .showImageOnFail(getErrorRes())
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Alarm selection targets the device picked for the alarm (selectedDevice); every other
        // host uses the device currently being controlled (currentDevice).
        this.inAlarmMode = (activity instanceof AlarmMusicSelectActivity);
        if (this.inAlarmMode) {
            this.currentDeviceId = WAApplication.instance.selectedDevice != null ? WAApplication.instance.selectedDevice.uuid : null;
        } else {
            this.currentDeviceId = WAApplication.instance.currentDevice != null ? WAApplication.instance.currentDevice.uuid : null;
        }
    }

    /**
     * Routes the button's taps to onRetry, so a subclass only needs to override onRetry to reload.
     */
    protected void setRetryClickListener(View btRetry) {
        btRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRetry();
            }
        });
    }


    protected void onRetry() {
    }

    protected void onRefreshStart() {
        if (getActivity() == null) {
            return;
        }
    }

    protected void onLoadMoreStart() {
        if (getActivity() == null) {
            return;
        }
    }

    /**
     * Only the first successful load of each URI gets the FadeInBitmapDisplayer.animate(..., 500) call. Repeat loads of a
     * URI already in loadedUrls skip it.
     */
    private static class FadeInImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
        /**
         * This list is static, so one list is shared by every fragment and every loader thread,
         * and synchronizedList keeps single calls thread-safe. It only grows until some fragment's
         * onDestroy clears it, and contains is a linear scan over all recorded URIs.
         */
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The contains check and the add are two separate calls, so two threads completing
                // the same URI together may both see it as a first display.
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedUrls.add(imageUri);
                }
            }
        }
    }

    /**
     * Wraps the caller's callback so that listener may be null. On failure the stack trace is
     * printed only when a listener exists.
     */
    public static void loadItemsIntoQueue(org.teleal.cling.support.b.a.d.b_2 sourceType, List<org.teleal.cling.support.b.a.c.b_2> contentItems, int startIndex, final PlaylistCallbacks.DlnaCallback listener) {
        PlaybackService.loadQueue(sourceType, contentItems, startIndex, new PlaylistCallbacks.DlnaCallback() {
            @Override
            public void onSuccess(Map object) {
                if (listener != null) {
                    listener.onSuccess(object);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (listener != null) {
                    e.printStackTrace();
                    listener.onFailure(e);
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each addObserver here is matched by a deleteObserver in onDestroy. Without that, the
        // singletons would keep the destroyed fragment alive and keep calling it.
        MusicSourceManager.getInstance().addObserver(this);
        PlayerUpdateNotifier.getInstance().addObserver(this);
        EventBus.getInstance().addObserver(this);
        ActionBroadcaster.getInstance().addObserver(this);
        SharedObservable.getInstance().addObserver(this);
        // Cached from the application rather than from the activity, so it is already available
        // before onAttach.
        resources = WAApplication.instance.getResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MusicSourceManager.getInstance().deleteObserver(this);
        PlayerUpdateNotifier.getInstance().deleteObserver(this);
        EventBus.getInstance().deleteObserver(this);
        ActionBroadcaster.getInstance().deleteObserver(this);
        SharedObservable.getInstance().deleteObserver(this);
        // getActivity may already be null at this point.
        FragmentHelper.onFragmentDetached(getActivity());

        // Clearing the shared list means URIs shown again after any list fragment is destroyed
        // will fade in once more, in every fragment.
        FadeInImageListener.loadedUrls.clear();
    }

    public void onItemClicked(PlayQueueRequest item) {
    }

    public void onItemLongClicked(PlayQueueRequest item) {
    }

    public void onItemUpdated(PlayQueueRequest item) {
    }

    @Override
    public void onDataChanged() {
    }

    /**
     * Called by all five observables registered in onCreate, on whatever thread each one notifies
     * from. An override must tell the sources apart by the observable or by the data type, and
     * must move work to the UI thread itself.
     */
    @Override
    public void update(Observable observable, Object data) {
    }

    protected void attachScrollListener(final ListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == SCROLL_STATE_IDLE) {
                    int begin = listView.getFirstVisiblePosition();
                    int end = listView.getLastVisiblePosition();
                    int tmpCount = listView.getAdapter().getCount();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
    }

    protected int getBannerRes() {
        return R.drawable.global_banner;
    }

    protected int getLoadingRes() {
        return R.drawable.global_banner;
    }

    protected int getErrorRes() {
        return R.drawable.global_banner;
    }

    /**
     * Uses the rootView field inherited from BaseContentFragment, so it does nothing until that
     * field is set.
     */
    protected void setEmptyVisible(boolean visible) {
        setEmptyLayoutVisible(rootView, visible);
    }

    /**
     * A null text leaves the current text unchanged rather than clearing it.
     */
    protected void setEmptyText(final View rootView, String text) {
        if (rootView == null) {
            return;
        }

        // The id is spelled emtpy_textview in the resources, and a lookup with any other spelling
        // finds nothing.
        View child = rootView.findViewById(R.id.emtpy_textview);
        if (child == null) {
            return;
        }

        TextView emptyTextView = (TextView) child;
        if (text != null) {
            emptyTextView.setText(text);
        }
    }

    protected void setEmptyTextRes(final View rootView, int resID) {
        if (rootView == null) {
            return;
        }

        View child = rootView.findViewById(R.id.emtpy_textview);
        if (child != null) {
            TextView emptyTextView = (TextView) child;
            emptyTextView.setText(resID);
        }
    }

    protected void setEmptyTextColor(final View rootView, int color) {
        if (rootView == null) {
            return;
        }

        View child = rootView.findViewById(R.id.emtpy_textview);
        if (child != null) {
            TextView emptyTextView = (TextView) child;
            emptyTextView.setTextColor(color);
        }
    }

    /**
     * GONE removes the empty layout from measurement entirely, so the list gets the space;
     * INVISIBLE would keep the space reserved.
     */
    protected void setEmptyLayoutVisible(final View rootView, boolean visible) {
        if (rootView == null) {
            return;
        }

        View child = rootView.findViewById(R.id.emtpy_layout);
        if (child == null) {
            return;
        }

        if (visible) {
            child.setVisibility(View.VISIBLE);
        } else {
            child.setVisibility(View.GONE);
        }
    }
}
