/*
 * Lets the user pick the Alexa language for the selected device and save it. The list always
 * offers en-US and en-CA, and adds fr-CA when the device's build number is new enough. The current
 * choice comes from setSelectedLanguage if it was set, otherwise from a device query. Tapping an
 * item only moves the highlight. Done sends the chosen code to the device, reports it to the
 * optional listener and goes back. None of these steps waits for the device's reply.
 */
package com.galsaza.custom.ihome.alexa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.api.alexa.AlexaApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.adapter.AlexaLanguageAdapter;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.d.AlexaLanguage;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.wificonfig.TextViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AlexaLanguageFragment2 extends BaseFragment {


    private View rootView;
    private Button continueButton;
    private TextView hintView;
    private ListView languageList;
    private AlexaLanguageAdapter adapter;

    private DeviceItem device;

    /**
     * Empty means nothing is preset. A non-empty code set before the first onCreateView is used in
     * place of the device query in fetchDeviceLanguage.
     */
    private String selectedLanguage = "";

    public void setSelectedLanguage(String selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView, so setup, title and listeners run once per
        // fragment instance, and later onCreateView calls return the same tree.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.frag_alexa_language1, null);
            initViews();
            setBackVisible(rootView, true);
            setBackIcon(rootView, R.drawable.global_back1_ihome);
            setTitle(rootView, WAApplication.resources.getString(R.string.alexa_language_language).toUpperCase());
            bindListeners();
        }
        return rootView;
    }

    private void initViews() {
        // The device comes from the application's current selection. When it is null, the French
        // check is skipped, no language is fetched and Done saves nothing, though the listener
        // still fires and the screen still closes.
        device = WAApplication.instance.selectedDevice;
        continueButton = (Button) rootView.findViewById(R.id.btn_continue);
        hintView = (TextView) rootView.findViewById(R.id.tv_hint);
        languageList = (ListView) rootView.findViewById(R.id.vlist);

        TextViewUtils.setText(hintView, WAApplication.resources.getString(R.string.alexa_language_hint));
        TextViewUtils.setText(continueButton, WAApplication.resources.getString(R.string.global_done).toUpperCase());


        adapter = new AlexaLanguageAdapter(getActivity());
        // The two English codes are always present; only the build check below can append a third
        // code.
        List<AlexaLanguage> languages = new ArrayList<>();
        languages.add(new AlexaLanguage("en-US"));
        languages.add(new AlexaLanguage("en-CA"));

        // 2019-06-13 软件构建时间大于此时间则显示法语选项
        if (device != null && device.status != null) {
            try {
                // parseInt throws on a null or non-numeric releaseDate. The empty catch swallows
                // that, leaving only en-US and en-CA. The comparison assumes eight-digit values
                // where a larger number means a later build.
                int buildTime = Integer.parseInt(device.status.releaseDate);
                if (buildTime >= 20190613) {
                    languages.add(new AlexaLanguage("fr-CA"));
                }
            } catch (Exception e) {

            }
        }

        adapter.setLanguages(languages);
        languageList.setAdapter(adapter);

        fetchDeviceLanguage();
    }

    private void fetchDeviceLanguage() {
        if (device == null)
            return;
        // A preset code wins and no request is made. Otherwise a loading dialog covers the list
        // until the device query either succeeds or fails, and both callbacks hide it.
        if (!TextUtils.isEmpty(selectedLanguage) && adapter != null) {
            adapter.setSelectedCode(selectedLanguage);
        } else {
            String tip = WAApplication.instance.getString(R.string.pleasewait);
            WAApplication.instance.showLoading(getActivity(), true, tip);
            AlexaApi.getDeviceLanguage(device, new NoOpCallback() {
                @Override
                public void onSuccess(HttpResponse2 response) {
                    super.onSuccess(response);
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (response == null)
                        return;
                    // The response body is used as the language code exactly as received. A null
                    // body, or a null response (which returns before the dialog is hidden), leaves
                    // the list without a selection.
                    String language = response.text;
                    if (language != null) {
                        if (adapter != null) {
                            adapter.setSelectedCode(language);
                        }
                    }
                }

                @Override
                public void onError(Exception error) {
                    super.onError(error);
                    if (error != null) {
                        AppLogger.log("AMAZON-ALEXA", "Frag alexa language getDeviceAlexaLan failure: " + error.getLocalizedMessage());
                    }
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    }


    /**
     * Fire-and-forget: success does nothing further and failure is only logged, and the caller
     * does not wait for either outcome.
     */
    private void saveLanguage(String code) {
        if (device == null)
            return;
        AlexaApi.setDeviceLanguage(device, code, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                super.onSuccess(response);
            }

            @Override
            public void onError(Exception error) {
                super.onError(error);
                if (error != null) {
                    AppLogger.log("AMAZON-ALEXA", "Frag alexa language setDeviceAlexaLan failure: " + error.getLocalizedMessage());
                }
            }
        });
    }

    private void bindListeners() {
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done needs a non-empty selected code; without one the tap is ignored and the
                // screen stays open. With one, the order is save request, then listener, then
                // back.
                if (adapter == null)
                    return;
                String languageCode = adapter.getSelectedCode();
                if (TextUtils.isEmpty(languageCode))
                    return;
                saveLanguage(languageCode);
                if (listener != null) {
                    listener.onLanguageSelected(languageCode);
                }
                goBack();
            }
        });

        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null)
                    return;

                // Only the adapter highlight changes here; nothing reaches the device until Done
                // is pressed.
                AlexaLanguage language = (AlexaLanguage) adapter.getItem(position);
                adapter.setSelectedCode(language.languageCode);
            }
        });
    }

    /**
     * Optional. When it is unset, Done still saves and goes back but reports the chosen code to no
     * one.
     */
    LanguageSelectListener listener;

    public void setListener(LanguageSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 选择语言后的回调
     */
    interface LanguageSelectListener {
        void onLanguageSelected(String languageCode);
    }

}
