// Stand-in for okhttp's Interceptor under its obfuscated name: hands on to okhttp3, only what the app calls.
package c;

import java.io.IOException;

public interface t {
    aa intercept(a_2 chain) throws IOException;

    /** Interceptor.Chain */
    final class a_2 {
        private final okhttp3.Interceptor.Chain chain;
        private aa lastResponse;

        a_2(okhttp3.Interceptor.Chain chain) {
            this.chain = chain;
        }

        /** request */
        public y a() {
            return new y(chain.request());
        }

        /**
         * proceed. An interceptor may proceed again to retry; okhttp3 then wants the earlier
         * response, which the interceptor drops, closed first.
         */
        public aa a(y request) throws IOException {
            if (lastResponse != null) {
                lastResponse.response.close();
            }
            lastResponse = new aa(chain.proceed(request.request));
            return lastResponse;
        }
    }
}
