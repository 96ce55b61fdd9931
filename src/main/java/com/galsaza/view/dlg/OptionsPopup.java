package com.galsaza.view.dlg;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.MenuItem;

import java.util.List;

/**
 * The options popup of a song list: one row a visible option (icon and label) over the width of
 * the screen. A disabled option is greyed and does not react. The popup keeps the list the options
 * act on and the selected song's position in it.
 */
public class OptionsPopup extends PopupWindow {

    public interface OptionClickListener {
        /** position is the option's index in items, the list handed to setOptions. */
        void onOptionClick(int position, List<MenuItem> items);
    }

    public interface DismissListener {
        void onDismiss();
    }

    public List<AlbumInfo> songs;

    public int selectedIndex;

    private final Context context;

    private final LinearLayout rows;

    private OptionClickListener optionClickListener;

    public OptionsPopup(Context context) {
        super(context);
        this.context = context;
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setBackgroundColor(context.getResources().getColor(R.color.white));
        setContentView(rows);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setSongs(List<AlbumInfo> songs, int selectedIndex) {
        this.songs = songs;
        this.selectedIndex = selectedIndex;
    }

    /** Builds one row for each visible item; items is read again when a row is tapped. */
    public void setOptions(final List<MenuItem> items) {
        rows.removeAllViews();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = items.get(i);
            if (!item.visible) {
                continue;
            }
            TextView row = new TextView(context);
            row.setText(item.label);
            row.setTextSize(16);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding);
            if (item.iconRes != 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            }
            row.setEnabled(item.enabled);
            row.setTextColor(context.getResources().getColor(item.enabled ? R.color.black : R.color.gray));
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (optionClickListener != null) {
                        optionClickListener.onOptionClick(position, items);
                    }
                }
            });
            rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOptionClickListener(OptionClickListener listener) {
        optionClickListener = listener;
    }

    public void setDismissListener(final DismissListener listener) {
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }
}
