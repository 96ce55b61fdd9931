/*
 * Step two of the speaker setup flow: the screen tells the user how to press the speaker's Wi-Fi
 * button and then moves to step three. The view is inflated and wired once and reused afterwards.
 * The device given through setDevice picks the illustration and is handed on unchanged to step
 * three.
 */
package com.galsaza.custom.ihome.setup;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.data.SpeakerItem;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class ConnectStep2Fragment extends BaseFragment {

    private View rootView;
    private ImageView wpsImage;
    private TextView hintText;
    private Button nextButton;

    private SpeakerItem device;
    
    public void setDevice(SpeakerItem device) {
        this.device = device;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached in rootView, so later calls return the same views without
        // inflating again or adding a second set of listeners.
        if (rootView == null) {
            // setDevice must be called before the first onCreateView, because initViews reads the
            // device while it builds the screen.
            rootView = inflater.inflate(R.layout.frag_connect_step2, null);
            initViews();
            
            this.setBackIcon(rootView, R.drawable.global_back1_ihome);
            this.setBackVisible(rootView, true);
            this.setTitle(rootView, WAApplication.instance.getString(R.string.ihome_ezlink_txt_008));

            bindListeners();
        }

        return rootView;
    }

    private void initViews() {
        wpsImage = (ImageView)(rootView.findViewById(R.id.img_wps));
        hintText = (TextView)rootView.findViewById(R.id.tv_hint1);
        nextButton = (Button)rootView.findViewById(R.id.btn_next);

        // Html.fromHtml is used so that the two string resources can be joined with two <br> tags,
        // which gives one blank line between the two instructions.
        Spanned hint = Html.fromHtml(getString(R.string.Press_and_hold_the_Wi_Fi_button)+"<br><br>" + getString(R.string.The_Cavalier_speakers_should_be_connected));
        hintText.setText(hint);
        
        TextViewUtils.setText(nextButton, getString(R.string.ihome_global_next).toUpperCase());

        // A null device, or any type other than 1, keeps the image set in the layout. Only type 1
        // switches it to setup_002.
        if (device != null) {
            if (device.getType() == 1) {
                wpsImage.setImageResource(R.drawable.setup_002);
            }
        }
    }

    private void bindListeners() {
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new step three fragment gets the same SpeakerItem, so the device type reaches
                // the later steps.
                ConnectStep3Fragment step3 = new ConnectStep3Fragment();
                step3.setDevice(device);

                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, step3, true);
            }
        });
    }
}
