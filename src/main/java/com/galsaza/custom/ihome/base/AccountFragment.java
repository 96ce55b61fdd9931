/*
 * Shows the signed-in account page, with sign-out, a debug-log link and four menu rows. The view
 * is inflated only once and kept in rootView, so later onCreateView calls return it without
 * looking views up or binding listeners again. The credentials come from
 * WAApplication.ihomeDevice, or from PrefsStore when that is null. Sign-out asks for confirmation
 * first. signOut then overwrites both the saved and the in-memory credentials and restarts the
 * login activity. The four menu rows share menuClickListener, which opens a fragment, a URL or
 * another activity, depending on the row.
 */
package com.galsaza.custom.ihome.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.IHOMEEzlinkActivity;
import com.galsaza.custom.ihome.activity.IHOMESpotifyActivity;
import com.galsaza.custom.ihome.cloud.PrefsStore;
import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesdevcenter.local.SendDebugLogFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicServicesActivity;

public class AccountFragment extends BaseFragment {
    private View rootView;

    private TextView userNameText;
    private Button signOutButton;

    private TextView helpText;
    private TextView aboutText;
    private TextView spotifyText;
    private TextView musicServicesText;
    private TextView versionText;

    private Credentials account;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The null check means inflation, header setup and listener binding happen only on the
        // first call. When the fragment is shown again, the same view, fields and listeners are
        // returned unchanged.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_user_account, null);
            initViews();
            bindListeners();
            setPreText(rootView, WAApplication.instance.getString(R.string.device_list_txt_003));
            setNextText(rootView, WAApplication.instance.getString(R.string.ihome_send_feedback));
            setBackVisible(rootView, true);
        }
        return rootView;
    }

    private void initViews() {
        this.userNameText = (TextView) rootView.findViewById(R.id.tv_user_name);

        this.signOutButton = (Button) rootView.findViewById(R.id.btn_sign_out);

        this.helpText = (TextView) rootView.findViewById(R.id.tv_help);
        this.aboutText = (TextView) rootView.findViewById(R.id.tv_about);
        this.spotifyText = (TextView) rootView.findViewById(R.id.tv_spotify);
        this.musicServicesText = (TextView) rootView.findViewById(R.id.tv_music_services);

        this.versionText = (TextView) rootView.findViewById(R.id.tv_app_ver);

        // The in-memory credentials win, and the saved copy is read only when
        // WAApplication.ihomeDevice is null. One of the two sources must give a non-null
        // Credentials, because account is dereferenced below without a check.
        account = WAApplication.ihomeDevice;
        if (account == null)
            account = PrefsStore.loadUserInfo(getActivity());

        TextViewUtils.setText(signOutButton, WAApplication.resources.getString(R.string.ihome_ezlink_txt_034));
        TextViewUtils.setText(helpText, WAApplication.resources.getString(R.string.ihome_ezlink_txt_032));
        TextViewUtils.setText(aboutText, WAApplication.resources.getString(R.string.ihome_ezlink_txt_033));
        TextViewUtils.setText(spotifyText, WAApplication.resources.getString(R.string.ihome_alexa_voice_004));
        TextViewUtils.setText(userNameText, account.getRefreshToken());
        // String.format fills the version string resource with the value of getAppVersionName().
        TextViewUtils.setText(versionText, String.format(WAApplication.instance.getString(R.string.ihome_ezlink_txt_035), WAApplication.instance.getAppVersionName()));

    }

    private void bindListeners() {
        // The pre control uses BaseFragment's goBack, and the next control opens
        // SendDebugLogFragment in the R.id.vfrag container.
        rootView.findViewById(R.id.tv_ezlink_pre).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                }
        );

        rootView.findViewById(R.id.btn_ezlink_next).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new SendDebugLogFragment(), true);
                    }
                }
        );

        // Tapping sign-out only opens the confirmation dialog; signOut runs only from the dialog's
        // confirm button.
        this.signOutButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSignOutDialog();
                    }
                }
        );

        // One listener serves all four menu rows and dispatches on which view was clicked.
        helpText.setOnClickListener(menuClickListener);
        aboutText.setOnClickListener(menuClickListener);
        spotifyText.setOnClickListener(menuClickListener);
        musicServicesText.setOnClickListener(menuClickListener);
    }

    private void showSignOutDialog() {
        // show() is called before the setters, so the title, texts and button colors are applied
        // to a dialog that is already on screen. cancelButton and confirmButton are reached as
        // fields so they can be recolored.
        final ConfirmDialog dialog = new ConfirmDialog(getActivity(), R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(WAApplication.resources.getString(R.string.Sign_Out));
        dialog.setMessage(WAApplication.resources.getString(R.string.Would_you_like_to_Sign_Out));

        dialog.setCancelText(WAApplication.resources.getString(R.string.alexa_cancel));
        dialog.cancelButton.setTextColor(WAApplication.resources.getColor(R.color.ihome_text_blue));
        dialog.setConfirmText(WAApplication.resources.getString(R.string.Sign_Out));
        dialog.confirmButton.setTextColor(WAApplication.resources.getColor(R.color.ihome_text_blue));

        dialog.setCancelVisible(true);
        // A tap outside the dialog does not close it; the cancel and confirm handlers below each
        // call dismiss themselves.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                // signOut starts the login activity and finishes this one before the dialog is
                // dismissed.
                signOut();
                dialog.dismiss();
            }
        });
    }

    // Replaces the stored credentials with empty ones and returns to the login screen.
    private void signOut() {
        // The new Credentials object goes both to preferences and to WAApplication.ihomeDevice. A
        // later initViews therefore finds this non-null object in memory and never falls back to
        // the stored one.
        Credentials credentials = new Credentials();
        PrefsStore.saveUserInfo(getActivity(), credentials);
        WAApplication.ihomeDevice = credentials;

        Intent intent = new Intent(getActivity(), IHOMEEzlinkActivity.class);
        // Other screens in this package use the same "param" extra key with other values, such as
        // ACTION_ALEXA and ACTION_SPOTIFY_INSTRUCTION.
        intent.putExtra("param", "ACTION_LOGIN");
        getActivity().startActivity(intent);
        // Finishing the current activity takes the account screen off the back stack, so Back from
        // the login screen does not return here.
        getActivity().finish();
    }

    /**
     * The listener compares the clicked view by identity against the four fields set in initViews.
     * A click from any other view matches no branch and does nothing.
     */
    private OnClickListener menuClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == helpText) {
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new HelpFragment(), true);
            }
            else if (v == aboutText) {
                // The target address comes from the about_link string resource and is passed
                // unchanged to openUrl.
                String url = WAApplication.resources.getString(R.string.about_link);
                openUrl(url);
            }
            else if (v == spotifyText) {
                Intent intent = new Intent(getActivity(), IHOMESpotifyActivity.class);
                intent.putExtra("param", "ACTION_SPOTIFY_INSTRUCTION");
                getActivity().startActivity(intent);
            }
            else if (v == musicServicesText) {
                getActivity().startActivity(new Intent(getActivity(), MusicServicesActivity.class));
            }
        }
    };

    /**
     * A plain ACTION_VIEW intent lets the system choose which app handles the URI. If no installed
     * app can handle it, startActivity throws ActivityNotFoundException.
     */
    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getActivity().startActivity(intent);
    }

}
