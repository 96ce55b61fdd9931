/*
 * Shows one album's detail page: a title bar, the album title, artist, bit depth and sample rate,
 * a release line, genre, an optional label row and an optional link. A caller must pass the album
 * through setAlbumDetail, and may pass the link through setLinkInfo, before the view is created.
 * This is because onCreateView runs initViews at once, and initViews reads albumDetail without a
 * null check. The view is built and filled only on the first onCreateView; later calls return the
 * same rootView as it is, so setters called afterwards change nothing on screen.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.qobuz.album.AlbumDetail;
import com.galsaza.model.qobuz.album.LinkInfo;
import com.galsaza.utils.DateFormatter;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.Observable;

public class QobuzDescriptionFragment extends QobuzSongListFragment
{

    /**
     * Every field starts null: the views are looked up in initViews, and the album and link arrive
     * through the setters.
     */
    public QobuzDescriptionFragment()
    {
        titleView = null;
        backImage = null;
        labelLayout = null;
        albumTitleView = null;
        artistView = null;
        labelView3 = null;
        qualityView = null;
        releaseDateView = null;
        genreView = null;
        linkView = null;
        albumDetail = null;
        linkInfo = null;
    }

    @Override
    public void initViews()
    {
        resources3 = WAApplication.instance.getResources();
        titleView = (TextView)rootView.findViewById(R.id.vtitle);
        backImage = (ImageView)rootView.findViewById(R.id.vimgback);
        albumTitleView = (TextView)rootView.findViewById(R.id.vlabel1);
        artistView = (TextView)rootView.findViewById(R.id.vlabel2);
        labelView3 = (TextView)rootView.findViewById(R.id.vlabel3);
        qualityView = (TextView)rootView.findViewById(R.id.vlabel4);
        releaseDateView = (TextView)rootView.findViewById(R.id.vlabel5);
        genreView = (TextView)rootView.findViewById(R.id.vlabel6);
        linkView = (TextView)rootView.findViewById(R.id.vlabel7);
        labelLayout = (RelativeLayout)rootView.findViewById(R.id.vlabellayout);
        // The title bar shows the album title in upper case, cut with an ellipsis at the end when
        // it doesn't fit.
        titleView.setText(albumDetail.albumTitle.toUpperCase());
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        String s;
        SpannableString spannablestring;
        int i;
        // A null linkInfo counts as an empty URL, so one check hides the link row in both cases; 8
        // is View.GONE and 0 is View.VISIBLE.
        if (linkInfo == null)
        {
            s = "";
        } else
        {
            s = linkInfo.url;
        }
        if (StringUtils.isEmpty(s))
        {
            linkView.setVisibility(8);
        } else
        {
            linkView.setVisibility(0);
        }
        albumTitleView.setText(albumDetail.albumTitle);
        artistView.setText(albumDetail.artistName);
        // The bits_khz resource is a format string filled with bitDepth first and sampleRate
        // second, so its placeholders must keep that order.
        qualityView.setText(String.format(resources3.getString(R.string.bits_khz), new Object[] {
            albumDetail.bitDepth, albumDetail.sampleRate
        }));
        // The label row is shown only when labelVisible is set; GONE also removes the space it
        // would take.
        if (albumDetail.labelVisible)
        {
            labelLayout.setVisibility(0);
        } else
        {
            labelLayout.setVisibility(8);
        }
        // The release line is the Released_at format wrapped around DateFormatter's text for
        // releaseTimestamp, followed by a space and the raw releaseDate string.
        releaseDateView.setText((new StringBuilder()).append(String.format(resources3.getString(R.string.Released_at), new Object[] {
            DateFormatter.formatDate(albumDetail.releaseTimestamp, resources3)
        })).append(" ").append(albumDetail.releaseDate).toString());

        // The span starts at the first place releaseDate appears and runs to the end, so for
        // "Released at <formatted> <releaseDate>" only the trailing part is styled; if the same
        // text also appears inside the formatted part, indexOf finds that earlier place.
        i = releaseDateView.getText().toString().indexOf(albumDetail.releaseDate);
        spannablestring = new SpannableString(releaseDateView.getText().toString());
        // The span only changes the look to dark gray with no underline; its onClick is empty, so
        // a tap does nothing. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        spannablestring.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textpaint)
            {
                super.updateDrawState(textpaint);
                textpaint.setColor(resources3.getColor(R.color.dark_gray));
                textpaint.setUnderlineText(false);
            }

            @Override
            public void onClick(View view)
            {
            }
        }, i, spannablestring.length(), 33);
        releaseDateView.setText(spannablestring);
        genreView.setText(albumDetail.genre);
    }

    @Override
    public void bindListeners()
    {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // getActivity is null once the fragment is detached, so a late tap is ignored
                // rather than handing null to the helper.
                if (getActivity() != null)
                {
                    FragmentHelper.popBackStack2(getActivity());
                }
            }

        }
        );
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // With no link nothing happens; otherwise the URL is parsed and handed to
                // whichever app accepts an ACTION_VIEW intent for it.
                if (linkInfo == null)
                {
                    return;
                } else
                {
                    Uri uri = Uri.parse(linkInfo.url);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    startActivity(intent);
                    return;
                }
            }

        }
        );
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // The layout is inflated and filled only once; later calls reuse the kept rootView without
        // running initViews again.
        if (rootView == null)
        {
            rootView = layoutinflater.inflate(R.layout.frag_qobuz_description, null);
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Only stores the album; it must be called before onCreateView, which reads it right away.
     */
    public void setAlbumDetail(AlbumDetail albumdetail)
    {
        albumDetail = albumdetail;
    }

    public void setLinkInfo(LinkInfo linkinfo)
    {
        linkInfo = linkinfo;
    }

    @Override
    public void initData()
    {
    }

    /**
     * Passes events to the base class, which handles a logged-out status by leading to the login
     * page.
     */
    @Override
    public void update(Observable observable, Object obj)
    {
        super.update(observable, obj);
    }

    private Resources resources3;
    private Handler handler2 = new Handler();
    private TextView titleView;
    private ImageView backImage;
    private RelativeLayout labelLayout;
    private TextView albumTitleView;
    private TextView artistView;
    private TextView labelView3;
    private TextView qualityView;
    private TextView releaseDateView;
    private TextView genreView;
    private TextView linkView;
    private AlbumDetail albumDetail;
    private LinkInfo linkInfo;

}
