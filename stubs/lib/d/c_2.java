// Stand-in for okio's Buffer under its obfuscated name: holds an okio.Buffer; only what the app calls.
package d;

public class c_2 {
    public final okio.Buffer buffer = new okio.Buffer();
}
