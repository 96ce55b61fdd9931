/*
 * Collects the fields for a new account, checks them on the device, and sends them through
 * AccountManager as a form-encoded request. When the reply carries credentials, it stores them and
 * leaves the screen. onCreateView inflates the layout, then wires the views and listeners. The
 * register button runs attemptRegister, which validates the input and hands off to
 * submitRegistration. The reply arrives in registerCallback, which hides the loading indicator and
 * either shows an error dialog or posts message 1 to the handler, and the handler picks the next
 * screen based on whether the main activity is running.
 */
package com.galsaza.custom.ihome.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.IHOMEEzlinkActivity;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.callback.ActionCallback;
import com.galsaza.custom.ihome.cloud.PrefsStore;
import com.galsaza.custom.ihome.command.AccountManager;
import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.custom.ihome.views.UrlClickableSpan;
import com.galsaza.utils.http.HttpClient2.HttpHeader;
import com.galsaza.view.dlg.AlertDialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * Registration screen; initViews looks up its views into fields, so the listeners and helpers
 * below rely on onCreateView having run first.
 */
public class RegisterFragment extends BaseFragment {

    /**
     * Legal document links shown in the terms text.
     */
    private static final String LINK_EULA = "https://speakers.example/app_eula/";
    private static final String LINK_PRIVACY = "https://www.speakers.example/privacy_policy/";
    private static final String LINK_TERMS = "https://www.speakers.example/terms_of_service/";

