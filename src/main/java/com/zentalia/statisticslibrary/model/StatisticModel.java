/*
 * Posts analytics data over HTTP with OkHttp and reports each result through a listener callback.
 * reportEvent and reportEvents read a stored config with ToolUtils.ReadAwsMsg, wrap each JSON
 * event as a Base64 record under the configured stream name and send it to the configured endpoint
 * through an AwsSigningInterceptor. initDevice and getUpMessage post a JSON body to fixed URLs
 * from Constants through a ZentaLiaInterceptor built from that same body. Every method builds a
 * fresh OkHttpClient and enqueues the call, so listeners run later on an OkHttp worker thread, not
 * on the caller's thread.
 */
package com.zentalia.statisticslibrary.model;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.zentalia.statisticslibrary.StatisticConfigure;
import com.zentalia.statisticslibrary.bean.DeviceBackData;
import com.zentalia.statisticslibrary.bean.EventBackData;
import com.zentalia.statisticslibrary.bean.UpEventBean;
import com.zentalia.statisticslibrary.bean.UpLoadMessage;
import com.galsaza.model.d.AwsSigningInterceptor;
import com.zentalia.statisticslibrary.utils.Constants;
import com.zentalia.statisticslibrary.utils.ZentaLiaInterceptor;
import com.galsaza.feedback.upload.log.AppLogger;
import com.zentalia.statisticslibrary.utils.ToolUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Sends events to the endpoint in the stored AWS config, and device info and upload requests to
 * endpoints signed by ZentaLiaInterceptor.
 */
public class StatisticModel {
    /**
     * Log tag for the event methods; initDevice and getUpMessage log under their own literal tags
     * instead.
     */
    private static String TAG = StatisticModel.class.getSimpleName();
    /**
     * Always the Application given to the constructor; it is passed to ToolUtils.ReadAwsMsg on
     * each report call.
     */
    private Context context;

    public StatisticModel(Application application) {
        this.context = application;
    }

