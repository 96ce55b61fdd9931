package com.galsaza.view.pagesdevconfig.bt_transmitter.model;

/** How a command ended ("OK" or "FAILED") and which command template it was. */
public class BTCommandResult {
    public String status;
    public String command;
}
