// Stand-in for okhttp's Call under its obfuscated name: hands on to okhttp3, only what the app calls.
package c;

import java.io.IOException;

public class e {
    private final okhttp3.Call call;

    e(okhttp3.Call call) {
        this.call = call;
    }

    /** execute */
    public aa a() throws IOException {
        return new aa(call.execute());
    }

    /** enqueue */
    public void a(final f callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call ignored, IOException error) {
                callback.onFailure(e.this, error);
            }

            @Override
            public void onResponse(okhttp3.Call ignored, okhttp3.Response response) throws IOException {
                callback.onResponse(e.this, new aa(response));
            }
        });
    }
}
