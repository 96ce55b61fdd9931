/*
 * Shows the privacy page of the introduction: an image, a hint whose second sentence is a tappable
 * link to the companion app, and a Next button that leads to AlexaSupportFragment. The link
 * launches the installed app or, when the app is absent, opens its store page, using the same
 * probe-then-launch helper as the first page. The image changes for one model family. Everything
 * is set up once, when the root view is first created.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class AlexaPrivacyFragment extends BaseFragment {
    private View rootView;

    private ImageView privacyImageView;
    private TextView hintView;
    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_about_page5, null);
            initViews();

            setHeadLineVisible(rootView, true);
            setBackIcon(rootView, R.drawable.global_back1_ihome);
            setTitle(rootView, WAApplication.instance.getString(R.string.ihome_alexa_microphone_003));
            bindListeners();
        }

        return rootView;
    }

    private void initViews() {
        privacyImageView = (ImageView) rootView.findViewById(R.id.img_privacy);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        hintView = (TextView) rootView.findViewById(R.id.tv_hint);

        TextViewUtils.setText(nextButton, WAApplication.resources.getString(R.string.ihome_global_next).toUpperCase());
        String hintStr1 = WAApplication.resources.getString(R.string.ihome_alexa_txt_017);
        String hintStr2 = WAApplication.resources.getString(R.string.ihome_alexa_txt_018);
        // The two strings are joined with one space, and the second part is located with indexOf
        // to become the link. Example: if the first part has 10 characters and does not itself
        // contain the second part, start is 11.
        String hintStr = hintStr1+ " " + hintStr2;
        final int start = hintStr.indexOf(hintStr2);
        SpannableString ss = new SpannableString(hintStr);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn in the app's blue without an underline instead of the default
                // link style.
                ds.setColor(WAApplication.instance.getResources().getColor(R.color.ihome_text_blue));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                // Probes first and launches only when the app is found; otherwise the store page
                // opens.
                if(launchAmazonApp(false)) {
                    launchAmazonApp(true);
                } else {
                    openPlayStore();
                }
            }
        };
        // The span runs from start to one character before the end, so the last character of the
        // joined text is outside the link.
        ss.setSpan(clickableSpan, start, ss.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        hintView.setText(ss);
        // A transparent highlight keeps the text from being tinted on press, and
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        hintView.setHighlightColor(android.graphics.Color.TRANSPARENT);
        hintView.setMovementMethod(LinkMovementMethod.getInstance());

        // Reads the selected device's model directly, so a device must be selected. Models that
        // start with the CAV5 prefix get their own privacy image.
        if (WAApplication.instance.selectedDevice.model.startsWith("iHome_CAV5")) {
            privacyImageView.setImageResource(R.drawable.about_011);
        }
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
                AlexaSupportFragment fragment = new AlexaSupportFragment();
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }

    /**
     * Returns true when a launch intent exists for the hard-coded package, and starts that app
     * only when realLaunch is true.
     */
    private boolean launchAmazonApp(boolean realLaunch) {
        Intent launchIntent = WAApplication.instance.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.amazon.dee.app");
        if (launchIntent != null) {
            if(realLaunch) {
                startActivity(launchIntent);//null pointer check in case package name was not found
            }
            return true;
        }

        return false;
    }

    private void openPlayStore() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app"));
        startActivity(intent);
    }
}
