// Stand-in for the media server library's file-scan callback (obfuscated name): told when a scan can't run, or the audio files it found.
package org.b.a.a;

import java.io.File;
import java.util.List;

public interface f {

    /** The folder could not be read. */
    void a();

    /** The audio files found. */
    void a(List<File> files);
}
