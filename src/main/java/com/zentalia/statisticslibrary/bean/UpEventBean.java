package com.zentalia.statisticslibrary.bean;

import java.util.List;
import java.util.UUID;

/**
 * The body of a put to the event stream: the stream's name and the records, each Base64 data
 * with a partition key.
 */
public class UpEventBean {
    private String StreamName;
    private List<RecordsBean> Records;

    public UpEventBean(String streamName) {
        this.StreamName = streamName;
    }

    public void setRecords(List<RecordsBean> records) {
        this.Records = records;
    }

    public static class RecordsBean {
        private String Data;
        // Each record gets its own key, so the stream spreads them over its shards.
        private String PartitionKey = UUID.randomUUID().toString();

        public void setData(String data) {
            this.Data = data;
        }
    }
}
