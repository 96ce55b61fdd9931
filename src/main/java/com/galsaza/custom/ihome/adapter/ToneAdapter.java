/*
 * Lists LabelHolder entries by label and marks the entry whose label equals the selected name. Two
 * flags from setSelectionFlags choose how that match is shown. With highlightSelected set, the
 * label turns gray and the check appears only if showCheck is also set; without it, only the check
 * appears. Neither setter redraws, so new settings apply on the next getView.
 */
package com.galsaza.custom.ihome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.data.LabelHolder;

import java.util.ArrayList;
import java.util.List;

public class ToneAdapter extends BaseAdapter {

    private List<LabelHolder> tones = new ArrayList<LabelHolder>();
    private Context context;
    private String selectedName;
    /**
     * When false, showCheck is ignored and a matching row always shows its check.
     */
    private boolean highlightSelected = false;
    private boolean showCheck;

    public ToneAdapter(Context context, List<LabelHolder> list) {
        this.context = context;
        this.tones = list;
    }

    public List<LabelHolder> getTones() {
        return tones;
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    public void setSelectionFlags(boolean highlightSelected, boolean showCheck) {
        this.highlightSelected = highlightSelected;
        this.showCheck = showCheck;
    }

    @Override
    public int getCount() {
        return tones.size();
    }

    @Override
    public Object getItem(int position) {
        return tones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.audio_tones_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LabelHolder s = tones.get(position);
        holder.nameView.setText(s.getLabel());
        // Reset to white on every bind, because a recycled row may still carry the gray color of
        // an earlier selected row.
        holder.nameView.setTextColor(context.getResources().getColor(R.color.ihome_text_white));
        // A null or empty selectedName marks no row. Example: with highlightSelected true,
        // showCheck false and selectedName "Bass", the "Bass" row turns gray with no check, and
        // all other rows stay white with no check.
        if (!TextUtils.isEmpty(selectedName) && s.getLabel().equals(selectedName)) {
            if (highlightSelected) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.gray));
                if (showCheck)
                    holder.checkIcon.setVisibility(View.VISIBLE);
                else
                    holder.checkIcon.setVisibility(View.GONE);
            } else
                holder.checkIcon.setVisibility(View.VISIBLE);
        } else
            holder.checkIcon.setVisibility(View.GONE);
        return convertView;
    }

    public final class ViewHolder {
        public TextView nameView;
        public ImageView checkIcon;
    }

}
