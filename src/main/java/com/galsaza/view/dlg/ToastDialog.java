package com.galsaza.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsaza.cavalier.R;

/**
 * A short message in a small dialog that closes itself. Without an activity to show it in (the
 * application context), the message is shown as a system toast.
 */
public class ToastDialog extends Dialog {
    private static final int DEFAULT_DURATION = 2000;

    private final String message;
    private final int duration;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ToastDialog(Context context, int iconRes, String message, int duration) {
        super(context, R.style.CustomDialog);
        this.message = message;
        this.duration = duration;
        setContentView(R.layout.dlg_toast);
        // Like a toast, it takes no keys or touches: they go on to the screen below.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ((TextView) findViewById(R.id.dlg_toast_message)).setText(message);
        if (iconRes != 0) {
            ImageView icon = (ImageView) findViewById(R.id.dlg_toast_icon);
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * iconRes is a drawable shown above the text, or 0 for none. The dialog closes after 2 s.
     */
    public static Dialog create(Context context, int iconRes, String message) {
        return new ToastDialog(context, iconRes, message, DEFAULT_DURATION);
    }

    /**
     * Like create, but closes after duration milliseconds.
     */
    public static Dialog createWithDuration(Context context, int iconRes, String message, int duration) {
        return new ToastDialog(context, iconRes, message, duration);
    }

    @Override
    public void show() {
        Activity activity = findActivity(getContext());
        if (activity == null || activity.isFinishing()) {
            Toast.makeText(getContext().getApplicationContext(), message,
                    duration > DEFAULT_DURATION ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            return;
        }
        super.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, duration);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
