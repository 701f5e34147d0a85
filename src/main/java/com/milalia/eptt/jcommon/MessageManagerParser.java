/*
 * Parses a message manager JSON reply with Gson, using FailureDeserializer for the failure part.
 * If the wrapper has a success part, that MessageManagerResponse is returned. Otherwise null is
 * returned after a failure is stored on the shared ErrorListener: the reply's own failure, or
 * Failure(32767) when parsing threw or produced neither part.
 */
package com.milalia.eptt.jcommon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milalia.eptt.core.common.MessageManagerResponse;
import com.milalia.eptt.core.webservice.WebserviceFailureResponse;
import com.milalia.eptt.core.webservice.WebserviceRequest;

public class MessageManagerParser {
    private static final String TAG = "MMP";

	public class Response {
		public WebserviceFailureResponse.Failure failure;
		public WebserviceRequest.Authenticator auth;
		public MessageManagerResponse success;
	}

    private Gson gson;
    private RealJsonParser.ErrorListener errorListener;

    public MessageManagerParser(RealJsonParser.ErrorListener errorListener) {
        this.errorListener = errorListener;
        gson = new GsonBuilder().registerTypeAdapter(WebserviceFailureResponse.Failure.class, new FailureDeserializer()).create();
    }

    public MessageManagerResponse parseMessageManagerResponse(String s) {
    	Response r = null;
        try {
			// Any parse exception is only logged. r then stays null and the 32767 failure is
			// recorded.
			r = gson.fromJson(s, Response.class);
		} catch (Exception e) {
    		Debugger.e(TAG, "Exception parsing message manager response: " + e.toString());
		}

    	MessageManagerResponse success = r != null ? r.success : null;
    	// The success check comes first, so a reply carrying both parts counts as a success and no
    	// failure is recorded.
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
