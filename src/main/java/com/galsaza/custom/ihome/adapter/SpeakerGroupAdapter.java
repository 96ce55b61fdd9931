/*
 * Lists speaker groups, one row per DefaultDeviceSelection, naming the selected device and showing
 * a member count when it has members. The row of the application's currentDevice is coloured blue.
 * The settings icon opens SpeakerSettingsActivity in group-manage mode.
 */
package com.galsaza.custom.ihome.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.SpeakerSettingsActivity;
import com.galsaza.custom.ihome.data.DefaultDeviceSelection;
import com.galsaza.model.DeviceItem;

import java.util.List;

public class SpeakerGroupAdapter extends BaseAdapter {
    private Context context;
    private List<DefaultDeviceSelection> devices;

    public void setDevices(List<DefaultDeviceSelection> devices) {
        // The list is kept by reference and the rows refresh at once. Null shows zero rows.
        this.devices = devices;
        notifyDataSetChanged();
    }

    public SpeakerGroupAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.speakers_manage_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_label1);
            holder.count = (TextView) convertView.findViewById(R.id.tv_label2);
            holder.settingsIcon = (ImageView) convertView.findViewById(R.id.img_settings);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DefaultDeviceSelection selection = devices.get(position);
        // With members, the row shows the alias-or-name and a count of the members plus one for
        // the selected device, so two members give 3. A standalone device shows its display name,
        // and its count is cleared and hidden so a recycled row keeps no old count.
        if (selection.devices != null && selection.devices.size() > 0) {
            holder.name.setText(selection.selected.getAliasOrName());
            holder.count.setText(String.format(WAApplication.instance.getString(R.string.device_count), "" + (selection.devices.size() + 1)));
            holder.count.setVisibility(View.VISIBLE);
        } else {
            holder.name.setText(selection.selected.getDisplayName());
            holder.count.setText("");
            holder.count.setVisibility(View.GONE);
        }
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        // The colour is set in both branches so a recycled row drops any earlier highlight. A null
        // currentDevice means no row is highlighted.
        if (currentDevice != null && currentDevice.uuid.equals(selection.selected.uuid)) {
            holder.name.setTextColor(WAApplication.instance.getResources().getColor(R.color.ihome_text_blue));
        } else {
            holder.name.setTextColor(WAApplication.instance.getResources().getColor(R.color.ihome_text_black));
        }
        holder.settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "param" extra is the only data passed. No device goes into the Intent or
                // into selectedDevice, so every row's icon opens the same screen.
                Intent intent = new Intent(context, SpeakerSettingsActivity.class);
                intent.putExtra("param", "ACTION_SPEAKER_GROUP_MANAGE");
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView name;
        public TextView count;
        public ImageView settingsIcon;
    }
}
