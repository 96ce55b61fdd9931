package com.galsaza.qobuz.adapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/** Base of the Qobuz lists' adapters: covers load through the image loader; a row's texts are set by id. */
public abstract class QobuzBaseAdapter extends BaseAdapter {

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Shows the image at url in the view while the fragment is attached; an empty url cancels the view's load and clears it. */
    protected void loadImage(Fragment fragment, ImageView view, String url) {
        if (view == null || fragment.getActivity() == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(url, view);
    }

    /** Sets the text of the row's view with this id, when the row has it. */
    protected static void text(View row, int id, String text) {
        View view = row.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /** A click on the row (or on the view with this id) calls back with the position. */
    protected static void onClick(View view, final int position, final Callback callback) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call(position);
            }
        });
    }

    protected interface Callback {
        void call(int position);
    }

    protected static View inflate(ViewGroup parent, int layout) {
        return android.view.LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }
}
