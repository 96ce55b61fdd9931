/*
 * Talks to a helpdesk REST API through PlainHttpClient. It lists ticket fields, uploads
 * attachments and creates tickets, and each call is asynchronous and answered through a callback.
 * Every request carries the same Basic Authorization header built from authToken. Paths such as
 * api/v2/tickets.json are appended to baseUrl with no separator, so that setting must end in a
 * slash. The field list is parsed into TicketField and TicketFieldOption objects, while ticket
 * creation passes the raw response through. Attachments are uploaded before createTicket so that
 * their tokens can go into the ticket body.
 */
package com.galsaza.feedback.ticket;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.http.PlainHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZendeskClient {

    /**
     * The helpdesk's base URL, a setting (system property cavalier.helpdesk.url) so tests and the
     * start can point it at a stand-in.
     */
    private static String baseUrl = System.getProperty("cavalier.helpdesk.url", "https://helpdesk.example/");

    /**
     * Base64 of "user:password" for the Basic header; the account is a setting (system property
     * cavalier.helpdesk.account), so no build carries it. Base64.DEFAULT inserts line breaks,
     * which are stripped so the header value stays on one line.
     */
    private static String authToken = Base64.encodeToString(
            System.getProperty("cavalier.helpdesk.account", "YOUR_EMAIL:YOUR_PASSWORD").getBytes(), Base64.DEFAULT).replaceAll("\n","");

    /**
     * onFields can receive null, because parseTicketFields returns null when ticket_fields is
     * missing or empty. onError receives either a JSONException from a malformed body or the
     * transport's exception.
     */
    public interface TicketCallback {
        void onFields(List<TicketField> fields);

        void onError(Throwable e);
    }

    /**
     * With a null callback the request still runs, and the parsed list is simply dropped.
     */
    public static void fetchTicketFields(final TicketCallback callback) {
        List<HttpClient2.HttpHeader> headerList = new ArrayList<>();
        headerList.add(new HttpClient2.HttpHeader("Authorization", "Basic " + authToken));
        headerList.add(new HttpClient2.HttpHeader("Content-Type", "application/json"));
        PlainHttpClient.getInstance().getWithHeadersAsync(headerList,baseUrl + "api/v2/ticket_fields.json", new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                try {
                    // Only a body that is not a JSON object throws here and reaches onError. A
                    // missing ticket_fields key is handled inside parseTicketFields and reported
                    // as onFields(null).
                    JSONObject jobj = new JSONObject(response.text.toString());
                    List<TicketField> list = parseTicketFields(jobj);
                    if (callback != null) {
                        callback.onFields(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // Transport failures pass the original exception through unchanged.
                Log.i("MUZO-UI", "WOCAO FAILED");
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Uploads a file as an attachment for a ticket to come; the reply carries the upload token
     * that the ticket's comment lists.
     */
    public static void uploadAttachment(String fileName, java.io.File file, NoOpCallback callback) {
        // Sends no Content-Type header here; the file body is handled by uploadFileAsync.
        // Uri.encode escapes the name for the query string, so "my log.txt" becomes
        // "my%20log.txt".
        List<HttpClient2.HttpHeader> headerList = new ArrayList<>();
        headerList.add(new HttpClient2.HttpHeader("Authorization", "Basic " + authToken));
        PlainHttpClient.getInstance().uploadFileAsync(baseUrl + "api/v2/uploads.json?filename=" + Uri.encode(fileName), callback, headerList, file);
    }

    /**
     * The body must already be JSON text. The wrapper forwards success and error unchanged and
     * only guards against a null callback.
     */
    public static void createTicket(String body, final NoOpCallback callback) {
        List<HttpClient2.HttpHeader> headerList = new ArrayList<>();
        headerList.add(new HttpClient2.HttpHeader("Authorization", "Basic " + authToken));
        headerList.add(new HttpClient2.HttpHeader("Content-Type", "application/json"));
        PlainHttpClient.getInstance().postJsonAsync(baseUrl + "api/v2/tickets.json", new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }, headerList, body);
    }

    /**
     * Returns null when the array is missing or empty. If an entry lacks a title, getString throws
     * and the catch ends the loop, so the list keeps only the fields parsed before it. For
     * example, with three entries where the second has no title, the result holds only the first.
     */
    private static List<TicketField> parseTicketFields(JSONObject jobj) {
        JSONArray jarray = null;
        List<TicketField> result = null;
        try {
            jarray = jobj.getJSONArray("ticket_fields");
            if (jarray != null && jarray.length() > 0) {
                result = new ArrayList<>();
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jsonObject = jarray.getJSONObject(i);
                    String title = jsonObject.getString("title");
                    if (title != null) {
                        TicketField ticketField = parseTicketField(jsonObject);
                        result.add(ticketField);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Any missing required key (id, title, custom_field_options, or a key of an option) stops
     * parsing, and the field is still returned partly filled. For example, a field without
     * custom_field_options keeps its id and title, but its options stay null.
     */
    private static TicketField parseTicketField(JSONObject jobj) {
        TicketField ticketField = new TicketField();
        try {
            ticketField.setId(jobj.getInt("id"));
            if (jobj.has("url")) {
                ticketField.setUrl(jobj.getString("url"));
            }
            // url, type and raw_title are optional and are read only when present.
            if (jobj.has("type")) ticketField.setType(jobj.getString("type"));
            ticketField.setTitle(jobj.getString("title"));
            if (jobj.has("raw_title")) ticketField.setRawTitle(jobj.getString("raw_title"));

            JSONArray jsonArray = jobj.getJSONArray("custom_field_options");
            List<TicketFieldOption> mcOptionList = new ArrayList<>();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    TicketFieldOption ticketFieldOption = new TicketFieldOption();
                    ticketFieldOption.setId(jsonObject1.getInt("id"));
                    ticketFieldOption.setName(jsonObject1.getString("name"));
                    // Every option needs id, name, raw_name and value; if one is missing,
                    // setOptions on the next lines is never reached.
                    ticketFieldOption.setRawName(jsonObject1.getString("raw_name"));
                    ticketFieldOption.setValue(jsonObject1.getString("value"));
                    mcOptionList.add(ticketFieldOption);
                }
            }
            ticketField.setOptions(mcOptionList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ticketField;
    }
}
