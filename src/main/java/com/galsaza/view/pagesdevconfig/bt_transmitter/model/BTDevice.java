package com.galsaza.view.pagesdevconfig.bt_transmitter.model;

import java.io.Serializable;

/** A Bluetooth speaker the transmitter knows or sees: its name, address and whether it plays now. */
public class BTDevice implements Serializable {
    public String name;
    public String address;
    public boolean connected;
}
