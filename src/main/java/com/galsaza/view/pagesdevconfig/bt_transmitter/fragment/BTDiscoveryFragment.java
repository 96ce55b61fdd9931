/*
 * Shows the speakers the transmitter finds and connects a tapped one, as the view half of
 * BTDiscoveryPresenter. Clicks go to the presenter with the app's selected speaker, and the
 * presenter calls back the show/hide methods and showDiscoveryResult. A search starts as soon as
 * the view is created and again on each tap of R.id.vmore. Each result replaces the devices list,
 * and taps index into it by row position, so rows and devices must stay in the same order.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.fragment;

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
import com.galsaza.view.pagesdevconfig.bt_transmitter.presenter.BTDiscoveryPresenter;
import com.galsaza.view.pagesdevconfig.bt_transmitter.view.BTDiscoveryView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth speakers near the speaker: the page searches when it opens and on "search"; a tap
 * connects one.
 */
public class BTDiscoveryFragment extends Fragment implements BTDiscoveryView {

    /**
     * Replaced by showDiscoveryResult, so row positions in listView match the indexes here.
     */
    private List<BTDevice> devices = new ArrayList<BTDevice>();
    /**
     * Created with the fragment, so one presenter serves this instance across any re-creation of
     * its view.
     */
    private final BTDiscoveryPresenter presenter = new BTDiscoveryPresenter(this);
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_bt_speakers, container, false);
        listView = (ListView) root.findViewById(R.id.vlist);
        root.findViewById(R.id.vmore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null item means the search targets no particular device.
                presenter.startDiscovery(WAApplication.instance.selectedDevice, null);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is a valid index only because the adapter's rows were built from
                // this same list, in order.
                presenter.connect(WAApplication.instance.selectedDevice, devices.get(position));
            }
        });
        presenter.startDiscovery(WAApplication.instance.selectedDevice, null);
        return root;
    }

    @Override
    public void showLoading() {
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
    }

    @Override
    public void hideLoading() {
        WAApplication.instance.showLoading(getActivity(), false, null);
    }

    /**
     * There is no separate scanning indicator, but hideScanning still clears the loading
     * indicator.
     */
    @Override
    public void showScanning() {
    }

    @Override
    public void hideScanning() {
        hideLoading();
    }

    @Override
    public void showConnecting() {
        showLoading();
    }

    @Override
    public void hideConnecting() {
        hideLoading();
    }

    @Override
    public void showPairing() {
    }

    @Override
    public void showConnected() {
        WAApplication.instance.showToast(getActivity(), true, getString(R.string.bt_connect_ok));
    }

    @Override
    public void showConnectFailed() {
        WAApplication.instance.showToast(getActivity(), true, getString(R.string.bt_connect_failed));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void showDiscoveryResult(Object list) {
        // A result that arrives after the fragment has detached is dropped, because the adapter
        // needs the activity as its context.
        if (getActivity() == null) {
            return;
        }
        // This is an unchecked cast: if the presenter passes anything but a List of BTDevice, the
        // loop below throws ClassCastException.
        devices = (List<BTDevice>) list;
        List<String> rows = new ArrayList<String>();
        for (BTDevice device : devices) {
            rows.add(device.name);
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }
}
