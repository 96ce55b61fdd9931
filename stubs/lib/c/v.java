// Stand-in for okhttp's OkHttpClient under its obfuscated name: hands on to okhttp3, only what the app calls.
package c;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class v {
    private final okhttp3.OkHttpClient client;

    v(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    /** newCall */
    public e a(y request) {
        return new e(client.newCall(request.request));
    }

    /** OkHttpClient.Builder */
    public static class a_2 {
        private final okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();

        /** connectTimeout */
        public a_2 a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** readTimeout */
        public a_2 b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** writeTimeout */
        public a_2 c(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        /** addInterceptor, for an interceptor written against this stand-in */
        public a_2 a(final t interceptor) {
            builder.addInterceptor(new okhttp3.Interceptor() {
                @Override
                public okhttp3.Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
                    return interceptor.intercept(new t.a_2(chain)).response;
                }
            });
            return this;
        }

        /** addInterceptor, for a plain okhttp3 interceptor */
        public a_2 a(okhttp3.Interceptor interceptor) {
            builder.addInterceptor(interceptor);
            return this;
        }

        /** hostnameVerifier */
        public a_2 a(HostnameVerifier verifier) {
            builder.hostnameVerifier(verifier);
            return this;
        }

        /** sslSocketFactory */
        @SuppressWarnings("deprecation")
        public a_2 a(SSLSocketFactory factory) {
            builder.sslSocketFactory(factory);
            return this;
        }

        /** build */
        public v a() {
            return new v(builder.build());
        }
    }
}
