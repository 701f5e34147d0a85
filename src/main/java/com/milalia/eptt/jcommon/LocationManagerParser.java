/*
 * Parses a location manager JSON reply with Gson into a wrapper with success, failure and auth
 * parts, and failures go through FailureDeserializer. It returns the LocationManagerResponse when
 * present. Otherwise it records the reply's failure on the shared ErrorListener, or Failure(32767)
 * when parsing threw or gave no failure, and returns null. Callers then read the error through the
 * listener's owner.
 */
package com.milalia.eptt.jcommon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milalia.eptt.core.common.LocationManagerResponse;
import com.milalia.eptt.core.webservice.WebserviceFailureResponse;
import com.milalia.eptt.core.webservice.WebserviceRequest;

public class LocationManagerParser {
	private static final String TAG = "LMP";

	public class Response {
		public WebserviceFailureResponse.Failure failure;
		public WebserviceRequest.Authenticator auth;
		public LocationManagerResponse success;
	}

	private Gson gson;
    private RealJsonParser.ErrorListener errorListener;

    public LocationManagerParser(RealJsonParser.ErrorListener errorListener) {
        this.errorListener = errorListener;
        gson = new GsonBuilder().registerTypeAdapter(WebserviceFailureResponse.Failure.class, new FailureDeserializer()).create();
    }

    public LocationManagerResponse parseLocationManagerResponse(String s) {
    	Response r = null;
        try {
			// A null or empty string yields a null wrapper, handled by the checks below the same
			// way as a thrown parse error.
			r = gson.fromJson(s, Response.class);
		} catch (Exception e) {
    		Debugger.e(TAG, "Exception parsing location manager response: " + e.toString());
		}

    	LocationManagerResponse success = r != null ? r.success : null;
    	// A success part is returned even if a failure part is also set. The last recorded failure
    	// is left untouched.
    	if (success != null) {
    		return success;
    	}
    
    	WebserviceFailureResponse.Failure fail = r != null ? r.failure : null;
    	if (fail == null) {
            errorListener.setFailure(new WebserviceFailureResponse.Failure(32767));
        } else {
        	errorListener.setFailure(fail);
        }
    
        return null;    	
    }
}
