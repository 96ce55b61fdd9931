/*
 * Outcome holder: a success flag defaulting to false and an empty message.
 */
package com.galsaza.model.data.event;

public class Result {

    public boolean success = false;
    public String message = "";

    public Result() {
    }

}
