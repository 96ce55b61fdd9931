/*
 * Builds the fourth introduction page, which lists example voice commands with a key phrase in
 * each shown in bold. It also adapts the hint text and picture to the selected device's model.
 * onCreateView inflates and fills the layout only once; Next puts AlexaPrivacyFragment in the
 * vfrag container and the back control calls goBack.
 */
package com.galsaza.custom.ihome.alexa;

import android.os.Bundle;
import android.text.Html;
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

public class AlexaControlFragment extends BaseFragment {
    /**
     * Cached root view, so a repeated onCreateView returns the already filled layout without
     * looking up views or binding listeners again.
     */
    private View rootView;

    private ImageView sbImageView;
    private TextView hintView;
    private Button nextButton;

    private TextView hint1View;
    private TextView hint2View;
    private TextView hint3View;
    private TextView hint4View;
    private TextView hint5View;
    private TextView hint6View;
    private TextView hint7View;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_about_page4, null);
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
        sbImageView = (ImageView) rootView.findViewById(R.id.img_sb);
        hintView = (TextView) rootView.findViewById(R.id.tv_hint);

        hint1View = (TextView) rootView.findViewById(R.id.tv_hint1);
        hint2View = (TextView) rootView.findViewById(R.id.tv_hint2);
        hint3View = (TextView) rootView.findViewById(R.id.tv_hint3);
        hint4View = (TextView) rootView.findViewById(R.id.tv_hint4);
        hint5View = (TextView) rootView.findViewById(R.id.tv_hint5);
        hint6View = (TextView) rootView.findViewById(R.id.tv_hint6);
        hint7View = (TextView) rootView.findViewById(R.id.tv_hint7);

        TextViewUtils.setText(hint1View, WAApplication.resources.getString(R.string.ihome_alexa_control_001));
        TextViewUtils.setText(hint2View, WAApplication.resources.getString(R.string.ihome_alexa_control_002));
        TextViewUtils.setText(hint3View, WAApplication.resources.getString(R.string.ihome_alexa_control_006));

        // The same wrap-and-render steps run for four sentences, each with its own full-text
        // string and key-phrase string.
        String temp00 = WAApplication.resources.getString(R.string.alexa_overview_txt_007_1);
        // The key phrase is wrapped in <b> tags wherever replaceAll matches it, and Html.fromHtml
        // then renders those parts bold. For example, a sentence that contains its phrase once
        // comes out with exactly that phrase bolded. The phrase is treated as a regular
        // expression, and a sentence that doesn't contain it is shown unchanged.
        String hint4 = WAApplication.resources.getString(R.string.alexa_overview_txt_007).replaceAll(temp00, "<b>"+temp00+"</b>");
        hint4View.setText(Html.fromHtml(hint4));

        String temp01 = WAApplication.resources.getString(R.string.alexa_overview_txt_008_1);
        String hint5 = WAApplication.resources.getString(R.string.alexa_overview_txt_008).replaceAll(temp01, "<b>"+temp01+"</b>");
        hint5View.setText(Html.fromHtml(hint5));

        String temp02 = WAApplication.resources.getString(R.string.alexa_overview_txt_009_1);
        String hint6 = WAApplication.resources.getString(R.string.alexa_overview_txt_009).replaceAll(temp02, "<b>"+temp02+"</b>");
        hint6View.setText(Html.fromHtml(hint6));

        String temp03 = WAApplication.resources.getString(R.string.alexa_overview_txt_010_1);
        String hint7 = WAApplication.resources.getString(R.string.alexa_overview_txt_010).replaceAll(temp03, "<b>"+temp03+"</b>");
        hint7View.setText(Html.fromHtml(hint7));

        TextViewUtils.setText(nextButton, WAApplication.resources.getString(R.string.ihome_global_next).toUpperCase());
        // The selected device and its model are read directly, so a device must be selected. For
        // models that start with the CAV5 prefix, the hint is rebuilt with every CAV1 replaced by
        // CAV5 and the image is swapped. Other models keep the hint and image from the layout.
        if (WAApplication.instance.selectedDevice.model.startsWith("iHome_CAV5")) {
            String str1 = WAApplication.resources.getString(R.string.alexa_overview_txt_006).replaceAll("CAV1", "CAV5");
            hintView.setText(str1);
            sbImageView.setImageResource(R.drawable.about_010);
        }
    }

    private void bindListeners() {
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        // Next moves on to the privacy page by replacing this fragment in the vfrag container.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlexaPrivacyFragment fragment = new AlexaPrivacyFragment();
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }
}
