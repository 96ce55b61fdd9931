/*
 * Sends each Bluetooth transmitter command to a device as an HTTP request built from the device's
 * ip, and reports back through one BTSpeakerCallback. Queries (history, discovery result, pair
 * status) pass a parsed list or status object to onResult. Commands (delete, start discovery,
 * connect, disconnect) pass a BTCommandResult with status "OK" on success, without reading the
 * response body. Every failure passes a BTCommandResult with status "FAILED" and the matching
 * template constant as command; the presenters compare that command with equals to tell which
 * request it answers. The class has no fields, so one instance can serve any number of calls.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.api;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.http.PlainHttpClient;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTCommandResult;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTDevice;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTStatusResult;
import com.galsaza.view.pagesdevconfig.bt_transmitter.utils.BTResponseParser;

import java.util.List;

public class BTSpeakerHttpApi implements BTSpeakerApi {
    
    // Request templates; command results carry them to tell which request they answer.
    public static final String CMD_GET_HISTORY = "http://%s/httpapi.asp?command=getbthistory";
    /**
     * The %s slot takes the target device's address. The methods below repeat these template
     * strings literally instead of formatting the constants, so a change to a template must be
     * made in both places.
     */
    public static final String CMD_DEL_HISTORY = "http://%s/httpapi.asp?command=delbthistory:%s";
    /**
     * The %d slot takes an integer; startDiscovery always fills it with 3.
     */
    public static final String CMD_START_DISCOVERY = "http://%s/httpapi.asp?command=startbtdiscovery:%d";
    public static final String CMD_DISCOVERY_RESULT = "http://%s/httpapi.asp?command=getbtdiscoveryresult";
    /**
     * Connect and disconnect both put the item's address in the %s slot.
     */
    public static final String CMD_CONNECT = "http://%s/httpapi.asp?command=connectbta2dpsynk:%s";
    public static final String CMD_DISCONNECT = "http://%s/httpapi.asp?command=disconnectbta2dpsynk:%s";
    public static final String CMD_PAIR_STATUS = "http://%s/httpapi.asp?command=getbtpairstatus";
    
    @Override
    public void getHistory(final DeviceItem device, final BTDevice item, final BTSpeakerCallback callback) {
        // device must be non-null because device.ip is read while building the request.
        String req = String.format("http://%s/httpapi.asp?command=getbthistory", device.ip);
        
        NoOpCallback cb = new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                // The parsed history reaches onResult as a List. The presenters handle it in their
                // final else branch, which treats any value that is neither a command result nor a
                // status result as list data.
                List<BTDevice> list = BTResponseParser.parseHistory(response.text);
                callback.onResult(list);
            }
            
            @Override
            public void onError(Exception e) {
                BTCommandResult result = new BTCommandResult();
                // The command field carries the template constant so the presenter's onError can
                // match this failure by string equality.
                result.status = "FAILED";
                result.command = CMD_GET_HISTORY;
                callback.onError(result, e);
            }
        };
        
        PlainHttpClient.getInstance().getAsync(req, cb);
    }
    
    @Override
    public void deleteHistory(final DeviceItem device, final BTDevice item, final BTSpeakerCallback callback) {
        // Unlike the query methods, this one reads item.address, so item must be non-null here.
        String req = String.format("http://%s/httpapi.asp?command=delbthistory:%s", device.ip, item.address);
        
        NoOpCallback cb = new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                // Success is reported from the HTTP outcome alone; response.text is not examined,
                // so a reply from the device reporting failure still counts as "OK".
                BTCommandResult result = new BTCommandResult();
                result.status = "OK";
                result.command = CMD_DEL_HISTORY;
                callback.onResult(result);
            }
            
            @Override
            public void onError(Exception e) {
                BTCommandResult result = new BTCommandResult();
                result.status = "FAILED";
                result.command = CMD_DEL_HISTORY;
                callback.onError(result, e);
            }
        };
        
        PlainHttpClient.getInstance().getAsync(req, cb);
    }
    
    @Override
    public void startDiscovery(final DeviceItem device, final BTDevice item, final BTSpeakerCallback callback) {
        // The discovery argument is fixed at 3; callers cannot change it through this method.
        String req = String.format("http://%s/httpapi.asp?command=startbtdiscovery:%d", device.ip, 3);
        
        NoOpCallback cb = new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                BTCommandResult result = new BTCommandResult();
                result.status = "OK";
                result.command = CMD_START_DISCOVERY;
                callback.onResult(result);
            }
            
            @Override
            public void onError(Exception e) {
                BTCommandResult result = new BTCommandResult();
                result.status = "FAILED";
                result.command = CMD_START_DISCOVERY;
                callback.onError(result, e);
            }
        };
        
        PlainHttpClient.getInstance().getAsync(req, cb);
    }
    
    @Override
    public void getDiscoveryResult(final DeviceItem device, final BTDevice item, final BTSpeakerCallback callback) {
        String req = String.format("http://%s/httpapi.asp?command=getbtdiscoveryresult", device.ip);
        
        NoOpCallback cb = new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                // The discovery reply is read with the same parseHistory parser as the history
                // reply, so both replies must have the same format.
                List<BTDevice> list = BTResponseParser.parseHistory(response.text);
                callback.onResult(list);
            }
            
            @Override
            public void onError(Exception e) {
                BTCommandResult result = new BTCommandResult();
                result.status = "FAILED";
                result.command = CMD_DISCOVERY_RESULT;
                callback.onError(result, e);
            }
        };
        
        PlainHttpClient.getInstance().getAsync(req, cb);
    }
    
    @Override
    public void connect(final DeviceItem device, final BTDevice item, final BTSpeakerCallback callback) {
        // The address of the target item is put into the request, so item must be non-null.
        String req = String.format("http://%s/httpapi.asp?command=connectbta2dpsynk:%s", device.ip, item.address);
        
        NoOpCallback cb = new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                BTCommandResult result = new BTCommandResult();
                result.status = "OK";
                result.command = CMD_CONNECT;
                callback.onResult(result);
            }
            
            @Override
            public void onError(Exception e) {
                BTCommandResult result = new BTCommandResult();
                result.status = "FAILED";
                result.command = CMD_CONNECT;
                callback.onError(result, e);
            }
        };
        
        PlainHttpClient.getInstance().getAsync(req, cb);
    }
    
    @Override
    public void disconnect(final DeviceItem device, final BTDevice item, final BTSpeakerCallback callback) {
        // Like connect, this reads item.address, so item must be non-null.
        String req = String.format("http://%s/httpapi.asp?command=disconnectbta2dpsynk:%s", device.ip, item.address);
        
        NoOpCallback cb = new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                BTCommandResult result = new BTCommandResult();
                result.status = "OK";
                result.command = CMD_DISCONNECT;
                callback.onResult(result);
            }
            
            @Override
            public void onError(Exception e) {
                BTCommandResult result = new BTCommandResult();
                result.status = "FAILED";
                result.command = CMD_DISCONNECT;
                callback.onError(result, e);
            }
        };
        
        PlainHttpClient.getInstance().getAsync(req, cb);
    }
    
    @Override
    public void getPairStatus(final DeviceItem device, final BTDevice item, final BTSpeakerCallback callback) {
        String req = String.format("http://%s/httpapi.asp?command=getbtpairstatus", device.ip);
        
        NoOpCallback cb = new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                // The parsed BTStatusResult goes to onResult, where the presenters branch on its
                // status field to keep polling or stop.
                BTStatusResult list = BTResponseParser.parseStatus(response.text);
                callback.onResult(list);
            }
            
            @Override
            public void onError(Exception e) {
                BTCommandResult result = new BTCommandResult();
                result.status = "FAILED";
                result.command = CMD_PAIR_STATUS;
                callback.onError(result, e);
            }
        };
        
        PlainHttpClient.getInstance().getAsync(req, cb);
    }
    
}
