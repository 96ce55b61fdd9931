/*
 * Builds playable station entries from several kinds of radio catalog records. Every static from*
 * factory returns null for a null record. Otherwise it creates a StationItem, picks album art and
 * a stationUrl from the record's ids, and copies title and artist text. All factories except
 * fromLoginItem also keep the source record in the matching field. Factories that branch test the
 * record's type or category by substring in a fixed order, and the first match wins. The MOOD and
 * featured branches read the profileId of the account IHeartAccountStore finds for deviceId. The
 * return type is AlbumInfo, so callers cast to reach stationUrl and the record fields.
 */
package com.galsaza.model.iheart.station;

import com.galsaza.api.iheart.IHeartAccountStore;
import com.galsaza.config.flags.IHeartRadioApi;
import com.galsaza.model.AlbumInfo;

/**
 * A factory sets at most one of the record fields below; the others stay null.
 */
public class StationItem extends AlbumInfo {
	public LiveItem liveItem;
	public ShowItem showItem;
	public ArtistInfo artistInfo;
	public PlaylistItem playlistItem;
	public ArtistMeta artistMeta;
	public TrackItem trackItem;

	public ChannelItem channelItem;
	public FeaturedItem featuredItem;
	public ArtistItem artistItem;
	public CategoryStationItem categoryStationItem;

	/**
	 * These start as empty strings and no factory sets them; copyDetailsFrom is the only method
	 * here that changes them.
	 */
	public String subtitle = "";
	public String description = "";
	public String genre = "";

	/**
	 * Both start null. Every factory sets itemName to the record's title or name. A branch that
	 * matches no type leaves stationUrl null.
	 */
	public String stationUrl;
	public String itemName;

	/**
	 * Copies only the three detail strings; art, urls and record fields stay as they were. A null
	 * other throws NullPointerException.
	 */
	public void copyDetailsFrom(StationItem other) {
		subtitle = other.subtitle;
		description = other.description;
		genre = other.genre;
	}

