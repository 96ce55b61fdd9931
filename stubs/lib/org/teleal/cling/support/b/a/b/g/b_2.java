// Stand-in for the speaker SDK's music-service account (bundled under Cling's package): the account a
// service is signed in with on the speaker, as the app reads it.
package org.teleal.cling.support.b.a.b.g;

public class b_2 {

    /** User name. */
    public String a = "";
    /** Password. */
    public String b = "";
    /** The service's search mark for the user. */
    public String e = "";
    /** Shown name. */
    public String j = "";
    /** Picture address. */
    public String E = "";

    /** Whether an account is signed in. */
    public boolean a() {
        return a.length() > 0;
    }
}
