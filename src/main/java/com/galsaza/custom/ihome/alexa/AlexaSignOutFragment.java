/*
 * Shows the selected device's Alexa settings page: sign-in status, a toggle for Alexa tones and
 * the current Alexa language. From there the user either signs out or enters the login flow. When
 * the view is first created, the device is read from the application and its login status is
 * fetched into signedIn; the sign-in button's label and action both follow that flag. Each
 * onResume fetches the tone setting and language code again over AlexaApi. Network callbacks hand
 * UI work to the handler, navigation goes through FragmentHelper into R.id.vfrag, and with no
 * selected device only the back and next buttons work.
 */
package com.galsaza.custom.ihome.alexa;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galsaza.alexa.AlexaSplashCallback;
import com.galsaza.alexa.AlexaSplashFetcher;
import com.galsaza.api.alexa.AlexaApi;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.callback.DeviceCallback;
import com.galsaza.custom.ihome.command.DeviceActions;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaAuthInfo;
import com.galsaza.model.alexa.AmazonToken;
import com.galsaza.model.d.AlexaLanguage;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import org.json.JSONObject;

/**
 * Implements LanguageSelectListener so the language picker it opens can report the chosen code
 * back here.
 */
public class AlexaSignOutFragment extends BaseFragment implements AlexaLanguageFragment2.LanguageSelectListener {
    private View rootView;

    private DeviceItem device;

    private TextView tvTone;
    private TextView tvToneNotice;
    private TextView tvLink;
    private TextView tvLoginStatus;
    private Button btnSignOut;
    private CheckBox cbTones;

    private TextView tvLanHint;
    private TextView tvLan;

    /**
     * Set true only by a "login" status in loadLoginStatus and reset to false only by a successful
     * signOut. It decides both the status text and what the sign-in button does.
     */
    private boolean signedIn = false;
    /**
     * Bound to the looper of the thread that constructs the fragment. Callbacks post their UI
     * updates to it.
     */
    private Handler handler = new Handler();
    /**
     * Holds the raw language code read from the device. It stays empty until loadLanguage
     * succeeds, and the language row ignores taps while it is empty.
     */
    String language = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View setup and the status fetch run once per fragment instance; a fragment shown again
        // keeps its cached view and its signedIn value.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_alexa_sign_out, null);
            initViews();
            bindListeners();

