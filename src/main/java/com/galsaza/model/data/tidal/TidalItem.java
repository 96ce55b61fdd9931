/*
 * TidalConverter subtype adding no fields; its constructor only runs the inherited defaults.
 */
package com.galsaza.model.data.tidal;

import com.galsaza.model.data.TidalConverter;

public class TidalItem extends TidalConverter {

    public TidalItem() {
    }
}
