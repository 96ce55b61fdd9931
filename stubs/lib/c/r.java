// Stand-in for okhttp's Headers under its obfuscated name: hands on to okhttp3, only what the app calls.
package c;

public class r {
    private final okhttp3.Headers headers;

    r(okhttp3.Headers headers) {
        this.headers = headers;
    }

    @Override
    public String toString() {
        return headers.toString();
    }
}
