// Stand-in for the speaker SDK's text helpers (bundled under Cling's package).
package org.teleal.cling.support.b.a.e;

public class e {

    /**
     * Replaces XML character references (&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; and
     * numeric ones) with their characters; null stays null.
     */
    public static String b(String text) {
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char ch = text.charAt(i);
            int semicolon = ch == '&' ? text.indexOf(';', i) : -1;
            String decoded = semicolon > i ? entity(text.substring(i + 1, semicolon)) : null;
            if (decoded == null) {
                out.append(ch);
                i++;
            } else {
                out.append(decoded);
                i = semicolon + 1;
            }
        }
        return out.toString();
    }

    private static String entity(String name) {
        if (name.equals("amp")) return "&";
        if (name.equals("lt")) return "<";
        if (name.equals("gt")) return ">";
        if (name.equals("quot")) return "\"";
        if (name.equals("apos")) return "'";
        try {
            if (name.startsWith("#x") || name.startsWith("#X")) {
                return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
            }
            if (name.startsWith("#")) {
                return new String(Character.toChars(Integer.parseInt(name.substring(1))));
            }
        } catch (IllegalArgumentException e) {
            // not a character reference
        }
        return null;
    }
}
