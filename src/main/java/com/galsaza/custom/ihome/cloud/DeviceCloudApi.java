/*
 * Talks to the speaker cloud's REST endpoints. fetchDeviceList reads the account's speakers and
 * hands them back through DeviceCallback, while createDevice and updateDevice send form data and
 * only log the outcome. Each call reads its API key from WAApplication.ihomeDevice and sends it as
 * an "Authorization: token <key>" header; without a key the call returns at once, and nothing is
 * sent or reported. Requests run asynchronously through the shared PlainHttpClient, and a null
 * response takes the same error path as a transport failure.
 */
package com.galsaza.custom.ihome.cloud;

import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.custom.ihome.data.RequestParams;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.http.PlainHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCloudApi {
    /** The speaker cloud: the setting cavalier.speakercloud.url, by default the cloud's own address. */
    private static String baseUrl() {
        // Endpoint paths are appended straight onto this value, so a configured base must end with
        // "/" or the joined URLs lose their separator.
        return System.getProperty("cavalier.speakercloud.url", "https://api.speaker-cloud.example/");
    }

    /**
     * Receives the outcome of one fetchDeviceList call: either the parsed list, or the exception
     * from the transport, from a null response or from JSON parsing.
     */
    public interface DeviceCallback {
        void onSuccess(List<RequestParams> devices);

        void onFailure(Exception e);
    }

    /**
     * Queries speakers filtered with status=1 and delivers them to callback, which may be null.
     * When credentials or the API key are missing, the method returns silently and callback is
     * never invoked, so callers that wait on it must allow for that case.
     */
    public void fetchDeviceList(final DeviceCallback callback) {
        String baseUrl = baseUrl();
        String url = baseUrl + "api/v3/speakers/?status=1";
        Credentials creds = WAApplication.ihomeDevice;
        if (creds == null || TextUtils.isEmpty(creds.getApiKey()))
            return;
        List<HttpClient2.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpClient2.HttpHeader("Authorization", "token " + creds.getApiKey()));
        PlainHttpClient.getInstance().getWithHeadersAsync(
                headers,
                url,
                new NoOpCallback() {
                    @Override
                    public void onSuccess(HttpResponse2 response) {
                        // A null response is turned into an exception and passed to onError, so
                        // the caller still gets exactly one failure.
                        if (null == response) {
                            onError(new Exception("requestDeviceProperty response null"));
                            return;
                        }
                        AppLogger.info("AudioAPI", "getUserDeviceList onSuccess: " + response.text);
                        try {
                            // A body that isn't a JSON array of objects throws JSONException,
                            // which is reported through onFailure instead of as a partial list.
                            List<RequestParams> devices = parseDeviceList(response.text);
                            if (callback != null)
                                callback.onSuccess(devices);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null)
                                callback.onFailure(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        AppLogger.error("AudioAPI", "getUserDeviceList onFailure: " + e.getLocalizedMessage());
                        if (callback != null)
                            callback.onFailure(e);
                    }
                }
        );
    }

    /**
     * Expects the body to be a top-level JSON array. An empty array gives an empty list, and any
     * element that isn't an object throws, which fails the whole list instead of skipping that
     * element.
     */
    private List<RequestParams> parseDeviceList(String str) throws JSONException {
        JSONArray jsonArray = new JSONArray(str);
        List<RequestParams> devices = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            devices.add(parseDevice(jsonArray.getJSONObject(i)));
        }
        return devices;
    }

    /**
     * Copies only two keys: "id" into deviceId and "serial_number" into deviceName. An absent key
     * gives an empty string, and every other RequestParams field keeps its default.
     */
    private RequestParams parseDevice(JSONObject jsonObj) throws JSONException {
        RequestParams device = new RequestParams();
        if (jsonObj.has("id"))
            device.deviceId = jsonObj.getString("id");
        else
            device.deviceId = "";

        if (jsonObj.has("serial_number"))
            device.deviceName = jsonObj.getString("serial_number");
        else
            device.deviceName = "";

        return device;
    }

    /**
     * Registers a speaker by POSTing a form of eighteen fields to the speakers collection. Each
     * HttpHeader in params is one form field name and value taken from a field of req, for example
     * "serial_number" from deviceName and "fw_version" from eqData. The result is only logged, so
     * the caller gets no signal of success or failure.
     */
    public void createDevice(RequestParams req) {
        String baseUrl = baseUrl();
        String url = baseUrl + "api/v3/speakers/";
        Credentials creds = WAApplication.ihomeDevice;
        if (creds == null || TextUtils.isEmpty(creds.getApiKey()))
            return;
        List<HttpClient2.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpClient2.HttpHeader("Authorization", "token " + creds.getApiKey()));
        List<HttpClient2.HttpHeader> params = new ArrayList<>();
        params.add(new HttpClient2.HttpHeader("serial_number", req.deviceName));
        params.add(new HttpClient2.HttpHeader("name", req.deviceKey));
        params.add(new HttpClient2.HttpHeader("status", req.protocolVersion));
        params.add(new HttpClient2.HttpHeader("product_name", req.productCode));
        params.add(new HttpClient2.HttpHeader("smart_button_short", req.ssid));
        params.add(new HttpClient2.HttpHeader("smart_button_long", req.password));
        params.add(new HttpClient2.HttpHeader("postal_code", req.volumeData));
        params.add(new HttpClient2.HttpHeader("fw_version", req.eqData));
        params.add(new HttpClient2.HttpHeader("mobile_platform", req.platform));
        params.add(new HttpClient2.HttpHeader("amazon_status", req.ipAddress));
        params.add(new HttpClient2.HttpHeader("wifi_status", req.stereoEnabled));
        params.add(new HttpClient2.HttpHeader("dsp_firmware", req.firmwareVersion));
        params.add(new HttpClient2.HttpHeader("mcu_firmware", req.macAddress));
        params.add(new HttpClient2.HttpHeader("wifi_firmware", req.modelName));
        params.add(new HttpClient2.HttpHeader("mobile_os_version", req.sdkVersion));
        params.add(new HttpClient2.HttpHeader("current_app_version", req.appId));
        params.add(new HttpClient2.HttpHeader("rssi", req.serialNumber));
        params.add(new HttpClient2.HttpHeader("SNR", req.flags));

        // The argument order here is url, callback, headers, params, unlike the GET helper above,
        // which takes headers first.
        PlainHttpClient.getInstance().postFormWithHeadersAsync(
                url, new NoOpCallback() {
                    @Override
                    public void onSuccess(HttpResponse2 response) {
                        if (null == response) {
                            onError(new Exception("requestDeviceProperty response null"));
                            return;
                        }
                        AppLogger.info("AudioAPI", "createDevice onSuccess: " + response.text);
                    }

                    @Override
                    public void onError(Exception e) {
                        AppLogger.info("AudioAPI", "createDevice onFailure: " + e.getLocalizedMessage());
                    }
                },
                headers,
                params
        );
    }

    /**
     * PUTs ten of the create fields to the speaker's own resource, identified by req.deviceId, so
     * deviceId must already hold the cloud id, such as one read back by parseDevice. As with
     * createDevice, the outcome is only logged.
     */
    public void updateDevice(RequestParams req) {
        String baseUrl = baseUrl();
        // With deviceId "42" this yields the base plus "api/v3/speakers/42/"; a null deviceId is
        // formatted as the text "null".
        String url = baseUrl + String.format("api/v3/speakers/%s/", req.deviceId);
        Credentials creds = WAApplication.ihomeDevice;
        if (creds == null || TextUtils.isEmpty(creds.getApiKey()))
            return;
        List<HttpClient2.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpClient2.HttpHeader("Authorization", "token " + creds.getApiKey()));
        List<HttpClient2.HttpHeader> params = new ArrayList<>();
        params.add(new HttpClient2.HttpHeader("wifi_status", req.stereoEnabled));
        params.add(new HttpClient2.HttpHeader("name", req.deviceKey));
        params.add(new HttpClient2.HttpHeader("dsp_firmware", req.firmwareVersion));
        params.add(new HttpClient2.HttpHeader("mcu_firmware", req.macAddress));
        params.add(new HttpClient2.HttpHeader("wifi_firmware", req.modelName));
        params.add(new HttpClient2.HttpHeader("current_app_version", req.appId));
        params.add(new HttpClient2.HttpHeader("mobile_os_version", req.sdkVersion));
        params.add(new HttpClient2.HttpHeader("mobile_platform", req.platform));
        params.add(new HttpClient2.HttpHeader("amazon_status", req.ipAddress));
        params.add(new HttpClient2.HttpHeader("rssi", req.serialNumber));
        PlainHttpClient.getInstance().putFormAsync(
                url,
                new NoOpCallback() {
                    @Override
                    public void onSuccess(HttpResponse2 response) {
                        if (null == response) {
                            onError(new Exception("requestDeviceProperty response null"));
                            return;
                        }
                        AppLogger.info("AudioAPI", "updateDevice onSuccess: " + response.text);
                    }

                    @Override
                    public void onError(Exception e) {
                        AppLogger.info("AudioAPI", "updateDevice onFailure: " + e.getLocalizedMessage());
                    }
                },
                headers,
                params);
    }
}
