/*
 * Shows a feedback form, checks what the user typed, and sends it as a FeedbackTicket. Ticket
 * field definitions are fetched in the background so that the issue-type picker has options to
 * offer. On submit, if a current device is known, its log files are uploaded first, and the ticket
 * is sent however that upload ends. A failed send keeps the ticket in FeedbackStore. The state
 * shared across calls is issueTypes (filled by either fetch), order (the picked option, read at
 * submit) and handler (the button re-enable and the 120-second loading timeout that onDestroy
 * cancels). Results reach the user as toasts through resultHandler.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.feedback.ticket.LocaleResources;
import com.galsaza.feedback.ticket.TicketField;
import com.galsaza.feedback.ticket.TicketFieldOption;
import com.galsaza.feedback.ticket.ZendeskClient;
import com.galsaza.feedback.upload.FeedbackStore;
import com.galsaza.feedback.upload.FeedbackTicket;
import com.galsaza.feedback.upload.LogFileCollector;
import com.galsaza.feedback.upload.LogUploader;
import com.galsaza.module.upload.device.LogFile;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.view.dlg.IssueDialog;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackFragment extends Fragment {
	
	private View rootView;

	private TextView titleView;
	
	
	/**
	 * The only selector kind. showIssueSelector and the dialog callback both compare against it,
	 * so any other kind does nothing.
	 */
	private final int issueKind = 1;

	private Resources resources = null;

	private TextView issueTypeText;
	private RelativeLayout issueTypeLayout;
	private TextView moreView;
	private TextView retailerText;
	private EditText subjectEdit;
	private EditText nameEdit;
	private EditText emailEdit;
	private EditText musicServiceEdit;
	private EditText descEdit;


	
	private IssueDialog issueDialog;
	private List<TicketField> issueTypes;
	/**
	 * The option picked in the issue dialog. submitFeedback sends its value as the ticket's issue
	 * type.
	 */
	private TicketFieldOption order;
	/**
	 * Bound to the looper of the thread that constructs the fragment. It runs the delayed button
	 * re-enable and timeoutRunnable.
	 */
	private Handler handler = new Handler();

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so returning from the back stack
		// reuses the same widgets and their typed text. bindViews then looks up the same views
		// again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_submit_feedback, null);
		}
		bindViews();
		bindListeners();
		setUpViews();
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the fetch early so issueTypes is usually ready by the time the picker is tapped.
		// onError leaves it null, and showIssueSelector then fetches again.
		loadIssueTypes();
	}
	
	private void loadIssueTypes() {

		ZendeskClient.fetchTicketFields(new ZendeskClient.TicketCallback() {
			@Override
			public void onFields(List<TicketField> fields) {
				issueTypes = fields;
			}

			@Override
			public void onError(Throwable t) {
				
			}
		});
	}

	
	@SuppressLint("InflateParams") public void bindViews() {
		resources = WAApplication.instance.getResources();
		
		titleView = (TextView)rootView.findViewById(R.id.vtitle);
		moreView = (TextView)rootView.findViewById(R.id.vmore);

		issueTypeText = (TextView) rootView.findViewById(R.id.tv_issue_type);
		retailerText = (TextView) rootView.findViewById(R.id.tv_retailer);
		subjectEdit = (EditText) rootView.findViewById(R.id.et_subject);
		nameEdit = (EditText) rootView.findViewById(R.id.et_name);
		emailEdit = (EditText) rootView.findViewById(R.id.et_email);
		musicServiceEdit = (EditText) rootView.findViewById(R.id.et_music_service);
		descEdit = (EditText) rootView.findViewById(R.id.et_desc);
		issueTypeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_issue_type);

		titleView.setText(getString(R.string.settings_txt_002).toUpperCase());
		emailEdit.setHint(WAApplication.instance.getString(R.string.feedback_txt_003) + "*");
		// Any asterisk already in the string is removed before one is appended, so the hint ends
		// with exactly one: "Subject*" becomes "Subject" and then "Subject*".
		subjectEdit.setHint(WAApplication.instance.getString(R.string.feedback_txt_001).replaceAll("\\*", "") + "*");

		
		moreView.setVisibility(View.VISIBLE);
		moreView.setText(getString(R.string.settings_txt_005));
	}
	
	public void bindListeners() {
		// Returning true consumes every touch that reaches the root, so touches are not passed to
		// views behind this fragment.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		
		rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentHelper.popBackStack2(getActivity());
			}
		});
		
		moreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled for two seconds to stop double submits. The re-enable
				// runs whether or not validation or sending succeeds.
				moreView.setEnabled(false);
				submitFeedback();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						moreView.setEnabled(true);
					}
				}, 2000);
			}
		});
		issueTypeLayout.setOnClickListener(issueTypeClickListener);
		
	}
	
	private View.OnClickListener issueTypeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id. Only rl_issue_type opens the selector.
			switch (v.getId()) {
			case R.id.rl_issue_type:
				showIssueSelector(issueKind);
				break;
			}
		}
	};
	
	public void setUpViews() {
		initHook();
	}

	public boolean isValidEmail(String s) {
		Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher m = p.matcher(s);
		boolean b = m.matches();
		return b;
	}

	private void showIssueSelector(int kind) {
		// A null issueTypes means no fetch has succeeded yet, so fields are fetched first and this
		// method is entered again.
		if (issueTypes == null) {
			loadIssueTypesThenShow(kind);
		} else {
			if (kind == issueKind) {
				// The options come from the field whose title is exactly "Issue Type".
				List<TicketFieldOption> options = findIssueTypeByName("Issue Type")
						.getOptions();
				showIssueDialog(kind, options);
			}
		}
	}

	private TicketField findIssueTypeByName(String name) {
		// Linear scan that returns the first field whose title equals name exactly, or null when
		// none does.
		for (int i = 0; i < issueTypes.size(); i ++) {
			if (issueTypes.get(i).getTitle().equals(name)) {
				return issueTypes.get(i);
			}
		}
		return null;
	}

	private void loadIssueTypesThenShow(final int kind){
		// Shows the loading overlay. The 15-second post hides it in case the fetch never calls
		// back.
		WAApplication.instance.showLoading(FeedbackFragment.this.getActivity(), true, WAApplication.instance.getString(R.string.loading));

		Handler h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				WAApplication.instance.showLoading(FeedbackFragment.this.getActivity(), false, null);
			}
		}, 15* 1000L);
		
		ZendeskClient.fetchTicketFields(new ZendeskClient.TicketCallback() {
			@Override
			public void onFields(List<TicketField> fields) {
				issueTypes = fields;
				WAApplication.instance.showLoading(FeedbackFragment.this.getActivity(), false, null);
				// Re-enters showIssueSelector. With issueTypes now holding a non-null list, it
				// takes the dialog branch.
				showIssueSelector(kind);
			}

			@Override
			public void onError(Throwable t) {
				WAApplication.instance.showLoading(FeedbackFragment.this.getActivity(), false, null);
			}
		});

	}
	private void showIssueDialog(final int kind, List<TicketFieldOption> options) {
		// A new dialog is built on every call with the current options, so the isShowing check
		// below applies to this new instance.
		issueDialog=new IssueDialog(getActivity(),options);
		issueDialog.setItemSelectListener(new RequestFragment.ItemSelectListener() {

			@Override
			public void onItemSelected(TicketFieldOption o) {
				issueDialog.dismiss();
				if (kind == issueKind) {
					// Stores the option whose value will be sent. The displayed name is what the
					// empty check in submitFeedback reads.
					order = o;
					issueTypeText.setText(o.getName());
					
				}
			}
		});
		if (issueDialog.isShowing())
			return;
		issueDialog.show();
	}
	
	private void initHook() {
		
	}
	
	



	private void submitFeedback() {

		// Text is read without trimming, so input made only of spaces passes the empty checks.
		final String subject = subjectEdit.getText().toString();
		final String name = nameEdit.getText().toString();
		final String email = emailEdit.getText().toString();
		final String issType = issueTypeText.getText().toString();
		final String service = musicServiceEdit.getText().toString();
		final String desc = descEdit.getText().toString();
		
		
		// Fields are checked in this order: name, email, subject, issue type, description, then
		// email format. The first failure shows feedback_txt_010 formatted with that field's label
		// (asterisks removed) and stops.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(getActivity(), String.format(getString(R.string.feedback_txt_010), getString(R.string.feedback_txt_002).replace("*", "")), Toast.LENGTH_SHORT).show();
			return;
		}	
		
		if (TextUtils.isEmpty(email)) {
			Toast.makeText(getActivity(), String.format(getString(R.string.feedback_txt_010), getString(R.string.feedback_txt_003).replace("*", "")), Toast.LENGTH_SHORT).show();
			return;
		}	
		
		if (TextUtils.isEmpty(subject)) {
			Toast.makeText(getActivity(), String.format(getString(R.string.feedback_txt_010), getString(R.string.feedback_txt_001).replace("*", "")), Toast.LENGTH_SHORT).show();
			return;
		}	
		if (TextUtils.isEmpty(issType)) {
			Toast.makeText(getActivity(), String.format(getString(R.string.feedback_txt_010), getString(R.string.feedback_txt_004).replace("*", "")), Toast.LENGTH_SHORT).show();
			return;
		}	
		if (TextUtils.isEmpty(desc)) {
			Toast.makeText(getActivity(), String.format(getString(R.string.feedback_txt_010), getString(R.string.feedback_txt_008).replace("*", "")), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isValidEmail(email)) {
			Toast.makeText(getActivity(), getString(R.string.feedback_txt_013), Toast.LENGTH_SHORT).show();
			return;
		}
		
		WAApplication.instance.showLoading(FeedbackFragment.this.getActivity(), true, WAApplication.instance.getString(R.string.loading));
		// Hides the overlay after 120 seconds if neither send callback does. It is removed only in
		// onDestroy.
		handler.postDelayed(timeoutRunnable, 120 * 1000L);
		
		final FeedbackTicket ticket = new FeedbackTicket();
		ticket.subject = subject;
		ticket.email = email;
		ticket.description = desc;
		ticket.name = name;
		ticket.issueType = order.getValue();
		
	
		Resources res = WAApplication.instance.getResources();
		Locale curLocale = res.getConfiguration().locale;
		
		// the app name is read from the "en" resources, then the current locale is restored
		Resources r = LocaleResources.localizedResources(res, "en");
		
		String n = r.getString(R.string.app_name);
		ticket.appName = n;
		// A key form of the English app name: lowercased, with spaces as underscores, so "My App"
		// becomes "my_app".
		n = n.toLowerCase().replaceAll(" ", "_");
		AppLogger.log("ACME-UI", "APP NAME EN: "+ n);
		ticket.appNameKey = n;
		
		LocaleResources.updateLocale(res, curLocale);

		DeviceItem item = WAApplication.instance.currentDevice;
		// The device id and log upload are used only when a device is current. Both outcomes of
		// the log upload continue to uploadFeedback, so a failed log upload never stops the
		// ticket.
		if (item != null) {
			ticket.deviceId = item.status.uuid;
			List<LogFile> files = LogFileCollector.collectLogFiles();
			LogUploader.getInstance().uploadLogs(files, new LogUploader.UploadCallback() {
				@Override
				public void onSuccess2(HttpResponse2 response) {
					uploadFeedback(ticket);
				}

				@Override
				public void onFailure(Exception e) {
					uploadFeedback(ticket);
				}
			});
		} else {
			uploadFeedback(ticket);
		}
	}

	private void uploadFeedback(final FeedbackTicket t) {
		LogUploader.UploadCallback callback = new LogUploader.UploadCallback() {

			@Override
			public void onSuccess2(final HttpResponse2 response) {
				// Posts the success toast, hides the overlay, then pops the back stack to leave
				// the form.
				resultHandler.sendEmptyMessage(1);
				WAApplication.instance.showLoading(FeedbackFragment.this.getActivity(), false, null);

				FeedbackFragment.this.getActivity().getSupportFragmentManager()
						.popBackStack();
				AppLogger.log("FEEDBACK", "uploadLogs onSuccess: " + response.text);
			}

			@Override
			public void onFailure(final Exception e) {
				// The ticket is stored in FeedbackStore before the failure toast is posted.
				FeedbackStore.getInstance().save(t);
				if (e != null) {
					AppLogger.log("FEEDBACK", "uploadLogs onFailure: " + e.getMessage());

				}
				resultHandler.sendEmptyMessage(-1);
				WAApplication.instance.showLoading(FeedbackFragment.this.getActivity(), false, null);

			}
		};
		LogUploader.getInstance().submitFeedback(t, callback);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the pending timeout so it cannot call showLoading after the fragment is
		// destroyed.
		handler.removeCallbacks(timeoutRunnable);
	}
	
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			WAApplication.instance.showLoading(FeedbackFragment.this.getActivity(), false, null);
		}
	};
	
	@SuppressLint("HandlerLeak") private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String txt = "";
			// 1 shows feedback_txt_011 and -1 shows feedback_txt_012. Any other code toasts an
			// empty string.
			switch (msg.what) {
			case 1:
			{
				txt = WAApplication.instance.getString(R.string.feedback_txt_011);
			}	
				break;
				
			case -1:
			{
				txt = WAApplication.instance.getString(R.string.feedback_txt_012);
			}	
				break;
				
			}
			
			Toast.makeText(getActivity(), txt, Toast.LENGTH_SHORT).show();
		};
	
	};

}
