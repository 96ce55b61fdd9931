package org.ixletra.media;

/**
 * Where the phone serves its own music to the speaker: the tracks MediaScanner finds are offered
 * as http://<phone>:port/audio-item-<id>.
 */
public class ServerConfig {

    public static int port = 9090;
}
