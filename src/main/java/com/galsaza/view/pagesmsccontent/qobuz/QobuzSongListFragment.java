/*
 * Serves as the base for the Qobuz pages. It configures the shared image loader. Each time a page
 * resumes, it attaches pause-on-scroll listeners and pull-to-refresh modes to whichever grid or
 * list views a subclass has assigned. It moves the song chosen in the options dialog into the
 * device's play queue, and it reacts to a logged-out event with a dialog that leads to the login
 * page. Subclasses assign the view fields before onResume and may override pauseOnScroll,
 * pauseOnFling, initData and onEnterAnimationEnd; the network callbacks update the UI either
 * directly or through handler.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ListView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuItem;
import com.galsaza.model.qobuz.event.EventType;
import com.galsaza.model.qobuz.event.LoginStatus;
import com.galsaza.model.qobuz.event.LoginStatusEvent;
import com.galsaza.service.DeviceController;
import com.galsaza.service.PlaybackService;
import com.galsaza.service.PlaylistCallbacks;
import com.galsaza.service.PlaylistCallbacks.DlnaCallback;
import com.galsaza.view.pagesmsccontent.BaseListFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

public class QobuzSongListFragment extends BaseListFragment
{
    /**
     * Set in onCreate and read by every toast in addToQueue, so addToQueue must not run before
     * onCreate.
     */
    private Resources resources2;
    /**
     * The four view fields are left for subclasses to assign; bindScrollListeners skips any that
     * are still null.
     */
    protected GridView gridView;
    protected ListView listView;
    protected PTRGridView pullGridView;
    protected PTRListView pullListView;
    private Handler handler = new Handler();
    /**
     * Gates only the pull-to-refresh list setup; pullGridView is set up whenever it is present.
     */
    public boolean pullEnabled;
    /** While the track menu is being opened: its answers are dropped once it is closed. */
    protected boolean loadingTracks;
    /**
     * Created once per instance in the constructor and passed to every PlaybackService.addToQueue
     * call made here.
     */
    public org.teleal.cling.support.b.a.b.g.a_2 playQueue;

    /**
     * Static, so one flag covers every instance: while it is true, the next login-status event is
     * swallowed and the flag is reset.
     */
    public static boolean ignoreLoginStatus = false;
    /**
     * Returns silently when the activity or its fragment manager is null. The four animations are
     * enter, exit, pop-enter and pop-exit. When flag is true the change goes on the back stack so
     * Back undoes it. commitAllowingStateLoss lets the commit run even after the activity saved
     * its state, and the change may then be lost if that state is restored.
     */
    public static void replaceFragment(FragmentActivity fragmentActivity, int i, Fragment fragment, boolean flag)
    {
        if (fragmentActivity == null)
        {
            return;
        } else
        {
            FragmentManager fragmentmanager = fragmentActivity.getSupportFragmentManager();
            if (fragmentmanager == null)
            {
                return;
            }
            FragmentTransaction fragmenttransaction = fragmentmanager.beginTransaction();
            fragmenttransaction.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out, R.anim.frag_right_in, R.anim.frag_right_out);
            if (fragmenttransaction == null)
            {
                return;
            }
            fragmenttransaction.replace(i, fragment);
            if (flag)
            {
                fragmenttransaction.addToBackStack(null);
            }
            fragmenttransaction.commitAllowingStateLoss();
            return;
        }
    }

    public QobuzSongListFragment()
    {
        pullEnabled = true;
        playQueue = new org.teleal.cling.support.b.a.b.g.a_2();
        // The shared image loader gets an LRU memory cache of 0xa00000 bytes (10 MiB), a disk
        // cache of 0x3200000 bytes (50 MiB) holding up to 100 files, and is initialised with that
        // configuration.
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration imageloaderconfig = (new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(WAApplication.instance)).memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(0xa00000)).memoryCacheSize(0xa00000).diskCacheSize(0x3200000).diskCacheFileCount(100).build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(imageloaderconfig);
    }

    /**
     * Runs on every onResume, and each setOnScrollListener replaces the listener set last time.
     * PauseOnScrollListener pauses image loading while scrolling or flinging according to the two
     * hooks; both return false here, so loading carries on unless a subclass overrides them.
     */
    private void bindScrollListeners()
    {
        if (gridView != null)
        {
            gridView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), pauseOnScroll(), pauseOnFling()));
        }
        if (listView != null)
        {
            listView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), pauseOnScroll(), pauseOnFling()));
        }
        if (pullGridView != null)
        {
            pullGridView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), pauseOnScroll(), pauseOnFling()));
            // Mode.BOTH allows pulling from the top and from the bottom.
            pullGridView.setMode(PullToRefreshBase.Mode.BOTH);
            pullGridView.setJustScrolling(true);
        }
        if (pullListView != null && pullEnabled)
        {
            pullListView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), pauseOnScroll(), pauseOnFling()));
            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
            pullListView.setJustScrolling(true);
        }
    }

    /**
     * Reads the song at optionsDialog.selectedIndex, so the dialog must hold its song list and a
     * valid index. A disabled menu item does nothing.
     */
    public void addToQueue(MenuItem menuitem)
    {
        if (!menuitem.enabled)
        {
            return;
        }
        final AlbumInfo song = optionsDialog.songs.get(optionsDialog.selectedIndex);
        DeviceItem device = WAApplication.instance.currentDevice;
        // Queueing is allowed only when the device's track source contains SONGLIST-NETWORK or
        // SONGLIST-LOCAL; with no device, or any other source, the "unable to append" toast is
        // shown.
        if (device != null && (device.playerState.getTrackSource().contains("SONGLIST-NETWORK") || device.playerState.getTrackSource().contains("SONGLIST-LOCAL")))
        {
            AlbumInfo album = WAApplication.instance.currentDevice.playerState.getAlbumInfo();
            // If the song has the same title, album and artist as the one now playing, a toast is
            // shown and nothing is queued.
            if (album.title.equals(song.title) && album.album.equals(song.album) && album.artist.equals(song.artist))
            {
                WAApplication.instance.showToast(getActivity(), true, resources2.getString(R.string.txt_msg_play_current));
                return;
            }
            WAApplication.instance.showLoading(getActivity(), true, resources2.getString(R.string.pleasewait));
            PlaybackService.fetchQueue(false, new DeviceController.PlaylistCallback() {
                @Override
                public void onSuccess(org.teleal.cling.support.b.a.b.c.c_2 tracklist)
                {
                    // queueItems is rebuilt from the freshly fetched track list, in the device's
                    // order, before it is searched.
                    if (queueItems != null)
                    {
                        queueItems.clear();
                    }
                    for (int j = 0; j < tracklist.a.size(); j++)
                    {
                        AlbumInfo albuminfo = tracklist.a.get(j);
                        queueItems.add(albuminfo);
                    }

                    if (queueItems != null)
                    {
                        // j ends as the 1-based position of the match. By operator precedence, a
                        // match needs an equal title and an equal album plus either an equal
                        // artist or an equal creator. Example: with a queue [A, B, C] and the song
                        // equal to B, the loop stops with j = 2.
                        boolean flag = false;
                        int j = 1;
                        Iterator iterator = queueItems.iterator();
                        do
                        {
                            if (!iterator.hasNext())
                            {
                                break;
                            }
                            AlbumInfo albuminfo1 = (AlbumInfo)iterator.next();
                            if (!albuminfo1.title.equals(song.title) || !albuminfo1.album.equals(song.album) || !albuminfo1.artist.equals(song.artist) && !albuminfo1.creator.equals(song.creator))
                            {
                                j++;
                            } else
                            {
                                flag = true;
                                break;
                            }
                        } while (true);
                        // A song not yet in the queue is added directly. A song already in it is
                        // first removed at position j (from j to j) and then added again, so it is
                        // not listed twice.
                        if (!flag)
                        {
                            PlaybackService.addToQueue(playQueue, song, 1, new DlnaCallback() {
                                @Override
                                public void onSuccess(Map map)
                                {
                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                    WAApplication.instance.showToast(getActivity(), true, resources2.getString(R.string.txt_msg_append_success));
                                }

                                @Override
                                public void onFailure(Throwable throwable)
                                {
                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                    WAApplication.instance.showToast(getActivity(), true, resources2.getString(R.string.txt_msg_append_failed));
                                }

                            }
                            );
                        } else
                        {
                            PlaybackService.removeQueueItems(j, j, new DlnaCallback() {
                                @Override
                                public void onFailure(Throwable throwable)
                                {
                                    // The failure paths post their UI work through handler, while
                                    // the success paths call WAApplication straight from the
                                    // callback.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            WAApplication.instance.showLoading(getActivity(), false, null);
                                            WAApplication.instance.showToast(getActivity(), true, resources2.getString(R.string.txt_msg_append_failed));
                                        }

                                    }
                                    );
                                }

                                @Override
                                public void onSuccess(Map map)
                                {
                                    PlaybackService.addToQueue(playQueue, song, 1, new DlnaCallback() {
                                        @Override
                                        public void onSuccess(Map map1)
                                        {
                                            WAApplication.instance.showLoading(getActivity(), false, null);
                                            WAApplication.instance.showToast(getActivity(), true, resources2.getString(R.string.txt_msg_append_success));
                                        }

                                        @Override
                                        public void onFailure(Throwable throwable)
                                        {
                                            WAApplication.instance.showLoading(getActivity(), false, null);
                                            WAApplication.instance.showToast(getActivity(), true, resources2.getString(R.string.txt_msg_append_failed));
                                        }

                                    }
                                    );
                                }

                            }
                            );
                            return;
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable)
                {
                    // A failed queue fetch hides the loading indicator and shows the append-failed
                    // toast through handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            WAApplication.instance.showToast(getActivity(), true, resources2.getString(R.string.txt_msg_append_failed));
                        }

                    }
                    );
                }

            }
            );
        } else
        {
            WAApplication.instance.showToast(getActivity(), true, resources2.getString(R.string.txt_msg_unable_append));
            return;
        }
    }

    /**
     * resources2 is set before super.onCreate, so it is ready for anything the base class triggers
     * during creation.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        resources2 = WAApplication.instance.getResources();
        super.onCreate(bundle);
    }

    /**
     * The banner, error and loading hooks all return the same drawable.
     */
    @Override
    protected int getBannerRes()
    {
        return R.drawable.global_images;
    }

    @Override
    protected int getErrorRes()
    {
        return R.drawable.global_images;
    }

    @Override
    protected int getLoadingRes()
    {
        return R.drawable.global_images;
    }

    /**
     * Default hooks for bindScrollListeners; a subclass returns true to pause image loading during
     * a fling or a scroll.
     */
    protected boolean pauseOnFling()
    {
        return false;
    }

    protected boolean pauseOnScroll()
    {
        return false;
    }

    /**
     * The third argument is the animation resource chosen for the transaction; 0 means none, so
     * the base class decides. For an entering page whose animation loaded, onEnterAnimationEnd
     * fires when it finishes, letting subclasses wait until the page has slid in; exit animations
     * are returned without a listener.
     */
    @Override
    public Animation onCreateAnimation(int i, boolean flag, int enterAnim)
    {
        if (enterAnim == 0)
        {
            return super.onCreateAnimation(i, flag, enterAnim);
        }
        Animation aimation = AnimationUtils.loadAnimation(getActivity(), enterAnim);
        if (flag && aimation != null)
        {
            aimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    onEnterAnimationEnd();
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationStart(Animation animation)
                {
                }
            });
        }
        return aimation;
    }

    /** Hides the soft keyboard of the page's window. */
    protected void dismissKeyboard()
    {
        if (getActivity() != null && rootView != null)
        {
            android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager) getActivity().getSystemService("input_method");
            manager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    /** Loads the page's content once its views are built. */
    protected void initData()
    {
    }

    /**
     * Hook that runs after the enter animation ends; it does nothing by default.
     */
    protected void onEnterAnimationEnd()
    {
    }

    @Override
    public void onResume()
    {
        // Scroll listeners are rebound on every resume, after the base class has resumed.
        super.onResume();
        bindScrollListeners();
    }

    /**
     * Shows a dialog with an empty title, the logged-out message and a "got it" button. Tapping
     * the button closes the dialog and replaces the page in R.id.vfrag with a new login page, with
     * no back-stack entry.
     */
    private void showLogoutDialog()
    {

        DialogUtils.showDialog(getActivity(), "", WAApplication.instance.getResources().getString(R.string.Qobuz_account_has_logout), WAApplication.instance.getResources().getString(R.string.ihr_got_it), new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                DialogUtils.dismissDialog();
                QobuzLoginFragment qobuzloginfragment = new QobuzLoginFragment();
                FragmentHelper.replaceFragment(QobuzSongListFragment.this.getActivity(), R.id.vfrag, qobuzloginfragment, false);
            }
        }

        );
    }

    /**
     * The base class sees every event first. Only a LoginStatusEvent of type Type_Login_Status is
     * handled here. A logged-out status posts the dialog through handler, and a logged-in status
     * does nothing.
     */
    @Override
    public void update(Observable observable, Object obj)
    {
        final LoginStatus status;
        super.update(observable, obj);
        if (!(obj instanceof LoginStatusEvent))
        {
            return;
        }
        LoginStatusEvent loginstatusevent = (LoginStatusEvent)obj;
        if (loginstatusevent.getType() == EventType.Type_Login_Status)
        {
            status = loginstatusevent.getStatus();
            // Consumes exactly one status event, whether it reports logged in or logged out, and
            // then clears itself.
            if (ignoreLoginStatus)
            {
                ignoreLoginStatus = false;
                return;
            }
            if (!status.loggedIn)
            {
                handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        showLogoutDialog();
                    }

                }
                );
                return;
            }
        }
    }

}
