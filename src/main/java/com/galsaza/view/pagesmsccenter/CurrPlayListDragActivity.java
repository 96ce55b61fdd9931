/*
 * Shows the current device's play queue in a drag-and-sort list where the user can play, remove,
 * reorder or clear songs. onResume posts refresh, which takes one of three paths: a Spotify path
 * that only adds a header row and rebuilds the adapter, an unsupported-source path that empties
 * the list, or loadQueue, which fetches the queue and posts every UI change to the shared handler.
 * The songs list holds the order on screen and the queue list holds the speaker's order, and both
 * hold the same song objects. Row positions from the adapter, taps, drags and removals index
 * songs, and queue.indexOf turns a song into its device index. The activity observes
 * MusicSourceManager from onCreate until onDestroy and reloads when a queue-change event carries
 * the selected device's uuid.
 */
package com.galsaza.view.pagesmsccenter;

import config.AppConfig;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.skin.DrawableUtils;
import com.views.view.dslv.back.DragSortListView;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayQueueEvent;
import com.galsaza.model.PlayQueueRequest;
import com.galsaza.model.PlayerState;
import com.galsaza.model.menu.EventMessage;
import com.galsaza.model.menu.EventType;
import com.galsaza.model.menu.MusicSourceManager;
import com.galsaza.service.DeviceController;
import com.galsaza.service.PlaybackService;
import com.galsaza.service.PlaylistCallbacks.DlnaCallback;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.menu.PlaylistMenu;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.support.b.a.b.c.c_2;
import org.teleal.cling.support.b.a.e.b_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Observer of MusicSourceManager events. All list, button and dialog updates run on the handler
 * declared below.
 */
public class CurrPlayListDragActivity extends Activity implements Observer {

