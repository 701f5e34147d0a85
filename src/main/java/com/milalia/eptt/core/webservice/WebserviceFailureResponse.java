package com.milalia.eptt.core.webservice;

/**
 * The failure a web service reports in its JSON answer: a code and optional details, either a
 * parameter/value pair or plain text.
 */
public final class WebserviceFailureResponse {

    public static final class Failure {
        public int code;
        public Details details;
        public String detailString;

        public Failure() {
        }

        public Failure(int code) {
            this.code = code;
        }
    }

    public static final class Details {
        public final String param;
        public final String value;

        public Details(String param, String value) {
            this.param = param;
            this.value = value;
        }
    }
}
