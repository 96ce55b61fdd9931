/*
 * Hosts the main menu: a list fed by MusicSourceManager, which this activity observes. Each tapped
 * item opens its page in R.id.vfrag, and the bottom player is placed in R.id.vbottom. onCreate
 * wires the adapter and listeners and registers as an observer before asking the manager to
 * refresh, so an update that refresh sends reaches update(). Updates are posted to handler before
 * they touch the adapter. A back stack listener hides the menu while a page is open and shows it
 * again when the stack is empty.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.AccountInfo;
import com.galsaza.storage.QobuzStore;
import com.galsaza.model.SavedSource;
import com.galsaza.model.menu.EventMessage;
import com.galsaza.model.menu.EventType;
import com.galsaza.model.menu.MusicSourceManager;
import com.galsaza.view.pagesmsccontent.iheart.IHeartIndexFragment;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzLoginFragment;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzMainFragment;
import com.galsaza.view.pagesmsccontent.mymusic.localmusic.LocalMusicFragment;
import com.galsaza.view.pagesmsccontent.rhapsody.RhapsodyIndexFragment;
import com.galsaza.view.pagesmsccontent.tunein.TuneInFragment;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Home of the classic screens: the menu MusicSourceManager builds (main items, the services, the
 * add-service item, the speaker's inputs) with the page of a tapped item in R.id.vfrag, and the
 * bottom player whose panel holds the full player.
 */
public class MusicServicesActivity extends FragmentActivity implements Observer {
    private ListView menuList;
    private ArrayAdapter<SavedSource> adapter;
    /**
     * Created during field initialization on the thread that builds the activity, so update() uses
     * it to change the adapter on the main thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_music_services);

        menuList = (ListView) findViewById(R.id.vlist);
        // Resource 0 is never inflated, because getView is overridden and inflates
        // item_music_service itself.
        adapter = new ArrayAdapter<SavedSource>(this, 0, new ArrayList<SavedSource>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as they are, and only their icon and title are reset.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_music_service, parent, false);
                }
                SavedSource item = getItem(position);
                ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(item.iconRes);
                // The divider before the speaker's inputs has an icon and no title.
                boolean divider = item.itemType == SavedSource.ItemType.TYPE_SEPERATOR_GROUP;
                ((TextView) convertView.findViewById(R.id.tv_title)).setText(divider ? "" : item.title);
                return convertView;
            }
        };
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPage(adapter.getItem(position).getTag());
            }
        });
        // The menu stays behind a page opened over it.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int pages = getSupportFragmentManager().getBackStackEntryCount();
                // INVISIBLE rather than GONE keeps the list's space in the layout while a page
                // covers it.
                menuList.setVisibility(pages == 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        FragmentHelper.replaceFragment(this, R.id.vbottom, new BottomPlayerFragment(), false);
        // Registered before refresh, so any update that refresh triggers reaches update().
        MusicSourceManager.getInstance().addObserver(this);
        MusicSourceManager.getInstance().refresh();
    }

    @Override
    protected void onDestroy() {
        // Unregistering drops the manager's reference to this activity, so a destroyed activity
        // gets no more updates.
        MusicSourceManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /** The page the item's tag names; an item without a page does nothing. */
    private void openPage(String tag) {
        // Tags are matched exactly and case-sensitively, and any tag not listed opens nothing.
        if (tag.equals("music")) {
            FragmentHelper.replaceFragment(this, R.id.vfrag, new LocalMusicFragment(), true);
        } else if (tag.equals("IHeartRadio")) {
            FragmentHelper.replaceFragment(this, R.id.vfrag, new IHeartIndexFragment(), true);
        } else if (tag.equals("Rhapsody")) {
            FragmentHelper.replaceFragment(this, R.id.vfrag, new RhapsodyIndexFragment(), true);
        } else if (tag.equals("TuneIn")) {
            FragmentHelper.replaceFragment(this, R.id.vfrag, new TuneInFragment(), true);
        } else if (tag.equals("Qobuz")) {
            // Qobuz opens its main page only with a stored login holding a non-empty auth token;
            // no login, a null token or "" opens the login page.
            AccountInfo account = QobuzStore.getInstance().loadLogin();
            boolean signedIn = account != null && account.authToken != null && account.authToken.length() > 0;
            FragmentHelper.replaceFragment(this, R.id.vfrag, signedIn ? new QobuzMainFragment() : new QobuzLoginFragment(), true);
        } else if (tag.equals("add_musice_service")) {
            // The add-services screen is started by its class name as a string, not by a class
            // reference.
            startActivity(new Intent().setClassName(this, "com.galsaza.view.pagesdevcenter.AddMoreServicesActivity"));
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (!(data instanceof EventMessage)) {
            return;
        }
        // final so that the posted Runnable can read it after update returns.
        final EventMessage message = (EventMessage) data;
        // Both event types carry an item list that replaces the whole menu.
        if (message.getType() == EventType.TYPE_SUPPORT_MENU || message.getType() == EventType.TYPE_SUPPORT_PLM_CHANGED) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // clear then addAll replaces every item; ArrayAdapter notifies the list view
                    // of each change by default.
                    adapter.clear();
                    adapter.addAll(message.getItems());
                }
            });
        }
    }
}
