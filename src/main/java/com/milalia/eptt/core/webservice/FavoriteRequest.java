package com.milalia.eptt.core.webservice;

/**
 * setFavoriteGroup / setFavoriteContact: marks one group or contact id as a favourite or not.
 */
public final class FavoriteRequest extends WebserviceRequest.Request {
    public String request;
    public int id;
    public boolean favorite;

    public FavoriteRequest(boolean group, int id, boolean favorite) {
        this.request = group ? "setFavoriteGroup" : "setFavoriteContact";
        this.id = id;
        this.favorite = favorite;
    }
}
