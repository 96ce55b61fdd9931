/*
 * Three-page image walkthrough using the first, third and fourth tutorial drawables, shown in a
 * ViewPager with dot indicators that follow the page. The fragment builds its view once, gives the
 * drawable list to the inner adapter, adds one disabled RadioButton per page and moves the checked
 * dot on each page change. The adapter reuses destroyed page views. On the final page it shows an
 * open button that records the tutorial state, opens Spotify and finishes the activity.
 */
package com.galsaza.custom.ihome.spotify.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.cloud.PrefsStore;
import com.galsaza.custom.ihome.cloud.ToneUtils;
import com.galsaza.utils.wificonfig.TextViewUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SpotifyIntroShortFragment extends BaseFragment {
    private View rootView;
    private ViewPager viewPager = null;
    private PagerAdapter pagerAdapter = null;
    private List<Integer> imageIds = null;
    private RadioGroup indicatorGroup = null;
    /**
     * One dot per page. The count must equal the size of imageIds, since onPageSelected indexes
     * the group by page position.
     */
    private RadioButton[] radioButtons;

    public SpotifyIntroShortFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once. Later calls return the same view, so the adapter and dots are not added
        // twice.
        if (rootView == null) {
            // Shares its layout with the long introduction; only the pages and the dot count
            // differ.
            rootView = inflater.inflate(R.layout.frag_spotify_play_introduction, null);
            initViews();
            initPages();
            initIndicators();
            bindPageListener();
        }
        return rootView;
    }

    public void initViews() {
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        indicatorGroup = (RadioGroup) rootView.findViewById(R.id.rg_group);
    }

    private void initPages() {
        // The order here is the page order. Position 2, the last page, is the fourth drawable.
        imageIds = new ArrayList<Integer>();
        imageIds.add(R.drawable.spotify_tutorial_001);
        imageIds.add(R.drawable.spotify_tutorial_003);
        imageIds.add(R.drawable.spotify_tutorial_004);
        pagerAdapter = new SpotifyIntroShortPagerAdapter(SpotifyIntroShortFragment.this, imageIds);
        viewPager.setAdapter(pagerAdapter);
    }

    private void initIndicators() {
        // Three dots, matching the three drawables added in initPages.
        radioButtons = new RadioButton[3];
        for (int i = 0; i < radioButtons.length; i++) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setBackgroundResource(R.drawable.select_check_dot_white);
            radioButton.setButtonDrawable(null);
            int width = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
            int height = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, height);
            // Only the second and third dots get a left margin, which leaves a gap between
            // neighbours.
            if (i > 0) {
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.width_10);
            }
            radioButton.setLayoutParams(params);
            // Disabled so that only page changes, not taps, can move the checked dot.
            radioButton.setEnabled(false);
            radioButtons[i] = radioButton;
            indicatorGroup.addView(radioButton);
        }

        // Starts with the first dot checked to match the pager's initial position 0.
        final int firstId = indicatorGroup.getChildAt(0).getId();
        indicatorGroup.check(firstId);
    }


    public void bindPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                if (null == indicatorGroup)
                    return;

                // Page position is used directly as the child index. Page 2 checks the third and
                // last dot.
                indicatorGroup.check(indicatorGroup.getChildAt(arg0).getId());
            }
        });
    }


    /**
     * Pager adapter that inflates item views on demand and reuses views passed to destroyItem.
     * Each view stores its holder in its tag for later reuse.
     */
    public class SpotifyIntroShortPagerAdapter extends PagerAdapter {

        private List<Integer> imageIds = null;
        private LayoutInflater inflater = null;
        private Fragment fragment = null;
        /**
         * Detached views waiting for reuse. Views are added at the end and taken from the front.
         */
        private LinkedList<View> recycledViews = null;

        public SpotifyIntroShortPagerAdapter(Fragment fragment, List<Integer> imageIds) {

            this.imageIds = imageIds;
            this.fragment = fragment;
            this.inflater = LayoutInflater.from(this.fragment.getActivity());
            this.recycledViews = new LinkedList<View>();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View convertView = null;
            SpotifyIntroShortItemHolder holder = null;
            // A fresh view and holder are made only when the pool is empty. A pooled view brings
            // back its holder through getTag.
            if (0 == recycledViews.size()) {
                holder = new SpotifyIntroShortItemHolder();
                convertView = inflater.inflate(R.layout.spotify_tutorial_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.id_imageView);
                holder.openButton = (Button) convertView.findViewById(R.id.btn_open);
                convertView.setTag(holder);
            } else {
                convertView = recycledViews.removeFirst();
                holder = (SpotifyIntroShortItemHolder) convertView.getTag();
            }

            holder.imageView.setImageResource(imageIds.get(position));
            final int pos = position;
            // Position 2 is the final page, since getCount is the size of the three-item list.
            if (pos == 2) {
                // The button is shown and its text and click handler are set again on every bind
                // of the last page, so a reused view always gets them.
                holder.openButton.setVisibility(View.VISIBLE);
                TextViewUtils.setText(holder.openButton, WAApplication.resources.getString(R.string.OPEN_SPOTIFY));
                holder.openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the tutorial state with flags false and true, where the long
                        // introduction passes false and false. The app is then opened and the
                        // activity finished.
                        PrefsStore.setSpotifyTutorialShown(getActivity(), false, true);
                        ToneUtils.openSpotify(getActivity());
                        getActivity().finish();
                    }
                });
            } else {
                // Hiding the button on other pages matters because a pooled view may have last
                // shown page 2 with the button visible and its listener attached.
                holder.openButton.setVisibility(View.GONE);
            }

            container.addView(convertView);
            return convertView;
        }

        @Override
        public int getCount() {
            return imageIds.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view leaves the container and joins the pool for the next instantiateItem.
            View convertView = (View) object;
            container.removeView(convertView);
            recycledViews.add(convertView);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Views serve as their own page keys, so identity decides the match.
            return arg0 == arg1;
        }

        public final class SpotifyIntroShortItemHolder {
            public ImageView imageView = null;
            public Button openButton = null;
        }
    }
}
