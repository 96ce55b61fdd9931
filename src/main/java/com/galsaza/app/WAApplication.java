/*
 * Starts the app's shared services once per process and holds the state that screens and services
 * read through static fields and the static instance. onCreate first sets instance, then starts a
 * 3-second poll and then runs initServices, which opens the database and starts the device service
 * with its 5-second heartbeat and a broadcast receiver. After that it sets up DNS-SD, Bonjour
 * discovery and the image loader. While the app is in the foreground, the poll holds the Wi-Fi
 * multicast lock and sends any saved log ticket. Once the app has been in the background past a
 * timeout, the poll marks devices stale and drops the lock. exitApp stops these pieces and ends
 * the process.
 */
package com.galsaza.app;

import config.AppConfig;
import config.LibraryLoader;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.util.LruCache;

import com.b.a.a.a_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.github.druk.rxdnssd.RxDnssd;
import com.github.druk.rxdnssd.RxDnssdBindable;
import com.github.druk.rxdnssd.RxDnssdEmbedded;
import com.zentalia.statisticslibrary.StatisticConfigure;
import com.galsaza.api.AlbumArtLoader;
import com.galsaza.api.ApiWarmup;
import com.galsaza.api.AudioConfig;
import com.galsaza.api.alexa.AlexaApi;
import com.galsaza.feedback.upload.FeedbackStore;
import com.galsaza.feedback.upload.FeedbackTicket;
import com.galsaza.feedback.upload.LogUploader;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.api.feedback.setup.FeedbackContext;
import com.galsaza.quality.QualityPreferences;
import com.galsaza.api.skin.SkinContext;
import com.galsaza.api.skin.SkinPaths;
import com.galsaza.custom.ihome.cloud.DeviceCloudApi;
import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.custom.ihome.data.RequestParams;
import com.galsaza.custom.ihome.events.SourceNotifier;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.UpnpDeviceRegistry;
import com.galsaza.model.alexa.AmazonToken;
import com.galsaza.model.source.SourceListStore;
import com.galsaza.service.ControllerRegistry;
import com.galsaza.service.DeviceCache;
import com.galsaza.service.DeviceController;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.DeviceServiceListener;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.service.ServiceLauncher;
import com.galsaza.service.online_service.bonjour.BonjourBrowser2;
import com.galsaza.service.online_service.bonjour.BonjourHelper;
import com.galsaza.storage2.DatabaseHelper;
import com.galsaza.utils.AlarmScheduler;
import com.galsaza.utils.CoverCache;
import com.galsaza.utils.FontUtils;
import com.galsaza.utils.WifiUtils;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.view.dlg.LoadingDialog;
import com.galsaza.view.dlg.ToastDialog;
import com.galsaza.view.pagesmsccontent.floatingwindow.FloatingWindowService;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.b.a.a.d_2;
import org.b.a.a.f;
import org.ixletra.media.MediaServer;
import org.teleal.cling.android.AndroidUpnpService;

public class WAApplication extends Application {
    /**
     * Rewritten by the poll every 3 seconds from isAppInForeground; it starts true so nothing
     * treats the app as backgrounded before the first tick.
     */
    public static boolean isForeground = true;
    /**
     * Set once the background timeout expires; no code in this class sets it back to false.
     */
    public static boolean timedOut = false;
    private Timer pollTimer;
    /**
     * While true, releaseMulticastLock returns at once and the background poll branch returns
     * before its stale check, so the lock is held however long the app sits in the background.
     */
    public static boolean keepMulticastLock; // Keep MulticastLock
    private WifiManager.MulticastLock multicastLock;
    ConnectivityManager connectivityManager;
    private WifiManager wifiManager;
    /**
     * 56000 ms. With the 3-second poll, the stale check fires on the first background tick more
     * than 56 s after lastActiveTime, so at most about 59 s after the last foreground tick.
     */
    private final long timeoutMs = 1000 * 56;
    /**
     * Refreshed by every acquireMulticastLock call, which the poll makes on each foreground tick,
     * so it marks the last time the app was seen in the foreground.
     */
    private long lastActiveTime = System.currentTimeMillis();

