/*
 * Lists the genres of the static PurchasesFragment.selectedItems as check boxes and asks
 * QobuzApi.getGenres for them only while that list is empty. Each box writes its state straight
 * into its GenreDetail. Checks therefore live in the shared list rather than in this activity, and
 * they outlast it. The LoginStatusEvent posted in onDestroy carries no payload, so listeners must
 * read the checks from that same list.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qobuz.event.EventType;
import com.galsaza.model.qobuz.event.LoginStatusEvent;
import com.galsaza.model.qobuz.event.QobuzEventCenter;
import com.galsaza.model.qobuz.genre.GenreDetail;
import com.galsaza.storage.QobuzApi;
import com.galsaza.view.pagesmsccontent.qobuz.purchases.PurchasesFragment;

import java.util.List;

/**
 * The genre filter of the purchases: each genre with a check box. The genres and their checks are
 * PurchasesFragment.selectedItems; leaving the page tells the purchase lists to filter again.
 */
public class QobuzGenresActivity extends Activity {
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return PurchasesFragment.selectedItems.size();
        }

        @Override
        public Object getItem(int position) {
            return PurchasesFragment.selectedItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is. The item layout's root must be a CheckBox, or
            // this cast throws.
            CheckBox box = (CheckBox) (convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_qobuz_genre, parent, false));
            // Every item of selectedItems must be a GenreDetail, since this cast has no fallback.
            final GenreDetail genre = (GenreDetail) PurchasesFragment.selectedItems.get(position);
            // The listener is detached before setChecked. Otherwise a box recycled from, say, row
            // 0 to row 5 would fire row 0's listener and copy row 5's state into row 0's genre.
            box.setOnCheckedChangeListener(null);
            box.setText(genre.name);
            box.setChecked(genre.checked);
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    genre.checked = checked;
                }
            });
            return box;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_qobuz_detail);
        ((TextView) findViewById(R.id.vtitle)).setText(getString(R.string.Purchases).toUpperCase());
        findViewById(R.id.vimgback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ListView) findViewById(R.id.vlist)).setAdapter(adapter);
        // A filled list is kept as it is, so the user's earlier checks survive a return to the
        // page.
        if (PurchasesFragment.selectedItems.isEmpty()) {
            QobuzApi.getGenres(new QobuzApi.ApiCallback() {
                @Override
                public void onSuccess(List<ListItem> items) {
                    // The list is replaced rather than appended to. On failure it stays empty, so
                    // the next opening fetches again.
                    PurchasesFragment.selectedItems.clear();
                    PurchasesFragment.selectedItems.addAll(items);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Throwable error, int statusCode) {
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every way out, whether back, finish or the system ending the activity, after any
        // last checks were written into the shared list.
        QobuzEventCenter.getInstance().post(new LoginStatusEvent(EventType.Type_Purchases_Filter_Genres, null));
    }
}
