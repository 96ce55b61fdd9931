/*
 * Static wrappers that send asynchronous HTTP GET commands to a device and adapt the replies. Each
 * method builds a command URL with DeviceCommands, picks an HttpClient2 from the DeviceItem or
 * from a security string, and calls getAsync or getWithHeadersAsync. Methods with their own
 * callback types wrap the reply in a NoOpCallback; it turns a null response or a parse exception
 * into onError, which forwards to the caller's onFailure. The other methods hand the caller's
 * NoOpCallback straight to the client. For items whose slaveType is "slave", commands are rebuilt
 * with the IP of the device DeviceManager finds for item.router, and the request is dropped with
 * no callback if none is found.
 */
package com.galsaza.api;

import com.galsaza.command.DeviceCommands;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.http.DefaultHeaders;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NewCertSslClient;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.http.OldCertSslClient;
import com.galsaza.utils.http.PlainHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceApi {

    /**
     * Receives the raw status text together with its DeviceProperty.parse result, or else the
     * error from the request or the parse.
     */
    public interface PropertyCallback {
        void onProperty(String raw, DeviceProperty property);
        void onFailure(Throwable t);
    }

    /**
     * Receives the raw response text of a command that is not parsed here.
     */
    public interface StringCallback {
        void onSuccess(String text);
        void onFailure(Throwable t);
    }

    /**
     * Receives the AP list JSON as it was parsed, possibly repaired, together with the entries
     * read from it.
     */
    public interface ApListCallback {
        void onApList(String rawJson, List<DeviceInfo> aps);
        void onFailure(Throwable t);
    }

    // --- 获取扩展状态（设备属性） ---
    public static void fetchDeviceProperty(DeviceItem item, DeviceItem master, final PropertyCallback cb) {
        // Asks for the extended status with default headers. When master is given, the
        // getStatusExIp variant is built with master.ip. On success the parsed property is stored
        // in item.status before cb is told.
        HttpClient2 client = HttpClient2.getClientForDevice(item);
        StringBuffer sb = new StringBuffer();
        if (master != null) {
            sb.append(DeviceCommands.getStatusExIp(item, master.ip));
        } else {
            sb.append(DeviceCommands.getStatusEx(item));
        }

        String url = sb.toString();
        client.getWithHeadersAsync(DefaultHeaders.getDefaultHeaders(), url, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 resp) {
                super.onSuccess(resp);
                if (resp == null) {
                    // Calling onError here routes to the override below, so a null reply reaches
                    // cb.onFailure just like a network error.
                    onError(new Exception("err"));
                } else {
                    try {
                        DeviceProperty parsed = DeviceProperty.parse(resp.text);
                        if (item != null) item.status = parsed;
                        if (cb != null) cb.onProperty(resp.text, parsed);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure leaves item.status at its previous value. An exception
                        // thrown by cb.onProperty also lands here, so cb can get onFailure after
                        // onProperty.
                        onError(e);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                if (cb != null) cb.onFailure(e);
            }
        });
    }

    public static void getDeviceProperty(DeviceItem item, final PropertyCallback cb) {
        // Same flow as fetchDeviceProperty, but with no master variant, no extra headers and no
        // NoOpCallback super calls.
        HttpClient2 client = HttpClient2.getClientForDevice(item);
        String cmd = DeviceCommands.getStatusEx(item);
        client.getAsync(cmd, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 result) {
                if (result == null) {
                    onError(new Exception("error"));
                } else {
                    try {
                        DeviceProperty parsed = DeviceProperty.parse(result.text);
                        if (item != null) item.status = parsed;
                        if (cb != null) cb.onProperty(result.text, parsed);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(e);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (cb != null) cb.onFailure(e);
            }
        });
    }

    public static void fetchPropertyByUrl(String ip, boolean https, final PropertyCallback cb) {
        // https selects OldCertSslClient, otherwise PlainHttpClient, and the same flag shapes the
        // URL. No DeviceItem is updated; only cb receives the result.
        HttpClient2 client = https ? OldCertSslClient.getInstance() : PlainHttpClient.getInstance();
        String url = DeviceCommands.getStatusExUrl(ip, https);
        client.getAsync(url, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 result) {
                if (result == null) {
                    onError(new Exception("err"));
                } else {
                    try {
                        DeviceProperty parsed = DeviceProperty.parse(result.text);
                        if (cb != null) cb.onProperty(result.text, parsed);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(e);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                AppLogger.debug("DEVICE-UI","DeviceProperty==>failure==>"+e.getMessage());
                if (cb != null) cb.onFailure(e);
            }
        });
    }

    public static void fetchPropertyWithScheme(String ip, String security, final PropertyCallback cb) {
        // A null ip or security returns at once, and cb is never called.
        if (ip == null || security == null) return;
        HttpClient2 client;
        // The "HTTPS 2.0" test must come first because such a string also starts with "HTTPS". For
        // example, "HTTPS 2.0 x" gets NewCertSslClient, "HTTPS" gets OldCertSslClient, and
        // anything else gets PlainHttpClient.
        if (security.startsWith("HTTPS 2.0")) {
            client = NewCertSslClient.getInstance();
        } else if (security.startsWith("HTTPS")) {
            client = OldCertSslClient.getInstance();
        } else {
            client = PlainHttpClient.getInstance();
        }
        // Both HTTPS kinds give true, so the URL uses the https form whichever SSL client was
        // picked.
        boolean https = security.startsWith("HTTPS 2.0") || security.startsWith("HTTPS");
        String url = DeviceCommands.getStatusExUrl(ip, https);
        client.getAsync(url, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 result) {
                super.onSuccess(result);
                if (result == null) {
                    onError(new Exception("err"));
                } else {
                    try {
                        DeviceProperty parsed = DeviceProperty.parse(result.text);
                        if (cb != null) cb.onProperty(result.text, parsed);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(e);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                AppLogger.debug("DEVICE-UI","DeviceProperty==>failure==>"+e.getMessage());
                if (cb != null) cb.onFailure(e);
            }
        });
    }

    public static void logDebugInfo(String ip, String security) {
        // Logged before the null check, so a call with a missing ip or security still leaves this
        // line.
        AppLogger.info("DEVICE-UI",ip + " getDebugInfo");
        if (ip == null || security == null) return;
        HttpClient2 client;
        if (security.startsWith("HTTPS 2.0")) {
            client = NewCertSslClient.getInstance();
        } else if (security.startsWith("HTTPS")) {
            client = OldCertSslClient.getInstance();
        } else {
            client = PlainHttpClient.getInstance();
        }
        boolean https = security.startsWith("HTTPS 2.0") || security.startsWith("HTTPS");
        String url = DeviceCommands.getDebugInfoUrl(ip, https);
        // Results and failures are only written to the log; no caller is notified.
        client.getWithHeadersAsync(DefaultHeaders.getDefaultHeaders(), url, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 result) {
                super.onSuccess(result);
                if (result == null) {
                    onError(new Exception("err"));
                } else {
                    AppLogger.info("DEVICE-UI",ip+"Security("+security+") getDebugInfo onSuccess: "+result.text);
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                AppLogger.info("DEVICE-UI",ip+"Security("+security+") getDebugInfo onFailure: "+e.getMessage());
            }
        });
    }

    public static void sendStatusRequest(DeviceItem item, final NoOpCallback callback) {
        // Sends the command from DeviceCommands.restoreToDefault and passes callback through
        // unchanged.
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        String command = DeviceCommands.restoreToDefault(item);
        client.getAsync(command, callback);
    }

    // AP 列表
    public static void getApList(DeviceItem item, final ApListCallback cb) {
        // Requests the extended WLAN AP list. Any non-null reply always ends in cb.onApList, even
        // when nothing could be parsed, in which case the list is empty.
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        String command = DeviceCommands.getWlanApListEx(item);
        client.getAsync(command, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 result) {
                if (result == null) {
                    onError(new Exception("err"));
                } else {
                    // A null body is treated as empty text, which fails the JSON check below.
                    String rawInput = result.text == null ? "" : result.text;
                    String jsonObjectStr = rawInput;

                    // 响应不是合法 JSON 时，截到最后一个完整条目并补全结尾
                    boolean invalid;
                    try {
                        new JSONObject(jsonObjectStr);
                        invalid = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        invalid = true;
                    }
                    // Repair keeps everything up to and including the last "}" of a "}," pair and
                    // closes the array and object: {"aplist":[{"ssid":"a"},{"ssid":"b becomes
                    // {"aplist":[{"ssid":"a"}]}. With no "}," in the text it is left alone, and
                    // the parse below fails.
                    if (invalid && jsonObjectStr.lastIndexOf("},") != -1) {
                        jsonObjectStr = jsonObjectStr.substring(0, jsonObjectStr.lastIndexOf("},") + 1) + "]}";
                    }

                    // 1) 容错解析 aplist
                    List<DeviceInfo> aps = new ArrayList<>();
                    // A failure here, such as a missing "aplist" key, leaves aps empty but still
                    // reaches the callback.
                    try {
                        JSONObject jsonObject = new JSONObject(jsonObjectStr);
                        JSONArray aplist = jsonObject.getJSONArray("aplist");
                        for (int i = 0; i < aplist.length(); i++) {
                            try {
                                // This item is a JSON entry that shadows the DeviceItem parameter
                                // inside the callback. An entry that is not an object, or has a
                                // field of the wrong type, is skipped on its own. Absent fields
                                // keep DeviceInfo's defaults.
                                JSONObject item = aplist.getJSONObject(i);
                                DeviceInfo info = new DeviceInfo();
                                if (item.has("auth")) info.auth = item.getString("auth");
                                if (item.has("bssid")) info.bssid = item.getString("bssid");
                                if (item.has("channel")) info.channel = item.getInt("channel");
                                if (item.has("encry")) info.encryption = item.getString("encry");
                                if (item.has("rssi")) info.rssi = item.getInt("rssi");
                                if (item.has("ssid")) info.ssid = item.getString("ssid");
                                if (item.has("extch")) info.extChannel = item.getInt("extch");
                                aps.add(info);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // jsonObjectStr is passed rather than the original body, so the caller sees
                    // the repaired text.
                    if (cb != null) cb.onApList(jsonObjectStr, aps);
                }
            }

            @Override
            public void onError(Exception e) {
                if (cb != null) cb.onFailure(e);
            }
        });
    }

    public static void sendRequestWithValue(DeviceItem item, String value, final NoOpCallback callback) {
        // Sends DeviceCommands.setLanguage with value; the reply goes to callback untouched.
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        String command = DeviceCommands.setLanguage(item, value);
        client.getAsync(command, callback);
    }

    public static void sendNonEmptyRequest(DeviceItem item, String data, final NoOpCallback callback) {
        // data must be non-null. An empty string sends 0 and any other text sends 1 in the
        // setNetwork command; for example, "abc" gives 1.
        int enable = data.length() > 0 ? 1 : 0;
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        String command = DeviceCommands.setNetwork(item, enable, data);
        client.getAsync(command, callback);
    }

    public static void sendNoOpRequest(DeviceItem item) {
        // Sends startCheck and discards both outcomes.
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        String command = DeviceCommands.startCheck(item);
        client.getAsync(command, new NoOpCallback() {
            @Override public void onSuccess(HttpResponse2 response) {}
            @Override public void onError(Exception e) {}
        });
    }

    public static void sendRequestWithText(DeviceItem item, String value, final NoOpCallback callback) {
        // Sends setSsid with the given text and passes the reply through.
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        String command = DeviceCommands.setSsid(item, value);
        client.getAsync(command, callback);
    }

    public static void sendKeyRequest(DeviceItem item, String enabledStr, final NoOpCallback callback) {
        // Sends setHideSsid with enabledStr as given.
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        String command = DeviceCommands.setHideSsid(item, enabledStr);
        client.getAsync(command, callback);
    }

    public static void getIndexedValue(DeviceItem item, int statusIndex, final StringCallback callback) {
        // 0 is sent as -1 and every other index is sent unchanged, so 0 becomes -1 and 30 stays 30
        // in the setShutdown command.
        int idx = (statusIndex == 0) ? -1 : statusIndex;
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        String command = DeviceCommands.setShutdown(item, idx);
        client.getAsync(command, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 result) {
                if (result == null) {
                    onError(new Exception("err"));
                } else {
                    // Only the raw text is forwarded; no parsing is done.
                    if (callback != null) callback.onSuccess(result.text);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    public static void getStringValue(DeviceItem item, final StringCallback callback) {
        // Reads the getShutdown reply as raw text, with the same null-to-error handling as
        // getIndexedValue.
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        String command = DeviceCommands.getShutdown(item);
        client.getAsync(command, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 result) {
                if (result == null) {
                    onError(new Exception("err"));
                } else {
                    if (callback != null) callback.onSuccess(result.text);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    public static void sendTextRequest(DeviceItem item, String syncMode, final NoOpCallback callback) {
        // Sends syncTime with syncMode and passes the reply through.
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        String command = DeviceCommands.syncTime(item, syncMode);
        client.getAsync(command, callback);
    }

    public static void getStatus(DeviceItem item, final NoOpCallback callback) {
        // Sends getWeatherInfo and leaves the reply to callback.
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        String command = DeviceCommands.getWeatherInfo(item);
        client.getAsync(command, callback);
    }

    public static void getPlayState(DeviceItem item, final NoOpCallback callback) {
        // item and its slaveType must be non-null. The client is chosen from item even when the
        // command is rebuilt with another device's IP.
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        String cmd = DeviceCommands.getAlert(item);
        if (item.slaveType.equals("slave")) {
            DeviceItem slave = DeviceManager.getInstance().findDevice(item.router);
            // If no device is found for item.router, no request is sent and callback is never
            // called, so a caller waiting on it gets nothing.
            if (slave == null) return;
            cmd = DeviceCommands.getAlert(item, slave.ip);
        }
        client.getAsync(cmd, callback);
    }

    public static void setOnOff(DeviceItem item, boolean isOn, final NoOpCallback callback) {
        // Maps the flag to "on" or "off" for setAlarmPreWake, with the same slave rerouting as
        // getPlayState.
        String status = isOn ? "on" : "off";
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        String command = DeviceCommands.setAlarmPreWake(item, status);
        if (item.slaveType.equals("slave")) {
            DeviceItem slave = DeviceManager.getInstance().findDevice(item.router);
            if (slave == null) return;
            command = DeviceCommands.setAlarmPreWake(item, slave.ip, status);
        }
        client.getAsync(command, callback);
    }

    public static void setIntValue(DeviceItem item, int index, final NoOpCallback callback) {
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        // Sends previewAlarmTone with index, with slave rerouting as above.
        String command = DeviceCommands.previewAlarmTone(item, index);
        if (item.slaveType.equals("slave")) {
            DeviceItem slave = DeviceManager.getInstance().findDevice(item.router);
            if (slave == null) return;
            command = DeviceCommands.previewAlarmTone(item, slave.ip, index);
        }
        client.getAsync(command, callback);
    }

    public static void setIndexedValue(DeviceItem item, int volume, final NoOpCallback callback) {
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        // Sends setAlarmVolume with volume, with slave rerouting as above.
        String command = DeviceCommands.setAlarmVolume(item, volume);
        if (item.slaveType.equals("slave")) {
            DeviceItem slave = DeviceManager.getInstance().findDevice(item.router);
            if (slave == null) return;
            command = DeviceCommands.setAlarmVolume(item, slave.ip, volume);
        }
        client.getAsync(command, callback);
    }

    public static void setLevelValue(DeviceItem item, int toneIndex, final NoOpCallback callback) {
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        // Sends setAlarmTone with toneIndex, with slave rerouting as above.
        String command = DeviceCommands.setAlarmTone(item, toneIndex);
        if (item.slaveType.equals("slave")) {
            DeviceItem slave = DeviceManager.getInstance().findDevice(item.router);
            if (slave == null) return;
            command = DeviceCommands.setAlarmTone(item, slave.ip, toneIndex);
        }
        client.getAsync(command, callback);
    }

    public static void sendAction(DeviceItem item, final NoOpCallback callback) {
        // A null item returns without calling callback.
        if (item == null) return;
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        // "action" is the entry requested through getIhomeCfg.
        String command = DeviceCommands.getIhomeCfg(item, "action");
        if (item.slaveType.equals("slave")) {
            DeviceItem slave = DeviceManager.getInstance().findDevice(item.router);
            if (slave == null) return;
            command = DeviceCommands.getIhomeCfg(item, slave.ip, "action");
        }
        client.getAsync(command, callback);
    }

    public static void setTextValue(DeviceItem item, String state, final NoOpCallback callback) {
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        // Sends setIhomeAction with state, with slave rerouting as above.
        String command = DeviceCommands.setIhomeAction(item, state);
        if (item.slaveType.equals("slave")) {
            DeviceItem slave = DeviceManager.getInstance().findDevice(item.router);
            if (slave == null) return;
            command = DeviceCommands.setIhomeAction(item, slave.ip, state);
        }
        client.getAsync(command, callback);
    }

    public static void setFloatValue(DeviceItem item, String hourStr, final NoOpCallback callback) {
        // Parsing happens before any request, so a malformed hourStr throws NumberFormatException
        // to the caller and nothing is sent; "5.5" gives 5.5f.
        float value = Float.parseFloat(hourStr);
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        String command = DeviceCommands.setTimezone(item, value);
        client.getAsync(command, callback);
    }

    public static void setFloatWithFlag(DeviceItem item, int u, boolean isOn, final NoOpCallback callback) {
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        // The value goes through the decimal string: 8 becomes "8" and then 8.0f, the same value
        // the plain cast in the slave branch gives.
        float value = Float.parseFloat(String.valueOf(u));
        String command = DeviceCommands.setTimezone(item, value);
        // The flag is appended to the finished command as :1 or :0.
        if (isOn) command += ":1";
        else command += ":0";
        if (item.slaveType.equals("slave")) {
            DeviceItem slave = DeviceManager.getInstance().findDevice(item.router);
            if (slave == null) return;
            // The suffix is applied again because the command string is rebuilt for the routed IP.
            command = DeviceCommands.setTimezone(item, slave.ip, (float) u);
            if (isOn) command += ":1";
            else command += ":0";
        }
        client.getAsync(command, callback);
    }

    public static void setNamedValue(DeviceItem item, String status, final NoOpCallback callback) {
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        // Sends setLcd with status, with slave rerouting as above.
        String command = DeviceCommands.setLcd(item, status);
        if (item.slaveType.equals("slave")) {
            DeviceItem slave = DeviceManager.getInstance().findDevice(item.router);
            if (slave == null) return;
            command = DeviceCommands.setLcd(item, slave.ip, status);
        }
        client.getAsync(command, callback);
    }

    public static void getDeviceInfo(DeviceItem item, final NoOpCallback callback) {
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        // Reads getLcd, with slave rerouting as above.
        String command = DeviceCommands.getLcd(item);
        if (item.slaveType.equals("slave")) {
            DeviceItem slave = DeviceManager.getInstance().findDevice(item.router);
            if (slave == null) return;
            command = DeviceCommands.getLcd(item, slave.ip);
        }
        client.getAsync(command, callback);
    }

    public static void getNetworkInfo(DeviceItem item, final NoOpCallback callback) {
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        // Reads getCavalierButtonCfg, with slave rerouting as above.
        String command = DeviceCommands.getCavalierButtonCfg(item);
        if (item.slaveType.equals("slave")) {
            DeviceItem slave = DeviceManager.getInstance().findDevice(item.router);
            if (slave == null) return;
            command = DeviceCommands.getCavalierButtonCfg(item, slave.ip);
        }
        client.getAsync(command, callback);
    }

    public static void setNameValue(DeviceItem item, String name, final NoOpCallback callback) {
        final HttpClient2 client = HttpClient2.getClientForDevice(item);
        // Writes name through setCavalierButtonCfg, with slave rerouting as above.
        String command = DeviceCommands.setCavalierButtonCfg(item, name);
        if (item.slaveType.equals("slave")) {
            DeviceItem slave = DeviceManager.getInstance().findDevice(item.router);
            if (slave == null) return;
            command = DeviceCommands.setCavalierButtonCfg(item, slave.ip, name);
        }
        client.getAsync(command, callback);
    }

    // 固件升级：检查 + 设置服务器
    public static void checkFirmwareUpdate(DeviceItem item) {
        // Uses PlainHttpClient whatever the device's security. If the reply contains the first
        // host string in any letter case, every occurrence is replaced with the second, and the
        // whole edited text is sent back through setUpdateServer. Otherwise nothing more is sent.
        String cmd = DeviceCommands.getUpdateServer(item);
        HttpClient2 client = PlainHttpClient.getInstance();
        client.getAsync(cmd, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 result) {
                if (result == null) return;
                AppLogger.info("FIRMWARE-UPDATE","GetUpdateServer Result Data:"+result.text);
                String data = result.text;
                String defaultUrl = "fwupdate.oldvendor.example:8020";
                String newUrl = "s000.newvendor.example:8020";
                if (data.toLowerCase().contains(defaultUrl.toLowerCase())) {
                    // Pattern.quote makes the dots and colon literal, and (?i) matches them in any
                    // letter case.
                    data = data.replaceAll("(?i)" + java.util.regex.Pattern.quote(defaultUrl), newUrl);
                    setUpdateServer(item, data);
                }
            }

            // Failures are ignored.
            @Override
            public void onError(Exception e) {
            }
        });
    }

    private static void setUpdateServer(DeviceItem item, String serverUrlJson) {
        // Sends serverUrlJson through DeviceCommands.setUpdateServer over plain HTTP and only logs
        // the reply.
        String url = DeviceCommands.setUpdateServer(item, serverUrlJson);
        HttpClient2 client = PlainHttpClient.getInstance();
        client.getAsync(url, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 result) {
                if (result == null) return;
                AppLogger.info("FIRMWARE-UPDATE","SetUpdateServer Result Data:"+result.text);
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
            }
        });
    }
}
