package com.milalia.eptt.core.common;

/**
 * The identity provider's token answer (OAuth 2.0, RFC 6749 section 5.1), read by Gson.
 */
public final class OauthAccessToken {
    public String access_token;
    public String token_type;
    public int expires_in;
    public String refresh_token;
    public String scope;
}
