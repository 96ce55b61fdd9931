/*
 * Lists a speaker's languages in item_property rows and ticks the one equal to currentLanguage.
 * The list may stay null until setLanguages is called; getCount then reports zero, so no row is
 * asked for.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galsaza.cavalier.R;

import java.util.ArrayList;

/** The languages a speaker speaks; the current one is checked. */
public class LanguageAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Null until setLanguages; getCount treats null as an empty list.
     */
    private ArrayList<String> languages;
    /**
     * Matched exactly against each entry; null ticks no row.
     */
    private String currentLanguage;

    public LanguageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setLanguages(ArrayList<String> languages) {
        this.languages = languages;
    }

    public ArrayList<String> getLanguages() {
        return languages;
    }

    public void setCurrentLanguage(String language) {
        currentLanguage = language;
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    @Override
    public int getCount() {
        return languages == null ? 0 : languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so a row's check state is set only here.
        View row = inflater.inflate(R.layout.item_property, parent, false);
        String language = languages.get(position);
        ((TextView) row.findViewById(R.id.vtitle)).setText(language);
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.vcheck);
        checkBox.setVisibility(View.VISIBLE);
        // equals is called on the list entry, so currentLanguage may be null and then no box is
        // ticked.
        checkBox.setChecked(language.equals(currentLanguage));
        return row;
    }
}
