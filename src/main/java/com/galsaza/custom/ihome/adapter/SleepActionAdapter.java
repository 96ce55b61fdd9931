/*
 * Shows sleep actions as a single-choice list of buttons labelled with each TokenInfo's token.
 * selectedIndex marks the chosen row, drawn with the ihome_shape_white background and black text,
 * while the other rows get ihome_corner_white and white text. Tapping an unselected button moves
 * the selection, redraws the list and reports the new index to the listener.
 */
package com.galsaza.custom.ihome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.data.TokenInfo;

import java.util.ArrayList;
import java.util.List;

public class SleepActionAdapter extends BaseAdapter {

    private List<TokenInfo> sleepActions = new ArrayList<>();
    /**
     * -1 means nothing is selected, since no row position can equal it.
     */
    private int selectedIndex = -1;
    private Context context;

    public SleepActionAdapter(Context context, List<TokenInfo> sleepActions) {
        this.context = context;
        this.sleepActions = sleepActions;
    }

    public void setSelected(int index) {
        // Only stores the index, so the caller must refresh the list for the highlight to move. No
        // range check is made, so an index past the end leaves every row unselected.
        selectedIndex = index;
    }

    public int getSelected() {
        return selectedIndex;
    }

    @Override
    public int getCount() {
        return sleepActions.size();
    }

    @Override
    public Object getItem(int i) {
        return sleepActions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ActionViewHolder holder = null;
        View view;
        if (convertView == null) {
            holder = new ActionViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.sleep_action_item, null);
            holder.nameButton = (Button) view.findViewById(R.id.btn_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ActionViewHolder) view.getTag();
        }

        TokenInfo songInfo = sleepActions.get(position);

        if (position == selectedIndex) {
            holder.nameButton.setBackgroundResource(R.drawable.ihome_shape_white);
            holder.nameButton.setTextColor(WAApplication.instance.getResources().getColor(R.color.ihome_text_black));
        } else {
            holder.nameButton.setBackgroundResource(R.drawable.ihome_corner_white);
            holder.nameButton.setTextColor(WAApplication.instance.getResources().getColor(R.color.ihome_text_white));
        }

        holder.nameButton.setText(songInfo.getToken());
        // position is captured at each bind, so on a recycled view the listener is replaced and
        // refers to the row currently shown.
        holder.nameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing and does not call the
                // listener again.
                if (position != selectedIndex) {
                    selectedIndex = position;
                    notifyDataSetChanged();
                    if (listener != null)
                        listener.onSelected(selectedIndex);
                }
            }
        });
        return view;
    }

    private OnActionSelectedListener listener;

    public void setListener(OnActionSelectedListener listener) {
        this.listener = listener;
    }

    public final class ActionViewHolder {
        public Button nameButton;
    }

    public interface OnActionSelectedListener {
        public void onSelected(int index);
    }
}
