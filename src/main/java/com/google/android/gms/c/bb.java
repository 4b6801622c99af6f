/*
 * Holds two string lists and one object, stored as given by the constructor and returned unchanged
 * by the three getters.
 */
package com.google.android.gms.c;

import java.util.List;

public class bb {
    private final List<String> a;
    private final List<String> b;
    private final Object c;

    public bb(List<String> a, List<String> b, Object c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public List<String> a() {
        return a;
    }

    public List<String> b() {
        return b;
    }

    public Object c() {
        return c;
    }
}
