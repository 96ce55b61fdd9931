/*
 * Shows a post's title and body in one text, separated by a blank line. setPost must come before
 * the view is first built: a null post throws there, and a later call changes nothing.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.rhapsody.PostInfo;

/** One Napster (Rhapsody) editorial post: its title and text. */
public class PostDetailFragment extends BaseFragment {
    private PostInfo post;

    public void setPost(PostInfo post) {
        this.post = post;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null title or body is shown as the text "null", because of string concatenation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tunein, null);
            ((TextView) rootView.findViewById(R.id.vtitle)).setText(post.title + "\n\n" + post.body);
        }
        return rootView;
    }
}
