// Stand-in for okhttp's Callback under its obfuscated name: only what the app calls.
package c;

import java.io.IOException;

public interface f {
    void onFailure(e call, IOException error);

    void onResponse(e call, aa response) throws IOException;
}
