/*
 * Holds the callback contract through which a location value is delivered.
 */
package app.core;

import com.milalia.eptt.core.common.LocationInfo;

public interface LocationListener {

    interface LocationCallback {

        void onLocation(LocationInfo location);
    }
}
