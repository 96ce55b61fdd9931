/*
 * Asks a signed account service whether the Alexa splash is enabled for this app, and if it is,
 * loads the Alexa profile for the given device. fetchSplash builds a request that an OkHttp
 * interceptor signs with AWS credentials for the execute-api service in us-east-1, then handles
 * the reply on OkHttp's callback thread. The JSON reply is parsed into a SplashStatus. Status 0
 * ends in onSkipped, and status 1 chains into requestProfile. Each failure along the way (network,
 * body read, splash parse, profile request or profile parse) reaches the callback's onError, and a
 * null callback is checked for at every step.
 */
package com.galsaza.alexa;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.galsaza.api.alexa.AlexaApi;
import com.galsaza.api.alexa.AlexaProfileRequest;
import com.galsaza.api.alexa.AwsKeys;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.d.AwsSigningInterceptor;
import com.galsaza.model.d.SplashStatus;
import com.galsaza.model.alexa.AlexaAuthInfo;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AlexaSplashFetcher {

    /**
     * Returns at once, and the outcome arrives later through callback, which may be null.
     * currentDevice is used only when the splash is enabled and its profile is requested.
     */
    public static void fetchSplash(final DeviceItem currentDevice, final AlexaSplashCallback callback) {
        // The base address can be replaced through the cavalier.account.url system property. The
        // app name from resources and the fixed os type fill the query.
        String urlSplash = String.format(System.getProperty("cavalier.account.url", "https://api.vendor.example/") + "apiv1/app/alexasplash?appname=%s&ostype=%s",
                WAApplication.resources.getString(R.string.app_name),
                "android");

        // Builds credentials from AwsKeys on each getCredentials call, so refresh has nothing
        // cached to renew.
        AWSCredentialsProvider credentialsProvider = new AWSCredentialsProvider() {
            @Override public AWSCredentials getCredentials() {
                return new BasicAWSCredentials(AwsKeys.getAccessKey(), AwsKeys.getSecretKey());
            }

            @Override public void refresh() {

            }
        };

        final AwsSigningInterceptor signingInterceptor = new AwsSigningInterceptor(credentialsProvider,
                "execute-api", "us-east-1");

        // Each call builds a new client with a 15-second connect timeout and the signing
        // interceptor, so fetches share no connection pool.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .addInterceptor(signingInterceptor)
                .build();

        Request request = new Request.Builder()
                .url(urlSplash)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                AppLogger.log("AMAZON-ALEXA", "alexaSplash onFailure: " + e.getLocalizedMessage());
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                String responseText;
                try {
                    // The whole body is read and decoded with the platform default charset. A read
                    // failure is reported and ends the flow.
                    responseText = new String(response.body().bytes());
                } catch (IOException ex) {
                    if (callback != null) {
                        callback.onError(ex);
                    }
                    return;
                }
                AppLogger.log("AMAZON-ALEXA", " alexasplash  onResponse: " + responseText);

                // A null result means the text was not a JSON object, or a present status or
                // usehost field could not be read as a number.
                SplashStatus splashStatus = parseSplash(responseText);
                if (splashStatus == null) {
                    if (callback != null) {
                        callback.onError(new Exception("alexasplash parseAlexaSplash error"));
                    }
                    return;
                }

                // status 表示是否开启alexa 的flash,0 = close，1 = open
                if (splashStatus.getStatus() == 0 && callback != null) {
                    notifySkipped(callback);
                } else if (splashStatus.getStatus() == 1) {
                    onSplashEnabled(currentDevice, callback);
                }
            }
        });
    }

    private static void notifySkipped(AlexaSplashCallback callback) {
        if (callback != null) {
            callback.onSkipped();
        }
    }

    private static void onSplashEnabled(DeviceItem currentDevice, AlexaSplashCallback callback) {
        requestProfile(currentDevice, callback);
    }

    /**
     * Each of status, usehost and percent is copied only if its key is present, so an absent key
     * leaves SplashStatus's own default. For example, {"status":1} sets status to 1 and leaves
     * usehost and percent untouched. Any JSONException returns null instead of a partly filled
     * object.
     */
    private static SplashStatus parseSplash(String responseText) {
        SplashStatus splashStatus = new SplashStatus();

        try {
            JSONObject jsonObject = new JSONObject(responseText);
            if (jsonObject.has("status")) {
                int status = jsonObject.getInt("status");
                splashStatus.setStatus(status);
            }

            if (jsonObject.has("usehost")) {
                int  usehost= jsonObject.getInt("usehost");
                splashStatus.setUseHost(usehost);
            }

            if (jsonObject.has("percent")) {
                String percent = jsonObject.getString("percent");
                splashStatus.setPercent(percent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return splashStatus;
    }


    /**
     * Sends the AlexaProfileRequest built for currentDevice through the HttpClient2 chosen for
     * that device. It then merges the reply with the token already held in
     * currentDevice.alexaAuth, which must be non-null when a response arrives.
     */
    private static void requestProfile(final DeviceItem currentDevice, final AlexaSplashCallback callback) {
        HttpClient2.getClientForDevice(currentDevice).getAsync(AlexaProfileRequest.create(currentDevice), new NoOpCallback() {
            @Override public void onSuccess(HttpResponse2 response) {
                // A null response goes through this callback's own onError, so it is logged and
                // forwarded like a transport error.
                if (response == null) {
                    onError(new Exception("err"));
                    return;
                }
                AlexaAuthInfo info = new AlexaAuthInfo();
                String responseText = response.text;
                AppLogger.log("AMAZON-ALEXA", " getAlexaProfile   onSuccess  : " + responseText);

                // The token comes from the device's stored auth, not from the reply. It is set
                // before parsing so that parseProfile receives it inside info.
                info.token = currentDevice.alexaAuth.token;

                AlexaAuthInfo authInfo = AlexaApi.parseProfile(info, responseText);

                // Parsing and logging still happen with no callback; only delivery is skipped.
                if (callback == null) {
                    return;
                }

                // A null from parseProfile is reported as a malformed profile.
                if (authInfo != null) {
                    callback.onProfileLoaded(authInfo);
                } else {
                    callback.onError(new Exception("getAlexaProfile parseAlexaProfile error"));
                }
            }

            @Override
            public void onError(Exception e) {
                AppLogger.log("AMAZON-ALEXA", "getAlexaProfile   onFailure  : " + e.getMessage());
                if(callback!=null){
                    callback.onError(e);
                }
            }
        });
    }

}
