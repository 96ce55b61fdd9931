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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).get().finish();
            stack.remove(i).pause().stop().destroy();
        }
        return launch();
    }

    /**
     * A phone runs one copy of the app. Robolectric makes a new application for each test but the
     * one an earlier test started keeps running in this JVM: its speaker search stops here, so it
     * no longer finds and forgets speakers in the lists the copies share.
     */
    private void endEarlierApp() {
        WAApplication earlier = lastApp;
        lastApp = (WAApplication) app;
        if (earlier != null && earlier != app && earlier.upnpService != null) {
            earlier.upnpService.get().shutdown();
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
        if (view == null && tapLink(idOrText)) return;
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
        if (target == null) view.performClick();
        settle();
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
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        if (on) {
            shadowOf(connectivity).setActiveNetworkInfo(info);
        } else if (connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
            shadowOf(connectivity).setActiveNetworkInfo(null);
        }
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(on);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        if (on) {
            shadowOf(wifiInfo).setSSID("HomeNet");
            shadowOf(wifiInfo).setBSSID("02:00:00:00:01:00");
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

    /** Moves the page view with this id one page on, where a finger swiping to the left ends. */
    public void swipe(String id) {
        View view = find(id);
        if (!(view instanceof android.support.v4.view.ViewPager)) throw new IllegalArgumentException("no pager " + id);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) view;
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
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

    /** The visible view whose id name or text is the given one, topmost window first. */
    public View find(String idOrText) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), idOrText);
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
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x]" : "[ ]")
                : view instanceof SeekBar ? "[" + ((SeekBar) view).getProgress() + "/" + ((SeekBar) view).getMax() + "]" : null;
        if (id != null || (text != null && text.length() > 0) || state != null) {
            out.append("  ").append(id == null ? "-" : id).append("  ").append(view.getClass().getSimpleName());
            if (text != null && text.length() > 0) out.append("  \"").append(text).append('"');
            if (state != null) out.append("  ").append(state);
            out.append('\n');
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
        return roots;
    }

    /** The window a finger reaches: the current activity's topmost dialog that takes touches, else the activity. */
    private View touchRoot() {
        Activity activity = current();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context owner = dialog.getContext();
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == activity
                    && (dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) {
                return dialog.getWindow().getDecorView();
            }
        }
        return activity == null ? null : activity.getWindow().getDecorView();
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
