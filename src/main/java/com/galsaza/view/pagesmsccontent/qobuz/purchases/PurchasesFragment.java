/*
 * Hosts the purchases screen: a title bar with back and genre-filter buttons, a badge counting
 * checked genres, and two radio tabs that swap AlbumsFragment and PurchasedTracksFragment into
 * purchases_container. The static purchasesTab and selectedItems are shared state;
 * PurchasedTracksFragment reads selectedItems to filter its list. The genre screen is opened from
 * the more button, and onResume recounts the badge when this fragment becomes visible again.
 */
package com.galsaza.view.pagesmsccontent.qobuz.purchases;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qobuz.genre.GenreDetail;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzGenresActivity;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzSongListFragment;

import java.util.ArrayList;
import java.util.List;

public class PurchasesFragment extends QobuzSongListFragment {
	/** 记录页卡 */
	public static int purchasesTab = 1;

	/**
	 * Read directly by PurchasedTracksFragment's filter. The badge code casts every entry to
	 * GenreDetail, so only GenreDetail items may be stored here.
	 */
	public static List<ListItem> selectedItems = new ArrayList<ListItem>();// 流派选择

	private Resources resources = null;

	private TextView countText = null;
	private TextView titleText = null;
	private ImageView backButton = null;
	private ImageView moreButton = null;

	private RadioGroup tabGroup = null;
	private RadioButton albumsTab = null;
	private RadioButton tracksTab = null;
	private Fragment albumsFragment = null;
	private Fragment tracksFragment = null;

	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.frag_qobuz_main_purchases,
					null);

			initViews();
			bindListeners();
			initData();
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, so the badge reflects choices made on the genre screen.
		bindScrollListeners();
	}

	private void bindScrollListeners() {
		if (selectedItems == null || selectedItems.size() <= 0) {
			countText.setText("");
			countText.setVisibility(View.INVISIBLE);
		} else {
			int count = 0;
			for (int i = 0; i < selectedItems.size(); i++) {
				ListItem item = selectedItems.get(i);
				if (((GenreDetail) item).checked) {
					count++;
				}
			}
			// The badge shows only for a partial selection. Example: with 5 genres and 2 checked
			// it shows "2"; with all 5 or none checked it is hidden.
			if (count > 0 && count < selectedItems.size()) {
				countText.setText(count + "");
				countText.setVisibility(View.VISIBLE);
			} else {
				countText.setText("");
				countText.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void initViews() {
		resources = WAApplication.instance.getResources();

		titleText = (TextView) rootView.findViewById(R.id.vtitle);
		backButton = (ImageView) rootView.findViewById(R.id.vimgback);
		moreButton = (ImageView) rootView.findViewById(R.id.vimgmore);
		countText = (TextView) rootView.findViewById(R.id.vgenre_count);

		tabGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
		albumsTab = (RadioButton) rootView.findViewById(R.id.radio_one);
		tracksTab = (RadioButton) rootView.findViewById(R.id.radio_two);
		albumsTab.setText(resources.getString(R.string.Albums));
		tracksTab.setText(resources.getString(R.string.Tracks));
		albumsTab.setBackgroundDrawable(resources
				.getDrawable(R.drawable.selector_qobuz_radiobtn_midbg));
		tracksTab.setBackgroundDrawable(resources
				.getDrawable(R.drawable.selector_qobuz_radiobtn_midbg));
		albumsTab.setTextColor(resources
				.getColorStateList(R.color.color_radiogroup_radiotext));
		tracksTab.setTextColor(resources
				.getColorStateList(R.color.color_radiogroup_radiotext));

		titleText.setText(resources.getString(R.string.Purchases).toUpperCase());

		moreButton.setVisibility(View.VISIBLE);
		moreButton.setImageResource(R.drawable.selector_icon_qobuz_more);

		// Runs only when the view tree is first built, since onCreateView inflates once per
		// instance; the genre filter is reset for the new screen.
		if (selectedItems != null)
			selectedItems.clear();// 每次展示"购买专辑"的时候，清空已经选择的流派
		if (albumsFragment == null)
			albumsFragment = new AlbumsFragment();
		// The albums tab's fragment is shown first.
		FragmentHelper.replaceFragment(PurchasesFragment.this.getActivity(),
				R.id.purchases_container, albumsFragment, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void bindListeners() {
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PurchasesFragment.this
						.getActivity(), QobuzGenresActivity.class);

				// Passes 2 as the genre type extra to the genre activity.
				intent.putExtra("QobuzGenresActivity genre type", 2);
				PurchasesFragment.this.getActivity()
						.startActivity(intent);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentHelper.popBackStack2(PurchasesFragment.this
						.getActivity());
			}
		});

		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switchTab(checkedId);
			}
		});
	}

	private void switchTab(int checkedId) {
		if (albumsTab.getId() == checkedId) {
			purchasesTab = 1;
			// Child fragments are created lazily and reused, so PurchasedTracksFragment keeps its
			// cached view and loaded list when the user switches tabs and comes back.
			if (albumsFragment == null)
				albumsFragment = new AlbumsFragment();
			FragmentHelper.replaceFragment(PurchasesFragment.this.getActivity(),
					R.id.purchases_container, albumsFragment, false);
		} else if (tracksTab.getId() == checkedId) {
			purchasesTab = 2;
			if (tracksFragment == null)
				tracksFragment = new PurchasedTracksFragment();
			FragmentHelper.replaceFragment(PurchasesFragment.this.getActivity(),
					R.id.purchases_container, tracksFragment, false);
		}
	}
}
