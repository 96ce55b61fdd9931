/*
 * Shows an artist's popular content as three tabs (Tracks, Albums, Artists), putting the matching
 * child fragment into R.id.container whenever the radio selection changes. The view is inflated
 * once and cached in rootView. On first creation, the header and tabs are set up, the listeners
 * are attached, and then the Tracks fragment is loaded as the starting tab. The artist source and
 * album list must be set before the view is created, because they are read while filling the
 * header and when each child fragment is first built. The back and search buttons share one click
 * listener that leaves this screen.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.rhapsody.AlbumInfo;
import com.galsaza.model.rhapsody.ArtistInfo;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;

/**
 * Popular Tab Page (Tracks, Albums, Artists)
 */
public class PopularTabsFragment extends BaseFragment {
    /**
     * Each child fragment is built on the first selection of its tab and then reused on later
     * selections. The Tracks one is built earlier, by applyTheme.
     */
    private TracksFragment tracksFragment;
    private AlbumsFragment albumsFragment;
    private ArtistsFragment artistsFragment;

    /**
     * Only copied into the child fragments when they are first built, so a later setSource or
     * setAlbums call does not reach a child that already exists.
     */
    private ArtistInfo source = null;
    private List<AlbumInfo> albums = null;

    private TextView tagNameView;
    private TextView titleView;
    private Button backButton;
    private Button moreButton;

    private RadioGroup tabGroup;
    private RadioButton tabOne, tabTwo, tabThree;

    public void setSource(ArtistInfo source) {
        this.source = source;
    }

    /**
     * Stores the caller's list reference. It is passed on only to the albums fragment.
     */
    public void setAlbums(List<AlbumInfo> list) {
        this.albums = list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only while rootView is null lets repeated onCreateView calls return the same
        // views and listeners. The three setup steps must run in this order, because bindListeners
        // and applyTheme use the views that initViews finds.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_popular, null);
            initViews();
            bindListeners();
            applyTheme();
        }

        return rootView;
    }

    @Override
    public void initViews() {
        tagNameView = (TextView) rootView.findViewById(R.id.vtxt_tag_name);

        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        // The title starts on Tracks to match the child fragment that applyTheme loads first.
        titleView.setText(resources.getString(R.string.Tracks).toUpperCase());

        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setBackgroundResource(R.drawable.select_icon_search_make);
        moreButton.setVisibility(View.VISIBLE);

        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_tab);
        tabOne = (RadioButton) rootView.findViewById(R.id.radio_one);
        tabTwo = (RadioButton) rootView.findViewById(R.id.radio_two);
        tabThree = (RadioButton) rootView.findViewById(R.id.radio_three);

        tabOne.setText(resources.getString(R.string.Tracks));
        tabTwo.setText(resources.getString(R.string.Albums));
        tabThree.setText(resources.getString(R.string.Artists));

        // Without a source the tag name view keeps whatever visibility the layout gives it.
        if (source != null) {
            tagNameView.setVisibility(View.VISIBLE);
            tagNameView.setText(source.name);
        }
    }

    @Override
    public void bindListeners() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch renames the title, builds its child fragment on first use, and swaps
                // it into the container. The tab switches pass false, unlike the search screen,
                // which passes true.
                if (checkedId == R.id.radio_one) {
                    titleView.setText(resources.getString(R.string.Tracks).toUpperCase());

                    if (tracksFragment == null) {
                        tracksFragment = new TracksFragment();
                        if (source != null) {
                            tracksFragment.setSource(source);
                        }
                    }
                    FragmentHelper.replaceFragment(getActivity(), R.id.container, tracksFragment, false);
                } else if (checkedId == R.id.radio_two) {
                    titleView.setText(resources.getString(R.string.Albums).toUpperCase());

                    if (albumsFragment == null) {
                        albumsFragment = new AlbumsFragment();
                        if (source != null) {
                            albumsFragment.setSource(source);
                        }

                        // The album list reaches the albums fragment only if it is set before the
                        // Albums tab is first opened.
                        if (albums != null) {
                            albumsFragment.setAlbums(albums);
                        }
                    }
                    FragmentHelper.replaceFragment(getActivity(), R.id.container, albumsFragment, false);
                } else if (checkedId == R.id.radio_three) {
                    titleView.setText(resources.getString(R.string.Artists).toUpperCase());

                    if (artistsFragment == null) {
                        artistsFragment = new ArtistsFragment();
                        if (source != null) {
                            artistsFragment.setSource(source);
                        }
                    }
                    FragmentHelper.replaceFragment(getActivity(), R.id.container, artistsFragment, false);
                }
            }
        });
        // Both buttons use one listener that tells them apart by view identity.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
    }

    @Override
    public void applyTheme() {
        applyDarkBackground();

        // Loading Tracks here gives the screen content before any tab change fires. It also
        // assigns tracksFragment, so selecting tab one again reuses this instance.
        tracksFragment = new TracksFragment();
        if (source != null) {
            tracksFragment.setSource(source);
        }
        FragmentHelper.replaceFragment(getActivity(), R.id.container, tracksFragment, false);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back pops the stack through FragmentHelper. The more button opens search in
            // R.id.vfrag, the outer frame, rather than in this screen's tab container.
            if (view == backButton) {
                FragmentHelper.popBackStack2(getActivity());
            } else if (view == moreButton) {
                SearchFragment fragment = new SearchFragment();
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    };

    private void applyDarkBackground() {
        // Sets the same fixed dark grey background that RelatedPostsFragment uses.
        rootView.setBackgroundColor(Color.parseColor("#2a2a2a"));
    }
}
