/*
 * Handles sign-in: it reads an email and password, sends them as a login request, and on a
 * matching response saves the returned credentials and leaves the screen. Each onCreateView binds
 * the views and sets up a clickable legal text with three links, a password visibility toggle, and
 * buttons that open registration, password reset or the walkthrough. attemptLogin validates the
 * input, shows a loading indicator and calls AccountManager.login with loginCallback. The callback
 * hides the indicator, then either stores the parsed credentials and posts message 1 to
 * messageHandler or shows an error dialog; message 1 finishes the activity, first opening device
 * search when needed.
 */
package com.galsaza.custom.ihome.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.custom.ihome.command.AccountManager;
import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.custom.ihome.views.UrlClickableSpan;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.dlg.AlertDialog2;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment	extends BaseFragment
{
	private View rootView;

	private EditText emailInput;
	
	private EditText passwordInput;
	
	private TextView createAccountText;
	
	private Button forgotButton;

	private Button experienceButton;

	private Button signInButton;

	private Button showPwdButton;

	/**
	 * True while the password field shows plain text; the show-password button flips it.
	 */
	private boolean passwordVisible = false;

	private TextView rightDescText;
	
	private TextView appVersionText;
	
	/**
	 * Created in initViews and used both to send the login and to parse its response.
	 */
	private AccountManager loginRequester;

	/**
	 * Bound to the looper of the thread that constructs the fragment, so the post-login navigation
	 * runs there after the callback sends message 1.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				// The fragment may be detached before the message is handled; navigation is
				// skipped in that case.
				if (getActivity() == null) break;
				// If IHOMEMainActivity reports it is running, this activity is simply finished.
				// Otherwise the device search screen is started with its action extra before
				// finishing.
				if (IHOMEMainActivity.running)
				{
					getActivity().finish();
				}else 
				{
					 Intent intent = new Intent(getActivity(), IHOMEEzlinkActivity.class);
					 intent.putExtra("param", "ACTION_SEARCH_DEVICE");
					 getActivity().startActivity(intent);
					 getActivity().finish();
				}
				break;

			default:
				break;
			}
		}
	};
	
	
	
	final ActionCallback loginCallback = new ActionCallback()
	{
		@Override
		public void onFailure(String s)
		{
			WAApplication.instance.showLoading(getActivity(), false, null);
			// A response holding both the API key and token fields is treated as a signed-in user.
			// It is parsed, saved to preferences and kept in WAApplication.ihomeDevice, then
			// navigation is posted; any other text gets a generic error dialog.
			if ((s.contains("evrythng_api_key")) && (s.contains("token")))
			{
				Credentials credentails = loginRequester.parseUser(s);
				PrefsStore.saveUserInfo(getActivity(), credentails);
				WAApplication.ihomeDevice = credentails;
				
				messageHandler.sendEmptyMessage(1);
			}
			else 
			{
				showErrorDialog(WAApplication.resources.getString(R.string.ihome_login_txt_010),WAApplication.resources.getString(R.string.ihome_login_txt_011),WAApplication.resources.getString(R.string.ihome_login_txt_023));
			}
		}

		@Override
		public void onComplete()
		{
			// The loading indicator is hidden here as well as in onFailure.
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// pan the window so the focused input stays visible above the keyboard
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		
		// The root view is kept across calls, while initViews and setListeners rebind and reattach
		// each time.
		if (rootView == null) 
		{
			rootView = inflater.inflate(R.layout.frag_ihome_login, null);
		}
		
		initViews();
		
		setListeners();
		
		return rootView;
	}
	
	public void initViews()
	{
		loginRequester =  new AccountManager();
		
		appVersionText = (TextView)rootView.findViewById(R.id.tv_app_ver) ;
		
		emailInput = (EditText)rootView.findViewById(R.id.et_email);
		passwordInput = (EditText)rootView.findViewById(R.id.et_pwd);
		createAccountText = (TextView)rootView.findViewById(R.id.tv_create_account);
		forgotButton = (Button)rootView.findViewById(R.id.btn_fogot);
		experienceButton = (Button)rootView.findViewById(R.id.btn_sign_experience);
		showPwdButton = (Button)rootView.findViewById(R.id.btn_show_pwd);
		signInButton = (Button)rootView.findViewById(R.id.btn_sign_in);
		rightDescText = (TextView) rootView.findViewById(R.id.tv_right_desc);
		String term = WAApplication.instance.getString(R.string.ihome_login_txt_006);
        String serviceStr = WAApplication.instance.getString(R.string.ihome_login_txt_007);
        String aboutPrivaceStr = WAApplication.instance.getString(R.string.ihome_login_txt_009);
        String andStr = " " + WAApplication.instance.getString(R.string.ihome_login_txt_008) + " ";
        String EulaStr = WAApplication.instance.getString(R.string.ihome_login_txt_025);
        
		// Joins the terms text with the service, privacy and EULA labels into one string, then
		// finds each label with indexOf to place a link span over it. indexOf returns the first
		// match: with a 10-character term and a 5-character service label, the service span covers
		// 10 to 15. A label whose text also appears earlier in the string is linked at that
		// earlier spot.
		SpannableString s = new SpannableString(term + serviceStr + " , " + aboutPrivaceStr + andStr + EulaStr);
		
		
		int idx = s.toString().indexOf(serviceStr);
        ClickableSpan sp = new UrlClickableSpan(getActivity(), "https://www.vendor.example/terms_of_service/");
        s.setSpan(sp, idx, idx + serviceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
        idx = s.toString().indexOf(aboutPrivaceStr);
        ClickableSpan sp1 = new UrlClickableSpan(getActivity(), "https://www.vendor.example/privacy_policy/");
        s.setSpan(sp1, idx, idx + aboutPrivaceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        idx = s.toString().indexOf(EulaStr);
        ClickableSpan sp2 = new UrlClickableSpan(getActivity(), "https://vendor.example/app_eula/");
        s.setSpan(sp2, idx, idx + EulaStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		rightDescText.setText(s);
		// LinkMovementMethod delivers taps to the ClickableSpans; without it the links are drawn
		// but do not respond.
		rightDescText.setMovementMethod(LinkMovementMethod.getInstance());

		TextViewUtils.setUnderlinedText(createAccountText,getString(R.string.ihome_login_txt_005));
		TextViewUtils.setText(experienceButton,getString(R.string.EXPERIENCE));
		TextViewUtils.setText(signInButton,getString(R.string.ihome_login_txt_003));
		// The app version name is inserted into a localized format pattern.
		TextViewUtils.setText(appVersionText,String.format(WAApplication.instance.getString(R.string.ihome_ezlink_txt_035), WAApplication.instance.getAppVersionName()) );
	}
	
	private void hideKeyboard(View v)
	{
        v.clearFocus();
        // Focus is always cleared, but the keyboard is hidden only when an input method manager
        // exists and is active.
        InputMethodManager imm = ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        if(imm != null && imm.isActive())
        {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
	
	private void hideKeyboards()
	{
		 hideKeyboard(emailInput);
		 hideKeyboard(passwordInput);
	}
	
	public void setListeners()
	{
		signInButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideKeyboards();
				attemptLogin();
			}
		});

		createAccountText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideKeyboards();
				FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new RegisterFragment(), true);
			}
		});
		
		forgotButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideKeyboards();
				FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new ResetPasswordFragment(), true);
			}
		});
		
		passwordInput.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				  // An empty password shows the forgot button; any typed character swaps it for
				  // the show-password button.
				  if (s.length() > 0)
				  {
					  updatePwdButtons(true);
				  }else 
				  {
					  updatePwdButtons(false);
				  }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		
		showPwdButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each tap flips the flag, the button label and the field's input type between
				// hidden and visible password.
				if (passwordVisible) 
				{
					passwordVisible = false;
					showPwdButton.setText(WAApplication.instance.getString(R.string.ihome_login_txt_022));
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				else 
				{
					passwordVisible = true;
					showPwdButton.setText(WAApplication.instance.getString(R.string.ihome_login_txt_024));
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});
		
		experienceButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideKeyboards();
				FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new ExperienceFragment(), true);
			}
		});
	}
	
	private void updatePwdButtons(boolean pwdIsEnabled)
	{
		// The two buttons share one spot, and exactly one of them is visible at a time.
		forgotButton.setVisibility(pwdIsEnabled?View.GONE:View.VISIBLE);
		
		showPwdButton.setVisibility(pwdIsEnabled?View.VISIBLE:View.GONE);
	}
	
	/**
	 * A single-button dialog whose confirm action only dismisses it.
	 */
	private void showErrorDialog(String title, String msg, String btn)
	{
        final AlertDialog2 alertDialog = new AlertDialog2(getActivity());
        alertDialog.setOnConfirmListener(new AlertDialog2.AlertDialogListener() {
            @Override
            public void onClick(Dialog dialog) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setTitleText(title);
        alertDialog.setMessage(msg);
        alertDialog.setConfirmText(btn);
        alertDialog.show();
	}
	
	private void attemptLogin()
	{
		// The email is trimmed before the blank check and before sending; the password is checked
		// and sent as typed.
		String userName = emailInput.getText().toString().trim();
		if (StringUtils.isBlank(userName)) 
		{
			showErrorDialog(WAApplication.resources.getString(R.string.Hint),WAApplication.resources.getString(R.string.The_username_can_not_be_empty),WAApplication.resources.getString(R.string.global_confirm));
			return;
		}
		
		String password = passwordInput.getText().toString();
		if (StringUtils.isBlank(password))
		{
			showErrorDialog(WAApplication.resources.getString(R.string.Hint),WAApplication.resources.getString(R.string.The_password_can_not_be_empty),WAApplication.resources.getString(R.string.global_confirm));

			return;
		}
		
		// The credentials go to AccountManager.login as name/value header pairs.
		List<HttpClient2.HttpHeader> params = new ArrayList<HttpClient2.HttpHeader>();
		params.add(new HttpClient2.HttpHeader("username", userName));
		params.add(new HttpClient2.HttpHeader("password", password));

		// Shown before the request; loginCallback hides it in both onFailure and onComplete.
		WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.pleasewait));
		loginRequester.login(params, loginCallback);
		
	}
	
}
