// Stand-in for okhttp's FormBody under its obfuscated name: hands on to okhttp3, only what the app calls.
package c;

public class p extends z {
    p(okhttp3.FormBody body) {
        super(body);
    }

    /** FormBody.Builder */
    public static class a_2 {
        private final okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();

        /** add */
        public a_2 a(String name, String value) {
            builder.add(name, value);
            return this;
        }

        /** build */
        public p a() {
            return new p(builder.build());
        }
    }
}
