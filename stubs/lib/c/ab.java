// Stand-in for okhttp's ResponseBody under its obfuscated name: hands on to okhttp3, only what the app calls.
package c;

import java.io.IOException;

public class ab {
    private final okhttp3.ResponseBody body;

    ab(okhttp3.ResponseBody body) {
        this.body = body;
    }

    /** bytes */
    public byte[] c() throws IOException {
        return body.bytes();
    }

    public void close() {
        body.close();
    }
}
