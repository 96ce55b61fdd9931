/*
 * Shows troubleshooting text for a failed connection, with a back button wired to the base class's
 * goBack. The text comes from one HTML-styled resource. In it, the fixed hotspot address is
 * swapped for the configured one in blue, and type 1 speakers get a different name prefix, so
 * setSpeaker must be called before the view is created.
 */
package com.galsaza.custom.ihome.setup;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.data.SpeakerItem;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.utils.HtmlUtils;

public class ConnectHelpFragment extends BaseFragment {
    private View rootView;
    private TextView hintText;

    private SpeakerItem speaker;

    public void setSpeaker(SpeakerItem speaker) {
        this.speaker = speaker;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_connect_help, null);
            initViews();
            setBackIcon(rootView, R.drawable.global_back1_ihome);
            setBackVisible(rootView, true);
            setTitle(rootView, WAApplication.instance.getString(R.string.ihome_help_txt_001).toUpperCase());
            bindListeners();
        }
        return rootView;
    }

    private void initViews() {
        hintText = (TextView) rootView.findViewById(R.id.tv_hint);
        updateHintText();
    }

    private void bindListeners() {
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    private void updateHintText() {
        String help_info = WAApplication.resources.getString(R.string.adddevice_connect_failed_txt_003);
        // Html.fromHtml collapses plain newlines, so blank-line paragraph breaks are turned into
        // explicit <br><br> tags first.
        help_info = help_info.replaceAll("\n\n", "<br><br>");

        // The configured hotspot address is wrapped in a font tag colored with the app's blue text
        // color, and this replaces the literal address in the template. replaceAll reads its first
        // argument as a regular expression.
        String url = "http://" + config.AppConfig.hotspotAddress;
        String url_blue = "<font color=" + HtmlUtils.toHexColor(WAApplication.resources.getColor(R.color.ihome_text_blue)) + ">" + url + "</font>";
        String help_replaced = help_info.replaceAll("http://10.10.10.254", url_blue);

        // A speaker created as type 1 in the device list has the template's name prefix swapped. A
        // null speaker keeps the template as it is.
        if (speaker != null && speaker.getType() == 1) {
            help_replaced = help_replaced.replaceAll("CAV1_XXXX", "CAV5_XXXX");
        }
        hintText.setText(Html.fromHtml(help_replaced));
    }
}
