/*
 * Holds one browse entry: its type, display text, URL, key, guide id, image URL and child entries.
 * Each field starts as an empty string or an empty list.
 */
package com.galsaza.tunein.browse;

import java.util.ArrayList;
import java.util.List;

public class BrowseItem {
    public String itemType = "";
    public String text = "";            //Item text
    public String url = "";
    public String key = "";
    public String guideId = "";
    public String imageUrl = "";
    public List<BrowseItem> children = new ArrayList<BrowseItem>();

    @Override
    public String toString() {
        // Prints each field and the number of children rather than the children themselves.
        String string = "TuneRadioItem ["
                + "type=" + itemType
                + ", text=" + text
                + ", URL=" + url
                + ", key=" + key
                + ", guide_id=" + guideId
                + ", image=" + imageUrl
                + " , audioList.size=" + children.size()
                + " ]";
        return string;
    }
}
