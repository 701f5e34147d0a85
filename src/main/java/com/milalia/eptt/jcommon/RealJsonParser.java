/*
 * Implements ResponseParser by handing each call to a specialized parser. All of them share one
 * ErrorListener made in the constructor. A failed parse returns null and stores a Failure on that
 * listener, so getLastError should be read right after a null result. The stored failure is only
 * ever overwritten, never cleared, so a stale value remains after later successes. Lists and
 * request packing both go to ListParser, configuration to RealConfigurationParser, and access
 * tokens are parsed directly with a new Gson.
 */
package com.milalia.eptt.jcommon;

import com.google.gson.Gson;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.common.ListManagementResponse;
import com.milalia.eptt.core.common.LocationManagerResponse;
import com.milalia.eptt.core.common.MessageManagerResponse;
import com.milalia.eptt.core.common.OauthAccessToken;
import com.milalia.eptt.core.webservice.WebserviceFailureResponse;
import com.milalia.eptt.core.webservice.WebserviceRequest;
import com.milalia.eptt.jcommon.lists.ListParser;

import app.core.DebugLog;
import app.core.ResponseParser;

public class RealJsonParser implements ResponseParser {
    private final ErrorListener errorListener;
    private final RealConfigurationParser configParser;
    private final ListParser listParser;
    private final ListManagerParser lmParser;
    private final LocationManagerParser locmParser;
    private final MessageManagerParser mmParser;

    /**
     * Passing the same listener instance to every parser is what lets getLastError report failures
     * from any of them.
     */
    public RealJsonParser() {
        errorListener = new ErrorListener();
        configParser = new RealConfigurationParser(errorListener);
        listParser = new ListParser(errorListener);
        lmParser = new ListManagerParser(errorListener);
        locmParser = new LocationManagerParser(errorListener);
        mmParser = new MessageManagerParser(errorListener);        
    }

    @Override
    public OauthAccessToken parseAccessTokenResponse(String response) {
        if (response == null) {
            return null;
        }
        try {
            return new Gson().fromJson(response, OauthAccessToken.class);
        } catch (Exception e) {
            DebugLog.exception(e);
            return null;
        }
    }

    public RealConfigurationParser getConfigurationParser() {
        return configParser;
    }

    @Override
    public WebserviceFailureResponse.Failure getLastError() {
        return errorListener.lastFailure;
    }

    @Override
    public String packListFile(List list) {
        return listParser.packListFile(list);
    }

    @Override
    public String packWebserviceRequest(WebserviceRequest request) {
        return listParser.packWebserviceRequest(request);
    }

    @Override
    public WebserviceFailureResponse.Failure parseConfigurationFile(Configuration cfg, String response) {
        return configParser.parseConfigurationFile(cfg, response);
    }

    @Override
    public List parseListFile(String response, int listType) {
        return listParser.parseListFile(response, listType);
    }

    @Override
	public ListManagementResponse parseListManagerResponse(String response) {
    	return lmParser.parseListManagerResponse(response);
	}
    

    @Override
    public List parseListResponse(String response, int listType) {
        return listParser.parseListResponse(response, listType);
    }

    @Override
	public LocationManagerResponse parseLocationManagerResponse(String response) {
    	return locmParser.parseLocationManagerResponse(response);
	}
    
    @Override
    public MessageManagerResponse parseMessageManagerResponse(String response) {
    	return mmParser.parseMessageManagerResponse(response);
	}
    
    /**
     * Holds a single failure slot, and the last setFailure call wins.
     */
    public static class ErrorListener {
        private WebserviceFailureResponse.Failure lastFailure = new WebserviceFailureResponse.Failure();

        public void setFailure(WebserviceFailureResponse.Failure failure) {
            lastFailure = failure;
        }
    }
}