    /**
     * Inflated once and kept, so a later onCreateView returns the same view tree with whatever was
     * typed into it.
     */
    private View rootView;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText rePasswordInput;
    private Button registerButton;
    private Button showPasswordButton;
    private Button showRePasswordButton;
    private TextView termsDescView;
    /**
     * Used by registerCallback to parse the reply; submitRegistration sends the request through
     * its own separate instance.
     */
    private AccountManager accountApi;
    private EditText usernameInput;
    /**
     * Tracks whether each password field currently shows plain text; the two toggle listeners flip
     * these flags together with the button label and the input type.
     */
    private boolean passwordVisible = false;
    private boolean rePasswordVisible = false;
    /**
     * Receives message 1 from registerCallback after the credentials are saved, so navigation runs
     * as a separate message on this handler's looper rather than inside the callback.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1: the account was created, leave this screen
            if (msg.what == 1) {
                // The fragment may be detached by the time the message is handled; without an
                // activity there is nothing to finish or start from.
                if (getActivity() == null) {
                    return;
                }
                // If the main activity is already running, finishing this one returns to it;
                // otherwise the setup activity is started with param ACTION_SEARCH_DEVICE before
                // this one finishes.
                if (IHOMEMainActivity.running) {
                    getActivity().finish();
                } else {
                    Intent intent = new Intent(getActivity(), IHOMEEzlinkActivity.class);
                    intent.putExtra("param", "ACTION_SEARCH_DEVICE");
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            }
        }

    };
    /**
     * Reports the registration result; both methods first clear the loading indicator that
     * submitRegistration turned on.
     */
    private ActionCallback registerCallback = new ActionCallback() {
        @Override
        public void onFailure(String error) {
            WAApplication.instance.showLoading(getActivity(), false, null);

            // A response carrying the API key and token means the account was created
            if (error.contains("evrythng_api_key") && error.contains("token")) {
                // The reply text is parsed into user credentials, saved to preferences and kept as
                // the current device user before the handler is told to navigate.
                Credentials ihome = accountApi.parseUser(error);
                PrefsStore.saveUserInfo(RegisterFragment.this.getActivity(), ihome);
                WAApplication.ihomeDevice = ihome;
                handler.sendEmptyMessage(1);
            } else {
                // Any other reply text is shown verbatim as the dialog message.
                showMessageDialog("Create An Account Unsuccessful", error, WAApplication.resources.getString(R.string.ihome_login_txt_023));
            }
        }

        @Override
        public void onComplete() {
            // onComplete only hides the indicator and shows the failure toast; it never saves
            // credentials or navigates.
            WAApplication.instance.showLoading(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getString(R.string.faiied));
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the inflation is skipped on later calls; views and listeners are still looked up
        // and bound every time.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_ihome_register, null);

        initViews();
        bindListeners();
        setBackIcon(rootView, R.drawable.global_back1_ihome);

        setTitle(rootView, WAApplication.instance.getString(R.string.ihome_login_txt_021));
        setTitleVisible(rootView, true);
        return rootView;
    }

    /**
     * Looks up the input views and builds the terms sentence with three tappable links.
     */
    private void initViews() {
        accountApi = new AccountManager();
        firstNameInput = (EditText) rootView.findViewById(R.id.et_first_name);
        usernameInput = (EditText) rootView.findViewById(R.id.et_username);

        lastNameInput = (EditText) rootView.findViewById(R.id.et_last_name);
        emailInput = (EditText) rootView.findViewById(R.id.et_email);
        passwordInput = (EditText) rootView.findViewById(R.id.et_pwd);
        rePasswordInput = (EditText) rootView.findViewById(R.id.et_re_pwd);
        registerButton = (Button) rootView.findViewById(R.id.btn_register);
        showPasswordButton = (Button) rootView.findViewById(R.id.btn_show_pwd);
        showRePasswordButton = (Button) rootView.findViewById(R.id.btn_show_re_pwd);
        termsDescView = (TextView) rootView.findViewById(R.id.tv_right_desc);
        String termText = WAApplication.instance.getString(R.string.ihome_login_txt_006);
        String terms = WAApplication.instance.getString(R.string.ihome_login_txt_007);
        String privacy = WAApplication.instance.getString(R.string.ihome_login_txt_009);
        String and = " " + WAApplication.instance.getString(R.string.ihome_login_txt_008) + " ";
        String eula = WAApplication.instance.getString(R.string.ihome_login_txt_025);

        // The sentence joins the intro text, the terms label, a three-character comma separator,
        // the privacy label, the joining word padded with spaces, and the EULA label. For example,
        // with a 10-character intro and a 5-character terms label, the terms span covers 10 to 15
        // and the privacy label starts at 18.
        SpannableString termString = new SpannableString(termText + terms + " , " + privacy + and + eula);
        // indexOf returns the first occurrence, so each span lands on the first place its label
        // appears anywhere in the combined text, including inside the intro.
        int start = termString.toString().indexOf(terms);
        termString.setSpan(new UrlClickableSpan(getActivity(), LINK_TERMS), start, start + terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start2 = termString.toString().indexOf(privacy);
        termString.setSpan(new UrlClickableSpan(getActivity(), LINK_PRIVACY), start2, start2 + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start3 = termString.toString().indexOf(eula);
        termString.setSpan(new UrlClickableSpan(getActivity(), LINK_EULA), start3, start3 + eula.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsDescView.setText(termString);
        // Without LinkMovementMethod the clickable spans would display but not respond to taps.
        termsDescView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Drops focus and closes the soft keyboard for the window this view belongs to, after checking
     * that the input manager exists and is active.
     */
    private void hideKeyboard(View editText) {
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Called before going back or submitting, so no field keeps the keyboard open.
     */
    private void hideAllInputs() {
        hideKeyboard(usernameInput);
        hideKeyboard(firstNameInput);
        hideKeyboard(lastNameInput);
        hideKeyboard(emailInput);
        hideKeyboard(passwordInput);
        hideKeyboard(rePasswordInput);
    }

    private void bindListeners() {
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAllInputs();
                goBack();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllInputs();
                attemptRegister();
            }
        });

        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press flips the flag, the button label and the input type together, so the
                // three always agree.
                if (passwordVisible) {
                    passwordVisible = false;
                    showPasswordButton.setText(WAApplication.instance.getString(R.string.ihome_login_txt_022));
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordVisible = true;
                    showPasswordButton.setText(WAApplication.instance.getString(R.string.ihome_login_txt_024));
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        showRePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rePasswordVisible) {
                    rePasswordVisible = false;
                    showRePasswordButton.setText(WAApplication.instance.getString(R.string.ihome_login_txt_022));
                    rePasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    rePasswordVisible = true;
                    showRePasswordButton.setText(WAApplication.instance.getString(R.string.ihome_login_txt_024));
                    rePasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });
    }

    /**
     * Reads all six fields and submits only when none is empty and both password entries match
     * exactly; otherwise a dialog explains the problem and nothing is sent.
     */
    private void attemptRegister() {
        String username = usernameInput.getText().toString();
        String firstName = firstNameInput.getText().toString();
        String lastName = lastNameInput.getText().toString();
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        String rePassword = rePasswordInput.getText().toString();
        if (TextUtils.isEmpty(username)
                || TextUtils.isEmpty(firstName)
                || TextUtils.isEmpty(lastName)
                || TextUtils.isEmpty(email)
                || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(rePassword)
                ) {
            showMessageDialog(WAApplication.resources.getString(R.string.Hint), "All fields must not be blank.", WAApplication.resources.getString(R.string.global_confirm));
            return;
        }
        if (!password.equals(rePassword)) {
            showMessageDialog(WAApplication.resources.getString(R.string.Hint), "Confirm password do not match the password.", WAApplication.resources.getString(R.string.global_confirm));
            return;
        }
        submitRegistration(username, firstName, lastName, email, password, "");
    }

    /**
     * Builds a form-encoded request with email, password, first_name, last_name and username as
     * name/value pairs, shows the loading indicator and sends it; both registerCallback methods
     * hide the indicator again.
     */
    private void submitRegistration(String username, String firstName, String lastName, String email,
                                    String password, String avatar) {
        List<HttpHeader> headers = new ArrayList();
        headers.add(new HttpHeader("Content-Type", "application/x-www-form-urlencoded"));
        List<HttpHeader> params = new ArrayList<>();
        params.add(new HttpHeader("email", email));
        params.add(new HttpHeader("password", password));
        params.add(new HttpHeader("first_name", firstName));
        params.add(new HttpHeader("last_name", lastName));
        params.add(new HttpHeader("username", username));
        String tmp = WAApplication.instance.getString(R.string.pleasewait);
        WAApplication.instance.showLoading(getActivity(), true, tmp);
        // A fresh AccountManager sends the request; the field instance is the one that later
        // parses the reply.
        AccountManager accountApi = new AccountManager();
        accountApi.register(headers, params, registerCallback);
    }

    /**
     * Shows a one-button dialog whose confirm button just dismisses it.
     */
    private void showMessageDialog(String title,String message,String confirmText){
        final  AlertDialog2 alertDia = new AlertDialog2(getActivity());
        alertDia.setTitleText(title);
        alertDia.setMessage(message);
        alertDia.setConfirmText(confirmText);
        alertDia.setOnConfirmListener(new AlertDialog2.AlertDialogListener() {
                                          @Override
                                          public void onClick(Dialog dialog) {
                                              alertDia.dismiss();
                                          }
                                      }
        );
        alertDia.show();
    }
}