    public void reportEvent(final String json, final OnUpEventListener onUpEventListener) {

        // Appends a newline so each record's decoded payload ends in one; for json {"a":1} the
        // record data becomes the Base64 of {"a":1} plus newline, which is eyJhIjoxfQo=.
        final String mjson = json + "\n";

        AppLogger.debug(TAG, "mjson:" + mjson);

        final DeviceBackData.ApiBean.DataBean awsMsg = ToolUtils.ReadAwsMsg(context);
        // With no stored config, asks StatisticConfigure to fetch it again and drops this event;
        // the listener is not called at all.
        if (awsMsg == null) {
            StatisticConfigure.reGetAwsMsg(null);
            return;
        }
        AppLogger.debug(TAG, "url=" + awsMsg.getEndpoint() + "streamName=" + awsMsg.getStreamname() + "content_type=" + awsMsg.getContent_type());
        // If any of these five config values is empty the event is dropped silently, again without
        // a listener call; service, region, target and token are not checked.
        if (awsMsg.getEndpoint().equals("") || awsMsg.getContent_type().equals("") || awsMsg.getId().equals("") || awsMsg.getCert().equals("") || awsMsg.getStreamname().equals("")) {
            return;
        }
        // Hands the stored id and cert to the signing interceptor as fixed credentials; refresh
        // does nothing, so a rejected token is only handled through onExpire.
        AWSCredentialsProvider credentialsProvider = new AWSCredentialsProvider() {
            @Override
            public AWSCredentials getCredentials() {
                AppLogger.debug(TAG, "awsMsg.getId()=" + awsMsg.getId());
                return (new BasicAWSCredentials(awsMsg.getId(), awsMsg.getCert()));
            }

            @Override
            public void refresh() {

            }
        };
        // Added as an application interceptor, so it receives the request after the headers below
        // have been set on it.
        AwsSigningInterceptor awsInterceptor = new AwsSigningInterceptor(credentialsProvider, awsMsg.getService(), awsMsg.getRegion());

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                .addInterceptor(awsInterceptor)
                .build();


        Request.Builder requestBuilder = new Request.Builder();
        // 准备Body
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        UpEventBean upEventBean = new UpEventBean(awsMsg.getStreamname());
        List<UpEventBean.RecordsBean> mRecordsBeans = new ArrayList<>();
        UpEventBean.RecordsBean recordsBean = new UpEventBean.RecordsBean();
        // NO_WRAP keeps the Base64 on a single line so it fits in one JSON string value.
        recordsBean.setData(Base64.encodeToString(mjson.getBytes(), Base64.NO_WRAP));
        mRecordsBeans.add(recordsBean);
        upEventBean.setRecords(mRecordsBeans);

        // No media type is given to the body; the Content-Type header added below comes from the
        // config instead.
        RequestBody requestBody = FormBody.create(
                null, gson.toJson(upEventBean));
        requestBuilder.url(awsMsg.getEndpoint())
                .addHeader("X-Amz-Target", awsMsg.getAmz_target())
                .addHeader("Content-Type", awsMsg.getContent_type())
                .addHeader("X-Amz-Security-Token", awsMsg.getToken())
                .post(requestBody);
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures such as a timeout reach the listener as the exception message
                // only.
                onUpEventListener.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A 200 status alone is not success: the body text decides between onSuccess,
                // onExpire and onError.
                if (response.code() == 200) {
                    String result = new String(response.body().bytes());
                    AppLogger.debug(TAG, "response=" + result);
                    // Only a body containing FailedPutCount is parsed into EventBackData for
                    // onSuccess; a body with the invalid-token text goes to onExpire with the
                    // original json (without the added newline), and any other body goes to
                    // onError as raw text.
                    if (result.contains("FailedPutCount")) {
                        Gson gson = new Gson();
                        onUpEventListener.onSuccess(gson.fromJson(result, EventBackData.class));
                    } else if (result.contains("The security token included")) {
                        // SecurityToken is invalid: The security token included in the request is invalid.
                        onUpEventListener.onExpire(json);
                    } else {
                        onUpEventListener.onError(result);
                    }

                } else {
                    // The body is closed unread so the connection is released; the listener gets a
                    // fixed message, not the status code.
                    response.body().close();
                    onUpEventListener.onError("获取失败");

                }
            }
        });
    }

    /**
     * Sends all events in one request, one record per list element, each given its own newline and
     * Base64 encoding; an empty list still posts a body with an empty record list, and an expired
     * token returns the whole list through onExpire.
     */
    public void reportEvents(final List<String> jsons, final OnUpEventsListener onUpEventsListener) {
        AppLogger.debug(TAG, "jsons=" + jsons);
        // Same config checks as reportEvent: a missing config triggers a refetch and an incomplete
        // one drops the batch, and neither case calls the listener.
        final DeviceBackData.ApiBean.DataBean awsMsg = ToolUtils.ReadAwsMsg(context);
        if (awsMsg == null) {
            StatisticConfigure.reGetAwsMsg(null);
            return;
        }
        if (awsMsg.getEndpoint().equals("") || awsMsg.getContent_type().equals("") || awsMsg.getId().equals("") || awsMsg.getCert().equals("") || awsMsg.getStreamname().equals("")) {
            return;
        }
        AWSCredentialsProvider credentialsProvider = new AWSCredentialsProvider() {
            @Override
            public AWSCredentials getCredentials() {
                return (new BasicAWSCredentials(awsMsg.getId(), awsMsg.getCert()));
            }

            @Override
            public void refresh() {

            }
        };
        AwsSigningInterceptor awsInterceptor = new AwsSigningInterceptor(credentialsProvider, awsMsg.getService(), awsMsg.getRegion());

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                .addInterceptor(awsInterceptor)
                .build();


        Request.Builder requestBuilder = new Request.Builder();
        // 准备Body
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        UpEventBean upEventBean = new UpEventBean(awsMsg.getStreamname());
        List<UpEventBean.RecordsBean> mRecordsBeans = new ArrayList<>();
        for (int i = 0; i < jsons.size(); i++) {

            UpEventBean.RecordsBean recordsBean = new UpEventBean.RecordsBean();
            // For elements {"a":1} and {} this produces the record data eyJhIjoxfQo= and e30K, in
            // list order.
            recordsBean.setData(Base64.encodeToString((jsons.get(i) + "\n").getBytes(), Base64.NO_WRAP));
            mRecordsBeans.add(recordsBean);
        }
        upEventBean.setRecords(mRecordsBeans);

        RequestBody requestBody = FormBody.create(
                null, gson.toJson(upEventBean));
        requestBuilder.url(awsMsg.getEndpoint())
                .addHeader("X-Amz-Target", awsMsg.getAmz_target())
                .addHeader("Content-Type", awsMsg.getContent_type())
                .addHeader("X-Amz-Security-Token", awsMsg.getToken())
                .post(requestBody);
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onUpEventsListener.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    String json = new String(response.body().bytes());
                    AppLogger.debug(TAG, "response=" + json);
                    // Here the full invalid-token sentence must appear before onExpire is used, a
                    // stricter match than the prefix checked in reportEvent.
                    if (json.contains("FailedPutCount")) {
                        Gson gson = new Gson();
                        onUpEventsListener.onSuccess(gson.fromJson(json, EventBackData.class));
                    } else if (json.contains("The security token included in the request is invalid.")) {
                        // SecurityToken is invalid: The security token included in the request is invalid.
                        onUpEventsListener.onExpire(jsons);
                    } else {
                        onUpEventsListener.onError(json);
                    }

                } else {
                    response.body().close();
                    onUpEventsListener.onError("获取失败");

                }
            }
        });
    }

    /**
     * 上报设备信息，请求由 ZentaLiaInterceptor 签名。
     */
    public void initDevice(String project, String body, String uuid, final OnUpDeviceListener onUpDeviceListener) {
        // Only the synchronous setup is inside this try, so a failure building the interceptor or
        // request, such as a null project, reaches onError at once; exceptions thrown later inside
        // the callbacks are not caught here.
        try {
            // The interceptor hashes the body string given here, not the request it later sees, so
            // the body posted below must be this same string.
            ZentaLiaInterceptor zentaLiaInterceptor = new ZentaLiaInterceptor(project, Constants.OSTYPE, uuid, body);

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                    .addInterceptor(zentaLiaInterceptor)
                    .build();


            RequestBody requestBody = FormBody.create(
                    MediaType.parse("application/json"), body);
            Request request = new Request.Builder()
                    .url(Constants.URL_UP_DEVICEINFO1)
                    .post(requestBody)
                    .build();

            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    onUpDeviceListener.onError(e.getMessage());
                    AppLogger.debug("initDevice", "initDevice=" + e.getMessage());

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A 200 body is parsed straight into DeviceBackData with no content check,
                    // unlike getUpMessage.
                    if (response.code() == 200) {
                        String json = new String(response.body().bytes());

                        AppLogger.debug("initDevice", "initDevice=" + json);
                        AppLogger.debug("initDevice", "response.headers().=" + response.headers());
                        Gson gson = new Gson();
                        DeviceBackData deviceBackData = gson.fromJson(json, DeviceBackData.class);
                        onUpDeviceListener.onSuccess(deviceBackData);
                    } else {
                        // Logs the ResponseBody object itself rather than its text, then closes
                        // it.
                        AppLogger.debug("initDevice", "initDevice=" + response.body());
                        response.body().close();
                        onUpDeviceListener.onError("获取失败");

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onUpDeviceListener.onError(e.getMessage());
        }

    }

    /**
     * Unlike initDevice there is no try/catch, so a null project makes the ZentaLiaInterceptor
     * constructor throw to the caller.
     */
    public void getUpMessage(String project, final String body, String uuid, final OnGetUpLoadMessageListener onGetUpLoadMessageListener) {
        ZentaLiaInterceptor zentaLiaInterceptor = new ZentaLiaInterceptor(project, Constants.OSTYPE, uuid, body);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                .addInterceptor(zentaLiaInterceptor)
                .build();


        RequestBody requestBody = FormBody.create(
                MediaType.parse("application/json"), body);
        Request request = new Request.Builder()
                .url(Constants.GET_UPLOAD_MSG_URL)
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // This listener receives the IOException itself, where the other methods pass only
                // its message.
                onGetUpLoadMessageListener.onFaile(e);
                AppLogger.debug("getUpMessage", "onError=" +e.getMessage());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    String json = new String(response.body().bytes());
                    // A 200 body is accepted only if it contains the text confirmationID, the same
                    // value as Constants.CONFIRMATIONID; otherwise the listener gets an exception
                    // and nothing is parsed.
                    if(!json.contains("confirmationID")){
                        onGetUpLoadMessageListener.onFaile(new Exception("服务器数据异常"));
                    }else {
                        AppLogger.debug("getUpMessage", "json=" + json);
                        AppLogger.debug("getUpMessage", "response.headers().=" + response.headers());
                        Gson gson = new Gson();
                        UpLoadMessage upLoadMessage = gson.fromJson(json, UpLoadMessage.class);
                        onGetUpLoadMessageListener.onSuccess(upLoadMessage);
                    }

                } else {
                    response.body().close();
                    // Non-200 responses become a generic exception with a fixed message; the
                    // status code is not passed on.
                    onGetUpLoadMessageListener.onFaile(new Exception("获取失败"));

                }
            }
        });
    }
}
