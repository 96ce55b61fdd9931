/*
 * Checks the typed email and password, has the current speaker's controller log in to iHeartRadio
 * with them, and then hands over to IHeartLogin with an action picked by fromSettings. submit is
 * the hook between the button and signInSpeaker, so a subclass can run its own step first.
 * getTitleRes names both the title and the button. Back replaces this page with a fresh index page
 * carrying the same flag.
 */
package com.galsaza.view.pagesmsccontent.iheart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.command.IHeartLogin;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.ControllerRegistry;
import com.galsaza.service.DeviceController;
import com.galsaza.service.PlaylistCallbacks.DlnaCallback;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.iheart.base.BaseSettingsFragment;

import java.util.Map;

/**
 * Signs the current speaker in to iHeartRadio with an existing account (email and password),
 * then asks the speaker for its account again, which opens the station list or the settings.
 */
public class IHeartLogInFragment extends BaseSettingsFragment {

    protected EditText emailEdit;
    protected EditText passwordEdit;
    private Button backButton;
    private Button confirmButton;
    private TextView titleView;

    /** As handed to the index page: true when the user came for the station list. */
    protected boolean fromSettings = false;

    public void setFromSettings(boolean b) {
        fromSettings = b;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once; coming back to the page reuses the views and keeps what was typed.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iheart_login, null);
            initViews();
            bindListeners();
        }
        return rootView;
    }

    @Override
    public void initViews() {
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        emailEdit = (EditText) rootView.findViewById(R.id.veditname);
        passwordEdit = (EditText) rootView.findViewById(R.id.veditpwd);
        confirmButton = (Button) rootView.findViewById(R.id.vconfirm);
        // Title and button share one string, so a subclass changes both by overriding getTitleRes.
        titleView.setText(getTitleRes());
        confirmButton.setText(getTitleRes());
    }

    protected int getTitleRes() {
        return R.string.ihome_login_txt_003;
    }

    @Override
    public void bindListeners() {
        setupBackButton(backButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email is trimmed; spaces in the password are kept. The email is checked
                // first, so at most one toast shows.
                String email = emailEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(email)) {
                    WAApplication.instance.showToast(getActivity(), true, getString(R.string.The_username_can_not_be_empty));
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    WAApplication.instance.showToast(getActivity(), true, getString(R.string.The_password_can_not_be_empty));
                    return;
                }
                submit(email, password);
            }
        });
    }

    protected void submit(String email, String password) {
        signInSpeaker(email, password);
    }

    /** The speaker signs itself in with the account. */
    protected void signInSpeaker(String email, String password) {
        // The speaker is captured here so the follow-up goes to the same speaker even if the
        // current one changes while the login runs.
        final DeviceItem device = WAApplication.instance.currentDevice;
        DeviceController controller = device == null ? null : ControllerRegistry.getInstance().getController(device.uuid);
        // No speaker, or no controller for its uuid, fails at once, before any loading indicator
        // is shown.
        if (controller == null) {
            showFailure();
            return;
        }
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
        controller.login(email, password, "iHeartRadio", "", new DlnaCallback() {
            @Override
            public void onSuccess(Map result) {
                // Both callbacks are posted to rootView, so the loading indicator and the next
                // step run on the UI thread. The indicator is hidden before the detached check, so
                // it does not stay up when the page is gone.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (getActivity() == null)
                            return;
                        // fromSettings true sends "ACTION_OPEN_IHEART_AUDIO" and false sends
                        // "ACTION_OPEN_IHEART_SOURCE", the same flag the page was given.
                        IHeartLogin.login(getActivity(), device, fromSettings ? "ACTION_OPEN_IHEART_AUDIO" : "ACTION_OPEN_IHEART_SOURCE");
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (getActivity() == null)
                            return;
                        showFailure();
                    }
                });
            }
        });
    }

    protected void showFailure() {
        WAApplication.instance.showToast(getActivity(), true, getString(R.string.Log_in_failed));
    }

    @Override
    protected void onBackPressed() {
        handleBack();
    }

    /** Back to the index page, which keeps the same flag. */
    public void handleBack() {
        IHeartIndexFragment fragment = new IHeartIndexFragment();
        fragment.setFromSettings(fromSettings);
        // Not added to the back stack, so going back from the index does not return to this page.
        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, false);
    }
}
