/*
 * Fixed set of states for a purchase screen: the private constructor lets only the nested classes
 * extend UiState, so callers can branch on each case with instanceof.
 */
package com.tp.inappbilling.billing;

public abstract class UiState {
    private UiState() {
    }

    public static final class Initial extends UiState {
        public Initial() {
            super();
        }
    }

    public static final class EmailAddress extends UiState {
        /**
         * The only state that keeps data: the email as passed, null included.
         */
        private final String email;

        public EmailAddress(String email) {
            super();
            this.email = email;
        }

        public final String getEmail() {
            return this.email;
        }
    }

    public static final class Done extends UiState {
        public Done() {
            super();
        }
    }

    public static final class Failed extends UiState {
        public Failed(Throwable e) {
            super();
        }
    }

    public static final class Progress extends UiState {
        public Progress() {
            super();
        }
    }

    public static final class Cancelled extends UiState {
        public Cancelled() {
            super();
        }
    }
}
