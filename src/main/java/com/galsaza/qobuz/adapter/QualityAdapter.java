/*
 * Fills the rows of a streaming-quality list from QualityItem entries, with items given through
 * the inherited setItems. The fragment passed to the base class is null because these rows load no
 * images, and a tap reports the row's position.
 */
package com.galsaza.qobuz.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.alarm.QualityItem;

/** The rows of the streaming-quality page: a quality, with its check mark when it is the one chosen. */
public class QualityAdapter extends QobuzListAdapter {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public QualityAdapter(Context context) {
        super(null, R.layout.item_qobuz_quality);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        setRowListener(listener::onItemClick);
    }

    @Override
    protected void bind(View row, ListItem listItem, int position) {
        QualityItem item = (QualityItem) listItem;
        text(row, R.id.vtitle, item.text);
        // The row layout must contain vicon, because the icon is used without a null check.
        ImageView icon = (ImageView) row.findViewById(R.id.vicon);
        icon.setImageResource(item.iconRes);
        // The icon is set on every row, but it is visible only on the selected one. INVISIBLE, not
        // GONE, keeps its space in the layout.
        icon.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
    }
}
