package com.milalia.eptt.core.common;

/**
 * A position fix of another user, as the location service returns it: whose it is (user id,
 * username, customer) and the groups it was fetched for.
 */
public class NamedLocationInfo extends LocationInfo {
    public int userId;
    public String username;
    public String customer;
    public int[] gids;
}
