// Stand-in for teleal-common's MIME type (bundled with Cling), under the name the app uses.
package org.teleal.a.c;

public class e {

    private final String type;
    private final String subtype;

    public e(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    @Override
    public String toString() {
        return type + "/" + subtype;
    }
}
