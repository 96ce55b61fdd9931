/*
 * Shows the second introduction page, with labels for the voice and assistant features and a hint
 * whose ending phrase links to an online support page. The view is built only once, when it is
 * first created. Next puts AlexaControlFragment in the vfrag container and the back control calls
 * goBack.
 */
package com.galsaza.custom.ihome.alexa;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class AlexaVoiceFragment extends BaseFragment {
    /**
     * Cached root view, so returning to this page reuses the filled layout without setting it up
     * again.
     */
    private View rootView;

    private TextView alexaView;
    private TextView voiceView;
    private TextView hintView;
    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_about_page2, null);
            initViews();

            setHeadLineVisible(rootView, true);
            setBackIcon(rootView, R.drawable.global_back1_ihome);
            setTitle(rootView, WAApplication.instance.getString(R.string.alexa_overview_txt_000));
            bindListeners();
        }

        return rootView;
    }

    private void initViews() {
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        voiceView = (TextView) rootView.findViewById(R.id.tv_voice);
        alexaView = (TextView) rootView.findViewById(R.id.tv_alexa);
        hintView = (TextView) rootView.findViewById(R.id.tv_hint);

        TextViewUtils.setText(nextButton, WAApplication.resources.getString(R.string.ihome_global_next).toUpperCase());
        TextViewUtils.setText(voiceView, WAApplication.resources.getString(R.string.ihome_alexa_music_voice));
        TextViewUtils.setText(alexaView, WAApplication.resources.getString(R.string.ihome_device_info_009));

        String str1 = WAApplication.resources.getString(R.string.alexa_overview_txt_001);
        String str0 = WAApplication.resources.getString(R.string.alexa_overview_txt_001_1);
        // start is the first position of the link phrase inside the full hint. The phrase must
        // occur there, because a start of -1 is not accepted by setSpan. Example: a 40-character
        // hint that ends with a 12-character phrase gives start 28.
        final int start = str1.indexOf(str0);

        SpannableString ss = new SpannableString(str1);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn in the app's blue without an underline.
                ds.setColor(WAApplication.instance.getResources().getColor(R.color.ihome_text_blue));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                // A tap opens the support address through ACTION_VIEW.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.speaker-maker.example/support"));
                startActivity(intent);
            }
        };
        // The span runs to the very end of the text, so everything from the phrase onward is
        // clickable, including any text that follows the phrase.
        ss.setSpan(clickableSpan, start, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        hintView.setText(ss);
        // A transparent highlight avoids a tinted box on press, and LinkMovementMethod lets the
        // ClickableSpan receive taps.
        hintView.setHighlightColor(android.graphics.Color.TRANSPARENT);
        hintView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void bindListeners() {
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlexaControlFragment fragment = new AlexaControlFragment();
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }

        });
    }
}
