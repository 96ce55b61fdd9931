/*
 * Feeds a list view one plain text row per post, showing the post's title; setData replaces the
 * whole list and then asks the view to redraw.
 */
package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.model.rhapsody.PostInfo;

import java.util.ArrayList;
import java.util.List;

/** The titles of Napster (Rhapsody) editorial posts. */
public class PostAdapter extends BaseAdapter {
    private final Fragment fragment;
    /**
     * Starts empty, so getCount is 0 until the first setData.
     */
    private List<PostInfo> posts = new ArrayList<PostInfo>();

    public PostAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setData(List<PostInfo> list) {
        posts = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with the fragment's activity as context and not attached to parent, as list
            // adapters require; the root of the platform's one-line layout is a TextView, which
            // the cast on the next line relies on.
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(posts.get(position).title);
        return convertView;
    }
}
