/*
 * Builds request URLs for a radio content API and its live and on-demand stream hosts by
 * formatting an access token, ids and paging values into fixed templates. Each method only formats
 * its arguments into a string and makes no request.
 */
package com.galsaza.auth;

public class QingtingUrls {

    public static final String categoriesUrl(String accessToken) {
        return String.format("http://api.open.qingting.fm/v6/media/categories?access_token=%s", accessToken);
    }

    public static final String categoryUrl(String accessToken) {
        // The category id in this path is fixed at 5 rather than taken from a parameter, so only
        // the token varies.
        return String.format("http://api.open.qingting.fm/v6/media/categories/%s/?access_token=%s", 5L, accessToken);
    }

    /**
     * offset fills the curpage segment and count the pagesize segment, so offset 2 with count 20
     * yields .../curpage/2/pagesize/20.
     */
    public static final String categoryChannelsUrl(String accessToken, long cid, int offset, int count) {
        return String.format("http://api.open.qingting.fm/v6/media/categories/%d/channels/order/0/curpage/%d/pagesize/%d?access_token=%s",
                cid, offset, count, accessToken);
    }

    public static final String channelOnDemandProgramsUrl(String accessToken, long cid, int offset, int count){
        // The channel id is turned into a string first and formatted with %s, so 386 still gives
        // /channelondemands/386/.
        return String.format("http://api.open.qingting.fm/v6/media/channelondemands/%s/programs/curpage/%d/pagesize/%d?access_token=%s",
                cid+"", offset, count, accessToken);
    }

    public static final String billboardChannelsUrl(String accessToken) {
        return String.format("http://api.open.qingting.fm/v6/media/recommends/billboards/channellives?access_token=%s", accessToken);
    }

    public static final String categoryAttrChannelsUrl(String accessToken, long attr, int offset, int count) {
        // The category id is again fixed at 5; attr, offset and count fill the later numeric
        // segments in that order.
        return String.format("http://api.open.qingting.fm/v6/media/categories/%d/channels/order/0/attr/%d/.../curpage/%d/pagesize/%d?access_token=%s",
                5L, attr, offset, count, accessToken);
    }

    /**
     * Stream URLs take no access token, only the device id as a query parameter.
     */
    public static final String liveStreamUrl(String cid, String deviceId) {
        return String.format("http://hls.qingting.fm/live/%s.m3u8?deviceid=%s", cid, deviceId);
    }

    public static final String onDemandUrl(String orderId, String deviceId) {
        return String.format("http://od.qingting.fm/%s?deviceid=%s", orderId, deviceId);
    }

    public static final String searchUrl(String key, String type, String accessToken) {
        return String.format("http://api.open.qingting.fm/search/%s/type/%s?access_token=%s", key, type, accessToken);
    }

    public static final String programUrl(long cid, String accessToken) {
        return String.format("http://api.open.qingting.fm/v6/media/programs/%d?access_token=%s", cid, accessToken);
    }

    public static final String accessUrl() {
        return "http://api.open.qingting.fm/access?&grant_type=client_credentials";
    }
}
