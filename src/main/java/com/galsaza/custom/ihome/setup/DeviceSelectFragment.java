/*
 * Lets the user pick a speaker model from a two-entry grid before connecting. Every resume checks
 * whether location services are on and shows either the picker or a panel whose button opens
 * system location settings. The grid's DeviceAdapter keeps the selected position, starting at 0,
 * and Done passes the SpeakerItem at that position into ConnectStepFragment. The Wi-Fi hint text
 * opens a support web page.
 */
package com.galsaza.custom.ihome.setup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.data.SpeakerItem;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.utils.HtmlUtils;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class DeviceSelectFragment extends BaseFragment {
    private View rootView;
    private GridView deviceGrid;
    private Button addDeviceButton;

    private TextView gpsHintText;
    private TextView wifiHintText;
    private TextView titleText;

    /**
     * Two panels that take turns on screen, switched by refreshGpsState: the GPS prompt and the
     * device picker.
     */
    private View gpsRequiredLayout;
    private View gpsAllowedLayout;
    private Button gpsButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_connect_start, null);
            initViews();
            setBackIcon(rootView, R.drawable.global_back1_ihome);
            setBackVisible(rootView, true);
            setTitle(rootView, WAApplication.instance.getString(R.string.DEVICE_SELECTION));
            bindListeners();
        }
        return rootView;
    }

    private void initViews() {
        gpsAllowedLayout = rootView.findViewById(R.id.rl_select);
        gpsRequiredLayout = rootView.findViewById(R.id.rl_gps);
        gpsButton = (Button) rootView.findViewById(R.id.btn_gps);
        gpsHintText = (TextView) rootView.findViewById(R.id.tv_gps_hint);

        deviceGrid = (GridView) rootView.findViewById(R.id.vgrid_device);
        addDeviceButton = (Button) rootView.findViewById(R.id.btn_dev_add);
        titleText = (TextView) rootView.findViewById(R.id.tvhint1);
        wifiHintText = (TextView) rootView.findViewById(R.id.tv_wifi_hint);

        TextViewUtils.setText(addDeviceButton, getString(R.string.global_done).toUpperCase());
        TextViewUtils.setText(gpsButton, getString(R.string.action_settings).toUpperCase());

        TextViewUtils.setText(titleText, getString(R.string.ihome_ezlink_txt_047));
        gpsHintText.setText("Please turn on GPS in your phone settings first, then return to this app.");
        wifiHintText.setText(Html.fromHtml(HtmlUtils.getWifiHintHtml()));

        // The list order fixes the mapping: position 0 holds type 0 and position 1 holds type 1.
        // The adapter starts with position 0 selected, so pressing Done without tapping a tile
        // picks the first entry.
        List<SpeakerItem> deviceList = new ArrayList<SpeakerItem>();
        deviceList.add(new SpeakerItem(0, R.mipmap.selectdevice_001, "Maverick"));
        deviceList.add(new SpeakerItem(1, R.mipmap.selectdevice_002, "Air"));
        adapter = new DeviceAdapter(getActivity(), deviceList);
        deviceGrid.setAdapter(adapter);
    }


    private DeviceAdapter adapter;

    private void bindListeners() {
        deviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only moves the selection mark. Nothing else happens until Done is pressed.
                if (adapter != null) {
                    adapter.setSelectedIndex(position);
                }
            }
        });
        wifiHintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A VIEW intent with an https URI is handed to whatever app handles web links.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://www.vendor.example/support");
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter == null) {
                    return;
                }

                // The SpeakerItem is handed to the next step as it is. The ConnectHelpFragment
                // reached later reads its type.
                SpeakerItem speaker = adapter.getSelectedItem();
                ConnectStepFragment fragment = new ConnectStepFragment();
                fragment.setSpeaker(speaker);
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system location settings. When the user comes back, onResume runs
                // refreshGpsState again and swaps the panels.
                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshGpsState();
    }

    /**
     * Uses isLocationEnabled from the base class. INVISIBLE rather than GONE keeps both panels'
     * space in the layout. The title changes too, so it always matches the visible panel.
     */
    private boolean refreshGpsState() {
        boolean enabled = isLocationEnabled(getActivity());
        if (enabled) {
            gpsRequiredLayout.setVisibility(View.INVISIBLE);
            gpsAllowedLayout.setVisibility(View.VISIBLE);
            setTitle(rootView, WAApplication.instance.getString(R.string.DEVICE_SELECTION));
        } else {
            gpsRequiredLayout.setVisibility(View.VISIBLE);
            gpsAllowedLayout.setVisibility(View.INVISIBLE);
            setTitle(rootView, "Turn on GPS");
        }
        return enabled;
    }

    class DeviceAdapter extends BaseAdapter {
        Context context;
        private List<SpeakerItem> items;

        /**
         * Position of the selected tile. It starts at 0 and changes only through setSelectedIndex.
         */
        int selectedIndex = 0;

        public DeviceAdapter(Context context, List<SpeakerItem> speakerList) {
            this.context = context;
            this.items = speakerList;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            // Redraws the grid, so every tile's check icon is set again for the new position.
            notifyDataSetChanged();
        }

        /**
         * Returns the entry at the selected position, or null when the list is null or holds null
         * at that position.
         */
        public SpeakerItem getSelectedItem() {
            if (items == null || items.get(selectedIndex) == null) {
                return null;
            }
            return items.get(selectedIndex);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Selection works from positions through items, so the grid listener and getSelectedItem
         * never go through getItem or getItemId.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.device_select_item, null);
                holder = new DeviceViewHolder();
                holder.bindView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }
            SpeakerItem speakerItem = items.get(position);
            holder.icon.setImageResource(speakerItem.getIcon());
            holder.nameText.setText(speakerItem.getName());

            if (position == this.selectedIndex) {
                holder.checkIcon.setImageResource(R.drawable.icon_check);
            } else {
                holder.checkIcon.setImageResource(R.drawable.icon_check_false);
            }
            return convertView;
        }
    }

    /**
     * Caches a tile's three child views, looked up once by bindView right after inflation.
     */
    class DeviceViewHolder {
        ImageView icon;
        TextView nameText;
        ImageView checkIcon;

        public void bindView(View view) {
            icon = (ImageView) view.findViewById(R.id.img_device);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            checkIcon = (ImageView) view.findViewById(R.id.img_selected);
        }
    }
}
