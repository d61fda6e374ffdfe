package com.dralerix.melteno.template;

/**
 * Native ad helpers of the game.
 */
public class NativeHelper {
    /**
     * The side a native ad slides in from; the value is the native helper's code.
     */
    public enum NativeAnimation {
        /**
         * Each code is kept in value and not taken from the declaration order, so moving a
         * constant does not change its code.
         */
        FromTop(0),
        FromLeft(1),
        FromBottom(2),
        FromRight(3);

        private final int value;

        NativeAnimation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
