/*
 * Lists the names a speaker can take in item_property rows, each with a check box showing that
 * name's entry in checkedMap. selectItem is the path for a choice: a name listed through setNames
 * is refused through the listener, and any other name becomes the only checked entry before the
 * listener is told. setItems, setCheckedMap and setNames only store their argument, while
 * selectItem also refreshes the list.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The names a speaker can take, each with a check mark; a name in use (setNames) can't be chosen.
 */
public class AliasAdapter extends BaseAdapter {

    public interface Listener {
        void onAliasSelected(int position, String alias);

        void onAliasRejected(int position, String alias);
    }

    private final LayoutInflater inflater;
    private List<String> items = new ArrayList<String>();
    /**
     * Name to checked state; a name missing from the map shows unchecked, since getView ticks only
     * on Boolean.TRUE.
     */
    private Map<String, Boolean> checkedMap = new HashMap<String, Boolean>();
    /**
     * Names already in use; selectItem refuses any of these.
     */
    private List<String> names = new ArrayList<String>();
    private Listener listener;

    public AliasAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public List<String> getItems() {
        return items;
    }

    public void setCheckedMap(Map<String, Boolean> checkedMap) {
        this.checkedMap = checkedMap;
    }

    public Map<String, Boolean> getCheckedMap() {
        return checkedMap;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Checks this row alone, or refuses it when its name is in use. */
    public void selectItem(int position) {
        String name = items.get(position);
        if (names.contains(name)) {
            // A refused name leaves the map and the rows as they were.
            if (listener != null) listener.onAliasRejected(position, name);
            return;
        }
        // Every key already in the map is set false before the chosen name is put true, so exactly
        // one name ends up checked, e.g. {A:true, B:false} and choosing C gives {A:false, B:false,
        // C:true}.
        for (String key : checkedMap.keySet()) {
            checkedMap.put(key, false);
        }
        checkedMap.put(name, true);
        // Redraws the rows so getView reads the updated map; the listener is told only after the
        // map has changed.
        notifyDataSetChanged();
        if (listener != null) listener.onAliasSelected(position, name);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(R.layout.item_property, parent, false);
        String name = items.get(position);
        ((TextView) row.findViewById(R.id.vtitle)).setText(name);
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.vcheck);
        // The first row never shows a check box, though selectItem can still mark its name in the
        // map.
        checkBox.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        checkBox.setChecked(Boolean.TRUE.equals(checkedMap.get(name)));
        return row;
    }
}
