/*
 * Lower-cases a model string, removes every occurrence of a fixed substring, and strips one
 * leading dot or dash when longer than one character; null yields a fixed default.
 */
package com.galsaza.firmware;

public class ModelNameUtils {

    public static String normalizeModelName(String model) {
        if (model == null) return "10.10.10";

        String mModel = model.toLowerCase();
        if (mModel.contains("wiimu")) {
            mModel = mModel.replace("wiimu", "");
        }
        if (mModel.length() > 1) {
            if (mModel.startsWith(".") || mModel.startsWith("-")) {
                mModel = mModel.substring(1);
            }
        }
        return mModel;
    }
}
