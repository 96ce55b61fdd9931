/*
 * Lists the names of the given ticket field options in order and, on a tap, passes the option at
 * the same position to the ItemSelectListener. Nothing here dismisses the dialog after a pick, so
 * the listener must close it if needed. Taps before a listener is set are ignored.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galsaza.cavalier.R;
import com.galsaza.feedback.ticket.TicketFieldOption;
import com.galsaza.view.pagesdevcenter.local.RequestFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one option of a helpdesk ticket field (the issue type), by name.
 */
public class IssueDialog extends Dialog {
    private RequestFragment.ItemSelectListener listener;

    public IssueDialog(Context context, final List<TicketFieldOption> options) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dlg_list);
        // Names are copied in option order, so row i always matches options.get(i).
        List<String> names = new ArrayList<>();
        for (TicketFieldOption option : options) {
            names.add(option.getName());
        }
        ListView list = (ListView) findViewById(R.id.dlg_list);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // options is read at tap time; the rows were built from names, so later
                    // changes to this list alter which option a tap returns but not what the rows
                    // show.
                    listener.onItemSelected(options.get(position));
                }
            }
        });
    }

    public void setItemSelectListener(RequestFragment.ItemSelectListener listener) {
        this.listener = listener;
    }
}
