/*
 * Shows a request form and builds a JSON ticket body from the typed fields, the picked options and
 * details of the device and app, then posts it with ZendeskClient.createTicket. Field definitions
 * fetched in onActivityCreated fill issueTypes. buildCustomFields searches that list by title for
 * the ids of the "Music Service", "Description" and "Subject" fields. While sending, a loading
 * overlay is shown and hidden after 15 seconds at the latest. handler turns result codes into
 * toasts, and a response that counts as success also pops the fragment.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Build;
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
import com.galsaza.feedback.ticket.TicketField;
import com.galsaza.feedback.ticket.TicketFieldOption;
import com.galsaza.feedback.ticket.ZendeskClient;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends Fragment {
    private View rootView;

    private TextView titleView;


    private Resources resources = null;

    private TextView issueTypeText;
    private RelativeLayout issueTypeLayout;
    private RelativeLayout retailerLayout;
    private TextView moreView;
    private TextView retailerText;
    private EditText subjectEdit;
    private EditText nameEdit;
    private EditText emailEdit;
    private EditText musicServiceEdit;
    private EditText descEdit;

    /**
     * Filled by loadIssueTypes. buildCustomFields looks up field ids in it by exact title.
     */
    private List<TicketField> issueTypes;
    /**
     * buildCustomFields reads the id and value of this option and of retailerOption into the
     * custom fields.
     */
    private TicketFieldOption issueTypeOption;
    private TicketFieldOption retailerOption;
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1 is a created ticket, -1 a failure.
            Toast.makeText(WAApplication.instance, msg.what == 1 ? R.string.feedback_txt_011 : R.string.feedback_txt_012, Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only once, so returning from the back stack reuses the same widgets and their
        // typed text.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_submit_request, null);
        }
        bindViews();
        bindListeners();
        setUpViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the field fetch early so the ids are available by submit time. onError leaves
        // issueTypes unchanged.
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
        retailerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_retailer);

        titleView.setText(getString(R.string.settings_txt_002).toUpperCase());

        moreView.setVisibility(View.VISIBLE);
        moreView.setText(getString(R.string.settings_txt_005));
    }

    public void bindListeners() {
        // Consumes every touch that reaches the root so touches are not passed to views behind the
        // fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack2(RequestFragment.this.getActivity());
            }
        });

        moreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is disabled for two seconds to stop double submits. A fresh Handler
                // posts the re-enable, and nothing cancels it.
                moreView.setEnabled(false);
                submitRequest();
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moreView.setEnabled(true);
                    }
                }, 2000);
            }
        });
        issueTypeLayout.setOnClickListener(clickListener);
        retailerLayout.setOnClickListener(clickListener);

    }

    private View.OnClickListener clickListener;

    public void setUpViews() {
        initHook();
    }

    public boolean isValidEmail(String s) {
        Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher m = p.matcher(s);
        boolean b = m.matches();
        return b;
    }


    private TicketField findIssueTypeByName(String name) {
        // Returns the first field whose title equals name exactly, or null.
        for (int i = 0; i < issueTypes.size(); i++) {
            if (issueTypes.get(i).getTitle().equals(name)) {
                return issueTypes.get(i);
            }
        }
        return null;
    }



    private void submitRequest() {

        final String subject = subjectEdit.getText().toString();
        String name = nameEdit.getText().toString();
        String email = emailEdit.getText().toString();
        String service = musicServiceEdit.getText().toString();
        String desc = descEdit.getText().toString();

        // Fields are checked in this order: subject, name, email, music service, description, then
        // email format. Unlike the feedback form, the service is required and the issue type is
        // not checked here.
        if (TextUtils.isEmpty(subject)) {
            Toast.makeText(getActivity(), String.format(getString(R.string.feedback_txt_010), getString(R.string.feedback_txt_001).replace("*", "")), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getActivity(), String.format(getString(R.string.feedback_txt_010), getString(R.string.feedback_txt_002).replace("*", "")), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getActivity(), String.format(getString(R.string.feedback_txt_010), getString(R.string.feedback_txt_003).replace("*", "")), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(service)) {
            Toast.makeText(getActivity(), String.format(getString(R.string.feedback_txt_010), getString(R.string.feedback_txt_006).replace("*", "")), Toast.LENGTH_SHORT).show();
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

        WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.loading));

        Handler h = new Handler();
        // Hides the overlay after 15 seconds whether or not the request has finished.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(),false,null);
            }
        }, 15 *1000L);

        String ticket = buildTicketJson(subject, name, email, service, desc);

        ZendeskClient.createTicket(ticket, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 httpResponse) {
                WAApplication.instance.showLoading(getActivity(),false,null);
                // A null response is treated as an error, so the failure toast is shown.
                if (httpResponse == null) {
                    this.onError(null);
                    return;
                }

                // Success counts when the response text contains the subject, as typed or JSON-escaped.
                // Otherwise no toast is shown and the form stays open.
                String text = httpResponse.text.toString();
                // Example: the subject Wi-Fi "drop"/lag quotes to "Wi-Fi \"drop\"\/lag". Stripping
                // the outer quotes gives Wi-Fi \"drop\"\/lag, and the third form accepts Wi-Fi
                // \"drop\"/lag, in which quotes are escaped but slashes are not.
                String quoted = JSONObject.quote(subject);
                String escaped = quoted.substring(1, quoted.length() - 1);
                if (text.contains(subject) || text.contains(escaped) || text.contains(escaped.replace("\\/", "/"))){
                    handler.sendEmptyMessage(1);
                    FragmentHelper.popBackStack2(getActivity());
                }
            }

            @Override
            public void onError(Exception exception) {
                WAApplication.instance.showLoading(getActivity(),false,null);
                handler.sendEmptyMessage(-1);
            }
        });
    }

    /**
     * Produces
     * {"ticket":{"subject","comment":{"body"},"requester":{"locale_id","name","email"},"custom_fields":[...]}}.
     * Because result.put runs last, a JSONException thrown earlier makes the returned string "{}".
     */
    private String buildTicketJson(String subject, String name, String email, String service, String desc) {
        JSONObject result = new JSONObject();
        JSONObject ticket = new JSONObject();
        try {
            JSONObject comment = new JSONObject();
            comment.put("body", desc);
            JSONObject requester = new JSONObject();
            requester.put("locale_id", 1);
            requester.put("name", name);
            requester.put("email", email);
            JSONArray fields = buildCustomFields(subject, service, desc);
            ticket.put("subject", subject);
            ticket.put("comment", comment);
            ticket.put("requester", requester);
            ticket.put("custom_fields", fields);
            result.put("ticket", ticket);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    /**
     * Builds an array of {id, value} objects in a fixed order: issue type, retailer, music
     * service, description, subject, then four entries with fixed ids for platform, OS release,
     * device name and app version. Any exception is swallowed, and because every array.put comes
     * after all objects are built, the array is then returned empty.
     */
    private JSONArray buildCustomFields(String subject, String service, String desc) {
        JSONArray array = new JSONArray();

        try {
            JSONObject issueTypeObject = new JSONObject();
            issueTypeObject.put("id", issueTypeOption.getId());
            issueTypeObject.put("value", issueTypeOption.getValue());

            JSONObject retailerObject = new JSONObject();
            retailerObject.put("id", retailerOption.getId());
            retailerObject.put("value", retailerOption.getValue());

            // The id of each field is resolved by an exact-title lookup in issueTypes.
            TicketField serviceTf = findIssueTypeByName("Music Service");
            JSONObject serviceObject = new JSONObject();
            serviceObject.put("id", serviceTf.getId());
            serviceObject.put("value", service);

            TicketField descTf = findIssueTypeByName("Description");
            JSONObject descObject = new JSONObject();
            descObject.put("id", descTf.getId());
            descObject.put("value", desc);

            TicketField subTf = findIssueTypeByName("Subject");
            JSONObject subObject = new JSONObject();
            subObject.put("id", subTf.getId());
            subObject.put("value", subject);

            // android
            JSONObject s1 = new JSONObject();
            s1.put("id", "27316478");
            s1.put("value", "android");

            // android version

            JSONObject s2 = new JSONObject();
            s2.put("id", "29881348");
            // The release string the platform reports for the OS version, for example "9".
            s2.put("value", Build.VERSION.RELEASE);

            JSONObject s3 = new JSONObject();
            s3.put("id", "27320077");
            // The device name comes from the status of the app's current device.
            s3.put("value", WAApplication.instance.currentDevice.status.deviceName);

            JSONObject s4 = new JSONObject();
            s4.put("id", "27320128");
            s4.put("value", WAApplication.instance.getAppVersionName());

            // Entries are appended only after every object has been built, so the array is either
            // complete or empty.
            array.put(issueTypeObject);
            array.put(retailerObject);
            array.put(serviceObject);
            array.put(descObject);
            array.put(subObject);
            array.put(s1);
            array.put(s2);
            array.put(s3);
            array.put(s4);

        } catch (Exception e) {

        }
        return array;
    }


    /**
     * Callback that IssueDialog uses to report the option the user picked. FeedbackFragment passes
     * one in to record its issue type.
     */
    public interface ItemSelectListener {
        void onItemSelected(TicketFieldOption o);
    }

    private void initHook() {
    }

}
