/*
 * Lists the run modes, each tied to a lowercase string, and maps such a string back to its mode.
 */
package ch.std.config;

public enum Mode {

        EMPTY(""), DEV("dev"), TEST("test"), PROD("prod"), UNIT("unit"), CONTEXT("context");

        private String mode;

        private Mode(final String mode) {
                this.mode = mode;
        }

        public String getMode() {
                return mode;
        }

        /**
         * Matching is exact and case-sensitive: "dev" gives DEV, "" gives EMPTY, and "Dev",
         * unknown names or null give null.
         */
        public static Mode getModeFromString(final String name) {
               for (Mode mode : Mode.values()) {
                        if (mode.getMode().equals(name)) {
                                return mode;
                        }
                }
                return null;
        }

}
