package com.dallera;

/**
 * The styleables that the custom views read, under the names they use.
 */
public final class ResourceTable {

    public static final class Styleable {
        /**
         * Index 0 is the gif reference, index 1 the paused flag.
         */
        public static final int[] MyGiftView = R.styleable.MyGiftView;
        public static final int[] PowerImageView = R.styleable.PowerImageView;
    }
}
