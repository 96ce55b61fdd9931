/*
 * Shows the first page of the radio account flow, with one button that opens the sign-in page and
 * one that opens the log-in page. Either button replaces the content of container vfrag with a new
 * page and passes on the fromSettings flag. The view is built only once per instance: views are
 * looked up, listeners bound, data set up, and then a stored flag is checked so the radio client
 * is registered on the first launch only. Pressing back finishes the whole hosting activity.
 */
package com.galsaza.view.pagesmsccontent.iheart;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.config.flags.IHeartRadioApi;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.events.ToneNotifier;
import com.galsaza.model.iheart.RegistrationResult;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.iheart.base.BaseSettingsFragment;

public class IHeartIndexFragment extends BaseSettingsFragment {

    private Button signInButton;
    private Button logInButton = null;
    private TextView titleView;
    private Button backButton;
    private Context appContext;

    /**
     * Read when a button is clicked, not when the view is built, so a call to setFromSettings made
     * after onCreateView still reaches the next page. It stays false unless set.
     */
    private boolean fromSettings = false;

    public void setFromSettings(boolean b) {
        fromSettings = b;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so appContext is already set when checkFirstLaunch
        // reads preferences through it.
        appContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When onCreateView runs again on the same instance, the cached rootView is returned as it
        // is, so listeners and the first-launch check are not repeated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_niheartradio_index_page, null);
            initViews();
            bindListeners();
            setupData();
            checkFirstLaunch();
        }
        return rootView;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ToneNotifier.getInstance().sendToneOne();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * View.setBackground exists only from API 16, which is what this annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initViews() {
        rootView.findViewById(R.id.vheader)
                .setBackground(null);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText("");

        backButton = (Button) rootView.findViewById(R.id.vback);
        signInButton = (Button) rootView.findViewById(R.id.btn_sign_in);
        logInButton = (Button) rootView.findViewById(R.id.btn_log_in);

    }

    @Override
    public void bindListeners() {
        setupBackButton(backButton);
        signInButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                IHeartSignInFragment fragment = new IHeartSignInFragment();
                fragment.setFromSettings(fromSettings);
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, false);
            }
        });
        logInButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                IHeartLogInFragment fragment = new IHeartLogInFragment();
                fragment.setFromSettings(fromSettings);
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, false);
            }
        });

    }
    /**
     * After the base handling, the activity is finished, so back leaves the whole activity rather
     * than only this page.
     */
    @Override protected void onBackPressed() {
        super.onBackPressed();
        getActivity().finish();
    }

    @Override
    public void setupData() {
        super.setupData();
    }

    // registers the radio client once, on the first launch of this page
    private void checkFirstLaunch() {
        SharedPreferences preferences = appContext.getSharedPreferences("index", 0);
        // The file and the key are both named "index". The default 0 means the value was never
        // written; after the first run it holds 1, so later calls return here.
        int isFirst = preferences.getInt("index", 0);
        if (isFirst != 0) {
            return;
        }
        // The flag is stored before registration starts, so the request is not repeated on later
        // launches whether it succeeds or fails. commit writes the flag synchronously.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("index", ++isFirst);
        editor.commit();

        IHeartRadioApi.registerRadioClient(new IHeartRadioApi.RegisterCallback() {

            @Override public void onRegistered(RegistrationResult result) {
            }

            @Override public void onError(Throwable t) {
            }
        });

    }

}
