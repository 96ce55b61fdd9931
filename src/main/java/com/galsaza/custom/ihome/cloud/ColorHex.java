/*
 * Converts a packed color int to six lowercase hex digits for red, green and blue, ignoring alpha.
 */
package com.galsaza.custom.ihome.cloud;

import android.graphics.Color;

public class ColorHex {

    public static String colorToHex(int colorId) {
        StringBuffer sb = new StringBuffer();

        String red = Integer.toHexString(Color.red(colorId));
        String green = Integer.toHexString(Color.green(colorId));
        String blue = Integer.toHexString(Color.blue(colorId));

        // Pads one-digit channels: red 10 gives "a", padded to "0a", keeping the result at six
        // characters.
        if (red.length() == 1) {
            red = "0" + red;
        }
        if (green.length() == 1) {
            green = "0" + green;
        }
        if (blue.length() == 1) {
            blue = "0" + blue;
        }

        return sb.append(red).append(green).append(blue).toString();
    }
}
