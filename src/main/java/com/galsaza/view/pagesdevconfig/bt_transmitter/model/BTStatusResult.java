package com.galsaza.view.pagesdevconfig.bt_transmitter.model;

/** The pairing state, one of BTStatusCodes.BTStatus's values. */
public class BTStatusResult {
    public int status;
}
