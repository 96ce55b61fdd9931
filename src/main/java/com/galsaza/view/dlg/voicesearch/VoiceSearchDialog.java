/*
 * Runs a push-to-talk voice search for music inside a dialog: touches on the OK button are copied
 * into a background ListenThread, which once a second looks at the newest touch, starts
 * recognition on a press or move and calls recognizer.b() on a release or cancel. Recognizer
 * callbacks arrive through recognizerListener and switch which of the four layer views is visible
 * by posting to handler, so view changes run on the thread that built the dialog. A result is
 * parsed by SemanticParser into artist and songname; if either is non-empty the success layer
 * shows and two seconds later the dialog closes, notifies PlayerUpdateNotifier and saves a history
 * entry. show() starts a fresh ListenThread each time, and dismiss() stops it and calls c(), b()
 * and d() on the recognizer.
 */
package com.galsaza.view.dlg.voicesearch;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.UnderstanderResult;
import com.iflytek.cloud.d_2;
import com.iflytek.cloud.h;
import com.iflytek.cloud.i;
import com.galsaza.api.SearchHistoryStore;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.ResultInfo;
import com.galsaza.model.c.PlayerUpdateNotifier;

import java.util.Map;

public class VoiceSearchDialog extends Dialog {
    /**
     * Samples touch state instead of reacting to each event: updateEvent runs on the touch thread
     * and run() on this thread, and both read and write lastEvent, startTime and listenType only
     * while holding this object's lock. Because only the newest event survives each one-second
     * tick, a press released within the same tick is seen only as ACTION_UP, so beginListening is
     * not called for it.
     */
    private class ListenThread extends Thread {
        private boolean running = true;
        private MotionEvent lastEvent = null;
        private long startTime = 0;
        /**
         * True from the tick that saw a press or move until the tick that sees a release, so a
         * held button starts recognition once even though ACTION_MOVE events keep arriving.
         */
        private boolean started = false;
        private ListenType listenType = ListenType.LISTEN_UNKNOWN;
        /**
         * Set by finishWithResult so ticks are skipped while the success layer is on screen;
         * lastEvent is left as it was meanwhile.
         */
        public boolean suspended = false;

        public void launch() {
            start();
        }

        /**
         * interrupt() wakes the one-second sleep, and the catch breaks out of the loop, so the
         * thread ends without waiting out the rest of the tick.
         */
        public void stopListening() {
            running = false;
            interrupt();
        }

        /**
         * Keeps its own copy via MotionEvent.obtain, recycling the previous copy, because the
         * event handed to onTouch belongs to the caller; startTime is set only on the first event
         * after a reset.
         */
        public synchronized void updateEvent(MotionEvent event, ListenType type) {
            if(listenType!=type){listenType=type;}
            if (lastEvent != null) {
                lastEvent.recycle();
            }
            lastEvent = MotionEvent.obtain(event);
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
        }

        public void setSuspended(boolean b) {
            suspended = b;
        }

        public synchronized ListenType getListenType() {
            return listenType;
        }

