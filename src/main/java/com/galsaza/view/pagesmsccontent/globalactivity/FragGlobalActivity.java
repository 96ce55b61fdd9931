/*
 * Shows a plain list of the current speaker's input sources and sends the picked one to the
 * speaker. onCreate filters the music-source menu into inputs and titles, both kept in the same
 * order. The click listener turns the chosen entry's tag into a switchMode request through
 * switchInput, then closes the page.
 */
package com.galsaza.view.pagesmsccontent.globalactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SavedSource;
import com.galsaza.model.menu.MusicSourceManager;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.NoOpCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the global build, chosen by the FRAGMENT_TYPE extra. Type 1 lists the current
 * speaker's inputs (line-in, Bluetooth, USB ...); picking one switches the speaker to it
 * ("switchMode:<input>") and closes the page.
 */
public class FragGlobalActivity extends Activity {

    public static final String FRAGMENT_TYPE = "FRAGMENT_TYPE";

    /**
     * Filled in onCreate in step with the adapter's titles, so a list position indexes both.
     */
    private final List<SavedSource> inputs = new ArrayList<SavedSource>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, so the page closes at once unless type 1 was asked for.
        if (getIntent().getIntExtra(FRAGMENT_TYPE, 0) != 1) {
            finish();
            return;
        }
        List<SavedSource> menu = MusicSourceManager.getInstance().buildPlmMenu();
        List<String> titles = new ArrayList<String>();
        // A null menu leaves both lists empty, and the page shows an empty list.
        if (menu != null) {
            for (SavedSource item : menu) {
                if (item.itemType == SavedSource.ItemType.TYPE_PLM_SWITCHMODE_GROUP) {
                    inputs.add(item);
                    titles.add(item.title);
                }
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every "plm_" in the tag is removed, e.g. "plm_usb" becomes "usb" and the request
                // ends in "switchMode:usb". The page closes without waiting for the reply.
                switchInput(inputs.get(position).getTag().replace("plm_", ""));
                finish();
            }
        });
        setContentView(listView);
    }

    private void switchInput(String input) {
        DeviceItem device = WAApplication.instance.currentDevice;
        // With no current speaker, nothing is sent.
        if (device == null)
            return;
        // The reply is ignored, so a failed switch goes unnoticed here.
        HttpClient2.getClientForDevice(device).getAsync(HttpClient2.getBaseUrl(device) + "switchMode:" + input, new NoOpCallback());
    }
}
