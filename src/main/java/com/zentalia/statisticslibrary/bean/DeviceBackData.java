/*
 * Holds the statistics service's registration reply as three nested classes mirroring its JSON,
 * with getters only. DataBean is also written and read back through Gson in ToolUtils, which
 * matches fields by name, so its field names double as the stored keys. Renaming one, such as
 * content_type or amz_target, leaves that value null when it is read.
 */
package com.zentalia.statisticslibrary.bean;

/**
 * The statistics service's answer to a device registration: the settings for sending events to
 * its event stream ({"api":{"data":{...}}}).
 */
public class DeviceBackData {
    private ApiBean api;

    public ApiBean getApi() {
        return api;
    }

    /**
     * Any level can be missing in a reply, so callers check getApi and getData for null, as
     * reGetAwsMsg does.
     */
    public static class ApiBean {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private String endpoint;
            private String streamname;
            private String content_type;
            private String id;
            private String cert;
            private String service;
            private String region;
            private String amz_target;
            private String token;

            public String getEndpoint() {
                return endpoint;
            }

            public String getStreamname() {
                return streamname;
            }

            public String getContent_type() {
                return content_type;
            }

            public String getId() {
                return id;
            }

            public String getCert() {
                return cert;
            }

            public String getService() {
                return service;
            }

            public String getRegion() {
                return region;
            }

            public String getAmz_target() {
                return amz_target;
            }

            public String getToken() {
                return token;
            }
        }
    }
}
