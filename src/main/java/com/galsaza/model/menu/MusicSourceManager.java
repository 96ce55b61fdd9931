/*
 * Builds the menu of music services and device inputs and publishes it, along with other app
 * events, to java.util.Observable observers. refresh() either rebuilds the service table from
 * bundled config through reloadServiceConfig or reloads the saved user list. Both paths end in
 * updateServices, which turns open services into menu items, moves vTuner last and calls
 * notifyMenuChanged. That method joins the fixed main entries, the service items, an optional
 * add-service entry and the input entries from buildPlmMenu into one EventMessage. Each non-empty
 * notify method pairs setChanged with notifyObservers under notifyLock.
 */
package com.galsaza.model.menu;

import android.content.res.Resources;
import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.storage2.SourceListCache;
import com.galsaza.cavalier.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayQueueEvent;
import com.galsaza.model.SavedSource;
import com.galsaza.model.flags.BitmaskUtils;
import com.galsaza.model.flags.FeatureFlags;
import com.galsaza.model.flags.GuardedState;
import com.galsaza.model.source.ChannelTable;
import com.galsaza.model.source.CountryConfig;
import com.galsaza.model.source.SourceInfo;
import com.galsaza.model.source.SourceListStore;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.utils.mcu.jabees.JabeesMessage;
import com.galsaza.utils.mcu.loogwood.LoogwoodMcuMessage;
import com.galsaza.utils.mcu.youzhuan.YouzhuanMcuMessage;
import com.galsaza.custom.ihome.cloud.StringUtils;
import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.locks.ReentrantLock;

public class MusicSourceManager extends Observable {

	/**
	 * Holds the service entries from the last updateServices run. moveVtunerLast replaces this
	 * list object rather than editing it, and both menu notifiers append it.
	 */
	private List<SavedSource> sourceItems = new ArrayList<SavedSource>();

	/**
	 * Stays null until updateAddButtonTitle runs, so the notifiers fall back to the add-service
	 * string.
	 */
	private String addServiceTitle;
	/**
	 * Held around each setChanged/notifyObservers pair so that one thread's changed flag is not
	 * cleared by another thread's broadcast.
	 */
	private ReentrantLock notifyLock = new ReentrantLock();
	/**
	 * Its defaultValue() supplies the starting id in BitmaskUtils.toSourceId.
	 */
	GuardedState state = new GuardedState();
	private boolean dirty = false;

	private MusicSourceManager() {
	}

	/**
	 * The instance is created lazily on the first getInstance call, and class initialisation
	 * guarantees a single instance across threads.
	 */
	private static class InstanceHolder {
		public static MusicSourceManager INSTANCE = new MusicSourceManager();
	}

	public static MusicSourceManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public GuardedState getState() {
		return state;
	}

	/**
	 * Returns a new list on each call, which the notifiers then extend. Search and favourite
	 * depend on AppConfig switches, and the music entry is always present.
	 */
	public List<SavedSource> buildMainMenu() {
		List<SavedSource> items = new ArrayList<SavedSource>();
		Resources r = WAApplication.instance.getResources();
		String strSearch = r.getString(R.string.title_search);
		String strFavourite = r.getString(R.string.title_favourite);
		String strMy = r.getString(R.string.title_mymusic);
		r.getString(R.string.title_hymshop);
		r.getString(R.string.title_hymmusic);
		if (!AppConfig.hideSearch) {
			items.add(new SavedSource(R.drawable.select_icon_menu_search, strSearch, "search"));
		}
		if (!AppConfig.hideFavourite) {
			items.add(new SavedSource(R.drawable.select_icon_menu_favorite, strFavourite, "favorite"));
		}
		items.add(new SavedSource(R.drawable.select_icon_menu_mymusic, strMy, "music"));
		if (WAApplication.instance.currentDevice == null) {
			return items;
		}
		return items;
	}

