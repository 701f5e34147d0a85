package app.location2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.listener.NamedLocationListener;

import com.google.android.gms.maps.model.LatLng;
import com.milalia.eptt.android.googlemap.domain.MapPin;
import com.milalia.eptt.core.common.NamedLocationInfo;
import com.milalia.eptt.jcommon.RealJsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A location service reply becomes named locations, and each one a map pin at its position. */
@RunWith(RobolectricTestRunner.class)
public class LocationClientTest {

    static final class Recorder implements NamedLocationListener {
        NamedLocationInfo[] locations;
        int error = -1;

        @Override
        public void onLocationsReceived(NamedLocationInfo[] locations) {
            this.locations = locations;
        }

        @Override
        public void onError(int errorCode, String details) {
            error = errorCode;
        }
    }

    private static Recorder reply(String json) {
        LocationClient client = new LocationClient(null, null, new RealJsonParser(), null, null);
        Recorder recorder = new Recorder();
        client.callback = recorder;
        client.responseHandler.onResponse(null, json.getBytes());
        return recorder;
    }

    @Test
    public void reportedLocationBecomesPinAtItsPosition() {
        Recorder recorder = reply("{\"success\":{\"locations\":[{\"userId\":7,\"username\":\"bob\",\"valid\":3,"
                + "\"latitude\":59329300,\"longitude\":18068600,\"timestamp\":1700000000}]}}");

        assertEquals(1, recorder.locations.length);
        NamedLocationInfo info = recorder.locations[0];
        MapPin pin = MapPin.companion.fromNamedInfo(info);
        pin.locationInfo = MapPin.companion.copyInfo(info);
        pin.androidLocation = MapPin.companion.toLocation(pin.locationInfo);

        assertEquals(7, pin.participant.userId);
        assertEquals("bob", pin.participant.name);
        assertTrue(pin.hasValidLocation());
        LatLng position = pin.getPosition();
        assertEquals(59.3293, position.latitude, 1e-6);
        assertEquals(18.0686, position.longitude, 1e-6);
    }

    @Test
    public void refusalReachesListenerWithServerCode() {
        assertEquals(39, reply("{\"failure\":{\"code\":39}}").error);
    }
}
