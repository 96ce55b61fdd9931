/*
 * Base for pages that show a title and a plain list of strings. A subclass supplies the title and
 * fills the rows through showNames from loadData. BaseFragment calls loadData from
 * onActivityCreated, which comes after onCreateView, so the adapter exists by then.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.pulltorefresh.library.view.PTRListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A Napster (Rhapsody) page that lists names (tracks, albums, artists) under a title; loadData
 * fills it through showNames.
 */
public abstract class NameListFragment extends BaseFragment {
    private ArrayAdapter<String> names;

    protected abstract String getTitle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // The layout is inflated without a parent, so the root's layout params from the XML
            // are not applied.
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            ((TextView) rootView.findViewById(R.id.vtitle)).setText(getTitle());
            // The adapter starts with an empty, changeable list, which is needed for clear and
            // addAll.
            names = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
            listView = (PTRListView) rootView.findViewById(R.id.vlist);
            listView.setAdapter(names);
        }
        return rootView;
    }

    /**
     * Needs onCreateView to have run first, since the adapter is null before that.
     */
    protected void showNames(List<String> list) {
        names.clear();
        // ArrayAdapter notifies the list after each change by default, so the rows refresh without
        // an explicit call.
        names.addAll(list);
    }
}
