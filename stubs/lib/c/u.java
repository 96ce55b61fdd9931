// Stand-in for okhttp's MediaType under its obfuscated name: hands on to okhttp3, only what the app calls.
package c;

public class u {
    final okhttp3.MediaType mediaType;

    private u(okhttp3.MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /** parse: null when the text is no media type */
    public static u a(String text) {
        okhttp3.MediaType mediaType = okhttp3.MediaType.parse(text);
        return mediaType == null ? null : new u(mediaType);
    }
}
