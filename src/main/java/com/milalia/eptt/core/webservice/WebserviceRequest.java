package com.milalia.eptt.core.webservice;

/**
 * The body of a signed web service transaction: one request and the authenticator that carries
 * the transaction nonce. The parsers pack it to JSON, {"request":{...},"auth":{"nonce":"0x..."}}.
 */
public final class WebserviceRequest {

    /**
     * Base of every request; each subclass names its operation in its own "request" field.
     */
    public abstract static class Request {
    }

    public static final class Authenticator {
        public String nonce;

        public Authenticator(String nonce) {
            this.nonce = nonce;
        }
    }

    public Request request;
    public Authenticator auth;

    public WebserviceRequest(Request request, String nonce) {
        this.request = request;
        this.auth = new Authenticator(nonce);
    }
}
