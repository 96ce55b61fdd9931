package com.galsaza.view.dlg;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.ResultInfo;

/**
 * A search box that drops down under the search field of a list screen. The search key is sent to
 * the listener as a ResultInfo whose source is the screen's tag.
 */
public class SearchDialog extends PopupWindow {

    public interface OnSearchListener {
        void onSearch(ResultInfo result);
    }

    private final String source;
    private final EditText input;
    private OnSearchListener listener;
    private String keyword = "";

    public SearchDialog(Activity activity, String source) {
        super(LayoutInflater.from(activity).inflate(R.layout.dlg_search, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.source = source;
        View content = getContentView();
        input = (EditText) content.findViewById(R.id.dlg_search_input);
        Button go = (Button) content.findViewById(R.id.dlg_search_go);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the box under the given view, holding the last search key.
     */
    public void showSearch(View anchor) {
        input.setText(keyword);
        showAsDropDown(anchor);
        input.requestFocus();
    }

    /**
     * The last key searched for; "" before the first search.
     */
    public String getKeyword() {
        return keyword;
    }

    // An empty key is ignored and the box stays open.
    private void search() {
        String text = input.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        keyword = text;
        ResultInfo result = new ResultInfo();
        result.searchText = text;
        result.timestamp = System.currentTimeMillis();
        result.source = source;
        dismiss();
        if (listener != null) {
            listener.onSearch(result);
        }
    }
}