    private ImageView moreIcon;
    private ImageView backIcon;
    private TextView titleText;
    /**
     * Shown when the source has no playlist support or the fetched list is empty, and hidden once
     * rows exist.
     */
    private TextView emptyText = null;
    private DragSortListView listView;
    // message 1 applies the current edit mode to the edit button and drag state
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (editMode) {
                    editButton.setText(resources.getString(R.string.global_confirm));
                    listView.setDragEnabled(true);
                } else {
                    editButton.setText(resources.getString(R.string.Edit));
                    listView.setDragEnabled(false);
                }
            }
        }

    };

    /**
     * Replaced on every createAdapter call. notifyDataSetChanged elsewhere therefore acts on
     * whichever adapter is currently attached to listView.
     */
    private BaseAdapter adapter = null;
    /**
     * Rows of the list in on-screen order. A drag changes this order only, and every adapter
     * callback indexes into it.
     */
    private List<AlbumInfo> songs = new ArrayList<AlbumInfo>();
    /** The songs in the speaker's order; a drag reorders only songs, so rows are found here. */
    private List<AlbumInfo> queue = new ArrayList<AlbumInfo>();
    /**
     * Set only on the Spotify path of refresh. It becomes the playlist menu's title and part of
     * its key.
     */
    private String currentTitle = "";
    private Resources resources = null;
    /**
     * 1-based index of the playing row taken from the fetched playlist. Values of 0 or below, or
     * above songs.size(), make the adapter colour every row that matches the device's current
     * track.
     */
    private int playingPosition = 0;

    /**
     * Toggled by the edit button. Message 1 on the handler turns it into the button label and the
     * drag-enabled state.
     */
    private boolean editMode = false;

    RelativeLayout headerLayout1;
    RelativeLayout headerLayout2;
    RelativeLayout panelLayout2;
    LinearLayout panelLayout3;
    TextView countText;
    ImageView modeIcon;
    Button clearButton;
    Button editButton;
    ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_curr_playlist_drag);
        // Registration here pairs with deleteObserver in onDestroy, so events reach the activity
        // only during that span.
        MusicSourceManager.getInstance().addObserver(this);

        // initViews must run first, because bindListeners attaches click listeners to the views it
        // looks up.
        initViews();
        bindListeners();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posting rather than calling makes refresh run after onResume returns. A pending post is
        // dropped if loadQueue's success callback clears the handler first.
        handler.post(refreshTask);
    }

    @Override
    protected void onDestroy() {
        MusicSourceManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /**
     * Rebuilds the list for the current device's track source. It returns early without a device.
     * The Spotify path reuses songs as they are, while other sources either empty the list or
     * start an asynchronous fetch.
     */
    public void refresh() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        // Without a selected device nothing on screen changes, so the previous rows stay.
        if (deviceItem == null) {
            return;
        }
        PlayerState playerState = deviceItem.playerState;

        // Both comparisons ignore case but need an exact match, so a source of "spotify" qualifies
        // while "SPOTIFY-X" does not.
        if (playerState.getTrackSource().toUpperCase().equals("SPOTIFY")
                || playerState.getTrackUri().toUpperCase().equals("SPOTIFY")) {
            // AppConfig.hideMoreIcon keeps the playlist menu entry hidden even for Spotify.
            if (AppConfig.hideMoreIcon) {
                this.moreIcon.setVisibility(View.INVISIBLE);
            } else {
                this.moreIcon.setVisibility(View.VISIBLE);
            }

            currentTitle = deviceItem.playerState.albumInfo.title;

            TextView header = new TextView(this);
            header.setText(currentTitle);
            header.setPadding(15, 15, 15, 15);
            header.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            header.setTextColor(WAApplication.instance.getResources().getColor(R.color.song_title_fg));
            header.setSingleLine();
            header.setBackgroundResource(R.drawable.select_libg);
            header.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.ts_bigger));
            Drawable leftDrawable = WAApplication.instance.getResources().getDrawable(
                    R.drawable.icon_current_playqueue_spotify);
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            header.setCompoundDrawables(leftDrawable, null, null, null);
            // The header is added only when none exists, so repeated refreshes do not stack
            // headers. Once a header exists, every list position is one above its row in songs.
            if (listView.getHeaderViewsCount() == 0)
                listView.addHeaderView(header);
            // This path neither clears nor fetches songs, so the rows are whatever the list held
            // before.
            listView.setAdapter(this.createAdapter());

            // SPOTIFY
        } else {
            this.moreIcon.setVisibility(View.INVISIBLE);

            // Three names must match exactly with case, while QPLAY matches in any case. For
            // example "qplay" is supported but "songlist-local" is not.
            boolean supportPlaylist = playerState.getTrackSource().equals("SONGLIST-LOCAL") ? true : false;
            supportPlaylist |= playerState.getTrackSource().equals("SONGLIST-LOCAL_TF") ? true : false;
            supportPlaylist |= playerState.getTrackSource().equals("SONGLIST-NETWORK") ? true : false;
            supportPlaylist |= playerState.getTrackSource().toUpperCase().equals("QPLAY") ? true
                    : false;

            // NOT SUPPORT
            if (!supportPlaylist) {
                // Count shows zero and both buttons are disabled, so clear and edit cannot act on
                // an empty list.
                countText.setText(String.format(resources.getString(R.string.my_music_account_shou), "0"));
                clearButton.setEnabled(false);
                editButton.setEnabled(false);
                emptyText.setVisibility(View.VISIBLE);
                if (songs != null) {
                    songs.clear();
                }
                // A new adapter over the just-cleared list removes the old rows from view.
                listView.setAdapter(this.createAdapter());

                return;
            }

            emptyText.setVisibility(View.INVISIBLE);
            if (songs != null) {
                songs.clear();
            }
            // Old rows are cleared before the fetch so they are not shown under the loading
            // indicator. The fetch callbacks fill the list again.
            listView.setAdapter(this.createAdapter());

            // The loading indicator shown here is hidden in both the success and error callbacks
            // of loadQueue.
            WAApplication.instance.showLoading(this, true, getString(R.string.pleasewait));
            loadQueue();
        }
    }

    /**
     * Fetches the device queue through PlaybackService.fetchQueue and then fills songs and queue.
     * It is called from refresh and from queue-change events. All view updates are posted to the
     * handler.
     */
    private void loadQueue() {
        PlaybackService.fetchQueue(false, new DeviceController.PlaylistCallback() {
            @Override
            public void onSuccess(final c_2 playlist) {
                // Every pending runnable and message on this handler is dropped here, including a
                // queued refreshTask or edit-mode message 1, before the result is posted. Message 1
                // is sent again so the current edit mode is still applied.
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessage(1);

                // The indicator is hidden before the posted runnable fills the list.
                WAApplication.instance.showLoading(CurrPlayListDragActivity.this, false, null);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null playlist and an empty one get the same treatment: count zero,
                        // cleared rows, and clear and edit disabled.
                        if (playlist == null) {
                            countText.setText(String.format(
                                    resources.getString(R.string.my_music_account_shou), "0"));

                            if (songs != null) {
                                songs.clear();
                            }
                            adapter.notifyDataSetChanged();

                            clearButton.setEnabled(false);
                            editButton.setEnabled(false);
                            return;
                        }

                        if (playlist.a.size() <= 0) {
                            countText.setText(String.format(
                                    resources.getString(R.string.my_music_account_shou), "0"));

                            if (songs != null) {
                                songs.clear();
                            }
                            adapter.notifyDataSetChanged();

                            clearButton.setEnabled(false);
                            editButton.setEnabled(false);
                            return;
                        }

                        try {
                            // A value that cannot be parsed falls back to 0. The adapter reads 0
                            // as no known position and highlights by track match alone.
                            playingPosition = Integer.parseInt(playlist.p);
                        } catch (Exception ex) {
                            playingPosition = 0;
                        }
                        if (songs != null) {
                            songs.clear();
                        } else {
                            songs = new ArrayList<AlbumInfo>();
                        }

                        for (int i = 0; i < playlist.a.size(); i++) {
                            AlbumInfo info = playlist.a.get(i);
                            // The queue name on each song is what playSong receives, and playTrack
                            // checks it for SPOTIFY.
                            info.queueName = playlist.j;
                            songs.add(info);
                        }
                        // The snapshot is taken before any drag, so later indexOf lookups give the
                        // speaker's order. For example, after songs becomes [B, A], queue is still
                        // [A, B] and A still maps to device index 0.
                        queue = new ArrayList<AlbumInfo>(songs);

                        if (songs.size() <= 0) {
                            emptyText.setVisibility(View.VISIBLE);
                            clearButton.setEnabled(false);
                            editButton.setEnabled(false);
                        } else {
                            emptyText.setVisibility(View.GONE);
                            clearButton.setEnabled(true);
                            editButton.setEnabled(true);
                        }

                        // Plural string for more than one song, singular for zero or one.
                        if (songs.size() > 1) {
                            countText.setText(String.format(
                                    resources.getString(R.string.my_music_account_shous), "" + songs.size()));
                        } else {
                            countText.setText(String.format(
                                    resources.getString(R.string.my_music_account_shou), "" + songs.size()));
                        }

                        listView.setAdapter(createAdapter());

                        Log.i("AUDIO-UI", "selection: " + findPlayingIndex());
                        // findPlayingIndex returns 0 when nothing matches, so an unknown track
                        // scrolls to the top.
                        listView.setSelection(findPlayingIndex());
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (songs != null) {
                            songs.clear();
                        }
                        adapter.notifyDataSetChanged();
                        countText.setText(String.format(resources.getString(R.string.my_music_account_shou), "0"));
                        editButton.setEnabled(false);
                        clearButton.setEnabled(false);
                    }
                });
                // Unlike in onSuccess, the indicator is hidden right away rather than from a
                // posted runnable.
                WAApplication.instance.showLoading(CurrPlayListDragActivity.this, false, null);
            }
        });
    }

    /**
     * Looks up every view, wires the drag-sort listeners and leaves dragging off until edit mode
     * is turned on.
     */
    public void initViews() {
        // Resources come from the application instance and are shared by the string and colour
        // lookups across the activity.
        resources = WAApplication.instance.getResources();

        moreIcon = (ImageView)findViewById(R.id.iv_more);
        backIcon = (ImageView)findViewById(R.id.iv_back);
        titleText = (TextView)findViewById(R.id.iv_title);
        emptyText = (TextView)findViewById(R.id.emtpy_textview);
        listView = (DragSortListView)findViewById(R.id.dslvList);
        // The more icon stays hidden until refresh decides whether the Spotify menu applies.
        moreIcon.setVisibility(View.GONE);

        headerLayout1 = (RelativeLayout) findViewById(R.id.vheader1);
        headerLayout2 = (RelativeLayout) findViewById(R.id.vheader2);
        panelLayout3 = (LinearLayout) findViewById(R.id.relayout3);
        panelLayout2 = (RelativeLayout) findViewById(R.id.relayout2);
        countText = (TextView) findViewById(R.id.tv_num);
        modeIcon = (ImageView) findViewById(R.id.iv_mode);
        clearButton = (Button) findViewById(R.id.btn_clear);
        editButton = (Button) findViewById(R.id.btn_edit);

        titleText.setText(getString(R.string.title_playing).toUpperCase());
        listView.setDropListener(this.dropListener);
        listView.setRemoveListener(this.removeListener);
        listView.setDragEnabled(false);

        updateModeIcon();
    }

    /**
     * Sets the play-mode icon from the device's mode number. Modes 2 and 3 share the shuffle icon,
     * and any value above 3 or below 0 falls back to loop-list. It is called only from initViews,
     * so the icon reflects the mode at creation time.
     */
    private void updateModeIcon() {
        int currentMode = 0;

        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            return;
        }
        PlayerState playerState = deviceItem.playerState;

        currentMode = playerState.getPlayMode();

        switch (currentMode) {
            case 0:
                Drawable img = DrawableUtils.getDrawable(WAApplication.instance, 0,
                        "audioplay_currlist_looplist");
                // A missing skin drawable leaves the icon's current background in place.
                if (img != null)
                    modeIcon.setBackgroundDrawable(img);
                break;
            case 1:
                Drawable img1 = DrawableUtils.getDrawable(WAApplication.instance, 0,
                        "audioplay_currlist_loopsingle");
                if (img1 != null)
                    modeIcon.setBackgroundDrawable(img1);
                break;
            case 2:
                Drawable img2 = DrawableUtils.getDrawable(WAApplication.instance, 0,
                        "audioplay_currlist_shuffle");
                if (img2 != null)
                    modeIcon.setBackgroundDrawable(img2);
                break;
            case 3:
                Drawable img3 = DrawableUtils.getDrawable(WAApplication.instance, 0,
                        "audioplay_currlist_shuffle");
                if (img3 != null)
                    modeIcon.setBackgroundDrawable(img3);
                break;
            default:
                Drawable imgDefault = DrawableUtils.getDrawable(WAApplication.instance,
                        0, "audioplay_currlist_looplist");
                if (imgDefault != null)
                    modeIcon.setBackgroundDrawable(imgDefault);
                break;
        }

    }

    /**
     * Asks before clearing the whole queue. Any dialog still showing is dismissed first, so only
     * one is open at a time.
     */
    private void showClearDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        confirmDialog = new ConfirmDialog(this, R.style.CustomDialog);
        confirmDialog.show();
        confirmDialog.setTitleText("");
        confirmDialog.setMessage(resources.getString(R.string.Clear_Queue));
        confirmDialog.setTitleColor(R.color.white);
        confirmDialog.setCancelButton(resources.getString(R.string.global_cancel), resources.getColor(R.color.gray));
        confirmDialog.setConfirmButton(resources.getString(R.string.Clear), resources.getColor(R.color.white));
        confirmDialog.setCancelVisible(true);
        confirmDialog.setCanceledOnTouchOutside(false);

        confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                confirmDialog.dismiss();

                WAApplication.instance.showLoading(CurrPlayListDragActivity.this, true,
                        resources.getString(R.string.pleasewait));
                // Device indexes are 1-based and inclusive, so 1 to songs.size() covers every
                // song. With 5 songs the range is 1 to 5.
                PlaybackService.removeQueueItems(1, songs.size(), new DlnaCallback() {
                    @Override
                    public void onSuccess(Map stateVars) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showLoading(CurrPlayListDragActivity.this, false, null);

                                if (songs != null) {
                                    songs.clear();
                                }
                                adapter.notifyDataSetChanged();

                                countText.setText(String.format(resources.getString(R.string.my_music_account_shou),
                                        "0"));

                                // After a clear the screen closes instead of showing an empty
                                // list.
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        WAApplication.instance.showLoading(CurrPlayListDragActivity.this, false, null);
                    }
                });
            }

            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Wires the buttons and row taps. clearButton, editButton and moreIcon must already be set by
     * initViews.
     */
    public void bindListeners() {
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });

        this.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before message 1 is sent, so the handler reads the new
                // value. The adapter is then refreshed so rows redraw.
                editMode = !editMode;

                handler.sendEmptyMessage(1);

                adapter.notifyDataSetChanged();
            }
        });

        this.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlaylistMenu();
            }
        });

        this.backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count header rows, so the header count is subtracted to get the index
                // into songs. With the Spotify header, position 1 becomes row 0, and a tap on the
                // header gives -1 and is ignored.
                int row = position - listView.getHeaderViewsCount();
                if (row >= 0)
                    playTrack(row);
            }
        });
    }

    public void initData() {
        prepareData();
    }

    /**
     * Opens the playlist menu, which only the more icon can trigger. The request passes the songs
     * list itself, marked as not editable and as a SPOTIFY source. Album art comes from the
     * device's current album info.
     */
    private void showPlaylistMenu() {
        if (adapter == null) {
            return;
        }

        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        PlayQueueRequest req = new PlayQueueRequest();
        req.context = this;
        req.anchorView = listView;
        req.albumId = 0L;
        req.url = "";
        req.title = currentTitle;
        req.startIndex = 0;
        req.totalCount = 0;
        req.coverUrl = currentDevice.playerState.albumInfo.albumArtUri;
        req.tracks = songs;
        // The key joins the title with a fresh id from PlayQueueRequest.createId.
        req.key = currentTitle + PlayQueueRequest.createId();
        req.source = "SPOTIFY";
        req.editable = false;

        PlaylistMenu pm = new PlaylistMenu();
        pm.show(req);
    }

    private void playTrack(int position) {
        // A row index at or past the end of songs does nothing. This covers a tap that arrives
        // after the list shrank.
        if (songs.size() <= position) {
            return;
        }

        if (songs.get(position).queueName.contains("SPOTIFY")) {

        } else {
            // The song's place in the speaker's queue, which a drag does not change. Header rows
            // are taken off the position before it reaches here, so rows and positions line up.
            PlaybackService.playSong(songs.get(position).queueName, queue.indexOf(songs.get(position)));
            // The screen closes right after the play request is sent, without waiting for any
            // result.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    /**
     * Builds a fresh adapter whose rows, count and items all read songs at call time, and stores
     * it in the adapter field. Item ids are plain positions, so they shift when rows move.
     */
    private BaseAdapter createAdapter() {
        adapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // New rows are inflated once and keep their subviews in a ViewHolder tag. Recycled
                // rows read the tag back instead of searching the layout again.
                if (convertView == null) {
                    holder = new ViewHolder();

                    convertView = LayoutInflater.from(CurrPlayListDragActivity.this).inflate(
                            R.layout.item_curr_queue, null);
                    holder.coverView = (ImageView)convertView.findViewById(R.id.iv_icon);
                    holder.titleView = (TextView)convertView.findViewById(R.id.vsong_name);
                    holder.artistView = (TextView)convertView.findViewById(R.id.vsinger_name);
                    holder.durationView = (TextView)convertView.findViewById(R.id.vduration);
                    holder.removeButton = (ImageView)convertView.findViewById(R.id.click_remove);
                    holder.dragHandle = (ImageView)convertView.findViewById(R.id.drag_handle);
                    holder.container = (RelativeLayout)convertView.findViewById(R.id.list_display_view_container);
                    holder.rootView = convertView;

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder)convertView.getTag();
                }

                holder.removeButton.setBackgroundResource(R.drawable.select_icon_search_del_history);

                // The theme is applied on every bind, so recycled rows pick it up too.
                ViewUtils.applyTheme((ViewGroup)convertView);
                AlbumInfo item = songs.get(position);
                holder.titleView.setText(item.title);
                holder.artistView.setText(item.artist + "-" + item.album);

                // Durations are in milliseconds. 0 and 1 count as unknown and show blank. 215000
                // ms is passed on as 215 seconds.
                if (item.duration != 0L && item.duration != 1L)
                    holder.durationView.setText(ModelUtil.toTimeString(item.duration / 1000L));
                else
                    holder.durationView.setText("");

                // Without a device, the row returns before its title colour and cover are set, so
                // a recycled row keeps the old ones.
                if (WAApplication.instance.currentDevice == null) {
                    return convertView;
                }
                PlayerState playerState = WAApplication.instance.currentDevice.playerState;
                String artitst = playerState.albumInfo.artist;
                String album = playerState.albumInfo.album;
                String title = playerState.albumInfo.title;
                int fgColor = WAApplication.instance.getResources().getColor(R.color.song_title_fg);
                // Only a row whose title, album and artist all equal the device's current track
                // can be highlighted. If playingPosition is 3, only row 2 among the matches gets
                // the highlight colour; if it is 0 or out of range, every matching row does.
                if (title.equals(item.title) && album.equals(item.album) && artitst.equals(item.artist)) {
                    if (playingPosition <= 0 || playingPosition > songs.size()) {
                        holder.titleView.setTextColor(fgColor);
                    } else {
                        if (position == playingPosition - 1) {
                            holder.titleView.setTextColor(fgColor);
                        } else {
                            holder.titleView.setTextColor(WAApplication.instance.getResources().getColor(
                                    R.color.white));
                        }
                    }
                } else {
                    holder.titleView.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
                }

                // All rows share one loading listener, so a cover fades in only the first time its
                // url loads anywhere in the list.
                ImageLoader.getInstance().displayImage(item.albumArtUri, holder.coverView, createDisplayOptions(),
                        imageLoadListener);

                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return songs.get(position);
            }

            @Override
            public int getCount() {
                return songs.size();
            }
        };

        return adapter;
    }

    /**
     * Cached subviews of one row, kept in the row view's tag.
     */
    static class ViewHolder {
        View rootView;

        ImageView coverView;
        TextView titleView;
        TextView artistView;
        TextView durationView;
        ImageView removeButton;
        ImageView dragHandle;
        RelativeLayout container;
    }

    /**
     * The same drawable serves for loading, empty url and failure. RGB_565 uses two bytes per
     * pixel instead of four, and IN_SAMPLE_INT decodes at a power-of-two reduced size where
     * possible.
     */
    protected DisplayImageOptions createDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(getStubImageRes())
                .showImageForEmptyUri(getEmptyImageRes())
                .showImageOnFail(getErrorImageRes())
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Placeholder resources are kept in overridable methods so a subclass can supply different
     * images.
     */
    protected int getStubImageRes() {
        return R.drawable.global_images;
    }

    protected int getEmptyImageRes() {
        return R.drawable.global_images;
    }

    protected int getErrorImageRes() {
        return R.drawable.global_images;
    }

    /**
     * One instance serves every adapter this activity creates, so its record of shown urls lasts
     * as long as the activity.
     */
    protected ImageLoadingListener imageLoadListener = new FadeInImageListener();

    // fades an image in only the first time its url is shown
    private static class FadeInImageListener extends SimpleImageLoadingListener {
        /**
         * Urls are only ever added here, one per distinct url that completes loading. The
         * synchronized wrapper makes each contains and add call atomic on its own.
         */
        final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView)view;
                // A cancelled or failed load passes a null bitmap and never reaches this check.
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    // The fade lasts 500 milliseconds.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedUrls.add(imageUri);
                }
            }
        }
    }

    /**
     * Finds the songs row whose playUri, trimmed, equals the device's album cover value, trimmed.
     * When the track uri equals b_2.b, that value is first combined with the device name. It
     * returns 0 when nothing matches, so row 0 also stands for not found. After a drop, that makes
     * playingPosition 1.
     */
    public int findPlayingIndex() {
        String trackUri = WAApplication.instance.currentDevice.playerState.getAlbumCover();

        if (WAApplication.instance.currentDevice.playerState.getTrackUri().equals(b_2.b)) {
            String deviceID = DeviceUtils.getDeviceName(WAApplication.instance);
            if (deviceID != null) {
                trackUri = StringUtils.combine(deviceID, trackUri);
            }
        }

        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).playUri.trim().equals(trackUri.trim())) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Removes one song from the device, then from both lists. If the removed song was playing, it
     * starts the next one. Nothing changes locally until the device reports success.
     */
    private void deleteSong(final int position) {
        WAApplication.instance.showLoading(CurrPlayListDragActivity.this, true, getString(R.string.pleasewait));
        // The device queue is addressed with 1-based inclusive indexes, so the song's place in
        // the speaker's queue plus one, as start and end, removes exactly that song.
        final int queueIndex = queue.indexOf(songs.get(position)) + 1;
        PlaybackService.removeQueueItems(queueIndex, queueIndex, new DlnaCallback() {
            @Override
            public void onSuccess(Map stateVars) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The song leaves queue before the next song is looked up. indexOf then
                        // gives that song's device index after the removal. For example, with
                        // queue [A, B, C], deleting playing B makes C's index 1.
                        queue.remove(songs.get(position));
                        boolean isCurrentPlayPosition = false;
                        // Every field compared below is checked for null first, so the equals
                        // calls that follow cannot fail on a missing value.
                        isCurrentPlayPosition =
                                WAApplication.instance.currentDevice.playerState.albumInfo != null
                                        && WAApplication.instance.currentDevice.playerState.albumInfo.creator != null
                                        && WAApplication.instance.currentDevice.playerState.albumInfo.album != null
                                        && WAApplication.instance.currentDevice.playerState.albumInfo.title != null
                                        && songs != null && songs.get(position) != null
                                        && songs.get(position).creator != null && songs.get(position).album != null
                                        && songs.get(position).title != null;
                        // A deleted song counts as playing when creator, album and title all equal
                        // the device's current album info.
                        if (isCurrentPlayPosition
                                && WAApplication.instance.currentDevice.playerState.albumInfo.creator
                                        .equals(songs.get(position).creator)
                                && WAApplication.instance.currentDevice.playerState.albumInfo.album
                                        .equals(songs.get(position).album)
                                && WAApplication.instance.currentDevice.playerState.albumInfo.title
                                        .equals(songs.get(position).title)) {
                            isCurrentPlayPosition = true;
                        } else
                            isCurrentPlayPosition = false;

                        // the removed song was playing: continue with the song that follows it
                        if (isCurrentPlayPosition) {
                            // queueSize is taken before songs.remove, so it still counts the
                            // deleted row. With 5 rows, deleting row 2 plays row 3, and deleting
                            // row 4 wraps to row 0. With one row nothing is played.
                            int queueSize = songs.size();
                            int p_index = -1;
                            int list_index = -1;
                            if (queueSize < 1)
                                list_index = p_index = -1;
                            else {
                                if (queueSize == 1) {
                                    list_index = p_index = -1;
                                } else {
                                    if (position == queueSize - 1) {
                                        list_index = p_index = 0;
                                    } else {
                                        p_index = position + 1;
                                        list_index = position;
                                    }
                                }
                            }
                            if (p_index > -1) {
                                try {
                                    // The song is addressed by its queue name and its index in the
                                    // reduced queue. Any failure is printed and the deletion
                                    // carries on.
                                    PlaybackService.playSong((songs.get(p_index)).queueName, queue.indexOf(songs.get(p_index)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        WAApplication.instance.showLoading(CurrPlayListDragActivity.this, false, null);

                        try {
                            String msg1 = getString(R.string.txt_msg_delete_song_success);
                            WAApplication.instance.showToast(CurrPlayListDragActivity.this, true, msg1);
                            // The row leaves songs only after the play request, so the indexes
                            // above still refer to the old list.
                            songs.remove(position);

                            if (songs != null && songs.size() > 1) {
                                countText.setText(String.format(
                                        resources.getString(R.string.my_music_account_shous), "" + songs.size()));
                            } else {
                                countText.setText(String.format(
                                        resources.getString(R.string.my_music_account_shou), "" + songs.size()));
                            }
                            if (songs == null || songs.size() <= 0) {
                                clearButton.setEnabled(false);
                                editButton.setEnabled(false);
                            }
                            // A new adapter and a fresh selection follow every successful delete.
                            // Clear and edit are disabled once no songs remain.
                            listView.setAdapter(createAdapter());
                            listView.setSelection(findPlayingIndex());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (songs.size() <= 0) {
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                WAApplication.instance.showLoading(CurrPlayListDragActivity.this, false, null);
                String msg1 = getString(R.string.txt_msg_delete_song_failed);
                WAApplication.instance.showToast(CurrPlayListDragActivity.this, true, msg1);
            }
        });
    }

    /**
     * Reorders rows on screen only. No device call is made and queue keeps its order, so taps and
     * deletes still reach the right device positions. playingPosition is reset to 1-based from the
     * playing row's new index. For example, a song found at row 2 after the move gives
     * playingPosition 3.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                if (songs != null && songs.size() > 0) {
                    AlbumInfo item = songs.get(from);
                    songs.remove(from);
                    adapter.notifyDataSetChanged();
                    songs.add(to, item);
                    int nextPlayIpd = findPlayingIndex();
                    playingPosition = nextPlayIpd + 1;
                    listView.setAdapter(createAdapter());

                    listView.setSelection(nextPlayIpd);
                }
            }
        }
    };

    /**
     * Swipe or click removal passes the row index to deleteSong. The row disappears only once the
     * device confirms.
     */
    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {

        @Override
        public void remove(int which) {
            if (songs != null && songs.size() > 0) {
                deleteSong(which);
            }
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof EventMessage) {
            handleEvent((EventMessage)data);
        }
    }

    private void handleEvent(EventMessage event) {
        // When a fragment hides, rows are redrawn on the handler without fetching again.
        if (event.getType() == EventType.TYPE_FRAGMENT_HIDE) {
            if (handler == null)
                return;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            });
        }

        if (event.getType() == EventType.TYPE_PLAYQUEUE_CHANGED) {
            if (event.getPayload() instanceof PlayQueueEvent) {
                try {
                    DeviceItem selectedDevice = WAApplication.instance.currentDevice;
                    PlayQueueEvent playQueueEvent = (PlayQueueEvent)event.getPayload();
                    // Only a change on the selected device reloads the queue. Any exception, such
                    // as from a missing device, is discarded and the list stays as it was.
                    if (selectedDevice.uuid.equals(playQueueEvent.getUuid())) {
                        loadQueue();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private void prepareData() {
    }
}
