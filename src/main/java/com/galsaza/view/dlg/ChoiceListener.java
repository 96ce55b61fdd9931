package com.galsaza.view.dlg;

/**
 * Receives the position picked in a ChoiceDialog.
 */
public interface ChoiceListener {
    void onSelected(int which);
}
