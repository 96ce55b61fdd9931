/*
 * Lets the user choose the voice assistant's language for the selected device. initViews builds
 * the list of offered language codes, reading the device's release value to decide whether a third
 * code is offered. It then asks the device for its current language so the adapter can mark that
 * row. Tapping a row marks it at once and sends the code to the device in the background. Continue
 * opens AlexaUseNoticeFragment whether or not that save has finished.
 */
package com.galsaza.custom.ihome.alexa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.api.alexa.AlexaApi;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.adapter.AlexaLanguageAdapter;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.d.AlexaLanguage;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class AlexaLanguageFragment extends BaseFragment {
    private View rootView;

    /**
     * Taken from the application's selected device when the views are set up. When it is null,
     * both loading and saving return without sending a request.
     */
    private DeviceItem deviceInfo;
    private TextView hintView;
    private AlexaLanguageAdapter adapter;
    private ListView listView;
    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alexa_language, null);
            initViews();
            bindListeners();
        }

        return rootView;
    }

    private void initViews() {
        deviceInfo = WAApplication.instance.selectedDevice;

        nextButton = (Button) rootView.findViewById(R.id.btn_continue);
        hintView = (TextView) rootView.findViewById(R.id.tv_hint);
        listView = (ListView) rootView.findViewById(R.id.vlist);

        TextViewUtils.setText(hintView, WAApplication.resources.getString(R.string.alexa_language_hint));
        TextViewUtils.setText(nextButton, WAApplication.resources.getString(R.string.Continue).toUpperCase());

        adapter = new AlexaLanguageAdapter(getActivity());
        // en-US and en-CA are offered for every device.
        List<AlexaLanguage> list = new ArrayList<>();
        list.add(new AlexaLanguage("en-US"));
        list.add(new AlexaLanguage("en-CA"));
        if(deviceInfo!=null&&deviceInfo.status!=null) {
            try {
                // releaseDate is parsed as a plain integer and compared with the hard-coded
                // threshold; a value at or above it adds fr-CA as a third entry. A null or
                // non-numeric value makes parseInt throw NumberFormatException, which the catch
                // below absorbs, leaving only the two default entries.
                int version = Integer.parseInt(deviceInfo.status.releaseDate);
                if(version>=20190613) {
                    list.add(new AlexaLanguage("fr-CA"));
                }

            }catch(Exception e) {
                // unparsable release date: only the default languages are offered
            }
        }

        adapter.setLanguages(list);
        listView.setAdapter(adapter);

        // Runs after the adapter is attached, so the code the device reports can mark a row that
        // is already in the list.
        loadDeviceLanguage();
    }

    private void loadDeviceLanguage() {
        if(deviceInfo == null)
            return;

        String strD = WAApplication.instance.getString(R.string.pleasewait);
        // The loading overlay appears before the request and is hidden in both callbacks, so it is
        // cleared after a success, an empty response or an error.
        WAApplication.instance.showLoading(getActivity(), true, strD);

        AlexaApi.getDeviceLanguage(deviceInfo, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                super.onSuccess(response);
                // Hidden before the null check, so an empty response still clears the overlay.
                WAApplication.instance.showLoading(getActivity(), false, null);
                if(response == null)
                    return;

                // The response body is taken as the language code itself; for example, a body of
                // en-CA marks the en-CA row.
                String code = response.text;
                if(code != null && adapter != null) {
                    adapter.setSelectedCode(code);
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                if(e!=null) {
                    AppLogger.log("AMAZON-ALEXA", "Frag alexa language getDeviceAlexaLan failure: "+e.getLocalizedMessage());
                }
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    private void saveDeviceLanguage(String code) {
        if(deviceInfo == null)
            return;

        // The request is not awaited: success does nothing more, and a failure is only logged. The
        // row chosen in the list therefore stays marked even when the device did not accept it.
        AlexaApi.setDeviceLanguage(deviceInfo, code, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                super.onSuccess(response);

            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                if(e!=null) {
                    AppLogger.log("AMAZON-ALEXA", "Frag alexa language setDeviceAlexaLan failure: "+e.getLocalizedMessage());
                }
            }
        });
    }

    private void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlexaUseNoticeFragment frag = new AlexaUseNoticeFragment();
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(adapter == null)
                    return;

                // The tapped row's code goes to the adapter first, so the selection shows without
                // waiting for the device, and is then sent with saveDeviceLanguage.
                AlexaLanguage language = (AlexaLanguage) adapter.getItem(position);
                adapter.setSelectedCode(language.languageCode);
                saveDeviceLanguage(language.languageCode);
            }
        });
    }
}
