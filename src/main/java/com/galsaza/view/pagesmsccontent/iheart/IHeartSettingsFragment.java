/*
 * Shows the radio settings page: a pull-to-refresh list of account, option and legal rows, and a
 * header with back and title. Rows come from a list handed in through setItems before the view is
 * built. A click is routed by comparing the row's title with string resources. Log out goes from a
 * confirm dialog to performLogOut, then to IHeartAccountManager, and its callback either opens
 * IHeartIndexFragment or shows a failure toast. On each resume, the stored explicit setting is
 * shown as "On" or "Off" in the list. The dialog field and AppFlags.enabled are the state shared
 * between these steps.
 */
package com.galsaza.view.pagesmsccontent.iheart;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.api.iheart.IHeartAccountManager;
import com.galsaza.api.iheart.IHeartAccountStore;
import com.galsaza.config.flags.AppFlags;
import com.galsaza.adapter.SettingsListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.iheart.ExplicitSetting;
import com.galsaza.model.iheart.LogOutResult;
import com.galsaza.model.iheart.SettingsItem;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.BottomPlayerFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.iheart.base.BaseSettingsFragment;

import java.util.List;

public class IHeartSettingsFragment extends BaseSettingsFragment {
    private View settingsView = null;
    private ConfirmDialog dialog = null;
    private PTRListView listView;
    private SettingsListAdapter adapter;
    private Button backButton;
    private TextView titleView;
    private ImageView moreButton;
    String[] accountItems = {"Logged In As"};
    String[] optionsItems = {"Options"};
    String[] legalItems = {"Terms Of Use", "Privacy Policy"};
    /**
     * Parallel to sectionTitles: group i of sectionItems belongs under title i, with three groups
     * in all.
     */
    public String[][] sectionItems = {accountItems, optionsItems, legalItems};
    public String[] sectionTitles = {"Account", "Options", "Legal"};

