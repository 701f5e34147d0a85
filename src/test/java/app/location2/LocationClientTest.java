/*
 * Feeds a raw JSON reply straight into LocationClient's response handler and records whatever
 * reaches its NamedLocationListener. This checks that the error code in a failure body is passed
 * to onError unchanged.
 */
package app.location2;

import static org.junit.Assert.assertEquals;

import app.listener.NamedLocationListener;

import com.milalia.eptt.core.common.NamedLocationInfo;
import com.milalia.eptt.jcommon.RealJsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The location service's refusal reaches the listener with the server's code (not the general
 * failure 4). The service's answer becoming a marker is MapUseCaseGroupLocationsTest's job test.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationClientTest {

    static final class Recorder implements NamedLocationListener {
        NamedLocationInfo[] locations;
        /**
         * Starts at -1 so that a test can tell onError was never called apart from any real error
         * code.
         */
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
        // Only the JSON parser is supplied, because the reply is pushed directly into
        // responseHandler and no request is ever sent.
        LocationClient client = new LocationClient(null, null, new RealJsonParser(), null, null);
        Recorder recorder = new Recorder();
        client.callback = recorder;
        client.responseHandler.onResponse(null, json.getBytes());
        return recorder;
    }

    @Test
    public void refusalReachesListenerWithServerCode() {
        // Given the body {"failure":{"code":39}}, the recorder's error must read 39 exactly.
        assertEquals(39, reply("{\"failure\":{\"code\":39}}").error);
    }
}
