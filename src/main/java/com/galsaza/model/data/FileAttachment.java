/*
 * Serializable holder for an attachment's name, url and raw bytes; data starts null.
 */
package com.galsaza.model.data;

import java.io.Serializable;

public class FileAttachment implements Serializable {

    public String name = "";
    public String url = "";
    public byte[] data;

    public FileAttachment() {
    }

}
