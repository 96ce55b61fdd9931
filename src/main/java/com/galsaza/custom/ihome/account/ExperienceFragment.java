/*
 * Shows a swipeable walkthrough of seven full-screen images, with a row of indicator dots that
 * follows the current page. onCreateView finds the pager and dot group, fills the image list and
 * adapter, builds one dot per image, then attaches the page listener. The dots are sized from
 * pageImages, so setupPages must run before setupDots. The adapter recycles page views through a
 * queue, and only the final page shows a back button, logo, hint and link.
 */
package com.galsaza.custom.ihome.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.skin.DrawableUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ExperienceFragment extends BaseFragment {
	/** Root View */
	private View rootView;
	
	/** UI Elements */
	private ViewPager viewPager = null;
	private PagerAdapter adapter = null;
	private List<Integer> pageImages = null;
	
	/**
	 * Holds the indicator dots; its child at index i stands for page i, which onPageSelected
	 * relies on.
	 */
	private RadioGroup dotGroup = null;
	private RadioButton dots[];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept across calls, so later passes reuse it while the setup methods
		// below still run each time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_experience, null);
		}
		
		findViews();
		
		setupPages();
		setupDots();
		
		setupPageListener();
		
		return rootView;
	}
	
	public void findViews() {
		viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
		dotGroup = (RadioGroup) rootView.findViewById(R.id.rg_group);
	}
	
	/**
	 * Static images, one per page; the last page is transparent.
	 */
	private void setupPages() {
		pageImages = new ArrayList<Integer>();
		pageImages.add(R.mipmap.experience_page1);
		pageImages.add(R.mipmap.experience_page2);
		pageImages.add(R.mipmap.experience_page3);
		pageImages.add(R.mipmap.experience_page4);
		pageImages.add(R.mipmap.experience_page5);
		pageImages.add(R.mipmap.experience_page6);
		pageImages.add(R.drawable.transparent);
		
		// The adapter takes its inflater from this fragment's activity, so it has to be created
		// while the fragment is attached.
		adapter = new ExperiencePagerAdapter(ExperienceFragment.this, pageImages);
		viewPager.setAdapter(adapter);
	}
	
	private void setupDots() {
		dots = new RadioButton[pageImages.size()];
		// Removes dots left by an earlier onCreateView on the reused root view, so the group never
		// holds more dots than there are pages.
		dotGroup.removeAllViews();
		for (int i=0; i<dots.length; i++) {
			RadioButton button = new RadioButton(getActivity());
			button.setBackgroundResource(R.drawable.select_check_dot_white);
			// Drops the radio circle so only the background drawable shows as the dot.
			button.setButtonDrawable(null);
			
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10),
					WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10));
			
			// Spacing goes only between dots, so the first dot has no left margin.
			if (i > 0) {
				params.leftMargin = getResources().getDimensionPixelSize(R.dimen.width_10);
			}
			
			button.setLayoutParams(params);
			// Disabled so tapping a dot does nothing; the dots only reflect the page chosen in the
			// pager.
			button.setEnabled(false);
			dots[i] = button;
			
			dotGroup.addView(button);
		}
		
		// Checks page 0's dot to match the pager's starting page.
		dotGroup.check(dotGroup.getChildAt(0).getId());
	}
	
	/**
	 * Applies one drawable to every dot; which dot stands out is left to the group's checked
	 * state. Returns early if the dots were never built.
	 */
	private void setDotBackground(int res) {
		if (dots == null || dots.length == 0) {
			return;
		}
		
		for (int i=0; i<dots.length; i++) {
			RadioButton button = dots[i];
			if (button != null) {
				button.setBackgroundResource(res);
			}
		}
	}
	
	public class ExperiencePagerAdapter extends PagerAdapter {

		private List<Integer> images = null;
		private LayoutInflater inflater = null;
		private Fragment fragment = null;
		private LinkedList<View> recycledViews = null;

		public ExperiencePagerAdapter(Fragment fragment, List<Integer> images) {
			this.images = images;
			this.fragment = fragment;
			this.inflater = LayoutInflater.from(this.fragment.getActivity());
			this.recycledViews = new LinkedList<View>();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			ItemHolder holder = null;
			
			// With no queued view, a fresh item is inflated and its children are cached in an
			// ItemHolder tag. Otherwise the oldest view released by destroyItem is reused along
			// with its holder.
			if (recycledViews.size() == 0) {
				holder = new ItemHolder();
				
				view = inflater.inflate(R.layout.experience_item, null);
				
				holder.image = (ImageView) view.findViewById(R.id.id_imageView);
				holder.logo = (ImageView) view.findViewById(R.id.img_logo);
				holder.backButton = (ImageButton) view.findViewById(R.id.ib_back);
				holder.hintText = (TextView) view.findViewById(R.id.tv_hint);
				holder.linkText = (TextView) view.findViewById(R.id.tv_link);
				
				view.setTag(holder);
			}
			else {
				view = recycledViews.removeFirst();
				holder = (ItemHolder) view.getTag();
			}
			
			holder.image.setImageResource(images.get(position));
			
			// Index 6 is the seventh and last entry from setupPages, the transparent page, and it
			// alone gets the extra controls.
			if (position == 6) {
				holder.backButton.setVisibility(View.VISIBLE);
				holder.backButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FragmentHelper.popBackStack2(getActivity());
					}
				});
				
				holder.logo.setVisibility(View.VISIBLE);
				
				holder.hintText.setVisibility(View.VISIBLE);
				holder.hintText.setText(DrawableUtils.getString(WAApplication.instance, 0, "Learn_More"));
				
				holder.linkText.setVisibility(View.VISIBLE);
				holder.linkText.setText("www.vendor.example");
				holder.linkText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						i.setData(Uri.parse("https://www.vendor.example/"));
						startActivity(i);
					}
				});
			}
			else {
				// A recycled view may come from the last page with these controls still visible,
				// so every other page hides them explicitly.
				holder.backButton.setVisibility(View.GONE);	
				holder.hintText.setVisibility(View.GONE);
				holder.linkText.setVisibility(View.GONE);
				holder.logo.setVisibility(View.GONE);
			}
			
			container.addView(view);
			
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
			// Queued for the next instantiateItem call instead of being discarded.
			recycledViews.add(view);
		}

		@Override
		public int getCount() {
			return this.images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		public final class ItemHolder {
			public ImageView image = null;
			public ImageView logo = null;
			public ImageButton backButton = null;
			public TextView hintText = null;
			public TextView linkText = null;
		}
	}
	
	public void setupPageListener() {
		// Removes listeners added by an earlier onCreateView, so a page change is not handled
		// twice.
		viewPager.clearOnPageChangeListeners();
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		
			@Override
			public void onPageSelected(int position) {
				if (dotGroup == null) {
					return;
				}
				
				// pages 2 and 6 have a light background, so use dark dots there
				if (position == 2 || position == 6) {
					setDotBackground(R.drawable.select_check_dot_black);
				}
				else {
					setDotBackground(R.drawable.select_check_dot_white);
				}
				
				// This works because setupDots made exactly one dot per page; selecting page 3
				// checks the fourth child.
				dotGroup.check(dotGroup.getChildAt(position).getId());
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
}
