// Stand-in for the speaker SDK's playback-info type (bundled under Cling's package); the app only holds a reference to one.
package org.teleal.cling.support.media.playback.model.info;

public class PlaybackInfo {
}
