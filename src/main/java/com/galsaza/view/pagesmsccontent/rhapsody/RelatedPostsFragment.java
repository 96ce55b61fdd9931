/*
 * Shows a list of related posts in a pull-to-refresh list, with a header holding back and search
 * buttons, and opens a post's detail screen when a row is tapped. The view is inflated and wired
 * once and cached in rootView. The posts come in through setItems and are handed to the adapter in
 * onActivityCreated, so they must be set before that point. The click handler reads the same list
 * to turn a tapped row into a post.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.adapter.rhapsody.PostAdapter;
import com.galsaza.cavalier.R;
import com.galsaza.model.rhapsody.PostInfo;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;

public class RelatedPostsFragment extends BaseFragment {
    PostAdapter adapter;

    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;

    /**
     * The list is read both by the adapter load in onActivityCreated and by the row click handler,
     * so both rely on it holding the same posts.
     */
    private List<PostInfo> items = null;

    public void setItems(List<PostInfo> items) {
        this.items = items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);

            initViews();
            bindListeners();
            applyTheme();
        }

        return rootView;
    }

    @Override
    public void initViews() {
        // The shared list layout's header is made visible here so this screen can show its title
        // and buttons.
        rootView.findViewById(R.id.vheader).setVisibility(View.VISIBLE);

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_search_make);
        titleView.setText(resources.getString(R.string.related_posts).toUpperCase());

        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        adapter = new PostAdapter(this);
        listView.setAdapter(adapter);

        // The transparent divider with zero height removes the visible gap between post rows.
        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.transparent)));
        listView.getRefreshableView().setDividerHeight(0);
    }

    @Override
    public void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Taps are ignored when no posts were supplied.
                if (items == null || items.size() == 0) return;

                // The list's header occupies the first position
                final int STEP = 1;
                // Converts the list position to an item index. Position 1 maps to items[0].
                // Position 0, the header, gives -1 and is skipped, as is any position past the
                // last post.
                int position = pos - STEP;
                if (position >= 0 && position < items.size()) {
                    PostDetailFragment fragment = new PostDetailFragment();
                    fragment.setPost(items.get(position));
                    FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                }
            }
        });

        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                FragmentHelper.popBackStack2(getActivity());
            } else if (view == moreButton) {
                SearchFragment fragment = new SearchFragment();
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    };

    @Override
    public void applyTheme() {
        // The base theme is applied first, and the dark background is then set over it.
        super.applyTheme();

        applyDarkBackground();
    }

    private void applyDarkBackground() {
        rootView.setBackgroundColor(Color.parseColor("#2a2a2a"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Posts reach the adapter only at this point. A null or empty list leaves the adapter
        // without data, and a setItems call made after this never updates the shown list.
        if (items != null && items.size() > 0) {
            adapter.setData(items);
        }
    }
}
