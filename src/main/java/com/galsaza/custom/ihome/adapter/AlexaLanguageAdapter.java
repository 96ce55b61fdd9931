/*
 * Shows a list of languages, one row per entry with its display name and a check icon. The list is
 * supplied after construction through setLanguages, and the selection is held as a language code
 * string. Both setters trigger a redraw, and getView marks a row checked when selectedCode equals
 * that entry's languageCode.
 */
package com.galsaza.custom.ihome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.d.AlexaLanguage;

import java.util.List;

public class AlexaLanguageAdapter extends BaseAdapter {

    private List<AlexaLanguage> languages;
    private Context context;
    /**
     * Starts empty, so no row is checked until a code is set. It must not be set to null, because
     * getView calls equals on it.
     */
    private String selectedCode = "";

    public AlexaLanguageAdapter(Context context) {
        this.context = context;
    }

    public String getSelectedCode() {
        return selectedCode;
    }

    public void setSelectedCode(String selectedCode) {
        this.selectedCode = selectedCode;
        notifyDataSetChanged();
    }

    public void setLanguages(List<AlexaLanguage> languages) {
        this.languages = languages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero until setLanguages supplies a list, so getView is not reached before then.
        return languages == null ? 0 : languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int i) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.alexa_language_item, null);
            holder = new ViewHolder();
            holder.labelView = (TextView) view.findViewById(R.id.tv_label);
            holder.checkIcon = (ImageView) view.findViewById(R.id.img_selected);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        AlexaLanguage language = languages.get(i);
        holder.labelView.setText(language.displayName);
        // The comparison is exact and case-sensitive. An entry whose languageCode is null simply
        // stays unchecked.
        if (selectedCode.equals(language.languageCode))
            holder.checkIcon.setImageResource(R.drawable.icon_check);
        else
            holder.checkIcon.setImageResource(R.drawable.icon_check_false);
        return view;
    }

    class ViewHolder {
        public TextView labelView;
        public ImageView checkIcon;
    }
}
