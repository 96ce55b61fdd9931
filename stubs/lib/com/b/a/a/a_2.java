// Stand-in for android-async-http's AsyncHttpClient under its obfuscated name: the app only creates one.
package com.b.a.a;

public class a_2 {
}
