package app.listener;

import com.milalia.eptt.core.common.NamedLocationInfo;

/**
 * Receives the result of a named location fetch: either the location array or an error with
 * details.
 */
public interface NamedLocationListener {

    /**
     * Reports received named locations.
     *
     * @param locations         Named locations.
     */
    void onLocationsReceived(NamedLocationInfo[] locations);

    /**
     * Reports named location fetch error details.
     *
     * @param errorCode         Error identifier.
     * @param details           Additional details of the error.
     */
    void onError(int errorCode, String details);

}