            setHeadLineVisible(rootView, true);
            setBackIcon(rootView, R.drawable.global_back1_ihome);
            setTitle(rootView, WAApplication.instance.getString(R.string.ihome_alexa_music_alexa));
            setNextText(rootView, WAApplication.resources.getString(R.string.ihome_alexa_txt_004));

        }
        return rootView;
    }

    private void initViews() {
        device = WAApplication.instance.selectedDevice;
        // Returning here leaves every view field null, which is why each loader and bindListeners
        // check device before touching them.
        if (device == null) return;

        tvTone = (TextView) rootView.findViewById(R.id.tv_tone);
        tvLink = (TextView) rootView.findViewById(R.id.tv_link);
        cbTones = (CheckBox) rootView.findViewById(R.id.cb_tones);
        tvToneNotice = (TextView) rootView.findViewById(R.id.tv_tone_notice);
        tvLoginStatus = (TextView) rootView.findViewById(R.id.tv_login_status);

        tvLanHint = (TextView) rootView.findViewById(R.id.tv_lan_hint);
        tvLan = (TextView) rootView.findViewById(R.id.tv_lan);

        btnSignOut = (Button) rootView.findViewById(R.id.btn_sign_out);
        // The button starts with the signed-out label; updateLoginUi replaces it once the status
        // is known.
        TextViewUtils.setText(btnSignOut, WAApplication.instance.getString(R.string.ihome_alexa_txt_027));
        TextViewUtils.setText(tvLanHint, WAApplication.resources.getString(R.string.devproperty_AlexaLanguage));
        TextViewUtils.setText(tvTone, getResources().getString(R.string.Alexa_Tones));

        loadLoginStatus();
    }

    /**
     * Posts to the handler so it can be called straight from network callbacks. The label pair
     * shown depends only on signedIn at the moment the Runnable runs.
     */
    private void updateLoginUi() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (signedIn) {
                    tvLoginStatus.setText(WAApplication.instance.getString(R.string.ihome_alexa_txt_020));
                    TextViewUtils.setText(btnSignOut, WAApplication.instance.getString(R.string.ihome_alexa_txt_021));
                } else {
                    tvLoginStatus.setText(WAApplication.instance.getString(R.string.ihome_alexa_txt_029));
                    TextViewUtils.setText(btnSignOut, WAApplication.instance.getString(R.string.ihome_alexa_txt_027));
                }
            }
        });
    }

    private void loadLoginStatus() {
        if (device == null) return;

        String msg = WAApplication.instance.getString(R.string.pleasewait);
        // Both callbacks hide the loading dialog, so a failed status fetch does not leave it
        // showing.
        WAApplication.instance.showLoading(getActivity(), true, msg);

        DeviceActions.enableAlexa(device, new DeviceCallback() {
            @Override
            public void onResult(AmazonToken data) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                AmazonToken token = data;

                // Only "login" changes state. "not login" and any other value leave signedIn as it
                // was, for example false on a first load.
                if (token.loginStatus.equals("login")) {
                    signedIn = true;
                } else if (token.loginStatus.equals("not login")) {
                }

                updateLoginUi();
            }

            @Override
            public void onError(int errorStatus, Exception e) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                // On error the UI is still refreshed, showing whatever signedIn already held.
                updateLoginUi();
            }
        });
    }


    private void setToneChecked(boolean checked) {
        // setChecked fires cbTones' change listener whenever the state actually changes. So
        // applying a loaded value that differs from the box also sends that value back through
        // savePromptSetting.
        cbTones.setChecked(checked);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tone and language are fetched on every resume, which also picks up a language changed in
        // AlexaLanguageFragment2.
        loadPromptSetting();
        loadLanguage();
    }

    private void loadPromptSetting() {
        if (device == null) return;

        AlexaApi.getDeviceAlexaSound(device, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 res) {
                super.onSuccess(res);

                if (res == null) {
                    return;
                }

                String body = res.text;
                if (body != null) {
                    try {
                        JSONObject obj = new JSONObject(body);
                        // have_prompt is read as an int and the box is checked only for 1. A
                        // missing key leaves the box untouched, and bad JSON or a non-numeric
                        // value is printed and otherwise ignored.
                        if (obj.has("have_prompt")) {
                            final int prompt = obj.getInt("have_prompt");// 1 means prompt enabled
                            // Posted so the checkbox is changed on the handler's thread rather
                            // than on the callback's.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    applyPromptSetting(prompt);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                if (e != null) {
                    AppLogger.log("AMAZON-ALEXA", "frag alexa signout getDeviceAlexaSound failure: " + e.getLocalizedMessage());
                }
            }
        });
    }

    private void applyPromptSetting(int prompt) {
        setToneChecked(prompt == 1);
    }

    private void loadLanguage() {
        if (device == null) return;

        AlexaApi.getDeviceLanguage(device, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 res) {
                super.onSuccess(res);

                if (res == null) {
                    return;
                }

                String body = res.text;
                if (body != null) {
                    // The whole response body is taken as the language code, with no parsing.
                    language = body;
                    showLanguage(body);
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                if (e != null) {
                    AppLogger.log("AMAZON-ALEXA", "Frag alexa language getDeviceAlexaLan failure: " + e.getLocalizedMessage());
                }
            }
        });
    }

    private void showLanguage(String language) {
        // AlexaLanguage maps the code to the display name shown in the row.
        String targetTitle = AlexaLanguage.getLanguageName(language);
        tvLan.setText(targetTitle);
    }

    private void bindListeners() {
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        rootView.findViewById(R.id.btn_ezlink_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });

        // Back and next stay wired even without a device. The other listeners need views that
        // initViews only looks up when a device exists.
        if (device == null) return;

        btnSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button signs out when signedIn is true and starts login otherwise.
                if (signedIn) {
                    showSignOutDialog();
                } else {
                    startLogin();
                }
            }
        });

        cbTones.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Setting the box to the state it already has does not fire this listener again,
                // so a toggle sends one save: 1 for checked, 0 for unchecked.
                applyPromptSetting(isChecked ? 1 : 0);
                savePromptSetting(isChecked ? 1 : 0);
            }
        });

        tvLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent http = new Intent();
                http.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse("https://www.speaker-brand.example/alexa");
                http.setData(uri);
                startActivity(http);
            }
        });

        tvLan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is not opened until a language code has been loaded, since it is
                // given the current code to preselect.
                if (TextUtils.isEmpty(language)) return;

                AlexaLanguageFragment2 frag = new AlexaLanguageFragment2();
                frag.setSelectedLanguage(language);
                // Passing this fragment as the listener lets onLanguageSelected update the label
                // after a pick.
                frag.setListener(AlexaSignOutFragment.this);
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }


    private void savePromptSetting(int prompt) {
        if (device == null) return;

        // The result is not checked; the checkbox keeps the user's choice whether or not the
        // device accepted it.
        AlexaApi.setDeviceAlexaSound(device, prompt, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 object) {
                super.onSuccess(object);
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
            }
        });
    }

    private void showSignOutDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity(), R.style.CustomDialog);
        dialog.show();

        dialog.setTitleText(WAApplication.resources.getString(R.string.Sign_Out));
        dialog.setMessage(WAApplication.resources.getString(R.string.Would_you_like_to_Sign_Out));

        dialog.setCancelText(WAApplication.resources.getString(R.string.alexa_cancel));
        dialog.cancelButton.setTextColor(WAApplication.resources.getColor(R.color.ihome_text_blue));
        dialog.setConfirmText(WAApplication.resources.getString(R.string.Sign_Out));
        dialog.confirmButton.setTextColor(WAApplication.resources.getColor(R.color.ihome_text_blue));
        dialog.setCancelVisible(true);
        // Touches outside the dialog do not close it, so the user must pick cancel or sign out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                // Sign-out starts before the dialog is dismissed; its own loading dialog covers
                // the wait.
                signOut();
                dialog.dismiss();
            }
        });
    }

    private void signOut() {
        if (device == null) return;

        String msg = WAApplication.instance.getString(R.string.pleasewait);
        WAApplication.instance.showLoading(getActivity(), true, msg);
        // Any successful fetchStatus result counts as signed out, whatever token it carries.
        DeviceActions.fetchStatus(device, new DeviceCallback() {
            @Override
            public void onResult(AmazonToken data) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                // signedIn is cleared before the UI update is posted, so the refreshed labels show
                // the signed-out state.
                signedIn = false;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateLoginUi();
                    }
                });
            }

            @Override
            public void onError(int errorStatus, Exception e) {
                // On failure only the loading dialog is hidden; signedIn and the labels keep the
                // signed-in state, so the user can try again.
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    private void startLogin() {
        if (device == null) return;

        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));

        // fetchSplash ends in one of three callbacks, and each one hides the loading dialog first.
        AlexaSplashFetcher.fetchSplash(device, new AlexaSplashCallback() {
            @Override
            public void onProfileLoaded(AlexaAuthInfo authInfo) {
                WAApplication.instance.showLoading(getActivity(), false, null);

                // Same four-field check as the setup step in AlexaLoginFragment. A profile missing
                // any field shows the retry toast instead of opening the login page.
                if (TextUtils.isEmpty(authInfo.productId) || TextUtils.isEmpty(authInfo.clientId)
                        || TextUtils.isEmpty(authInfo.authState) || TextUtils.isEmpty(authInfo.authCode)) {
                    Toast.makeText(getActivity(), WAApplication.instance.getString(R.string.time_out_please_retry), Toast
                            .LENGTH_SHORT).show();
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlexaLoginFragment fragment = new AlexaLoginFragment();
                        // setLoginInfo must come before the transaction, because
                        // AlexaLoginFragment reads it while creating its view to build the splash
                        // URL.
                        fragment.setLoginInfo(authInfo);
                        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                // The exception's localized message is shown to the user as it is.
                WAApplication.instance.showToast(getActivity(), true, e.getLocalizedMessage());
            }

            @Override
            public void onSkipped() {
                // When the fetcher reports the step as skipped, the user goes to
                // AlexaSignInFragment instead of the web login.
                WAApplication.instance.showLoading(getActivity(), false, null);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlexaSignInFragment framgent = new AlexaSignInFragment();
                        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, framgent, true);
                    }
                });
            }
        });
    }

    @Override
    public void goBack() {
        // If the main activity is not running, back launches IHOMEMainActivity and finishes the
        // current activity instead of leaving through the base class.
        if (IHOMEMainActivity.running) {
            super.goBack();
        } else {
            Intent intent = new Intent(getActivity(), IHOMEMainActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void goNext() {
        // Ignores a tap that arrives after the fragment has been detached.
        if (getActivity() == null) return;
        AlexaShowSpeakerFragment framgent = new AlexaShowSpeakerFragment();
        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, framgent, true);
    }

    @Override
    public void onLanguageSelected(String language) {
        // Only the label changes; the language field keeps the earlier code until the next
        // onResume reloads it.
        showLanguage(language);
    }
}