	/**
	 * Returns null when PLM is disabled, which both notifiers check, and an empty, uncached list
	 * when no device is selected. Every bit test goes through isPlmSet, so without feature bit 19
	 * only a line-in entry forced by lineInSupported and the TF card entry can appear.
	 */
	public List<SavedSource> buildPlmMenu() {
		if (AppConfig.plmDisabled) {
			return null;
		}
		List<SavedSource> items = new ArrayList<SavedSource>();
		DeviceItem device = WAApplication.instance.currentDevice;
		if (device == null) {
			return items;
		}
		int support = device.status.supportBits;
		int bits = device.status.extendedBits;
		int flags = device.status.featureBits;
		int flagBits = device.status.flagBits;
		Resources r = WAApplication.instance.getResources();
		FeatureFlags ff = new FeatureFlags(flags, bits, support);
		boolean hasPlm = false;
		// The divider goes in first and is taken out below if no input sets hasPlm. A device with
		// no inputs therefore yields an empty list rather than a lone divider.
		SavedSource tail = new SavedSource(R.drawable.icon_menu_plm_line, "beautiful_dividing_line", "plm_sperator");
		tail.setItemType(SavedSource.ItemType.TYPE_SEPERATOR_GROUP);
		items.add(tail);
		// lineInSupported offers line-in even without extended bit 1 or feature bit 19.
		if (BitmaskUtils.isPlmSet(ff, 1) || AppConfig.lineInSupported) {
			String strLine = r.getString(R.string.plm_support_switch_linein);
			SavedSource item = new SavedSource(R.drawable.select_icon_menu_plm_interfb, strLine, "plm_line-in");
			// Input entries are typed TYPE_PLM_SWITCHMODE_GROUP, while the divider is
			// TYPE_SEPERATOR_GROUP.
			item.setItemType(SavedSource.ItemType.TYPE_PLM_SWITCHMODE_GROUP);
			items.add(item);
			hasPlm = true;
		}
		if (BitmaskUtils.isPlmSet(ff, 2)) {
			String btName = r.getString(R.string.plm_support_bt);
			SavedSource item = new SavedSource(R.drawable.select_icon_menu_plm_bt, btName, "plm_bluetooth");
			item.setItemType(SavedSource.ItemType.TYPE_PLM_SWITCHMODE_GROUP);
			// The bit alone is not enough here: both the entry and hasPlm also need
			// bluetoothDisabled to be false.
			if (!AppConfig.bluetoothDisabled) {
				items.add(item);
				hasPlm = true;
			}
		}
		if (BitmaskUtils.isPlmSet(ff, 8)) {
			String linein2Name = r.getString(R.string.plm_support_switch_linein2);
			SavedSource item = new SavedSource(R.drawable.select_icon_menu_plm_linein2, linein2Name, "plm_line-in2");
			item.setItemType(SavedSource.ItemType.TYPE_PLM_SWITCHMODE_GROUP);
			items.add(item);
			hasPlm = true;
		}
		if (BitmaskUtils.isPlmSet(ff, 7)) {
			String radioName = r.getString(R.string.plm_support_radio);
			SavedSource item = new SavedSource(R.drawable.select_icon_menu_plm_radio, radioName, "plm_radio");
			item.setItemType(SavedSource.ItemType.TYPE_PLM_SWITCHMODE_GROUP);
			items.add(item);
			hasPlm = true;
		}
		if (BitmaskUtils.isPlmSet(ff, 3)) {
			String strUsb = r.getString(R.string.plm_support_ext_usb);
			SavedSource item = new SavedSource(R.drawable.select_icon_menu_plm_usb, strUsb, "plm_udisk");
			item.setItemType(SavedSource.ItemType.TYPE_PLM_SWITCHMODE_GROUP);
			// hasPlm is set from the bit even when the device reports no USB and the entry is left
			// out, so the divider can stay.
			if (device.status.hasUsb) {
				items.add(item);
			}
			hasPlm = true;
		}
		// No extended bit is checked here; the device status alone decides.
		if (device.status.hasTfCard) {
			String strTF = r.getString(R.string.plm_support_ext_tfcard);
			SavedSource item = new SavedSource(R.drawable.select_icon_menu_plm_tf, strTF, "plm_tfcard");
			item.setItemType(SavedSource.ItemType.TYPE_PLM_SWITCHMODE_GROUP);
			items.add(item);
			hasPlm = true;
		}
		if (BitmaskUtils.isPlmSet(ff, 4)) {
			String opticalName = r.getString(R.string.plm_support_optical);
			SavedSource item = new SavedSource(R.drawable.select_icon_menu_plm_interfa, opticalName, "plm_optical");
			item.setItemType(SavedSource.ItemType.TYPE_PLM_SWITCHMODE_GROUP);
			items.add(item);
			hasPlm = true;
		}
		if (BitmaskUtils.isPlmSet(ff, 5)) {
			String rcaName = r.getString(R.string.plm_support_rca);
			SavedSource item = new SavedSource(R.drawable.select_icon_menu_plm_rca, rcaName, "plm_rca");
			item.setItemType(SavedSource.ItemType.TYPE_PLM_SWITCHMODE_GROUP);
			items.add(item);
			hasPlm = true;
		}
		if (flagBits == 0) {
			if (!hasPlm) {
				items.remove(tail);
			}
			SourceListCache.saveSources(WAApplication.instance, items);
			return items;
		}
		if (!hasPlm) {
			items.remove(tail);
		}
		// Every list built for a present device, an empty one included, is saved through
		// SourceListCache before it is returned.
		SourceListCache.saveSources(WAApplication.instance, items);
		return items;
	}

