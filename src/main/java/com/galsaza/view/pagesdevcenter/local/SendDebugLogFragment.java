/*
 * A form screen where the user types a subject, an email and a problem description, confirms, and
 * then device logs are flushed, collected log files uploaded and a feedback ticket submitted. A
 * tap on send goes to confirmSend, which checks the inputs, then the confirm dialog, then
 * sendTicket, which waits 5 s before calling uploadDebugLog. That method arms a 90 s countdown,
 * uploads logs when a device is present, submits the ticket after either upload outcome, and
 * starts a one-second poll on uploadSucceeded. The poll and the countdown report through
 * resultHandler as message codes, and the handler shows the outcome and resets the form.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.feedback.ticket.TicketField;
import com.galsaza.feedback.upload.FeedbackStore;
import com.galsaza.feedback.upload.FeedbackTicket;
import com.galsaza.feedback.upload.LogFileCollector;
import com.galsaza.feedback.upload.LogUploader;
import com.galsaza.module.upload.device.LogFile;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.ServiceController;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendDebugLogFragment extends Fragment {

    /**
     * Holds one dialog at a time; both show methods dismiss any dialog still showing before
     * replacing this reference.
     */
    ConfirmDialog dialog;
    /**
     * Polling timer; its task runs on the Timer's own thread, so it posts results to resultHandler
     * instead of touching views.
     */
    private Timer timer;
    /**
     * Countdown that posts -1 after timeoutMillis unless a handled result cancels it first.
     */
    private UploadTimeoutTimer timeoutTimer;
    private EditText subjectInput = null;
    private EditText emailInput = null;
    private EditText descriptionInput = null;
    private Button sendButton;
    private ImageView backButton;
    private TextView titleView = null;
    private TextView sendView = null;
    private View rootView;
    private Resources resources;
    private DeviceItem deviceInfo = null;
    private boolean unusedFlag = false;
    /**
     * Set by the submitFeedback success callback and read by the poll task on another thread;
     * resultHandler clears it after each message.
     */
    private boolean uploadSucceeded = false;
    /**
     * Response text of a successful submission; when empty at success time the user sees the error
     * toast instead of an ID.
     */
    private String confirmationId = "";
    /**
     * 90000 ms is 90 s, twice the poll's 45 s limit, so the poll normally reports first and the
     * countdown is a backstop.
     */
    private final int timeoutMillis = 90000;
    /**
     * Searched by findCustomField; while null, every lookup returns null.
     */
    private List<TicketField> customFields;

    /**
     * Chooses how the screen closes: true finishes the whole activity, false pops this fragment
     * off the back stack.
     */
    private boolean finishOnClose = false;
    /**
     * Decides whether confirming a message dialog also closes the screen; only the confirmation-ID
     * dialog sets it true.
     */
    private boolean confirmationShown = false;
    /**
     * Set in sendTicket and read in uploadTicket, so a submission needs sendTicket to have run
     * first.
     */
    private FeedbackTicket pendingTicket;


    /**
     * Call before the user can close the screen; the back button and dialogs read the flag when
     * tapped.
     */
    public void setFinishOnClose(boolean flag) {
        finishOnClose = flag;
    }

    public SendDebugLogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept across onCreateView calls, so on reuse it is first
        // detached from any old parent, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_send_debug_log,
                    null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // initViews must come before setListeners, because the listeners attach to the views it
        // looks up from rootView.
        initViews();
        setListeners();
        onReady();
        return rootView;
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        deviceInfo = WAApplication.instance.currentDevice;
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (ImageView) rootView.findViewById(R.id.vback);
        subjectInput = (EditText) rootView.findViewById(R.id.et_subject);
        emailInput = (EditText) rootView.findViewById(R.id.et_email);
        descriptionInput = (EditText) rootView.findViewById(R.id.et_desc);
        sendView = (TextView) rootView.findViewById(R.id.vmore);

        sendView.setVisibility(View.VISIBLE);
        sendView.setTextColor(resources.getColor(R.color.ihome_text_black));
        titleView.setTextColor(resources.getColor(R.color.ihome_text_black));

        // Uppercasing uses the default locale, so the title's case mapping follows the device
        // language.
        titleView.setText(resources.getString(R.string.Send_debug_log).toUpperCase());

        String language = Locale.getDefault().getLanguage();
        sendView.setText(resources.getString(R.string.send));
    }

    /**
     * The back button hides the keyboard for all three inputs before leaving. The send text view
     * and sendButton both route to confirmSend.
     */
    public void setListeners() {
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard(subjectInput);
                    hideKeyboard(emailInput);
                    hideKeyboard(descriptionInput);

                    if (finishOnClose) {
                        getActivity().finish();
                    } else {
                        FragmentHelper.popBackStack2(getActivity());
                    }
                }
            });
        }
        if(sendView != null) {
            sendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmSend();
                }
            });
        }
        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmSend();
                }
            });
        }
    }

    /**
     * Subject is checked before description, so with both empty only the subject prompt shows.
     * Email is passed on unchecked and may be empty. The ticket built here travels through the
     * confirm dialog to sendTicket.
     */
    private void confirmSend() {
        String subject = subjectInput.getText().toString();
        String description = descriptionInput.getText().toString();
        String email = emailInput.getText().toString();

        if (StringUtils.isEmpty(subject)) {
            showMessageDialog(
                    getActivity(),
                    resources.getString(R.string.Hint),
                    resources.getString(R.string.please_enter_the_subject_of_the_problem),
                    resources.getString(R.string.global_confirm));
            return;
        } else if (StringUtils.isEmpty(description)) {
            // Cleared so that confirming this hint only dismisses it and keeps the user on the
            // form.
            confirmationShown = false;
            showMessageDialog(
                    getActivity(),
                    resources.getString(R.string.Hint),
                    resources.getString(R.string.please_describe_the_problem_you_have),
                    resources.getString(R.string.global_confirm));
            return;
        }

        FeedbackTicket ticket = new FeedbackTicket();
        ticket.subject = subject;
        ticket.email = email;
        ticket.description = description;

        showConfirmDialog(ticket,
                getActivity(),
                resources.getString(R.string.Hint),
                resources.getString(R.string.do_you_want_to_send_debug_log),
                resources.getString(R.string.global_cancel),
                resources.getString(R.string.global_confirm));
    }

    /**
     * Clears focus first, then hides the soft keyboard only when the input method manager exists
     * and is active.
     */
    private void hideKeyboard(View soundNameView) {
        soundNameView.clearFocus();
        InputMethodManager imm = (InputMethodManager) soundNameView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(soundNameView.getWindowToken(), 0);
        }
    }

    /**
     * Builds a request body; for subject "Crash" and description "App closes" it yields
     * {"ticket":{"subject":"Crash","comment":{"body":"App closes"}}}. On JSONException it returns
     * whatever was built, as little as "{}". uploadDebugLog writes this string to the app log.
     */
    private String buildTicketJson(FeedbackTicket entity) {
        JSONObject json = new JSONObject();
        JSONObject tickets = new JSONObject();
        try {
            JSONObject comment = new JSONObject();
            comment.put("body", entity.description);
            JSONObject requester = new JSONObject();
            requester.put("locale_id", 1);
            requester.put("email", entity.email);

            buildCustomFields(entity.subject, entity.description);

            tickets.put("subject", entity.subject);
            tickets.put("comment", comment);

            json.put("ticket", tickets);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Builds four id/value objects: the platform name, the OS release, the current device's
     * software version and the app version name. Any exception is swallowed and the array is
     * returned as built so far. A null current device throws before the first put, so the array
     * comes back empty.
     */
    private JSONArray buildCustomFields(String subject, String content) {
        JSONArray array = new JSONArray();
        try {
            TicketField field;

            field = findCustomField("Description");
            if (field != null) {
                JSONObject object = new JSONObject();
                object.put("id", field.getId());
                object.put("value", content);
            }

            field = findCustomField("Subject");
            if (field != null) {
                JSONObject object = new JSONObject();
                object.put("id", field.getId());
                object.put("value", subject);
            }

            JSONObject item01 = new JSONObject();
            item01.put("id", "27316478");
            item01.put("value", "android");
            JSONObject item02 = new JSONObject();
            item02.put("id", "29881348");
            item02.put("value", Build.VERSION.RELEASE);
            JSONObject item03 = new JSONObject();
            item03.put("id", "27320077");
            item03.put("value", WAApplication.instance.currentDevice.status.softwareVersion);
            JSONObject item04 = new JSONObject();
            item04.put("id", "27320128");
            item04.put("value", WAApplication.instance.getAppVersionName());

            array.put(item01);
            array.put(item02);
            array.put(item03);
            array.put(item04);
        } catch (Exception e) {
        }
        return array;
    }

    /**
     * Linear search for the first field whose title equals the argument exactly (case-sensitive).
     * Returns null when the list is null or nothing matches.
     */
    private TicketField findCustomField(String title) {
        TicketField field;
        if (this.customFields == null)
            return null;
        field = null;
        for (int i = 0; i < this.customFields.size(); i++) {
            if (this.customFields.get(i).getTitle().equals(title)) {
                field = this.customFields.get(i);
                return field;
            }
        }
        return field;
    }

    /**
     * Cancelling the old countdown first keeps one timeout pending even if sending is repeated.
     */
    private void uploadDebugLog(String entity) {
        AppLogger.log("FEEDBACK", "FEEDBACK CONTENT: " + entity);
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = new UploadTimeoutTimer(timeoutMillis, 1000);
        timeoutTimer.start();

        if (deviceInfo != null) {
            final List<LogFile> lstFile = LogFileCollector.collectLogFiles();
            // Both callbacks call uploadTicket, so the ticket is submitted whether or not the log
            // upload worked.
            LogUploader.getInstance().uploadLogs(lstFile, new LogUploader.UploadCallback() {
                @Override
                public void onSuccess2(HttpResponse2 responseBody) {
                    uploadTicket();
                }

                @Override
                public void onFailure(Exception error) {
                    uploadTicket();
                }
            });
        } else { // no device: submit the ticket without uploading logs
            uploadTicket();
        }

        // Stops any earlier poll so two timers never post results for the same screen.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // poll for the ticket result, giving up after 45 seconds
        final long startTime = System.currentTimeMillis();
        timer = new Timer();
        // First run at 3000 ms, then every 1000 ms. Example: a submission succeeding at 7.2 s is
        // seen by the 8 s run, which posts 1. With no success, the first run past 45000 ms
        // elapsed, near 46 s, posts its one result.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - startTime > 45 * 1000) {
                    Log.i("MUZO-UI", "SendDebugLog send timeout!");
                    // Cancelling from inside run() stops later runs; this run posts its one
                    // result and returns.
                    timer.cancel();
                    if (uploadSucceeded) {
                        AppLogger.log("FEEDBACK", "SendDebugLog send success!");
                        resultHandler.sendEmptyMessage(1);
                    } else {
                        resultHandler.sendEmptyMessage(-1);
                    }
                    return;
                }
                if (uploadSucceeded) {
                    AppLogger.log("FEEDBACK", "SendDebugLog send success!");
                    timer.cancel();
                    resultHandler.sendEmptyMessage(1);
                }
            }
        }, 3000, 1000);
    }

    /**
     * Copies the pending ticket into a new one tagged with the app name and feedback type. Success
     * sets the ID and the flag the poll watches. Failure saves the ticket to FeedbackStore, and
     * the poll or the countdown later reports -1.
     */
    private void uploadTicket() {
        // Spaces are stripped from the name, so "My App" becomes "MyApp".
        String appName = WAApplication.instance.getShortPackageName().replaceAll(" ", "");
        final FeedbackTicket ticket = new FeedbackTicket();
        ticket.appName = appName;
        ticket.subject = pendingTicket.subject;
        ticket.email = pendingTicket.email;
        ticket.description = pendingTicket.description;
        ticket.feedbackType = "custom_feedback";
        LogUploader.getInstance().submitFeedback(ticket, new LogUploader.UploadCallback() {
            @Override
            public void onSuccess2(HttpResponse2 responseBody) {
                uploadSucceeded = true;
                confirmationId = responseBody.text;
                AppLogger.log("FEEDBACK", "uploadLogs onSuccess: " + responseBody.text);
            }

            @Override
            public void onFailure(Exception e) {
                FeedbackStore.getInstance().save(ticket);

                if (e != null) {
                    AppLogger.log("FEEDBACK", "uploadLogs onFailure: " + e.getMessage());
                }
            }
        });
    }

    /**
     * A null ID becomes empty before formatting. The string resource takes the ID through
     * String.format's first placeholder.
     */
    private void showConfirmation(String confirmationId) {
        if (confirmationId == null) {
            confirmationId = "";
        }
        String formatString = resources.getString(R.string.Thanks_for_your_feedback_Your_confirmation_ID_is);
        String body = String.format(formatString, confirmationId);
        showMessageDialog(getActivity(),
                resources.getString(R.string.Hint),
                body,
                resources.getString(R.string.global_confirm));
    }

    /**
     * Created without a Looper argument, so it runs on the thread that built the fragment. Code 1
     * means success, -1 means failure or timeout, and -2 stores the form as a ticket in
     * FeedbackStore and leaves the screen.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every handled message cancels the countdown, so a poll result is not followed 90 s
            // after the start by a second, failing -1.
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            WAApplication.instance.showLoading(getActivity(), false, null);

            switch (msg.what) {
                case -2:
                    FeedbackTicket ticket = new FeedbackTicket();
                    ticket.subject = subjectInput.getText().toString();
                    ticket.email = emailInput.getText().toString();
                    ticket.description = descriptionInput.getText().toString();
                    FeedbackStore.getInstance().save(ticket);

                    if (finishOnClose) {
                        getActivity().finish();
                    } else {
                        FragmentHelper.popBackStack2(getActivity());
                    }
                    break;

                case 1:
                    // Success without a confirmation ID gets the same error toast as a failure.
                    if (TextUtils.isEmpty(confirmationId)) {
                        String errorMsg = WAApplication.instance.getResources().getString(R.string.feedback_txt_012);
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        confirmationShown = true;
                        showConfirmation(confirmationId);
                    }
                    break;
                case -1:
                    String errorMsg = WAApplication.instance.getResources().getString(R.string.feedback_txt_012);
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

            // Runs after every code, failures included, so the user must retype the form after an
            // error.
            uploadSucceeded = false;
            confirmationId = "";
            subjectInput.setText("");
            emailInput.setText("");
            descriptionInput.setText("");
        }
    };

    public void onReady() {
        initialize();
    }

    /**
     * Shows a single-button dialog that back and outside touches cannot dismiss, so confirm is the
     * only way out. Confirm leaves the screen only when confirmationShown is true.
     */
    private void showMessageDialog(Context context, String title, String body, String confirmBtn) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new ConfirmDialog(context, R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(title);
        dialog.setMessage(body);
        dialog.setConfirmText(confirmBtn);
        dialog.setMessageColor(resources.getColor(R.color.ihome_text_black));

        dialog.setCancelVisible(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (confirmationShown) {
                    if (finishOnClose) {
                        getActivity().finish();
                    } else {
                        FragmentHelper.popBackStack2(getActivity());
                    }
                }

            }
        });

    }

    /**
     * Cancel only dismisses and keeps the typed input; confirm dismisses and starts sending the
     * given ticket.
     */
    private void showConfirmDialog(final FeedbackTicket ticket, Context context, String title, String body, String cancelBtn, String okBtn) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new ConfirmDialog(context, R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(title);
        dialog.setMessage(body);
        dialog.setCancelButton(cancelBtn, resources.getColor(R.color.ihome_text_black));
        dialog.setConfirmButton(okBtn, resources.getColor(R.color.ihome_text_black));

        dialog.setCancelVisible(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                dialog.dismiss();
                sendTicket(ticket);
            }
        });
    }

    /**
     * Saves the ticket for uploadTicket, shows the loading indicator and asks ServiceController to
     * prepare and flush logs. The upload starts 5000 ms after the flush request. Because the
     * delayed run goes through handler, onDestroy can remove it.
     */
    private void sendTicket(FeedbackTicket ticket) {
        pendingTicket = ticket;
        final String ticketBody = buildTicketJson(ticket);
        WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.loading));
        ServiceController.prepareLogs();
        ServiceController.flushLogs();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadDebugLog(ticketBody);
            }
        }, 5000);
    }

    /**
     * Carries only the delayed upload start; onDestroy clears its callbacks.
     */
    private Handler handler = new Handler();

    /**
     * Stops the countdown when the view goes, so its -1 does not reach views that are gone. The
     * poll timer keeps running until onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timeoutTimer != null)
            timeoutTimer.cancel();
    }

    @Override
    public void onDestroy() {
        // Cancels again here in case the fragment is destroyed without onDestroyView running
        // first. The poll and pending work stop too, so none posts a result after the fragment
        // is gone.
        if (timeoutTimer != null)
            timeoutTimer.cancel();
        if (timer != null)
            timer.cancel();
        handler.removeCallbacksAndMessages(null);
        resultHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Called through onReady at the end of each onCreateView; the body is empty.
     */
    private void initialize() {
    }

    /**
     * CountDownTimer calling onFinish once millisInFuture has passed unless cancelled first;
     * onFinish posts -1 to resultHandler and onTick ignores the ticks.
     */
    class UploadTimeoutTimer extends CountDownTimer {
        public UploadTimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            AppLogger.log("FEEDBACK", "SendDebugLog action timeout!");
            resultHandler.sendEmptyMessage(-1);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

}
