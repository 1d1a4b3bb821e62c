/*
 * The check is generic, so the value comes back with its own static type and needs no cast.
 */
package com.facebook.a.a;

import javax.annotation.Nullable;

public final class b {
    // Returns the reference unchanged, or throws NullPointerException when it is null.
    public static <T> T a(@Nullable T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
