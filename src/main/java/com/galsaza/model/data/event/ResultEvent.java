/*
 * Serializable event whose EventType is fixed at construction; its Result stays null until
 * setResult is called.
 */
package com.galsaza.model.data.event;

import java.io.Serializable;

public class ResultEvent implements Serializable {

    EventType type;
    Result result;

    public ResultEvent(EventType type) {
        this.type = type;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public EventType getType() {
        return type;
    }

}
