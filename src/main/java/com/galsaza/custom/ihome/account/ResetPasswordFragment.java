/*
 * Lets the user request a password reset by email. The send button validates the address and marks
 * the input with the error or normal background. For a valid address it shows a loading indicator
 * and sends the request through AccountManager. resetCallback clears the indicator and then either
 * returns to the previous screen from onStart or shows the failure toast from onStop.
 */
package com.galsaza.custom.ihome.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.callback.SimpleListener;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.custom.ihome.command.AccountManager;
import com.galsaza.utils.http.HttpClient2.HttpHeader;
import com.galsaza.utils.wificonfig.TextViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ResetPasswordFragment extends BaseFragment {

	private View rootView;
	private EditText emailInput;
	private Button resetButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once and kept; the views and listeners are still rebound on every call.
		if(rootView == null)
			rootView = inflater.inflate(R.layout.frag_ihome_reset, null);
		
		initViews();
		bindListeners();
		setBackIcon(rootView, R.drawable.global_back1_ihome);
		return rootView;
	}

	private void initViews() {
		emailInput = (EditText) rootView.findViewById(R.id.et_email);
		resetButton = (Button) rootView.findViewById(R.id.btn_reset);
		// The send label is shown in upper case.
		TextViewUtils.setText(resetButton,getString(R.string.send).toUpperCase());
	}
	
	private void hideKeyboard(View editText) {
		editText.clearFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	private void hideInput() {
		hideKeyboard(emailInput);
	}

	private void bindListeners() {
		rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideInput();
				goBack();
			}
		});

		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideInput();
				attemptReset();
			}
		});
	}

	/**
	 * An empty or malformed address gets the error input background and stops here. A valid one
	 * restores the normal background before sending, so a corrected entry clears the earlier mark.
	 */
	private void attemptReset() {
		String email = emailInput.getText().toString();

		if (TextUtils.isEmpty(email) || !StringUtils.isValidEmail(email)) {
			emailInput.setBackgroundResource(R.drawable.global_inputboxr);
			return;
		}

		emailInput.setBackgroundResource(R.drawable.global_inputbox);
		requestReset(email);
	}
	
	/**
	 * The email is the only parameter, and unlike registration no headers are passed.
	 */
	private void requestReset(String email) {
		List<HttpHeader> params = new ArrayList<HttpHeader>();
		params.add(new HttpHeader("email", email));
		String tmp = WAApplication.instance.getString(R.string.pleasewait);
		WAApplication.instance.showLoading(getActivity(), true, tmp);
		AccountManager accountApi = new AccountManager();
		accountApi.resetPassword(params, resetCallback);
	}

	/**
	 * onStart hides the indicator and goes back, while onStop hides it and shows the failure
	 * toast, so the indicator is cleared on both paths.
	 */
	private SimpleListener resetCallback = new SimpleListener() {
		@Override
		public void onStart() {
			WAApplication.instance.showLoading(getActivity(), false, null);
			goBack();
		}

		@Override
		public void onStop() {
			WAApplication.instance.showLoading(getActivity(), false, null);
			WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getString(R.string.faiied));
		}

	};
}
