/*
 * Shows the three language strings in a plain list and reports the tapped row's index to the
 * ChoiceListener given at construction. The dialog is dismissed before the listener runs, so the
 * listener need not close it.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galsaza.cavalier.R;

/**
 * Picks the language Alexa speaks on the speaker, from the three the speaker offers (positions 0
 * to 2 in this order).
 */
public class ChoiceDialog extends Dialog {

    public ChoiceDialog(Context context, final ChoiceListener listener) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dlg_list);
        // Array order sets the positions: tapping the second string reports 1.
        String[] choices = {
                context.getString(R.string.choose_alexa_language_1),
                context.getString(R.string.choose_alexa_language_2),
                context.getString(R.string.choose_alexa_language_3)};
        ListView list = (ListView) findViewById(R.id.dlg_list);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, choices));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // position is the row index, 0 to 2, in the order of choices.
                listener.onSelected(position);
            }
        });
    }
}
