// Stand-in for okhttp's HttpUrl under its obfuscated name: hands on to okhttp3, only what the app calls.
package c;

public class s {
    private final okhttp3.HttpUrl url;

    s(okhttp3.HttpUrl url) {
        this.url = url;
    }

    /** host */
    public String f() {
        return url.host();
    }

    /** encodedPath */
    public String i() {
        return url.encodedPath();
    }
}
