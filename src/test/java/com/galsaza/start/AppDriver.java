package com.galsaza.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.view.dlg.ToastDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app under Robolectric as a phone would: the launcher activity from the manifest, the
 * activities it starts, the permissions it asks for (granted or denied as a user would), and taps,
 * typing, back presses and waiting. Used by the start command and by the tests.
 */
public class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private static WAApplication lastApp;
    public boolean grantPermissions = true;
    /** Whether the phone is on Wi-Fi when the app starts. */
    public boolean wifi = true;
    /** The intents the app started for other apps (browser, dialer, mail ...), oldest first. */
    public final List<Intent> outside = new ArrayList<>();
    private int outsideShown;
    /** Each WebView's page: {address the app loaded, address shown, the page's HTML}. */
    private final Map<WebView, String[]> webPages = new WeakHashMap<>();
    private static final Pattern WEB_LINK = Pattern.compile("<a href=\"([^\"]*)\">([^<]*)</a>");
    private static final Pattern WEB_BUTTON = Pattern.compile("<button onclick=\"(\\w+)\\.(\\w+)\\('([^']*)'\\)\">([^<]*)</button>");
    private int systemToastsShown;
    private final java.util.Set<Dialog> toastsShown = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Dialog, Boolean>());

    /** Starts the launcher activity named in the manifest. */
    public AppDriver launch() {
        endEarlierApp();
        setWifi(wifi);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ComponentName name = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.getComponentName();
        start(new Intent(launcher).setComponent(name));
        settle();
        return this;
    }

    /** Ends every activity, as a user closing the app would, and starts the launcher activity again; what the app saved stays. */
    public AppDriver relaunch() {
        end();
        return launch();
    }

    /** Ends every activity, as a user closing the app would. */
    public void end() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).get().finish();
            stack.remove(i).pause().stop().destroy();
        }
    }

    /**
     * A phone runs one copy of the app. Robolectric makes a new application for each test but the
     * one an earlier test started keeps running in this JVM: its speaker search and its timers stop
     * here, so it no longer finds, refreshes and forgets speakers in the lists the copies share, nor
     * sends a saved report a second time.
     */
    private void endEarlierApp() {
        WAApplication earlier = lastApp;
        lastApp = (WAApplication) app;
        if (earlier == null || earlier == app) return;
        if (earlier.upnpService != null) {
            earlier.upnpService.get().shutdown();
        }
        for (String timer : new String[] {"pollTimer", "heartbeatTimer"}) {
            try {
                Field field = WAApplication.class.getDeclaredField(timer);
                field.setAccessible(true);
                if (field.get(earlier) != null) ((Timer) field.get(earlier)).cancel();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets the main looper and the app's own threads run for the given time. */
    public void waitFor(double seconds) {
        long steps = Math.max(1, Math.round(seconds * 20));
        for (long i = 0; i < steps; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            followWifi();
        }
    }

    /** Waits up to the given time for the condition; whether it came true. */
    public boolean waitUntil(java.util.function.BooleanSupplier condition, double seconds) {
        for (double waited = 0; waited < seconds; waited += 0.25) {
            if (condition.getAsBoolean()) return true;
            waitFor(0.25);
        }
        return condition.getAsBoolean();
    }

    public void tap(String idOrText) {
        View root = touchRoot();
        View view = root == null ? null : find(root, idOrText);
        if (view == null && root != null && scrollTo(root, idOrText)) view = find(root, idOrText);
        int in = idOrText.indexOf(" in ");
        if (view == null && root != null && in > 0) {
            // "<id> in <text>": the view with that id in the list row that shows the text
            View row = row(find(root, idOrText.substring(in + 4)));
            view = row == null ? null : find(row, idOrText.substring(0, in));
        }
        if (view == null && (tapLink(idOrText) || tapWeb(idOrText))) return;
        if (view == null) throw new IllegalArgumentException("no visible view " + idOrText);
        if (!view.isEnabled()) throw new IllegalStateException(idOrText + " is disabled");
        // As a finger does: the view, or the nearest ancestor, that handles the click; a list row
        // without its own listener clicks through its list.
        View target = view;
        for (; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
            if (target.hasOnClickListeners() || target instanceof CompoundButton) {
                if (!target.isEnabled()) throw new IllegalStateException(idOrText + " is disabled");
                target.performClick();
                break;
            }
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        if (target == null && !touch(view)) view.performClick();
        settle();
    }

    /**
     * A finger's touch on the view with that id or text, as a phone delivers it: at the view's centre
     * on the screen, through its window, so that a view lying on top takes it instead. Fails on a view
     * that is 0 px, not wholly on the screen, or that the touch does not reach.
     */
    public void touch(String idOrText) {
        View view = find(idOrText);
        if (view == null) throw new IllegalArgumentException("no visible view " + idOrText);
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getWidth() == 0 || view.getHeight() == 0) throw new IllegalStateException(idOrText + " is 0 px");
        if (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > window.getWidth() || at[1] + view.getHeight() > window.getHeight()) {
            throw new IllegalStateException(idOrText + " is off the screen at " + at[0] + "," + at[1]);
        }
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View taker = taker(window, x, y);
        if (taker == null || !isWithin(taker, view) && !isWithin(view, taker)) {
            throw new IllegalStateException(idOrText + " is covered by " + (taker == null ? "nothing" : taker.getClass().getSimpleName() + " " + idName(taker)));
        }
        touch(window, x, y, x, y);
    }

    /** The view that takes a touch at that point of the window: the topmost one there that handles touches. */
    private static View taker(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) return null;
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View taker = taker(((ViewGroup) view).getChildAt(i), x, y);
                if (taker != null) return taker;
            }
        }
        return view.isClickable() || view.isLongClickable() || view instanceof AdapterView || view instanceof android.widget.ScrollView ? view : null;
    }

    private static boolean isWithin(View inner, View outer) {
        for (View view = inner; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view == outer) return true;
        }
        return false;
    }

    /** A finger's touch at the view's centre, down then up, for a view that reads touches; whether it took it. */
    private boolean touch(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0)) && taken;
    }

    /** Scrolls a list under root to the row (below the edge) that holds the id or text; whether there was one. */
    private boolean scrollTo(View root, String idOrText) {
        for (AdapterView<?> list : lists(root)) {
            for (int position = 0; position < list.getCount(); position++) {
                if (isOnScreen(list, position)) continue;
                View row = list.getAdapter().getView(position, null, list);
                if (row != null && find(row, idOrText, true) != null) {
                    list.setSelection(position);
                    list.requestLayout();
                    settle();
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isOnScreen(AdapterView<?> list, int position) {
        return position >= list.getFirstVisiblePosition() && position < list.getFirstVisiblePosition() + list.getChildCount();
    }

    private List<AdapterView<?>> lists(View view) {
        List<AdapterView<?>> lists = new ArrayList<>();
        if (!view.isShown()) return lists;
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) lists.add((AdapterView<?>) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists.addAll(lists(((ViewGroup) view).getChildAt(i)));
        }
        return lists;
    }

    /**
     * Turns the phone's Wi-Fi on (joined to "HomeNet") or off, and tells the app as the phone does:
     * the sticky Wi-Fi state and connectivity broadcasts.
     */
    public void setWifi(boolean on) {
        wifi = on;
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        if (on) {
            shadowOf(connectivity).setActiveNetworkInfo(info);
        } else if (connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
            shadowOf(connectivity).setActiveNetworkInfo(null);
        }
        // after the active network: clearing that forgets every network's state, and a phone still reports Wi-Fi's
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(on);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        if (on) {
            shadowOf(wifiInfo).setSSID("HomeNet");
            shadowOf(wifiInfo).setBSSID("02:00:00:00:01:00");
            try {
                shadowOf(wifiInfo).setInetAddress(java.net.InetAddress.getByName(System.getProperty("start.phone", "127.0.0.1")));
            } catch (java.net.UnknownHostException e) {
                throw new IllegalArgumentException(e);
            }
        }
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
        if (current() != null) {
            settle();
        }
    }

    /** The routers in the phone's reach (besides the speakers' open hotspots), and their security. */
    private static final String[][] ROUTERS = {{"HomeNet", "[WPA2-PSK-CCMP][ESS]"}, {"Neighbour", "[WPA2-PSK-CCMP][ESS]"}};
    private android.util.Pair<Integer, Boolean> lastEnabled;

    /** The networks the phone's Wi-Fi sees: the routers, then the hotspots of speakers in setup mode. */
    public List<String> wifiSeen() {
        List<String> seen = new ArrayList<>();
        for (String[] router : ROUTERS) seen.add(router[0]);
        for (String hotspot : System.getProperty(standin.Speaker.HOTSPOTS_PROPERTY, "").split(",")) {
            if (!hotspot.isEmpty()) seen.add(hotspot);
        }
        return seen;
    }

    /**
     * What a user does in the Wi-Fi settings the app opened: joins the network ("off" turns Wi-Fi
     * off) and comes back to the app, which resumes. HomeNet is the home router; a speaker's open
     * hotspot has the phone's gateway at the hotspot address; other networks ask for a password
     * the phone doesn't have.
     */
    public void joinWifi(String ssid) {
        if (ssid.equals("off")) {
            System.clearProperty(standin.Speaker.PHONE_HOTSPOT_PROPERTY);
            setWifi(false);
        } else {
            joinNetwork(ssid, false);
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().resume();
        settle();
    }

    /** byApp: the app enabled a network it configured (with its password). */
    private void joinNetwork(String ssid, boolean byApp) {
        if (!wifiSeen().contains(ssid)) throw new IllegalArgumentException("no network " + ssid + " in reach; the phone sees " + wifiSeen());
        boolean hotspot = !ssid.equals(ROUTERS[0][0]) && !ssid.equals(ROUTERS[1][0]);
        if (ssid.equals(ROUTERS[1][0]) && !byApp) throw new IllegalArgumentException(ssid + " asks for a password the phone doesn't have");
        if (hotspot) System.setProperty(standin.Speaker.PHONE_HOTSPOT_PROPERTY, ssid);
        else System.clearProperty(standin.Speaker.PHONE_HOTSPOT_PROPERTY);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi = true;
        wifiManager.setWifiEnabled(true);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        shadowOf(wifiInfo).setBSSID(hotspot ? "02:00:00:00:02:00" : "02:00:00:00:01:00");
        try {
            shadowOf(wifiInfo).setInetAddress(java.net.InetAddress.getByName(System.getProperty("start.phone", "127.0.0.1")));
        } catch (java.net.UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(connectivity).setActiveNetworkInfo(info);
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        if (hotspot) {
            byte[] gateway;
            try {
                gateway = java.net.InetAddress.getByName(standin.Speaker.hotspotAddress()).getAddress();
            } catch (java.net.UnknownHostException e) {
                throw new IllegalArgumentException(e);
            }
            // DhcpInfo holds the address in little-endian order.
            dhcp.gateway = (gateway[0] & 0xff) | (gateway[1] & 0xff) << 8 | (gateway[2] & 0xff) << 16 | (gateway[3] & 0xff) << 24;
        }
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        boolean saved = false;
        for (android.net.wifi.WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            saved |= ("\"" + ssid + "\"").equals(config.SSID);
        }
        if (!saved) {
            android.net.wifi.WifiConfiguration config = new android.net.wifi.WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            wifiManager.addNetwork(config);
        }
        lastEnabled = shadowOf(wifiManager).getLastEnabledNetwork();
        List<android.net.wifi.ScanResult> results = new ArrayList<>();
        int i = 0;
        for (String seen : wifiSeen()) {
            String security = seen.equals(ROUTERS[0][0]) ? ROUTERS[0][1] : seen.equals(ROUTERS[1][0]) ? ROUTERS[1][1] : "[ESS]";
            results.add(org.robolectric.shadows.ShadowScanResult.newInstance(seen, String.format("02:00:00:00:%02x:00", ++i), security, -50 - 5 * i, 2437));
        }
        shadowOf(wifiManager).setScanResults(results);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
    }

    /**
     * The phone returns to HomeNet when the hotspot it is on closes, and joins a network the app
     * enables.
     */
    private void followWifi() {
        String joined = System.getProperty(standin.Speaker.PHONE_HOTSPOT_PROPERTY, "");
        if (!joined.isEmpty() && !wifiSeen().contains(joined)) {
            joinNetwork(ROUTERS[0][0], true);
            return;
        }
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        android.util.Pair<Integer, Boolean> enabled = shadowOf(wifiManager).getLastEnabledNetwork();
        if (enabled != null && !enabled.equals(lastEnabled)) {
            lastEnabled = enabled;
            android.net.wifi.WifiConfiguration config = shadowOf(wifiManager).getWifiConfiguration(enabled.first);
            String ssid = config == null || config.SSID == null ? "" : config.SSID.replace("\"", "");
            if (wifiSeen().contains(ssid) && !ssid.equals(WAApplication.stripQuotes(wifiManager.getConnectionInfo().getSSID()))) {
                joinNetwork(ssid, true);
            }
        }
    }

    /** Drags the seek bar with this id name to progress, as a finger would: touch, move, let go. */
    public void slide(String id, int progress) {
        View view = find(id);
        if (!(view instanceof SeekBar)) throw new IllegalArgumentException("no seek bar " + id);
        SeekBar bar = (SeekBar) view;
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        if (listener != null) listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        if (listener != null) {
            listener.onProgressChanged(bar, bar.getProgress(), true);
            listener.onStopTrackingTouch(bar);
        }
        settle();
    }

    /** Presses a key of the phone (KeyEvent.KEYCODE_...) on the topmost window, down then up. */
    public void press(int keyCode) {
        Dialog dialog = topDialog();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, keyCode);
            if (dialog != null) {
                dialog.dispatchKeyEvent(event);
            } else if (current() != null) {
                current().dispatchKeyEvent(event);
            }
        }
        settle();
    }

    /** Taps the link (a clickable span) with this text inside a visible text view; false if there is none. */
    private boolean tapLink(String text) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> views = new ArrayList<>();
            views.add(roots.get(i));
            for (int j = 0; j < views.size(); j++) {
                View view = views.get(j);
                if (!view.isShown()) continue;
                if (view instanceof ViewGroup) {
                    for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) views.add(((ViewGroup) view).getChildAt(k));
                } else if (view instanceof TextView && ((TextView) view).getText() instanceof android.text.Spanned) {
                    android.text.Spanned spanned = (android.text.Spanned) ((TextView) view).getText();
                    for (android.text.style.ClickableSpan span : spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class)) {
                        if (text.contentEquals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)))) {
                            span.onClick(view);
                            settle();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Robolectric's WebView loads nothing: each address the app loads into a shown WebView is
     * fetched here from the stand-ins (loopback addresses only; any other stays unloaded).
     */
    private void followWebViews() {
        for (WebView view : webViews()) {
            String loaded = shadowOf(view).getLastLoadedUrl();
            String[] page = webPages.get(view);
            if (loaded != null && (page == null || !loaded.equals(page[0]))) {
                webPages.put(view, new String[]{loaded, loaded, ""});
                open(view, loaded, false);
            }
        }
    }

    /** Loads url as a WebView would: a followed link and each redirect go to the client's shouldOverrideUrlLoading first. */
    private void open(WebView view, String url, boolean link) {
        String[] page = webPages.get(view);
        try {
            for (int hops = 0; hops < 10; hops++) {
                if (link && shadowOf(view).getWebViewClient() != null && shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) return;
                link = true;
                page[1] = url;
                page[2] = "";
                String host = android.net.Uri.parse(url).getHost();
                if (host == null || !host.startsWith("127.")) return;
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(false);
                int status = connection.getResponseCode();
                if (status / 100 == 3) {
                    url = new URL(new URL(url), connection.getHeaderField("Location")).toString();
                    continue;
                }
                page[2] = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                if (shadowOf(view).getWebViewClient() != null) {
                    shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
                    shadowOf(view).getWebViewClient().onPageFinished(view, url);
                }
                if (shadowOf(view).getWebChromeClient() != null) shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
                return;
            }
        } catch (IOException e) {
            page[2] = "";
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    /** Taps a link or a button of a shown stand-in page by its text; false if there is none. */
    private boolean tapWeb(String text) {
        for (WebView view : webViews()) {
            String[] page = webPages.get(view);
            if (page == null) continue;
            for (Matcher link = WEB_LINK.matcher(page[2]); link.find(); ) {
                if (!link.group(2).equals(text)) continue;
                try {
                    open(view, new URL(new URL(page[1]), link.group(1)).toString(), true);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                settle();
                return true;
            }
            for (Matcher button = WEB_BUTTON.matcher(page[2]); button.find(); ) {
                if (button.group(4).equals(text)) {
                    callBridge(view, button.group(1), button.group(2), button.group(3));
                    settle();
                    return true;
                }
            }
        }
        return false;
    }

    /** Calls the page's script bridge: the object the app registered under that name, on a thread of its own as a WebView does. */
    private void callBridge(WebView view, String name, String method, final String argument) {
        final Object bridge = shadowOf(view).getJavascriptInterface(name);
        final Method call;
        try {
            call = bridge == null ? null : bridge.getClass().getMethod(method, String.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(name + "." + method + " is not there");
        }
        if (call == null || !call.isAnnotationPresent(JavascriptInterface.class)) throw new IllegalStateException(name + "." + method + " is not there");
        Thread thread = new Thread(() -> {
            try {
                call.invoke(bridge, argument);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }, "JavaBridge");
        thread.start();
        try {
            thread.join(10000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private List<WebView> webViews() {
        List<WebView> found = new ArrayList<>();
        List<View> views = new ArrayList<>(roots());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (!view.isShown()) continue;
            if (view instanceof WebView) found.add((WebView) view);
            else if (view instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) views.add(((ViewGroup) view).getChildAt(k));
        }
        return found;
    }

    /**
     * Moves the page view with this id one page on, where a finger swiping to the left ends; a list
     * row (by id or text) a finger swipes sideways, across most of the list's width.
     */
    public void swipe(String id) {
        View view = find(id);
        if (view != null && row(view) != null) {
            View row = row(view);
            View list = (View) row.getParent();
            float y = row.getTop() + row.getHeight() / 2f;
            touch(list, list.getWidth() * 0.05f, y, list.getWidth() * 0.95f, y);
            return;
        }
        if (!(view instanceof android.support.v4.view.ViewPager)) throw new IllegalArgumentException("no pager " + id);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) view;
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        settle();
    }

    /** A finger pulls the pull-to-refresh list with this id up from near its bottom, past its end. */
    public void pull(String id) {
        View view = find(id);
        if (!(view instanceof com.pulltorefresh.library.view.PullToRefreshBase)) throw new IllegalArgumentException("no pull list " + id);
        // the finger first scrolls the list to its end
        View list = ((com.pulltorefresh.library.view.PullToRefreshBase<?>) view).getRefreshableView();
        if (list instanceof AdapterView) {
            ((AdapterView<?>) list).setSelection(((AdapterView<?>) list).getCount() - 1);
            settle();
        }
        touch(view, view.getWidth() / 2f, view.getHeight() * 0.9f, view.getWidth() / 2f, view.getHeight() * 0.1f);
    }

    /** A finger presses the list row (by id or text) from and lets go over the row to. */
    public void drag(String from, String to) {
        View fromRow = find(from) == null ? null : row(find(from));
        View toRow = find(to) == null ? null : row(find(to));
        if (fromRow == null || toRow == null || fromRow.getParent() != toRow.getParent()) throw new IllegalArgumentException("no rows " + from + ", " + to + " in one list");
        float x = fromRow.getWidth() / 2f;
        touch((View) fromRow.getParent(), x, fromRow.getTop() + fromRow.getHeight() / 2f, x, toRow.getTop() + toRow.getHeight() / 2f);
    }

    /** The list row that holds the view, or null. */
    private static View row(View view) {
        for (; view != null && view.getParent() instanceof View; view = (View) view.getParent()) {
            if (view.getParent() instanceof AdapterView || view.getParent() instanceof android.support.v7.widget.RecyclerView) return view;
        }
        return null;
    }

    /** Down at one point of the view, a move half way, up at the other. */
    private void touch(View view, float x1, float y1, float x2, float y2) {
        long time = android.os.SystemClock.uptimeMillis();
        float[][] points = {{x1, y1}, {(x1 + x2) / 2, (y1 + y2) / 2}, {x2, y2}};
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(time, time + 100 * i, actions[i], points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    public void type(String id, String text) {
        View view = find(id);
        if (!(view instanceof EditText)) throw new IllegalArgumentException("no text field " + id);
        ((EditText) view).setText(text);
        settle();
    }

    /** The phone's back key. */
    public void back() {
        press(KeyEvent.KEYCODE_BACK);
    }

    /** The visible view whose id name or text is the given one, topmost window first; a list row below the edge is scrolled to, as a user would. */
    public View find(String idOrText) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), idOrText);
            if (found == null && scrollTo(roots.get(i), idOrText)) found = find(roots.get(i), idOrText);
            if (found != null) return found;
        }
        return null;
    }

    /** Each visible view with an id or text: id name, class and text, one a line. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = current();
        out.append("== ").append(activity == null ? "(app ended)" : activity.getClass().getSimpleName()).append('\n');
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) out.append("-- dialog\n");
            dump(roots.get(i), out, false);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ToastDialog && toastsShown.add(dialog)) {
                out.append("  ~~ ").append(((TextView) dialog.findViewById(R.id.dlg_toast_message)).getText()).append('\n');
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; systemToastsShown < toasts.size(); systemToastsShown++) {
            out.append("  ~~ ").append(toastText(toasts.get(systemToastsShown))).append('\n');
        }
        for (; outsideShown < outside.size(); outsideShown++) {
            Intent intent = outside.get(outsideShown);
            out.append("  >> ").append(intent.getAction()).append(' ').append(intent.getData()).append('\n');
        }
        return out.toString();
    }

    /** Prints the view and what it holds; a row below a list's edge (offscreen) is printed as a user scrolling would see it. */
    private void dump(View view, StringBuilder out, boolean offscreen) {
        if (offscreen ? view.getVisibility() != View.VISIBLE : !view.isShown()) return;
        String id = idName(view);
        String[] page = view instanceof WebView ? webPages.get(view) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : page != null ? page[1] : null;
        String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x]" : "[ ]")
                : view instanceof SeekBar ? "[" + ((SeekBar) view).getProgress() + "/" + ((SeekBar) view).getMax() + "]" : null;
        if (id != null || (text != null && text.length() > 0) || state != null) {
            out.append("  ").append(id == null ? "-" : id).append("  ").append(view.getClass().getSimpleName());
            if (text != null && text.length() > 0) out.append("  \"").append(text).append('"');
            if (state != null) out.append("  ").append(state);
            out.append('\n');
        }
        for (Matcher item = Pattern.compile(WEB_LINK.pattern() + "|" + WEB_BUTTON.pattern()).matcher(page == null ? "" : page[2]); item.find(); ) {
            out.append("    [").append(item.group(2) != null ? item.group(2) : item.group(6)).append("]\n");
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null && !offscreen) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int position = 0; position < list.getCount(); position++) {
                if (isOnScreen(list, position)) {
                    dump(list.getChildAt(position - list.getFirstVisiblePosition()), out, false);
                } else {
                    View row = list.getAdapter().getView(position, null, list);
                    if (row != null) dump(row, out, true);
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), out, offscreen);
        }
    }

    private static String toastText(Toast toast) {
        if (toast.getView() != null) {
            List<View> views = new ArrayList<>();
            views.add(toast.getView());
            for (int i = 0; i < views.size(); i++) {
                if (views.get(i) instanceof TextView) return ((TextView) views.get(i)).getText().toString();
                if (views.get(i) instanceof ViewGroup) {
                    for (int j = 0; j < ((ViewGroup) views.get(i)).getChildCount(); j++) views.add(((ViewGroup) views.get(i)).getChildAt(j));
                }
            }
        }
        try {
            java.lang.reflect.Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            return String.valueOf(text.get(shadowOf(toast)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private View find(View view, String idOrText) {
        return find(view, idOrText, false);
    }

    private View find(View view, String idOrText, boolean offscreen) {
        if (offscreen ? view.getVisibility() != View.VISIBLE : !view.isShown()) return null;
        if (idOrText.equals(idName(view))) return view;
        if (view instanceof TextView && idOrText.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), idOrText, offscreen);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) != 0x7f) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Activity activity = current();
        if (activity != null) roots.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        }
        roots.addAll(popups());
        return roots;
    }

    /** The popup windows (menus, search boxes) shown over the current activity, the last shown last. */
    private List<View> popups() {
        List<View> popups = new ArrayList<>();
        Activity activity = current();
        if (activity == null) return popups;
        for (View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view.getClass().getName().endsWith("PopupDecorView") && (view.isAttachedToWindow() && view.getContext() == activity || view.isShown())) popups.add(view);
        }
        return popups;
    }

    /** The window a finger reaches: the current activity's popup or dialog shown last that takes touches, else the activity. */
    private View touchRoot() {
        Activity activity = current();
        if (activity == null) return null;
        List<View> touchable = popups();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == activity
                    && (dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) {
                touchable.add(dialog.getWindow().getDecorView());
            }
        }
        List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (touchable.contains(windows.get(i))) return windows.get(i);
        }
        return touchable.isEmpty() ? activity.getWindow().getDecorView() : touchable.get(touchable.size() - 1);
    }

    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // A window that takes no focus (a toast) gets no keys.
            if (shown.get(i).isShowing() && (shown.get(i).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) return shown.get(i);
        }
        return null;
    }

    private void settle() {
        waitFor(0.3);
    }

    private void start(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity previous = current();
        if (previous != null && !previous.isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        deliverStickyConnectivity(current());
        answerPermissions();
    }

    /**
     * A phone hands the sticky connectivity state to a receiver registered in onCreate once the
     * activity is up; Robolectric hands it over inside registerReceiver, before the activity's
     * fragments are attached. This delivers it again to the activity's own receivers, as a phone would.
     */
    private void deliverStickyConnectivity(Activity activity) {
        Intent sticky = app.registerReceiver(null, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (sticky == null) return;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if ((wrapper.context == activity || wrapper.context == activity.getBaseContext()) && wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                wrapper.broadcastReceiver.onReceive(activity, sticky);
            }
        }
    }

    /** Starts what the app started, answers its permission requests, and drops finished activities. */
    private void follow() {
        answerPermissions();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                start(next);
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                outside.add(next);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                boolean top = i == stack.size() - 1;
                stack.remove(i).pause().stop().destroy();
                if (top && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
            }
        }
        followWebViews();
    }

    private void answerPermissions() {
        Activity activity = current();
        if (activity == null) return;
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) return;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grantPermissions) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
        }
        clearPermissionRequest(activity);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void clearPermissionRequest(Activity activity) {
        try {
            java.lang.reflect.Field field = ShadowActivity.class.getDeclaredField("lastRequestedPermission");
            field.setAccessible(true);
            field.set(shadowOf(activity), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
