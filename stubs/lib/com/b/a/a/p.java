// Stand-in for android-async-http's RequestParams under its obfuscated name: the parameters of a request, as a query or a form.
package com.b.a.a;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class p {
    private final List<String[]> pairs = new ArrayList<String[]>();

    /** put: the one value of this name. */
    public void a(String name, String value) {
        for (int i = pairs.size() - 1; i >= 0; i--) {
            if (pairs.get(i)[0].equals(name)) pairs.remove(i);
        }
        pairs.add(new String[]{name, value});
    }

    /** add: one more value of this name. */
    public void b(String name, String value) {
        pairs.add(new String[]{name, value});
    }

    String query() {
        StringBuilder query = new StringBuilder();
        try {
            for (String[] pair : pairs) {
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(pair[0], "UTF-8")).append('=').append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    RequestBody form() {
        FormBody.Builder form = new FormBody.Builder();
        for (String[] pair : pairs) {
            form.add(pair[0], pair[1] == null ? "" : pair[1]);
        }
        return form.build();
    }
}
