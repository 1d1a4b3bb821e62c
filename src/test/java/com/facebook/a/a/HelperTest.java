/*
 * Pins expected results for a.a: true for two nulls or equal strings, false when one side is null.
 * A builder string is the class's simple name followed by each name=value pair in the order added,
 * and a null entry name throws NullPointerException.
 */
package com.facebook.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelperTest {

    private static class Name {
    }

    @Test
    public void equalityIsNullSafe() {
        assertTrue(a.a(null, null));
        assertFalse(a.a(null, "x"));
        assertFalse(a.a("x", null));
        assertTrue(a.a("x", new String("x")));
    }

    @Test
    public void toStringListsTheEntriesAfterTheClassName() {
        assertEquals("Name{x=1, on=true}", a.a(new Name()).a("x", 1).a("on", true).toString());
    }

    @Test(expected = NullPointerException.class)
    public void anEntryNeedsAName() {
        a.a(new Name()).a(null, 1);
    }
}
