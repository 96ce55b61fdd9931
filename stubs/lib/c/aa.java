// Stand-in for okhttp's Response under its obfuscated name: hands on to okhttp3, only what the app calls.
package c;

public class aa {
    final okhttp3.Response response;

    aa(okhttp3.Response response) {
        this.response = response;
    }

    /** code */
    public int b() {
        return response.code();
    }

    /** isSuccessful */
    public boolean c() {
        return response.isSuccessful();
    }

    /** headers */
    public r e() {
        return new r(response.headers());
    }

    /** body */
    public ab f() {
        return new ab(response.body());
    }
}
