/*
 * Turns a list manager JSON reply into a ListManagementResponse. Gson reads the reply into a
 * Response wrapper with success, failure and auth parts, and failures go through
 * FailureDeserializer. When there is no success part, the failure is recorded on the shared
 * ErrorListener and null is returned. If parsing throws or yields no failure either,
 * Failure(32767) is recorded instead.
 */
package com.milalia.eptt.jcommon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milalia.eptt.core.common.ListManagementResponse;
import com.milalia.eptt.core.webservice.WebserviceFailureResponse;
import com.milalia.eptt.core.webservice.WebserviceRequest;

public class ListManagerParser {
    private static final String TAG = "LMP";

	public class Response {
		public WebserviceFailureResponse.Failure failure;
		public WebserviceRequest.Authenticator auth;
		public ListManagementResponse success;
	}

    private Gson gson;
    private RealJsonParser.ErrorListener errorListener;

    public ListManagerParser(RealJsonParser.ErrorListener errorListener) {
        this.errorListener = errorListener;
        gson = new GsonBuilder().registerTypeAdapter(WebserviceFailureResponse.Failure.class, new FailureDeserializer()).create();
    }

    public ListManagementResponse parseListManagerResponse(String response) {
    	Response r = null;
        try {
			// A null or empty reply makes fromJson return null rather than throw, and that leads
			// to the 32767 branch.
			r = gson.fromJson(response, Response.class);
		} catch (Exception e) {
    		Debugger.e(TAG, "Exception parsing list manager response: " + e.toString());
		}

    	// Success wins even when a failure part is also present. The listener's previous failure
    	// is not cleared on success.
    	ListManagementResponse success = r != null ? r.success : null;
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
