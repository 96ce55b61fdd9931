// Stand-in for okhttp's RequestBody under its obfuscated name: hands on to okhttp3, only what the app calls.
package c;

import java.io.File;
import java.io.IOException;

public class z {
    final okhttp3.RequestBody body;

    z(okhttp3.RequestBody body) {
        this.body = body;
    }

    /** create from text */
    public static z a(u contentType, String content) {
        return new z(okhttp3.RequestBody.create(contentType == null ? null : contentType.mediaType, content));
    }

    /** create from a file */
    public static z a(u contentType, File file) {
        return new z(okhttp3.RequestBody.create(contentType == null ? null : contentType.mediaType, file));
    }

    /** writeTo */
    public void a(okio.Buffer sink) throws IOException {
        body.writeTo(sink);
    }
}