    public static String currentTag;
    public static Credentials ihomeDevice;
    public static boolean initialized = false;
    public static ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<String, String>();
    public static boolean enabled = false;
    public static Resources resources = null;
    public static HashMap<String, String> stringCache = new HashMap<String, String>();
    /**
     * Upload gating: on connected foreground ticks the count runs 1, 2 (both return), then 3
     * exceeds 2, so the count resets to 0 and the upload proceeds. That is one attempt per three
     * ticks, about every 9 s.
     */
    private static int logTickCount = 0, logTickThreshold = 2;
    public static DeviceServiceListener serviceListener;

    public static String loadAudioImagesAction = "load_audio_images";
    public static String researchAudioImagesAction = "research_load_audio_images";
    public static String restartUpnpAction = "restart_upnpservice";
    public static boolean loadingFlag = false;
    // Loads still running for the player bar; while any are, taps on its empty area do nothing.
    public static int pendingCount = 0;

    public DisplayImageOptions displayOptions;
    public SQLiteDatabase database;
    public a_2 helper;
    public SkinPaths skinPaths = null;
    public SkinContext skinContext = new SkinContext();
    /**
     * Assigned in onCreate before initServices, which writes instance.wifiAvailable; the static
     * helpers and the receiver all go through it.
     */
    public static WAApplication instance;
    private RxDnssd dnssd;
    private BonjourHelper bonjourHelper;
    /**
     * Serializes multicast lock changes between the poll's Timer thread and any other caller of
     * acquireMulticastLock or releaseMulticastLock.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Mirrors whether this class last acquired or released the multicast lock; the heartbeat
     * refreshes devices only while it is true.
     */
    private boolean active = true;
    /**
     * Set on each background tick and cleared after the Alexa device sync, so the sync runs once
     * per return to the foreground.
     */
    private boolean wasInBackground = false;
    private LruCache imageCache;
    /**
     * Toast throttle: a throttled toast shows only if more than 2000 ms have passed since the last
     * one shown.
     */
    long lastShowTime = System.currentTimeMillis();
    long currentTime = 0;
    LoadingDialog loadingDialog = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so classes from secondary dex files can be loaded before
        // onCreate touches them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initLibrary();
        instance = this;
        // resources is read from the instance field just set; it must follow the assignment on the
        // previous line.
        resources = instance.getResources();
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // Starts before initServices; the first tick runs at once on the Timer's own thread.
        startForegroundPolling();

        //初始化反馈
        FeedbackContext.getInstance().init(this.getApplicationContext());

        //初始化source config
        appConfig = SourceListStore.getInstance();

