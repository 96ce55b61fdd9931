/*
 * Converts a resolved BonjourService into a BonjourDevice by reading its TXT records at fixed
 * positions. It then builds an SSDP search response for that device and hands it to the running
 * UPnP service's Router as though it had arrived from the device's apc_ip. The response's LOCATION
 * header points the UPnP stack at the device's description.xml. A single ReentrantLock guards
 * parseService and the launch of the sending thread.
 */
package com.galsaza.service.online_service.discovery;

import com.github.druk.rxdnssd.BonjourService;
import com.galsaza.app.WAApplication;
import com.galsaza.service.online_service.model.BonjourDevice;
import com.galsaza.utils.WifiUtils;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.concurrent.locks.ReentrantLock;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.transport.Router;
import org.teleal.cling.transport.impl.DatagramProcessorImpl;
import org.teleal.cling.transport.spi.DatagramProcessor;

public class UpnpSearchResponder
{
    private static UpnpSearchResponder instance;

    private UpnpSearchResponder() {
    }

    public static UpnpSearchResponder getInstance() {
        if (instance == null) {
            instance = new UpnpSearchResponder();
        }
        return instance;
    }

    /**
     * In sendSearchResponse the lock only covers starting the thread, not the work the thread
     * does.
     */
    private ReentrantLock lock = new ReentrantLock();


    public BonjourDevice parseService(BonjourService bonjourService) {
        lock.lock();
        try {
        BonjourDevice deviceInfo = new BonjourDevice();
        // A null service yields an empty device, not null, so callers' null checks never see null
        // from this method.
        if (bonjourService == null) {
            return deviceInfo;
        }

        // TXT records arrive as "{apc_ip=..., eth_ip=..., bind_port=...}"
        String text = String.valueOf(bonjourService.getTxtRecords());
        text = text.replaceAll("\\{", "");
        text = text.replaceAll("\\}", "");
        // Keys are matched only by position: apc_ip in slot 0, eth_ip in slot 1, bind_port in slot
        // 2. A key in another slot leaves its field unset. Later slots keep a leading space, which
        // the indexOf-plus-substring step skips, so " eth_ip=X" yields "X".
        String[] aryText = text.split(",");

        int index = -1;
        String bindIP = null;
        index = aryText.length > 0 ? aryText[0].indexOf("apc_ip=") : -1;
        if (index >= 0) {
            // When connected to the speaker's access point, apcIp becomes the configured hotspot
            // address and the TXT value is ignored.
            if(WifiUtils.isSpeakerApConnected()){
                bindIP = config.AppConfig.hotspotAddress;
                deviceInfo.bindInfo.apcIp = bindIP;
            } else
                bindIP = aryText[0].substring(index + "apc_ip=".length());
            deviceInfo.bindInfo.apcIp = bindIP;
        }


        index = aryText.length > 1 ? aryText[1].indexOf("eth_ip=") : -1;
        if (index >= 0) {
            bindIP = aryText[1].substring(index + "eth_ip=".length());
            deviceInfo.bindInfo.ethIp = bindIP;
        }


        index = aryText.length > 2 ? aryText[2].indexOf("bind_port=") : -1;
        if (index >= 0) {
            // The port is stored as unvalidated text.
            bindIP = aryText[2].substring(index + "bind_port=".length());
            deviceInfo.bindInfo.bindPort = bindIP;
        }

        if (bonjourService.getServiceName() != null) {
            deviceInfo.serviceName = bonjourService.getServiceName().trim();
        }
        deviceInfo.regType = bonjourService.getRegType();
        // sourceIp is set only when an IPv4 address was resolved.
        if (bonjourService.getInet4Address() != null) {
            deviceInfo.sourceIp = bonjourService.getInet4Address().getHostAddress();
        }
        deviceInfo.port = bonjourService.getPort();

        return deviceInfo;
        } finally {
            lock.unlock();
        }
    }

    // Builds an SSDP search response pointing at the device's description.xml.
    private String buildSearchResponse(BonjourDevice deviceInfo) {
        // apcIp and bindPort are concatenated as-is, so if either was never parsed the LOCATION
        // URL contains "null".
        StringBuffer httpRsp = new StringBuffer();
        httpRsp.append("HTTP/1.1 200 OK\r\n")
                .append("CACHE-CONTROL: max-age=1800\r\n")
                .append("LOCATION: http://" + deviceInfo.bindInfo.apcIp + ":" + deviceInfo.bindInfo.bindPort + "/description.xml\r\n")
                .append("SERVER: Linux/2.6.21 HTTPS 1.0\r\n")
                .append("ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n")
                .append("USN: " + deviceInfo.serviceName + "::urn:schemas-upnp-org:device:MediaRenderer:1\r\n")
                .append("\r\n");

        return httpRsp.toString();
    }

    public void sendSearchResponse(final BonjourDevice deviceInfo) {
        /** Feeds a search response for the device into the local UPnP router as if it had been received. **/
        lock.lock();
        // A new thread is started per call; it returns quietly if the service holder, the service
        // or its router is null.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (WAApplication.instance.upnpService == null)
                    return;
                UpnpService upService = WAApplication.instance.upnpService.get();
                if (upService == null)
                    return;
                Router route = upService.getRouter();
                if (route == null)
                    return;
                int msgLen = 0;
                String replyMessage = buildSearchResponse(deviceInfo);
                // The length is counted in bytes of the default charset, which is what the packet
                // needs, not in characters.
                msgLen = replyMessage.getBytes().length;

                DatagramPacket dp = null;
                dp = new DatagramPacket(replyMessage.getBytes(), msgLen);

                DatagramProcessor datagramProcessor = new DatagramProcessorImpl();
                try {

                    // The datagram is attributed to apcIp; resolution failures and parse errors,
                    // including AssertionError, are printed and swallowed, so nothing reaches the
                    // router.
                    IncomingDatagramMessage ucMsg = datagramProcessor.read(InetAddress.getByName(deviceInfo.bindInfo.apcIp), dp);
                    route.received(ucMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (AssertionError assertError) {
                    assertError.printStackTrace();
                }
            }
        });
        thread.start();
        // Released right after start, without waiting for the thread to finish.
        lock.unlock();

    }

}
