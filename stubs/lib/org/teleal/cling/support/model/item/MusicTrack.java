// Stand-in for Cling's MusicTrack (DIDL-Lite): a music item with album, artist and resources.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;

/**
 * Keeps a music item's album, artist and resources, of which only the first resource can be read
 * back.
 */
public class MusicTrack extends DIDLObject {

    private final String album;
    private final PersonWithRole artist;
    private final Res[] resources;

    public MusicTrack(String id, String parentID, String title, String creator, String album,
                      PersonWithRole artist, Res... resources) {
        super(id, parentID, title, creator, new DIDLObject.Class("object.item.audioItem.musicTrack"));
        this.album = album;
        this.artist = artist;
        this.resources = resources;
    }

    public Res getFirstResource() {
        return resources.length == 0 ? null : resources[0];
    }
}
