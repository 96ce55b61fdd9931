/*
 * Holds one helpdesk ticket field as ZendeskClient.parseTicketField reads it: the numeric id, the
 * title and the selectable options, plus url, type and raw title when the JSON has them. Until a
 * setter runs, each field keeps its Java default of 0 or null.
 */
package com.galsaza.feedback.ticket;

import java.util.List;

public class TicketField {
    private String url;
    private int id;
    private String type;
    private String title;
    private String rawTitle;
    /**
     * Stays null if parsing stopped before the custom_field_options array was read; otherwise it
     * is a list, possibly empty.
     */
    private List<TicketFieldOption> options;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setRawTitle(String rawTitle) {
        this.rawTitle = rawTitle;
    }

    public void setOptions(List<TicketFieldOption> options) {
        this.options = options;
    }

    public List<TicketFieldOption> getOptions() {
        return options;
    }
}