	public static AlbumInfo fromChannelItem(ChannelItem item) {
		if (item == null)
			return null;
		StationItem ret = new StationItem();

		// type is tested case-sensitively, ARTIST before LIVE, so a type containing both takes the
		// artist branch. A null type throws NullPointerException.
		if (item.type.contains("ARTIST")) {
			ret.albumArtUri = String
					.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)",
							item.channelId);
			ret.stationUrl = String.format(
					IHeartRadioApi.BASE_URL + "/api/v1/radio/createStation/artistId/%s",
					item.channelId);
		} else if (item.type.contains("LIVE")) {
			ret.albumArtUri = String.format(
					"https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)",
					item.channelId);
			ret.stationUrl = String.format(
					IHeartRadioApi.BASE_URL + "/api/v2/content/liveStations/%s",
					item.channelId);
		} else {
			// Other types keep the record's own imageUrl and leave stationUrl null.
			ret.albumArtUri = item.imageUrl;
		}
		ret.title = item.title;
		ret.artist = item.artist;
		ret.channelItem = item;
		ret.itemName = item.title;

		return ret;
	}

	public static AlbumInfo fromCategoryStationItem(CategoryStationItem item, String deviceId) {
		if (item == null)
			return null;

		StationItem ret = new StationItem();

		String category = item.category;
		String type = item.type;
		// Only category is upper-cased; type is tested as it stands. CR is checked before CT, so a
		// category containing both takes the CR path. Example: category "cr" with type "MOOD"
		// gives featured art and a playlists url built from the device's profileId and moodId.
		if (category.toUpperCase().contains("CR")) {

			// Under CR, a type matching none of ARTIST, TRACK or MOOD leaves art and stationUrl
			// null.
			if (type.contains("ARTIST")) {
				ret.albumArtUri = String.format(
						"https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)",
						item.artistId);
				ret.stationUrl = String.format(
						IHeartRadioApi.BASE_URL + "/api/v1/radio/createStation/artistId/%s",
						item.artistId);
			} else if (type.contains("TRACK")) {
				ret.albumArtUri = String.format(
						"https://iscale.iheart.com/catalog/track/%s/?ops=fit(360,360)",
						item.trackId);
				ret.stationUrl = String.format(
						IHeartRadioApi.BASE_URL + "/api/v1/radio/createStation/trackId/%s",
						item.trackId);
			} else if (type.contains("MOOD")) {
				ret.albumArtUri = String.format(
						"http://i.iheart.com/v3/catalog/featured/%s?ops=fit(360,360)",
						item.moodId);
				// If find returns null for deviceId, reading profileId throws
				// NullPointerException.
				ret.stationUrl = String.format(
						IHeartRadioApi.BASE_URL + "/api/v2/playlists/%s/FEATUREDSTATION/%s",
						IHeartAccountStore.getInstance().find(deviceId).profileId, item.moodId);
			}

		} else if (category.toUpperCase().contains("CT")) {
			ret.albumArtUri = String.format(
					"https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)",
					item.showId);
			// The second slot gets "", so the url ends with no episode id; showId 42 yields
			// .../showId/42/startEpisodeId/.
			ret.stationUrl = String
					.format(IHeartRadioApi.BASE_URL + "/api/v1/talk/createStation/showId/%s/startEpisodeId/%s",
							item.showId, "");
		} else {
			// Any category matching neither test is treated as live and addressed by liveId.
			ret.albumArtUri = String.format(
					"https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)",
					item.liveId);
			ret.stationUrl = String.format(
					IHeartRadioApi.BASE_URL + "/api/v2/content/liveStations/%s",
					item.liveId);

		}

		ret.title = item.title;
		ret.artist = item.artistName;
		ret.categoryStationItem = item;
		ret.itemName = item.title;

		return ret;
	}

	/**
	 * deviceId is read only by the MOOD branch, to look up the account profileId.
	 */
	public static AlbumInfo fromArtistItem(ArtistItem item, String deviceId) {
		if (item == null)
			return null;
		StationItem ret = new StationItem();

		String type = item.type;

		// Tests run on the upper-cased type in the order ARTIST, MOOD, TRACK, LIVE, TALK_SHOW, and
		// the first match wins. Only LIVE reads liveId; the rest use id. An unmatched type
		// leaves art and stationUrl null.
		if (type.toUpperCase().contains("ARTIST")) {
			ret.albumArtUri = String
					.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)",
							item.id);
			ret.stationUrl = String.format(
					IHeartRadioApi.BASE_URL + "/api/v1/radio/createStation/artistId/%s",
					item.id);
		} else if (type.toUpperCase().contains("MOOD")) {
			ret.albumArtUri = String.format(
					"http://i.iheart.com/v3/catalog/featured/%s?ops=fit(360,360)",
					item.id);
			ret.stationUrl = String.format(
					IHeartRadioApi.BASE_URL + "/api/v2/playlists/%s/FEATUREDSTATION/%s",
					IHeartAccountStore.getInstance().find(deviceId).profileId, item.id);
		} else if (type.toUpperCase().contains("TRACK")) {
			ret.albumArtUri = String.format(
					"https://iscale.iheart.com/catalog/track/%s/?ops=fit(360,360)",
					item.id);
			ret.stationUrl = String.format(
					IHeartRadioApi.BASE_URL + "/api/v1/radio/createStation/trackId/%s",
					item.id);
		} else if (type.toUpperCase().contains("LIVE")) {
			ret.albumArtUri = String.format(
					"https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)",
					item.liveId);
			ret.stationUrl = String.format(
					IHeartRadioApi.BASE_URL + "/api/v2/content/liveStations/%s",
					item.liveId);
		} else if (type.toUpperCase().contains("TALK_SHOW")) {
			ret.albumArtUri = String.format(
					"https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)",
					item.id);
			ret.stationUrl = String
					.format(IHeartRadioApi.BASE_URL + "/api/v1/talk/createStation/showId/%s/startEpisodeId/%s",
							item.id, "");

		}

		// Unlike most factories, title and itemName come from name rather than title.
		ret.title = item.name;
		ret.artist = item.artistName;
		ret.artistItem = item;
		ret.itemName = item.name;

		return ret;
	}

	public static AlbumInfo fromFeaturedItem(FeaturedItem item, String deviceId) {
		if (item == null)
			return null;
		StationItem ret = new StationItem();

		ret.albumArtUri = item.imageUrl;
		String type = item.type;
		// Art comes from imageUrl whatever the type. type is lower-cased and "featured" is tested
		// before "live"; any other type leaves stationUrl null.
		if (type.toLowerCase().contains("featured")) {
			// featured stations are addressed through the profile of the device's account
			ret.stationUrl = String.format(
					IHeartRadioApi.BASE_URL + "/api/v2/playlists/%s/FEATUREDSTATION/%s",
					IHeartAccountStore.getInstance().find(deviceId).profileId,
					item.featuredId);
		} else if (type.toLowerCase().contains("live")) {
			// Live entries reuse featuredId as the live station id.
			ret.stationUrl = String.format(
					IHeartRadioApi.BASE_URL + "/api/v2/content/liveStations/%s",
					item.featuredId);
		}
		ret.title = item.title;
		ret.artist = item.artist;
		ret.featuredItem = item;
		ret.itemName = item.title;

		return ret;
	}

	public static AlbumInfo fromLiveItem(LiveItem item) {
		if (item == null)
			return null;
		StationItem ret = new StationItem();

		ret.albumArtUri = item.imageUrl;
		ret.title = item.title;
		ret.artist = item.artist;
		ret.liveItem = item;
		ret.itemName = item.title;
		// The url uses liveId with the live-stations path; the art is the record's own imageUrl.
		ret.stationUrl = String.format(IHeartRadioApi.BASE_URL + "/api/v2/content/liveStations/%s",
				item.liveId);

		return ret;
	}

	public static AlbumInfo fromArtistInfo(ArtistInfo item) {
		if (item == null)
			return null;
		StationItem ret = new StationItem();

		ret.albumArtUri = item.imageUrl;
		ret.title = item.title;
		ret.artist = item.artistName;
		ret.artistInfo = item;
		ret.itemName = item.title;
		// The url is built from artistId, while artist text comes from artistName.
		ret.stationUrl = String
				.format(IHeartRadioApi.BASE_URL + "/api/v1/radio/createStation/artistId/%s",
						item.artistId);

		return ret;
	}

	public static AlbumInfo fromPlaylistItem(PlaylistItem item) {
		if (item == null)
			return null;
		StationItem ret = new StationItem();

		ret.albumArtUri = item.imageUrl;
		ret.title = item.title;
		ret.artist = item.artistName;
		ret.playlistItem = item;
		ret.itemName = item.title;
		// A playlist record is addressed through the live-stations path with its liveId.
		ret.stationUrl = String.format(IHeartRadioApi.BASE_URL + "/api/v2/content/liveStations/%s",
				item.liveId);

		return ret;
	}

	public static AlbumInfo fromArtistMeta(ArtistMeta item) {
		if (item == null)
			return null;
		StationItem ret = new StationItem();

		ret.albumArtUri = item.imageUrl;
		ret.title = item.title;
		// artist is set to an empty string rather than copied from the record.
		ret.artist = "";
		ret.artistMeta = item;
		ret.itemName = item.title;
		ret.stationUrl = String
				.format(IHeartRadioApi.BASE_URL + "/api/v1/radio/createStation/artistId/%s",
						item.artistId);

		return ret;
	}

	public static AlbumInfo fromTrackItem(TrackItem item) {
		if (item == null)
			return null;
		StationItem ret = new StationItem();

		ret.albumArtUri = item.imageUrl;
		ret.title = item.title;
		ret.artist = item.artistName;
		ret.trackItem = item;
		ret.itemName = item.title;
		// The url is built from trackId with the track station path.
		ret.stationUrl = String
				.format(IHeartRadioApi.BASE_URL + "/api/v1/radio/createStation/trackId/%s",
						item.trackId);

		return ret;
	}

	public static AlbumInfo fromShowItem(ShowItem item) {
		if (item == null)
			return null;
		StationItem ret = new StationItem();

		ret.albumArtUri = item.imageUrl;
		ret.title = item.title;
		ret.artist = item.artistName;
		ret.showItem = item;
		ret.itemName = item.title;
		// As with talk categories, the episode slot is filled with "", so playback starts with no
		// episode id.
		ret.stationUrl = String.format(
				IHeartRadioApi.BASE_URL + "/api/v1/talk/createStation/showId/%s/startEpisodeId/%s",
				item.showId, "");

		return ret;
	}

	/**
	 * A favourite: LR is a live station, CT a talk show, anything else a custom (artist) station.
	 */
	public static AlbumInfo fromLoginItem(LoginItem item) {
		if (item == null)
			return null;
		StationItem ret = new StationItem();

		// type is upper-cased, and LR is tested before CT, so a type containing both takes the
		// first branch. A null type throws NullPointerException. Every branch uses item.id for
		// both art and url.
		String type = item.type.toUpperCase();
		if (type.contains("LR")) {
			ret.albumArtUri = String.format(
					"https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", item.id);
			ret.stationUrl = String.format(
					IHeartRadioApi.BASE_URL + "/api/v2/content/liveStations/%s", item.id);
		} else if (type.contains("CT")) {
			ret.albumArtUri = String.format(
					"https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)", item.id);
			ret.stationUrl = String.format(
					IHeartRadioApi.BASE_URL + "/api/v1/talk/createStation/showId/%s/startEpisodeId/%s",
					item.id, "");
		} else {
			ret.albumArtUri = String.format(
					"https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", item.id);
			ret.stationUrl = String.format(
					IHeartRadioApi.BASE_URL + "/api/v1/radio/createStation/artistId/%s", item.id);
		}
		// artist takes altName. No record field is kept, so the entry cannot be traced back to its
		// LoginItem.
		ret.title = item.name;
		ret.artist = item.altName;
		ret.itemName = item.name;

		return ret;
	}

}
