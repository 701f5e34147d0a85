/*
 * Answers status queries against the service: the enabled location providers, feature flags and
 * integers from the current configuration, and whether messaging is allowed.
 */
package app.audio3;

import android.content.Context;
import android.location.LocationManager;

import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.jcommon.Debugger;

import java.util.List;

public final class FeatureStatus {

    public CoreServiceManager service;

    public FeatureStatus(CoreServiceManager svc) {
        service = svc;
    }

    /**
     * Joins enabled provider names, each followed by a separator, such as "gps, network, ". An
     * empty list gives an empty string, a missing manager or null list gives "None", and no
     * location service gives "N/A".
     */
    public final String describeProviders() {
        StringBuilder prov = new StringBuilder();
        if (null != service.locationService) {
            LocationManager lm = (LocationManager) service.locationService.context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = (null != lm) ? lm.getProviders(true) : null;
            if (null != providers) {
                for (String provider : providers) {
                    prov.append(provider).append(", ");
                }
            } else {
                prov.append("None");
            }
        } else {
            prov.append("N/A");
        }
        return prov.toString();
    }

    public final boolean isFeatureEnabled(int feature) {
        Configuration config = service.getConfiguration();
        // An index outside 0 to 25, or a missing configuration, returns false instead of indexing
        // the array.
        return (config != null && feature >= 0 && feature < 26) && config.featureKeys[feature];
    }

    public final int getFeatureInt(int feature) {
        Configuration config = service.getConfiguration();
        // An index outside 0 to 6, or a missing configuration, returns -1.
        return (config != null && feature >= 0 && feature < 7) ? config.featureKeyInts[feature] : -1;
    }

    public final boolean isFeatureMessagingEnabled() {
        Debugger.i("ESCFeat", "getFeatureMessaging: " + service.ready + ", " + service.messagesAllowed);
        return (service.ready && service.messagesAllowed);
    }
}
