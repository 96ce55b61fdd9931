/*
 * One selectable choice of a TicketField, filled from one entry of custom_field_options with its
 * id, name, raw name and value. The getters return 0 or null until the matching setter has run.
 */
package com.galsaza.feedback.ticket;

public class TicketFieldOption {
    private int id;
    private String name;
    private String rawName;
    private String value;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRawName(String rawName) {
        this.rawName = rawName;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