	private void applyServiceFlags() {
		String serviceBits = "unconfiged";
		if (!serviceBits.equals("unconfiged") && !TextUtils.isEmpty(serviceBits)
				&& !TextUtils.isEmpty(serviceBits.trim())) {
			String[] matrix = "TT,PD,TI,DB,HR,XM,SP,QT,QQ,TD,VT,NPT,ALX".split(",");
			serviceBits = serviceBits.trim();
			for (int i = 0; i < matrix.length; i++) {
				if (serviceBits.contains(matrix[i])) {
					switch (matrix[i]) {
					case "TT":
						ChannelTable.getInstance().updateRow(new int[] { 10, 1, 1, 1 });
						break;
					case "PD":
						ChannelTable.getInstance().updateRow(new int[] { 21, 1, 1, 1 });
						break;
					case "TI":
						ChannelTable.getInstance().updateRow(new int[] { 16, 1, 1, 1 });
						break;
					case "DB":
						ChannelTable.getInstance().updateRow(new int[] { 11, 1, 1, 1 });
						break;
					case "HR":
						ChannelTable.getInstance().updateRow(new int[] { 17, 1, 1, 1 });
						break;
					case "XM":
						ChannelTable.getInstance().updateRow(new int[] { 15, 1, 1, 1 });
						break;
					case "SP":
						ChannelTable.getInstance().updateRow(new int[] { 22, 1, 1, 1 });
						break;
					case "QT":
						ChannelTable.getInstance().updateRow(new int[] { 14, 1, 1, 1 });
						break;
					case "QQ":
						ChannelTable.getInstance().updateRow(new int[] { 3, 1, 1, 1 });
						break;
					case "TD":
						ChannelTable.getInstance().updateRow(new int[] { 18, 1, 1, 1 });
						break;
					case "VT":
						ChannelTable.getInstance().updateRow(new int[] { 101, 1, 1, 1 });
						break;
					case "NPT":
						ChannelTable.getInstance().updateRow(new int[] { 23, 1, 1, 1 });
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * With no saved user source, the bundled config is loaded and reloadServiceConfig rebuilds the
	 * table. Otherwise the saved list is reloaded, in its stateful form when alternateSourceList
	 * is on, and published. Without a device, the second path stops at once and the first stops
	 * inside reloadServiceConfig after the table is rebuilt.
	 */
	private void refreshSourceList() {
		if (!WAApplication.instance.appConfig.hasUserSource()) {
			WAApplication.instance.appConfig.loadAssetIntoManager();
			reloadServiceConfig();
		} else {
			if (WAApplication.instance.currentDevice == null) {
				return;
			}
			List<SourceInfo> sources = AppConfig.alternateSourceList
					? WAApplication.instance.appConfig.loadUserSourcesWithState()
					: WAApplication.instance.appConfig.loadUserSources();
			updateServices(sources);
		}
	}

	/**
	 * The edit title appears only when every available service is open. A null or empty list, or
	 * the first closed service found, gives the add title. Example: [open, closed] breaks at index
	 * 1 with the add title.
	 */
	private void updateAddButtonTitle() {
		List<SourceInfo> services = getAvailableServices();
		if (services == null || services.isEmpty()) {
			addServiceTitle = WAApplication.instance.getResources().getString(R.string.add_music_service);
			return;
		}
		SourceInfo item = null;
		boolean allAdded = true;
		for (int i = 0; i < services.size(); i++) {
			item = services.get(i);
			if (item.open) {
				continue;
			} else {
				allAdded = false;
				break;
			}
		}
		if (allAdded) {
			addServiceTitle = WAApplication.instance.getResources().getString(R.string.edit_music_service);
		} else {
			addServiceTitle = WAApplication.instance.getResources().getString(R.string.add_music_service);
		}
	}

	/**
	 * Returns null rather than an empty list when there is nothing to show. With localSourceOnly,
	 * the saved user list replaces the table as the starting list.
	 */
	private List<SourceInfo> getAvailableServices() {
		List<SourceInfo> services = ChannelTable.getInstance().getEntries();
		if (AppConfig.localSourceOnly) {
			services = WAApplication.instance.appConfig.loadUserSources();
		}
		if (services == null || services.size() == 0) {
			return null;
		}
		// A saved entry replaces the table entry with the same id at that position, first match
		// only, so the saved open and visible settings win. Saved ids missing from the table are
		// ignored.
		if (WAApplication.instance.appConfig.hasUserSource()) {
			int srcSize = services.size();
			List<SourceInfo> channels = WAApplication.instance.appConfig.loadUserSources();
			if (channels != null) {
				int chSize = channels.size();
				for (int i = 0; i < chSize; i++) {
					SourceInfo item = channels.get(i);
					for (int srcIndex = 0; srcIndex < srcSize; srcIndex++) {
						SourceInfo srcItem = services.get(srcIndex);
						if (item.id == srcItem.id) {
							services.set(srcIndex, item);
							break;
						}
					}
				}
			}
		}
		// Walks backwards so that removing an index does not shift entries not yet checked.
		for (int i = services.size() - 1; i >= 0; i--) {
			SourceInfo item = services.get(i);
			if (!item.visible) {
				services.remove(i);
			}
		}
		return services;
	}

	/**
	 * Maps a source id to its menu item; unlisted ids return null, which updateServices skips. The
	 * third argument is the tag that moveVtunerLast compares, "vTuner" for id 101.
	 */
	private SavedSource createServiceItem(SourceInfo src) {
		Resources r = WAApplication.instance.getResources();
		SavedSource item = null;
		if (src.id == 10) {
			String name = r.getString(R.string.title_ttpod);
			item = new SavedSource(R.drawable.select_icon_menu_ttmusic, name, "TTPod");
		}
		if (src.id == 21) {
			String name = r.getString(R.string.title_pandora);
			item = new SavedSource(R.drawable.select_icon_menu_pandora, name, "pandora");
		}
		if (src.id == 16) {
			String name = r.getString(R.string.title_tune);
			item = new SavedSource(R.drawable.select_icon_menu_tune, name, "TuneIn");
		}
		if (src.id == 11) {
			String name = r.getString(R.string.title_douban);
			item = new SavedSource(R.drawable.select_icon_menu_douban, name, "douban");
		}
		if (src.id == 15) {
			String name = r.getString(R.string.title_ximalaya);
			item = new SavedSource(R.drawable.select_icon_menu_ximalaya, name, "Ximalaya");
		}
		if (src.id == 3) {
			String name = r.getString(R.string.sourcemanage_qqplayer_001);
			item = new SavedSource(R.drawable.select_icon_menu_qqplayer, name, "QQPlayer");
		}
		if (src.id == 17) {
			String name = r.getString(R.string.title_iheart);
			item = new SavedSource(R.drawable.select_icon_menu_iheartradio, name, "IHeartRadio");
		}
		if (src.id == 14) {
			String name = r.getString(R.string.audioplayer_sourcemanage_001);
			item = new SavedSource(R.drawable.select_icon_menu_qingting, name, "Qingtingfm");
		}
		if (src.id == 22) {
			String name = r.getString(R.string.title_spotify);
			item = new SavedSource(R.drawable.select_icon_menu_spotify, name, "spotify");
		}
		if (src.id == 18) {
			String name = r.getString(R.string.sourcemanage_tidal_001);
			item = new SavedSource(R.drawable.select_icon_menu_tidal, name, "TiDal");
		}
		if (src.id == 101) {
			String name = r.getString(R.string.vtuner);
			item = new SavedSource(R.drawable.select_icon_menu_vtuner, name, "vTuner");
		}
		if (src.id == 23) {
			String name = r.getString(R.string.Napster);
			item = new SavedSource(R.drawable.select_icon_menu_rhapsody, name, "Rhapsody");
		}
		if (src.id == 27) {
			String name = r.getString(R.string.Qobuz);
			item = new SavedSource(R.drawable.selector_icon_menu_qobuz, name, "Qobuz");
		}
		if (src.id == 29) {
			String name = r.getString(R.string.sourcemanage_radionet_001);
			item = new SavedSource(R.drawable.select_icon_menu_radionet, name, "radiode");
		}
		if (src.id == 28) {
			String name = r.getString(R.string.deezer);
			item = new SavedSource(R.drawable.selector_icon_menu_deezer, name, "deezer");
		}
		return item;
	}

	/**
	 * Sets the country from the region, resetting first, before the table is touched. With
	 * deviceSourcesEnabled, twelve rows are rewritten, each starting with an id handled in
	 * createServiceItem, and applyMatrix runs only in that case.
	 */
	private void reloadServiceConfig() {
		if (NetworkUtils.isChinaRegion()) {
			CountryConfig.reset();
			CountryConfig.setCountry(CountryConfig.CountryCode.Country_cn);
		} else {
			CountryConfig.reset();
			CountryConfig.setCountry(CountryConfig.CountryCode.Country_other);
		}
		boolean updated = false;
		if (AppConfig.deviceSourcesEnabled) {
			updated = true;
			ChannelTable.getInstance().updateRow(new int[] { 10, 0, 0, 1 });
			ChannelTable.getInstance().updateRow(new int[] { 21, 0, 0, 1 });
			ChannelTable.getInstance().updateRow(new int[] { 16, 1, 1, 1 });
			ChannelTable.getInstance().updateRow(new int[] { 11, 0, 0, 1 });
			ChannelTable.getInstance().updateRow(new int[] { 17, 0, 0, 1 });
			ChannelTable.getInstance().updateRow(new int[] { 15, 0, 0, 1 });
			ChannelTable.getInstance().updateRow(new int[] { 22, 1, 1, 1 });
			ChannelTable.getInstance().updateRow(new int[] { 14, 0, 0, 1 });
			ChannelTable.getInstance().updateRow(new int[] { 3, 0, 0, 1 });
			ChannelTable.getInstance().updateRow(new int[] { 18, 0, 0, 1 });
			ChannelTable.getInstance().updateRow(new int[] { 101, 0, 0, 1 });
			ChannelTable.getInstance().updateRow(new int[] { 23, 0, 0, 0 });
		}
		if (AppConfig.localSourceOnly) {
			applyServiceFlags();
		}
		if (updated) {
			ChannelTable.getInstance().applyMatrix();
		}
		// Without a device, the rebuilt table is neither saved nor published.
		List<SourceInfo> servieceList = ChannelTable.getInstance().getEntries();
		if (WAApplication.instance.currentDevice == null) {
			return;
		}
		// Display rules are skipped when localSourceOnly is set. The resulting list is stored as
		// the user source list before it is published.
		if (!AppConfig.localSourceOnly) {
			servieceList = SourceListStore.getInstance().applyDisplayRules(servieceList);
		}
		WAApplication.instance.appConfig.saveUserSources(servieceList);
		updateServices(servieceList);
	}

	/**
	 * Only services marked as added become menu items, and ids without an item are skipped. Amazon
	 * is appended after them, then moveVtunerLast puts vTuner after Amazon as well. Observers are
	 * notified only once the list is final. The speaker's status, on its own thread, and the pages
	 * that open the menu rebuild it one at a time.
	 */
	private synchronized void updateServices(List<SourceInfo> services) {
		DeviceItem device = WAApplication.instance.currentDevice;
		if (device == null) {
			return;
		}
		// The list is cleared before the null check, so a null argument empties the stored items
		// without sending any notification.
		if (sourceItems != null) {
			sourceItems.clear();
		}
		if (services == null) {
			return;
		}
		SavedSource item = null;
		int size = services.size();
		for (int i = 0; i < size; i++) {
			SourceInfo src = services.get(i);
			if (!src.open) {
				continue;
			}
			item = createServiceItem(src);
			if (item != null) {
				sourceItems.add(item);
			}
		}
		// Amazon needs both a non-empty device region and the showAmazon switch.
		if (!StringUtils.isEmpty(device.status.region) && AppConfig.showAmazon) {
			String name = WAApplication.instance.getResources().getString(R.string.amazon);
			item = new SavedSource(R.drawable.select_icon_menu_amazon, name, "Amazon");
			sourceItems.add(item);
		}
		moveVtunerLast();
		notifyMenuChanged();
	}

	/**
	 * Copies every item except those tagged vTuner, compared ignoring case, then appends the last
	 * such item. Example: [Spotify, vTuner, TuneIn, Amazon] becomes [Spotify, TuneIn, Amazon,
	 * vTuner]. A null or empty list becomes a new empty list.
	 */
	private void moveVtunerLast() {
		List<SavedSource> items = new ArrayList<SavedSource>();
		if (sourceItems != null && sourceItems.size() > 0) {
			int size = sourceItems.size();
			int vtunerIndex = -1;
			for (int i = 0; i < size; i++) {
				SavedSource src = sourceItems.get(i);
				if (src.getTag().equalsIgnoreCase("vTuner")) {
					vtunerIndex = i;
					continue;
				} else {
					items.add(src);
				}
			}
			if (vtunerIndex == -1) {
				sourceItems = items;
				return;
			}
			items.add(sourceItems.get(vtunerIndex));
		}
		sourceItems = items;
	}

	public void refresh() {
		refreshSourceList();
	}

	/**
	 * Recomputes the add-service title before use. It then assembles the main entries, the
	 * services, the add entry when showAddButton is on, and the input entries; buildPlmMenu also
	 * caches its list on each call.
	 */
	private void notifyMenuChanged() {
		notifyLock.lock();
		setChanged();
		updateAddButtonTitle();
		EventMessage updateMsg = new EventMessage(EventType.TYPE_SUPPORT_MENU);
		List<SavedSource> mainMenu = buildMainMenu();
		if (sourceItems != null) {
			mainMenu.addAll(sourceItems);
		}

		String addTitle = addServiceTitle;
		if (addTitle == null) {
			addTitle = WAApplication.instance.getResources().getString(R.string.add_music_service);
		}
		SavedSource addServiceItem = new SavedSource(R.drawable.select_icon_menu_add_music_service, addTitle, "add_musice_service");
		if (AppConfig.showAddButton) {
			mainMenu.add(addServiceItem);
		}
		List<SavedSource> plmMenu = buildPlmMenu();
		if (plmMenu != null) {
			mainMenu.addAll(plmMenu);
		}
		updateMsg.setItems(mainMenu);
		notifyObservers(updateMsg);
		notifyLock.unlock();
	}

	/**
	 * Builds the same list as notifyMenuChanged under a different event type, but reuses the
	 * stored add-service title without recomputing it.
	 */
	public void notifyPlmChanged() {
		notifyLock.lock();
		setChanged();
		EventMessage updateMsg = new EventMessage(EventType.TYPE_SUPPORT_PLM_CHANGED);
		List<SavedSource> mainMenu = buildMainMenu();
		if (sourceItems != null) {
			mainMenu.addAll(sourceItems);
		}
		String addTitle = addServiceTitle;
		if (addTitle == null) {
			addTitle = WAApplication.instance.getResources().getString(R.string.add_music_service);
		}
		SavedSource addServiceItem = new SavedSource(R.drawable.select_icon_menu_add_music_service, addTitle, "add_musice_service");
		if (AppConfig.showAddButton) {
			mainMenu.add(addServiceItem);
		}
		List<SavedSource> plmMenu = buildPlmMenu();
		if (plmMenu != null) {
			mainMenu.addAll(plmMenu);
		}
		updateMsg.setItems(mainMenu);
		notifyObservers(updateMsg);
		notifyLock.unlock();
	}

	/**
	 * Sends an event with no payload. setChanged must come first, or Observable skips the
	 * observers.
	 */
	public void notifyInternetChanged() {
		notifyLock.lock();
		setChanged();
		EventMessage internetMsg = new EventMessage(EventType.TYPE_INTERNET_CHANGED);
		notifyObservers(internetMsg);
		notifyLock.unlock();
	}

	public void notifyFragmentHide() {
		notifyLock.lock();
		setChanged();
		EventMessage hideMsg = new EventMessage(EventType.TYPE_FRAGMENT_HIDE);
		notifyObservers(hideMsg);
		notifyLock.unlock();
	}

	public void notifyMdsChanged() {
		notifyLock.lock();
		setChanged();
		EventMessage mdsMsg = new EventMessage(EventType.TYPE_MDS_CHANGED);
		notifyObservers(mdsMsg);
		notifyLock.unlock();
	}

	public void notifyLocMusicBars() {
		notifyLock.lock();
		setChanged();
		EventMessage notifyMsg = new EventMessage(EventType.TYPE_LOC_MUSIC_BARS);
		notifyObservers(notifyMsg);
		notifyLock.unlock();
	}

	public void notifyJabees(JabeesMessage msg) {
	}

	/**
	 * The MCU message travels in the event payload for observers to read.
	 */
	public void notifyLoogwoodMcu(LoogwoodMcuMessage msg) {
		notifyLock.lock();
		setChanged();
		EventMessage mdsMsg = new EventMessage(EventType.TYPE_LOOGWOOD_MCU);
		mdsMsg.setPayload(msg);
		notifyObservers(mdsMsg);
		notifyLock.unlock();
	}

	public void notifyYouzhuanMcu(YouzhuanMcuMessage msg) {
		notifyLock.lock();
		setChanged();
		EventMessage mdsMsg = new EventMessage(EventType.TYPE_YOUZHUAN_MCU);
		mdsMsg.setPayload(msg);
		notifyObservers(mdsMsg);
		notifyLock.unlock();
	}

	/**
	 * The play queue event is passed along as the payload.
	 */
	public void notifyPlayQueueChanged(PlayQueueEvent evt) {
		notifyLock.lock();
		setChanged();
		EventMessage notifyMsg = new EventMessage(EventType.TYPE_PLAYQUEUE_CHANGED);
		notifyMsg.setPayload(evt);
		notifyObservers(notifyMsg);
		notifyLock.unlock();
	}
}
