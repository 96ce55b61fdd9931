/*
 * Lists the transmitter's paired speakers and lets the user connect, disconnect or delete one, as
 * the view half of BTHistoryPresenter. The rows come from history, which setHistory may seed
 * before the view exists and showHistory replaces when the presenter reports. showList rebuilds
 * the rows from history and marks the connected one. A row tap opens an options menu whose choice
 * goes to the presenter with the app's selected speaker. reloadHistory asks the presenter to fetch
 * the list again. R.id.vmore opens BTDiscoveryFragment in R.id.frmlayout_bt.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTDevice;
import com.galsaza.view.pagesdevconfig.bt_transmitter.presenter.BTHistoryPresenter;
import com.galsaza.view.pagesdevconfig.bt_transmitter.view.BTHistoryView;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The Bluetooth speakers the speaker's transmitter paired with: a tap offers connect (or
 * disconnect) and delete; "search" opens the discovery page.
 */
public class BTHistoryFragment extends Fragment implements BTHistoryView {

    private ArrayList<BTDevice> history = new ArrayList<BTDevice>();
    private final BTHistoryPresenter presenter = new BTHistoryPresenter(this);
    private ListView listView;

    public void setHistory(ArrayList<BTDevice> history) {
        // A null list keeps the current one, so history is never null here.
        if (history != null) this.history = history;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_bt_speakers, container, false);
        listView = (ListView) root.findViewById(R.id.vlist);
        root.findViewById(R.id.vmore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.replaceFragment(getActivity(), R.id.frmlayout_bt, new BTDiscoveryFragment(), true);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes history directly, since showList builds the rows from it in
                // the same order.
                showOptions(history.get(position));
            }
        });
        showList();
        return root;
    }

    private void showOptions(final BTDevice item) {
        // Option 0 is connect or disconnect, depending on the device's current state, and option 1
        // is always delete; the click handler below relies on this order.
        String[] options = {getString(item.connected ? R.string.bt_disconnect : R.string.bt_connect), getString(R.string.bt_delete)};
        new AlertDialog.Builder(getActivity()).setTitle(item.name).setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only delete shows the loading indicator before calling the presenter.
                if (which == 1) {
                    showLoading();
                    presenter.deleteHistory(WAApplication.instance.selectedDevice, item);
                } else if (item.connected) {
                    presenter.disconnect(WAApplication.instance.selectedDevice, item);
                } else {
                    presenter.connect(WAApplication.instance.selectedDevice, item);
                }
            }
        }).show();
    }

    private void showList() {
        List<String> rows = new ArrayList<String>();
        for (BTDevice device : history) {
            // A connected device's row uses the bt_connected format string, with the name as its
            // argument.
            rows.add(device.connected ? getString(R.string.bt_connected, device.name) : device.name);
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void showLoading() {
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
    }

    @Override
    public void hideLoading() {
        WAApplication.instance.showLoading(getActivity(), false, null);
    }

    @Override
    public void showDisconnecting() {
        showLoading();
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void reloadHistory() {
        // Loads the list again with no target device.
        presenter.loadHistory(WAApplication.instance.selectedDevice, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void showHistory(Object list) {
        // The list is copied into a new ArrayList, so later changes to the caller's list don't
        // alter the rows; the cast assumes a List of BTDevice.
        history = new ArrayList<BTDevice>((List<BTDevice>) list);
        // When the fragment is not attached, the list is only stored, and the next onCreateView
        // shows it.
        if (isAdded()) showList();
    }
}