        // 显示悬浮窗权限
        if (AppConfig.voiceEnabled) {
            // On API 23 and later the window is hidden only if overlay permission is granted;
            // below 23 it is hidden without a check.
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.canDrawOverlays(this)) {
                    FloatingWindowService.setVisible(false);
                }
            } else {
                FloatingWindowService.setVisible(false);
            }
        }
        FontUtils.setDefaultFont(instance, "SANS_SERIF", "fonts/FuturaStd-Medium.otf");
        if (AppConfig.statisticsEnabled) {
            StatisticConfigure.init(this);
        }
        initServices();
        AppLogger.init();
        AppLogger.log("APP-UI", "begin main app-------------- App version: " + getAppVersionName());
        dnssd = createDnssd();
        bonjourHelper = new BonjourHelper(this);
        BonjourBrowser2.getInstance().startDiscovery();
        initImageLoader(getApplicationContext());
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(com.galsaza.cavalier.R.drawable.global_images)
                .showImageForEmptyUri(com.galsaza.cavalier.R.drawable.global_images)
                .showImageOnFail(com.galsaza.cavalier.R.drawable.global_images)
                .cacheInMemory(false).cacheOnDisk(true)
                .build();
        ServiceLauncher.start(this);
        // Heap limit in kilobytes, so cacheSize is one twelfth of it. For example, a 196608 KB
        // (192 MB) heap gives 16384.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        //根据内存大小确定缓存大小。
        final int cacheSize = maxMemory / 12;
        imageCache = new LruCache(cacheSize) {
        };

    }

    // ///////////////////////////////DNSSD
    @NonNull
    public static RxDnssd getDnssd(@NonNull Context context) {
        return ((WAApplication) context.getApplicationContext()).dnssd;
    }

    /**
     * Picks the bundled DNS-SD engine below API 16 and on Samsung 4.4.2 builds; every other device
     * binds to the system daemon.
     */
    private RxDnssd createDnssd() {
        if (Build.VERSION.SDK_INT < 16) {
            AppLogger.log("NSD-SERVICE", "Using embedded version of dns sd because of API < 16");
            return new RxDnssdEmbedded();
        }
        // The version test is a substring match on RELEASE, and the manufacturer test ignores
        // case.
        if (Build.VERSION.RELEASE.contains("4.4.2") && Build.MANUFACTURER.toLowerCase().contains("samsung")) {
            AppLogger.log("NSD-SERVICE", "Using embedded version of dns sd because of Samsung 4.4.2");
            return new RxDnssdEmbedded();
        }
        AppLogger.log("NSD-SERVICE", "Using systems dns sd daemon");
        return new RxDnssdBindable(this);
    }

    // 初始化第三方库
    private void initLibrary() {
        LibraryLoader.init();
    }

    /**
     * Order matters here: the database and helper come first, then the UPnP registry and the
     * device service, and the receiver is registered before the broadcast that it handles is sent.
     */
    private void initServices() {
        CoverCache.init();
        // Copies the stored quality preference into the static field a of c_2 before the device
        // service starts.
        org.teleal.cling.support.b.a.e.c_2.a = QualityPreferences.getQuality(this);
        database = DatabaseHelper.getDatabase(this.getApplicationContext());
        helper = new a_2();
        // The warm-up runs on its own thread so onCreate does not wait for it.
        new Thread() {
            @Override
            public void run() {
                ApiWarmup.warmUp();
            }
        }.start();
        UpnpDeviceRegistry.getInstance().init(this);
        // 实例化本地DeviceService管理类。
        deviceService = new DeviceServiceManager(this);
        serviceListener = new DeviceServiceListener(this);
        deviceService.setListener(serviceListener);
        deviceService.start();
        startHeartbeat();// 心跳检测

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(loadAudioImagesAction);
        filter.addAction(researchAudioImagesAction);
        // The receiver handles connectivity changes plus the two audio-image actions;
        // releaseResources unregisters it.
        registerReceiver(connectivityReceiver, filter);
        // Nothing else asks for the phone's songs to be served: ask once, now the receiver listens.
        sendBroadcast(new Intent(loadAudioImagesAction));

        // This seeds wifiAvailable. Afterwards, the receiver updates it on each connectivity
        // broadcast.
        instance.wifiAvailable = !WifiUtils.isWifiDisconnected();
        AlbumArtLoader.getInstance();

        // initDone is reset to false here even though it already defaults to false, so every pass
        // through initServices leaves it false.
        started = true;
        initDone = false;
        if (AppConfig.voiceEnabled) {
            com.iflytek.cloud.j.a(this, "appid=YOUR_IFLYTEK_APP_ID");
        }
        // Schedules a repeating alarm starting now with a 10 s interval under this action string;
        // exitApp cancels it with the same string.
        AlarmScheduler.schedule(this, System.currentTimeMillis(), (long) 10 * 1000, "com.galsaza.TIMER_ACTION_REPEATING", 0);
    }

    /**
     * The loader uses three worker threads and a 4 MB memory cache. LIFO order serves the newest
     * requests first, and memory-cached bitmaps are decoded at no more than 100x100 with one size
     * kept per image.
     */
    public void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPoolSize(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.memoryCacheSize(4 * 1024 * 1024);
        config.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);

        config.memoryCacheExtraOptions(100, 100);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());
    }

    /**
     * Each step that may throw is wrapped, so calling this twice does not crash on an already
     * closed database or an already unregistered receiver.
     */
    public void releaseResources() {
        try {
            database.close();
        } catch (Exception e) {
        }
        deviceService.stop();

        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
        }
    }

    public boolean started = false;

    /**
     * The lock is created lazily and tagged with the class's simple name. Android multicast locks
     * are reference-counted by default, so the isHeld check keeps the count at one despite an
     * acquire on every 3-second tick.
     */
    public void acquireMulticastLock() {
        lastActiveTime = System.currentTimeMillis();
        lock.lock();
        active = true;
        if (multicastLock == null) {
            wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifiManager.createMulticastLock(getClass().getSimpleName());
        }
        if (!multicastLock.isHeld()) {
            multicastLock.acquire();
        }
        lock.unlock();
    }

    /**
     * Sets active to false even if no lock was ever created, which also stops heartbeat refreshes.
     */
    public void releaseMulticastLock() {
        if (keepMulticastLock) return;
        lock.lock();
        active = false;
        if (multicastLock != null) {
            if (multicastLock.isHeld()) {
                multicastLock.release();
            }
        }
        lock.unlock();
    }

    public DeviceItem selectedDevice;

    /**
     * Check if current app is running in the foreground
     */
    public boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)) {
                int importance = appProcess.importance;
            }
        }
        // Only the entry whose process name equals the package name and whose importance is
        // IMPORTANCE_FOREGROUND counts; a visible or service importance returns false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    // ////////////////////////// Poll Handling
    private void startForegroundPolling() {
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                isForeground = isAppInForeground();
                if (isForeground) {
                    // First foreground tick after any background tick: re-register the current
                    // device with the cloud, then clear the flag so this happens once.
                    if (wasInBackground) {
                        syncAlexaDevices();
                        wasInBackground = false;
                    }
                    uploadLogs();
                    acquireMulticastLock();
                } else {
                    wasInBackground = true;
                    if (keepMulticastLock) return;
                    // Example: the last foreground tick sets lastActiveTime to T. A background
                    // tick at T+57000 sees 57000 > 56000, so it sets timedOut and flags every
                    // device stale before releasing the lock.
                    if (System.currentTimeMillis() - lastActiveTime > timeoutMs) {
                        timedOut = true;
                        markDevicesStale();
                    }
                    releaseMulticastLock();
                }
            }
        }, 0, 1000 * 3);
    }

    /**
     * A new DeviceCloudApi is built for each sync and passed on through both callbacks.
     */
    private void syncAlexaDevices() {
        DeviceCloudApi api = new DeviceCloudApi();
        fetchAlexaDevices(api);
    }

    /**
     * Returns without a cloud call when no device is current. Otherwise the cloud list is searched
     * for the first entry whose deviceName matches, and the result, or null if none matches, goes
     * to bindAlexaDevice.
     */
    private void fetchAlexaDevices(final DeviceCloudApi api) {
        final DeviceItem device = instance.currentDevice;
        if (device == null || api == null) return;
        api.fetchDeviceList(new DeviceCloudApi.DeviceCallback() {
            @Override
            public void onSuccess(List<RequestParams> result) {
                RequestParams paramsTemp = null;
                for (int i = 0; i < result.size(); i++) {
                    if (device.status.deviceName.equals(result.get(i).deviceName)) {
                        paramsTemp = result.get(i);
                        break;
                    }
                }
                bindAlexaDevice(api, device, paramsTemp);
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Fetches an Amazon token for the device. With no matching cloud entry a new record is
     * created; otherwise the matched one is updated. In both cases the token's deviceId goes into
     * ipAddress, and an error from the token fetch is ignored.
     */
    private void bindAlexaDevice(final DeviceCloudApi api, final DeviceItem device, final RequestParams paramsTemp) {
        AlexaApi.fetchToken(device, "ALEXA", new AlexaApi.AmazonTokenCallback() {
            @Override
            public void onSuccess(AmazonToken token) {
                String DeviceID = token.deviceId;
                RequestParams params = paramsTemp;
                if (params == null) {
                    final RequestParams paramsReal = new RequestParams();
                    paramsReal.ipAddress = DeviceID;
                    paramsReal.fillFromDevice(device);
                    api.createDevice(paramsReal);
                } else {
                    params.ipAddress = DeviceID;
                    params.fillFromUpdate(device);
                    api.updateDevice(params);
                }
            }

            @Override
            public void onError(int id, Exception e) {

            }
        });

    }

    /**
     * Runs only with an available active network and on every third such tick, and only when a
     * feedback ticket was saved earlier.
     */
    private void uploadLogs() {
        boolean isConnected = false;
        // 自动上传日志到服务器
        NetworkInfo info = null;
        if (connectivityManager != null) {
            info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                isConnected = info.isAvailable();
            }
        }
        if (!isConnected) {
            return;
        }
        logTickCount++;
        if (logTickCount <= logTickThreshold) {
            return;
        }
        logTickCount = 0;
        // The stored ticket is cleared only in onSuccess2, so a failed upload keeps it and is
        // retried on the next third tick.
        if (!FeedbackStore.getInstance().hasSaved()) return;
        AppLogger.log("APP-UI", "send Log init ready");
        String summary = "Last failed to send logs";
        // Takes the last segment of the package name and removes spaces; if the lookup fails, the
        // " " fallback becomes an empty string.
        final String shortName = WAApplication.instance.getShortPackageName().replaceAll(" ", "");
        FeedbackTicket lastFeedback = FeedbackStore.getInstance().load();
        lastFeedback.appName = shortName;
        lastFeedback.category = "History Feedback";
        lastFeedback.details = "";
        lastFeedback.summary = summary;

        LogUploader.getInstance().submitFeedback(lastFeedback, new LogUploader.UploadCallback() {
            @Override
            public void onSuccess2(HttpResponse2 h) {
                FeedbackStore.getInstance().clear();
                AppLogger.log("APP-UI", "send Log onSuccess");
            }

            @Override
            public void onFailure(Exception e) {
                if (e != null) {
                    AppLogger.log("APP-UI", "send Log onFailure: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Flags every device in DeviceManager's current list as stale; an empty list returns at once.
     */
    private void markDevicesStale() {
        final List<DeviceItem> devices = DeviceManager.getInstance().getDevices();
        if (devices.isEmpty()) {
            return;
        }
        for (int i = 0; i < devices.size(); i++) {
            devices.get(i).stale = true;
        }
    }

    /**
     * Cancels the poll timer and nulls it, so repeated calls do nothing.
     */
    private void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * 退出应用
     */
    public void exitApp() {
        ServiceLauncher.stop(this);
        AppLogger.log("APP-UI", "end main app-------------------");
        AppLogger.close(this);
        stopPolling();
        // Like any call, this is skipped when keepMulticastLock is set, leaving the lock to the
        // process exit.
        releaseMulticastLock();
        BonjourBrowser2.getInstance().stopDiscovery();
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        DeviceManager.getInstance().release();
        AudioConfig.setEnabled(false);
        if (AppConfig.voiceEnabled) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.canDrawOverlays(this)) {
                    FloatingWindowService.setVisible(false);
                }
            } else {
                FloatingWindowService.setVisible(false);
            }
        }
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().stop();
        AlarmScheduler.cancel(this, "com.galsaza.TIMER_ACTION_REPEATING");
        System.exit(0);
    }

    /**
     * 显示信息
     **/
    public void showToast(Activity ctx, boolean state, final String message) {
        boolean canShow = state;
        if (!canShow) {
            return;
        }
        Context context = ctx;
        if (ctx == null) {
            context = WAApplication.instance;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            final Context target = context;
            // The helper thread only builds a Handler on the main looper; the posted Runnable is
            // what runs on the UI thread.
            new Thread() {
                @Override
                public void run() {
                    android.os.Handler mainHandler = new android.os.Handler(getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            currentTime = System.currentTimeMillis();
                            if (currentTime - lastShowTime > 2000) {
                                lastShowTime = System.currentTimeMillis();
                                ToastDialog.create(target, 0, message).show();
                            }
                        }
                    });
                }
            }.start();
        } else {
            ToastDialog.create(context, 0, message).show();
        }
    }

    /**
     * Same routing as showToast, except that the 2000 ms throttle also applies on the main thread.
     * For example, two calls 1500 ms apart show only the first toast.
     */
    public void showToastWithDuration(Activity ctx, boolean state, final String message, final int duration) {
        boolean canShow = state;
        if (!canShow) {
            return;
        }
        Context context = ctx;
        if (ctx == null) {
            context = WAApplication.instance;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            final Context target = context;
            new Thread() {
                @Override
                public void run() {
                    android.os.Handler mainHandler = new android.os.Handler(getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            currentTime = System.currentTimeMillis();
                            if (currentTime - lastShowTime > 2000) {
                                lastShowTime = System.currentTimeMillis();
                                ToastDialog.createWithDuration(target, 0, message, duration).show();
                            }
                        }
                    });
                }
            }.start();
        } else {
            currentTime = System.currentTimeMillis();
            if (currentTime - lastShowTime > 2000) {
                lastShowTime = System.currentTimeMillis();
                ToastDialog.createWithDuration(context, 0, message, duration).show();
            }
        }
    }

    /**
     * 依据show，显示或隐藏
     **/
    public void showLoading(final Activity activity, final boolean show, final String message) {
        if (activity == null) {
            return;
        }
        if (instance.getApplicationContext() == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (show) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.setMessage(message);
                        } else {
                            loadingDialog = new LoadingDialog(activity);
                            loadingDialog.setMessage(message);
                            loadingDialog.setCanceledOnTouchOutside(false);
                            loadingDialog.setCancelable(false);
                            loadingDialog.show();
                        }
                    } else {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes every double quote and then trims, so a value of "Home" followed by a space becomes
     * Home; null gives null.
     */
    public static String stripQuotes(String value) {
        if (value != null) {
            return value.replace("\"", "").trim();
        }

        return null;
    }

    /**
     * onReceive is synchronized on the receiver, so broadcasts are handled one at a time, and the
     * slow media work is pushed onto new threads.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            // 根据Intent的Action区分消息
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {// 连接状态发生变化
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // On a Wi-Fi CONNECTED state, wifiAvailable is recomputed and networkChanged is
                // set. Any other Wi-Fi state forces wifiAvailable to false and leaves
                // networkChanged alone.
                if (wifi.getState() == NetworkInfo.State.CONNECTED) {// WIFI连接上
                    boolean holdVal = instance.wifiAvailable;
                    boolean someVal = !WifiUtils.isWifiDisconnected();
                    if (someVal != holdVal) {
                        instance.wifiAvailable = someVal;
                    }
                    instance.networkChanged = true;
                } else {
                    instance.wifiAvailable = false;
                }
            }
            // Each call has its own try, so a failure in the first does not stop the second.
            if (action.equals(loadAudioImagesAction)) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            MediaServer.a(null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            MediaServer.a();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }.start();
            } else if (action.equals(researchAudioImagesAction)) {
                new Thread() {
                    @Override
                    public void run() {
                        // loadingFlag is set false right after d_2.a returns, and again when the
                        // callback receives files, even if the call inside it throws.
                        d_2.a(getApplicationContext(), null, new f() {
                            @Override
                            public void a() {
                            }

                            @Override
                            public void a(List<File> files) {
                                try {
                                    MediaServer.a(null);
                                } catch (Exception ex) {
                                    WAApplication.loadingFlag = false;
                                    ex.printStackTrace();
                                }

                                WAApplication.loadingFlag = false;
                            }
                        });
                        WAApplication.loadingFlag = false;
                    }
                }.start();
            } else if (action.equals(restartUpnpAction)) {

            }
        }
    };
    public DeviceServiceManager deviceService;
    public AndroidUpnpService upnpService;
    // 设置相关
    public SourceListStore appConfig = null;

    public static int TcpPort;

    /**
     * Read and written only through the synchronized accessors below, which lock on this
     * application object.
     */
    private DeviceController currentService = null;
    public String name = "";
    public DeviceItem currentDevice = null;
    public boolean paused = false;
    public boolean initDone = false;
    public boolean networkChanged = false;
    public boolean wifiAvailable = false;
    // When set, a slave's volume goes through its group instead of straight to the slave.
    public boolean groupControlEnabled = false;
    public int counter = 0;
    public int index = 0;

    public synchronized DeviceController getCurrentService() {
        return currentService;
    }

    public synchronized void setCurrentService(DeviceController controller) {
        currentService = controller;
    }

    /**
     * Looks up the controller registered for the current device's uuid; it returns null when no
     * device is selected.
     */
    public synchronized DeviceController getCurrentDeviceService() {
        DeviceItem device = instance.currentDevice;
        if (device != null) return ControllerRegistry.getInstance().getController(device.uuid);
        else return null;
    }

    public int getRefreshIntervalSeconds() {
        return 60;
    }

    public int pollCount = 0;
    Timer heartbeatTimer = null;
    /**
     * While positive, each heartbeat tick decrements it and skips the refresh.
     */
    private int skipCount = 0;

    /**
     * The first tick comes after 1500 ms, then one every 5000 ms. A refresh happens only while
     * active is true, which follows the multicast lock state. Each call schedules one more task on
     * the shared timer.
     */
    public void startHeartbeat() {
        if (heartbeatTimer == null) heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (skipCount > 0) {
                    skipCount--;
                    return;
                }
                if (deviceService != null && active) deviceService.refresh();
            }
        }, 1500, 5000);
    }

    /**
     * Device removal goes through the listener first, so serviceListener must already be set by
     * initServices. After that the registries, device list and cache are cleared, and
     * SourceNotifier is signalled last.
     */
    public static synchronized void stopAllServices() {
        List<DeviceItem> devices = DeviceManager.getInstance().getAllDevices();
        for (DeviceItem device : devices) {
            serviceListener.removeDevice(device.uuid);
        }
        ControllerRegistry.getInstance().clear();
        UpnpDeviceRegistry.getInstance().clear();
        UpnpDeviceRegistry.getInstance().reset();
        DeviceManager.getInstance().clear();
        DeviceCache.getInstance().clear();
        SourceNotifier.getInstance().sendSourceTen();
    }

    public String getAppVersionName() {
        String versionName;
        try {
            // Appending "" gives the text "null" when the package has no versionName; a lookup
            // failure returns "No Version Name".
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return versionName + "";
        } catch (Exception e) {

        }
        return "No Version Name";
    }

    /**
     * Keeps the text after the last dot, so com.example.player becomes player. A name without a
     * dot is returned whole, and a failed lookup returns a single space.
     */
    public String getShortPackageName() {
        String appName = " ";
        try {
            appName = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.packageName;
            int index = appName.lastIndexOf(".");
            if (index != -1) {
                appName = appName.substring(index + 1);
            }
        } catch (Exception e) {
        }
        return appName;
    }

    /**
     * Returns -1 when the package lookup throws.
     */
    public int getAppVersionCode() {
        int versionCode;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            return versionCode;
        } catch (Exception e) {

        }
        return -1;
    }
}
