// Stand-in for okhttp's Request under its obfuscated name: hands on to okhttp3, only what the app calls.
package c;

public class y {
    final okhttp3.Request request;

    y(okhttp3.Request request) {
        this.request = request;
    }

    /** url */
    public s a() {
        return new s(request.url());
    }

    /** method */
    public String b() {
        return request.method();
    }

    /** headers */
    public r c() {
        return new r(request.headers());
    }

    /** body: null for a request without one */
    public z d() {
        return request.body() == null ? null : new z(request.body());
    }

    /** newBuilder */
    public a_2 e() {
        return new a_2(request.newBuilder());
    }

    /** Request.Builder */
    public static class a_2 {
        private final okhttp3.Request.Builder builder;

        public a_2() {
            this(new okhttp3.Request.Builder());
        }

        a_2(okhttp3.Request.Builder builder) {
            this.builder = builder;
        }

        /** url */
        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        /** addHeader */
        public a_2 b(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        /** post */
        public a_2 a(z body) {
            builder.post(body.body);
            return this;
        }

        /** put */
        public a_2 b(z body) {
            builder.put(body.body);
            return this;
        }

        /** build */
        public y a() {
            return new y(builder.build());
        }
    }
}