        public void run() {
            super.run();
            while (running) {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }

                if (suspended) {
                    continue;
                }

                // -1 marks a tick with no pending event, in which case nothing below runs.
                int action = -1;
                ListenType type;
                synchronized (this) {
                    if (lastEvent != null) {
                        action = lastEvent.getAction();
                        // A release or cancel is consumed under the lock: the copy is recycled and
                        // the type goes back to LISTEN_UNKNOWN, while action and type are kept in
                        // locals for use after the lock is released.
                        if (action == MotionEvent.ACTION_CANCEL
                                || action == MotionEvent.ACTION_UP) {
                            lastEvent.recycle();
                            lastEvent = null;
                            startTime = 0;
                            listenType = ListenType.LISTEN_UNKNOWN;
                        }
                    }
                    type = listenType;
                }
                // The recognizer calls below run outside the lock, so updateEvent on the touch
                // thread is not held waiting for them.
                if (action != -1) {
                    if (action == MotionEvent.ACTION_DOWN
                            || action == MotionEvent.ACTION_MOVE) {
                        if (!started) {
                            started = true;
                            // beginListening runs on this background thread; its view changes
                            // still reach the UI because each show method posts to handler.
                            beginListening(type);
                        }
                    } else if (action == MotionEvent.ACTION_CANCEL
                            || action == MotionEvent.ACTION_UP) {
                        started = false;
                        if (recognizer != null) {
                            recognizer.b();
                        }
                    }
                }
            }
        }
    }

    /**
     * listenLayer serves both the hint and wave states, which differ only in whether playHint or
     * waveBox is visible.
     */
    LinearLayout listenLayer;
    LinearLayout recognizeLayer;
    FrameLayout failureLayer;
    LinearLayout successLayer;

    /**
     * Becomes LISTEN_MUSIC on the first touch and is read by finishWithResult to decide whether to
     * notify and save history.
     */
    ListenType listenType = ListenType.LISTEN_UNKNOWN;
    ListenThread listenThread;

    /**
     * Created with the constructing thread's looper, so runnables posted from ListenThread or from
     * recognizer callbacks run on that thread.
     */
    final Handler handler = new Handler();

    // inner controls
    TextView titleView;
    Button okButton;
    ImageView voiceImage;
    TextView resultText;
    VoiceWaveView waveView;
    View waveBox;
    View playHint;
    TextView failureTitle;

    // recognizer
    h recognizer = null;
    private i recognizerListener = new i() {

        @Override
        public void b() {
            showWaveState();
        }

        @Override
        public void a(d_2 error) {
            showError(error);
        }

        @Override
        public void a() {
            showRecognizingState();
        }

        @Override
        public void a(int enegry) {
            // The value is passed with a maximum of 30, so VoiceWaveView reveals value times
            // bitmap height divided by 30 rows of its bitmap.
            waveView.setVoiceStrength(enegry, 30);
        }

        @Override
        public void a(UnderstanderResult result) {
            Map<String, String> data = parseResult(result);
            String artist = data.get("artist");
            String songname = data.get("songname");
            boolean isOk = false;

            // A result counts only if artist or songname is non-empty; SemanticParser copies the
            // raw text into artist when no slot matched, so a reply with a non-empty text field
            // and no slots still passes.
            if (artist != null && artist.length() > 0) {
                isOk = true;
            }
            if (songname != null && songname.length() > 0) {
                isOk = true;
            }

            if (!isOk) {
                String error = WAApplication.instance
                        .getString(R.string.voice_search_failure_hint);
                showFailure(error);
            } else {
                // Example: artist A and songname B display as A, a tab, then B; songname alone
                // shows a tab then B. The tab-prefixed songname is also what finishWithResult
                // receives, and saveSearchHistory trims it away.
                if (artist == null) {
                    artist = "";
                }
                if (songname == null) {
                    songname = "";
                } else {
                    songname = "\t" + songname;
                }
                String str = artist + songname;
                resultText.setText(str);
                finishWithResult(data, artist, songname);
            }
        }

        @Override
        public void a(int eventType, int param1, int param2, Bundle extras) {
        }
    };

    private com.iflytek.cloud.a_2 initListener = new com.iflytek.cloud.a_2() {
        @Override
        public void a(int code) {
        }
    };

    /**
     * Window features must be requested before setContentView, and the transparent ColorDrawable
     * replaces the default dialog background. bindViews creates the recognizer and bindLayers
     * finds the layers before setupTouchListener, so both exist when the first touch arrives.
     */
    public VoiceSearchDialog(Context context) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable());
        setContentView(R.layout.voice_dialog);

        bindViews(context);
        bindLayers(context);
        setupTouchListener();

        setCanceledOnTouchOutside(true);
    }

    /**
     * Puts the layers back in the hint state for the next show() and then stops the listen thread
     * and calls c(), b() and d() on the recognizer; the hint change is posted, so it runs after
     * dismiss returns.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        showHintState();
        releaseResources();
    }

    /**
     * A Thread can be started only once, so each show() stops any previous ListenThread and
     * launches a new one.
     */
    @Override
    public void show() {
        super.show();
        if (listenThread != null) {
            listenThread.stopListening();
        }
        listenThread = new ListenThread();
        listenThread.launch();
    }

    /**
     * The recognizer is created with h.a here and the stored settings are read once, when the
     * dialog is constructed.
     */
    private void bindViews(Context context) {
        titleView = (TextView) findViewById(R.id.vtitle);
        okButton = (Button) findViewById(R.id.vok);
        voiceImage = (ImageView) findViewById(R.id.vvoice_img);
        resultText = (TextView) findViewById(R.id.vvoice_results);
        waveView = (VoiceWaveView) findViewById(R.id.vvoice_rect);

        // init recognizer
        recognizer = h.a(context, initListener);
        UnderstanderSettings.applyRecognizerParams(getContext(), recognizer);
    }

    /**
     * Ends with showHintState so a new dialog opens on the hint layer.
     */
    private void bindLayers(Context context) {
        listenLayer = (LinearLayout) findViewById(R.id.vvoice_layerA);
        recognizeLayer = (LinearLayout) findViewById(R.id.vvoice_layerB);
        failureLayer = (FrameLayout) findViewById(R.id.vvoice_layerC);
        successLayer = (LinearLayout) findViewById(R.id.vvoice_layerD);
        waveBox = findViewById(R.id.vvoice_wavebox);
        playHint = findViewById(R.id.vvoice_playhint);
        failureTitle = (TextView) findViewById(R.id.vvoice_failure_title);

        showHintState();
    }

    private void showHintState() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listenLayer.setVisibility(View.VISIBLE);
                recognizeLayer.setVisibility(View.INVISIBLE);
                failureLayer.setVisibility(View.INVISIBLE);
                successLayer.setVisibility(View.INVISIBLE);
                waveBox.setVisibility(View.INVISIBLE);
                playHint.setVisibility(View.VISIBLE);
            }
        });

    }

    private void showWaveState() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listenLayer.setVisibility(View.VISIBLE);
                playHint.setVisibility(View.INVISIBLE);
                waveBox.setVisibility(View.VISIBLE);
                recognizeLayer.setVisibility(View.INVISIBLE);
                failureLayer.setVisibility(View.INVISIBLE);
                successLayer.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void showRecognizingState() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playHint.setVisibility(View.INVISIBLE);
                listenLayer.setVisibility(View.INVISIBLE);
                recognizeLayer.setVisibility(View.VISIBLE);
                failureLayer.setVisibility(View.INVISIBLE);
                successLayer.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void showFailure(String failure) {
        final String mfailure = failure;
        handler.post(new Runnable() {
            @Override
            public void run() {
                playHint.setVisibility(View.INVISIBLE);
                listenLayer.setVisibility(View.INVISIBLE);
                recognizeLayer.setVisibility(View.INVISIBLE);
                failureLayer.setVisibility(View.VISIBLE);
                successLayer.setVisibility(View.INVISIBLE);

                failureTitle.setText(mfailure);
                // Example: an error at time zero shows the failure text until about two seconds
                // later, then the hint layer returns, ready for another press.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showHintState();
                    }
                }, 2000);
            }
        });
    }

    private void showSuccessState() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playHint.setVisibility(View.INVISIBLE);
                listenLayer.setVisibility(View.INVISIBLE);
                recognizeLayer.setVisibility(View.INVISIBLE);
                failureLayer.setVisibility(View.INVISIBLE);
                successLayer.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupTouchListener() {
        okButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Every event is forwarded. While the thread's type is LISTEN_UNKNOWN, the
                // forwarded event sets it to LISTEN_MUSIC.
                if (listenThread != null) {
                    if (listenThread.getListenType() == ListenType.LISTEN_UNKNOWN) {
                        listenType = ListenType.LISTEN_MUSIC;
                    }
                    listenThread.updateEvent(ev, listenType);
                }
                // Returning false lets the button's own onTouchEvent still run, which keeps the
                // later MOVE and UP events of the gesture coming to this listener.
                return false;
            }
        });

    }

    /**
     * a(recognizerListener) returns a code; a non-zero code is wrapped in a d_2 and shown through
     * the same mapping as callback errors, while zero moves to the wave state.
     */
    private void startRecognition() {
        int ret = recognizer.a(recognizerListener);
        if (ret != 0) {
            showError(new d_2(ret));
        } else {
            showWaveState();
        }
    }

    /**
     * Stores the sampled type in the dialog field that finishWithResult reads later, and calls c()
     * then b() on the recognizer before startRecognition.
     */
    private void beginListening(ListenType type) {
        listenType = type;
        if (recognizer != null) {
            recognizer.c();
            recognizer.b();
        }
        startRecognition();
    }

    private void releaseResources() {
        if (listenThread != null) {
            listenThread.stopListening();
        }

        if (recognizer != null) {
            recognizer.c();
            recognizer.b();
            recognizer.d();
        }
    }

    /**
     * a() on the result supplies the JSON string; a parse failure yields an empty map, which the
     * result callback treats as no match.
     */
    private Map<String, String> parseResult(UnderstanderResult result) {
        return SemanticParser.parseSemantic(result.a());
    }

    /**
     * Suspends the listen thread so ticks stop acting on touches during the 2000 ms success
     * display; if listenThread is null only the success layer is shown and the dialog stays open.
     */
    private void finishWithResult(final Map<String, String> result,
            final String artist, final String songname) {
        showSuccessState();
        if (listenThread != null) {
            listenThread.setSuspended(true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    // dismiss runs first, so the thread is stopped and the recognizer released
                    // before the search is sent. Only LISTEN_MUSIC sends the result map to
                    // PlayerUpdateNotifier and saves history; LISTEN_BOOK and LISTEN_UNKNOWN stop
                    // after dismiss.
                    if (listenType == ListenType.LISTEN_BOOK) {
                    } else if (listenType == ListenType.LISTEN_MUSIC) {
                        PlayerUpdateNotifier.getInstance().notifySearchMusics(
                                result);
                        saveSearchHistory(artist, songname);
                    }
                }
            }, 2000);
        }
    }

    /**
     * Every code ends in showFailure, so each error shows for two seconds before the hint layer
     * returns; codes other than 20006, 10114 and 10205 share the unknown-error string.
     */
    private void showError(d_2 speechError) {
        int error = speechError.a();
        String errorStr = null;
        if (20006 == error) {
            errorStr = WAApplication.instance
                    .getString(R.string.voice_search_error_recordpermission);
        } else if (10114 == error || 10205 == error) {
            errorStr = WAApplication.instance
                    .getString(R.string.voice_search_error_network);
        } else {
            errorStr = WAApplication.instance
                    .getString(R.string.voice_search_error_unknown);
        }
        if (null != errorStr) {
            showFailure(errorStr);
        }
    }


    //搜索历史存储
    public void saveSearchHistory(String artist, String songname) {
        String artistsong;
        // Builds the history text from the trimmed non-empty parts, joined by one space when both
        // exist. Example: artist A and songname tab-B give A B, songname alone gives B, and both
        // empty saves nothing.
        if (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(songname)) {
            artistsong = artist.trim() + " " + songname.trim();
        } else if (TextUtils.isEmpty(artist) && !TextUtils.isEmpty(songname)) {
            artistsong = songname.trim();
        } else if (!TextUtils.isEmpty(artist) && TextUtils.isEmpty(songname)) {
            artistsong = artist.trim();
        } else {
            return;
        }

        ResultInfo ri = new ResultInfo();
        ri.searchText = artistsong;
        // A new SearchHistoryStore is created for each save, and the entry's timestamp is the
        // moment of saving.
        ri.timestamp = System.currentTimeMillis();
        ri.source = "ttpod_search";
        SearchHistoryStore shs = new SearchHistoryStore();
        shs.save(ri);
    }

}
