/*
 * Runs the Qobuz sign-in page. The form is prefilled from the account kept in QobuzStore. Confirm
 * checks both fields, shows a loading indicator and calls QobuzApi.login with the hashed password.
 * On success the account, with the device id and the typed username and password, is saved and the
 * page is swapped for QobuzMainFragment without a back-stack entry; on failure a toast is shown.
 * One click listener, built in the constructor, serves the back, more and confirm buttons by
 * comparing the tapped view with each field.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.storage.QobuzApi;
import com.galsaza.storage.QobuzStore;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.AccountInfo;
import com.galsaza.utils.PasswordHasher;
import com.galsaza.view.pagesmsccontent.BottomPlayerFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class QobuzLoginFragment extends QobuzSongListFragment
{

    public QobuzLoginFragment()
    {
        titleView = null;
        confirmButton = null;
        backButton = null;
        moreButton = null;
        nameEdit = null;
        pwdEdit = null;
        resources4 = null;
        account = null;
        // The branches compare view identity; the more button matches neither branch, so tapping
        // it does nothing.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (backButton == view)
                {
                    // Focus is cleared and both fields' keyboards are hidden before onRetry, so
                    // the soft keyboard does not stay open over whatever comes next.
                    rootView.clearFocus();
                    hideKeyboard(nameEdit);
                    hideKeyboard(pwdEdit);
                    onRetry();
                } else
                if (moreButton != view && confirmButton == view)
                {
                    // Both values are final so the login callback can store exactly what was
                    // typed.
                    final String username = nameEdit.getText().toString();
                    final String password = pwdEdit.getText().toString();
                    // The username needs at least one non-space character, but the password only
                    // needs a length of one or more, so "  " is refused as a name and accepted as
                    // a password.
                    if (username == null || username.trim().length() <= 0)
                    {
                        WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getResources().getString(R.string.txt_msg_douban_err_imput_name));
                        return;
                    }
                    if (password == null || password.length() <= 0)
                    {
                        WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getResources().getString(R.string.txt_msg_douban_err_imput_pwd));
                        return;
                    }
                    String s = resources4.getString(R.string.loading);
                    WAApplication.instance.showLoading(getActivity(), true, s);
                    // Only the hashed password is sent; the typed password stays in the final
                    // local for saving on success.
                    QobuzApi.login("Qobuz", username, PasswordHasher.hash(password, '\u1e00'), "", new QobuzApi.LoginCallback() {
                        @Override
                        public void onError(Throwable throwable)
                        {
                            // Each callback first hides the loading indicator shown before the
                            // call.
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            String s1 = resources4.getString(R.string.Log_in_failed);
                            WAApplication.instance.showToastWithDuration(getActivity(), true, s1, 17);
                        }

                        @Override
                        public void onSuccess(AccountInfo accountinfo)
                        {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            // The account returned by the server gets the current device's uuid
                            // and the typed credentials before both saves; initViews reads these
                            // back through loadUser to prefill the form next time.
                            accountinfo.deviceId = WAApplication.instance.currentDevice.uuid;
                            accountinfo.password = password;
                            accountinfo.username = username;
                            QobuzStore.getInstance().saveLogin(accountinfo);
                            QobuzStore.getInstance().saveUserInfo(accountinfo);
                            // The swap is posted through handler3 instead of run inside the
                            // callback. Passing false keeps login off the back stack, so Back does
                            // not return to it.
                            handler3.post(new Runnable() {
                                @Override
                                public void run()
                                {
                                    QobuzMainFragment qobuzmainfragment = new QobuzMainFragment();
                                    FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, qobuzmainfragment, false);
                                    FragmentHelper.onFragmentAttached(getActivity(), QobuzLoginFragment.this);
                                }

                            }
                            );
                        }

                    }
                    );
                }
            }
        };
    }

    @Override
    public void initViews()
    {
        resources4 = WAApplication.instance.getResources();
        titleView = (TextView)rootView.findViewById(R.id.vtitle);
        backButton = (ImageView)rootView.findViewById(R.id.vimgback);
        moreButton = (ImageView)rootView.findViewById(R.id.vimgmore);
        nameEdit = (EditText)rootView.findViewById(R.id.veditname);
        pwdEdit = (EditText)rootView.findViewById(R.id.veditpwd);
        confirmButton = (Button)rootView.findViewById(R.id.vconfirm);
        titleView.setText(resources4.getString(R.string.Qobuz).toUpperCase());
        // 4 is View.INVISIBLE: the button keeps its space in the layout but is not shown, even
        // though it still gets an image.
        moreButton.setVisibility(4);
        moreButton.setImageResource(R.drawable.selector_icon_qobuz_more);
        // A stored account, if any, refills both fields, including the password as it was typed at
        // the last successful login.
        account = QobuzStore.getInstance().loadUser();
        if (account != null)
        {
            nameEdit.setText(account.username);
            pwdEdit.setText(account.password);
        }
    }

    @Override
    public void bindListeners()
    {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // The first call inflates the layout. Later calls detach the kept rootView from its old
        // parent, since a View can have only one parent. Both paths then rerun initViews and
        // bindListeners, so the fields are refilled from the stored account each time.
        if (rootView == null)
        {
            rootView = layoutinflater.inflate(R.layout.frag_qobuz_login, null);
        } else
        {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        initViews();
        bindListeners();
        initData();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        BottomPlayerFragment.setPanelState(true);

    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Clears the view's focus, then asks the input method service ("input_method" is
     * Context.INPUT_METHOD_SERVICE) to hide the keyboard for the view's window, but only when the
     * manager exists and is active.
     */
    private void hideKeyboard(View view)
    {
        view.clearFocus();
        InputMethodManager inputmethodmanager = (InputMethodManager)view.getContext().getSystemService("input_method");
        if (inputmethodmanager != null && inputmethodmanager.isActive())
        {
            inputmethodmanager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void initData()
    {
    }

    private TextView titleView;
    private Button confirmButton;
    private ImageView backButton;
    private ImageView moreButton;
    private Handler handler3 = new Handler();
    private EditText nameEdit;
    private EditText pwdEdit;
    private Resources resources4;
    private AccountInfo account;

    /**
     * Package-private and assigned once in the constructor; bindListeners attaches this same
     * instance to all three buttons.
     */
    android.view.View.OnClickListener clickListener;

}
