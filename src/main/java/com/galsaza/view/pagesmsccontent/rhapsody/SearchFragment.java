/*
 * Searches the catalogue for tracks when the keyboard's action key is pressed. Up to 20 results
 * are shown as "name - artist" lines, replacing the earlier ones. A failed search empties the list
 * and shows a toast.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.action.musicapi.ApiCallbacks.ListWithTagCallback;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.rhapsody.TrackInfo;
import com.galsaza.musicapi.MusicServiceApi;

import java.util.ArrayList;
import java.util.List;

/** The Napster (Rhapsody) search: the tracks the catalogue finds for the words typed. */
public class SearchFragment extends BaseFragment {
    private ArrayAdapter<String> found;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_search, null);
            found = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
            ((ListView) rootView.findViewById(R.id.vlist)).setAdapter(found);
            ((EditText) rootView.findViewById(R.id.vsearch_input)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Any editor action searches, even with an empty query once trimmed.
                    search(v.getText().toString().trim());
                    // Returning true consumes the action, so the keyboard's default handling does
                    // not run.
                    return true;
                }
            });
        }
        return rootView;
    }

    private void search(String words) {
        // Asks for at most 20 results of type "track". If two searches overlap, whichever answers
        // last fills the list.
        MusicServiceApi.search(20, words, "track", new ListWithTagCallback<TrackInfo>() {
            @Override
            public void onSuccess(List<TrackInfo> items, String tag, String searchString) {
                // Old results are cleared first, so each search replaces them. A null list leaves
                // the results empty.
                found.clear();
                for (int i = 0; items != null && i < items.size(); i++) {
                    // For example, name "Hello" and artist "Adele" give the row "Hello - Adele".
                    found.add(items.get(i).name + " - " + items.get(i).artistName);
                }
            }

            @Override
            public void onFailure(Throwable e, String tag) {
                // Stale results from the previous search are cleared, so they are not taken for
                // this search's results.
                found.clear();
                WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.ihr_load_failed));
            }
        });
    }
}
