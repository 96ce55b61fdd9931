/*
 * Shows four streaming-quality rows and saves the user's pick. bindScrollListeners reads the
 * stored quality and builds the rows, and initViews attaches them to the pull list. Row taps are
 * sent through messageHandler, which marks one row selected, turns its position into a quality
 * number and stores it through QobuzStore.
 */
package com.galsaza.view.pagesmsccontent.qobuz.streamingquality;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.storage.QobuzStore;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.QualityItem;
import com.galsaza.qobuz.adapter.QualityAdapter;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzSongListFragment;

import java.util.ArrayList;
import java.util.List;

public class StreamingQualityFragment extends QobuzSongListFragment {
    /**
     * msg.what is the tapped row position. The loop selects only that row and clears the rest; for
     * example, what 3 selects the MP3 row and stores quality 1.
     */
    private Handler messageHandler  = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.what;
            for(int i =0;i<qualityItems.size();i++){
                QualityItem qualityItem = qualityItems.get(i);
                if(type==i){
                    qualityItem.selected = true;
                    // List positions run from quality 4 (top) down to quality 1 (bottom).
                    selectedQuality = 4 - type;
                    QobuzStore.getInstance().setStreamingQuality(selectedQuality);
                }else{
                    qualityItem.selected = false;
                }
                qualityItems.set(i,qualityItem);
            }
            // The whole list is handed back to the adapter and redrawn, so the old selection mark
            // disappears.
            adapter.setItems(qualityItems);
            adapter.notifyDataSetChanged();
        }
    };

    private Resources resources = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_streaming, null);
            initViews();
            bindListeners();
            initData();
        }

        return rootView;
    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backImage = (ImageView) rootView.findViewById(R.id.vimgback);
        moreImage = (ImageView) rootView.findViewById(R.id.vimgmore);
        pullListView = (PTRListView) rootView.findViewById(R.id.vlist);
        // Pauses image loading while the list is scrolled or flung.
        pullListView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // Only pulling from the end of the list is enabled.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullListView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(Color.WHITE));
        pullListView.getRefreshableView().setScrollingCacheEnabled(false);

        // The more icon is hidden but keeps its space in the layout.
        moreImage.setVisibility(View.INVISIBLE);
        moreImage.setImageResource(R.drawable.select_icon_more);
        titleView.setText(resources.getString(R.string.Streaming).toUpperCase());
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The rows must exist before the adapter is created and given qualityItems.
        bindScrollListeners();
        adapter = new QualityAdapter(getActivity());
        adapter.setItems(qualityItems);
        pullListView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack2(getActivity());
            }
        });
        adapter.setOnItemClickListener(new QualityAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                QualityItem qualityItem = qualityItems.get(position);
                // Only the last two rows are clickable, so a tap can only store quality 2 or 1.
                if(!qualityItem.clickable) return;
                messageHandler.sendEmptyMessage(position);
            }
        });
    }

    private void bindScrollListeners() {

        // The stored value decides which row starts selected. A value outside 1 to 4 leaves no row
        // selected.
        selectedQuality = QobuzStore.getInstance().getStreamingQuality();
        QualityItem item = new QualityItem();
        // The clickable assignment sits after the if/else, not inside it, so it applies whichever
        // branch runs. This top row, quality 4, is not clickable.
        if(selectedQuality == 4) item.selected = true; else item.selected = false;item.clickable=false;
        item.text = resources.getString(R.string.hires_24_bits_to_192);
        item.iconRes = R.drawable.global_choice_an;
        qualityItems.add(item);

        QualityItem item1 = new QualityItem();
        // Quality 3, and like row 0 it cannot be tapped.
        if(selectedQuality == 3) item1.selected = true; else item1.selected = false;item1.clickable=false;
        item1.text = resources.getString(R.string.hires_24_bits_to_96);
        item1.iconRes = R.drawable.global_choice_an;
        qualityItems.add(item1);

        QualityItem item2 = new QualityItem();
        // Quality 2 (CD) is tappable.
        if(selectedQuality == 2) item2.selected = true; else item2.selected = false;item2.clickable=true;
        item2.text = resources.getString(R.string.cd_16_bits_44kHZ);
        item2.iconRes = R.drawable.global_choice_an;
        qualityItems.add(item2);

        QualityItem item3 = new QualityItem();
        // Quality 1 (MP3) is tappable. The rows are appended without clearing the list, so this
        // method must run only once, which the rootView check ensures.
        if(selectedQuality == 1) item3.selected = true; else item3.selected = false;item3.clickable=true;
        item3.text = resources.getString(R.string.mp3_320kbps);
        item3.iconRes = R.drawable.global_choice_an;
        qualityItems.add(item3);
    }

    private TextView titleView = null;
    private ImageView backImage = null;
    private ImageView moreImage = null;
    private QualityAdapter adapter = null;
    private List<QualityItem> qualityItems = new ArrayList<>();
    /**
     * Holds the stored quality on entry and the last quality chosen after that.
     */
    int selectedQuality = 0;
}
