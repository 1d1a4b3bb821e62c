/*
 * Provides null-safe equality and builds toString text of the form Name{key=value, ...}. a(Object)
 * starts a ToStringHelper named after the object's simple class name. Each a(name, value) call
 * appends an entry to a linked list in call order, and toString walks that list to build the text.
 * Class and entry names both pass through b.a before they are stored.
 */
package com.facebook.a.a;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;

public final class a {
    // Class name without package, outer classes and anonymous-class numbers
    private static String simpleName(Class<?> clazz) {
        String name = clazz.getName();

        // For example, com.x.Outer$Inner gives Inner, and com.x.Plain, which has no $, gives
        // Plain.
        name = name.replaceAll("\\$[0-9]+", "\\$");
        int lastSeparator = name.lastIndexOf('$');
        if (lastSeparator == -1) {
            lastSeparator = name.lastIndexOf('.');
        }

        return name.substring(lastSeparator + 1);
    }

    @CheckReturnValue
    public static boolean a(@Nullable Object a, @Nullable Object b) {
        // The same reference counts as equal, including two nulls; otherwise a's equals decides,
        // and a null a against a non-null b is unequal.
        return a == b || (a != null && a.equals(b));
    }

    public static ToStringHelper a(Object self) {
        // self must not be null, since getClass is called on it.
        return new ToStringHelper(simpleName(self.getClass()));
    }

    public static final class ToStringHelper {
        // class name printed before the braces
        private final String className;
        // empty head of the linked list of name/value entries
        private ValueHolder holderHead;
        // whether entries with a null value are skipped
        private boolean omitNullValues;
        // last entry of the list
        private ValueHolder holderTail;

        private ToStringHelper(String className) {
            // The empty head means appending never special-cases an empty list, and holderTail
            // always points to the last entry.
            this.holderHead = new ValueHolder();
            this.holderTail = this.holderHead;
            this.omitNullValues = false;
            this.className = b.a(className);
        }

        private ValueHolder addHolder() {
            ValueHolder valueHolder = new ValueHolder();
            this.holderTail.next = valueHolder;
            this.holderTail = valueHolder;
            return valueHolder;
        }

        private ToStringHelper addHolder(String name, @Nullable Object value) {
            ValueHolder valueHolder = addHolder();
            valueHolder.value = value;
            valueHolder.name = b.a(name);
            return this;
        }

        public ToStringHelper a(String name, @Nullable Object value) {
            return addHolder(name, value);
        }

        public ToStringHelper a(String name, boolean value) {
            // The boolean is stored as its string form, so it prints the same as the Object
            // overload would.
            return addHolder(name, String.valueOf(value));
        }

        @Override
        public String toString() {
            // The separator starts empty so that the first printed entry gets no leading comma.
            String separator = "";
            ValueHolder nextHolder = this.holderHead.next;
            StringBuilder builder = new StringBuilder(32).append(this.className).append('{');
            while (nextHolder != null) {
                // omitNullValues is set false in the constructor and nothing here changes it, so
                // null values are printed as null.
                if (!omitNullValues || nextHolder.value != null) {
                    builder.append(separator);
                    separator = ", ";
                    // An entry without a name prints its value alone.
                    if (nextHolder.name != null) {
                        builder.append(nextHolder.name).append('=');
                    }
                    builder.append(nextHolder.value);
                }
                nextHolder = nextHolder.next;
            }
            return builder.append('}').toString();
        }

        private static final class ValueHolder {
            String name;
            Object value;
            ValueHolder next;
        }
    }
}
