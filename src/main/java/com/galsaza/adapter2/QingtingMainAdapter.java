/*
 * Supplies list rows for a list of categories in one of two modes. In mode 0 every entry is
 * treated as a QingtingGroup. Header entries show as a disabled group label and the others as an
 * enabled title. In mode 1 every entry shows as a title. Each call first resets visibility and the
 * enabled state, then the branch for the mode sets text, colours and background. getItem and
 * getItemId return the position.
 */
package com.galsaza.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.api.image.ImageLoader;
import com.galsaza.cavalier.R;
import com.galsaza.model.radio.QingtingCategory;
import com.galsaza.model.radio.QingtingGroup;

import java.util.ArrayList;
import java.util.List;

public class QingtingMainAdapter extends BaseAdapter {

    public static class ViewHolder {
        public RelativeLayout layout = null;
        public TextView title = null;
        public TextView groupTitle = null;
    }

    private Context context = null;
    private ImageLoader listener = null;
    private List<QingtingCategory> items = new ArrayList<QingtingCategory>();
    /**
     * 0 for a grouped list with headers, 1 for a flat list. With any other value a reused row
     * keeps the text and colours it had.
     */
    private int mode = 0;

    public QingtingMainAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setListener(ImageLoader l) {
        listener = l;
    }

    public void setMode(int m) {
        mode = m;
    }

    public void setItems(List<QingtingCategory> i) {
        // Kept as given. A null list counts as zero rows.
        items = i;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflated only when no row is offered for reuse; the views are cached in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qingting_main, null);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            holder.groupTitle = (TextView) convertView.findViewById(R.id.vgrouptitle);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.id_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getCount returns 0 for a null list, so reaching this line implies a non-null list.
        QingtingCategory category = items.get(position);

        // Reset on every call so a reused header row does not stay disabled or keep showing the
        // group label.
        holder.groupTitle.setVisibility(View.GONE);
        holder.title.setVisibility(View.VISIBLE);
        convertView.setEnabled(true);

        if (mode == 0) {
            // Header rows show the group title and are not clickable
            QingtingGroup group = (QingtingGroup) category;
            // In mode 0 every entry must be a QingtingGroup or the cast above throws. Example:
            // header "Music" then "Pop" gives a disabled "Music" label followed by a tappable
            // "Pop" row.
            if (group.isHeader) {
                holder.groupTitle.setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.GONE);

                holder.groupTitle.setTextColor(context.getResources().getColor(R.color.white));
                holder.layout.setBackgroundColor(context.getResources().getColor(R.color.content_bg));
                holder.groupTitle.setText(category.name);
                convertView.setEnabled(false);
            } else {
                holder.groupTitle.setVisibility(View.GONE);
                holder.title.setVisibility(View.VISIBLE);

                holder.title.setTextColor(context.getResources().getColor(R.color.white));
                holder.layout.setBackgroundColor(context.getResources().getColor(R.color.content_bg));
                holder.title.setText(category.name);
                convertView.setEnabled(true);
            }
        } else if (mode == 1) {
            // Mode 1 never looks at a header flag, so every entry becomes an enabled title row.
            holder.groupTitle.setVisibility(View.GONE);

            holder.title.setTextColor(context.getResources().getColor(R.color.white));
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.content_bg));
            holder.title.setText(category.name);
        }
        return convertView;
    }
}
