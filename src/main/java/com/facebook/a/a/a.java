package com.facebook.a.a;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;

public final class a {
    // Class name without package, outer classes and anonymous-class numbers
    private static String a(Class<?> classs) {
        String name = classs.getName();

        // Examples: "com.x.Outer$Inner" gives "Inner" and "com.x.Plain" gives "Plain". An
        // anonymous class such as "Outer$1" becomes "Outer$", which yields an empty name.
        name = name.replaceAll("\\$[0-9]+", "\\$");
        int length = name.lastIndexOf('$');
        if (length == -1) {
            length = name.lastIndexOf('.');
        }
        int i = length + 1;

        return name.substring(i);
    }

    @CheckReturnValue
    public static boolean a(@Nullable Object a, @Nullable Object b) {
        // Two nulls are equal, and null against non-null is false. Otherwise the result of
        // a.equals(b) decides.
        return a == b || (a != null && a.equals(b));
    }

    public static a_2 a(Object self) {
        // self must not be null, since getClass is called on it.
        return new a_2(a(self.getClass()));
    }

    public static final class a_2 {
        // class name printed before the braces
        private final String a;
        // empty head of the linked list of name/value entries
        private a_3 b_3;
        // whether entries with a null value are skipped
        private boolean d;
        // last entry of the list
        private a_3 c;

        private a_2(String className) {
            // The empty head means appending never special-cases an empty list, and c always
            // points to the last entry.
            this.b_3 = new a_3();
            this.c = this.b_3;
            this.d = false;
            this.a = b.a(className);
        }

        /**
         * Links a new entry after the tail in constant time and makes it the new tail.
         */
        private a_3 a() {
            a_3 valueHolder = new a_3();
            this.c.c = valueHolder;
            this.c = valueHolder;
            return valueHolder;
        }

        private a_2 b(String name, @Nullable Object value) {
            a_3 valueHolder = a();
            valueHolder.b = value;
            valueHolder.a = b.a(name);
            return this;
        }

        public a_2 a(String name, @Nullable Object value) {
            return b(name, value);
        }

        public a_2 a(String name, boolean value) {
            // The boolean is stored as its string form.
            return b(name, String.valueOf(value));
        }

        @Override
        public String toString() {
            boolean omitNullValues = this.d;
            String separator = "";
            a_3 nextHolder = this.b_3.c;
            // Output looks like "Foo{x=1, y=null}". An entry with a null name prints only its
            // value.
            StringBuilder builder = new StringBuilder(32).append(this.a).append('{');
            while (nextHolder != null) {
                if (!omitNullValues || nextHolder.b != null) {
                    builder.append(separator);
                    separator = ", ";
                    if (nextHolder.a != null) {
                        builder.append(nextHolder.a).append('=');
                    }
                    builder.append(nextHolder.b);
                }
                nextHolder = nextHolder.c;
            }
            return builder.append('}').toString();
        }

        private static final class a_3 {
            // entry name
            String a;
            // entry value
            Object b;
            // next entry
            a_3 c;
        }
    }
}
