/*
 * Base class for Tidal pages built on one catalogue request. onCreateView lays out the page and
 * calls loadItems, which sends getPath with the session token. Each entry of the reply's "items"
 * goes through readItem, and the results fill items and, through getRowText, the list rows. A
 * subclass supplies the five abstract methods and must have its data set before the view is
 * created, because getTitle and getPath are called then. Replies may come off the main thread, so
 * results are posted through the handler.
 */
package com.galsaza.view.pagesmsccontent.tidal.content;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.api.tidal.SessionManager;
import com.galsaza.api.tidal.TidalApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the Tidal pages that list by name the items one catalogue request returns: the page
 * (title, back button, list), the loading sign while the request runs, a toast when it fails.
 */
public abstract class TidalListFragment<T> extends Fragment {

    /** The items shown, in list order. */
    protected final List<T> items = new ArrayList<T>();

    /**
     * Holds the row texts; its positions match items because both are refilled from the same list
     * in one posted step.
     */
    private ArrayAdapter<String> adapter;

    /**
     * Bound to the thread that constructs the fragment, where posted work then runs.
     */
    private final Handler handler = new Handler();

    protected abstract String getTitle();

    /** The catalogue path to read, whose reply holds the "items". */
    protected abstract String getPath();

    /** One entry of the reply's "items". */
    protected abstract T readItem(JSONObject json) throws JSONException;

    /** The text of an item's row. */
    protected abstract String getRowText(T item);

    /** The string shown when the request fails. */
    protected abstract int getFailureMessage();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_content_base, container, false);
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(getTitle().toUpperCase());
        rootView.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack2(getActivity());
            }
        });
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) rootView.findViewById(R.id.vlist)).setAdapter(adapter);
        // The request starts each time the view is created, so returning to the page reloads it.
        loadItems();
        return rootView;
    }

    private void loadItems() {
        // The loading sign is hidden again in both the success and the failure path.
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
        String token = SessionManager.getInstance().getSession().token;
        TidalApi.get(token, getPath(), new TidalApi.TidalCallback() {
            @Override
            public void onSuccess(String resp) {
                final List<T> read = new ArrayList<T>();
                try {
                    JSONArray array = new JSONObject(resp).getJSONArray("items");
                    for (int i = 0; i < array.length(); i++) {
                        // A JSONException from readItem, or a reply without "items", ends the
                        // whole read in the failure path, so no partial list is shown.
                        read.add(readItem(array.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    onFailure(e);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        // Earlier items are dropped, so a reload replaces the list rather than
                        // adding to it.
                        items.clear();
                        items.addAll(read);
                        adapter.clear();
                        for (T item : read) {
                            adapter.add(getRowText(item));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable ce) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        // The failure message comes from the subclass, for example error_no_albums
                        // on an artist's page.
                        WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getString(getFailureMessage()));
                    }
                });
            }
        });
    }
}
