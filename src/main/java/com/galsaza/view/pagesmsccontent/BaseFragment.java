package com.galsaza.view.pagesmsccontent;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;

/**
 * Lowest base of the content pages (music lists, search, detail pages, the player bar). A page
 * keeps its inflated rootView, builds it through the hooks initViews, bindListeners and applyTheme,
 * and finds its list through RefreshFragment.initViews(rootView). The empty notice
 * (R.id.emtpy_layout / R.id.emtpy_textview) and the loading indicator (R.id.iv_loading) are
 * looked up in rootView; a page without them is left as it is. SongOptionsFragment adds the song
 * options popup on top of it, and BaseContentFragment is the base the pages extend.
 */
public class BaseFragment extends RefreshFragment {

    protected View rootView;

    protected View loadingView;

    /**
     * The page's layout. A page that names one gets its rootView inflated from it, then built
     * through initViews, bindListeners and applyTheme; 0 (the default) leaves onCreateView to the
     * page.
     */
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null && getLayoutResId() != 0) {
            rootView = inflater.inflate(getLayoutResId(), container, false);
            initViews();
            bindListeners();
            applyTheme();
        }
        return rootView;
    }

    public void initViews() {
    }

    public void bindListeners() {
    }

    protected void initData() {
    }

    public void applyTheme() {
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        loadingView = rootView.findViewById(R.id.iv_loading);
    }

    protected void setEmptyVisible(boolean visible) {
        if (rootView == null)
            return;
        View emptyLayout = rootView.findViewById(R.id.emtpy_layout);
        if (emptyLayout != null)
            emptyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** A null text leaves the current text. */
    protected void setEmptyText(View rootView, String text) {
        if (rootView == null || text == null)
            return;
        View child = rootView.findViewById(R.id.emtpy_textview);
        if (child instanceof TextView)
            ((TextView) child).setText(text);
    }

    /** Opens the player panel (the bottom player listens for "expand slide"), e.g. after a list starts playing. */
    protected void showPlayerPanel() {
        WAApplication.instance.sendBroadcast(new Intent("expand slide"));
    }

    protected void setLoadingVisible(boolean visible) {
        if (loadingView != null)
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