    /**
     * The click handler indexes this same list by adapter position, so it must match the adapter's
     * rows, section headers included.
     */
    private List<SettingsItem> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (settingsView == null) {
            settingsView = inflater.inflate(R.layout.frag_iheartradio_settings_layout, null);
            initViews();
            bindListeners();
            setupData();
        }
        return settingsView;
    }

    @Override
    public void initViews() {
        listView = (PTRListView) settingsView.findViewById(R.id.vlist);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setJustScrolling(true);

        adapter = new SettingsListAdapter(getActivity());
        // setItems only stores the list, so items given after the view is built never reach this
        // adapter.
        if (items != null) {
            adapter.setItems(items);
        }
        listView.setAdapter(adapter);

        //header views
        backButton = (Button) settingsView.findViewById(R.id.vback);
        titleView = (TextView) settingsView.findViewById(R.id.vtitle);
        moreButton = (ImageView) settingsView.findViewById(R.id.vmore);

        titleView.setText(WAApplication.instance.getResources().getString(R.string.action_settings).toUpperCase());
        moreButton.setVisibility(View.GONE);

    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack2(getActivity());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // These labels are read once, when the listener is created. A row whose title matches
            // none of them does nothing when clicked.
            String logOutLabel = WAApplication.instance.getString(R.string.settings_content_001);
            String accountOptionsLabel = WAApplication.instance.getString(R.string.settings_content_002);
            String termsLabel = WAApplication.instance.getString(R.string.settings_content_003);
            String privacyLabel = WAApplication.instance.getString(R.string.settings_content_004);

            @Override public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                // the list has a header row, so adapter positions are shifted by one
                int position = p - 1;
                if (position < 0) {
                    return;
                }
                // view type 0 is a section header
                if (adapter.getItemViewType(position) == 0) {
                    return;
                }

                // For example, a tap on list row 3 gives p = 3 and position 2, which reads
                // items.get(2), the same row the adapter shows at 2.
                SettingsItem item = items.get(position);
                if (item.title.equals(logOutLabel)) {
                    showLogOutDialog();
                } else if (item.title.equals(accountOptionsLabel)) {
                    openAccountOptions();
                } else if (item.title.equals(termsLabel)) {
                    openTermsOfUse();
                } else if (item.title.equals(privacyLabel)) {
                    openPrivacyPolicy();
                }

            }
        });

    }

    /**
     * Unlike the other page changes here, this one passes true as the last argument. The new page
     * also gets this fragment as its parent and is marked as opened from settings.
     */
    private void openAccountOptions() {
        IHeartAccountFragment fragment = new IHeartAccountFragment();
        fragment.setParentFragment(this);
        fragment.setFromSettings(true);
        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
    }


    @Override
    public void setupData() {
        // do nothing
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BottomPlayerFragment.setPanelState(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A status set while another page was shown reaches the list once it shows again.
        refreshLoginStatus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here so its window does not outlive the fragment.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The address opens in whichever activity handles a VIEW intent. startActivity throws
     * ActivityNotFoundException if no such activity exists.
     */
    private void openPrivacyPolicy() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://www.iheart.com/news/iheartradiocom-privacy-and-cookie-notice-12516929/");
        intent.setData(content_url);
        startActivity(intent);
    }

    private void openTermsOfUse() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://www.iheart.com/news/terms-of-use-11584658/");
        intent.setData(content_url);
        startActivity(intent);
    }

    private void showLogOutDialog() {
        // Any earlier dialog is closed first, so at most one log-out dialog is ever referenced.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new ConfirmDialog(getActivity(), R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(resources.getString(R.string.sourcemanage_iheart_custom_011));
        dialog.setMessage(resources.getString(R.string.sourcemanage_iheart_custom_012));
        dialog.setCancelText(resources.getString(R.string.sourcemanage_iheart_custom_034));
        dialog.cancelButton.setTextColor(resources.getColor(R.color.ihome_text_blue));
        dialog.setConfirmText(resources.getString(R.string.Log_Out));
        dialog.confirmButton.setTextColor(resources.getColor(R.color.ihome_text_blue));
        dialog.setCancelVisible(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

            @Override public void onCancel() {
                dialog.dismiss();
            }

            @Override public void onConfirm() {
                // The flag is set before the request starts and is reset to false only in
                // logOutCallback.onError.
                AppFlags.enabled = true;
                performLogOut();
                // performLogOut returns without waiting for the result, which arrives later
                // through logOutCallback, so the dialog closes while the request is still running.
                dialog.dismiss();
            }
        });
    }

    public void setItems(List<SettingsItem> items) {
        this.items = items;
    }

    private void performLogOut() {
        WAApplication.instance.showLoading(getActivity(), true,
                                           WAApplication.instance.getString(R.string.pleasewait));
        // The loading overlay is hidden after 20000 ms (20 s) even if the callback never arrives.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);
        DeviceItem device = useSelectedDevice ? WAApplication.instance.selectedDevice : WAApplication.instance.currentDevice;
        IHeartAccountManager.getInstance().logOut(device, "iHeartRadio", logOutCallback);
    }

    public void refreshLoginStatus() {
        // If no setting is found, or its value is null, the adapter keeps whatever status it
        // showed before.
        ExplicitSetting setting = IHeartAccountStore.getInstance().find(settingKey);
        if (setting == null) {
            return;
        }

        String value = setting.value;

        if (value == null) {
            return;
        }

        String result = null;

        // "0" shows as "Off" and "1" as "On"; any other value passes null to the adapter.
        if (value.equals("0")) {
            result = "Off";
        } else if (value.equals("1")) {
            result = "On";
        }

        adapter.setStatus(result);
        adapter.notifyDataSetChanged();


    }

    /**
     * Pausing closes the dialog in the same way onDestroy does.
     */
    @Override protected void dismissDialogOnPause() {
        super.dismissDialogOnPause();
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The logic for both outcomes of a log-out lives here, and the object is created together with
     * the fragment.
     */
    private IHeartAccountManager.LogOutCallback logOutCallback = new IHeartAccountManager.LogOutCallback() {
        @Override public void onLogOut(LogOutResult result) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (contentView == null) {
                return;
            }
            // Posting to contentView runs the page change on the UI thread. The check for a null
            // activity covers a fragment that detached before the runnable ran.
            contentView.post(new Runnable() {

                @Override public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    IHeartIndexFragment fragment = new IHeartIndexFragment();
                    FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, false);
                }
            });
        }

        // On failure, the page stays as it is: the overlay is hidden, a toast is shown, and the
        // flag set at confirm is cleared.
        @Override public void onError(Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true,
                                             WAApplication.instance
                                                     .getString(R.string.iheart_radio_exitfailed));
            AppFlags.enabled = false;
        }
    };

}
