/*
 * Seven-page image walkthrough shown in a ViewPager, with a row of dot indicators that follows the
 * current page. The fragment builds its view once. It fills the list of seven drawables, hands
 * that list to the inner adapter, adds one disabled RadioButton per page and keeps the checked dot
 * in step through a page-change listener. The inner adapter reuses page views it has destroyed. On
 * the last page only, the whole page becomes a tap target that records the tutorial state in
 * PrefsStore, opens Spotify and finishes the activity.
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

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SpotifyIntroLongFragment extends BaseFragment {
    private View rootView;
    private ViewPager viewPager = null;
    private PagerAdapter pagerAdapter = null;
    private List<Integer> imageIds = null;
    private RadioGroup indicatorGroup = null;
    /**
     * Holds one dot per page. Their count must match imageIds, because onPageSelected uses the
     * page position as a child index in the group.
     */
    private RadioButton[] radioButtons;

    public SpotifyIntroLongFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps must run in this order: views are found first, pages need the pager, and the
        // dots must exist before the listener can check them.
        if (rootView == null) {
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
        imageIds = new ArrayList<Integer>();
        imageIds.add(R.drawable.spotify_tutorial_001);
        imageIds.add(R.drawable.spotify_tutorial_002);
        imageIds.add(R.drawable.spotify_tutorial_003);
        imageIds.add(R.drawable.spotify_tutorial_004);
        imageIds.add(R.drawable.spotify_tutorial_005);
        imageIds.add(R.drawable.spotify_tutorial_006);
        imageIds.add(R.drawable.spotify_tutorial_007);
        pagerAdapter = new SpotifyIntroLongPagerAdapter(SpotifyIntroLongFragment.this, imageIds);
        viewPager.setAdapter(pagerAdapter);
    }

    private void initIndicators() {
        // Seven dots, one for each of the seven drawables added in initPages.
        radioButtons = new RadioButton[7];
        for (int i = 0; i < radioButtons.length; i++) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setBackgroundResource(R.drawable.select_check_dot_white);
            radioButton.setButtonDrawable(null);
            // Width and height read the same dimension, so each dot is square.
            int width = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
            int height = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, height);
            // Only dots after the first get a left margin. This puts gaps between dots without
            // adding space before the first one.
            if (i > 0) {
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.width_10);
            }
            radioButton.setLayoutParams(params);
            // Disabled so that tapping a dot cannot change the checked state. Only page changes
            // move the selection.
            radioButton.setEnabled(false);
            radioButtons[i] = radioButton;
            indicatorGroup.addView(radioButton);
        }

        // The first dot is checked up front to match the pager's starting page, position 0.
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

                // Page position maps straight to child index. For example, selecting page 3 checks
                // the fourth dot.
                indicatorGroup.check(indicatorGroup.getChildAt(arg0).getId());
            }
        });
    }


    /**
     * Pager adapter that inflates item views on demand and reuses the views handed to destroyItem.
     * Each view carries its holder in its tag.
     */
    public class SpotifyIntroLongPagerAdapter extends PagerAdapter {

        private List<Integer> imageIds = null;
        private LayoutInflater inflater = null;
        private Fragment fragment = null;
        /**
         * Pool of detached page views. destroyItem appends to it and instantiateItem takes from
         * its front.
         */
        private LinkedList<View> recycledViews = null;

        public SpotifyIntroLongPagerAdapter(Fragment fragment, List<Integer> imageIds) {

            this.imageIds = imageIds;
            this.fragment = fragment;
            this.inflater = LayoutInflater.from(this.fragment.getActivity());
            this.recycledViews = new LinkedList<View>();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View convertView = null;
            SpotifyIntroLongItemHolder holder = null;
            // With an empty pool, a new view and holder are created. Otherwise a pooled view is
            // reused and its holder is read back from the tag, which only works because every view
            // created here stores its holder.
            if (0 == recycledViews.size()) {
                holder = new SpotifyIntroLongItemHolder();
                convertView = inflater.inflate(R.layout.spotify_tutorial_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.id_imageView);
                holder.openButton = (Button) convertView.findViewById(R.id.btn_open);
                convertView.setTag(holder);
            } else {
                convertView = recycledViews.removeFirst();
                holder = (SpotifyIntroLongItemHolder) convertView.getTag();
            }

            holder.imageView.setImageResource(imageIds.get(position));
            // The per-item button is always hidden in this walkthrough. On the last page the whole
            // view acts as the tap target instead.
            holder.openButton.setVisibility(View.GONE);
            final int pos = position;
            // Position 6 is the last of the seven pages, because getCount returns the size of
            // imageIds.
            if (pos == 6) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the tutorial state with both flags false before the app is opened
                        // and the activity finishes.
                        PrefsStore.setSpotifyTutorialShown(getActivity(), false, false);
                        ToneUtils.openSpotify(getActivity());
                        getActivity().finish();
                    }
                });
            } else {
                // A pooled view may last have shown page 6. Clearing its listener and clickability
                // keeps that tap action off every other page.
                convertView.setOnClickListener(null);
                convertView.setClickable(false);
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
            // The removed view goes back into the pool instead of being dropped, ready for the
            // next instantiateItem.
            View convertView = (View) object;
            container.removeView(convertView);
            recycledViews.add(convertView);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key is its own view, as returned by instantiateItem, so an identity
            // check is enough.
            return arg0 == arg1;
        }

        public final class SpotifyIntroLongItemHolder {
            public ImageView imageView = null;
            public Button openButton = null;
        }
    }
}
