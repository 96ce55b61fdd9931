package com.galsaza.model.action;

/**
 * Names what happened, e.g. "Action_Device_Added".
 */
public class ActionInfo {
    public String action = "";
}
